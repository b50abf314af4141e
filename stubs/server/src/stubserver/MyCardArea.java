/*
 * Part of the replacement server (stub): the member's own card (MyCardModule): the profile
 * (url, updateUrl, uploadPhotoUrl), contact tracking with its lookups and follow-ups
 * (contactTrackingUrl, contactLookupUrl, contactDetailUrl, addUpdatecontactDetailUrl),
 * participation, relationships and purchase history. Profiles are the directory's entries
 * (data/directory/people.json); the rest is under data/mycard. Changes are kept in memory.
 */
package stubserver;

import static stubserver.Json.list;
import static stubserver.Json.map;
import static stubserver.Json.number;
import static stubserver.Json.str;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the member's card by registering one handler per path with the server in the constructor.
 * Profile reads, updates and photo uploads find the entry through DirectoryArea.find and answer
 * with DirectoryArea.profileReply, changing that entry map in place. Tracking records come from
 * the map that server.json gives for mycard/tracking.json and are changed in place under this
 * object's lock. Their dates are stored as /Date(ms)/ and rewritten through millis and shown into
 * the pattern each reply uses. Listing and relationship replies take a 1-based offset and a page
 * size, and each falls back to 1 or 10 when missing or below 1.
 */
public final class MyCardArea {

    /** The profile fields an update may change. */
    private static final String[] EDITABLE = {"name", "displayName", "jobTitle", "organization", "organizations"};
    private static final String[] LISTS = {"emails", "phoneNumbers", "addresses", "urls"};
    private static final Pattern DOTNET_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    private final ReplacementServer server;
    /** Uploaded photos by masterCustomerId. */
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    public MyCardArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/profile/update", this::update);
        s.on("/tmar/profile/photo", this::photo);
        s.on("/tmar/profile", this::profile);
        s.on("/tmar/tracking/list", this::trackingList);
        s.on("/tmar/tracking/lookups", call -> call.json(tracking().get("lookups")));
        s.on("/tmar/tracking/detail", this::trackingDetail);
        s.on("/tmar/tracking/save", this::trackingSave);
        s.on("/tmar/participation", this::participation);
        s.on("/tmar/relationships", this::relationships);
        s.on("/tmar/purchases", this::purchases);
    }

    private void notFound(ReplacementServer.Call call) throws Exception {
        call.reply(404, "text/plain", "Not found");
    }

    /** The profile of mcid/scid. */
    private void profile(ReplacementServer.Call call) throws Exception {
        Map<String, Object> entry = DirectoryArea.find(server, call.q("mcid"), call.q("scid"));
        if (entry == null) {
            notFound(call);
            return;
        }
        call.json(DirectoryArea.profileReply(server, entry));
    }

    /** The posted entry's names, title, organisation and lists replace the stored ones. */
    private synchronized void update(ReplacementServer.Call call) throws Exception {
        Map<String, Object> body = map(Json.parse(call.bodyText()));
        Map<String, Object> entry = DirectoryArea.find(server, str(body, "masterCustomerId"), str(body, "subCustomerId"));
        if (entry == null) {
            notFound(call);
            return;
        }
        for (String key : EDITABLE) {
            if (body.containsKey(key)) {
                entry.put(key, body.get(key));
            }
        }
        for (String key : LISTS) {
            if (!body.containsKey(key)) {
                continue;
            }
            List<Object> kept = new ArrayList<>();
            for (Object o : list(body.get(key))) {
                Map<String, Object> item = map(o);
                if ("true".equalsIgnoreCase(str(item, "markForDelete"))) {
                    continue;
                }
                item.put("markForDelete", "false");
                if (str(item, "id").indexOf(',') < 0) {
                    String kind = key.equals("phoneNumbers") ? "PHONE" : key.equals("urls") ? "URL"
                            : key.equals("emails") ? "EMAIL" : "ADDRESS";
                    item.put("id", kind + "," + str(item, "type").toUpperCase(Locale.ROOT));
                }
                kept.add(item);
            }
            entry.put(key, kept);
        }
        call.json(DirectoryArea.profileReply(server, entry));
    }

    /** POST: stores the image and points photos[0] at a new version; GET serves it. */
    private void photo(ReplacementServer.Call call) throws Exception {
        Map<String, Object> entry = DirectoryArea.find(server, call.q("mcid"), call.q("scid"));
        if (entry == null) {
            notFound(call);
            return;
        }
        String mcid = str(entry, "masterCustomerId");
        if ("POST".equals(call.method)) {
            byte[] image = call.body();
            if (image.length == 0) {
                call.reply(400, "text/plain", "No image");
                return;
            }
            synchronized (this) {
                photos.put(mcid, image);
                Map<String, Object> photo = new LinkedHashMap<>();
                photo.put("type", "profile");
                photo.put("value", ReplacementServer.BASE + "/tmar/profile/photo?mcid=" + mcid + "&scid="
                        + str(entry, "subCustomerId") + "&v=" + System.nanoTime());
                List<Object> list = new ArrayList<>();
                list.add(photo);
                entry.put("photos", list);
            }
            call.json(DirectoryArea.profileReply(server, entry));
        } else if (photos.containsKey(mcid)) {
            call.reply(200, "image/jpeg", photos.get(mcid));
        } else if (entry.containsKey("photos")) {
            call.reply(200, "image/png", server.bytes("directory/photo.png"));
        } else {
            notFound(call);
        }
    }

    private Map<String, Object> tracking() throws Exception {
        return server.json("mycard/tracking.json");
    }

    static long millis(String value) {
        Matcher m = DOTNET_DATE.matcher(value);
        if (m.find()) {
            return Long.parseLong(m.group(1));
        }
        try {
            return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse(value).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** A stored activity as the app reads it, its dates in the given pattern. */
    private static Map<String, Object> shown(Map<String, Object> activity, String pattern) {
        Map<String, Object> copy = new LinkedHashMap<>(activity);
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        for (String key : new String[] {"activityDate", "resolvedDate"}) {
            long ms = millis(str(activity, key));
            copy.put(key, ms < 0 ? "" : format.format(new Date(ms)));
        }
        return copy;
    }

    private static boolean isRoot(Map<String, Object> a) {
        return str(a, "activityId").equals(str(a, "parentActivityId"));
    }

    /** The person's records (not their follow-ups), newest first, paged. */
    private void trackingList(ReplacementServer.Call call) throws Exception {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Object o : list(tracking().get("activities"))) {
                Map<String, Object> a = map(o);
                if (isRoot(a) && call.q("mcid").equals(a.get("masterCustomerId")) && call.q("scid").equals(a.get("subCustomerId"))) {
                    found.add(a);
                }
            }
        }
        found.sort((a, b) -> Long.compare(millis(str(b, "activityDate")), millis(str(a, "activityDate"))));
        int offset = Math.max(1, number(call.q("offset"), 1));
        int size = Math.max(1, number(call.q("size"), 10));
        List<Object> page = new ArrayList<>();
        for (int i = offset - 1; i < found.size() && i < offset - 1 + size; i++) {
            page.add(shown(found.get(i), "yyyyMMdd'T'HHmmss"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("totalResults", String.valueOf(found.size()));
        reply.put("contactList", page);
        call.json(reply);
    }

    /** One record with its follow-ups. */
    private synchronized void trackingDetail(ReplacementServer.Call call) throws Exception {
        Map<String, Object> record = null;
        List<Object> followups = new ArrayList<>();
        for (Object o : list(tracking().get("activities"))) {
            Map<String, Object> a = map(o);
            if (call.q("activity").equals(a.get("activityId"))) {
                record = a;
            } else if (call.q("activity").equals(a.get("parentActivityId"))) {
                followups.add(shown(a, "MM/dd/yyyy hh:mm:ss a"));
            }
        }
        if (record == null || !call.q("mcid").equals(record.get("masterCustomerId"))) {
            notFound(call);
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("contactDetail", shown(record, "MM/dd/yyyy hh:mm:ss a"));
        reply.put("followup", followups);
        call.json(reply);
    }

    /**
     * activityId "0" adds a record (a follow-up when parentActivityId names a record; a
     * record is its own parent), otherwise the record of that id is replaced.
     */
    private synchronized void trackingSave(ReplacementServer.Call call) throws Exception {
        Map<String, Object> body = map(Json.parse(call.bodyText()));
        Map<String, Object> data = tracking();
        List<Map<String, Object>> activities = list(data.get("activities"));
        String id = str(body, "activityId");
        Map<String, Object> stored = null;
        if (id.isEmpty() || id.equals("0")) {
            id = str(data, "nextId");
            data.put("nextId", String.valueOf(Integer.parseInt(id) + 1));
            stored = new LinkedHashMap<>();
            activities.add(stored);
        } else {
            for (Object o : activities) {
                if (id.equals(map(o).get("activityId"))) {
                    stored = map(o);
                }
            }
            if (stored == null) {
                notFound(call);
                return;
            }
        }
        String parent = str(body, "parentActivityId");
        stored.putAll(body);
        stored.put("activityId", id);
        stored.put("parentActivityId", parent.isEmpty() || parent.equals("0") ? id : parent);
        for (String key : new String[] {"activityDate", "resolvedDate"}) {
            long ms = millis(str(body, key));
            stored.put(key, ms < 0 ? "" : "/Date(" + ms + ")/");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("contactDetail", shown(stored, "MM/dd/yyyy hh:mm:ss a"));
        call.json(reply);
    }

    /** Memberships and committees; none stored gives empty lists. */
    private void participation(ReplacementServer.Call call) throws Exception {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        Object stored = map(server.json("mycard/participation.json")).get(call.q("mcid"));
        if (stored != null) {
            reply.putAll(map(stored));
        } else {
            reply.put("membershipList", new ArrayList<>());
        }
        call.json(reply);
    }

    /** The person's relationships, paged. */
    private void relationships(ReplacementServer.Call call) throws Exception {
        List<Map<String, Object>> all = list(map(server.json("mycard/relationships.json")).get(call.q("mcid")));
        int offset = Math.max(1, number(call.q("offset"), 1));
        int size = Math.max(1, number(call.q("size"), 10));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("totalResults", String.valueOf(all.size()));
        reply.put("relationships", new ArrayList<>(all.subList(Math.min(offset - 1, all.size()), Math.min(offset - 1 + size, all.size()))));
        call.json(reply);
    }

    /** The person's purchases in the sub-system ("ALL": every one), and the sub-systems they have. */
    private void purchases(ReplacementServer.Call call) throws Exception {
        Map<String, Object> data = server.json("mycard/purchases.json");
        Map<String, Object> names = map(data.get("subsystems"));
        String wanted = call.q("subsystem");
        List<Object> found = new ArrayList<>();
        Map<String, Object> subsystems = new LinkedHashMap<>();
        subsystems.put("ALL", names.get("ALL"));
        synchronized (data) {
            for (Object o : list(data.get("purchases"))) {
                Map<String, Object> p = map(o);
                if (!call.q("mcid").equals(p.get("masterCustomerId")) || !call.q("scid").equals(p.get("subCustomerId"))) {
                    continue;
                }
                String sub = str(p, "subsystem");
                subsystems.put(sub, names.getOrDefault(sub, sub));
                if (wanted.isEmpty() || wanted.equalsIgnoreCase("ALL") || wanted.equalsIgnoreCase(sub)) {
                    found.add(p);
                }
            }
        }
        List<Object> subsystemList = new ArrayList<>();
        for (Map.Entry<String, Object> e : subsystems.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("subsystem", e.getKey());
            row.put("description", e.getValue());
            subsystemList.add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("totalResults", String.valueOf(found.size()));
        reply.put("purchaseList", found);
        reply.put("subsystemList", subsystemList);
        call.json(reply);
    }
}

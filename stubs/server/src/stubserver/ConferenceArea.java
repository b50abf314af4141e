/*
 * Part of the replacement server (stub): a conference's sessions, the member's agenda, the
 * attendee search, the exhibitors and the floor map (EventsModule sessionURL, agendaURL,
 * attendeesURL, exhibitorURL, exhibitorDetailURL, imageMap.mappingFile). Data in data/conference
 * (attendees.json lists each conference's registrants by directory id); the conference's days come
 * from data/events/events.json (dayOffset), people from data/directory/people.json, logins from
 * data/login/users.json. Agenda changes are kept in memory.
 */
package stubserver;

import static stubserver.Json.list;
import static stubserver.Json.map;
import static stubserver.Json.number;
import static stubserver.Json.str;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves conference data to the app from JSON read through the server, with each handler
 * registered on a path in the constructor. Lists are filtered by changedSince and cut by page,
 * where offset counts from 1. Without dt, records with status or productStatus "C" are dropped;
 * with dt, a record is kept only when its made-up change time, "modified" days before server
 * start, is later than dt. Session and agenda times are built from today's UTC date plus the
 * event's dayOffset and the item's day. Agenda edits run under a lock on this instance and change
 * the list held in the loaded agendas map.
 */
public final class ConferenceArea {

    private static final String STAMP = "MM/dd/yyyy hh:mm:ss a";
    private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)");

    private final ReplacementServer server;
    private final long started = System.currentTimeMillis();
    private int lastAgendaId = 100;

    public ConferenceArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/sessions", this::sessions);
        s.on("/tmar/agenda", this::agenda);
        s.on("/tmar/attendees", this::attendees);
        s.on("/tmar/exhibitors", this::exhibitors);
        s.on("/tmar/exhibitor", this::exhibitor);
        s.on("/tmar/floormap.json", this::floorMap);
        s.on("/tmar/floormap/", this::floorImage);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> data(String name) throws Exception {
        return (Map<String, Object>) server.json("conference/" + name);
    }

    private static SimpleDateFormat stampFormat() {
        return new SimpleDateFormat(STAMP, Locale.US);
    }

    /** The login entry of the Basic user, or null when it is missing or wrong. */
    private Map<String, Object> caller(ReplacementServer.Call call) throws Exception {
        Map<String, Object> user = LoginArea.signedIn(server, call);
        return user == null ? null : LoginArea.entry(user);
    }

    /** The records from the 1-based offset, at most size of them. */
    private static <T> List<T> page(List<T> all, ReplacementServer.Call call) {
        int from = Math.max(1, number(call.q("offset"), 1)) - 1;
        int size = Math.max(0, number(call.q("size"), all.size()));
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size));
    }

    /** The time a record last changed: its "modified" days before the server started. */
    private long modified(Map<String, Object> record) {
        return started - number(str(record, "modified"), 0) * 86_400_000L;
    }

    /** With a "dt" (changed since) parameter, only the records changed after it. */
    private List<Map<String, Object>> changedSince(List<Map<String, Object>> all, String dt) throws ParseException {
        if (dt.isEmpty()) {
            List<Map<String, Object>> active = new ArrayList<>();
            for (Map<String, Object> r : all) {
                if (!"C".equals(str(r, "productStatus")) && !"C".equals(str(r, "status"))) {
                    active.add(r);
                }
            }
            return active;
        }
        long since = stampFormat().parse(dt).getTime();
        List<Map<String, Object>> changed = new ArrayList<>();
        for (Map<String, Object> r : all) {
            if (modified(r) > since) {
                changed.add(r);
            }
        }
        return changed;
    }

    /** The sessions of a conference, paged, each dated from the conference's first day. */
    private void sessions(ReplacementServer.Call call) throws Exception {
        Map<String, Object> event = EventArea.event(server, call.q("event"));
        if (event == null) {
            call.reply(404, "text/plain", "No such event");
            return;
        }
        LocalDate first = LocalDate.now(ZoneOffset.UTC).plusDays(number(str(event, "dayOffset"), 0));
        List<Map<String, Object>> all = new ArrayList<>(list(data("sessions.json").get(call.q("event"))));
        all.sort(Comparator.comparingInt((Map<String, Object> m) -> number(str(m, "day"), 0))
                .thenComparing(m -> str(m, "start")));
        List<Map<String, Object>> chosen = changedSince(all, call.q("dt"));

        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : page(chosen, call)) {
            Map<String, Object> item = new LinkedHashMap<>(s);
            LocalDate day = first.plusDays(number(str(s, "day"), 0));
            Date start = at(day, str(s, "start"));
            Date end = at(day, str(s, "end"));
            item.remove("day");
            item.remove("start");
            item.remove("end");
            item.remove("modified");
            item.put("startDateTime", stampFormat().format(start));
            item.put("endDateTime", stampFormat().format(end));
            item.put("startDate", "/Date(" + start.getTime() + ")/");
            item.put("endDate", "/Date(" + end.getTime() + ")/");
            out.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("NoDataFound", out.isEmpty() ? "true" : "false");
        reply.put("totalResults", String.valueOf(chosen.size()));
        reply.put("straccessDateTime", stampFormat().format(new Date()));
        reply.put("SessionList", out);
        call.json(reply);
    }

    private static Date at(LocalDate day, String time) {
        LocalTime t = time.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(time);
        return Date.from(day.atTime(t).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The caller's agenda for a conference. An empty body asks for the list; otherwise
     * each AgendaList item is applied by its opType (ADD gives a new id, DELETE removes by id).
     * The whole list is returned; a DELETE of an unknown id answers HasException "true" and a
     * message instead.
     */
    @SuppressWarnings("unchecked")
    private void agenda(ReplacementServer.Call call) throws Exception {
        Map<String, Object> user = caller(call);
        if (user == null || !str(user, "masterCustomerId").equals(call.q("mcid"))) {
            call.reply(401, "text/plain", "Not signed in");
            return;
        }
        Map<String, Object> event = EventArea.event(server, call.q("event"));
        if (event == null) {
            call.reply(404, "text/plain", "No such event");
            return;
        }
        LocalDate first = LocalDate.now(ZoneOffset.UTC).plusDays(number(str(event, "dayOffset"), 0));
        String key = call.q("mcid") + "/" + call.q("scid") + "/" + call.q("event");
        Map<String, Object> agendas = data("agendas.json");
        List<Map<String, Object>> mine;
        boolean failed = false;
        synchronized (this) {
            mine = (List<Map<String, Object>>) agendas.computeIfAbsent(key, k -> new ArrayList<>());
            for (Map<String, Object> m : mine) {
                lastAgendaId = Math.max(lastAgendaId, number(str(m, "id"), 0));
                if (m.containsKey("day")) { // a kept item dated by conference day: give it its dates
                    LocalDate day = first.plusDays(number(str(m, "day"), 0));
                    m.put("startDate", "/Date(" + at(day, str(m, "start")).getTime() + ")/");
                    m.put("endDate", "/Date(" + at(day, str(m, "end")).getTime() + ")/");
                    m.remove("day");
                    m.remove("start");
                    m.remove("end");
                }
            }
            String body = call.bodyText().trim();
            if (!body.isEmpty()) {
                for (Map<String, Object> item : list(map(Json.parse(body)).get("AgendaList"))) {
                    if ("DELETE".equalsIgnoreCase(str(item, "opType"))) {
                        failed |= !mine.removeIf(m -> str(m, "id").equals(str(item, "id")));
                    } else if ("ADD".equalsIgnoreCase(str(item, "opType"))) {
                        boolean known = false;
                        for (Map<String, Object> m : mine) {
                            known |= !"0".equals(str(item, "sessionId")) && str(m, "sessionId").equals(str(item, "sessionId"));
                        }
                        if (!known) {
                            mine.add(stored(item, ++lastAgendaId));
                        }
                    }
                }
            }
            mine = new ArrayList<>(mine);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", failed ? "true" : "false");
        if (failed) {
            reply.put("Message", "No such agenda item");
        } else {
            reply.put("AgendaList", mine);
        }
        call.json(reply);
    }

    /** An agenda item as kept: the posted fields, a new id, dates as /Date(ms)/. */
    private static Map<String, Object> stored(Map<String, Object> item, int id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(id));
        m.put("sessionId", str(item, "sessionId").isEmpty() ? "0" : str(item, "sessionId"));
        m.put("type", str(item, "type").isEmpty() ? "PERSONAL" : str(item, "type"));
        m.put("title", str(item, "title"));
        m.put("location", str(item, "location"));
        m.put("startDate", date(str(item, "startDate")));
        m.put("endDate", date(str(item, "endDate")));
        m.put("speakerName", str(item, "speakerName"));
        m.put("sessionPrice", str(item, "sessionPrice").isEmpty() ? "0" : str(item, "sessionPrice"));
        m.put("description", str(item, "description"));
        return m;
    }

    /** "/Date(ms-offsetMs)/" as sent by the app becomes "/Date(ms)/". */
    private static String date(String sent) {
        Matcher m = DATE.matcher(sent);
        return m.find() ? "/Date(" + m.group(1) + ")/" : sent;
    }

    /**
     * The registrants of a conference whose name or employer holds the phrase, by last name,
     * paged. Only for a signed-in person who is registered for it or is staff.
     */
    @SuppressWarnings("unchecked")
    private void attendees(ReplacementServer.Call call) throws Exception {
        Map<String, Object> user = caller(call);
        if (user == null) {
            call.reply(401, "text/plain", "Not signed in");
            return;
        }
        boolean staff = LoginArea.hasRole(user, "STAFF");
        boolean registered = false;
        for (Map<String, Object> r : EventArea.list(server, "registrations")) {
            registered |= str(r, "event").equals(call.q("event"))
                    && str(r, "masterCustomerId").equals(str(user, "masterCustomerId"));
        }
        if (!staff && !registered) {
            call.reply(403, "text/plain", "Only for registrants and staff");
            return;
        }
        String phrase = call.q("q").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object mcid : (List<Object>) data("attendees.json").getOrDefault(call.q("event"), new ArrayList<>())) {
            Map<String, Object> entry = DirectoryArea.find(server, String.valueOf(mcid), "0");
            Map<String, Object> p = entry == null ? null : attendee(entry);
            if (p != null && !phrase.isEmpty() && (str(p, "firstName") + " " + str(p, "lastName") + " "
                    + str(p, "preferredName") + " " + str(p, "employerName")).toLowerCase(Locale.ROOT).contains(phrase)) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> p) -> str(p, "lastName")).thenComparing(p -> str(p, "firstName")));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("totalResults", String.valueOf(found.size()));
        reply.put("directoryResultsList", page(found, call));
        call.json(reply);
    }

    /** A registrant's directory entry as an attendee row. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> attendee(Map<String, Object> entry) {
        Map<String, Object> name = entry.get("name") instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>();
        List<Map<String, Object>> orgs = list(entry.get("organization"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("masterCustomerId", str(entry, "masterCustomerId"));
        row.put("subCustomerId", str(entry, "subCustomerId"));
        row.put("firstName", str(name, "givenName"));
        row.put("lastName", str(name, "familyName"));
        row.put("preferredName", str(entry, "displayName"));
        row.put("employerName", orgs.isEmpty() ? "" : str(orgs.get(0), "name"));
        row.put("isMember", entry.containsKey("isMember") ? str(entry, "isMember") : "true");
        row.put("type", str(entry, "type"));
        return row;
    }

    /** The exhibitors of the exhibition named by pid, parent and product, by name. */
    private List<Map<String, Object>> exhibition(ReplacementServer.Call call) throws Exception {
        for (Map<String, Object> x : list(data("exhibitors.json").get("exhibitions"))) {
            if (str(x, "pid").equals(call.q("pid")) && str(x, "parent").equals(call.q("parent"))
                    && str(x, "product").equals(call.q("product"))) {
                List<Map<String, Object>> all = new ArrayList<>(list(x.get("exhibitors")));
                all.sort(Comparator.comparing(m -> str(m, "name").toLowerCase(Locale.ROOT)));
                return all;
            }
        }
        return null;
    }

    /** The exhibitors, paged, with their booths, contacts and products. */
    private void exhibitors(ReplacementServer.Call call) throws Exception {
        List<Map<String, Object>> all = exhibition(call);
        if (all == null) {
            call.reply(404, "text/plain", "No such exhibition");
            return;
        }
        List<Map<String, Object>> chosen = changedSince(all, call.q("dt"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : page(chosen, call)) {
            Map<String, Object> item = new LinkedHashMap<>(x);
            item.remove("modified");
            out.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("totalResults", String.valueOf(chosen.size()));
        reply.put("straccessDateTime", stampFormat().format(new Date()));
        reply.put("ExhibitorList", out);
        call.json(reply);
    }

    /** One exhibitor of the exhibition, by its customer ids (or booth). */
    private void exhibitor(ReplacementServer.Call call) throws Exception {
        List<Map<String, Object>> all = exhibition(call);
        for (Map<String, Object> x : all == null ? new ArrayList<Map<String, Object>>() : all) {
            if (str(x, "masterCustomerId").equals(call.q("mcid")) && str(x, "subCustomerId").equals(call.q("scid"))
                    || call.q("mcid").isEmpty() && str(x, "boothNos").equals(call.q("booth"))) {
                Map<String, Object> item = new LinkedHashMap<>(x);
                item.remove("modified");
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("exhibitor", item);
                call.json(reply);
                return;
            }
        }
        call.reply(404, "text/plain", "No such exhibitor");
    }

    /** Booth or room to floor image and pin coordinates; images are served below. */
    @SuppressWarnings("unchecked")
    private void floorMap(ReplacementServer.Call call) throws Exception {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data("floormap.json").entrySet()) {
            Map<String, Object> place = new LinkedHashMap<>((Map<String, Object>) e.getValue());
            place.put("image", ReplacementServer.BASE + "/tmar/floormap/" + str(place, "image") + ".png");
            reply.put(e.getKey(), place);
        }
        call.json(reply);
    }

    /** A floor image, data/conference/floormap/NAME. */
    private void floorImage(ReplacementServer.Call call) throws Exception {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (!name.matches("[a-z_]+\\.png")) {
            call.reply(404, "text/plain", "No such image");
            return;
        }
        try {
            call.reply(200, "image/png", server.bytes("conference/floormap/" + name));
        } catch (java.nio.file.NoSuchFileException e) {
            call.reply(404, "text/plain", "No such image");
        }
    }
}

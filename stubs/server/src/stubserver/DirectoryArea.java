/*
 * Part of the replacement server (stub): the member directory (DirectoryModule.url), searched by
 * name or employer and paged, and a directory entry's profile (DirectoryModule.contactDetailRequest),
 * which the conference's attendee and exhibitor contact screens reuse. People and companies are in
 * data/directory/people.json, one profile entry each, which the my-card area shares and changes; a
 * member whose "Include in Directory" preference (login area, data/login/users.json) is off is
 * left out.
 */
package stubserver;

import static stubserver.Json.list;
import static stubserver.Json.map;
import static stubserver.Json.number;
import static stubserver.Json.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DirectoryArea {

    private final ReplacementServer server;

    public DirectoryArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/directory", this::search);
        s.on("/tmar/contact", this::contact);
    }

    /** Every profile entry of people.json. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> people(ReplacementServer s) throws Exception {
        Map<String, Object> data = s.json("directory/people.json");
        return (List<Map<String, Object>>) data.get("people");
    }

    /** The entry with these ids (scid "" matches any), or null. */
    static Map<String, Object> find(ReplacementServer s, String mcid, String scid) throws Exception {
        for (Map<String, Object> entry : people(s)) {
            if (mcid.equals(entry.get("masterCustomerId")) && (scid.isEmpty() || scid.equals(entry.get("subCustomerId")))) {
                return entry;
            }
        }
        return null;
    }

    /** The profile reply: HasException, the type lists, then the entry. */
    static Map<String, Object> profileReply(ReplacementServer s, Map<String, Object> entry) throws Exception {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.putAll(s.json("mycard/lists.json"));
        reply.put("entry", entry);
        return reply;
    }

    /** False when the member turned "Include in Directory" off. */
    private boolean listed(Map<String, Object> entry) throws Exception {
        Map<String, Object> user = LoginArea.user(server, (String) entry.get("masterCustomerId"), "");
        return user == null || !"false".equalsIgnoreCase(String.valueOf(user.get("includeInDirectory")));
    }

    private static String first(Map<String, Object> entry, String list, String key) {
        List<Map<String, Object>> items = list(entry.get(list));
        return items.isEmpty() ? "" : str(items.get(0), key);
    }

    private static String name(Map<String, Object> entry, String part) {
        Object name = entry.get("name");
        return str(name instanceof Map<?, ?> ? map(name) : null, part);
    }

    /** Every word of q in the name or employer; offset is 1-based. */
    private void search(ReplacementServer.Call call) throws Exception {
        String[] words = call.q("q").trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> entry : people(server)) {
            String text = (name(entry, "givenName") + " " + name(entry, "familyName") + " " + entry.get("displayName")
                    + " " + first(entry, "organization", "name")).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match && listed(entry)) {
                found.add(entry);
            }
        }
        found.sort((a, b) -> (name(a, "familyName") + " " + name(a, "givenName"))
                .compareToIgnoreCase(name(b, "familyName") + " " + name(b, "givenName")));
        int offset = Math.max(1, number(call.q("offset"), 1));
        int size = Math.max(1, number(call.q("size"), 25));
        List<Object> page = new ArrayList<>();
        for (int i = offset - 1; i < found.size() && i < offset - 1 + size; i++) {
            Map<String, Object> entry = found.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("masterCustomerId", entry.get("masterCustomerId"));
            row.put("subCustomerId", entry.get("subCustomerId"));
            row.put("firstName", name(entry, "givenName"));
            row.put("lastName", name(entry, "familyName"));
            row.put("preferredName", entry.get("displayName"));
            row.put("userName", "");
            row.put("employerName", "C".equals(entry.get("type")) ? "" : first(entry, "organization", "name"));
            String city = first(entry, "addresses", "locality");
            String region = first(entry, "addresses", "region");
            row.put("address", region.isEmpty() ? city : city + ", " + region);
            row.put("imageURL", first(entry, "photos", "value"));
            row.put("isMember", entry.getOrDefault("isMember", "true"));
            row.put("type", entry.get("type"));
            page.add(row);
        }
        // The app merges pages by cutting the text, so the list must come last.
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("totalResults", String.valueOf(found.size()));
        reply.put("directoryResultsList", page);
        call.json(reply);
    }

    /** One entry by mcid and scid (type I or C, "@" for attendees); hidden members unless it is the viewer. */
    private void contact(ReplacementServer.Call call) throws Exception {
        Map<String, Object> entry = find(server, call.q("mcid"), call.q("scid"));
        String type = call.q("type").replace("@", "");
        if (entry == null || (!type.isEmpty() && !type.equalsIgnoreCase(String.valueOf(entry.get("type"))))
                || (!listed(entry) && !call.q("viewer").equals(entry.get("masterCustomerId")))) {
            call.reply(404, "text/plain", "No such contact");
            return;
        }
        call.json(profileReply(server, entry));
    }
}

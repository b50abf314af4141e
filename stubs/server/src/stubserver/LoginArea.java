/*
 * Part of the replacement server (stub): the association backend's sign-in (LoginModule.url),
 * the members' "Include in Directory" preference (InternalSettingsModule url/updateUrl) and the
 * country list (MyCardModule.countryUrl). Members and their passwords are in data/login/users.json;
 * a changed preference is kept there in memory, where the directory area can read it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LoginArea {

    private final ReplacementServer server;

    public LoginArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/login", this::login);
        s.on("/tmar/preferences", this::preferences);
        s.on("/tmar/countries", call -> call.json(s.json("login/countries.json")));
    }

    /** The members of users.json: user, password, entry, directory flag. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> users(ReplacementServer s) throws Exception {
        Map<String, Object> data = s.json("login/users.json");
        return (List<Map<String, Object>>) data.get("users");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> entry(Map<String, Object> user) {
        return (Map<String, Object>) user.get("entry");
    }

    /** The member whose user and password the call's Basic header carries, or null. */
    static Map<String, Object> signedIn(ReplacementServer s, ReplacementServer.Call call) throws Exception {
        String[] pair = call.basic();
        if (pair != null) {
            for (Map<String, Object> user : users(s)) {
                if (pair[0].equals(user.get("user")) && pair[1].equals(user.get("password"))) {
                    return user;
                }
            }
        }
        return null;
    }

    /** The member with these ids (scid "" matches any), or null. */
    static Map<String, Object> user(ReplacementServer s, String mcid, String scid) throws Exception {
        for (Map<String, Object> user : users(s)) {
            Map<String, Object> entry = entry(user);
            if (mcid.equals(entry.get("masterCustomerId")) && (scid.isEmpty() || scid.equals(entry.get("subCustomerId")))) {
                return user;
            }
        }
        return null;
    }

    /** Whether the profile entry holds this role with the value true. */
    static boolean hasRole(Map<String, Object> entry, String role) {
        for (Map<String, Object> r : Json.list(entry.get("roles"))) {
            if (role.equals(r.get("id")) && "true".equalsIgnoreCase(Json.str(r, "value"))) {
                return true;
            }
        }
        return false;
    }

    /** The Basic user and password against users.json; the profile of a good pair. */
    private void login(ReplacementServer.Call call) throws Exception {
        if (call.basic() == null) {
            call.reply(401, "text/plain", "Credentials required");
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> user = signedIn(server, call);
        reply.put("isValidUser", user == null ? "false" : "true");
        if (user != null) {
            reply.put("entry", entry(user));
        }
        call.json(reply);
    }

    /** The member named by mcid/scid (query or body), else by the Basic user; null if none. */
    private Map<String, Object> member(ReplacementServer.Call call, String mcid, String scid) throws Exception {
        if (!mcid.isEmpty()) {
            return user(server, mcid, scid);
        }
        String[] pair = call.basic();
        for (Map<String, Object> user : users(server)) {
            if (pair != null && user.get("user").equals(pair[0])) {
                return user;
            }
        }
        return null;
    }

    /** GET the member's directory flag; POST .../update stores preferences[0].value. */
    @SuppressWarnings("unchecked")
    private void preferences(ReplacementServer.Call call) throws Exception {
        Map<String, Object> user;
        if ("POST".equals(call.method)) {
            Map<String, Object> body = (Map<String, Object>) Json.parse(call.bodyText());
            user = member(call, String.valueOf(body.getOrDefault("masterCustomerId", "")),
                    String.valueOf(body.getOrDefault("subCustomerId", "")));
            List<Object> prefs = (List<Object>) body.get("preferences");
            if (user != null && prefs != null && !prefs.isEmpty()) {
                Object value = ((Map<String, Object>) prefs.get(0)).get("value");
                user.put("includeInDirectory", "true".equalsIgnoreCase(String.valueOf(value)) ? "true" : "false");
            }
        } else {
            user = member(call, call.q("mcid"), call.q("scid"));
        }
        if (user == null) {
            call.reply(404, "text/plain", "No such member");
            return;
        }
        Map<String, Object> pref = new LinkedHashMap<>();
        pref.put("caption", "Include in Directory");
        pref.put("value", user.get("includeInDirectory"));
        List<Object> prefs = new ArrayList<>();
        prefs.add(pref);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("masterCustomerId", entry(user).get("masterCustomerId"));
        reply.put("subCustomerId", entry(user).get("subCustomerId"));
        reply.put("preferences", prefs);
        call.json(reply);
    }
}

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

    /** The members of users.json. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> users() throws Exception {
        Map<String, Object> data = server.json("login/users.json");
        return (List<Map<String, Object>>) data.get("users");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> entry(Map<String, Object> user) {
        return (Map<String, Object>) user.get("entry");
    }

    /** B1: the Basic user and password against users.json; the profile of a good pair. */
    private void login(ReplacementServer.Call call) throws Exception {
        String[] pair = call.basic();
        if (pair == null) {
            call.reply(401, "text/plain", "Credentials required");
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Map<String, Object> user : users()) {
            if (user.get("user").equals(pair[0]) && user.get("password").equals(pair[1])) {
                reply.put("isValidUser", "true");
                reply.put("entry", entry(user));
                call.json(reply);
                return;
            }
        }
        reply.put("isValidUser", "false");
        call.json(reply);
    }

    /** The member named by mcid/scid (query or body), else by the Basic user; null if none. */
    private Map<String, Object> member(ReplacementServer.Call call, String mcid, String scid) throws Exception {
        String[] pair = call.basic();
        for (Map<String, Object> user : users()) {
            Map<String, Object> entry = entry(user);
            if (mcid.isEmpty() ? pair != null && user.get("user").equals(pair[0])
                    : mcid.equals(entry.get("masterCustomerId")) && (scid.isEmpty() || scid.equals(entry.get("subCustomerId")))) {
                return user;
            }
        }
        return null;
    }

    /** B8: GET the member's directory flag; POST .../update stores preferences[0].value. */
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

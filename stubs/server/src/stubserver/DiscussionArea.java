/*
 * Part of the replacement server (stub): stands in for the association's discussion lists
 * (DiscussionsModule). The member signs each call with HTTP Basic; groups, messages and author
 * photos come from data/discussions/discussions.json, and posted messages are kept in memory.
 *   GET  /tmar/discussions/groups          the groups the member belongs to
 *   GET  /tmar/discussions/messages        their messages, newest first, with private replies
 *   POST /tmar/discussions/post?a=c|r|s    a new post, a reply to the list, a reply to the sender
 *   GET  /tmar/discussions/photo/AUTHOR    an author's picture
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class DiscussionArea {

    private final ReplacementServer server;

    public DiscussionArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/discussions", this::handle);
    }

    private Map<String, Object> data() throws Exception {
        return server.json("discussions/discussions.json");
    }

    /** The entry of the user whose Basic credentials match users.json, or null. */
    private Map<String, Object> member(ReplacementServer.Call call) throws Exception {
        String[] basic = call.basic();
        for (Map<String, Object> u : LoginArea.users(server)) {
            if (basic != null && basic[0].trim().equalsIgnoreCase((String) u.get("user")) && basic[1].equals(u.get("password"))) {
                return LoginArea.entry(u);
            }
        }
        return null;
    }

    private void handle(ReplacementServer.Call call) throws Exception {
        String op = call.path.substring("/tmar/discussions".length());
        if (op.startsWith("/photo/")) {
            String file = (String) ((Map<String, Object>) data().get("photos")).get(op.substring("/photo/".length()));
            if (file == null) {
                call.reply(404, "text/plain", "No photo");
            } else {
                call.reply(200, "image/png", server.bytes(file));
            }
            return;
        }
        Map<String, Object> me = member(call);
        if (me == null) {
            call.reply(401, "text/plain", "Unauthorized");
            return;
        }
        String id = (String) me.get("masterCustomerId");
        synchronized (this) {
            if (op.equals("/groups")) {
                List<Object> lists = new ArrayList<>();
                for (Map<String, Object> g : groups()) {
                    if (((List<Object>) g.get("members")).contains(id)) {
                        Map<String, Object> l = new LinkedHashMap<>();
                        l.put("ListKey", g.get("ListKey"));
                        l.put("ListName", g.get("ListName"));
                        lists.add(l);
                    }
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("HasException", "false");
                reply.put("lists", lists);
                call.json(reply);
            } else if (op.equals("/messages")) {
                call.json(messages(id));
            } else if (op.equals("/post") && "POST".equals(call.method)) {
                post(call, id);
            } else {
                call.reply(404, "text/plain", "Unknown discussion call " + op);
            }
        }
    }

    private List<Map<String, Object>> groups() throws Exception {
        return (List<Map<String, Object>>) data().get("groups");
    }

    private Map<String, Object> group(String listKey, String member) throws Exception {
        for (Map<String, Object> g : groups()) {
            if (g.get("ListKey").equals(listKey) && ((List<Object>) g.get("members")).contains(member)) {
                return g;
            }
        }
        return null;
    }

    private List<Map<String, Object>> stored() throws Exception {
        return (List<Map<String, Object>>) data().get("messages");
    }

    private Map<String, Object> messages(String member) throws Exception {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : stored()) {
            Object to = m.get("ToAuthorKey");
            if (to == null ? group((String) m.get("ListKey"), member) != null : to.equals(member) || member.equals(m.get("AuthorKey"))) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("PostedOn")), Long.parseLong((String) a.get("PostedOn"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : mine) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", m.get("MessageKey"));
            o.put("MessageKey", m.get("MessageKey"));
            o.put("ListKey", m.get("ListKey"));
            o.put("ListName", groupName((String) m.get("ListKey")));
            o.put("Subject", m.get("Subject"));
            o.put("AuthorKey", m.get("AuthorKey"));
            Map<String, Object> author = LoginArea.user(server, (String) m.get("AuthorKey"), "");
            o.put("AuthorName", author == null ? "" : LoginArea.entry(author).get("displayName"));
            if (((Map<String, Object>) data().get("photos")).containsKey(m.get("AuthorKey"))) {
                o.put("AuthorPictureUrl", ReplacementServer.BASE + "/tmar/discussions/photo/" + m.get("AuthorKey"));
            }
            o.put("PostedOn", "/Date(" + m.get("PostedOn") + ")/");
            o.put("Body", m.get("Body"));
            out.add(o);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("messages", out);
        return reply;
    }

    private String groupName(String listKey) throws Exception {
        for (Map<String, Object> g : groups()) {
            if (g.get("ListKey").equals(listKey)) {
                return (String) g.get("ListName");
            }
        }
        return "";
    }

    /** a=c posts to a group of the member; a=r replies to the original's group; a=s to its author only. */
    private void post(ReplacementServer.Call call, String member) throws Exception {
        Map<String, Object> in = (Map<String, Object>) Json.parse(call.bodyText());
        String action = call.q("a");
        String subject = (String) in.get("Subject");
        Map<String, Object> m = new LinkedHashMap<>();
        if (subject == null || subject.trim().isEmpty()) {
            call.reply(400, "text/plain", "A subject is required");
            return;
        }
        if (action.equals("c")) {
            if (group((String) in.get("ListKey"), member) == null) {
                call.reply(403, "text/plain", "Not a member of that group");
                return;
            }
            m.put("ListKey", in.get("ListKey"));
        } else if (action.equals("r") || action.equals("s")) {
            Map<String, Object> original = null;
            for (Map<String, Object> o : stored()) {
                if (o.get("MessageKey").equals(in.get("MessageKey"))) {
                    original = o;
                }
            }
            if (original == null || original.get("ToAuthorKey") == null && group((String) original.get("ListKey"), member) == null) {
                call.reply(404, "text/plain", "No such message");
                return;
            }
            m.put("ListKey", original.get("ListKey"));
            m.put("InReplyTo", original.get("MessageKey"));
            if (action.equals("s")) {
                m.put("ToAuthorKey", original.get("AuthorKey"));
            }
        } else {
            call.reply(400, "text/plain", "Unknown action");
            return;
        }
        m.put("MessageKey", "m" + (stored().size() + 1));
        m.put("Subject", subject);
        m.put("Body", in.get("Body") == null ? "" : in.get("Body"));
        m.put("AuthorKey", member);
        m.put("PostedOn", String.valueOf(System.currentTimeMillis()));
        stored().add(m);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("MessageKey", m.get("MessageKey"));
        call.json(reply);
    }
}

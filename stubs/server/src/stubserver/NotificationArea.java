/*
 * Part of the replacement server (stub): the association backend's notifications
 * (NotificationsModule.url, filled with the member's ids and roles), the Home banner list
 * (BannerModule.url + "&d=Android") and the banner images. Data: data/notifications/notifications.json
 * (each message with its organization and audience "to": ALL, MEMBER, STAFF or a masterCustomerId)
 * and data/banners/banners.json with its image files.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NotificationArea {

    private final ReplacementServer server;

    public NotificationArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/notifications", this::notifications);
        s.on("/tmar/banners", this::banners);
        s.on("/media/banners/", call -> {
            String name = call.path.substring("/media/banners/".length());
            if (!name.matches("[a-z0-9-]+\\.png")) {
                call.reply(404, "text/plain", "No such image");
                return;
            }
            call.reply(200, "image/png", s.bytes("banners/" + name));
        });
    }

    /** The messages of the member's organization meant for everyone, its roles or itself, newest first. */
    @SuppressWarnings("unchecked")
    private void notifications(ReplacementServer.Call call) throws Exception {
        if (call.basic() == null || call.q("mcid").isEmpty()) {
            call.reply(401, "text/plain", "Sign in first");
            return;
        }
        Map<String, Object> data = server.json("notifications/notifications.json");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : (List<Object>) data.get("notifications")) {
            Map<String, Object> n = (Map<String, Object>) o;
            String to = (String) n.get("to");
            boolean meant = "ALL".equals(to) || call.q("mcid").equals(to)
                    || "MEMBER".equals(to) && "true".equalsIgnoreCase(call.q("member"))
                    || "STAFF".equals(to) && "true".equalsIgnoreCase(call.q("staff"));
            if (meant && n.get("org").equals(call.q("org"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("messageId", n.get("messageId"));
                item.put("StartDate", "/Date(" + n.get("StartDate") + ")/");
                item.put("Description", n.get("Description"));
                item.put("DescriptionDetails", n.get("DescriptionDetails"));
                item.put("Hyperlink", n.get("Hyperlink"));
                item.put("LinkLabel", n.get("LinkLabel"));
                found.add(item);
            }
        }
        found.sort((a, b) -> Long.compare(date(b), date(a)));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("NotificationList", found);
        call.json(reply);
    }

    private static long date(Map<String, Object> item) {
        String d = (String) item.get("StartDate");
        return Long.parseLong(d.substring(6, d.length() - 2));
    }

    /** The banners of the app named by "app", each with its small (X1) and large (X2) image URL. */
    @SuppressWarnings("unchecked")
    private void banners(ReplacementServer.Call call) throws Exception {
        Map<String, Object> data = server.json("banners/banners.json");
        List<Object> found = new ArrayList<>();
        for (Object o : (List<Object>) data.get("banners")) {
            Map<String, Object> b = (Map<String, Object>) o;
            if (b.get("app").equals(call.q("app"))) {
                Map<String, Object> images = new LinkedHashMap<>();
                images.put("X1", ReplacementServer.BASE + "/media/banners/" + b.get("small"));
                images.put("X2", ReplacementServer.BASE + "/media/banners/" + b.get("large"));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("SponsorName", b.get("SponsorName"));
                item.put("Link", b.get("Link"));
                item.put("ImageUrl", images);
                found.add(item);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Banner", found);
        call.json(reply);
    }
}

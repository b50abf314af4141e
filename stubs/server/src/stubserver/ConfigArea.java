/*
 * Replacement server (stub), config area: serves the brand's config plist and other files of
 * stubs/server/data/config as text, and stands in for the usage tracker, keeping the page views
 * it is sent in memory.
 */
package stubserver;

import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ConfigArea {

    /** The page views the tracker has been sent, each with the profile it came with. */
    public static final List<Map<String, Object>> TRACKED = Collections.synchronizedList(new ArrayList<>());

    public ConfigArea(ReplacementServer s) {
        s.on("/config/", call -> {
            String name = call.path.substring("/config/".length());
            if (name.isEmpty() || name.contains("..")) {
                call.reply(404, "text/plain", "Not found");
                return;
            }
            try {
                // The config starts with <plist and no prolog, so the app reads it as text.
                call.reply(200, "text/plain; charset=utf-8", s.bytes("config/" + name));
            } catch (NoSuchFileException e) {
                call.reply(404, "text/plain", "Not found: " + name);
            }
        });
        s.on("/dub/activity/capture/mobile", call -> {
            Map<String, Object> envelope = Json.parse(call.bodyText()) instanceof Map<?, ?> m ? Json.map(m) : null;
            Object items = envelope == null ? null : envelope.get("DTOCollection");
            if (!(items instanceof List<?> list)) {
                call.reply(400, "application/json", "{\"IsResultTrue\":\"false\",\"IsSuccess\":\"false\"}");
                return;
            }
            for (Object item : list) {
                Map<String, Object> dto = Json.map(item);
                if (!"TrackingData".equals(dto.get("DTOType"))) {
                    continue;
                }
                Map<String, Object> data = Json.map(Json.parse((String) dto.get("DTOJson")));
                Object views = data.get("PageViews");
                if (views instanceof List<?> pages) {
                    for (Object page : pages) {
                        Map<String, Object> view = Json.map(page);
                        view.put("Profile", data.get("Profile"));
                        view.put("TrackingId", data.get("TrackingId"));
                        TRACKED.add(view);
                    }
                }
            }
            call.reply(200, "application/json", "{\"IsResultTrue\":\"true\",\"IsSuccess\":\"true\"}");
        });
    }
}

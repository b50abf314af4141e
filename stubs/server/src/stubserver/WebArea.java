/*
 * Part of the replacement server (stub): the association's web pages that the app shows in its
 * web view or the browser (/static/*.html: the web module's page, sponsor, forgot-password,
 * support, share and privacy pages). Each page is a template in data/web; GET or POST, every
 * {{name}} in it is filled with the form field or query parameter of that name, so the web
 * module's page shows the member ids the app posted.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebArea {

    private static final Pattern FIELD = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    private final ReplacementServer server;

    public WebArea(ReplacementServer s) {
        server = s;
        s.on("/static/", this::page);
    }

    private void page(ReplacementServer.Call call) throws Exception {
        String name = call.path.substring("/static/".length());
        if (!name.matches("[\\w-]+\\.html")) {
            call.reply(404, "text/plain", "No such page");
            return;
        }
        String template;
        try {
            template = server.text("web/" + name);
        } catch (NoSuchFileException e) {
            call.reply(404, "text/plain", "No such page");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>(call.query);
        if ("POST".equals(call.method)) {
            for (String pair : call.bodyText().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        Matcher m = FIELD.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = fields.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(NewsArea.xml(value == null ? "" : value)));
        }
        m.appendTail(out);
        call.reply(200, "text/html; charset=utf-8", out.toString());
    }
}

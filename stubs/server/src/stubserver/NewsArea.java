/*
 * Part of the replacement server (stub): the association's news feeds (NewsModule.Items urls).
 * data/news/news.json holds each feed and its items (dated relative to today); a feed is served
 * as RSS 2.0 or Atom as its "format" says, and its articles as HTML pages that the items link to.
 * A private feed needs the Basic credentials of a member of login/users.json; its articles are
 * served to anyone who has the link.
 */
package stubserver;

import static stubserver.Json.str;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class NewsArea {

    private static final String PREFIX = "/tmar/news/";

    private final ReplacementServer server;

    public NewsArea(ReplacementServer s) {
        server = s;
        s.on(PREFIX, this::news);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> feeds() throws Exception {
        Map<String, Object> data = server.json("news/news.json");
        return (Map<String, Object>) data.get("feeds");
    }

    /** Whether the Basic credentials are those of a member (role MEMBER) in login/users.json. */
    private boolean member(ReplacementServer.Call call) throws Exception {
        Map<String, Object> user = LoginArea.signedIn(server, call);
        return user != null && LoginArea.hasRole(LoginArea.entry(user), "MEMBER");
    }

    /** A feed at /tmar/news/{feed}.xml; an article at /tmar/news/{feed}/{item}.html. */
    @SuppressWarnings("unchecked")
    private void news(ReplacementServer.Call call) throws Exception {
        String rest = call.path.substring(PREFIX.length());
        int slash = rest.indexOf('/');
        String name = slash < 0 ? rest.replaceFirst("\\.xml$", "") : rest.substring(0, slash);
        Map<String, Object> feed = (Map<String, Object>) feeds().get(name);
        if (feed == null || slash < 0 && !rest.endsWith(".xml")) {
            call.reply(404, "text/plain", "No such feed");
            return;
        }
        if (slash < 0 && "true".equals(str(feed, "private")) && !member(call)) {
            call.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"members\"");
            call.reply(401, "text/plain", "Members only");
            return;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>>) feed.get("items");
        String base = ReplacementServer.BASE + PREFIX + name + "/";
        if (slash >= 0) {
            for (Map<String, Object> item : items) {
                if (rest.substring(slash + 1).equals(str(item, "id") + ".html")) {
                    call.reply(200, "text/html; charset=utf-8", "<html><head><title>" + xml(str(item, "title"))
                            + "</title></head><body><h1>" + xml(str(item, "title")) + "</h1>" + str(item, "description")
                            + "</body></html>");
                    return;
                }
            }
            call.reply(404, "text/plain", "No such article");
            return;
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        if ("atom".equals(str(feed, "format"))) {
            DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            out.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n<title>").append(xml(str(feed, "title")))
                    .append("</title>\n<link href=\"").append(base).append("\"/>\n<updated>").append(now.format(stamp))
                    .append("</updated>\n<id>").append(base).append("</id>\n");
            for (Map<String, Object> item : items) {
                String when = now.minusDays(Long.parseLong(str(item, "daysAgo"))).format(stamp);
                out.append("<entry>\n<title>").append(xml(str(item, "title"))).append("</title>\n<link href=\"")
                        .append(base).append(str(item, "id")).append(".html\"/>\n<id>").append(base).append(str(item, "id"))
                        .append("</id>\n<published>").append(when).append("</published>\n<updated>").append(when)
                        .append("</updated>\n<author><name>").append(xml(str(item, "author"))).append("</name></author>\n<summary>")
                        .append(xml(str(item, "description"))).append("</summary>\n</entry>\n");
            }
            out.append("</feed>\n");
            call.reply(200, "application/atom+xml; charset=utf-8", out.toString());
            return;
        }
        DateTimeFormatter rfc822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        out.append("<rss version=\"2.0\">\n<channel>\n<title>").append(xml(str(feed, "title"))).append("</title>\n<link>")
                .append(base).append("</link>\n<description>").append(xml(str(feed, "description"))).append("</description>\n");
        for (Map<String, Object> item : items) {
            out.append("<item>\n<title>").append(xml(str(item, "title"))).append("</title>\n<link>").append(base)
                    .append(str(item, "id")).append(".html</link>\n<guid>").append(base).append(str(item, "id"))
                    .append("</guid>\n<pubDate>").append(now.minusDays(Long.parseLong(str(item, "daysAgo"))).format(rfc822))
                    .append("</pubDate>\n<author>").append(xml(str(item, "author"))).append("</author>\n<category>")
                    .append(xml(str(item, "category"))).append("</category>\n<description>").append(xml(str(item, "description")))
                    .append("</description>\n</item>\n");
        }
        out.append("</channel>\n</rss>\n");
        call.reply(200, "application/rss+xml; charset=utf-8", out.toString());
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

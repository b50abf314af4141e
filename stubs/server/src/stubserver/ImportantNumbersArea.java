/*
 * Part of the replacement server (stub): the association's important numbers
 * (ImportantNumbersModule.url) as a vCard 3.0 file, one card per entry of
 * data/important/numbers.json: name, title, organisation, phones, e-mails, web addresses and a
 * postal address with its geographic position.
 */
package stubserver;

import static stubserver.Json.map;
import static stubserver.Json.str;

import java.util.List;
import java.util.Map;

public final class ImportantNumbersArea {

    private final ReplacementServer server;

    public ImportantNumbersArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/important.vcf", this::numbers);
    }

    /** Text as a vCard value: backslash, comma and semicolon escaped, line breaks as \n. */
    private static String text(String value) {
        return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }

    private static void line(StringBuilder card, String key, String value) {
        if (!value.isEmpty()) {
            card.append(key).append(':').append(value).append("\r\n");
        }
    }

    /** One typed property per entry of the group ("TEL", {"WORK": "555-0110"} gives TEL;TYPE=WORK). */
    private static void typed(StringBuilder card, String property, Object group) {
        if (group instanceof Map<?, ?>) {
            for (Map.Entry<String, Object> e : map(group).entrySet()) {
                line(card, property + ";TYPE=" + e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    /** Every number as a vCard. */
    @SuppressWarnings("unchecked")
    private void numbers(ReplacementServer.Call call) throws Exception {
        StringBuilder cards = new StringBuilder();
        for (Object o : (List<Object>) map(server.json("important/numbers.json")).get("numbers")) {
            Map<String, Object> n = map(o);
            cards.append("BEGIN:VCARD\r\nVERSION:3.0\r\n");
            line(cards, "N", text(str(n, "name")));
            line(cards, "FN", text(str(n, "name")));
            line(cards, "TITLE", text(str(n, "title")));
            line(cards, "ORG", text(str(n, "org")));
            typed(cards, "TEL", n.get("phones"));
            typed(cards, "EMAIL", n.get("emails"));
            typed(cards, "URL", n.get("urls"));
            Map<String, Object> a = map(n.get("address"));
            if (a != null) {
                line(cards, "ADR;TYPE=" + str(a, "type"), ";;" + text(str(a, "street")) + ";" + text(str(a, "city")) + ";"
                        + text(str(a, "region")) + ";" + text(str(a, "postalCode")) + ";" + text(str(a, "country")));
            }
            line(cards, "GEO", str(n, "geo"));
            cards.append("END:VCARD\r\n");
        }
        call.reply(200, "text/vcard; charset=utf-8", cards.toString());
    }
}

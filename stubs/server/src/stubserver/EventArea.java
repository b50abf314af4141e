/*
 * Part of the replacement server (stub): the association's events calendar (EventsModule.url) as
 * iCalendar, and "is this member registered" (EventsModule.isUserRegisterURL). Events are in
 * data/events/events.json with their day given relative to today (dayOffset), so the calendar
 * always has past and coming events; registrations (person x event) are in the same file, where
 * an order placed by the store area may add one.
 */
package stubserver;

import static stubserver.Json.number;
import static stubserver.Json.str;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventArea {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final ReplacementServer server;

    public EventArea(ReplacementServer s) {
        server = s;
        s.on("/tmar/events.ics", this::calendar);
        s.on("/tmar/events/registered", this::registered);
    }

    /** "events" or "registrations" of events.json (the store area adds registrations). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(ReplacementServer s, String key) throws Exception {
        Map<String, Object> data = s.json("events/events.json");
        return (List<Map<String, Object>>) data.get(key);
    }

    /** The event of that UID, or null. */
    static Map<String, Object> event(ReplacementServer s, String uid) throws Exception {
        for (Map<String, Object> e : list(s, "events")) {
            if (str(e, "uid").equals(uid)) {
                return e;
            }
        }
        return null;
    }

    /** Whether the person mcid/scid is registered for the event. */
    static boolean registered(ReplacementServer s, String event, String mcid, String scid) throws Exception {
        List<Map<String, Object>> registrations = list(s, "registrations");
        synchronized (registrations) { // the store area adds to it when an order is placed
            for (Map<String, Object> r : registrations) {
                if (str(r, "event").equals(event) && str(r, "masterCustomerId").equals(mcid) && str(r, "subCustomerId").equals(scid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The events whose first day falls from the start of the month `from` months back to the
     * end of the month `to` months ahead, for the caller's organisation and audience, as VEVENTs.
     */
    private void calendar(ReplacementServer.Call call) throws Exception {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate first = today.withDayOfMonth(1).minusMonths(number(call.q("from"), 0));
        LocalDate last = today.withDayOfMonth(1).plusMonths(number(call.q("to"), 0) + 1L).minusDays(1);
        boolean staff = "true".equalsIgnoreCase(call.q("staff"));
        boolean member = "true".equalsIgnoreCase(call.q("member"));

        List<Map<String, Object>> chosen = new ArrayList<>();
        for (Map<String, Object> e : list(server, "events")) {
            LocalDate day = today.plusDays(number(str(e, "dayOffset"), 0));
            String audience = str(e, "audience");
            boolean allowed = audience.equals("staff") ? staff : audience.equals("member") ? member || staff : true;
            boolean ours = call.q("org").isEmpty() || call.q("org").equals(str(e, "org"))
                    && (call.q("unit").isEmpty() || call.q("unit").equals(str(e, "unit")));
            if (allowed && ours && !day.isBefore(first) && !day.isAfter(last)) {
                chosen.add(e);
            }
        }
        chosen.sort(Comparator.comparingInt(e -> number(str(e, "dayOffset"), 0)));

        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Replacement server//Events//EN\r\n");
        for (Map<String, Object> e : chosen) {
            LocalDate day = today.plusDays(number(str(e, "dayOffset"), 0));
            int days = Math.max(1, number(str(e, "days"), 1));
            ics.append("BEGIN:VEVENT\r\n");
            line(ics, "UID", str(e, "uid"));
            line(ics, "SUMMARY", str(e, "summary"));
            line(ics, "DESCRIPTION", str(e, "description"));
            line(ics, "LOCATION", str(e, "location"));
            if ("true".equals(str(e, "allDay"))) {
                line(ics, "DTSTART;VALUE=DATE", day.format(DAY));
                line(ics, "DTEND;VALUE=DATE", day.plusDays(days).format(DAY));
            } else {
                line(ics, "DTSTART", stamp(day, str(e, "start")));
                line(ics, "DTEND", stamp(day.plusDays(days - 1L), str(e, "end")));
            }
            line(ics, "X-ISCONFERENCE", str(e, "conference").isEmpty() ? "False" : str(e, "conference"));
            if (!str(e, "price").isEmpty()) {
                line(ics, "X-PRICE;MEMBER=" + str(e, "memberPrice"), str(e, "price"));
            }
            line(ics, "X-CONFERENCE-TRACKS", str(e, "tracks"));
            line(ics, "X-XBT-PID", str(e, "xbtPid"));
            line(ics, "X-XBT-PARENT", str(e, "xbtParent"));
            line(ics, "X-XBT-PRODUCT", str(e, "xbtProduct"));
            ics.append("END:VEVENT\r\n");
        }
        ics.append("END:VCALENDAR\r\n");
        call.reply(200, "text/calendar; charset=utf-8", ics.toString());
    }

    private static String stamp(LocalDate day, String time) {
        LocalTime t = time.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(time);
        return day.format(DAY) + "T" + t.format(DateTimeFormatter.ofPattern("HHmmss")) + "Z";
    }

    /** One content line, text escaped as iCalendar wants; an empty value is left out. */
    private static void line(StringBuilder ics, String key, String value) {
        if (!value.isEmpty()) {
            ics.append(key).append(':').append(value.replace("\\", "\\\\").replace(";", "\\;")
                    .replace(",", key.startsWith("X-CONFERENCE") ? "," : "\\,").replace("\n", "\\n")).append("\r\n");
        }
    }

    /** Whether the person mcid/scid is registered for the event. */
    private void registered(ReplacementServer.Call call) throws Exception {
        if (event(server, call.q("event")) == null) {
            call.reply(404, "text/plain", "No such event");
            return;
        }
        boolean registered = registered(server, call.q("event"), call.q("mcid"), call.q("scid"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("HasException", "false");
        reply.put("UserRegistered", registered ? "true" : "false");
        call.json(reply);
    }
}

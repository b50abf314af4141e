/*
 * Part of the replacement server (stub): stands in for the DUB card-exchange backend under /dub.
 * Every call is a POST of the DUB envelope (DTOCollection of DTOType/DTOJson pairs, DTOJson being
 * JSON text in a string) and answers with the same envelope (IsResultTrue, IsSuccess,
 * ErrorCollection, DTOCollection). Calls other than login and registration carry a SecurityToken
 * whose HashedAccessData is the HMAC-SHA1 of its Uri under the SharedHashKey this server issued
 * for its AccessId. Persons, cards, contacts and invitations come from data/dub/dub.json and are
 * kept (and changed) in memory; tokens, in-person bumps and GPS acceptances live in memory only.
 */
package stubserver;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unchecked")
public final class DubArea {

    /** How long a bump or a connect waits for the other party, and how old a partner may be. */
    static final long WAIT_MILLIS = 4000;
    static final long BUMP_WINDOW = 15000;
    static final double BUMP_METRES = 1000;

    private final ReplacementServer server;
    private final SecureRandom random = new SecureRandom();
    /** AccessId to {SharedHashKey, PersonId}. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final List<Bump> bumps = new ArrayList<>();
    /** "requestorPersonId>recipientPersonId" of GPS connects confirmed so far. */
    private final Set<String> connects = new HashSet<>();

    private static final class Bump {
        final Map<String, Object> person;
        final long time = System.currentTimeMillis();
        final Double lat;
        final Double lon;
        Bump partner;

        Bump(Map<String, Object> person, Double lat, Double lon) {
            this.person = person;
            this.lat = lat;
            this.lon = lon;
        }
    }

    public DubArea(ReplacementServer s) {
        server = s;
        s.on("/dub", this::handle);
    }

    private Map<String, Object> data() throws Exception {
        return server.json("dub/dub.json");
    }

    private List<Map<String, Object>> persons() throws Exception {
        return (List<Map<String, Object>>) data().get("persons");
    }

    private void handle(ReplacementServer.Call call) throws Exception {
        String op = call.path.substring("/dub".length());
        if (op.startsWith("/raw/getcardimage/")) {
            cardPhoto(call, op);
            return;
        }
        if (op.startsWith("/photo/")) {
            contactPhoto(call, op.substring("/photo/".length()));
            return;
        }
        if (!"POST".equals(call.method)) {
            call.reply(405, "text/plain", "POST expected");
            return;
        }
        Map<String, Object> envelope = (Map<String, Object>) Json.parse(call.bodyText());
        List<String[]> dtos = new ArrayList<>();
        Object collection = envelope.get("DTOCollection");
        if (collection instanceof List) {
            for (Object o : (List<Object>) collection) {
                Map<String, Object> dto = (Map<String, Object>) o;
                dtos.add(new String[] {(String) dto.get("DTOType"), (String) dto.get("DTOJson")});
            }
        }
        Reply reply;
        synchronized (this) {
            if (op.equals("/authentication/startup")) {
                reply = login(dto(dtos, "PrincipleData"));
            } else if (op.equals("/registration/register")) {
                reply = register(dto(dtos, "RegistrationData"));
            } else {
                Map<String, Object> me = verify(call, envelope.get("SecurityToken"));
                if (me == null) {
                    reply = error("2", "The security token is not valid.");
                } else if (op.equals("/card/multi/fields/payload")) {
                    reply = new Reply(true).add("MasterCardPayloadData", payload(me));
                } else if (op.equals("/invitation/invite/contact")) {
                    reply = invite(me, dto(dtos, "InvitationData"), dto(dtos, "ContactData"));
                } else if (op.equals("/invitation/getreceived")) {
                    reply = received(me);
                } else if (op.equals("/invitation/remove/addcontact")) {
                    reply = answer(me, dto(dtos, "InvitationData"), true);
                } else if (op.equals("/invitation/block")) {
                    reply = answer(me, dto(dtos, "InvitationData"), false);
                } else if (op.equals("/invitation/gps/invite")) {
                    reply = bump(me, dto(dtos, "GPSInviteData"));
                } else if (op.equals("/invitation/gps/accept")) {
                    reply = connect(me, dtos);
                } else if (op.equals("/contact/search")) {
                    reply = search(me, dto(dtos, "ListFilterData"));
                } else {
                    call.reply(404, "text/plain", "Unknown DUB call " + op);
                    return;
                }
            }
        }
        call.json(reply.body);
    }

    /** The first DTO of that type, parsed from its DTOJson string; an empty map when absent. */
    private static Map<String, Object> dto(List<String[]> dtos, String type) {
        for (String[] d : dtos) {
            if (type.equals(d[0]) && d[1] != null) {
                return (Map<String, Object>) Json.parse(d[1]);
            }
        }
        return new LinkedHashMap<>();
    }

    /** A reply envelope; the flags come first so that the app's content sniffing sees JSON. */
    private static final class Reply {
        final Map<String, Object> body = new LinkedHashMap<>();
        final List<Object> dtos = new ArrayList<>();

        Reply(boolean ok) {
            body.put("IsResultTrue", String.valueOf(ok));
            body.put("IsSuccess", String.valueOf(ok));
            body.put("ErrorCollection", new ArrayList<>());
            body.put("DTOCollection", dtos);
        }

        Reply add(String type, Object model) {
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("DTOType", type);
            dto.put("DTOJson", Json.write(model));
            dtos.add(dto);
            return this;
        }
    }

    private static Reply error(String code, String message) {
        Reply r = new Reply(false);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("ErrorCode", code);
        e.put("FriendlyErrorMessage", message);
        ((List<Object>) r.body.get("ErrorCollection")).add(e);
        return r;
    }

    // ---- identity ----

    private Map<String, Object> byEmail(String email) throws Exception {
        for (Map<String, Object> p : persons()) {
            if (email != null && email.trim().equalsIgnoreCase((String) p.get("Email"))) {
                return p;
            }
        }
        return null;
    }

    private Map<String, Object> byId(String personId) throws Exception {
        for (Map<String, Object> p : persons()) {
            if (p.get("PersonId").equals(personId)) {
                return p;
            }
        }
        return null;
    }

    private Reply signedIn(Map<String, Object> p) {
        String accessId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(accessId, new String[] {key, (String) p.get("PersonId")});
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("ServiceAccessId", accessId);
        token.put("SharedHashKey", key);
        return new Reply(true).add("SecurityTokenData", token).add("CardData", card(p));
    }

    private static Map<String, Object> card(Map<String, Object> p) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("CardId", p.get("CardId"));
        c.put("PersonId", p.get("PersonId"));
        c.put("FirstName", p.get("FirstName"));
        c.put("LastName", p.get("LastName"));
        c.put("Email", p.get("Email"));
        return c;
    }

    private Reply login(Map<String, Object> principle) throws Exception {
        Map<String, Object> p = byEmail((String) principle.get("Name"));
        if (p == null || !p.get("Password").equals(principle.get("Value"))) {
            return error("1", "Invalid e-mail or password");
        }
        return signedIn(p);
    }

    private Reply register(Map<String, Object> r) throws Exception {
        String email = (String) r.get("Email");
        String password = (String) r.get("Password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return error("3", "An e-mail address and a password are required.");
        }
        if (byEmail(email) != null) {
            return error("48", "A user with this e-mail address is already registered.");
        }
        String mobile = (String) r.get("MobileNumber");
        for (Map<String, Object> p : persons()) {
            if (mobile != null && !mobile.isEmpty() && mobile.equals(p.get("MobileNumber"))) {
                return error("49", "A user with this phone number is already registered.");
            }
        }
        int personId = 0;
        int cardId = 0;
        for (Map<String, Object> p : persons()) {
            personId = Math.max(personId, Integer.parseInt((String) p.get("PersonId")));
            cardId = Math.max(cardId, Integer.parseInt((String) p.get("CardId")));
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("PersonId", String.valueOf(personId + 1));
        p.put("CardId", String.valueOf(cardId + 1));
        p.put("Email", email.trim());
        p.put("Password", password);
        for (String k : new String[] {"FirstName", "LastName", "JobTitle", "Company", "MobileNumber"}) {
            if (r.get(k) != null && !"".equals(r.get(k))) {
                p.put(k, r.get(k));
            }
        }
        persons().add(p);
        return signedIn(p);
    }

    /** The person of a valid SecurityToken whose Uri names this very path, or null. */
    private Map<String, Object> verify(ReplacementServer.Call call, Object token) throws Exception {
        if (!(token instanceof Map)) {
            return null;
        }
        Map<String, Object> t = (Map<String, Object>) token;
        String[] issued = tokens.get(t.get("AccessId"));
        String uri = (String) t.get("Uri");
        if (issued == null || uri == null || !hmac(uri, issued[0]).equals(t.get("HashedAccessData"))
                || !call.path.equals(new URI(uri).getRawPath())) {
            return null;
        }
        return byId(issued[1]);
    }

    public static String hmac(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    // ---- cards and photos ----

    private static Map<String, Object> group(String type, String cardId, String... fields) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("GroupType", type);
        g.put("CardIdMarkerList", new ArrayList<>(Arrays.asList(cardId)));
        Map<String, Object> f = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            f.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        g.put("FieldIdList", f);
        return g;
    }

    private static String s(Map<String, Object> p, String key) {
        return (String) p.get(key);
    }

    private Map<String, Object> payload(Map<String, Object> p) {
        String cardId = s(p, "CardId");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("PersonId", p.get("PersonId"));
        m.put("DefaultCardId", cardId);
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("CardId", cardId);
        settings.put("Name", "Business");
        settings.put("IsDefault", "true");
        m.put("CardSettingsList", new ArrayList<>(Arrays.asList(settings)));
        List<Object> photos = new ArrayList<>();
        if (p.get("Photo") != null) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("ProfileName", "profile");
            map.put("Url", photoUrl(p));
            Map<String, Object> pp = new LinkedHashMap<>();
            pp.put("CardIdList", new ArrayList<>(Arrays.asList(cardId)));
            pp.put("PhotoMap", new ArrayList<>(Arrays.asList(map)));
            photos.add(pp);
        }
        m.put("PersonPhotos", photos);
        List<Object> groups = new ArrayList<>();
        groups.add(group("PersonName", cardId, "NamePrefix", "", "FirstName", s(p, "FirstName"), "LastName", s(p, "LastName")));
        groups.add(group("Email", cardId, "EmailType", "Work", "Email", s(p, "Email")));
        if (p.get("MobileNumber") != null) {
            groups.add(group("Phone", cardId, "PhoneNumberType", "Mobile", "PhoneNumber", s(p, "MobileNumber")));
        }
        if (p.get("JobTitle") != null || p.get("Company") != null) {
            groups.add(group("TitleCompany", cardId, "JobTitle", s(p, "JobTitle"), "Organization", s(p, "Company")));
        }
        if (p.get("Address1") != null) {
            groups.add(group("Address", cardId, "Address1", s(p, "Address1"), "Address2", "", "CityName", s(p, "City"),
                    "StateOrProvince", s(p, "State"), "PostalCode", s(p, "PostalCode"), "CountryName", s(p, "Country"), "AddressType", "Work"));
        }
        if (p.get("Website") != null) {
            groups.add(group("Website", cardId, "URLName", "Website", "URL", s(p, "Website")));
        }
        m.put("WrapperGroups", groups);
        return m;
    }

    private static String photoUrl(Map<String, Object> p) {
        return ReplacementServer.BASE + "/dub/photo/" + p.get("CardId");
    }

    /** GET /raw/getcardimage/photo/web/CARD/3_0/ACCESSID/SIG, SIG signing ACCESSID + the path before it. */
    private void cardPhoto(ReplacementServer.Call call, String op) throws Exception {
        String[] parts = op.split("/");
        int slash = op.lastIndexOf('/');
        String partial = op.substring(0, slash);
        String[] issued;
        synchronized (this) {
            issued = parts.length == 9 ? tokens.get(parts[7]) : null;
        }
        if (issued == null || !hmac(parts[7] + partial, issued[0]).equals(op.substring(slash + 1))) {
            call.reply(401, "text/plain", "Bad signature");
            return;
        }
        contactPhoto(call, parts[5]);
    }

    private void contactPhoto(ReplacementServer.Call call, String cardId) throws Exception {
        for (Map<String, Object> p : persons()) {
            if (p.get("CardId").equals(cardId) && p.get("Photo") != null) {
                call.reply(200, "image/png", server.bytes(s(p, "Photo")));
                return;
            }
        }
        call.reply(404, "text/plain", "No photo");
    }

    /** A person's card as the ContactData that contact lists show. */
    private static Map<String, Object> contact(Map<String, Object> p) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("contactId", p.get("PersonId"));
        c.put("cardId", p.get("CardId"));
        c.put("displayName", p.get("FirstName") + " " + p.get("LastName"));
        Map<String, Object> name = new LinkedHashMap<>();
        name.put("givenName", p.get("FirstName"));
        name.put("familyName", p.get("LastName"));
        c.put("name", name);
        c.put("organizations", list(entry("name", s(p, "Company"), "title", s(p, "JobTitle"))));
        c.put("emails", list(entry("type", "Work", "value", s(p, "Email"))));
        if (p.get("MobileNumber") != null) {
            c.put("phoneNumbers", list(entry("type", "Mobile", "value", s(p, "MobileNumber"))));
        }
        if (p.get("Address1") != null) {
            c.put("addresses", list(entry("addresstype", "Work", "address1", s(p, "Address1"), "streetAddress", s(p, "Address1"),
                    "city", s(p, "City"), "stateorprovince", s(p, "State"), "postalcode", s(p, "PostalCode"), "countryname", s(p, "Country"))));
        }
        if (p.get("Website") != null) {
            c.put("urls", list(entry("type", "Website", "value", s(p, "Website"))));
        }
        if (p.get("Photo") != null) {
            c.put("photos", list(entry("type", "profile", "value", photoUrl(p))));
            c.put("imageURL", photoUrl(p));
        }
        return c;
    }

    private static List<Object> list(Object item) {
        return new ArrayList<>(Arrays.asList(item));
    }

    private static Map<String, Object> entry(String... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put(kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    // ---- contacts ----

    private List<Object> contactsOf(Map<String, Object> p) throws Exception {
        Map<String, Object> all = (Map<String, Object>) data().get("contacts");
        return (List<Object>) all.computeIfAbsent(s(p, "PersonId"), k -> new ArrayList<>());
    }

    private void connectBoth(Map<String, Object> a, Map<String, Object> b) throws Exception {
        if (!contactsOf(a).contains(b.get("PersonId"))) {
            contactsOf(a).add(b.get("PersonId"));
        }
        if (!contactsOf(b).contains(a.get("PersonId"))) {
            contactsOf(b).add(a.get("PersonId"));
        }
    }

    private Reply search(Map<String, Object> me, Map<String, Object> filter) throws Exception {
        String keyword = filter.get("Keyword") == null ? "" : ((String) filter.get("Keyword")).trim().toLowerCase();
        int size = Json.number(String.valueOf(filter.get("PageSize")), 125);
        int page = Math.max(1, Json.number(String.valueOf(filter.get("Page")), 1));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object id : contactsOf(me)) {
            Map<String, Object> p = byId((String) id);
            String text = (p.get("FirstName") + " " + p.get("LastName") + " " + p.get("Email") + " " + p.get("Company")).toLowerCase();
            if (text.contains(keyword)) {
                found.add(p);
            }
        }
        found.sort((x, y) -> (s(x, "LastName") + s(x, "FirstName")).compareToIgnoreCase(s(y, "LastName") + s(y, "FirstName")));
        Reply r = new Reply(true);
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            r.add("ContactData", contact(found.get(i)));
        }
        return r;
    }

    // ---- invitations by e-mail ----

    private List<Map<String, Object>> invitations() throws Exception {
        return (List<Map<String, Object>>) data().get("invitations");
    }

    private Reply invite(Map<String, Object> me, Map<String, Object> inv, Map<String, Object> recipient) throws Exception {
        String to = (String) inv.get("DataToNotifyRecipient");
        if (to == null || to.trim().isEmpty()) {
            return error("20", "The recipient has no e-mail address.");
        }
        if (!s(me, "CardId").equals(String.valueOf(inv.get("RequestorCardId")))) {
            return error("21", "That card is not yours.");
        }
        boolean blocked = false;
        int id = 0;
        for (Map<String, Object> i : invitations()) {
            id = Math.max(id, Integer.parseInt(s(i, "InvitationId")));
            blocked |= "blocked".equals(i.get("Status")) && me.get("PersonId").equals(i.get("RequestorPersonId"))
                    && to.trim().equalsIgnoreCase(s(i, "Recipient"));
        }
        if (!blocked) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("InvitationId", String.valueOf(id + 1));
            i.put("RequestorPersonId", me.get("PersonId"));
            i.put("Recipient", to.trim());
            if (inv.get("InvitationMessage") != null) {
                i.put("InvitationMessage", inv.get("InvitationMessage"));
            }
            i.put("CreatedDate", "/Date(" + System.currentTimeMillis() + ")/");
            i.put("Status", "pending");
            invitations().add(i);
        }
        return new Reply(true).add("ContactData", recipient);
    }

    private Reply received(Map<String, Object> me) throws Exception {
        Reply r = new Reply(true);
        for (Map<String, Object> i : invitations()) {
            if ("pending".equals(i.get("Status")) && s(me, "Email").equalsIgnoreCase(s(i, "Recipient"))) {
                Map<String, Object> from = byId(s(i, "RequestorPersonId"));
                Map<String, Object> item = entry("InvitationId", s(i, "InvitationId"), "RequestorFirstName", s(from, "FirstName"),
                        "RequestorLastName", s(from, "LastName"), "RequestorCompany", s(from, "Company"),
                        "RequestorJobTitle", s(from, "JobTitle"), "InvitationMessage", s(i, "InvitationMessage"),
                        "CreatedDate", s(i, "CreatedDate"));
                r.add("InvitationData", item);
            }
        }
        return r;
    }

    /** Accepts (both become contacts) or blocks a pending invitation sent to me. */
    private Reply answer(Map<String, Object> me, Map<String, Object> inv, boolean accept) throws Exception {
        String id = String.valueOf(inv.get("InvitationId"));
        for (Map<String, Object> i : invitations()) {
            if (id.equals(i.get("InvitationId")) && "pending".equals(i.get("Status"))
                    && s(me, "Email").equalsIgnoreCase(s(i, "Recipient"))) {
                Map<String, Object> from = byId(s(i, "RequestorPersonId"));
                if (!accept) {
                    i.put("Status", "blocked");
                    return new Reply(true);
                }
                i.put("Status", "accepted");
                connectBoth(me, from);
                return new Reply(true).add("CardData", card(from));
            }
        }
        return error("60", "This invitation is no longer pending.");
    }

    // ---- in person ----

    private static Double coordinate(Object value) {
        try {
            return value == null ? null : Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean near(Bump a, Bump b) {
        if (a.lat == null || a.lon == null || b.lat == null || b.lon == null) {
            return true;
        }
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon) * Math.cos(Math.toRadians((a.lat + b.lat) / 2));
        return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon) <= BUMP_METRES;
    }

    /** Pairs me with another person's unmatched bump of the last seconds, waiting a little for one. */
    private Reply bump(Map<String, Object> me, Map<String, Object> gps) throws Exception {
        if (!s(me, "CardId").equals(String.valueOf(gps.get("CardId")))) {
            return error("21", "That card is not yours.");
        }
        Bump mine = new Bump(me, coordinate(gps.get("Latitude")), coordinate(gps.get("Longitude")));
        bumps.removeIf(b -> mine.time - b.time > BUMP_WINDOW || b.person == me && b.partner == null);
        for (Bump other : bumps) {
            if (other.partner == null && other.person != me && near(mine, other)) {
                other.partner = mine;
                mine.partner = other;
                notifyAll();
                break;
            }
        }
        bumps.add(mine);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (mine.partner == null && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        if (mine.partner == null) {
            bumps.remove(mine);
            return error("86", "Nobody else pressed Exchange at the same time. Please try again together.");
        }
        return new Reply(true).add("CardData", card(mine.partner.person));
    }

    /** Both sides of a matched bump confirm; when both have, each is in the other's contacts. */
    private Reply connect(Map<String, Object> me, List<String[]> dtos) throws Exception {
        Map<String, Object> other = null;
        for (String[] d : dtos) {
            if ("CardData".equals(d[0])) {
                Map<String, Object> c = (Map<String, Object>) Json.parse(d[1]);
                if (!String.valueOf(c.get("PersonId")).equals(me.get("PersonId"))) {
                    other = byId(String.valueOf(c.get("PersonId")));
                }
            }
        }
        boolean matched = false;
        for (Bump b : bumps) {
            matched |= b.person == me && b.partner != null && b.partner.person == other;
        }
        if (other == null || !matched) {
            return error("14", "This exchange is no longer available. Please press Exchange again.");
        }
        connects.add(me.get("PersonId") + ">" + other.get("PersonId"));
        notifyAll();
        String theirs = other.get("PersonId") + ">" + me.get("PersonId");
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!connects.contains(theirs) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        if (!connects.contains(theirs)) {
            return new Reply(false);
        }
        connectBoth(me, other);
        return new Reply(true);
    }
}

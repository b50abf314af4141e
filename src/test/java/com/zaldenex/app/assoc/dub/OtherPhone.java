/*
 * Plays a second DUB member outside the app by posting JSON envelopes straight to the stub server
 * over HttpURLConnection. The constructor registers a new member and keeps the returned access id,
 * shared key and card. call signs each later request with these through post, and child and
 * contacts unpack the replies. Each reply entry in DTOCollection pairs a DTOType with a JSON
 * string in DTOJson, which is parsed a second time.
 */
package com.zaldenex.app.assoc.dub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.DubArea;
import stubserver.Json;
import stubserver.ReplacementServer;

/** Another member's phone in the DUB exchange: it speaks the DUB envelope to the replacement server. */
@SuppressWarnings("unchecked")
final class OtherPhone {
    /**
     * Every path is appended to this base, both for the URL posted to and for the envelope's
     * ServiceLocation and signed Uri.
     */
    private static final String DUB = ReplacementServer.BASE + "/dub";

    /**
     * accessId and key come from the registration's SecurityTokenData and sign every call.
     */
    final String accessId;
    final String key;
    final String email;
    /**
     * The parsed CardData of the registration; its CardId identifies this member in invitations.
     */
    final Map<String, Object> card;

    /** Registers a new DUB member with a unique e-mail address and keeps its token and card. */
    OtherPhone(String first, String last) throws Exception {
        Map<String, Object> reg = new LinkedHashMap<>();
        reg.put("FirstName", first);
        reg.put("LastName", last);
        // nanoTime makes every new phone's address unique, so a registration never collides with a
        // member left on the server from an earlier test.
        email = first.toLowerCase() + System.nanoTime() + "@example.net";
        reg.put("Email", email);
        reg.put("Password", "x");
        // Registration is unsigned: the null access id makes post leave out the SecurityToken.
        Map<String, Object> reply = post("/registration/register", null, null, "RegistrationData", reg);
        // A reply without SecurityTokenData gives null here, and the constructor then throws on
        // token.get.
        Map<String, Object> token = child(reply, "SecurityTokenData");
        accessId = (String) token.get("ServiceAccessId");
        key = (String) token.get("SharedHashKey");
        card = child(reply, "CardData");
    }

    /** A signed call of this phone; pairs of DTOType and model. */
    Map<String, Object> call(String path, Object... dtos) throws Exception {
        return post(path, accessId, key, dtos);
    }

    Map<String, Object> inviteByEmail(String recipient) throws Exception {
        Map<String, Object> inv = new LinkedHashMap<>();
        inv.put("DataToNotifyRecipient", recipient);
        inv.put("RecipientNotificationTypeName", "Email");
        inv.put("InvitationMessage", "Nice to meet you");
        inv.put("RequestorCardId", card.get("CardId"));
        return call("/invitation/invite/contact", "InvitationData", inv, "ContactData", new LinkedHashMap<>());
    }

    /** The names of this phone's DUB contacts. */
    List<String> contacts() throws Exception {
        List<String> names = new ArrayList<>();
        // Each contact's own DTOJson is parsed again for its displayName.
        for (Object o : (List<Object>) call("/contact/search", "ListFilterData", new LinkedHashMap<>()).get("DTOCollection")) {
            names.add((String) ((Map<String, Object>) Json.parse((String) ((Map<String, Object>) o).get("DTOJson"))).get("displayName"));
        }
        return names;
    }

    /**
     * Returns the first DTO of that type parsed from its JSON string, or null if none matches.
     */
    static Map<String, Object> child(Map<String, Object> reply, String type) {
        for (Object o : (List<Object>) reply.get("DTOCollection")) {
            Map<String, Object> dto = (Map<String, Object>) o;
            if (type.equals(dto.get("DTOType"))) {
                return (Map<String, Object>) Json.parse((String) dto.get("DTOJson"));
            }
        }
        return null;
    }

    private static Map<String, Object> post(String path, String accessId, String key, Object... dtos) throws Exception {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("ServiceLocation", DUB + path);
        List<Object> collection = new ArrayList<>();
        // dtos[i] is the DTOType and dtos[i + 1] the model, written as a JSON string nested inside
        // the envelope.
        for (int i = 0; i < dtos.length; i += 2) {
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("DTOJson", Json.write(dtos[i + 1]));
            dto.put("DTOType", dtos[i]);
            collection.add(dto);
        }
        envelope.put("DTOCollection", collection);
        if (accessId != null) {
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("AccessId", accessId);
            token.put("Uri", DUB + path);
            // The hash is DubArea.hmac of the full URL with this member's shared key.
            token.put("HashedAccessData", DubArea.hmac(DUB + path, key));
            envelope.put("SecurityToken", token);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(DUB + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(Json.write(envelope).getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws from getInputStream on an error status, so a refused call
        // surfaces as an exception from call.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return (Map<String, Object>) Json.parse(b.toString(StandardCharsets.UTF_8));
        }
    }
}

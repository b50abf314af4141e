/*
 * Tests the framework Backend against a JDK HttpServer on a free loopback port. Each test puts
 * response bodies per path, raises a Request on bus channel 1000, and polls until the listener has
 * stored the Response for that request's tracker from channel 1001. The server keeps the last
 * request's method, Authorization, Content-Type and body, and counts hits, so tests can check what
 * was sent and whether the cache answered. setUp clears the process-wide subscriber list before it
 * registers a fresh Backend and listener; tearDown stops the server and unregisters both.
 */
package com.zaldenex.framework11.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.dto.DTODub;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Directory;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.model.dub.PrincipleData;
import com.zaldenex.framework11.model.dub.SecurityToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests raised on the bus (1000) are fetched by the Backend from a small local HTTP server and
 * come back on 1001, as the app's managers use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendTest {
    private HttpServer server;
    private String base;
    private Backend backend;
    /**
     * Response bytes per request path. A path with no entry gets a 500 reply with a fixed text.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Holds only the latest request's values; each hit overwrites them.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    /**
     * Counts requests that reach the server. A reply served from the cache leaves it unchanged.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Keyed by the type value delivered on 1001, which fetch matches against the tracker returned
     * by raise.
     */
    private final Map<Integer, Response> replies = new ConcurrentHashMap<>();
    private final PubSub listener = new PubSub() {
        @Override
        protected void handle(int action, int type, Response resp) {
            // The map is concurrent so that fetch can poll it while replies are stored.
            replies.put(type, resp);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The bus is process-wide: drop the subscribers earlier tests left behind.
        PubSub.mClients.clear();

        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.incrementAndGet();
            received.put("method", ex.getRequestMethod());
            // String.valueOf turns an absent header into the text null, because ConcurrentHashMap
            // rejects null values.
            received.put("auth", String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            received.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            received.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = bodies.get(path);
            int code = body == null ? 500 : 200;
            if (body == null) {
                body = "boom".getBytes(StandardCharsets.UTF_8);
            }
            // The declared length matches the bytes written, so the client reads a fixed-length
            // body.
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        backend = new Backend(RuntimeEnvironment.getApplication());
        // Subscribes to 1001 only, so this listener receives the Backend's replies and not the
        // requests.
        listener.register(1001);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Unregistering keeps this Backend from taking requests raised by later tests on the
        // shared bus.
        backend.unregister();
        listener.unregister();
    }

    private void serve(String path, String text) {
        bodies.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private Request request(String path) {
        return new Request(base + path);
    }

    /** Raises the request on 1000 and waits for its 1001 reply, matched by the returned tracker. */
    private Response fetch(Request r) throws InterruptedException {
        // raise returns the tracker. The loop polls every 10 ms for up to 10 s, and the asserts
        // then check that a reply came and that the request carries the same id.
        int tracker = listener.raise(1000, r);
        long end = System.currentTimeMillis() + 10000;
        while (!replies.containsKey(tracker) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("no reply for " + r.getUri(), replies.containsKey(tracker));
        assertEquals(tracker, r.getRequestId());
        return replies.get(tracker);
    }

    private IModel payload(String path) throws InterruptedException {
        Response resp = fetch(request(path));
        // A failed fetch reports the Response's error text as the assertion message.
        assertTrue(resp.getErrorText(), !resp.isError());
        return resp.getPayload();
    }

    @Test
    public void fetchedRepliesAreParsedByTheSniffedType() throws Exception {
        // A timestamp one day ahead of now, local time with no zone, which is parsed back with the
        // same format for the check below.
        String start = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(System.currentTimeMillis() + 86400000L));
        // The handler sets no Content-Type, so the model class each payload is cast to must follow
        // from the body alone.
        serve("/plist", "<?xml version=\"1.0\"?>\n<plist version=\"1.0\"><dict><key>title</key><string>Home</string></dict></plist>");
        serve("/json", "{\"name\":\"Ann \\u00e9\",\"n\":42,\"ok\":true,\"list\":[\"a\",{\"b\":\"\\/Date(5)\\/\"}]}");
        serve("/rss", "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>Feed</title>"
                + "<item><title>First</title><link>http://x/1</link></item><item><title>Second</title></item></channel></rss>");
        serve("/atom", "<?xml version=\"1.0\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title>"
                + "<entry><title>Entry</title></entry></feed>");
        serve("/ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:e1\r\nSUMMARY:Meet\\, greet\r\n"
                + "DTSTART:" + start + "\r\nDTEND:" + start + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        serve("/vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\nORG:ACR\r\nEND:VCARD\r\n");
        serve("/text", "plain words");
        // Raw bytes including a zero, expected back unchanged as a BinaryModel.
        bodies.put("/bin", new byte[] {1, 0, 2, 3});

        assertEquals("Home", ((Dictionary) payload("/plist")).getValue("title"));
        JsonModel json = (JsonModel) payload("/json");
        assertEquals("Ann \u00e9", json.getString("name"));
        assertEquals(42, json.getInt("n"));
        assertTrue(json.getBoolean("ok"));
        // The escaped \/Date(5)\/ string reads back through getDate as 5 ms.
        assertEquals(5L, new JsonModel((java.util.Hashtable) json.getArray("list")[1]).getDate("b"));
        News.Item[] rss = ((News) payload("/rss")).getChildren();
        assertEquals(2, rss.length);
        assertEquals("First", rss[0].getTitle());
        assertEquals("http://x/1", rss[0].getLink());
        assertEquals("Entry", ((News) payload("/atom")).getChildren()[0].getTitle());
        Events.Item[] events = ((Events) payload("/ics")).getChildren();
        assertEquals(1, events.length);
        assertEquals(new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(start).getTime(), events[0].getStartDate());
        assertEquals("Jane Doe", ((Directory) payload("/vcf")).getChildren()[0].getFormattedName());
        assertEquals("plain words", ((StringModel) payload("/text")).getData());
        assertArrayEquals(new byte[] {1, 0, 2, 3}, ((BinaryModel) payload("/bin")).getData());
    }

    @Test
    public void aDailyRuleEndsOnItsUntilDayAndLeavesOutTheExcludedDayNotTheDayBefore() throws Exception {
        // Every formatted date falls at 09:00:00 UTC, so the dates below differ by whole days.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'090000'Z'");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long first = System.currentTimeMillis() + 86400000L;
        // DTSTART is day 0, UNTIL is day 2 and EXDATE is day 1. The daily rule gives days 0, 1 and
        // 2; removing day 1 leaves two events two days apart.
        serve("/daily", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:d1\r\nSUMMARY:Daily\r\nDTSTART:"
                + day.format(new Date(first)) + "\r\nRRULE:FREQ=DAILY;UNTIL=" + day.format(new Date(first + 2 * 86400000L))
                + "\r\nEXDATE:" + day.format(new Date(first + 86400000L)) + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");

        Events.Item[] events = ((Events) payload("/daily")).getChildren();

        assertEquals(2, events.length);
        // Math.abs because the test does not assert the order of the children.
        assertEquals(2 * 86400000L, Math.abs(events[1].getStartDate() - events[0].getStartDate()));
    }

    @Test
    public void aLongJsonReplyKeepsAnAccentAcrossThe8KbBoundary() throws Exception {
        // {"pad":" is 8 bytes, so the two bytes of the é are the 8192nd and 8193rd.
        serve("/long", "{\"pad\":\"" + "a".repeat(8183) + "\u00e9\"}");

        String pad = ((JsonModel) payload("/long")).getString("pad");

        // The last three characters show the two-byte character came through whole, not split at
        // the boundary.
        assertEquals("aa\u00e9", pad.substring(pad.length() - 3));
    }

    @Test
    public void failuresComeBackAsResponsesWithTheirCode() throws Exception {
        // No body is served for /missing, so the handler answers 500 and the Response carries that
        // code.
        Response resp = fetch(request("/missing"));
        assertTrue(resp.isError());
        assertEquals(500, resp.getErrorCode());

        // With the server stopped the connection fails, and the test expects 999 as the error
        // code.
        server.stop(0);
        resp = fetch(request("/gone"));
        assertEquals(999, resp.getErrorCode());
    }

    @Test
    public void postCarriesDubEnvelopeAndBasicCredentials() throws Exception {
        serve("/dub", "{\"IsSuccess\":\"true\"}");
        Credentials cr = Credentials.getInstance();
        // Credentials is a shared instance, so it is reset before user and password are set.
        cr.reset();
        cr.setUser("jdoe");
        cr.setPassword("secret1");
        PrincipleData pd = new PrincipleData();
        pd.set("Name", "jdoe");
        pd.set("Created", new Date(1300000000000L));
        DTODub dto = new DTODub(base + "/dub");
        dto.setSecurityToken(new SecurityToken("acc", "key", base + "/dub"));
        dto.addDubData(pd);
        Request r = new Request(base + "/dub", cr);
        // A Request built with credentials and carrying a DTO payload goes out as a POST, as
        // checked below.
        r.setPayload(dto);

        assertEquals("true", ((JsonModel) fetch(r).getPayload()).getString("IsSuccess"));
        assertEquals("POST", received.get("method"));
        // Basic scheme value expected for the user and password set above.
        assertEquals("Basic amRvZTpzZWNyZXQx", received.get("auth"));
        assertEquals("text/json", received.get("type"));
        // The body is a JSON envelope naming the service location, verb, API version and token,
        // with each DTO's type and its own JSON as a string.
        JSONObject body = new JSONObject(received.get("body"));
        assertEquals(base + "/dub", body.getString("ServiceLocation"));
        assertEquals("POST", body.getString("ActionVerb"));
        assertEquals("3.0", body.getString("APIVersion"));
        assertEquals("acc", body.getJSONObject("SecurityToken").getString("AccessId"));
        JSONArray collection = body.getJSONArray("DTOCollection");
        assertEquals(1, collection.length());
        assertEquals("PrincipleData", collection.getJSONObject(0).getString("DTOType"));
        JSONObject data = new JSONObject(collection.getJSONObject(0).getString("DTOJson"));
        assertEquals("jdoe", data.getString("Name"));
        // Inside the DTO JSON, the Date field is written in the /Date(ms)/ form.
        assertEquals("/Date(1300000000000)/", data.getString("Created"));
    }

    @Test
    public void clearCacheMakesTheNextFetchGoToTheServer() throws Exception {
        serve("/cached", "first");
        assertEquals("first", ((StringModel) payload("/cached")).getData());
        serve("/cached", "second");
        // The second fetch is answered from the cache: the old text comes back, and the hit count
        // stays 1.
        assertEquals("first", ((StringModel) payload("/cached")).getData());
        assertEquals(1, hits.get());

        // Raising 1002 on the bus makes the next fetch of the same path reach the server again.
        new PubSub().raise(1002);
        assertEquals("second", ((StringModel) payload("/cached")).getData());
        assertEquals(2, hits.get());
    }
}

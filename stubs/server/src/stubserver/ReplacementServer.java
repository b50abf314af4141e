/*
 * Replacement server (stub). Stands in for the association's backend, the DUB card-exchange
 * backend and the usage tracker, which cannot be reached from here. One JDK HTTP server on
 * localhost:PORT; each area of the app is served by its own class (see AREAS), working on the
 * data files under stubs/server/data, kept in memory once loaded.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    /** The port that res/values and the served config name. */
    public static final int PORT = 18765;
    public static final String BASE = "http://localhost:" + PORT;

    /** The areas served, one class each; each registers its paths in its constructor. */
    static final String[] AREAS = {
        "stubserver.ConfigArea", "stubserver.LoginArea", "stubserver.NotificationArea",
        "stubserver.NewsArea", "stubserver.EventArea", "stubserver.ConferenceArea", "stubserver.StoreArea",
        "stubserver.DirectoryArea", "stubserver.MyCardArea", "stubserver.DubArea",
        "stubserver.DiscussionArea", "stubserver.ImportantNumbersArea", "stubserver.WebArea",
    };

    private static ReplacementServer running;

    /** A served path's work. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private final HttpServer http;
    private final Path data;
    private final Map<String, Object> loaded = new ConcurrentHashMap<>();

    private ReplacementServer(int port, Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        for (String area : AREAS) {
            try {
                Class.forName(area).getConstructor(ReplacementServer.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        http.start();
    }

    /** Starts the server once for this process (tests and the start command share it). */
    public static synchronized ReplacementServer start() throws IOException {
        if (running == null) {
            running = new ReplacementServer(PORT, Paths.get(System.getProperty("stubserver.data", "stubs/server/data")));
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Replacement server on " + BASE);
    }

    /** Registers the handler of every path that starts with prefix. */
    public void on(String prefix, Handler handler) {
        http.createContext(prefix, exchange -> {
            Call call = new Call(exchange);
            try {
                handler.handle(call);
            } catch (Exception e) {
                e.printStackTrace();
                call.reply(500, "text/plain", "Internal error: " + e);
            } finally {
                exchange.close();
            }
        });
    }

    /** The text of a data file under stubs/server/data. */
    public String text(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    public byte[] bytes(String name) throws IOException {
        return Files.readAllBytes(data.resolve(name));
    }

    /** A JSON data file, parsed once and then kept (and changed) in memory. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T json(String name) throws IOException {
        Object value = loaded.get(name);
        if (value == null) {
            value = Json.parse(text(name));
            loaded.put(name, value);
        }
        return (T) value;
    }

    /** One HTTP request and its reply. */
    public static final class Call {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        private byte[] body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                return s; // sent unencoded
            }
        }

        /** A query value, "" when absent. */
        public String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    body = out.toByteArray();
                }
            }
            return body;
        }

        public String bodyText() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** The user and password of a Basic Authorization header, or null. */
        public String[] basic() {
            String auth = header("Authorization");
            if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
                return null;
            }
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
        }

        public void reply(int code, String type, String text) throws IOException {
            reply(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int code, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** A JSON reply: every scalar written as a string. */
        public void json(Object value) throws IOException {
            reply(200, "application/json; charset=utf-8", Json.write(value));
        }
    }
}

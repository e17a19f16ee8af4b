// Backend stand-in for tests/start (not the real backend): the HTTP server serving /v1/, /v2/, /v3/.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@code Backend.start(0)} (a free port on 127.0.0.1) and point the app at {@link #url()};
 * {@link #store()} is the live data, {@link #stop()} shuts it down. From a shell:
 * {@code java -cp <classes>:<org.json> stubs.backend.Backend [port]} (default 8080, or -Dbackend.port).
 */
public final class Backend {
    private static final Pattern VERSIONED = Pattern.compile("^/(v[123])(/.*)?$");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Router router;

    /** Every area registers its routes here, one line each: XxxApi.register(router, store). */
    static void registerRoutes(Router router, Store store) {
        CoreApi.register(router, store);
        SettingsApi.register(router, store);
        DashboardApi.register(router, store);
        TripsApi.register(router, store);
        NewTripApi.register(router, store);
        MapsApi.register(router, store);
        PlacesApi.register(router, store);
    }

    public static Backend start(int port) {
        return start(port, Store.load());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) serving the given store. */
    public static Backend start(int port, Store store) {
        try {
            return new Backend(port, store);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
        }
    }

    private Backend(int port, Store store) throws IOException {
        this.store = store;
        this.router = new Router(store);
        registerRoutes(router, store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port/v1/ (the app swaps v1 for v2/v3 where it needs to). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/v1/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public Router router() {
        return router;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        long started = System.currentTimeMillis();
        String method = ex.getRequestMethod().toUpperCase();
        String target = ex.getRequestURI().toString();
        Reply reply;
        try {
            Matcher m = VERSIONED.matcher(ex.getRequestURI().getPath());
            if (!m.matches()) {
                reply = Reply.error(404, "No route for " + method + " " + ex.getRequestURI().getPath());
            } else {
                Map<String, String> headers = new LinkedHashMap<>();
                ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
                reply = router.dispatch(method, m.group(1), m.group(2) == null ? "" : m.group(2),
                        parseQuery(ex.getRequestURI().getRawQuery()), headers, parseBody(ex.getRequestBody()));
            }
        } catch (Reply.Failure f) {
            reply = f.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Internal error: " + e);
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.contentType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println("[backend] " + method + " " + target + " -> " + reply.status
                + " (" + (System.currentTimeMillis() - started) + " ms)");
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Object parseBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return null;
        try {
            return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
        } catch (JSONException e) {
            throw Reply.fail(400, "Body is not valid JSON: " + e.getMessage());
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        Backend backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Backend stand-in (not the real backend) listening on " + backend.url()
                + " with data from " + Store.dataDir().toAbsolutePath());
        Thread.currentThread().join();
    }
}

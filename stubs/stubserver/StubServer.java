/*
 * Stand-in for the app's backend (not the real service): one HTTP server on 127.0.0.1 that serves the
 * paths the app calls, from the seed data in seed.json, keeping its state in memory. Its address is the
 * one the manifest's meta-data gives the app (MOBILE_API_HOST), so the port is set in one place.
 * Each area registers its paths in a Routes class (see ROUTES).
 */
package stubserver;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One area's paths. */
    public interface Routes {
        void register(StubServer server);
    }

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** The areas whose paths the server serves. */
    private static final Routes[] ROUTES = {
            new AuthRoutes(),
            new UserRoutes(),
            new ConfigRoutes(),
            new HomeRoutes(),
            new ProfileRoutes(),
            new ProfileShellRoutes(),
            new HubRoutes(),
            new SearchRoutes(),
            new AccountRoutes(),
            new ReservationRoutes(),
            new ReviewRoutes(),
            new TakeoutRoutes(),
            new PaymentsRoutes(),
            new PremiumRoutes(),
            new BookingRoutes(),
            new RewardsRoutes(),
            new ExperienceRoutes(),
            new FeedRoutes(),
            new LocuRoutes(),
            server -> server.on("POST", "/mixpanel/{endpoint}", request -> mixpanel(server, request)),
    };

    private static StubServer running;

    public final Gson gson = new Gson();
    /** The seed data, changed in memory as requests come in. */
    public final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Routes r : ROUTES) {
            r.register(this);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /**
     * Starts the server (once per process) on the port of the app's MOBILE_API_HOST meta-data, with
     * fresh seed data.
     */
    public static synchronized StubServer start(Context context) {
        if (running != null) {
            running.http.stop(0);
        }
        try {
            String host = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("MOBILE_API_HOST");
            running = new StubServer(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
            return running;
        } catch (IOException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** Serves {@code method} requests on {@code path}, where {name} matches one path segment. */
    public void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /**
     * The analytics service that the manifest points the Mixpanel SDK at: a batch of records (form
     * field "data", a base64 JSON array) is kept under "mixpanel" by its endpoint (track, engage).
     */
    private static Response mixpanel(StubServer server, Request request) {
        if (!server.data.has("mixpanel")) {
            server.data.add("mixpanel", new JsonObject());
        }
        JsonObject kept = server.data.getAsJsonObject("mixpanel");
        if (!kept.has(request.param("endpoint"))) {
            kept.add(request.param("endpoint"), new JsonArray());
        }
        String batch = new String(Base64.getMimeDecoder().decode(request.form().get("data")), StandardCharsets.UTF_8);
        kept.getAsJsonArray(request.param("endpoint")).addAll(JsonParser.parseString(batch).getAsJsonArray());
        return new Response(200, "text/plain", "1");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            response = Response.error(404, "no such path: " + request.path);
            for (Route route : routes) {
                Map<String, String> params = route.match(request.method, request.path);
                if (params != null) {
                    request.pathParams.putAll(params);
                    synchronized (this) {
                        response = route.handler.handle(request);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e));
        }
        byte[] body = response.bytes;
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString().replaceAll("/$", "") + "/?");
        }

        Map<String, String> match(String method, String path) {
            if (!this.method.equals(method)) {
                return null;
            }
            Matcher m = pattern.matcher(path);
            if (!m.matches()) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < names.size(); i++) {
                params.put(names.get(i), decode(m.group(i + 1)));
            }
            return params;
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A request: method, path, query, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> pathParams = new LinkedHashMap<>();
        public final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                parseForm(q, query);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return pathParams.containsKey(name) ? pathParams.get(name) : query.get(name);
        }

        public JsonObject json() {
            JsonElement e = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The body as application/x-www-form-urlencoded fields. */
        public Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>();
            parseForm(body, fields);
            return fields;
        }

        private static void parseForm(String s, Map<String, String> into) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /** A response: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;
        /** What is sent: the body's UTF-8 bytes, or a file's bytes. */
        final byte[] bytes;

        public Response(int status, String contentType, String body) {
            this(status, contentType, body, body.getBytes(StandardCharsets.UTF_8));
        }

        private Response(int status, String contentType, String body, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.bytes = bytes;
        }

        public static Response bytes(String contentType, byte[] bytes) {
            return new Response(200, contentType, "", bytes);
        }

        public static Response json(Object body) {
            return json(200, body);
        }

        public static Response json(int status, Object body) {
            String text = body instanceof JsonElement ? body.toString() : new Gson().toJson(body);
            return new Response(status, "application/json; charset=utf-8", text);
        }

        public static Response error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            return json(status, o);
        }
    }
}

/*
 * Part of the stand-in for the app's backend (see StubServer): the home area's paths. The activity
 * feed is the seed's "activities", kept in memory: listed newest first a page at a time (each seed
 * entry's creation time is its ageHours before now), marked read all at once, deleted one by one.
 * Push tokens are registered for a diner of the seed's users and kept by e-mail ("pushTokens").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class HomeRoutes implements StubServer.Routes {
    private static final long HOUR_MS = 60L * 60L * 1000L;

    @Override
    public void register(StubServer server) {
        server.on("GET", "/api/v1/activities", request -> activities(server, request));
        server.on("POST", "/api/v1/activities/read", request -> markAllRead(server));
        server.on("DELETE", "/api/v1/activities/{id}", request -> delete(server, request.param("id")));
        server.on("POST", "/api/v1/push/register", request -> registerPushToken(server, request));
    }

    private static StubServer.Response registerPushToken(StubServer server, StubServer.Request request) {
        JsonObject body = request.json();
        String email = body.has("email") ? body.get("email").getAsString() : null;
        String token = body.has("token") ? body.get("token").getAsString() : null;
        if (token == null || token.isEmpty()) {
            return StubServer.Response.error(400, "token missing");
        }
        if (AuthRoutes.findUser(server, email) == null) {
            return StubServer.Response.error(404, "no such diner: " + email);
        }
        if (!server.data.has("pushTokens")) {
            server.data.add("pushTokens", new JsonObject());
        }
        server.data.getAsJsonObject("pushTokens").addProperty(email.toLowerCase(Locale.ROOT), token);
        return new StubServer.Response(204, "application/json", "");
    }

    private static StubServer.Response activities(StubServer server, StubServer.Request request) {
        int page = intParam(request, "page", 1);
        int pageSize = intParam(request, "pageSize", 20);
        List<JsonObject> feed = new ArrayList<>();
        for (JsonElement e : feed(server)) {
            feed.add(e.getAsJsonObject());
        }
        feed.sort(Comparator.comparingDouble(a -> a.get("ageHours").getAsDouble()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        long now = System.currentTimeMillis();
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(feed.size(), page * pageSize); i++) {
            JsonObject item = feed.get(i).deepCopy();
            long age = (long) (item.remove("ageHours").getAsDouble() * HOUR_MS);
            item.addProperty("created", format.format(new Date(now - age)));
            pageItems.add(item);
        }
        String correlationId = request.param("correlationId");
        JsonObject answer = new JsonObject();
        answer.add("activities", pageItems);
        answer.addProperty("totalCount", feed.size());
        answer.addProperty("correlationId", correlationId != null ? correlationId : UUID.randomUUID().toString());
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response markAllRead(StubServer server) {
        for (JsonElement e : feed(server)) {
            e.getAsJsonObject().addProperty("read", true);
        }
        return new StubServer.Response(204, "application/json", "");
    }

    private static StubServer.Response delete(StubServer server, String id) {
        JsonArray feed = feed(server);
        for (int i = 0; i < feed.size(); i++) {
            if (feed.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                feed.remove(i);
                return new StubServer.Response(204, "application/json", "");
            }
        }
        return StubServer.Response.error(404, "no such activity: " + id);
    }

    private static JsonArray feed(StubServer server) {
        if (!server.data.has("activities")) {
            server.data.add("activities", new JsonArray());
        }
        return server.data.getAsJsonArray("activities");
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        String value = request.param(name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

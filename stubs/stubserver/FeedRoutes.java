/*
 * Part of the stand-in for the app's backend (see StubServer): the home feed's collections. The seed's
 * "collections" are restaurant lists (premium access among them): the feed recommends those with a
 * restaurant free for the query (a dining programme's collection only shows on its landing page); a collection is looked up by its token; its restaurants are
 * searched a page at a time (the collection's page size), keeping those with a free slot near the
 * asked time for the party, as the availability search does; and a shared link (a collection's share address) is looked up to the site path that names its collection.
 * These paths are the app's Retrofit calls, whose JSON names start with a capital ("DateTime", "ID").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class FeedRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("POST", "/api/v2/personalizer/collections/{page}",
                request -> collectionSearch(server, request.json(), Integer.parseInt(request.param("page"))));
        server.on("POST", "/api/v1/home/recommendations", request -> recommendations(server, request.json()));
        server.on("POST", "/api/v1/home/recommendation/lookup", request -> lookupRecommendation(server, request.json()));
        server.on("POST", "/api/v1/urls/reverseLookup", request -> reverseLookup(server, request.json()));
    }

    /** The name a field has on the Retrofit wire: first letter capital, a trailing "Id" as "ID". */
    private static String wireName(String name) {
        String upper = name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
        return name.endsWith("Id") ? upper.substring(0, upper.length() - 2) + "ID" : upper;
    }

    /** The value with every field named as on the wire. */
    private static JsonElement wire(JsonElement value) {
        if (value.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                out.add(wireName(field.getKey()), wire(field.getValue()));
            }
            return out;
        }
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                out.add(wire(e));
            }
            return out;
        }
        return value;
    }

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
    }

    private static JsonObject collection(StubServer server, String token) {
        for (JsonElement e : server.data.getAsJsonArray("collections")) {
            if (e.getAsJsonObject().get("collectionToken").getAsString().equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The collection as the app reads it (without the server's own fields). */
    private static JsonObject shown(JsonObject collection) {
        JsonObject out = collection.deepCopy();
        out.remove("restaurantIds");
        out.remove("pageSize");
        out.remove("shareUrl");
        return out;
    }

    private static StubServer.Response lookupRecommendation(StubServer server, JsonObject body) {
        String token = text(body, "CollectionToken");
        JsonObject collection = collection(server, token);
        if (collection == null) {
            return StubServer.Response.error(404, "no collection " + token);
        }
        JsonObject answer = new JsonObject();
        answer.add("collection", shown(collection));
        return StubServer.Response.json(wire(answer));
    }

    /** A link is a collection's share address (its query and a trailing slash aside). */
    private static StubServer.Response reverseLookup(StubServer server, JsonObject body) {
        String url = text(body, "Url");
        String asked = withoutQuery(url);
        for (JsonElement e : server.data.getAsJsonArray("collections")) {
            JsonObject collection = e.getAsJsonObject();
            if (collection.has("shareUrl") && withoutQuery(collection.get("shareUrl").getAsString()).equalsIgnoreCase(asked)) {
                String path = URI.create(asked).getPath() + "?collectionToken=" + collection.get("collectionToken").getAsString();
                JsonObject answer = new JsonObject();
                answer.addProperty("path", path);
                answer.addProperty("url", asked + "?collectionToken=" + collection.get("collectionToken").getAsString());
                return StubServer.Response.json(wire(answer));
            }
        }
        return StubServer.Response.error(404, "no page for " + url);
    }

    private static String withoutQuery(String url) {
        String s = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /** One page of the collection's restaurants that have a free slot for the query. */
    private static StubServer.Response collectionSearch(StubServer server, JsonObject body, int page) {
        JsonObject named = body.has("Collection") ? body.getAsJsonObject("Collection") : new JsonObject();
        JsonObject collection = collection(server, text(named, "CollectionToken"));
        if (collection == null) {
            return StubServer.Response.error(404, "no such collection");
        }
        if (text(body, "DateTime").length() < 16) {
            return StubServer.Response.error(400, "DateTime is required");
        }
        List<JsonObject> available = available(server, collection, body);
        int size = collection.get("pageSize").getAsInt();
        return StubServer.Response.json(wire(results(collection, available, (page - 1) * size, page * size)));
    }

    /**
     * The home feed: one section of the collections that have a restaurant free for the query, each
     * with the first page of those restaurants; none when no collection has one.
     */
    private static StubServer.Response recommendations(StubServer server, JsonObject body) {
        if (text(body, "DateTime").length() < 16) {
            return StubServer.Response.error(400, "DateTime is required");
        }
        JsonArray recommended = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray("collections")) {
            JsonObject collection = e.getAsJsonObject();
            List<JsonObject> available = available(server, collection, body);
            // A dining programme's collection is shown on the programme's landing page only.
            if (!available.isEmpty() && !collection.has("diningProgram")) {
                JsonObject shown = shown(collection);
                shown.add("results", results(collection, available, 0, collection.get("pageSize").getAsInt()));
                recommended.add(shown);
            }
        }
        JsonArray sections = new JsonArray();
        if (recommended.size() > 0) {
            JsonObject section = new JsonObject();
            section.addProperty("analyticsKey", "collections");
            section.addProperty("title", "Collections");
            section.add("recommendations", recommended);
            sections.add(section);
        }
        return StubServer.Response.json(wire(sections));
    }

    /** The collection's restaurants with a free slot near the query's time for its party. */
    private static List<JsonObject> available(StubServer server, JsonObject collection, JsonObject query) {
        LocalDateTime time = LocalDateTime.parse(text(query, "DateTime").substring(0, 16), SearchRoutes.DATE_TIME);
        int covers = query.has("Covers") ? query.get("Covers").getAsInt() : 2;
        List<JsonObject> available = new ArrayList<>();
        for (JsonElement id : collection.getAsJsonArray("restaurantIds")) {
            for (JsonElement e : server.data.getAsJsonArray("restaurants")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("id").getAsInt() == id.getAsInt()) {
                    JsonArray slots = SearchRoutes.freeSlots(server, r, time, covers);
                    if (slots.size() > 0) {
                        available.add(SearchRoutes.result(server, r, slots, time, null, null));
                    }
                }
            }
        }
        return available;
    }

    /** The search result of the available restaurants from index from up to to. */
    private static JsonObject results(JsonObject collection, List<JsonObject> available, int from, int to) {
        JsonArray results = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(available.size(), to); i++) {
            JsonObject entry = new JsonObject();
            entry.add("restaurant", available.get(i));
            results.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("total", collection.getAsJsonArray("restaurantIds").size());
        answer.addProperty("totalAvailable", available.size());
        answer.addProperty("correlationId", UUID.randomUUID().toString());
        return answer;
    }
}

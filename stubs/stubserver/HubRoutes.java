/*
 * Part of the stand-in for the app's backend (see StubServer): a restaurant's popular dishes. A
 * dish is seeded on its restaurant (id, name, the ids of its photos); the reviews that mention it
 * are the restaurant's reviews whose text names the dish, found on each request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HubRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("GET", "/api/v1/restaurant/{rid}/populardishes/{dishId}", request -> dish(server, request));
    }

    /** The profile's list of dishes: each with how many reviews mention it, without the reviews. */
    static void addProfileFields(StubServer server, JsonObject r, JsonObject profile) {
        if (!r.has("popularDishes")) {
            return;
        }
        JsonArray dishes = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("popularDishes")) {
            JsonObject dish = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("Id", dish.get("id").getAsString());
            out.addProperty("Rid", r.get("id").getAsString());
            out.addProperty("Name", dish.get("name").getAsString());
            out.addProperty("ReviewMentionsCount", mentions(server, r, dish).size());
            dishes.add(out);
        }
        profile.add("PopularDishes", dishes);
    }

    private static StubServer.Response dish(StubServer server, StubServer.Request request) {
        JsonObject r = ProfileRoutes.restaurant(server, Integer.parseInt(request.param("rid")));
        JsonObject dish = null;
        if (r != null && r.has("popularDishes")) {
            for (JsonElement e : r.getAsJsonArray("popularDishes")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(request.param("dishId"))) {
                    dish = e.getAsJsonObject();
                }
            }
        }
        if (dish == null) {
            return StubServer.Response.error(404, "no such dish");
        }
        String voter = ProfileShellRoutes.voter(server, request);
        JsonArray reviews = new JsonArray();
        for (JsonObject review : mentions(server, r, dish)) {
            reviews.add(appNames(ProfileShellRoutes.toReview(server, review, voter)));
        }
        JsonArray photos = new JsonArray();
        for (JsonElement id : dish.getAsJsonArray("photos")) {
            for (JsonElement p : r.getAsJsonArray("photos")) {
                JsonObject photo = p.getAsJsonObject();
                if (photo.get("id").getAsString().equals(id.getAsString())) {
                    photos.add(ProfileRoutes.photo(request, r, photo));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("Id", dish.get("id").getAsString());
        out.addProperty("Rid", r.get("id").getAsString());
        out.addProperty("Name", dish.get("name").getAsString());
        out.addProperty("ReviewMentionsCount", reviews.size());
        out.add("Photos", photos);
        out.add("Reviews", reviews);
        return StubServer.Response.json(out);
    }

    /** The restaurant's reviews whose text names the dish (letter case aside). */
    private static List<JsonObject> mentions(StubServer server, JsonObject r, JsonObject dish) {
        String name = dish.get("name").getAsString().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (review.get("restaurantId").getAsInt() == r.get("id").getAsInt() && review.has("text")
                    && review.get("text").getAsString().toLowerCase(Locale.ROOT).contains(name)) {
                found.add(review);
            }
        }
        return found;
    }

    /** The same object with the field names the app's API client reads (Name, RestaurantID). */
    private static JsonElement appNames(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(appNames(item));
            }
            return out;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
            String key = field.getKey();
            String rest = key.substring(1);
            out.add(key.substring(0, 1).toUpperCase(Locale.ROOT) + (key.endsWith("Id") ? rest.replaceFirst("Id$", "ID") : rest),
                    appNames(field.getValue()));
        }
        return out;
    }
}

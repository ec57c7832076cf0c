/*
 * Part of the stand-in for the app's backend (see StubServer): a restaurant's reviews and the votes
 * diners give them. Reviews come from the seed data (and whatever other areas add to it), a page at
 * a time, sorted newest first or by rating; each signed-in diner's vote on a review is kept in
 * memory (one per diner and review, a new vote replacing the old) and counted on the review.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class ProfileShellRoutes implements StubServer.Routes {
    static final int DEFAULT_PAGE_SIZE = 20;

    @Override
    public void register(StubServer server) {
        server.on("GET", "/api/v1/restaurant/{rid}/reviews", request -> reviews(server, request));
        server.on("POST", "/api/v1/review/feedback", request -> feedback(server, request));
    }

    /** One page of the restaurant's reviews in the asked order, with how many there are in all. */
    private static StubServer.Response reviews(StubServer server, StubServer.Request request) {
        int rid = Integer.parseInt(request.param("rid"));
        if (ProfileRoutes.restaurant(server, rid) == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        int page = Math.max(1, number(request.param("page"), 1));
        int size = Math.max(1, number(request.param("size"), DEFAULT_PAGE_SIZE));
        String keyword = request.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (review.get("restaurantId").getAsInt() == rid && (keyword == null || keyword.isEmpty()
                    || text(review).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)))) {
                found.add(review);
            }
        }
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject r) -> r.get("dinedDate").getAsString()).reversed();
        Comparator<JsonObject> byRating = Comparator.comparingDouble(r -> r.get("rating").getAsDouble());
        String sortBy = request.param("sortBy");
        if ("HighestRating".equals(sortBy)) {
            found.sort(byRating.reversed().thenComparing(newest));
        } else if ("LowestRating".equals(sortBy)) {
            found.sort(byRating.thenComparing(newest));
        } else {
            found.sort(newest);
        }
        String voter = voter(server, request);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            out.add(toReview(server, found.get(i), voter));
        }
        JsonObject result = new JsonObject();
        result.add("reviews", out);
        result.addProperty("totalCount", found.size());
        return StubServer.Response.json(result);
    }

    /** Keeps the signed-in diner's vote on a review and answers the review's new counts. */
    private static StubServer.Response feedback(StubServer server, StubServer.Request request) {
        String voter = voter(server, request);
        if (voter == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject body = request.json();
        String reviewId = body.has("reviewId") ? body.get("reviewId").getAsString() : null;
        String feedback = body.has("feedback") ? body.get("feedback").getAsString() : null;
        JsonObject review = null;
        for (JsonElement e : server.data.getAsJsonArray("reviews")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(reviewId)) {
                review = e.getAsJsonObject();
            }
        }
        if (review == null || !("POSITIVE".equals(feedback) || "NEGATIVE".equals(feedback))) {
            return StubServer.Response.error(400, "unknown review or feedback");
        }
        votes(server, reviewId).addProperty(voter, feedback);
        return StubServer.Response.json(toReview(server, review, voter));
    }

    /** A seed review as the app reads it (Review's fields). */
    static JsonObject toReview(StubServer server, JsonObject seed, String voter) {
        JsonObject review = new JsonObject();
        review.addProperty("id", seed.get("id").getAsString());
        review.addProperty("restaurantId", seed.get("restaurantId").getAsInt());
        review.addProperty("review", text(seed));
        review.addProperty("author", seed.get("displayName").getAsString());
        review.addProperty("reservationDate", seed.get("dinedDate").getAsString() + "T19:00:00Z");
        JsonObject statistics = new JsonObject();
        statistics.addProperty("overallRating", seed.get("rating").getAsDouble());
        for (String key : new String[]{"foodRating", "serviceRating", "ambienceRating"}) {
            if (seed.has(key)) {
                statistics.addProperty(key, seed.get(key).getAsDouble());
            }
        }
        review.add("statistics", statistics);

        JsonObject user = null;
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            if (seed.has("userId") && u.getAsJsonObject().get("id").getAsString().equals(seed.get("userId").getAsString())) {
                user = u.getAsJsonObject();
            }
        }
        JsonObject author = new JsonObject();
        int written = 0;
        for (JsonElement e : server.data.getAsJsonArray("reviews")) {
            if (seed.has("userId") && seed.get("userId").equals(e.getAsJsonObject().get("userId"))) {
                written++;
            }
        }
        author.addProperty("approvedTextReviews", written);
        String[] names = seed.get("displayName").getAsString().trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        for (String n : names) {
            if (!n.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(n.charAt(0)));
            }
        }
        author.addProperty("initials", initials.toString());
        author.addProperty("publicProfileColor", Math.abs(seed.get("displayName").getAsString().hashCode()) % 6);
        review.add("authorDetails", author);
        if (user != null) {
            JsonObject metro = byId(server.data.getAsJsonArray("metros"), user.get("metroId").getAsInt());
            if (metro != null) {
                review.addProperty("authorMetro", metro.get("name").getAsString());
            }
        }
        if (seed.has("photos")) {
            review.add("photos", ReviewRoutes.appReview(server, seed).get("photos"));
        }

        int positive = 0;
        int negative = 0;
        JsonObject votes = votes(server, seed.get("id").getAsString());
        for (String who : votes.keySet()) {
            if ("POSITIVE".equals(votes.get(who).getAsString())) {
                positive++;
            } else {
                negative++;
            }
        }
        review.addProperty("positiveFeedback", positive);
        review.addProperty("negativeFeedback", negative);
        if (voter != null && votes.has(voter)) {
            review.addProperty("reviewRating", votes.get(voter).getAsString());
        }
        return review;
    }

    private static JsonObject votes(StubServer server, String reviewId) {
        if (!server.data.has("reviewVotes")) {
            server.data.add("reviewVotes", new JsonObject());
        }
        JsonObject all = server.data.getAsJsonObject("reviewVotes");
        if (!all.has(reviewId)) {
            all.add(reviewId, new JsonObject());
        }
        return all.getAsJsonObject(reviewId);
    }

    /** The signed-in diner (lower-cased), or null for none. */
    static String voter(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        return token == null || token.get("user").isJsonNull() ? null : token.get("user").getAsString().toLowerCase(Locale.ROOT);
    }

    private static JsonObject byId(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject review) {
        return review.has("text") ? review.get("text").getAsString() : "";
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}

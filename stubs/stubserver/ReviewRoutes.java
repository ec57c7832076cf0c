/*
 * Part of the stand-in for the app's backend (see StubServer): diners' reviews and photos. A signed-in
 * diner's review of a past reservation is checked (every rating given, text and private note within
 * their lengths), stored in the seed's "reviews" (one a reservation: a second one, or an update by
 * id, replaces the first) and set on the diner's reservation; an uploaded photo is stored in the
 * restaurant's "photos" and, when it belongs to a review, on that review (and so on its reservation).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;

public final class ReviewRoutes implements StubServer.Routes {
    static final int MIN_TEXT = 50;
    static final int MAX_TEXT = 2000;
    private static final String[] RATINGS = {"overallRating", "foodRating", "serviceRating", "ambienceRating", "valueRating"};

    @Override
    public void register(StubServer server) {
        server.on("POST", "/api/v1/reviews", request -> submit(server, request, null));
        server.on("PUT", "/api/v1/reviews/{id}", request -> submit(server, request, request.param("id")));
        server.on("POST", "/api/v1/restaurant/{rid}/photos", request -> upload(server, request, Integer.parseInt(request.param("rid"))));
    }

    private static JsonObject signedIn(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        return token == null || token.get("user").isJsonNull() ? null : AuthRoutes.findUser(server, token.get("user").getAsString());
    }

    private static StubServer.Response submit(StubServer server, StubServer.Request request, String id) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject body = request.json();
        int rid = body.has("restaurantId") ? body.get("restaurantId").getAsInt() : 0;
        if (ProfileRoutes.restaurant(server, rid) == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        JsonObject stats = body.has("statistics") ? body.getAsJsonObject("statistics") : new JsonObject();
        for (String rating : RATINGS) {
            double value = number(stats, rating);
            if (value < 1 || value > 5) {
                return invalid("review.Statistics." + rating, "ValueOutOfRange");
            }
        }
        String text = text(body, "review");
        String note = text(body, "privateNoteToRestaurant");
        if (text != null && !text.isEmpty() && text.length() < MIN_TEXT) {
            return invalid("review.Text", "ValueTooShort");
        }
        if (text != null && text.length() > MAX_TEXT) {
            return invalid("review.Text", "ValueTooLong");
        }
        if (note != null && note.length() > MAX_TEXT) {
            return invalid("review.PrivateNoteToRestaurant", "ValueTooLong");
        }

        JsonArray reviews = server.data.getAsJsonArray("reviews");
        String confirmation = text(body, "confirmationNumber");
        JsonObject stored = null;
        for (JsonElement e : reviews) {
            JsonObject r = e.getAsJsonObject();
            boolean same = id != null ? id.equals(r.get("id").getAsString())
                    : confirmation != null && confirmation.equals(text(r, "confirmationNumber"))
                    && r.get("userId").getAsString().equals(user.get("id").getAsString());
            if (same) {
                stored = r;
            }
        }
        if (id != null && stored == null) {
            return StubServer.Response.error(404, "no such review");
        }
        if (stored != null && !stored.get("userId").getAsString().equals(user.get("id").getAsString())) {
            return StubServer.Response.error(403, "not the diner's review");
        }
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("id", "r" + (reviews.size() + 1) + "-" + System.nanoTime() % 100000);
            stored.addProperty("dinedDate", LocalDate.now().toString());
            stored.add("photos", new JsonArray());
            reviews.add(stored);
        }
        stored.addProperty("restaurantId", rid);
        stored.addProperty("userId", user.get("id").getAsString());
        stored.addProperty("displayName", user.get("firstName").getAsString() + " " + user.get("lastName").getAsString().charAt(0));
        stored.addProperty("rating", number(stats, "overallRating"));
        stored.addProperty("foodRating", number(stats, "foodRating"));
        stored.addProperty("serviceRating", number(stats, "serviceRating"));
        stored.addProperty("ambienceRating", number(stats, "ambienceRating"));
        stored.addProperty("valueRating", number(stats, "valueRating"));
        stored.addProperty("noiseRating", number(stats, "noiseRating"));
        stored.addProperty("text", text == null ? "" : text);
        stored.addProperty("privateNote", note);
        stored.addProperty("customerEmailAddress", text(body, "customerEmailAddress"));
        stored.addProperty("confirmationNumber", confirmation);
        stored.addProperty("reservationId", text(body, "reservationId"));
        captions(server, rid, body);

        onReservation(server, stored, user);
        return StubServer.Response.json(appReview(server, stored));
    }

    /** The review, as the app reads it, set on the diner's reservation that it is of. */
    private static void onReservation(StubServer server, JsonObject stored, JsonObject user) {
        String confirmation = text(stored, "confirmationNumber");
        if (server.data.has("reservations") && confirmation != null) {
            for (JsonElement e : server.data.getAsJsonArray("reservations")) {
                JsonObject r = e.getAsJsonObject();
                if (r.has("confirmationNumber") && confirmation.equals(r.get("confirmationNumber").getAsString())
                        && r.has("gpid") && r.get("gpid").getAsString().equals(user.get("gpid").getAsString())) {
                    r.add("review", appReview(server, stored));
                }
            }
        }
    }

    /** The captions the diner gave the review's photos, kept on the restaurant's photos. */
    private static void captions(StubServer server, int rid, JsonObject body) {
        if (!body.has("photos") || !body.get("photos").isJsonArray()) {
            return;
        }
        for (JsonElement e : body.getAsJsonArray("photos")) {
            JsonObject photo = photo(server, rid, text(e.getAsJsonObject(), "id"));
            if (photo != null) {
                photo.addProperty("caption", text(e.getAsJsonObject(), "caption"));
            }
        }
    }

    private static StubServer.Response upload(StubServer server, StubServer.Request request, int rid) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject r = ProfileRoutes.restaurant(server, rid);
        if (r == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        JsonObject body = request.json();
        byte[] image;
        try {
            image = Base64.getDecoder().decode(String.valueOf(text(body, "image")));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return invalid("photo.Image", "ValueMissing");
        }
        if (!r.has("photos")) {
            r.add("photos", new JsonArray());
        }
        JsonArray photos = r.getAsJsonArray("photos");
        String id = rid + "-" + (photos.size() + 1);
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("url", "/images/restaurant/" + rid + "/" + (photos.size() + 1) + ".jpg");
        photo.addProperty("caption", text(body, "caption"));
        photo.addProperty("bytes", image.length);
        photo.addProperty("userId", user.get("id").getAsString());
        photos.add(photo);

        String reviewId = text(body, "reviewId");
        String confirmation = text(body, "confirmationNumber");
        for (JsonElement e : server.data.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (review.get("restaurantId").getAsInt() == rid
                    && ((reviewId != null && reviewId.equals(text(review, "id")))
                    || (confirmation != null && confirmation.equals(text(review, "confirmationNumber"))))) {
                if (!review.has("photos")) {
                    review.add("photos", new JsonArray());
                }
                review.getAsJsonArray("photos").add(id);
                onReservation(server, review, user);
            }
        }
        return StubServer.Response.json(photo);
    }

    /** A stored review as the app reads it (its Review model). */
    static JsonObject appReview(StubServer server, JsonObject stored) {
        int rid = stored.get("restaurantId").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("id", stored.get("id").getAsString());
        out.addProperty("restaurantId", rid);
        out.addProperty("reservationId", text(stored, "reservationId"));
        out.addProperty("confirmationNumber", text(stored, "confirmationNumber"));
        out.addProperty("customerEmailAddress", text(stored, "customerEmailAddress"));
        out.addProperty("review", text(stored, "text"));
        out.addProperty("privateNoteToRestaurant", text(stored, "privateNote"));
        out.addProperty("author", text(stored, "displayName"));
        JsonObject stats = new JsonObject();
        stats.addProperty("overallRating", number(stored, "rating"));
        stats.addProperty("foodRating", number(stored, "foodRating"));
        stats.addProperty("serviceRating", number(stored, "serviceRating"));
        stats.addProperty("ambienceRating", number(stored, "ambienceRating"));
        stats.addProperty("valueRating", number(stored, "valueRating"));
        stats.addProperty("noiseRating", number(stored, "noiseRating"));
        out.add("statistics", stats);
        JsonArray photos = new JsonArray();
        if (stored.has("photos")) {
            for (JsonElement id : stored.getAsJsonArray("photos")) {
                JsonObject photo = photo(server, rid, id.getAsString());
                if (photo != null) {
                    JsonObject size = new JsonObject();
                    size.addProperty("width", 640);
                    size.addProperty("height", 640);
                    size.addProperty("url", photo.get("url").getAsString());
                    JsonArray sizes = new JsonArray();
                    sizes.add(size);
                    JsonObject p = new JsonObject();
                    p.addProperty("id", photo.get("id").getAsString());
                    p.addProperty("rid", String.valueOf(rid));
                    p.addProperty("caption", text(photo, "caption"));
                    p.add("sizes", sizes);
                    photos.add(p);
                }
            }
        }
        out.add("photos", photos);
        return out;
    }

    private static JsonObject photo(StubServer server, int rid, String id) {
        JsonObject r = ProfileRoutes.restaurant(server, rid);
        if (r == null || id == null || !r.has("photos")) {
            return null;
        }
        for (JsonElement e : r.getAsJsonArray("photos")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A refused field, in the shape whose field and reason the app looks for in the body. */
    private static StubServer.Response invalid(String field, String reason) {
        JsonObject error = new JsonObject();
        error.addProperty("field", field);
        error.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject out = new JsonObject();
        out.addProperty("status", 400);
        out.add("errors", errors);
        return StubServer.Response.json(400, out);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static double number(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
    }
}

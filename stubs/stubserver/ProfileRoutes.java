/*
 * Part of the stand-in for the app's backend (see StubServer): the restaurant profile. A restaurant of
 * the seed data is answered with its address, price band, review statistics and its availability at
 * the asked time for the asked party: the slots of its opening hours around that time, each free
 * while fewer reservations than its tables are booked at it, with its photos, whose images (a plain
 * placeholder each, in images/) it serves too, and its experiences as offers with the first days
 * each is free. Feedback votes are kept in memory, and each signed-in diner's saved restaurants.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

public final class ProfileRoutes implements StubServer.Routes {
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm", Locale.ROOT);
    /** Slots are offered this long before and after the asked time. */
    static final int WINDOW_MINUTES = 90;
    /** Days looked at for the next available ones when none fits the asked time. */
    static final int NEXT_AVAILABLE_DAYS = 7;
    static final int NEXT_AVAILABLE_MAX = 3;
    /** The width and height of the photos' image files. */
    static final int PHOTO_SIZE = 160;

    @Override
    public void register(StubServer server) {
        server.on("POST", "/api/v3/restaurant/profile", request -> profile(server, request, request.json()));
        server.on("POST", "/api/v3/restaurant/availability", request -> availability(server, request.json()));
        server.on("POST", "/api/v1/restaurant/feedback", request -> feedback(server, request.json()));
        server.on("GET", "/api/v1/restaurant/{rid}/menus", request -> menus(server, Integer.parseInt(request.param("rid"))));
        server.on("GET", "/images/restaurant/{rid}/{file}", ProfileRoutes::image);
        server.on("GET", "/api/v1/user/favorites", request -> favorites(server, request, 0));
        server.on("PUT", "/api/v1/user/favorites/{rid}", request -> favorites(server, request, 1));
        server.on("DELETE", "/api/v1/user/favorites/{rid}", request -> favorites(server, request, -1));
        server.on("PUT", "/api/v1/user/listingnotifications/{rid}", request -> listingNotification(server, request));
        server.on("POST", "/api/v1/availabilityalerts", request -> saveAlert(server, request, null));
        server.on("PUT", "/api/v1/availabilityalerts/{id}", request -> saveAlert(server, request, request.param("id")));
        server.on("DELETE", "/api/v1/availabilityalerts/{id}", request -> deleteAlert(server, request, request.param("id")));
    }

    /** The restaurant's menu sections with their dishes (none when it supplied no menu). */
    private static StubServer.Response menus(StubServer server, int rid) {
        JsonObject r = restaurant(server, rid);
        if (r == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        JsonArray sections = new JsonArray();
        if (r.has("menus")) {
            for (JsonElement e : r.getAsJsonArray("menus")) {
                JsonObject section = new JsonObject();
                section.addProperty("Title", e.getAsJsonObject().get("section").getAsString());
                JsonArray items = new JsonArray();
                for (JsonElement d : e.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject dish = d.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("Title", dish.get("name").getAsString());
                    item.addProperty("Description", dish.get("description").getAsString());
                    item.addProperty("Price", String.format(Locale.ROOT, "%.2f", dish.get("price").getAsDouble()));
                    items.add(item);
                }
                section.add("Items", items);
                sections.add(section);
            }
        }
        JsonObject out = new JsonObject();
        out.add("Menus", sections);
        return StubServer.Response.json(out);
    }

    /** The diner's saved restaurants (id and name), after adding (change 1) or removing (-1) one. */
    private static StubServer.Response favorites(StubServer server, StubServer.Request request, int change) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        if (token == null || token.get("user").isJsonNull()) {
            return StubServer.Response.error(401, "not signed in");
        }
        if (!server.data.has("favorites")) {
            server.data.add("favorites", new JsonObject());
        }
        String user = token.get("user").getAsString().toLowerCase(Locale.ROOT);
        JsonObject all = server.data.getAsJsonObject("favorites");
        if (!all.has(user)) {
            all.add(user, new JsonArray());
        }
        JsonArray rids = all.getAsJsonArray(user);
        if (change != 0) {
            JsonObject r = restaurant(server, Integer.parseInt(request.param("rid")));
            if (r == null) {
                return StubServer.Response.error(404, "no such restaurant");
            }
            rids.remove(r.get("id"));
            if (change > 0) {
                rids.add(r.get("id"));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement rid : rids) {
            JsonObject r = restaurant(server, rid.getAsInt());
            JsonObject saved = new JsonObject();
            saved.addProperty("id", rid.getAsInt());
            saved.addProperty("name", r.get("name").getAsString());
            out.add(saved);
        }
        return StubServer.Response.json(out);
    }

    /**
     * The diner asks to be emailed when a listed restaurant takes reservations: stored per diner;
     * the answer is the diner's saved restaurants, as for favorites.
     */
    private static StubServer.Response listingNotification(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        if (token == null || token.get("user").isJsonNull()) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject r = restaurant(server, Integer.parseInt(request.param("rid")));
        if (r == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        if (!server.data.has("listingNotifications")) {
            server.data.add("listingNotifications", new JsonObject());
        }
        String user = token.get("user").getAsString().toLowerCase(Locale.ROOT);
        JsonObject all = server.data.getAsJsonObject("listingNotifications");
        if (!all.has(user)) {
            all.add(user, new JsonArray());
        }
        all.getAsJsonArray(user).remove(r.get("id"));
        all.getAsJsonArray(user).add(r.get("id"));
        return favorites(server, request, 0);
    }

    private static StubServer.Response profile(StubServer server, StubServer.Request request, JsonObject body) {
        JsonObject r = restaurant(server, integer(body, "RestaurantID"));
        if (r == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        JsonObject address = r.getAsJsonObject("address");
        JsonObject out = new JsonObject();
        out.addProperty("Id", r.get("id").getAsInt());
        out.addProperty("Name", r.get("name").getAsString());
        out.addProperty("Line1", address.get("line1").getAsString());
        out.addProperty("City", address.get("city").getAsString());
        out.addProperty("State", address.get("state").getAsString());
        out.addProperty("PostalCode", address.get("postalCode").getAsString());
        out.addProperty("CountryCode", address.get("country").getAsString());
        out.addProperty("MetroID", r.get("metroId").getAsInt());
        out.addProperty("Latitude", r.get("latitude").getAsDouble());
        out.addProperty("Longitude", r.get("longitude").getAsDouble());
        out.addProperty("Phone", r.get("phone").getAsString());
        JsonObject hood = byId(server.data.getAsJsonArray("neighborhoods"), r.get("neighborhoodId").getAsInt());
        if (hood != null) {
            out.addProperty("NeighborhoodName", hood.get("name").getAsString());
        }
        out.addProperty("NonNaturalUrl", "https://www.opentable.com/restaurant/profile/" + r.get("id").getAsInt());
        JsonArray photos = r.getAsJsonArray("photos");
        if (photos != null && photos.size() > 0) {
            out.addProperty("ProfilePhoto", photos.get(0).getAsJsonObject().get("url").getAsString());
            JsonArray sightings = new JsonArray();
            for (JsonElement p : photos) {
                sightings.add(photo(request, r, p.getAsJsonObject()));
            }
            out.add("Sightings", sightings);
            out.addProperty("PhotoCount", photos.size());
        }
        JsonObject band = new JsonObject();
        band.addProperty("Id", r.get("priceBand").getAsInt());
        band.addProperty("Band", "$".repeat(r.get("priceBand").getAsInt()));
        out.add("PriceBand", band);
        out.add("Reviews", reviewStatistics(server, r.get("id").getAsInt()));
        out.addProperty("HasMenu", r.has("menus") && r.getAsJsonArray("menus").size() > 0);
        // A profile asked for without a time (a screen's header photo) has no slots to give.
        out.add("Availability", text(body, "DateTime") == null ? new JsonObject() : availabilityOf(server, r,
                text(body, "DateTime"), integer(body, "PartySize"), bool(body, "IncludeNextAvailable")));
        if (r.has("experiences")) {
            out.add("Offers", ExperienceRoutes.offers(r));
        }
        if (r.has("experiences") && text(body, "DateTime") != null) {
            // The restaurant's experiences, each with its first days free for the party.
            JsonArray results = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("experiences")) {
                JsonObject x = e.getAsJsonObject();
                int party = integer(body, "PartySize");
                JsonArray dates = new JsonArray();
                for (JsonElement day : availabilityOf(server, r, text(body, "DateTime"),
                        party <= x.get("maxPartySize").getAsInt() ? party : 0, true).getAsJsonArray("SuggestedAvailability")) {
                    dates.add(day.getAsJsonObject().get("DateTime"));
                }
                JsonObject item = new JsonObject();
                item.add("experienceId", x.get("id"));
                item.add("firstAvailableDates", dates);
                results.add(item);
            }
            JsonObject list = new JsonObject();
            list.add("results", results);
            out.getAsJsonObject("Availability").add("ExperienceList", list);
        }
        TakeoutRoutes.addProfileFields(server, r, out);
        HubRoutes.addProfileFields(server, r, out);
        JsonObject token = AuthRoutes.tokenOf(server, request);
        if (token != null && !token.get("user").isJsonNull()) {
            out.add("AvailabilityAlerts", alertsOf(server, token.get("user").getAsString(), r.get("id").getAsInt()));
        }
        return StubServer.Response.json(out);
    }

    /** A seed photo as the app reads it: one size, at this server's address for its image. */
    static JsonObject photo(StubServer.Request request, JsonObject r, JsonObject photo) {
        JsonObject size = new JsonObject();
        size.addProperty("Width", PHOTO_SIZE);
        size.addProperty("Height", PHOTO_SIZE);
        size.addProperty("Url", "http://" + request.header("Host") + photo.get("url").getAsString());
        JsonArray sizes = new JsonArray();
        sizes.add(size);
        JsonObject out = new JsonObject();
        out.addProperty("Id", photo.get("id").getAsString());
        out.addProperty("Rid", r.get("id").getAsString());
        out.addProperty("Caption", text(photo, "caption"));
        out.add("Sizes", sizes);
        return out;
    }

    /** A photo's image: the file at its path under images/ (a plain placeholder a photo). */
    private static StubServer.Response image(StubServer.Request request) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(request.path.substring(1))) {
            return in == null ? StubServer.Response.error(404, "no such image") : StubServer.Response.bytes("image/png", in.readAllBytes());
        }
    }

    private static StubServer.Response availability(StubServer server, JsonObject body) {
        JsonArray rids = body.getAsJsonArray("Rids");
        JsonObject r = rids == null || rids.size() == 0 ? null : restaurant(server, rids.get(0).getAsInt());
        if (r == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        return StubServer.Response.json(availabilityOf(server, r, text(body, "DateTime"), integer(body, "PartySize"),
                bool(body, "IncludeNextAvailable")));
    }

    private static StubServer.Response feedback(StubServer server, JsonObject body) {
        if (restaurant(server, Integer.parseInt(text(body, "RestaurantID"))) == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        if (!server.data.has("feedback")) {
            server.data.add("feedback", new JsonArray());
        }
        server.data.getAsJsonArray("feedback").add(body);
        return new StubServer.Response(204, "application/json", "");
    }

    /**
     * The day's slots around the asked time and, when asked for, up to three days from the asked
     * one that have free slots (the next-available days).
     */
    static JsonObject availabilityOf(StubServer server, JsonObject r, String dateTime, int partySize, boolean includeNext) {
        LocalDateTime asked = LocalDateTime.parse(dateTime, MINUTES);
        JsonObject result = new JsonObject();
        result.addProperty("DateTime", asked.format(MINUTES));
        JsonObject day = slots(server, r, asked, partySize);
        result.add("Availability", day);
        if (includeNext) {
            JsonArray next = new JsonArray();
            for (int i = 0; i <= NEXT_AVAILABLE_DAYS && next.size() < NEXT_AVAILABLE_MAX; i++) {
                JsonObject other = i == 0 ? day : slots(server, r, asked.plusDays(i), partySize);
                if (anyFree(other)) {
                    next.add(other);
                }
            }
            result.add("SuggestedAvailability", next);
        }
        return result;
    }

    private static JsonObject slots(StubServer server, JsonObject r, LocalDateTime asked, int partySize) {
        int step = r.get("slotIntervalMinutes").getAsInt();
        int tables = r.get("tablesPerSlot").getAsInt();
        boolean fits = partySize > 0 && partySize <= r.get("maxPartySize").getAsInt();
        JsonArray slots = new JsonArray();
        String weekday = asked.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ROOT).toLowerCase(Locale.ROOT);
        for (JsonElement e : r.getAsJsonObject("openingHours").getAsJsonArray(weekday)) {
            LocalDate date = asked.toLocalDate();
            LocalDateTime open = date.atTime(LocalTime.parse(e.getAsJsonObject().get("open").getAsString()));
            LocalDateTime close = date.atTime(LocalTime.parse(e.getAsJsonObject().get("close").getAsString()));
            for (LocalDateTime t = open; t.isBefore(close); t = t.plusMinutes(step)) {
                if (Math.abs(java.time.Duration.between(asked, t).toMinutes()) > WINDOW_MINUTES) {
                    continue;
                }
                JsonObject slot = new JsonObject();
                slot.addProperty("DateTime", t.format(MINUTES));
                slot.addProperty("Available", fits && booked(server, r.get("id").getAsInt(), t) < tables);
                slots.add(slot);
            }
        }
        JsonObject day = new JsonObject();
        day.addProperty("DateTime", asked.format(MINUTES));
        day.add("TimeSlots", slots);
        return day;
    }

    /** Reservations of the seed data (and those booked since) at that restaurant and time. */
    static int booked(StubServer server, int rid, LocalDateTime t) {
        int n = 0;
        for (JsonElement e : server.data.getAsJsonArray("reservations")) {
            JsonObject res = e.getAsJsonObject();
            if (res.has("restaurantId") && res.get("restaurantId").getAsInt() == rid
                    && res.has("dateTime") && res.get("dateTime").getAsString().startsWith(t.format(MINUTES))
                    && !(res.has("status") && res.get("status").getAsInt() == 3)) {
                n++;
            }
        }
        return n;
    }

    private static boolean anyFree(JsonObject day) {
        for (JsonElement e : day.getAsJsonArray("TimeSlots")) {
            if (e.getAsJsonObject().get("Available").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject reviewStatistics(StubServer server, int rid) {
        int count = 0;
        double sum = 0;
        for (JsonElement e : server.data.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (review.get("restaurantId").getAsInt() == rid) {
                count++;
                sum += review.get("rating").getAsDouble();
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("ReviewCount", count);
        stats.addProperty("OverallRating", count == 0 ? 0 : sum / count);
        return stats;
    }

    static JsonObject restaurant(StubServer server, int id) {
        return byId(server.data.getAsJsonArray("restaurants"), id);
    }

    private static JsonObject byId(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static int integer(JsonObject body, String name) {
        String s = text(body, name);
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** The app's Gson may write a boolean as true/false or as 1/0. */
    private static boolean bool(JsonObject body, String name) {
        String s = text(body, name);
        return "true".equals(s) || "1".equals(s);
    }

    /** The signed-in diner's alerts; a new alert gets its id here. */
    private static StubServer.Response saveAlert(StubServer server, StubServer.Request request, String id) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        if (token == null || token.get("user").isJsonNull()) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject alert = request.json();
        JsonObject kept = id == null ? null : alert(server, token.get("user").getAsString(), id);
        if (id != null && kept == null) {
            return StubServer.Response.error(404, "no such alert");
        }
        if (!alert.has("restaurant") || restaurant(server, alert.getAsJsonObject("restaurant").get("Id").getAsInt()) == null) {
            return StubServer.Response.error(400, "no such restaurant");
        }
        if (!server.data.has("availabilityAlerts")) {
            server.data.add("availabilityAlerts", new JsonArray());
        }
        JsonArray all = server.data.getAsJsonArray("availabilityAlerts");
        alert.addProperty("alertId", id != null ? id : "AA-" + (1 + all.size()));
        alert.addProperty("user", token.get("user").getAsString().toLowerCase(Locale.ROOT));
        if (kept != null) {
            all.remove(kept);
        }
        all.add(alert);
        return StubServer.Response.json(alert);
    }

    private static StubServer.Response deleteAlert(StubServer server, StubServer.Request request, String id) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        if (token == null || token.get("user").isJsonNull()) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject kept = alert(server, token.get("user").getAsString(), id);
        if (kept == null) {
            return StubServer.Response.error(404, "no such alert");
        }
        server.data.getAsJsonArray("availabilityAlerts").remove(kept);
        return new StubServer.Response(204, "application/json", "");
    }

    private static JsonObject alert(StubServer server, String user, String id) {
        for (JsonElement e : alertsOf(server, user, 0)) {
            if (e.getAsJsonObject().get("alertId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The diner's alerts (at one restaurant, or at any with rid 0). */
    static JsonArray alertsOf(StubServer server, String user, int rid) {
        JsonArray out = new JsonArray();
        if (server.data.has("availabilityAlerts")) {
            for (JsonElement e : server.data.getAsJsonArray("availabilityAlerts")) {
                JsonObject alert = e.getAsJsonObject();
                if (alert.get("user").getAsString().equalsIgnoreCase(user)
                        && (rid == 0 || alert.getAsJsonObject("restaurant").get("Id").getAsInt() == rid)) {
                    out.add(alert);
                }
            }
        }
        return out;
    }
}

/*
 * Part of the stand-in for the app's backend (see StubServer): search. The search categories of the
 * personalizer (the seed's cuisines and neighborhoods), the autocomplete of restaurants and places,
 * and the availability search, which filters the seed restaurants (term, cuisine, neighborhood, price
 * band, restaurant ids, distance from the given point), keeps those with a free slot near the asked
 * time for the party (opening hours, slot interval, tables per slot less the reservations held),
 * sorts them and pages them, with the cuisines and neighborhoods of the results as the filters offered.
 * It also stands in for the maps web service's places and geocoding (place/autocomplete, place/details,
 * geocode under /maps/api/), answering from the seed's neighborhoods and metros; and the legacy
 * web service's table searches (/table/ one restaurant, /table/v2 around a point or in a region,
 * /availtonight), which list the restaurants with a free table at the asked time.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SearchRoutes implements StubServer.Routes {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    /** Slots this far either side of the asked time are offered. */
    static final int WINDOW_MINUTES = 60;
    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    @Override
    public void register(StubServer server) {
        server.on("POST", "/api/v2/personalizer/categories", request -> categories(server));
        server.on("POST", "/api/v2/search/autocomplete", request -> autocomplete(server, request.json()));
        server.on("POST", "/api/v2/search/availability/{page}",
                request -> availability(server, request.json(), Integer.parseInt(request.pathParams.get("page"))));
        // The three maps routes read no API key, though the maps web service refuses any request
        // without a valid key (status REQUEST_DENIED); here every request is answered from the
        // seed's neighborhoods and metros.
        server.on("GET", "/maps/api/place/autocomplete/json", request -> placePredictions(server, request));
        server.on("GET", "/maps/api/place/details/json", request -> placeDetails(server, request.param("reference")));
        server.on("GET", "/maps/api/geocode/json", request -> geocode(server, request.param("latlng")));
        server.on("GET", "/table/", request -> tables(server, request, "pagesize"));
        server.on("GET", "/table/v2", request -> tables(server, request, "pagesize"));
        server.on("GET", "/availtonight", request -> tables(server, request, "n"));
    }

    /**
     * The restaurants with a free table at "dt" for "ps" people: the one of "rid", those within
     * "miles" of "lat"/"long" (nearest first), or those of the neighborhood "regionID" or metro
     * "metroID"; at most the given count from "rowindex".
     */
    private static StubServer.Response tables(StubServer server, StubServer.Request request, String countParam) {
        LocalDateTime time = LocalDateTime.parse(request.param("dt").substring(0, 16), DATE_TIME);
        int covers = Integer.parseInt(request.param("ps"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("restaurants")) {
            JsonObject r = e.getAsJsonObject();
            boolean wanted;
            if (request.param("rid") != null) {
                wanted = r.get("id").getAsInt() == Integer.parseInt(request.param("rid"));
            } else if (request.param("lat") != null) {
                wanted = miles(Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("long")), r)
                        <= Double.parseDouble(request.param("miles"));
            } else {
                wanted = (request.param("regionID") == null || request.param("regionID").equals(String.valueOf(r.get("neighborhoodId").getAsInt())))
                        && (request.param("metroID") == null || request.param("metroID").equals(String.valueOf(r.get("metroId").getAsInt())));
            }
            if (wanted && freeSlots(server, r, time, covers).size() > 0) {
                found.add(r);
            }
        }
        if (request.param("lat") != null) {
            double lat = Double.parseDouble(request.param("lat"));
            double lon = Double.parseDouble(request.param("long"));
            found.sort(Comparator.comparingDouble(r -> miles(lat, lon, r)));
        }
        int from = request.param("rowindex") != null ? Integer.parseInt(request.param("rowindex")) : 0;
        int count = request.param(countParam) != null ? Integer.parseInt(request.param(countParam)) : found.size();
        JsonArray restaurants = new JsonArray();
        for (JsonObject r : found.subList(Math.min(from, found.size()), Math.min(found.size(), from + count))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", r.get("id").getAsInt());
            row.addProperty("name", r.get("name").getAsString());
            row.addProperty("neighborhoodName", named(server, "neighborhoods", r.get("neighborhoodId").getAsInt()));
            row.addProperty("metroId", r.get("metroId").getAsInt());
            row.addProperty("latitude", r.get("latitude").getAsDouble());
            row.addProperty("longitude", r.get("longitude").getAsDouble());
            row.addProperty("address", r.getAsJsonObject("address").get("line1").getAsString());
            row.addProperty("city", r.getAsJsonObject("address").get("city").getAsString());
            restaurants.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("Restaurants", restaurants);
        answer.addProperty("TotalCount", found.size());
        return StubServer.Response.json(answer);
    }

    /** The seed's neighborhoods and metros as places, each with its reference ("neighborhoods:11"). */
    private static List<JsonObject> places(StubServer server) {
        List<JsonObject> places = new ArrayList<>();
        for (String list : new String[]{"neighborhoods", "metros"}) {
            for (JsonElement e : server.data.getAsJsonArray(list)) {
                JsonObject place = e.getAsJsonObject().deepCopy();
                place.addProperty("reference", list + ":" + place.get("id").getAsInt());
                place.addProperty("type", list.equals("metros") ? "locality" : "neighborhood");
                places.add(place);
            }
        }
        return places;
    }

    /** A neighborhood's place name: itself, then its metro. */
    private static JsonArray terms(StubServer server, JsonObject place) {
        JsonArray terms = new JsonArray();
        terms.add(term(place.get("name").getAsString(), 0));
        if (place.has("metroId")) {
            terms.add(term(named(server, "metros", place.get("metroId").getAsInt()), place.get("name").getAsString().length() + 2));
        }
        return terms;
    }

    private static JsonObject term(String value, int offset) {
        JsonObject term = new JsonObject();
        term.addProperty("offset", offset);
        term.addProperty("value", value);
        return term;
    }

    /** Places whose name holds the input, nearest to the given location first. */
    private static StubServer.Response placePredictions(StubServer server, StubServer.Request request) {
        String input = request.param("input") != null ? request.param("input") : "";
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject place : places(server)) {
            // A prediction comes only from a seed neighborhood or metro whose name contains the
            // input, with case ignored. A blank input gives no predictions, while the maps
            // autocomplete service predicts from its own place data.
            if (!input.trim().isEmpty() && contains(place.get("name").getAsString(), input)) {
                hits.add(place);
            }
        }
        // The maps service treats location as a bias on its predictions. This stub instead sorts
        // every hit nearest first from that point and drops none.
        String location = request.param("location");
        if (location != null) {
            String[] point = location.split(",");
            double lat = Double.parseDouble(point[0]);
            double lon = Double.parseDouble(point[1]);
            hits.sort(Comparator.comparingDouble(p -> miles(lat, lon, p)));
        }
        JsonArray predictions = new JsonArray();
        for (JsonObject place : hits) {
            // Each prediction carries only description, reference and terms, without the place_id,
            // types and matched_substrings that the maps service also returns.
            JsonObject prediction = new JsonObject();
            JsonArray terms = terms(server, place);
            List<String> names = new ArrayList<>();
            terms.forEach(t -> names.add(t.getAsJsonObject().get("value").getAsString()));
            prediction.addProperty("description", String.join(", ", names));
            prediction.addProperty("reference", place.get("reference").getAsString());
            prediction.add("terms", terms);
            predictions.add(prediction);
        }
        JsonObject answer = new JsonObject();
        // Only OK or ZERO_RESULTS is ever answered. The maps service has further statuses, such as
        // INVALID_REQUEST for a request it cannot read.
        answer.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        answer.add("predictions", predictions);
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response placeDetails(StubServer server, String reference) {
        JsonObject answer = new JsonObject();
        // A reference that is missing or not among the seed places answers NOT_FOUND here, whereas
        // the maps details service answers INVALID_REQUEST when the reference parameter is
        // missing.
        answer.addProperty("status", "NOT_FOUND");
        for (JsonObject place : places(server)) {
            if (place.get("reference").getAsString().equals(reference)) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", place.get("latitude").getAsDouble());
                location.addProperty("lng", place.get("longitude").getAsDouble());
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                // The result holds only name and geometry.location, a small part of what the maps
                // details service returns, which also has fields such as formatted_address and
                // address_components.
                JsonObject result = new JsonObject();
                result.addProperty("name", place.get("name").getAsString());
                result.add("geometry", geometry);
                answer.addProperty("status", "OK");
                answer.add("result", result);
            }
        }
        return StubServer.Response.json(answer);
    }

    /** The nearest neighborhood of the point and its metro, as address parts. */
    private static StubServer.Response geocode(StubServer server, String latlng) {
        // A missing or malformed latlng ends in an exception here rather than in the
        // INVALID_REQUEST status the maps geocoding service gives.
        String[] point = latlng.split(",");
        double lat = Double.parseDouble(point[0]);
        double lon = Double.parseDouble(point[1]);
        JsonObject nearest = null;
        for (JsonElement e : server.data.getAsJsonArray("neighborhoods")) {
            JsonObject n = e.getAsJsonObject();
            // The nearest seed neighborhood is taken however far away it lies, so any point gets a
            // result while the seed has neighborhoods. The maps service answers ZERO_RESULTS where
            // it has no address for the point.
            if (nearest == null || miles(lat, lon, n) < miles(lat, lon, nearest)) {
                nearest = n;
            }
        }
        JsonArray results = new JsonArray();
        // At most one result is given, with two components (neighborhood, then locality) and no
        // geometry or place_id. The maps service can return several results for a point, from
        // street address up to country, each with its geometry and place_id.
        if (nearest != null) {
            JsonArray components = new JsonArray();
            components.add(component(nearest.get("name").getAsString(), "neighborhood"));
            String metro = named(server, "metros", nearest.get("metroId").getAsInt());
            components.add(component(metro, "locality"));
            JsonObject place = new JsonObject();
            place.addProperty("formatted_address", nearest.get("name").getAsString() + ", " + metro);
            place.add("address_components", components);
            results.add(place);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        return StubServer.Response.json(answer);
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        // Only long_name is set here, whereas each address component from the maps service also
        // carries a short_name.
        component.addProperty("long_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        return component;
    }

    private static StubServer.Response categories(StubServer server) {
        JsonArray sections = new JsonArray();
        sections.add(section(server, "Cuisines", "cuisines", "cuisine:", "cuisineId"));
        sections.add(section(server, "Neighborhoods", "neighborhoods", "neighborhood:", "neighborhoodId"));
        JsonObject answer = new JsonObject();
        answer.add("sections", sections);
        return StubServer.Response.json(answer);
    }

    /** One category per entry of the seed list that some restaurant has. */
    private static JsonObject section(StubServer server, String name, String list, String prefix, String restaurantField) {
        JsonArray categories = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            JsonObject entry = e.getAsJsonObject();
            boolean used = false;
            for (JsonElement r : server.data.getAsJsonArray("restaurants")) {
                used |= r.getAsJsonObject().get(restaurantField).getAsInt() == entry.get("id").getAsInt();
            }
            if (used) {
                JsonObject category = new JsonObject();
                category.addProperty("id", prefix + entry.get("id").getAsInt());
                category.addProperty("name", entry.get("name").getAsString());
                category.addProperty("trackingValue", entry.get("name").getAsString().toLowerCase(Locale.ROOT));
                categories.add(category);
            }
        }
        JsonObject section = new JsonObject();
        section.addProperty("name", name);
        section.add("categories", categories);
        return section;
    }

    private static StubServer.Response autocomplete(StubServer server, JsonObject body) {
        String term = body.has("term") ? body.get("term").getAsString() : "";
        JsonObject point = body.has("restaurants") && body.getAsJsonObject("restaurants").has("location")
                ? body.getAsJsonObject("restaurants").getAsJsonObject("location") : null;
        JsonArray restaurants = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray("restaurants")) {
            JsonObject r = e.getAsJsonObject();
            if (matchesTerm(server, r, term)) {
                JsonObject hit = new JsonObject();
                hit.addProperty("id", String.valueOf(r.get("id").getAsInt()));
                hit.addProperty("name", r.get("name").getAsString());
                hit.addProperty("neighborhoodName", named(server, "neighborhoods", r.get("neighborhoodId").getAsInt()));
                hit.addProperty("metroName", named(server, "metros", r.get("metroId").getAsInt()));
                hit.addProperty("cityName", r.getAsJsonObject("address").get("city").getAsString());
                hit.addProperty("locationName", hit.get("neighborhoodName").getAsString());
                if (point != null) {
                    hit.addProperty("distance", miles(point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble(), r));
                }
                restaurants.add(hit);
            }
        }
        JsonArray locations = new JsonArray();
        for (String list : new String[]{"neighborhoods", "metros"}) {
            for (JsonElement e : server.data.getAsJsonArray(list)) {
                JsonObject place = e.getAsJsonObject();
                if (contains(place.get("name").getAsString(), term)) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("id", String.valueOf(place.get("id").getAsInt()));
                    hit.addProperty("name", place.get("name").getAsString());
                    hit.addProperty("latitude", place.get("latitude").getAsDouble());
                    hit.addProperty("longitude", place.get("longitude").getAsDouble());
                    locations.add(hit);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("restaurants", restaurants);
        answer.add("locations", locations);
        answer.addProperty("term", term);
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response availability(StubServer server, JsonObject body, int page) {
        int covers = body.has("covers") ? body.get("covers").getAsInt() : 2;
        int size = body.has("size") ? body.get("size").getAsInt() : 100;
        if (!body.has("dateTime")) {
            return StubServer.Response.error(400, "dateTime is required");
        }
        LocalDateTime time = LocalDateTime.parse(body.get("dateTime").getAsString(), DATE_TIME);
        Double lat = number(body, "latitude");
        Double lon = number(body, "longitude");
        Double distance = number(body, "distance");
        String term = body.has("term") ? body.get("term").getAsString() : null;

        int total = 0;
        List<JsonObject> available = new ArrayList<>();
        JsonObject filters = new JsonObject();
        filters.add("cuisines", new JsonArray());
        filters.add("neighborhoods", new JsonArray());
        for (JsonElement e : server.data.getAsJsonArray("restaurants")) {
            JsonObject r = e.getAsJsonObject();
            if (!in(body, "cuisineIds", String.valueOf(r.get("cuisineId").getAsInt()))
                    || !in(body, "neighborhoodIds", String.valueOf(r.get("neighborhoodId").getAsInt()))
                    || !in(body, "priceBandIds", String.valueOf(r.get("priceBand").getAsInt()))
                    || !in(body, "restaurantIds", String.valueOf(r.get("id").getAsInt()))
                    || (term != null && !matchesTerm(server, r, term))
                    || (distance != null && lat != null && lon != null && miles(lat, lon, r) > distance)) {
                continue;
            }
            total++;
            JsonArray slots = freeSlots(server, r, time, covers);
            if (slots.size() > 0) {
                available.add(result(server, r, slots, time, lat, lon));
                offer(server, filters.getAsJsonArray("cuisines"), "cuisines", r.get("cuisineId").getAsInt());
                offer(server, filters.getAsJsonArray("neighborhoods"), "neighborhoods", r.get("neighborhoodId").getAsInt());
            }
        }
        String sort = body.has("sort") ? body.get("sort").getAsString() : "";
        if ("Name".equals(sort)) {
            available.sort(Comparator.comparing(o -> o.get("name").getAsString()));
        } else if ("BayesianAverage".equals(sort)) {
            available.sort(Comparator.comparingDouble(o -> -o.getAsJsonObject("reviews").get("overallRating").getAsDouble()));
        } else if ("Distance".equals(sort) && lat != null && lon != null) {
            available.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        }

        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(available.size(), page * size); i++) {
            JsonObject entry = new JsonObject();
            entry.add("restaurant", available.get(i));
            results.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("total", total);
        answer.addProperty("totalAvailable", available.size());
        answer.add("filters", filters);
        return StubServer.Response.json(answer);
    }

    /**
     * The restaurant's slots within WINDOW_MINUTES of the time, on the hour grid of its slot interval,
     * inside its opening hours, with a table left, for a party it seats.
     */
    static JsonArray freeSlots(StubServer server, JsonObject r, LocalDateTime time, int covers) {
        JsonArray slots = new JsonArray();
        if (covers > r.get("maxPartySize").getAsInt()) {
            return slots;
        }
        int interval = r.get("slotIntervalMinutes").getAsInt();
        JsonArray hours = r.getAsJsonObject("openingHours").getAsJsonArray(DAYS[time.getDayOfWeek().getValue() - 1]);
        LocalDateTime first = time.minusMinutes(WINDOW_MINUTES);
        first = first.withMinute(first.getMinute() / interval * interval).withSecond(0).withNano(0);
        for (LocalDateTime slot = first; !slot.isAfter(time.plusMinutes(WINDOW_MINUTES)); slot = slot.plusMinutes(interval)) {
            if (!slot.toLocalDate().equals(time.toLocalDate()) || slot.isBefore(time.minusMinutes(WINDOW_MINUTES))) {
                continue;
            }
            boolean open = false;
            for (JsonElement h : hours) {
                LocalTime from = LocalTime.parse(h.getAsJsonObject().get("open").getAsString());
                LocalTime to = LocalTime.parse(h.getAsJsonObject().get("close").getAsString());
                open |= !slot.toLocalTime().isBefore(from) && slot.toLocalTime().plusMinutes(interval).compareTo(to) <= 0;
            }
            if (open && booked(server, r.get("id").getAsInt(), slot) < r.get("tablesPerSlot").getAsInt()) {
                slots.add(slot.format(DATE_TIME));
            }
        }
        return slots;
    }

    /** The reservations held at the restaurant for that slot. */
    static int booked(StubServer server, int restaurantId, LocalDateTime slot) {
        int count = 0;
        for (JsonElement e : server.data.getAsJsonArray("reservations")) {
            JsonObject reservation = e.getAsJsonObject();
            if (reservation.has("restaurantId") && reservation.get("restaurantId").getAsInt() == restaurantId
                    && reservation.has("dateTime") && reservation.get("dateTime").getAsString().startsWith(slot.format(DATE_TIME))
                    && !(reservation.has("status") && reservation.get("status").getAsInt() == 3)) {
                count++;
            }
        }
        return count;
    }

    static JsonObject result(StubServer server, JsonObject r, JsonArray slots, LocalDateTime time, Double lat, Double lon) {
        JsonObject out = new JsonObject();
        int id = r.get("id").getAsInt();
        out.addProperty("id", id);
        out.addProperty("name", r.get("name").getAsString());
        out.addProperty("line1", r.getAsJsonObject("address").get("line1").getAsString());
        out.addProperty("city", r.getAsJsonObject("address").get("city").getAsString());
        out.addProperty("neighborhoodName", named(server, "neighborhoods", r.get("neighborhoodId").getAsInt()));
        out.addProperty("metroId", r.get("metroId").getAsInt());
        out.addProperty("latitude", r.get("latitude").getAsDouble());
        out.addProperty("longitude", r.get("longitude").getAsDouble());
        out.addProperty("phone", r.get("phone").getAsString());
        JsonObject price = new JsonObject();
        price.addProperty("id", r.get("priceBand").getAsInt());
        out.add("priceBand", price);
        double sum = 0;
        int count = 0;
        for (JsonElement e : server.data.getAsJsonArray("reviews")) {
            if (e.getAsJsonObject().get("restaurantId").getAsInt() == id) {
                sum += e.getAsJsonObject().get("rating").getAsDouble();
                count++;
            }
        }
        JsonObject reviews = new JsonObject();
        reviews.addProperty("overallRating", count == 0 ? 0 : sum / count);
        reviews.addProperty("reviewCount", count);
        out.add("reviews", reviews);
        if (lat != null && lon != null) {
            out.addProperty("distance", miles(lat, lon, r));
        }
        ZoneId zone = ZoneId.of(metro(server, r.get("metroId").getAsInt()).get("timeZone").getAsString());
        JsonArray timeSlots = new JsonArray();
        for (JsonElement slot : slots) {
            JsonObject timeSlot = new JsonObject();
            timeSlot.addProperty("dateTime", LocalDateTime.parse(slot.getAsString(), DATE_TIME).atZone(zone)
                    .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            timeSlot.addProperty("available", true);
            timeSlots.add(timeSlot);
        }
        JsonObject availability = new JsonObject();
        availability.addProperty("dateTime", time.atZone(zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        JsonObject times = new JsonObject();
        times.add("timeSlots", timeSlots);
        availability.add("availability", times);
        out.add("availability", availability);
        return out;
    }

    private static JsonObject metro(StubServer server, int id) {
        for (JsonElement e : server.data.getAsJsonArray("metros")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no metro " + id);
    }

    static boolean matchesTerm(StubServer server, JsonObject r, String term) {
        return contains(r.get("name").getAsString(), term)
                || contains(named(server, "cuisines", r.get("cuisineId").getAsInt()), term)
                || contains(named(server, "neighborhoods", r.get("neighborhoodId").getAsInt()), term)
                || contains(r.get("description").getAsString(), term);
    }

    private static boolean contains(String text, String term) {
        return text.toLowerCase(Locale.ROOT).contains(term.trim().toLowerCase(Locale.ROOT));
    }

    private static String named(StubServer server, String list, int id) {
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    /** Adds the seed list's entry of this id to the offered filters, once. */
    private static void offer(StubServer server, JsonArray offered, String list, int id) {
        for (JsonElement e : offered) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("name", named(server, list, id));
        offered.add(entry);
    }

    /** A filter list of the request: absent or empty lets everything through. */
    private static boolean in(JsonObject body, String field, String value) {
        if (!body.has(field) || !body.get(field).isJsonArray() || body.getAsJsonArray(field).size() == 0) {
            return true;
        }
        for (JsonElement e : body.getAsJsonArray(field)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static Double number(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsDouble() : null;
    }

    /** Great-circle distance in miles from the point to the restaurant. */
    static double miles(double lat, double lon, JsonObject r) {
        double dLat = Math.toRadians(r.get("latitude").getAsDouble() - lat);
        double dLon = Math.toRadians(r.get("longitude").getAsDouble() - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(r.get("latitude").getAsDouble())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

/*
 * Part of the stand-in for the app's backend (see StubServer): the signed-in diner's reservation
 * history, a page at a time. The diner is the seed user whose token the request carries; the
 * history is the seed's (and since booked) reservations that carry the diner's gpid, upcoming ones
 * first (soonest first), then past and cancelled ones (latest first). The first page also carries
 * the diner's saved availability alerts ("alerts" entries with the diner's gpid).
 * Invitations: the host asks for the invitation of one of the host's reservations (made once and
 * kept on the reservation, the host its first guest); another diner answers it (accepted or
 * declined), which adds or updates that diner on its guest list; names and "isCurrentUser" are
 * filled in for whoever asks.
 * One reservation is read by its owner, a guest on its invitation or whoever holds its token; the
 * same may patch its notes or occasion (only the fields sent change) or cancel it: a cancelled
 * reservation leaves the data, which frees its slot, and the answer is the restaurant's
 * availability around the freed time.
 * Reservations are kept as booked ("restaurantId", local "dateTime" as the availability paths read
 * them) and sent to the app with lower-case keys, offset date-times and their restaurant.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ReservationRoutes implements StubServer.Routes {

    /** ReservationStatus.Cancelled's ordinal, as the app reads "status". */
    private static final int CANCELLED = 3;

    @Override
    public void register(StubServer server) {
        server.on("GET", "/api/v1/user/reservations", request -> history(server, request));
        server.on("POST", "/api/v3/reservation/invite", request -> invite(server, request));
        server.on("POST", "/api/v3/reservation/rsvp", request -> rsvp(server, request));
        server.on("GET", "/api/v3/reservation/{rid}/{confirmationNumber}", request -> one(server, request));
        server.on("PUT", "/api/v3/reservation/{rid}/patch", request -> patch(server, request));
        server.on("PUT", "/api/v3/reservation/{rid}/cancel", request -> cancel(server, request));
    }

    /** The reservation that the path's rid and the confirmation number name, if this caller may see it. */
    private static JsonObject allowed(StubServer server, StubServer.Request request, String confirmationNumber, String token) {
        JsonObject key = new JsonObject();
        key.addProperty("rid", request.param("rid"));
        key.addProperty("confirmationNumber", confirmationNumber);
        JsonObject r = reservation(server, key);
        if (r == null) {
            return null;
        }
        if (token != null && r.has("token") && token.equals(r.get("token").getAsString())) {
            return r;
        }
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return null;
        }
        String gpid = user.get("gpid").getAsString();
        if (r.has("gpid") && gpid.equals(r.get("gpid").getAsString())) {
            return r;
        }
        JsonObject invitation = r.getAsJsonObject("invitation");
        if (invitation != null) {
            for (JsonElement g : invitation.getAsJsonArray("guests")) {
                if (gpid.equals(g.getAsJsonObject().get("gpid").getAsString())) {
                    return r;
                }
            }
        }
        return null;
    }

    private static StubServer.Response one(StubServer server, StubServer.Request request) {
        JsonObject r = allowed(server, request, request.param("confirmationNumber"), request.param("token"));
        if (r == null) {
            return StubServer.Response.error(404, "no such reservation of this diner");
        }
        return StubServer.Response.json(toClient(server, r, viewer(server, request)));
    }

    private static StubServer.Response patch(StubServer server, StubServer.Request request) {
        JsonObject body = request.json();
        JsonObject r = allowed(server, request, body.get("confirmationNumber").getAsString(),
                body.has("token") ? body.get("token").getAsString() : null);
        if (r == null) {
            return StubServer.Response.error(404, "no such reservation of this diner");
        }
        for (String field : new String[]{"notes", "occasion"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                r.add(field, body.get(field));
            }
        }
        return StubServer.Response.json(toClient(server, r, viewer(server, request)));
    }

    private static StubServer.Response cancel(StubServer server, StubServer.Request request) {
        JsonObject body = request.json();
        JsonObject r = allowed(server, request, body.get("confirmationNumber").getAsString(),
                body.has("token") ? body.get("token").getAsString() : null);
        if (r == null) {
            return StubServer.Response.error(404, "no such reservation of this diner");
        }
        server.data.getAsJsonArray("reservations").remove(r);
        JsonObject restaurant = ProfileRoutes.restaurant(server, rid(r));
        LocalDateTime when = localTime(r);
        if (restaurant == null || when == null) {
            return StubServer.Response.json(new JsonObject());
        }
        int partySize = r.has("partySize") ? r.get("partySize").getAsInt() : 2;
        JsonObject availability = ProfileRoutes.availabilityOf(server, restaurant, when.format(ProfileRoutes.MINUTES), partySize, true);
        return StubServer.Response.json(clientJson(availability));
    }

    private static String viewer(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        return user == null ? null : user.get("gpid").getAsString();
    }

    /** The restaurant id a reservation is at: its "restaurantId", or its restaurant's id. */
    static int rid(JsonObject r) {
        if (r.has("restaurantId")) {
            return r.get("restaurantId").getAsInt();
        }
        JsonElement restaurant = r.get("restaurant");
        return restaurant != null && restaurant.isJsonObject() ? restaurant.getAsJsonObject().get("id").getAsInt() : 0;
    }

    /** A reservation's time on this machine's clock, whether kept with an offset or without. */
    static LocalDateTime localTime(JsonObject r) {
        JsonElement when = r.get("dateTime");
        if (when == null || when.isJsonNull()) {
            return null;
        }
        try {
            return OffsetDateTime.parse(when.getAsString()).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(when.getAsString(), ProfileRoutes.MINUTES);
        }
    }

    /** A reservation as the app reads it: its restaurant, and its invitation as the viewer sees it. */
    private static JsonObject toClient(StubServer server, JsonObject r, String viewerGpid) {
        JsonObject out = clientJson(r).getAsJsonObject();
        if (!out.has("restaurant") || !out.get("restaurant").isJsonObject()) {
            JsonObject seed = ProfileRoutes.restaurant(server, rid(r));
            JsonObject restaurant = new JsonObject();
            restaurant.addProperty("id", rid(r));
            if (seed != null) {
                restaurant.add("name", seed.get("name"));
            }
            out.add("restaurant", restaurant);
        }
        boolean owner = r.has("gpid") && r.get("gpid").getAsString().equals(viewerGpid);
        out.addProperty("isHost", owner && r.has("invitation"));
        out.addProperty("isGuestInvitation", !owner && viewerGpid != null);
        if (out.has("invitation")) {
            for (JsonElement e : out.getAsJsonObject("invitation").getAsJsonArray("guests")) {
                JsonObject guest = e.getAsJsonObject();
                JsonObject diner = userByGpid(server, guest.get("gpid").getAsString());
                if (diner != null) {
                    guest.add("firstName", diner.get("firstName"));
                    guest.add("lastName", diner.get("lastName"));
                }
                guest.addProperty("isCurrentUser", guest.get("gpid").getAsString().equals(viewerGpid));
            }
        }
        return out;
    }

    private static JsonObject userByGpid(StubServer server, String gpid) {
        for (JsonElement e : server.data.getAsJsonArray("users")) {
            if (gpid.equals(e.getAsJsonObject().get("gpid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A copy with keys starting lower-case and local "dateTime"s given this machine's offset. */
    static JsonElement clientJson(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            element.getAsJsonArray().forEach(e -> out.add(clientJson(e)));
            return out;
        }
        if (!element.isJsonObject()) {
            return element.deepCopy();
        }
        JsonObject out = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
            String key = Character.toLowerCase(e.getKey().charAt(0)) + e.getKey().substring(1);
            JsonElement value = e.getValue();
            if (key.equals("dateTime") && value.isJsonPrimitive()) {
                JsonObject holder = new JsonObject();
                holder.add("dateTime", value);
                LocalDateTime local = localTime(holder);
                out.addProperty(key, local.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
            } else {
                out.add(key, clientJson(value));
            }
        }
        return out;
    }

    private static JsonObject signedIn(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        return token == null || token.get("user").isJsonNull() ? null : AuthRoutes.findUser(server, token.get("user").getAsString());
    }

    /** The reservation with this confirmation number at restaurant rid, or null. */
    private static JsonObject reservation(StubServer server, JsonObject body) {
        if (server.data.has("reservations")) {
            for (JsonElement e : server.data.getAsJsonArray("reservations")) {
                JsonObject r = e.getAsJsonObject();
                int rid = rid(r);
                if (r.get("confirmationNumber").getAsString().equals(body.get("confirmationNumber").getAsString())
                        && (rid == 0 || String.valueOf(rid).equals(body.get("rid").getAsString()))) {
                    return r;
                }
            }
        }
        return null;
    }

    private static StubServer.Response invite(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject r = reservation(server, request.json());
        if (r == null || !user.get("gpid").getAsString().equals(r.get("gpid").getAsString())) {
            return StubServer.Response.error(404, "no such reservation of this diner");
        }
        if (!r.has("invitation")) {
            String id = "inv-" + r.get("confirmationNumber").getAsString();
            JsonObject host = new JsonObject();
            host.add("gpid", user.get("gpid"));
            host.addProperty("isHost", true);
            host.addProperty("accepted", true);
            JsonArray guests = new JsonArray();
            guests.add(host);
            JsonObject invitation = new JsonObject();
            invitation.addProperty("id", id);
            invitation.addProperty("link", "http://" + request.header("Host") + "/invite/" + id);
            invitation.add("guests", guests);
            r.add("invitation", invitation);
        }
        return StubServer.Response.json(toClient(server, r, user.get("gpid").getAsString()).get("invitation"));
    }

    private static StubServer.Response rsvp(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject body = request.json();
        JsonObject r = reservation(server, body);
        JsonObject invitation = r == null ? null : r.getAsJsonObject("invitation");
        if (invitation == null || !invitation.get("id").getAsString().equals(body.get("invitationId").getAsString())) {
            return StubServer.Response.error(404, "no such invitation");
        }
        String gpid = user.get("gpid").getAsString();
        JsonObject guest = null;
        for (JsonElement g : invitation.getAsJsonArray("guests")) {
            if (g.getAsJsonObject().get("gpid").getAsString().equals(gpid)) {
                guest = g.getAsJsonObject();
            }
        }
        if (guest == null) {
            guest = new JsonObject();
            guest.addProperty("gpid", gpid);
            guest.addProperty("isHost", false);
            invitation.getAsJsonArray("guests").add(guest);
        }
        if (!guest.get("isHost").getAsBoolean()) {
            guest.addProperty("accepted", body.get("accepted").getAsBoolean());
        }
        return StubServer.Response.json(toClient(server, r, gpid).get("invitation"));
    }

    private static StubServer.Response history(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        if (token == null || token.get("user").isJsonNull()) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject user = AuthRoutes.findUser(server, token.get("user").getAsString());
        if (user == null) {
            return StubServer.Response.error(403, "no such diner");
        }
        String gpid = user.get("gpid").getAsString();
        int page = Math.max(1, intParam(request, "page", 1));
        int pageSize = Math.max(1, intParam(request, "pageSize", 10));
        long now = System.currentTimeMillis();

        List<JsonObject> upcoming = new ArrayList<>();
        List<JsonObject> past = new ArrayList<>();
        for (JsonObject r : reservationsOf(server, gpid)) {
            boolean cancelled = r.has("status") && r.get("status").getAsInt() == CANCELLED;
            (!cancelled && time(r) > now ? upcoming : past).add(r);
        }
        upcoming.sort(Comparator.comparingLong(ReservationRoutes::time));
        past.sort(Comparator.comparingLong(ReservationRoutes::time).reversed());
        List<JsonObject> all = new ArrayList<>(upcoming);
        all.addAll(past);

        JsonArray history = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
            history.add(toClient(server, all.get(i), gpid));
        }
        JsonArray alerts = new JsonArray();
        if (page == 1) {
            ofDiner(server, "alerts", gpid).forEach(alerts::add);
        }
        JsonObject body = new JsonObject();
        body.add("history", history);
        body.addProperty("totalCount", all.size());
        body.add("alerts", alerts);
        body.addProperty("correlationId", gpid + "-" + page + "-" + now);
        return StubServer.Response.json(body);
    }

    /** The diner's own reservations and those the diner accepted an invitation to. */
    private static List<JsonObject> reservationsOf(StubServer server, String gpid) {
        List<JsonObject> found = ofDiner(server, "reservations", gpid);
        if (server.data.has("reservations")) {
            for (JsonElement e : server.data.getAsJsonArray("reservations")) {
                JsonObject invitation = e.getAsJsonObject().getAsJsonObject("invitation");
                if (invitation != null && !found.contains(e.getAsJsonObject())) {
                    for (JsonElement g : invitation.getAsJsonArray("guests")) {
                        JsonObject guest = g.getAsJsonObject();
                        if (gpid.equals(guest.get("gpid").getAsString()) && guest.has("accepted")
                                && guest.get("accepted").getAsBoolean()) {
                            found.add(e.getAsJsonObject());
                        }
                    }
                }
            }
        }
        return found;
    }

    private static List<JsonObject> ofDiner(StubServer server, String key, String gpid) {
        List<JsonObject> found = new ArrayList<>();
        if (server.data.has(key)) {
            for (JsonElement e : server.data.getAsJsonArray(key)) {
                JsonElement owner = e.getAsJsonObject().get("gpid");
                if (owner != null && owner.getAsString().equals(gpid)) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        return found;
    }

    private static long time(JsonObject reservation) {
        LocalDateTime when = localTime(reservation);
        return when == null ? 0 : when.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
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

/*
 * Part of the stand-in for the app's backend (see StubServer): the signed-in diner's reservation
 * history, a page at a time. The diner is the seed user whose token the request carries; the
 * history is the seed's (and since booked) reservations that carry the diner's gpid, upcoming ones
 * first (soonest first), then past and cancelled ones (latest first). The first page also carries
 * the diner's saved availability alerts ("alerts" entries with the diner's gpid).
 * Invitations: the host asks for the invitation of one of the host's reservations (made once and
 * kept on the reservation, the host its first guest); another diner answers it (accepted or
 * declined), which adds or updates that diner on its guest list.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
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
                JsonElement restaurant = r.get("restaurant");
                String rid = restaurant != null && restaurant.isJsonObject() ? restaurant.getAsJsonObject().get("id").getAsString() : null;
                if (r.get("confirmationNumber").getAsString().equals(body.get("confirmationNumber").getAsString())
                        && (rid == null || rid.equals(body.get("rid").getAsString()))) {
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
        return StubServer.Response.json(r.get("invitation"));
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
        return StubServer.Response.json(invitation);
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
        for (JsonObject r : ofDiner(server, "reservations", gpid)) {
            boolean cancelled = r.has("status") && r.get("status").getAsInt() == CANCELLED;
            (!cancelled && time(r) > now ? upcoming : past).add(r);
        }
        upcoming.sort(Comparator.comparingLong(ReservationRoutes::time));
        past.sort(Comparator.comparingLong(ReservationRoutes::time).reversed());
        List<JsonObject> all = new ArrayList<>(upcoming);
        all.addAll(past);

        JsonArray history = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
            history.add(all.get(i));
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
        JsonElement when = reservation.get("dateTime");
        return when == null ? 0 : OffsetDateTime.parse(when.getAsString()).toInstant().toEpochMilli();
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

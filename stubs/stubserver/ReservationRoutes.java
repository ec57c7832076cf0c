/*
 * Part of the stand-in for the app's backend (see StubServer): the signed-in diner's reservation
 * history, a page at a time. The diner is the seed user whose token the request carries; the
 * history is the seed's (and since booked) reservations that carry the diner's gpid, upcoming ones
 * first (soonest first), then past and cancelled ones (latest first). The first page also carries
 * the diner's saved availability alerts ("alerts" entries with the diner's gpid).
 * Invitations: the host asks for the invitation of one of the host's reservations (made once and
 * kept on the reservation, the host its first guest; its link names the reservation and its token,
 * so that whoever is sent it can read it); another diner answers it (accepted or
 * declined), which adds or updates that diner on its guest list; names and "isCurrentUser" are
 * filled in for whoever asks.
 * One reservation is read by its owner, a guest on its invitation or whoever holds its token; the
 * same may patch its notes or occasion (only the fields sent change) or cancel it: a cancelled
 * reservation leaves the data, which frees its slot, and the answer is the restaurant's
 * availability around the freed time.
 * Reservations are kept as booked ("restaurantId", local "dateTime" as the availability paths read
 * them) and sent to the app with lower-case keys, offset date-times and their restaurant (name,
 * phone, address and place from the seed). A dining reward card's page ("pdfUrl", a path here) is
 * served at /rewards/card/{token}: a plain page with the card's type, amount and token.
 * Booking: a slot is held with a lock (a table the restaurant has free at that time, counting the
 * reservations and the live locks; it names the card processor's key and card form), released, or booked: the booking uses up the lock, is refused
 * when the diner has another reservation within two hours unless it names that one to be replaced
 * (which cancels it), and takes a table from the availability; the phone given is kept with it.
 * One reservation can be read back by the diner or with its token; the diner's SMS opt-ins are kept
 * on the diner.
 * The legacy web service that confirmation links use (fields named capitalised, "Id" as "ID"):
 * /slotlock/ holds a slot the same way (its answer's ErrorID is 0, else 1 when no table is free),
 * /restaurantV6 gives a restaurant's name, phone, place and metro.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.format.DateTimeFormatter;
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
        server.on("POST", "/api/v1/reservation/{rid}/lock", request -> lock(server, request));
        server.on("POST", "/slotlock/", request -> legacyLock(server, request));
        server.on("GET", "/restaurantV6", request -> legacyRestaurant(server, request));
        server.on("DELETE", "/api/v1/reservation/{rid}/lock/{lockId}", request -> release(server, request));
        server.on("POST", "/api/v1/reservation/{rid}", request -> make(server, request));
        server.on("POST", "/api/v1/reservation/{rid}/{confirmationNumber}/change", request -> change(server, request));
        server.on("GET", "/api/v1/reservation/{rid}/{confirmationNumber}", request -> one(server, request));
        server.on("PUT", "/api/v1/user/profile", request -> updateProfile(server, request));
        server.on("GET", "/rewards/card/{token}", request -> rewardCard(server, request));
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
        return StubServer.Response.json(toClient(server, r, viewer(server, request), request.header("Host")));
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
        return StubServer.Response.json(toClient(server, r, viewer(server, request), request.header("Host")));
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

    /**
     * A reservation as the app reads it: its restaurant, its invitation as the viewer sees it, and
     * its reward card's page at the stand-in's address that the request was sent to.
     */
    private static JsonObject toClient(StubServer server, JsonObject r, String viewerGpid, String host) {
        JsonObject out = clientJson(r).getAsJsonObject();
        if (!out.has("restaurant") || !out.get("restaurant").isJsonObject()) {
            out.add("restaurant", place(ProfileRoutes.restaurant(server, rid(r)), rid(r)));
        }
        JsonObject reward = out.has("diningRewardData") ? out.getAsJsonObject("diningRewardData").getAsJsonObject("data") : null;
        if (reward != null && reward.has("pdfUrl") && reward.get("pdfUrl").getAsString().startsWith("/")) {
            reward.addProperty("pdfUrl", "http://" + host + reward.get("pdfUrl").getAsString());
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

    /** The restaurant as a reservation carries it: name, phone, street address and place from the seed. */
    private static JsonObject place(JsonObject seed, int rid) {
        JsonObject place = new JsonObject();
        place.addProperty("id", rid);
        if (seed != null) {
            for (String field : new String[]{"name", "phone", "latitude", "longitude"}) {
                place.add(field, seed.get(field));
            }
            JsonObject address = seed.getAsJsonObject("address");
            place.add("address", address.get("line1"));
            for (String field : new String[]{"city", "state", "postalCode"}) {
                place.add(field, address.get(field));
            }
        }
        return place;
    }

    /** The page of a reservation's dining reward card, found by the card's token: its type, amount and token. */
    private static StubServer.Response rewardCard(StubServer server, StubServer.Request request) {
        for (JsonElement e : array(server, "reservations")) {
            JsonObject data = e.getAsJsonObject().has("diningRewardData")
                    ? e.getAsJsonObject().getAsJsonObject("diningRewardData").getAsJsonObject("data") : null;
            if (data != null && data.has("token") && data.get("token").getAsString().equals(request.param("token"))) {
                String page = "<html><body><h1>" + data.get("cardType").getAsString() + "</h1><p>" + data.get("amount").getAsInt()
                        + "</p><p>" + data.get("token").getAsString() + "</p></body></html>";
                return new StubServer.Response(200, "text/html; charset=utf-8", page);
            }
        }
        return StubServer.Response.error(404, "no such reward card");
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
            invitation.addProperty("link", "opentable://invitation?restaurantid=" + rid(r) + "&confirmationnumber="
                    + r.get("confirmationNumber").getAsString() + (r.has("token") ? "&token=" + r.get("token").getAsString() : ""));
            invitation.add("guests", guests);
            r.add("invitation", invitation);
        }
        return StubServer.Response.json(toClient(server, r, user.get("gpid").getAsString(), request.header("Host")).get("invitation"));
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
        return StubServer.Response.json(toClient(server, r, gpid, request.header("Host")).get("invitation"));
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
            history.add(toClient(server, all.get(i), gpid, request.header("Host")));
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

    /** How long a slot lock holds its table. */
    private static final long LOCK_MINUTES = 10;
    /** Two reservations of one diner closer than this overlap (a table is held about this long). */
    private static final long OVERLAP_MINUTES = 120;

    /**
     * Holds a table at the asked time for the party: refused when the restaurant does not seat the
     * party then (closed, too large a party) or every table is booked or held.
     */
    private static StubServer.Response lock(StubServer server, StubServer.Request request) {
        int rid = Integer.parseInt(request.pathParams.get("rid"));
        JsonObject restaurant = restaurant(server, rid);
        if (restaurant == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        JsonObject body = request.json();
        LocalDateTime at = LocalDateTime.parse(body.get("DateTime").getAsString().substring(0, 16), ProfileRoutes.MINUTES);
        int partySize = body.has("PartySize") ? body.get("PartySize").getAsInt() : 0;
        if (partySize <= 0 || partySize > restaurant.get("maxPartySize").getAsInt() || !open(restaurant, at)) {
            return StubServer.Response.error(409, "The restaurant does not seat this party at this time.");
        }
        if (held(server, rid, at, null) >= restaurant.get("tablesPerSlot").getAsInt()) {
            return StubServer.Response.error(409, "This time is no longer available. Please pick another time.");
        }
        JsonObject lock = new JsonObject();
        lock.addProperty("id", "lock-" + rid + "-" + (++lockCount));
        lock.addProperty("rid", rid);
        lock.addProperty("date", at.format(ProfileRoutes.MINUTES));
        lock.addProperty("partySize", partySize);
        lock.addProperty("expiresAt", LocalDateTime.now().plusMinutes(LOCK_MINUTES).format(ProfileRoutes.MINUTES));
        if (restaurant.has("creditCardPolicyType")) {
            lock.add("creditCardPolicyType", restaurant.get("creditCardPolicyType"));
        }
        // What the card form of a booking that takes a card reads: the card processor's key, and
        // the address of its card form.
        lock.addProperty("stripeKey", PaymentsRoutes.PUBLISHABLE_KEY);
        lock.addProperty("creditCardLockURL", "http://" + request.header("Host") + PaymentsRoutes.CARD_FORM);
        array(server, "slotLocks").add(lock);
        return StubServer.Response.json(capitalized(lock));
    }

    private static int lockCount;

    /** The legacy slot lock: the same hold, from form fields, answered as the old service did. */
    private static StubServer.Response legacyLock(StubServer server, StubServer.Request request) {
        java.util.Map<String, String> form = request.form();
        int rid = Integer.parseInt(form.get("rid"));
        JsonObject restaurant = restaurant(server, rid);
        // the legacy service names fields capitalised, with "Id" as "ID"
        JsonObject answer = new JsonObject();
        answer.addProperty("ErrorID", 1);
        if (restaurant == null) {
            return StubServer.Response.json(answer);
        }
        LocalDateTime at = LocalDateTime.parse(form.get("datetime").substring(0, 16), ProfileRoutes.MINUTES);
        int partySize = Integer.parseInt(form.get("partysize"));
        if (partySize <= 0 || partySize > restaurant.get("maxPartySize").getAsInt() || !open(restaurant, at)
                || held(server, rid, at, null) >= restaurant.get("tablesPerSlot").getAsInt()) {
            return StubServer.Response.json(answer);
        }
        JsonObject lock = new JsonObject();
        lock.addProperty("id", "lock-" + rid + "-" + (++lockCount));
        lock.addProperty("rid", rid);
        lock.addProperty("date", at.format(ProfileRoutes.MINUTES));
        lock.addProperty("partySize", partySize);
        lock.addProperty("expiresAt", LocalDateTime.now().plusMinutes(LOCK_MINUTES).format(ProfileRoutes.MINUTES));
        array(server, "slotLocks").add(lock);
        answer.addProperty("ErrorID", 0);
        answer.add("SlotLockID", lock.get("id"));
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response legacyRestaurant(StubServer server, StubServer.Request request) {
        JsonObject seed = restaurant(server, Integer.parseInt(request.query.get("rid")));
        if (seed == null) {
            return StubServer.Response.error(404, "no such restaurant");
        }
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"id", "name", "phone", "latitude", "longitude", "metroId"}) {
            String name = Character.toUpperCase(field.charAt(0)) + field.substring(1);
            answer.add(name.endsWith("Id") ? name.substring(0, name.length() - 2) + "ID" : name, seed.get(field));
        }
        return StubServer.Response.json(answer);
    }

    /** The lock as the app's REST client names fields: each name capitalised. */
    private static JsonObject capitalized(JsonObject lock) {
        JsonObject answer = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : lock.entrySet()) {
            answer.add(Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1), e.getValue());
        }
        return answer;
    }

    private static StubServer.Response release(StubServer server, StubServer.Request request) {
        JsonObject lock = findLock(server, request.pathParams.get("lockId"));
        if (lock == null) {
            return StubServer.Response.error(404, "no such lock");
        }
        array(server, "slotLocks").remove(lock);
        return new StubServer.Response(204, "application/json", "");
    }

    /**
     * Books the locked slot for the signed-in diner (or the registered guest whose e-mail the
     * request carries). A diner's other reservation at an overlapping time is refused unless the
     * request names it to be replaced, which cancels it. The lock is used up and the reservation
     * takes the table.
     */
    private static StubServer.Response make(StubServer server, StubServer.Request request) {
        int rid = Integer.parseInt(request.pathParams.get("rid"));
        JsonObject restaurant = restaurant(server, rid);
        JsonObject body = request.json();
        JsonObject diner = signedIn(server, request);
        if (diner == null && body.has("email")) {
            diner = AuthRoutes.findUser(server, body.get("email").getAsString());
        }
        if (restaurant == null || diner == null) {
            return StubServer.Response.error(restaurant == null ? 404 : 401, restaurant == null ? "no such restaurant" : "not signed in");
        }
        JsonObject lock = body.has("slotLockId") ? findLock(server, body.get("slotLockId").getAsString()) : null;
        if (lock == null || lock.get("rid").getAsInt() != rid) {
            return StubServer.Response.error(409, "This time is no longer held for you. Please pick the time again.");
        }
        LocalDateTime at = LocalDateTime.parse(lock.get("date").getAsString(), ProfileRoutes.MINUTES);
        if (held(server, rid, at, lock) >= restaurant.get("tablesPerSlot").getAsInt()) {
            return StubServer.Response.error(409, "This time is no longer available. Please pick another time.");
        }
        String gpid = diner.get("gpid").getAsString();
        JsonObject replaced = body.has("conflictingReservation") && body.get("conflictingReservation").isJsonObject()
                ? body.getAsJsonObject("conflictingReservation") : null;
        for (JsonObject other : ofDiner(server, "reservations", gpid)) {
            boolean cancelled = other.has("status") && other.get("status").getAsInt() == CANCELLED;
            if (cancelled || Math.abs(java.time.Duration.between(at, local(other)).toMinutes()) >= OVERLAP_MINUTES) {
                continue;
            }
            if (replaced == null || !other.get("confirmationNumber").getAsString().equals(replaced.get("confirmationNumber").getAsString())) {
                return StubServer.Response.error(409, "You already have a reservation at this time.");
            }
        }
        if (replaced != null) {
            for (JsonObject other : ofDiner(server, "reservations", gpid)) {
                if (other.get("confirmationNumber").getAsString().equals(replaced.get("confirmationNumber").getAsString())) {
                    other.addProperty("status", CANCELLED);
                }
            }
        }
        JsonArray reservations = array(server, "reservations");
        long confirmationNumber = 100000 + reservations.size() + 1;
        JsonObject reservation = new JsonObject();
        reservation.addProperty("id", String.valueOf(confirmationNumber));
        reservation.addProperty("confirmationNumber", confirmationNumber);
        reservation.addProperty("token", "token-" + confirmationNumber);
        reservation.addProperty("status", 1);
        reservation.addProperty("type", body.has("reservationType") ? body.get("reservationType").getAsString() : "Standard");
        reservation.addProperty("dateTime", at.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        reservation.addProperty("partySize", lock.get("partySize").getAsInt());
        reservation.addProperty("restaurantId", rid);
        reservation.add("restaurant", place(restaurant, rid));
        reservation.addProperty("gpid", gpid);
        for (String field : new String[]{"specialRequests", "occasion", "offerId", "phoneNumber", "phoneCountryId"}) {
            if (body.has(field)) {
                reservation.add(field.equals("specialRequests") ? "notes" : field, body.get(field));
            }
        }
        reservations.add(reservation);
        array(server, "slotLocks").remove(lock);
        return StubServer.Response.json(reservation);
    }

    /**
     * Changes the diner's reservation to the held slot (its time and party) with the new phone and
     * requests; the confirmation number stays, the lock is used up. A change without a held slot
     * is refused and the reservation stays as it was.
     */
    private static StubServer.Response change(StubServer server, StubServer.Request request) {
        JsonObject r = allowed(server, request, request.param("confirmationNumber"), null);
        if (r == null || (r.has("status") && r.get("status").getAsInt() == CANCELLED)) {
            return StubServer.Response.error(404, "no such reservation of this diner");
        }
        JsonObject body = request.json();
        JsonObject lock = body.has("slotLockId") ? findLock(server, body.get("slotLockId").getAsString()) : null;
        if (lock == null || lock.get("rid").getAsInt() != Integer.parseInt(request.param("rid"))) {
            return StubServer.Response.error(409, "This time is no longer held for you. Please pick the time again.");
        }
        r.add("dateTime", lock.get("date"));
        r.add("partySize", lock.get("partySize"));
        if (body.has("specialRequests")) {
            r.add("notes", body.get("specialRequests"));
        }
        for (String field : new String[]{"phoneNumber", "phoneCountryId", "offerId"}) {
            if (body.has(field)) {
                r.add(field, body.get(field));
            }
        }
        array(server, "slotLocks").remove(lock);
        return StubServer.Response.json(toClient(server, r, viewer(server, request), request.header("Host")));
    }

    private static JsonObject restaurant(StubServer server, int rid) {
        for (JsonElement e : server.data.getAsJsonArray("restaurants")) {
            if (e.getAsJsonObject().get("id").getAsInt() == rid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the restaurant takes bookings at that time (within one of the day's opening spans). */
    private static boolean open(JsonObject restaurant, LocalDateTime at) {
        String weekday = at.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ROOT).toLowerCase(java.util.Locale.ROOT);
        for (JsonElement e : restaurant.getAsJsonObject("openingHours").getAsJsonArray(weekday)) {
            java.time.LocalTime t = at.toLocalTime();
            if (!t.isBefore(java.time.LocalTime.parse(e.getAsJsonObject().get("open").getAsString()))
                    && t.isBefore(java.time.LocalTime.parse(e.getAsJsonObject().get("close").getAsString()))) {
                return true;
            }
        }
        return false;
    }

    /** Tables taken at that time: the reservations booked plus the live locks other than {@code except}. */
    private static int held(StubServer server, int rid, LocalDateTime at, JsonObject except) {
        int n = ProfileRoutes.booked(server, rid, at);
        String now = LocalDateTime.now().format(ProfileRoutes.MINUTES);
        for (JsonElement e : array(server, "slotLocks")) {
            JsonObject lock = e.getAsJsonObject();
            if (lock != except && lock.get("rid").getAsInt() == rid && lock.get("date").getAsString().equals(at.format(ProfileRoutes.MINUTES))
                    && lock.get("expiresAt").getAsString().compareTo(now) > 0) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject findLock(StubServer server, String id) {
        for (JsonElement e : array(server, "slotLocks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(StubServer server, String key) {
        if (!server.data.has(key)) {
            server.data.add(key, new JsonArray());
        }
        return server.data.getAsJsonArray(key);
    }

    /** A reservation's local time; seed reservations may carry their offset or not. */
    private static LocalDateTime local(JsonObject reservation) {
        String when = reservation.get("dateTime").getAsString();
        return when.length() == 16 ? LocalDateTime.parse(when, ProfileRoutes.MINUTES)
                : OffsetDateTime.parse(when).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
    }

    /** The signed-in diner's SMS opt-ins, as the fields of the request set them. */
    private static StubServer.Response updateProfile(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject body = request.json();
        for (String field : new String[]{"smsOptIn", "waitlistSmsOptIn", "dislikedCuisines"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                user.add(field, body.get(field));
            }
        }
        return StubServer.Response.json(new JsonObject());
    }
}

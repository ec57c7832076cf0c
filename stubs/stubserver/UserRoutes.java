/*
 * Part of the stand-in for the app's backend (see StubServer): the signed-in diner's profile. The
 * diner is the seed user whose token the request carries; the profile lists the reservations of the
 * seed data (and those booked since) that carry the diner's gpid, as the history sends them (offset
 * date-times), and the cuisines the diner dislikes as last put to the profile.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class UserRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("GET", "/api/v1/user/profile", request -> profile(server, request));
    }

    private static StubServer.Response profile(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        if (token == null || token.get("user").isJsonNull()) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonObject user = AuthRoutes.findUser(server, token.get("user").getAsString());
        String email = request.param("email");
        if (user == null || (email != null && !email.equalsIgnoreCase(user.get("email").getAsString()))) {
            return StubServer.Response.error(403, "not this diner's profile");
        }
        JsonObject profile = new JsonObject();
        for (String field : new String[] {"email", "firstName", "lastName", "points", "gpid", "paymentEnabled", "paymentDetails", "premiumAccess", "inLoyaltyProgram", "countryId", "metroId", "dislikedCuisines"}) {
            profile.add(field, user.get(field));
        }
        profile.add("loyaltyStatus", RewardsRoutes.loyaltyStatus(server, user));
        JsonObject phone = new JsonObject();
        phone.add("number", user.get("phone"));
        phone.addProperty("countryId", "US");
        phone.addProperty("phoneNumberType", 1);
        profile.add("preferredPhoneNumber", phone);
        profile.addProperty("userType", "1");

        JsonArray history = new JsonArray();
        if (server.data.has("reservations")) {
            for (JsonElement r : server.data.getAsJsonArray("reservations")) {
                JsonElement gpid = r.getAsJsonObject().get("gpid");
                if (gpid != null && gpid.getAsString().equals(user.get("gpid").getAsString())) {
                    history.add(ReservationRoutes.clientJson(r));
                }
            }
        }
        JsonObject reservations = new JsonObject();
        reservations.add("history", history);
        reservations.addProperty("totalCount", history.size());
        profile.add("reservations", reservations);
        return StubServer.Response.json(profile);
    }
}

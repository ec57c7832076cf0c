/*
 * Part of the stand-in for the app's backend (see StubServer): booking a table. A guest who books
 * without an account is registered from the booking form (name, e-mail, phone; no password): the
 * guest joins the seed users as an anonymous diner, so the booking that follows finds them by
 * e-mail, and a later booking with the same e-mail finds the same guest. An e-mail that belongs to
 * an account is refused (409), as the account's owner signs in instead.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class BookingRoutes implements StubServer.Routes {
    /** DinerProfile.UserType ANONYMOUS. */
    private static final String GUEST = "2";

    @Override
    public void register(StubServer server) {
    }

    /** Registers (or finds again) the guest of the form and answers with their profile. */
    static StubServer.Response registerGuest(StubServer server, JsonObject form) {
        String email = form.get("email").getAsString();
        JsonObject guest = AuthRoutes.findUser(server, email);
        if (guest != null && !GUEST.equals(string(guest, "userType"))) {
            JsonObject body = new JsonObject();
            body.addProperty("error", "ALREADY_REGISTERED");
            return StubServer.Response.json(409, body);
        }
        if (guest == null) {
            JsonArray users = server.data.getAsJsonArray("users");
            guest = new JsonObject();
            guest.addProperty("id", String.valueOf(5001 + users.size()));
            guest.addProperty("gpid", String.valueOf(900001 + users.size()));
            guest.addProperty("email", email);
            guest.addProperty("userType", GUEST);
            guest.addProperty("points", 0);
            users.add(guest);
        }
        guest.addProperty("firstName", string(form, "firstName"));
        guest.addProperty("lastName", string(form, "lastName"));
        JsonObject phone = form.getAsJsonArray("phoneNumbers").size() > 0
                ? form.getAsJsonArray("phoneNumbers").get(0).getAsJsonObject() : null;
        if (phone != null) {
            guest.addProperty("phone", string(phone, "number"));
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("email", email);
        profile.add("firstName", guest.get("firstName"));
        profile.add("lastName", guest.get("lastName"));
        profile.add("gpid", guest.get("gpid"));
        profile.addProperty("userType", GUEST);
        if (phone != null) {
            profile.add("preferredPhoneNumber", phone);
        }
        JsonObject answer = new JsonObject();
        answer.add("user", profile);
        return StubServer.Response.json(201, answer);
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}

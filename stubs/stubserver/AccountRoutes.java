/*
 * Part of the stand-in for the app's backend (see StubServer): the diner's account. Registration
 * adds a diner to the seed users (refusing a taken or malformed e-mail); the profile path answers
 * the signed-in diner's own profile.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class AccountRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("POST", "/api/v1/user/register", request -> register(server, request));
        server.on("GET", "/api/v1/user/profile", request -> profile(server, request));
    }

    private static StubServer.Response register(StubServer server, StubServer.Request request) {
        if (AuthRoutes.tokenOf(server, request) == null) {
            return StubServer.Response.error(401, "invalid_token");
        }
        JsonObject form = request.json();
        String email = string(form, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refusal("INVALID_EMAIL", "email", "Enter a valid e-mail address.");
        }
        if (AuthRoutes.findUser(server, email) != null) {
            return refusal("ALREADY_REGISTERED", "email", "This e-mail address is already registered.");
        }
        String password = string(form, "password");
        if (password == null || password.length() < 6) {
            return refusal("UNKNOWN", "password", "The password needs at least 6 characters.");
        }
        JsonArray users = server.data.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(5001 + users.size()));
        user.addProperty("gpid", String.valueOf(900001 + users.size()));
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("firstName", string(form, "firstName"));
        user.addProperty("lastName", string(form, "lastName"));
        JsonArray phones = form.has("phoneNumbers") && form.get("phoneNumbers").isJsonArray() ? form.getAsJsonArray("phoneNumbers") : null;
        if (phones != null && phones.size() > 0) {
            user.addProperty("phone", string(phones.get(0).getAsJsonObject(), "number"));
        }
        user.addProperty("points", 0);
        users.add(user);
        return StubServer.Response.json(201, new JsonObject());
    }

    /** Only the diner the token was given to may read the profile. */
    private static StubServer.Response profile(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        JsonElement owner = token == null ? null : token.get("user");
        if (owner == null || owner.isJsonNull()) {
            return StubServer.Response.error(401, "invalid_token");
        }
        String email = request.param("email");
        if (email == null || !email.equalsIgnoreCase(owner.getAsString())) {
            return StubServer.Response.error(403, "forbidden");
        }
        JsonObject user = AuthRoutes.findUser(server, email);
        JsonObject profile = new JsonObject();
        profile.addProperty("email", user.get("email").getAsString());
        profile.addProperty("firstName", string(user, "firstName"));
        profile.addProperty("lastName", string(user, "lastName"));
        profile.addProperty("points", user.has("points") ? user.get("points").getAsInt() : 0);
        profile.addProperty("gpid", string(user, "gpid"));
        profile.addProperty("userType", "1");
        if (user.has("phone")) {
            JsonObject phone = new JsonObject();
            phone.addProperty("number", string(user, "phone"));
            phone.addProperty("phoneNumberType", 1);
            profile.add("preferredPhoneNumber", phone);
        }
        return StubServer.Response.json(profile);
    }

    private static StubServer.Response refusal(String error, String field, String message) {
        JsonObject violation = new JsonObject();
        violation.addProperty("field", field);
        violation.addProperty("message", message);
        JsonArray violations = new JsonArray();
        violations.add(violation);
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.add("violations", violations);
        return StubServer.Response.json(error.equals("ALREADY_REGISTERED") ? 409 : 400, body);
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}

/*
 * Part of the stand-in for the app's backend (see StubServer): the diner's account. Registration
 * adds a diner to the seed users (refusing a taken or malformed e-mail), with a password or with a
 * social account, keeping the SMS and marketing e-mail opt-ins; the social path links
 * a social account (provider and its user id) to the signed-in diner, who can then sign in with it
 * (see AuthRoutes). The passwordless second step tells how a diner proves who they are: a diner
 * with a password uses it; one without gets a code by e-mail, tied to a new correlation id, and
 * signs in with it once (the token path's "passwordless" grant). The
 * reCAPTCHA path accepts each token of the device check once (Google's check of the token can't be
 * reached from here).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class AccountRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("POST", "/api/v1/user/register", request -> register(server, request));
        server.on("POST", "/api/v1/user/social", request -> link(server, request));
        server.on("POST", "/api/v1/passwordless/secondStep", request -> secondStep(server, request));
        server.on("POST", "/api/v1/whitelist/recaptcha", request -> recaptcha(server, request));
    }

    private static StubServer.Response recaptcha(StubServer server, StubServer.Request request) {
        String token = string(request.json(), "token");
        if (!server.data.has("recaptchaTokens")) {
            server.data.add("recaptchaTokens", new JsonArray());
        }
        JsonArray used = server.data.getAsJsonArray("recaptchaTokens");
        if (token == null || token.isEmpty() || used.contains(new com.google.gson.JsonPrimitive(token))) {
            return StubServer.Response.error(400, "invalid recaptcha token");
        }
        used.add(token);
        return StubServer.Response.json(new JsonObject());
    }

    private static StubServer.Response secondStep(StubServer server, StubServer.Request request) {
        JsonObject user = AuthRoutes.findUser(server, string(request.json(), "email"));
        if (user == null) {
            return StubServer.Response.error(404, "unknown e-mail");
        }
        JsonObject answer = new JsonObject();
        if (user.has("password")) {
            answer.addProperty("method", "PASSWORD");
        } else {
            String correlationId = java.util.UUID.randomUUID().toString();
            user.addProperty("passwordlessCorrelationId", correlationId);
            // The code that the e-mail would carry: kept with the diner until it is used.
            user.addProperty("passwordlessCode", String.format(java.util.Locale.US, "%06d", new java.security.SecureRandom().nextInt(1000000)));
            answer.addProperty("method", "EMAIL_2FA");
            answer.addProperty("correlationId", correlationId);
        }
        return StubServer.Response.json(answer);
    }

    /** Whether the code is the one sent for that correlation id; a matching code is used up. */
    static boolean useCode(StubServer server, String email, String correlationId, String code) {
        JsonObject user = AuthRoutes.findUser(server, email);
        if (user == null || code == null || !user.has("passwordlessCode")
                || !user.get("passwordlessCorrelationId").getAsString().equals(correlationId)
                || !user.get("passwordlessCode").getAsString().equals(code)) {
            return false;
        }
        user.remove("passwordlessCode");
        return true;
    }

    /** The social grants of the token path, by the provider they sign in with. */
    static String providerOfGrant(String grant) {
        return "facebook".equals(grant) ? "FACEBOOK" : "google_id".equals(grant) ? "GOOGLEPLUS" : null;
    }

    /** Whether the diner of that e-mail has linked that provider's user id. */
    static boolean hasSocialLink(StubServer server, String email, String provider, String uid) {
        JsonObject user = AuthRoutes.findUser(server, email);
        if (user == null || uid == null || !user.has("socialAccounts")) {
            return false;
        }
        for (JsonElement link : user.getAsJsonArray("socialAccounts")) {
            JsonObject l = link.getAsJsonObject();
            if (provider.equals(string(l, "provider")) && uid.equals(string(l, "uid"))) {
                return true;
            }
        }
        return false;
    }

    private static void addLink(JsonObject user, JsonObject socialAccount) {
        if (!user.has("socialAccounts")) {
            user.add("socialAccounts", new JsonArray());
        }
        JsonObject link = new JsonObject();
        link.addProperty("provider", string(socialAccount, "provider"));
        link.addProperty("uid", string(socialAccount, "uid"));
        user.getAsJsonArray("socialAccounts").add(link);
    }

    private static StubServer.Response link(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        JsonElement owner = token == null ? null : token.get("user");
        if (owner == null || owner.isJsonNull()) {
            return StubServer.Response.error(401, "invalid_token");
        }
        JsonObject account = request.json();
        if (string(account, "provider") == null || string(account, "uid") == null) {
            return StubServer.Response.error(400, "provider and uid are needed");
        }
        addLink(AuthRoutes.findUser(server, owner.getAsString()), account);
        return StubServer.Response.json(new JsonObject());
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
        if (!form.has("password") && !form.has("socialAccount")) {
            return BookingRoutes.registerGuest(server, form);
        }
        if (AuthRoutes.findUser(server, email) != null) {
            return refusal("ALREADY_REGISTERED", "email", "This e-mail address is already registered.");
        }
        String password = string(form, "password");
        JsonObject social = form.has("socialAccount") && form.get("socialAccount").isJsonObject() ? form.getAsJsonObject("socialAccount") : null;
        if (social == null && (password == null || password.length() < 6)) {
            return refusal("UNKNOWN", "password", "The password needs at least 6 characters.");
        }
        JsonArray users = server.data.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(5001 + users.size()));
        user.addProperty("gpid", String.valueOf(900001 + users.size()));
        user.addProperty("email", email);
        if (password != null) {
            user.addProperty("password", password);
        }
        user.addProperty("firstName", string(form, "firstName"));
        user.addProperty("lastName", string(form, "lastName"));
        JsonArray phones = form.has("phoneNumbers") && form.get("phoneNumbers").isJsonArray() ? form.getAsJsonArray("phoneNumbers") : null;
        if (phones != null && phones.size() > 0) {
            user.addProperty("phone", string(phones.get(0).getAsJsonObject(), "number"));
        }
        user.addProperty("points", 0);
        user.addProperty("smsOptIn", form.has("smsOptIn") && form.get("smsOptIn").getAsBoolean());
        user.addProperty("diningFormOptIn", form.has("diningFormOptIn") && form.get("diningFormOptIn").getAsBoolean());
        if (social != null) {
            addLink(user, social);
        }
        users.add(user);
        return StubServer.Response.json(201, new JsonObject());
    }

    /** Only the diner the token was given to may read the profile. */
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

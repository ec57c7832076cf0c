/*
 * Part of the stand-in for the app's backend (see StubServer): the OAuth token endpoint. An implicit
 * grant gets an anonymous token; a password grant gets a diner's token when the e-mail and password
 * match a user of the seed data; a social grant (the provider's key) when the diner has linked that
 * provider's user id (see AccountRoutes). Tokens are kept in memory and expire after TOKEN_LIFETIME_MS.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

public final class AuthRoutes implements StubServer.Routes {
    /** The app reads expires_in as milliseconds. */
    static final long TOKEN_LIFETIME_MS = 60L * 60L * 1000L;

    @Override
    public void register(StubServer server) {
        server.on("POST", "/api/v1/oauth/token", request -> token(server, request));
    }

    private static StubServer.Response token(StubServer server, StubServer.Request request) {
        JsonObject body = request.json();
        String grant = field(body, request, "grant_type");
        String clientId = field(body, request, "client_id");
        if (clientId == null || clientId.isEmpty()) {
            return StubServer.Response.error(401, "invalid_client");
        }
        String user = null;
        if ("password".equals(grant)) {
            user = field(body, request, "username");
            JsonObject match = findUser(server, user);
            if (match == null || !match.has("password") || !match.get("password").getAsString().equals(field(body, request, "password"))) {
                return StubServer.Response.error(401, "invalid_grant");
            }
        } else if (AccountRoutes.providerOfGrant(grant) != null) {
            user = field(body, request, "username");
            if (!AccountRoutes.hasSocialLink(server, user, AccountRoutes.providerOfGrant(grant), field(body, request, "social_uid"))) {
                return StubServer.Response.error(401, "invalid_grant");
            }
        } else if ("passwordless".equals(grant)) {
            user = field(body, request, "username");
            if (!AccountRoutes.useCode(server, user, field(body, request, "social_uid"), field(body, request, "password"))) {
                return StubServer.Response.error(401, "invalid_grant");
            }
        } else if (!"implicit".equals(grant)) {
            return StubServer.Response.error(400, "unsupported_grant_type");
        }
        String token = UUID.randomUUID().toString();
        JsonObject stored = new JsonObject();
        stored.addProperty("user", user);
        stored.addProperty("expires", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        tokens(server).add(token, stored);

        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", TOKEN_LIFETIME_MS);
        answer.addProperty("scope", user == null ? "anonymous" : "user");
        return StubServer.Response.json(answer);
    }

    /**
     * The stored token that the request's Authorization header carries, or null when it carries none,
     * an unknown one or an expired one.
     */
    public static JsonObject tokenOf(StubServer server, StubServer.Request request) {
        String header = request.header("Authorization");
        if (header == null || header.indexOf(' ') < 0) {
            return null;
        }
        JsonElement stored = tokens(server).get(header.substring(header.indexOf(' ') + 1).trim());
        if (stored == null || stored.getAsJsonObject().get("expires").getAsLong() < System.currentTimeMillis()) {
            return null;
        }
        return stored.getAsJsonObject();
    }

    static JsonObject findUser(StubServer server, String email) {
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject tokens(StubServer server) {
        if (!server.data.has("tokens")) {
            server.data.add("tokens", new JsonObject());
        }
        return server.data.getAsJsonObject("tokens");
    }

    /** A field of a JSON body, or of a form body. */
    private static String field(JsonObject body, StubServer.Request request, String name) {
        if (body.has(name) && !body.get(name).isJsonNull()) {
            return body.get(name).getAsString();
        }
        Map<String, String> form = request.body.startsWith("{") ? null : request.form();
        return form != null ? form.get(name) : null;
    }
}

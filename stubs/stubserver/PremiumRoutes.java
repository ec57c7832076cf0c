/*
 * Part of the stand-in for the app's backend (see StubServer): premium access.
 * The app's Retrofit services name JSON fields in Pascal case (StripeToken, IgnorePointsCheck, Error).
 * - Verifying a card: the card processor's token (see PaymentsRoutes) of a card whose first six
 *   digits belong to a programme of the seed's "premiumAccessProgrammes" makes the signed-in diner
 *   a member of that programme ("premiumAccess" on the seed user, in the profile too); a card of
 *   no programme is refused with INVALID_PARTNER, an unknown token with INVALID_CARD.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PremiumRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("POST", "/api/v1/premiumAccess/verifyCard", request -> verifyCard(server, request));
    }

    private static StubServer.Response refusal(String error) {
        JsonObject body = new JsonObject();
        body.addProperty("IgnorePointsCheck", false);
        body.addProperty("Error", error);
        return StubServer.Response.json(400, body);
    }

    private static StubServer.Response verifyCard(StubServer server, StubServer.Request request) {
        JsonObject user = PaymentsRoutes.signedIn(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        JsonElement token = request.json().get("StripeToken");
        JsonObject card = PaymentsRoutes.tokenisedCard(server, token != null ? token.getAsString() : null);
        if (card == null) {
            return refusal("INVALID_CARD");
        }
        String bin = card.get("bin").getAsString();
        for (JsonElement e : server.data.getAsJsonArray("premiumAccessProgrammes")) {
            JsonObject programme = e.getAsJsonObject();
            for (JsonElement b : programme.getAsJsonArray("bins")) {
                if (b.getAsString().equals(bin)) {
                    JsonObject access = new JsonObject();
                    access.addProperty("ignorePointsCheck", true);
                    user.add("premiumAccess", access);
                    JsonObject body = new JsonObject();
                    body.addProperty("IgnorePointsCheck", true);
                    return StubServer.Response.json(body);
                }
            }
        }
        return refusal("INVALID_PARTNER");
    }
}

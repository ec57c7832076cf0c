/*
 * Part of the stand-in for the app's backend (see StubServer): experiences.
 * - An experience's details: its restaurant with the restaurant's experiences (seed
 *   "restaurants[].experiences") as offers, price per guest in minor units.
 * - Its availability: the restaurant's slots at the asked time (as the profile answers them),
 *   none free for a party larger than the experience seats.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ExperienceRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("GET", "/api/v1/experiences/{rid}/{experienceId}", request -> detail(server,
                Integer.parseInt(request.param("rid")), Integer.parseInt(request.param("experienceId"))));
        server.on("POST", "/api/v1/experiences/availability", request -> availability(server, request.json()));
    }

    private static StubServer.Response detail(StubServer server, int rid, int experienceId) {
        JsonObject r = ProfileRoutes.restaurant(server, rid);
        if (r == null || experience(r, experienceId) == null) {
            return StubServer.Response.error(404, "no such experience");
        }
        JsonObject out = new JsonObject();
        out.addProperty("Id", rid);
        out.addProperty("Name", r.get("name").getAsString());
        out.addProperty("City", r.getAsJsonObject("address").get("city").getAsString());
        JsonArray offers = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("experiences")) {
            JsonObject x = e.getAsJsonObject();
            JsonObject price = new JsonObject();
            price.addProperty("BaseCoverPrice", x.get("price").getAsInt());
            price.addProperty("Divisor", 100);
            price.addProperty("CurrencyCode", x.get("currency").getAsString());
            price.addProperty("PrePaymentRequired", x.get("prepaid").getAsBoolean());
            JsonObject offer = new JsonObject();
            offer.addProperty("Id", x.get("id").getAsInt());
            offer.addProperty("Name", x.get("name").getAsString());
            offer.addProperty("Description", x.get("description").getAsString());
            offer.add("PricePerCover", price);
            offers.add(offer);
        }
        out.add("Offers", offers);
        return StubServer.Response.json(out);
    }

    private static StubServer.Response availability(StubServer server, JsonObject body) {
        JsonArray rids = body.getAsJsonArray("Rids");
        JsonObject r = rids == null || rids.size() == 0 ? null : ProfileRoutes.restaurant(server, rids.get(0).getAsInt());
        JsonObject x = r == null || !body.has("ExperienceID") ? null : experience(r, body.get("ExperienceID").getAsInt());
        if (x == null) {
            return StubServer.Response.error(404, "no such experience");
        }
        int party = body.get("PartySize").getAsInt();
        // A party the experience can't seat gets no free slot (party 0 fits no table).
        int seated = party <= x.get("maxPartySize").getAsInt() ? party : 0;
        // The app's Gson may write a boolean as true/false or as 1/0.
        String includeNext = body.has("IncludeNextAvailable") ? body.get("IncludeNextAvailable").getAsString() : "";
        boolean next = "true".equals(includeNext) || "1".equals(includeNext);
        return StubServer.Response.json(ProfileRoutes.availabilityOf(server, r, body.get("DateTime").getAsString(), seated, next));
    }

    private static JsonObject experience(JsonObject r, int id) {
        if (r.has("experiences")) {
            for (JsonElement e : r.getAsJsonArray("experiences")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }
}

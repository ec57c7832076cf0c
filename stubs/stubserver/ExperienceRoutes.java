/*
 * Part of the stand-in for the app's backend (see StubServer): experiences.
 * - An experience's details: its restaurant with the restaurant's experiences (seed
 *   "restaurants[].experiences") as offers, price per guest in minor units, and the add-ons each
 *   offers (seed "addOns"); the restaurant's profile lists the same offers.
 * - Its availability: the restaurant's slots at the asked time (as the profile answers them),
 *   none free for a party larger than the experience seats.
 *   An experience priced by guest type (seed "priceTypes": id, name, price) lists its types too.
 * - Its totals for a booking: the price per guest times the party (or, for the guest types the
 *   booking names, each type's price times its guests, who must add up to the party), the add-ons picked (seed
 *   "addOns" of the experience, by id), less a points discount (100 points are 1.00, never more
 *   than the subtotal), the experience's service fee and tax (seed "serviceFeePercent",
 *   "taxPercent") on what is left, and the total with each tip the experience offers (seed
 *   "tipPercents", on the subtotal) or with the diner's own tip (a percent, or an amount with no
 *   percent), whose percent the answer names (customTipPercent). Amounts in minor units.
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
        server.on("POST", "/api/v1/experiences/{rid}/totals", request -> totals(server,
                Integer.parseInt(request.param("rid")), request.json()));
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
        out.add("Offers", offers(r));
        return StubServer.Response.json(out);
    }

    /** The restaurant's experiences as its offers (the details and the profile list them). */
    static JsonArray offers(JsonObject r) {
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
            offer.addProperty("OffersOptionalTip", x.has("tipPercents"));
            if (x.has("priceTypes")) {
                JsonObject details = new JsonObject();
                details.addProperty("CurrencyCode", x.get("currency").getAsString());
                JsonArray types = new JsonArray();
                for (JsonElement t : x.getAsJsonArray("priceTypes")) {
                    JsonObject type = new JsonObject();
                    type.add("Id", t.getAsJsonObject().get("id"));
                    type.add("Name", t.getAsJsonObject().get("name"));
                    type.add("Price", t.getAsJsonObject().get("price"));
                    types.add(type);
                }
                details.add("PriceTypes", types);
                offer.add("PriceDetails", details);
            }
            if (x.has("addOns")) {
                // The add-ons the checkout offers to pick, none picked yet.
                JsonObject summary = new JsonObject();
                summary.addProperty("Available", "OPTIONAL");
                JsonArray addOns = new JsonArray();
                for (JsonElement a : x.getAsJsonArray("addOns")) {
                    JsonObject addOn = new JsonObject();
                    addOn.add("ItemID", a.getAsJsonObject().get("id"));
                    addOn.add("Name", a.getAsJsonObject().get("name"));
                    addOns.add(addOn);
                }
                summary.add("AddOns", addOns);
                offer.add("AddOnsSummary", summary);
            }
            offers.add(offer);
        }
        return offers;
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

    private static StubServer.Response totals(StubServer server, int rid, JsonObject body) {
        JsonObject r = ProfileRoutes.restaurant(server, rid);
        JsonObject x = r == null || !body.has("experienceId") ? null : experience(r, body.get("experienceId").getAsInt());
        if (x == null) {
            return StubServer.Response.error(404, "no such experience");
        }
        int party = body.get("partySize").getAsInt();
        if (party < 1 || party > x.get("maxPartySize").getAsInt()) {
            return StubServer.Response.error(400, "the experience does not seat this party");
        }
        int experiencesSubtotal = x.get("price").getAsInt() * party;
        if (body.has("priceTypes") && body.get("priceTypes").isJsonArray() && x.has("priceTypes")) {
            experiencesSubtotal = 0;
            int guests = 0;
            for (JsonElement e : body.getAsJsonArray("priceTypes")) {
                JsonObject picked = e.getAsJsonObject();
                JsonObject type = priceType(x, picked.get("id").getAsInt());
                int quantity = picked.get("quantity").getAsInt();
                if (type == null || quantity < 0) {
                    return StubServer.Response.error(400, "no such guest type");
                }
                experiencesSubtotal += type.get("price").getAsInt() * quantity;
                guests += quantity;
            }
            if (guests != party) {
                return StubServer.Response.error(400, "the guest types do not add up to the party");
            }
        }
        int addOnSubtotal = 0;
        JsonArray addOnsTotals = new JsonArray();
        if (body.has("addOns") && body.get("addOns").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("addOns")) {
                JsonObject picked = e.getAsJsonObject();
                JsonObject addOn = addOn(x, picked.get("itemId").getAsString());
                int quantity = picked.get("quantity").getAsInt();
                if (addOn == null || quantity < 0) {
                    return StubServer.Response.error(400, "no such add-on");
                }
                int subtotal = addOn.get("price").getAsInt() * quantity;
                addOnSubtotal += subtotal;
                JsonObject line = new JsonObject();
                line.addProperty("itemId", addOn.get("id").getAsString());
                line.addProperty("name", addOn.get("name").getAsString());
                line.addProperty("quantity", quantity);
                line.addProperty("subtotal", subtotal);
                addOnsTotals.add(line);
            }
        }
        int subTotal = experiencesSubtotal + addOnSubtotal;
        int points = body.has("pointsForDiscount") && !body.get("pointsForDiscount").isJsonNull()
                ? body.get("pointsForDiscount").getAsInt() : 0;
        int discount = Math.min(points, subTotal);
        double feePercent = x.has("serviceFeePercent") ? x.get("serviceFeePercent").getAsDouble() : 0;
        double taxPercent = x.has("taxPercent") ? x.get("taxPercent").getAsDouble() : 0;
        int fee = (int) Math.round((subTotal - discount) * feePercent / 100);
        int tax = (int) Math.round((subTotal - discount + fee) * taxPercent / 100);
        int total = subTotal - discount + fee + tax;

        JsonArray tips = new JsonArray();
        if (x.has("tipPercents")) {
            for (JsonElement p : x.getAsJsonArray("tipPercents")) {
                tips.add(tip(p.getAsInt(), (int) Math.round(subTotal * p.getAsInt() / 100.0), tax, total));
            }
        }
        Integer customPercent = body.has("customTipPercent") && !body.get("customTipPercent").isJsonNull()
                ? body.get("customTipPercent").getAsInt() : null;
        if (customPercent != null && customPercent > 0) {
            tips.add(tip(customPercent, (int) Math.round(subTotal * customPercent / 100.0), tax, total));
        } else if (body.has("customTipAmount") && !body.get("customTipAmount").isJsonNull()) {
            // a tip given as an amount is that amount, with no percent
            tips.add(tip(0, body.get("customTipAmount").getAsInt(), tax, total));
            customPercent = 0;
        }

        JsonObject totals = new JsonObject();
        totals.addProperty("experiencesSubtotal", experiencesSubtotal);
        totals.addProperty("addOnSubtotal", addOnSubtotal);
        totals.addProperty("subTotal", subTotal);
        totals.addProperty("tax", tax);
        totals.addProperty("total", total);
        JsonObject out = new JsonObject();
        out.addProperty("experienceId", x.get("id").getAsInt());
        out.addProperty("currency", x.get("currency").getAsString());
        out.add("totals", totals);
        out.add("addOnsTotals", addOnsTotals);
        out.add("totalsWithTips", tips);
        if (customPercent != null) {
            out.addProperty("customTipPercent", customPercent);
        }
        if (feePercent > 0) {
            out.add("serviceFees", fee("Service fee", feePercent, fee));
        }
        if (taxPercent > 0) {
            out.add("taxes", fee("Tax", taxPercent, tax));
        }
        JsonArray tiers = new JsonArray();
        for (int tierPoints : new int[]{1000, 2000, 5000}) {
            JsonObject tier = new JsonObject();
            tier.addProperty("points", tierPoints);
            tier.addProperty("amount", tierPoints);
            tiers.add(tier);
        }
        out.add("experienceRedemptionTiers", tiers);
        if (discount > 0) {
            out.addProperty("pointsForDiscountAmount", points);
            out.addProperty("discountAmount", discount);
        }
        return StubServer.Response.json(out);
    }

    private static JsonObject tip(int percent, int tipSubtotal, int tax, int total) {
        JsonObject tip = new JsonObject();
        tip.addProperty("percent", percent);
        tip.addProperty("tipSubtotal", tipSubtotal);
        tip.addProperty("tax", tax);
        tip.addProperty("total", total + tipSubtotal);
        return tip;
    }

    private static JsonArray fee(String title, double percent, int amount) {
        JsonObject fee = new JsonObject();
        fee.addProperty("title", title);
        fee.addProperty("percent", percent);
        fee.addProperty("amount", amount);
        JsonArray fees = new JsonArray();
        fees.add(fee);
        return fees;
    }

    private static JsonObject priceType(JsonObject x, int id) {
        for (JsonElement e : x.getAsJsonArray("priceTypes")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject addOn(JsonObject x, String id) {
        if (x.has("addOns")) {
            for (JsonElement e : x.getAsJsonArray("addOns")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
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

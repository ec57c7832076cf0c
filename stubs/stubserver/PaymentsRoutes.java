/*
 * Part of the stand-in for the app's backend (see StubServer): the payments server (PAYMENTS_HOST)
 * and the card processor that tokenises cards for it.
 * - The card processor (/v1/tokens) checks a card (Luhn check, expiry, CVC) and keeps a one-time
 *   token for it with its brand, last four digits and first six (the issuer's BIN). Its card form
 *   (the address a slot lock names) does the same and hands the token on to the vault handler's
 *   address.
 * - A diner's payment details live on the seed user ("paymentDetails"): registration, cards (added
 *   from a token; one is the default, and deleting the default makes the first card left the
 *   default), discounts from the seed's "promoCodes" (an unknown, expired or already added code is
 *   refused with its error code), the verified phone number (a code, kept with the diner until it
 *   is used, is "texted" to the number), and the notification and tip preferences.
 * - Dining mode: the payment state of a reservation of the diner ("paymentState" on the
 *   reservation, "ticket_not_found" until the restaurant opens the table's check); paying a found
 *   check with the default card settles it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.Locale;
import java.util.Map;

public final class PaymentsRoutes implements StubServer.Routes {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The card processor's publishable key for the app's account, which a slot lock hands on. */
    static final String PUBLISHABLE_KEY = "pk_opentable_android";
    /** The card form's path, which a slot lock names. */
    static final String CARD_FORM = "/v1/cardform";

    @Override
    public void register(StubServer server) {
        server.on("POST", "/v1/tokens", request -> tokenise(server, request));
        server.on("GET", CARD_FORM, request -> cardForm());
        server.on("POST", CARD_FORM, request -> cardFormSent(server, request));
        server.on("GET", "/mobile_vault_handler.aspx", request -> new StubServer.Response(200, "text/html", "<html><body></body></html>"));
        server.on("PUT", "/api/v1/payments/details", request -> preferences(server, request));
        server.on("POST", "/api/v1/payments/cards", request -> addCard(server, request));
        server.on("PUT", "/api/v1/payments/cards/{token}/default", request -> setDefault(server, request));
        server.on("DELETE", "/api/v1/payments/cards/{token}", request -> deleteCard(server, request));
        server.on("POST", "/api/v1/payments/discounts", request -> addDiscount(server, request));
        server.on("POST", "/api/v1/payments/register", request -> registerDiner(server, request));
        server.on("POST", "/api/v1/payments/phone/send", request -> sendCode(server, request));
        server.on("POST", "/api/v1/payments/phone/verify", request -> verifyCode(server, request));
        server.on("GET", "/api/v1/payments/status/{confirmationNumber}", request -> status(server, request));
        server.on("POST", "/api/v1/payments/pay/{confirmationNumber}", request -> pay(server, request));
    }

    static JsonObject signedIn(StubServer server, StubServer.Request request) {
        JsonObject token = AuthRoutes.tokenOf(server, request);
        return token == null || token.get("user").isJsonNull() ? null : AuthRoutes.findUser(server, token.get("user").getAsString());
    }

    private static JsonObject details(JsonObject user) {
        if (!user.has("paymentDetails") || !user.get("paymentDetails").isJsonObject()) {
            JsonObject details = new JsonObject();
            details.addProperty("registrationStatus", "NOT_REGISTERED");
            user.add("paymentDetails", details);
        }
        JsonObject details = user.getAsJsonObject("paymentDetails");
        if (!details.has("cards")) {
            details.add("cards", new JsonArray());
        }
        if (!details.has("discounts")) {
            details.add("discounts", new JsonArray());
        }
        return details;
    }

    private static StubServer.Response error(int status, int code, String key) {
        JsonObject errors = new JsonObject();
        errors.addProperty("error_code", code);
        errors.addProperty("error_msg", key);
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.add("errors", errors);
        return StubServer.Response.json(status, body);
    }

    private static StubServer.Response notSignedIn() {
        return StubServer.Response.error(401, "not signed in");
    }

    // --- the card processor ---

    /** The card kept for a token the processor gave, or null. */
    static JsonObject tokenisedCard(StubServer server, String token) {
        if (token == null || !server.data.has("cardTokens")) {
            return null;
        }
        JsonElement card = server.data.getAsJsonObject("cardTokens").get(token);
        return card != null ? card.getAsJsonObject() : null;
    }

    private static StubServer.Response tokenise(StubServer server, StubServer.Request request) {
        String key = request.header("Authorization");
        // Any Authorization header other than a missing one or a bare "Bearer" passes here,
        // whatever key it names. Stripe checks the key itself and answers an unknown or malformed
        // key with 401.
        if (key == null || key.trim().equals("Bearer")) {
            return StubServer.Response.error(401, "no publishable key");
        }
        JsonObject body = token(server, request.form());
        return body == null ? StubServer.Response.error(402, "card declined") : StubServer.Response.json(body);
    }

    /** A one-time token for the card of the form's fields (card[number] ...), or null when declined. */
    private static JsonObject token(StubServer server, Map<String, String> form) {
        String number = String.valueOf(form.get("card[number]")).replaceAll("[^0-9]", "");
        int month;
        int year;
        try {
            month = Integer.parseInt(form.get("card[exp_month]"));
            year = Integer.parseInt(form.get("card[exp_year]"));
        } catch (NumberFormatException e) {
            return null;
        }
        LocalDate today = LocalDate.now();
        // Stripe accepts a two- or four-digit expiry year. Here the year is compared as written
        // with today's four-digit year, so a two-digit year such as 27 counts as expired and the
        // card is declined.
        boolean expired = year < today.getYear() || (year == today.getYear() && month < today.getMonthValue());
        // A card sent without card[cvc] is declined here, because String.valueOf turns the missing
        // value into "null", which fails the pattern. Stripe makes a token without a CVC.
        if (number.length() < 13 || !luhn(number) || month < 1 || month > 12 || expired
                || !String.valueOf(form.get("card[cvc]")).matches("\\d{3,4}")) {
            return null;
        }
        if (!server.data.has("cardTokens")) {
            server.data.add("cardTokens", new JsonObject());
        }
        String id = "tok_" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        JsonObject card = new JsonObject();
        card.addProperty("brand", brand(number));
        card.addProperty("last4", number.substring(number.length() - 4));
        card.addProperty("bin", number.substring(0, 6));
        server.data.getAsJsonObject("cardTokens").add(id, card);
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.add("card", card);
        return body;
    }

    /** The card form that a slot lock names (creditCardLockURL): a card's fields, sent to itself. */
    private static StubServer.Response cardForm() {
        StringBuilder html = new StringBuilder("<html><body><form method=\"post\">");
        for (String field : new String[] {"number", "exp_month", "exp_year", "cvc"}) {
            html.append("<input name=\"card[").append(field).append("]\" placeholder=\"").append(field).append("\"/>");
        }
        return new StubServer.Response(200, "text/html", html.append("<input type=\"submit\"/></form></body></html>").toString());
    }

    /**
     * The card form sent: the card is kept as a token and the page goes on to the vault handler's
     * address with the customer's card (or its errors) in the query, as the app reads it.
     */
    private static StubServer.Response cardFormSent(StubServer server, StubServer.Request request) {
        JsonObject token = token(server, request.form());
        String query;
        if (token == null) {
            query = "errors=card_declined&http_status=402";
        } else {
            String id = token.get("id").getAsString();
            long time = System.currentTimeMillis() / 1000;
            query = "customer[uuid]=" + id + "&customer[payment_method][uuid]=" + id
                    + "&customer[payment_method][last_4]=" + token.getAsJsonObject("card").get("last4").getAsString()
                    + "&http_status=200&hash=" + Integer.toHexString((id + time).hashCode()) + "&time=" + time;
        }
        return new StubServer.Response(200, "text/html",
                "<html><body><script>location.replace('/mobile_vault_handler.aspx?" + query + "');</script></body></html>");
    }

    private static String brand(String n) {
        if (n.startsWith("4")) {
            return "Visa";
        } else if (n.matches("^(5[1-5]|2[2-7]).*")) {
            return "MasterCard";
        } else if (n.matches("^3[47].*")) {
            return "American Express";
        } else if (n.matches("^(6011|65).*")) {
            return "Discover";
        }
        // Numbers of brands that are not listed, such as JCB or Diners Club, come back as "Card".
        // Stripe names those brands and uses "Unknown" for a card it cannot place.
        return "Card";
    }

    private static boolean luhn(String number) {
        int sum = 0;
        boolean dbl = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (dbl) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    // --- payment details ---

    private static StubServer.Response preferences(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject details = details(user);
        JsonObject body = request.json();
        for (String field : new String[] {"notificationPreference", "tipCalculationPreference"}) {
            if (body.has(field)) {
                details.add(field, body.get(field));
            }
        }
        return StubServer.Response.json(details);
    }

    private static StubServer.Response addCard(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        String token = request.json().has("token") ? request.json().get("token").getAsString() : null;
        JsonObject tokenised = tokenisedCard(server, token);
        if (tokenised == null || tokenised.has("used")) {
            return error(400, 701, "invalid_card_token");
        }
        tokenised.addProperty("used", true);
        JsonObject details = details(user);
        JsonArray cards = details.getAsJsonArray("cards");
        JsonObject card = new JsonObject();
        card.addProperty("token", "card_" + token.substring(4));
        card.add("type", tokenised.get("brand"));
        card.addProperty("number", "**** " + tokenised.get("last4").getAsString());
        card.addProperty("defaultCard", cards.size() == 0);
        cards.add(card);
        // A card moves the diner on to the phone step, also one added first (the setup wizard).
        if ("CARD_INFO_MISSING".equals(status(details)) || "NOT_REGISTERED".equals(status(details))) {
            details.addProperty("registrationStatus", "PHONE_NUMBER_MISSING");
        }
        return StubServer.Response.json(card);
    }

    private static String status(JsonObject details) {
        return details.has("registrationStatus") ? details.get("registrationStatus").getAsString() : "NOT_REGISTERED";
    }

    private static JsonObject card(JsonObject details, String token) {
        for (JsonElement e : details.getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static StubServer.Response setDefault(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject details = details(user);
        if (card(details, request.param("token")) == null) {
            return error(404, 702, "card_not_found");
        }
        for (JsonElement e : details.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("defaultCard", c.get("token").getAsString().equals(request.param("token")));
        }
        return StubServer.Response.json(details);
    }

    private static StubServer.Response deleteCard(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject details = details(user);
        JsonObject card = card(details, request.param("token"));
        if (card == null) {
            return error(404, 702, "card_not_found");
        }
        JsonArray cards = details.getAsJsonArray("cards");
        cards.remove(card);
        if (card.get("defaultCard").getAsBoolean() && cards.size() > 0) {
            cards.get(0).getAsJsonObject().addProperty("defaultCard", true);
        }
        return StubServer.Response.json(details);
    }

    private static StubServer.Response addDiscount(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        String code = request.json().has("code") ? request.json().get("code").getAsString() : "";
        JsonObject promo = null;
        if (server.data.has("promoCodes")) {
            for (JsonElement e : server.data.getAsJsonArray("promoCodes")) {
                if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) {
                    promo = e.getAsJsonObject();
                }
            }
        }
        if (promo == null) {
            return error(404, 601, "promo_not_found");
        }
        if (OffsetDateTime.parse(promo.get("valid_until").getAsString()).isBefore(OffsetDateTime.now())) {
            return error(400, 602, "promo_expired");
        }
        JsonArray discounts = details(user).getAsJsonArray("discounts");
        for (JsonElement e : discounts) {
            if (e.getAsJsonObject().get("id").getAsString().equals(promo.get("id").getAsString())) {
                return error(409, 603, "promo_already_added");
            }
        }
        JsonObject discount = promo.deepCopy();
        discount.addProperty("is_active", true);
        discount.addProperty("is_valid", true);
        discounts.add(discount);
        return StubServer.Response.json(discount);
    }

    private static StubServer.Response registerDiner(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject details = details(user);
        if (!"NOT_REGISTERED".equals(status(details))) {
            return error(400, 801, "already_registered");
        }
        details.addProperty("registrationStatus", "CARD_INFO_MISSING");
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        return StubServer.Response.json(body);
    }

    private static StubServer.Response sendCode(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject body = request.json();
        if (!body.has("phone_number") || body.get("phone_number").getAsString().replaceAll("[^0-9]", "").length() < 7) {
            return error(400, 901, "invalid_phone_number");
        }
        // The code that the text message would carry: kept with the diner until it is used.
        JsonObject pending = new JsonObject();
        pending.add("number", body.get("phone_number"));
        pending.addProperty("code", String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
        user.add("pendingPhone", pending);
        JsonObject details = details(user);
        if ("REGISTERED".equals(status(details)) || "PHONE_NUMBER_MISSING".equals(status(details))) {
            details.addProperty("registrationStatus", "PHONE_NUMBER_NOT_VALIDATED");
        }
        return StubServer.Response.json(details);
    }

    private static StubServer.Response verifyCode(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject body = request.json();
        JsonObject pending = user.has("pendingPhone") ? user.getAsJsonObject("pendingPhone") : null;
        if (pending == null || !body.has("code") || !pending.get("code").getAsString().equals(body.get("code").getAsString())
                || !pending.get("number").getAsString().equals(body.get("phone_number").getAsString())) {
            return error(400, 902, "invalid_code");
        }
        user.remove("pendingPhone");
        JsonObject details = details(user);
        details.add("phoneNumber", pending.get("number"));
        if (details.getAsJsonArray("cards").size() > 0 && !"NOT_REGISTERED".equals(status(details))) {
            details.addProperty("registrationStatus", "REGISTERED");
        }
        return StubServer.Response.json(details);
    }

    // --- dining mode ---

    private static JsonObject reservation(StubServer server, JsonObject user, String confirmationNumber) {
        if (server.data.has("reservations")) {
            for (JsonElement e : server.data.getAsJsonArray("reservations")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("confirmationNumber").getAsString().equals(confirmationNumber)
                        && user.get("gpid").getAsString().equals(r.get("gpid").getAsString())) {
                    return r;
                }
            }
        }
        return null;
    }

    private static StubServer.Response state(JsonObject r) {
        JsonObject body = new JsonObject();
        body.addProperty("payment_state", r.has("paymentState") ? r.get("paymentState").getAsString() : "ticket_not_found");
        return StubServer.Response.json(body);
    }

    private static StubServer.Response status(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject r = reservation(server, user, request.param("confirmationNumber"));
        return r == null ? StubServer.Response.error(404, "no such reservation of this diner") : state(r);
    }

    private static StubServer.Response pay(StubServer server, StubServer.Request request) {
        JsonObject user = signedIn(server, request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject r = reservation(server, user, request.param("confirmationNumber"));
        if (r == null) {
            return StubServer.Response.error(404, "no such reservation of this diner");
        }
        boolean hasDefault = false;
        for (JsonElement e : details(user).getAsJsonArray("cards")) {
            hasDefault |= e.getAsJsonObject().get("defaultCard").getAsBoolean();
        }
        if (!r.has("paymentState") || !"ticket_found".equals(r.get("paymentState").getAsString()) || !hasDefault) {
            return error(402, 1001, "payment_declined");
        }
        r.addProperty("paymentState", "payment_done");
        return state(r);
    }
}

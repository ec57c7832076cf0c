/*
 * Part of the stand-in for the app's backend (see StubServer): the loyalty programme and the
 * dining programmes.
 * - A diner's loyalty status is worked out from the seed: a member ("inLoyaltyProgram") is Gold
 *   once this calendar year holds the seed's "loyaltyProgramme.goldReservations" reservations
 *   already dined (the diner's reservations in the data, those booked since included), else
 *   Regular; Gold lasts to the end of next year. Points are the seed user's "points".
 * - Enrolment makes the signed-in diner a member and answers the new status.
 * - The redemption page (HOST/redeem) names the reward and the points it costs; points buy a
 *   reward only at one of the redemption tiers.
 * - Programme eligibility: the signed-in diner's verified dining programmes (seed "diningPrograms").
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class RewardsRoutes implements StubServer.Routes {
    static final int[] REDEMPTION_TIERS = {1000, 2000, 5000, 10000};

    @Override
    public void register(StubServer server) {
        server.on("GET", "/api/v1/loyalty/status", request -> status(server, request));
        server.on("POST", "/api/v1/loyalty/enroll", request -> enroll(server, request));
        server.on("GET", "/redeem", request -> redeem(request));
        server.on("GET", "/api/v1/diningprograms/eligibility", request -> eligibility(server, request));
    }

    private static StubServer.Response status(StubServer server, StubServer.Request request) {
        JsonObject user = PaymentsRoutes.signedIn(server, request);
        return user == null ? StubServer.Response.error(401, "not signed in") : StubServer.Response.json(loyaltyStatus(server, user));
    }

    private static StubServer.Response enroll(StubServer server, StubServer.Request request) {
        JsonObject user = PaymentsRoutes.signedIn(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        user.addProperty("inLoyaltyProgram", true);
        return StubServer.Response.json(loyaltyStatus(server, user));
    }

    /** The diner's loyalty status as the profile and the loyalty service give it. */
    static JsonObject loyaltyStatus(StubServer server, JsonObject user) {
        int required = server.data.getAsJsonObject("loyaltyProgramme").get("goldReservations").getAsInt();
        Calendar now = Calendar.getInstance();
        int completed = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT);
        if (server.data.has("reservations")) {
            for (JsonElement e : server.data.getAsJsonArray("reservations")) {
                JsonObject r = e.getAsJsonObject();
                if (!r.has("gpid") || !r.get("gpid").getAsString().equals(user.get("gpid").getAsString())) {
                    continue;
                }
                try {
                    Calendar when = Calendar.getInstance();
                    when.setTime(format.parse(r.get("dateTime").getAsString()));
                    if (when.get(Calendar.YEAR) == now.get(Calendar.YEAR) && when.before(now)) {
                        completed++;
                    }
                } catch (java.text.ParseException ignored) {
                    // a reservation without a readable time doesn't count
                }
            }
        }
        boolean member = user.has("inLoyaltyProgram") && user.get("inLoyaltyProgram").getAsBoolean();
        JsonObject status = new JsonObject();
        if (member) {
            status.addProperty("tierStatus", completed >= required ? "Gold" : "Regular");
        }
        status.addProperty("points", user.get("points").getAsLong());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String yearEnd = endOfYear(now.get(Calendar.YEAR), iso);
        JsonObject current = new JsonObject();
        current.addProperty("requiredReservations", required);
        current.addProperty("completedReservations", completed);
        current.addProperty("windowEndDate", yearEnd);
        status.add("currentTierProgress", current);
        JsonObject next = current.deepCopy();
        next.addProperty("completedReservations", Math.min(completed, required));
        next.addProperty("expirationDate", endOfYear(now.get(Calendar.YEAR) + 1, iso));
        status.add("nextTierProgress", next);
        return status;
    }

    private static String endOfYear(int year, SimpleDateFormat format) {
        Calendar end = Calendar.getInstance(format.getTimeZone());
        end.set(year, Calendar.DECEMBER, 31, 23, 59, 0);
        return format.format(end.getTime());
    }

    private static StubServer.Response redeem(StubServer.Request request) {
        String reward = request.param("reward");
        String what = "pointredemption".equals(reward) ? "dining credit" : "amazon".equals(reward) ? "a gift card" : null;
        int points;
        try {
            points = Integer.parseInt(request.param("points"));
        } catch (NumberFormatException e) {
            points = 0;
        }
        boolean tier = false;
        for (int t : REDEMPTION_TIERS) {
            tier |= t == points;
        }
        if (what == null || !tier) {
            return new StubServer.Response(400, "text/html; charset=utf-8", "<html><body><p>No such reward</p></body></html>");
        }
        return new StubServer.Response(200, "text/html; charset=utf-8",
                "<html><body><h1>Redeem " + points + " points for " + what + "</h1></body></html>");
    }

    private static StubServer.Response eligibility(StubServer server, StubServer.Request request) {
        JsonObject user = PaymentsRoutes.signedIn(server, request);
        if (user == null) {
            return StubServer.Response.error(401, "not signed in");
        }
        return StubServer.Response.json(user.getAsJsonObject("diningPrograms"));
    }
}

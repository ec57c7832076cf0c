/*
 * Part of the stand-in for the app's backend (see StubServer): takeout. A restaurant of the seed data
 * with a "takeout" entry serves its takeout menu, its pickup times (every pickup interval of its
 * opening hours from now plus its preparation time), the total of a cart computed from the menu's
 * prices of its items and their modifiers plus tax, and placed pickup orders, which it refuses while
 * an item is out of stock. Placed orders are kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

public final class TakeoutRoutes implements StubServer.Routes {
    /** Pickup times are offered over this many days, at most this many of them. */
    static final int PICKUP_DAYS = 7;
    static final int PICKUP_MAX = 24;

    @Override
    public void register(StubServer server) {
        server.on("GET", "/api/v1/takeout/{rid}/menu", request -> menu(server, request.param("rid")));
        server.on("GET", "/api/v1/takeout/{rid}/availability", request -> availability(server, request.param("rid")));
        server.on("POST", "/api/v1/takeout/{rid}/total", request -> total(server, request.param("rid"), request.json(), false));
        server.on("POST", "/api/v1/takeout/{rid}/order", request -> total(server, request.param("rid"), request.json(), true));
    }

    /** The profile's takeout fields: whether it takes orders, its menu and its first pickup time. */
    static void addProfileFields(StubServer server, JsonObject r, JsonObject profile) {
        JsonObject takeout = r.getAsJsonObject("takeout");
        profile.addProperty("IsTakeoutEnabled", takeout != null);
        if (takeout == null) {
            return;
        }
        profile.add("TakeoutMenuPreview", menus(r));
        JsonObject summary = new JsonObject();
        JsonArray slots = pickupTimes(r);
        if (slots.size() > 0) {
            summary.add("FirstAvailableTimeslot", slots.get(0));
        }
        summary.addProperty("LeadTime", takeout.get("leadTimeMinutes").getAsInt());
        profile.getAsJsonObject("Availability").add("TakeoutSummary", summary);
    }

    private static StubServer.Response menu(StubServer server, String rid) {
        JsonObject r = takeoutRestaurant(server, rid);
        if (r == null) {
            return StubServer.Response.error(404, "no takeout at this restaurant");
        }
        JsonObject out = new JsonObject();
        out.add("Menus", menus(r));
        return StubServer.Response.json(out);
    }

    private static StubServer.Response availability(StubServer server, String rid) {
        JsonObject r = takeoutRestaurant(server, rid);
        if (r == null) {
            return StubServer.Response.error(404, "no takeout at this restaurant");
        }
        JsonObject out = new JsonObject();
        out.add("TimeSlots", pickupTimes(r));
        out.addProperty("LeadTime", r.getAsJsonObject("takeout").get("leadTimeMinutes").getAsInt());
        return StubServer.Response.json(out);
    }

    /**
     * Prices the cart: each item at its menu price plus its modifiers' prices, times its quantity;
     * then tax. Placing the order also checks stock and keeps the order.
     */
    private static StubServer.Response total(StubServer server, String rid, JsonObject body, boolean place) {
        JsonObject r = takeoutRestaurant(server, rid);
        if (r == null) {
            return StubServer.Response.error(404, "no takeout at this restaurant");
        }
        JsonObject takeout = r.getAsJsonObject("takeout");
        JsonArray requested = body.has("Items") ? body.getAsJsonArray("Items") : new JsonArray();
        if (place && requested.size() == 0) {
            return StubServer.Response.error(400, "the order is empty");
        }
        JsonArray items = new JsonArray();
        long subTotal = 0;
        for (JsonElement e : requested) {
            JsonObject wanted = e.getAsJsonObject();
            JsonObject dish = dish(takeout, wanted.get("Id").getAsString());
            if (dish == null) {
                return StubServer.Response.error(400, "no such item: " + wanted.get("Id").getAsString());
            }
            if (place && !dish.get("inStock").getAsBoolean()) {
                return StubServer.Response.error(409, dish.get("name").getAsString() + " is out of stock");
            }
            long unit = dish.get("price").getAsLong();
            JsonArray modifiers = new JsonArray();
            if (wanted.has("Modifiers") && wanted.get("Modifiers").isJsonArray()) {
                for (JsonElement m : wanted.getAsJsonArray("Modifiers")) {
                    JsonObject modifier = modifier(dish, m.getAsJsonObject().get("Id").getAsString());
                    if (modifier == null) {
                        return StubServer.Response.error(400, "no such modifier for " + dish.get("name").getAsString());
                    }
                    unit += modifier.get("price").getAsLong();
                    JsonObject chosen = new JsonObject();
                    chosen.addProperty("Id", modifier.get("id").getAsString());
                    chosen.addProperty("Name", modifier.get("name").getAsString());
                    modifiers.add(chosen);
                }
            }
            long quantity = wanted.get("Quantity").getAsLong();
            JsonObject item = new JsonObject();
            item.addProperty("Id", dish.get("id").getAsString());
            item.addProperty("Name", dish.get("name").getAsString());
            item.addProperty("Quantity", quantity);
            item.addProperty("Price", unit);
            item.addProperty("Total", unit * quantity);
            item.add("Modifiers", modifiers);
            items.add(item);
            subTotal += unit * quantity;
        }
        long tax = Math.round(subTotal * takeout.get("taxRate").getAsDouble());
        JsonObject totals = new JsonObject();
        totals.addProperty("SubTotal", subTotal);
        totals.addProperty("Tip", 0);
        totals.addProperty("Tax", tax);
        totals.addProperty("Total", subTotal + tax);
        JsonObject out = new JsonObject();
        out.add("Items", items);
        out.addProperty("Currency", takeout.get("currency").getAsString());
        out.add("Totals", totals);
        if (place) {
            if (!server.data.has("takeoutOrders")) {
                server.data.add("takeoutOrders", new JsonArray());
            }
            JsonArray orders = server.data.getAsJsonArray("takeoutOrders");
            out.addProperty("OrderNumber", "TO-" + (1001 + orders.size()));
            out.addProperty("PickupTime", body.has("PickupTime") ? body.get("PickupTime").getAsString() : null);
            out.add("Card", new JsonObject());
            JsonObject kept = out.deepCopy();
            kept.addProperty("RestaurantID", Integer.parseInt(rid));
            orders.add(kept);
        }
        return StubServer.Response.json(out);
    }

    /** Every pickup interval of the opening hours, from now plus the preparation time. */
    static JsonArray pickupTimes(JsonObject r) {
        JsonObject takeout = r.getAsJsonObject("takeout");
        int step = takeout.get("pickupIntervalMinutes").getAsInt();
        LocalDateTime earliest = LocalDateTime.now().plusMinutes(takeout.get("leadTimeMinutes").getAsInt());
        JsonArray out = new JsonArray();
        for (int d = 0; d < PICKUP_DAYS && out.size() < PICKUP_MAX; d++) {
            LocalDateTime day = earliest.plusDays(d);
            String weekday = day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ROOT).toLowerCase(Locale.ROOT);
            for (JsonElement e : r.getAsJsonObject("openingHours").getAsJsonArray(weekday)) {
                LocalDateTime open = day.toLocalDate().atTime(LocalTime.parse(e.getAsJsonObject().get("open").getAsString()));
                LocalDateTime close = day.toLocalDate().atTime(LocalTime.parse(e.getAsJsonObject().get("close").getAsString()));
                for (LocalDateTime t = open; t.isBefore(close) && out.size() < PICKUP_MAX; t = t.plusMinutes(step)) {
                    if (t.isBefore(earliest.truncatedTo(ChronoUnit.MINUTES))) {
                        continue;
                    }
                    JsonObject slot = new JsonObject();
                    slot.addProperty("DateTime", t.format(ProfileRoutes.MINUTES));
                    slot.addProperty("Available", true);
                    out.add(slot);
                }
            }
        }
        return out;
    }

    private static JsonArray menus(JsonObject r) {
        JsonArray groups = new JsonArray();
        for (JsonElement g : r.getAsJsonObject("takeout").getAsJsonArray("menu")) {
            JsonObject group = new JsonObject();
            group.addProperty("Name", g.getAsJsonObject().get("group").getAsString());
            JsonArray items = new JsonArray();
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject dish = i.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("Id", dish.get("id").getAsString());
                item.addProperty("Name", dish.get("name").getAsString());
                item.addProperty("Description", dish.get("description").getAsString());
                item.addProperty("Price", dish.get("price").getAsLong());
                item.addProperty("InStock", dish.get("inStock").getAsBoolean());
                JsonArray modifiers = new JsonArray();
                for (JsonElement m : dish.getAsJsonArray("modifiers")) {
                    JsonObject modifier = new JsonObject();
                    modifier.addProperty("Id", m.getAsJsonObject().get("id").getAsString());
                    modifier.addProperty("Name", m.getAsJsonObject().get("name").getAsString());
                    modifier.addProperty("Price", m.getAsJsonObject().get("price").getAsLong());
                    modifiers.add(modifier);
                }
                item.add("Modifiers", modifiers);
                items.add(item);
            }
            group.add("Items", items);
            groups.add(group);
        }
        JsonObject menu = new JsonObject();
        menu.addProperty("Id", r.get("id").getAsString());
        menu.addProperty("Name", "Takeout");
        menu.add("Groups", groups);
        JsonArray menus = new JsonArray();
        menus.add(menu);
        return menus;
    }

    private static JsonObject takeoutRestaurant(StubServer server, String rid) {
        JsonObject r;
        try {
            r = ProfileRoutes.restaurant(server, Integer.parseInt(rid));
        } catch (NumberFormatException e) {
            return null;
        }
        return r != null && r.has("takeout") ? r : null;
    }

    private static JsonObject dish(JsonObject takeout, String id) {
        for (JsonElement g : takeout.getAsJsonArray("menu")) {
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                if (i.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return i.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject modifier(JsonObject dish, String id) {
        for (JsonElement m : dish.getAsJsonArray("modifiers")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }
}

/*
 * Part of the stand-in for the app's backend (see StubServer): the outside menu service that the older
 * menu (LocuProvider, LocuMenuFragment) reads, which can't be reached from here. A venue search posts
 * the name of a restaurant ({"name": ...}); the seed restaurant of that name (case aside) is answered
 * with its menus: the dining menu of its "menus" sections and, when it takes orders, its takeout menu,
 * whose modifiers are each dish's options. Keys are lower case with underscores, as the provider reads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Currency;
import java.util.Locale;

public final class LocuRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("POST", "/locu/venue/search", request -> search(server, request.json()));
    }

    private static StubServer.Response search(StubServer server, JsonObject query) {
        String name = query.has("name") ? query.get("name").getAsString() : "";
        for (JsonElement e : server.data.getAsJsonArray("restaurants")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("name").getAsString().equalsIgnoreCase(name.trim())) {
                JsonObject takeout = r.has("takeout") ? r.getAsJsonObject("takeout") : null;
                // The seed's one metro is in the US: prices without a currency of their own are dollars.
                String symbol = Currency.getInstance(takeout != null ? takeout.get("currency").getAsString() : "USD")
                        .getSymbol(Locale.US);
                JsonArray menus = new JsonArray();
                if (r.has("menus")) {
                    menus.add(menu("Menu", symbol, r.getAsJsonArray("menus"), "section", 1));
                }
                if (takeout != null) {
                    menus.add(menu("Takeout", symbol, takeout.getAsJsonArray("menu"), "group", 100));
                }
                JsonObject venue = new JsonObject();
                venue.add("menus", menus);
                JsonObject out = new JsonObject();
                out.add("venue", venue);
                return StubServer.Response.json(out);
            }
        }
        return StubServer.Response.error(404, "no such venue");
    }

    /** One menu of seed sections (their name under nameKey), prices in units of 1/perUnit. */
    private static JsonObject menu(String menuName, String symbol, JsonArray seedSections, String nameKey, int perUnit) {
        JsonArray sections = new JsonArray();
        for (JsonElement s : seedSections) {
            JsonArray contents = new JsonArray();
            for (JsonElement d : s.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject dish = d.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("name", dish.get("name").getAsString());
                item.addProperty("description", dish.get("description").getAsString());
                item.addProperty("price", price(dish, perUnit));
                if (dish.has("modifiers") && dish.getAsJsonArray("modifiers").size() > 0) {
                    JsonArray options = new JsonArray();
                    for (JsonElement m : dish.getAsJsonArray("modifiers")) {
                        JsonObject option = new JsonObject();
                        option.addProperty("name", m.getAsJsonObject().get("name").getAsString());
                        option.addProperty("price", price(m.getAsJsonObject(), perUnit));
                        options.add(option);
                    }
                    JsonObject group = new JsonObject();
                    group.add("options", options);
                    JsonArray groups = new JsonArray();
                    groups.add(group);
                    item.add("option_groups", groups);
                }
                contents.add(item);
            }
            JsonObject subsection = new JsonObject();
            subsection.add("contents", contents);
            JsonArray subsections = new JsonArray();
            subsections.add(subsection);
            JsonObject section = new JsonObject();
            section.addProperty("section_name", s.getAsJsonObject().get(nameKey).getAsString());
            section.add("subsections", subsections);
            sections.add(section);
        }
        JsonObject menu = new JsonObject();
        menu.addProperty("menu_name", menuName);
        menu.addProperty("currency_symbol", symbol);
        menu.add("sections", sections);
        return menu;
    }

    private static String price(JsonObject priced, int perUnit) {
        return String.format(Locale.ROOT, "%.2f", priced.get("price").getAsDouble() / perUnit);
    }
}

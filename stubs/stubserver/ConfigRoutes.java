/*
 * Part of the stand-in for the app's backend (see StubServer): the startup configuration. The
 * value lookups of a lookup type ("mobiledevice") come from the seed data's valueLookups; an unknown
 * type has none.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public final class ConfigRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("GET", "/configuration/", request -> {
            JsonElement lookups = server.data.getAsJsonObject("valueLookups").get(request.param("valuelookuptype"));
            return StubServer.Response.json(lookups == null ? new JsonArray() : lookups);
        });
    }
}

/*
 * Fetches the Facebook permissions document through HTTPCache and parses it into a Gson
 * JsonObject. The cache is opened, read by URL and closed on every path. Any failure is printed
 * and the method returns null, so callers must handle a null result.
 */
package com.opentable.models.providers;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.opentable.helpers.DomainHelper;
import com.opentable.utils.Url;
import com.opentable.utils.gson.MyGson;
import com.opentable.utils.http.HTTPCache;

public class FacebookPermissionsProvider {

    public static JsonObject get() {
        HTTPCache cache = new HTTPCache();
        JsonObject result = null;
        try {
            cache.open();
            Url url = new Url(DomainHelper.getFacebookPermissionsUrl());

            String response = cache.read(url.toString());

            // The anonymous TypeToken subclass records JsonObject as the target type for Gson.
            TypeToken<JsonObject> token = new TypeToken<JsonObject>() { };
            result = MyGson.get().fromJson(response, token.getType());

        } catch (Exception ex) {
            // Exceptions from opening, reading or parsing are printed and not rethrown, so result
            // stays null.
            ex.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the cache is closed even when open or read
            // throws.
            cache.close();
        }
        return result;
    }

}

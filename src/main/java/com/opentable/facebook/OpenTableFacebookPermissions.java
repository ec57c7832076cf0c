/*
 * Builds the list of Facebook permissions to request from the JSON held by
 * FacebookPermissionsProvider. Entries from the three auth_referral keys are added in order,
 * leaving out any whose name contains "publish", and "email" is added if absent. The list is kept
 * on the instance and never cleared, so each call to getFacebookPermissionList appends again.
 */
package com.opentable.facebook;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.opentable.models.providers.FacebookPermissionsProvider;
import com.opentable.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpenTableFacebookPermissions {
    private List<String> fbPermList;
    private static final String defaultPermission = "email";
    private JsonObject permissions;

    public OpenTableFacebookPermissions() {
        fbPermList = new ArrayList<String>();
    }

    /**
     * A missing key returns null and is skipped. A value that is not an array, or entries that
     * cannot be read as strings, throw and are only logged, so that key adds nothing.
     */
    private void addPermissions(String key, Gson gson, Type listType) {
        try {
            JsonArray perms = permissions.getAsJsonArray(key);
            if (perms != null) {
                List<String> authPerms = gson.fromJson(perms, listType);
                for (String perm : authPerms) {
                    // The check ignores case, using Locale.US so the uppercasing does not vary
                    // with the device locale; for example "publish_actions" becomes
                    // "PUBLISH_ACTIONS" and is skipped.
                    if (!perm.toUpperCase(Locale.US).contains("PUBLISH"))
                        fbPermList.add(perm);
                }
            }
        } catch (Exception ex) {
            Log.d(ex);
        }
    }

    public List<String> getFacebookPermissionList() {
        // With no stored configuration, the result is just the default "email" permission.
        permissions = FacebookPermissionsProvider.get();
        if (permissions != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<String>>() {
            }.getType();

            addPermissions("auth_referral_extended_perms", gson, listType);
            addPermissions("auth_referral_friend_perms", gson, listType);
            addPermissions("auth_referral_user_perms", gson, listType);
        }

        // Always request the default permission
        if (!fbPermList.contains(defaultPermission))
            fbPermList.add(defaultPermission);

        return fbPermList;
    }
}

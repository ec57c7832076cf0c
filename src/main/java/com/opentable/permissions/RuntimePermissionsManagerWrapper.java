package com.opentable.permissions;

/**
 * RuntimePermissionsManager as an object that presenters are handed.
 */
public class RuntimePermissionsManagerWrapper {

    public boolean hasPermission(String permission) {
        return RuntimePermissionsManager.hasPermission(permission);
    }
}

/*
 * Instance methods that forward unchanged to ResourceHelper's static ones, so code holding this
 * object can be handed a substitute instead of making static calls.
 */
package com.opentable.helpers;

/**
 * ResourceHelper as an object that presenters are handed.
 */
public class ResourceHelperWrapper {

    public String getString(int resId) {
        return ResourceHelper.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return ResourceHelper.getString(resId, formatArgs);
    }

    public boolean getBoolean(int resId) {
        return ResourceHelper.getBoolean(resId);
    }

    public int getColor(int resId) {
        return ResourceHelper.getColor(resId);
    }

    /**
     * Only the formatted plural overload is forwarded.
     */
    public String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return ResourceHelper.getQuantityString(resId, quantity, formatArgs);
    }
}

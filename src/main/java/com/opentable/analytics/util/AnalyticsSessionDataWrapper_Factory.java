/*
 * Supplies AnalyticsSessionDataWrapper instances through a Provider, building a new one on every
 * get call.
 */
package com.opentable.analytics.util;

import javax.inject.Provider;

public final class AnalyticsSessionDataWrapper_Factory implements Provider<AnalyticsSessionDataWrapper> {
    /**
     * One shared factory is enough because it holds no state; create always returns it.
     */
    private static final AnalyticsSessionDataWrapper_Factory INSTANCE = new AnalyticsSessionDataWrapper_Factory();

    public AnalyticsSessionDataWrapper get() {
        return new AnalyticsSessionDataWrapper();
    }

    public static AnalyticsSessionDataWrapper_Factory create() {
        return INSTANCE;
    }
}

/*
 * Each subclass gets the same two adapters in its constructor; they are built once per process and
 * then kept in static fields. The first construction builds the Mixpanel service and gives it a
 * consent manager keyed on the default phone country code. It then wraps that service and also
 * builds the internal analytics adapter. Later constructions only copy the two references.
 */
package com.opentable.analytics.adapters;

import com.opentable.analytics.adapters.mixpanel.MixPanelAdapter;
import com.opentable.analytics.factories.InternalAnalyticsAdapter;
import com.opentable.analytics.services.InternalAnalyticsService;
import com.opentable.analytics.services.MixPanelService;
import com.opentable.analytics.services.MixPanelService_Factory;
import com.opentable.analytics.services.MixPanelService_MembersInjector;
import com.opentable.consent.onetrust.OneTrustConsentManager;
import com.opentable.helpers.CountryHelper;

/**
 * Base of the screens' analytics adapters: every adapter sends through the same Mixpanel adapter
 * and the same internal analytics adapter, made on first use.
 */
public class BaseOpenTableAnalyticsAdapter {
    private static MixPanelAdapter sharedMixPanelAdapter;
    private static InternalAnalyticsAdapter sharedInternalAnalyticsAdapter;

    protected final MixPanelAdapter mixPanelAdapter;
    protected final InternalAnalyticsAdapter internalAnalyticsAdapter;

    public BaseOpenTableAnalyticsAdapter() {
        // Locking on the class makes the null check and the build a single step, so adapters built
        // at the same time still share one service.
        synchronized (BaseOpenTableAnalyticsAdapter.class) {
            if (sharedMixPanelAdapter == null) {
                MixPanelService service = MixPanelService_Factory.newInstance();
                MixPanelService_MembersInjector.injectConsentManager(service,
                        new OneTrustConsentManager(CountryHelper.getInstance().getDefaultPhoneCountryCode()));
                sharedMixPanelAdapter = new MixPanelAdapter(service);
                // Both shared adapters are made together under the one null check on the Mixpanel
                // adapter, so neither is set without the other.
                sharedInternalAnalyticsAdapter = new InternalAnalyticsAdapter(new InternalAnalyticsService());
            }
            mixPanelAdapter = sharedMixPanelAdapter;
            internalAnalyticsAdapter = sharedInternalAnalyticsAdapter;
        }
    }
}

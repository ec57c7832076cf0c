/*
 * Writes dependencies into a RestaurantInfoFragment's fields from outside the fragment: the static
 * inject methods assign the given values directly, while the constructor only keeps three
 * providers.
 */
package com.opentable.activities.restaurant.info;

import com.opentable.helpers.ResourceHelperWrapper;
import com.opentable.utils.FeatureConfigManager;

import javax.inject.Provider;

public final class RestaurantInfoFragment_MembersInjector {
    private final Provider<RestaurantInfoFragmentPresenter> presenterProvider;

    private final Provider<ResourceHelperWrapper> resourceHelperWrapperProvider;

    private final Provider<FeatureConfigManager> featureConfigManagerProvider;

    public RestaurantInfoFragment_MembersInjector(
            Provider<RestaurantInfoFragmentPresenter> presenterProvider,
            Provider<ResourceHelperWrapper> resourceHelperWrapperProvider,
            Provider<FeatureConfigManager> featureConfigManagerProvider) {
        this.presenterProvider = presenterProvider;
        this.resourceHelperWrapperProvider = resourceHelperWrapperProvider;
        this.featureConfigManagerProvider = featureConfigManagerProvider;
    }

    /**
     * Overwrites the field with whatever is passed, including null; the fragment's field must be
     * visible from this package for the assignment to compile.
     */
    public static void injectResourceHelperWrapper(RestaurantInfoFragment instance,
            ResourceHelperWrapper resourceHelperWrapper) {
        instance.resourceHelperWrapper = resourceHelperWrapper;
    }

    /**
     * Same pattern as the resource helper, a plain assignment, so calling it twice keeps only the
     * second value.
     */
    public static void injectFeatureConfigManager(RestaurantInfoFragment instance,
            FeatureConfigManager featureConfigManager) {
        instance.featureConfigManager = featureConfigManager;
    }
}

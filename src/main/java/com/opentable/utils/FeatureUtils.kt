package com.opentable.utils

import com.opentable.helpers.ResourceHelperWrapper

/**
 * isAvailabilityAlertsEnabled determines if the availability alerts feature is enabled.
 * It is not enabled if the resource flag disables it or if the feature has not been enabled by server config
 *
 * @property resourceHelperWrapper provides access to the resource feature flag
 * @property featureConfigManager the feature config manager which looks at whether this feature has been enabled by server config
 * @return true if this feature has been enabled, false otherwise
 */
fun isAvailabilityAlertsEnabled(resourceHelperWrapper: ResourceHelperWrapper, featureConfigManager: FeatureConfigManager) = !resourceHelperWrapper.getBoolean(2131034121) &&
        featureConfigManager.isAvailabilityAlertsEnabled

/*
 * Reports a premium table tour view to the inherited Mixpanel adapter and logs any exception
 * instead of throwing; PREMIUM is a public static label.
 */
package com.opentable.analytics.adapters;

import timber.log.Timber;

public class PremiumTableAnalyticsAdapter
  extends BaseOpenTableAnalyticsAdapter
{
  public static String PREMIUM = "Premium Access";
  
  public void viewPremiumTableTour(String OTRid, String origin)
  {
    try
    {
      mixPanelAdapter.viewPremiumTableTour(OTRid, origin);
      return;
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }
}

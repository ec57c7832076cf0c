/*
 * Supplies EditUserProfileAnalyticsAdapter through the javax.inject Provider interface; create
 * always returns one shared factory, whose get builds a new adapter on each call.
 */
package com.opentable.analytics.adapters;

import javax.inject.Provider;

public final class EditUserProfileAnalyticsAdapter_Factory implements Provider<EditUserProfileAnalyticsAdapter> {
  private static final EditUserProfileAnalyticsAdapter_Factory INSTANCE = new EditUserProfileAnalyticsAdapter_Factory();

  @Override
  public EditUserProfileAnalyticsAdapter get() {
    return new EditUserProfileAnalyticsAdapter();
  }

  public static EditUserProfileAnalyticsAdapter_Factory create() {
    return INSTANCE;
  }
}

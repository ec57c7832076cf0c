/*
 * Supplies RewardsPresenter objects: create() always returns one shared factory, and each get()
 * builds a new presenter with no arguments.
 */
package com.opentable.activities.loyalty.rewards;

import javax.inject.Provider;

public final class RewardsPresenter_Factory implements Provider<RewardsPresenter> {
  private static final RewardsPresenter_Factory INSTANCE = new RewardsPresenter_Factory();

  @Override
  public RewardsPresenter get() {
    return new RewardsPresenter();
  }

  public static RewardsPresenter_Factory create() {
    return INSTANCE;
  }
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.opentable.activities.loyalty.rewards;

public class RewardsItemSupport {}

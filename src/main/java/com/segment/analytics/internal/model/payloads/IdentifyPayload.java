/*
 * Builds an identify payload that stores the user's traits under the traits key, alongside the
 * base payload fields.
 */
package com.segment.analytics.internal.model.payloads;

import com.segment.analytics.AnalyticsContext;
import com.segment.analytics.Options;
import com.segment.analytics.Traits;

public class IdentifyPayload extends BasePayload {
  private static final String TRAITS_KEY = "traits";

  public IdentifyPayload(AnalyticsContext context, Options options, Traits traits) {
    super(Type.identify, context, options);
    put(TRAITS_KEY, traits);
  }

  @Override public String toString() {
    // Prints only the user id and leaves the traits out of the text.
    return "IdentifyPayload{\"userId=\"" + userId() + "}";
  }
}

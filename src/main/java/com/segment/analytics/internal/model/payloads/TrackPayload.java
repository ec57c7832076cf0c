/*
 * Builds a track payload that holds an event name and its properties under fixed keys, on top of
 * the base payload fields.
 */
package com.segment.analytics.internal.model.payloads;

import com.segment.analytics.AnalyticsContext;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;

public class TrackPayload extends BasePayload {
  private static final String EVENT_KEY = "event";
  private static final String PROPERTIES_KEY = "properties";

  public TrackPayload(AnalyticsContext context, Options options, String event,
      Properties properties) {
    super(Type.track, context, options);
    // The event is stored under the same key that event() reads back, so the two must stay in
    // step.
    put(EVENT_KEY, event);
    put(PROPERTIES_KEY, properties);
  }

  /** The event name. */
  public String event() {
    // Returns whatever value the constructor stored under the event key.
    return getString(EVENT_KEY);
  }


  @Override public String toString() {
    // Prints only the event name and leaves the properties out.
    return "TrackPayload{\"" + event() + "}";
  }
}

/*
 * Stand-in for Segment's old analytics-android library (no registry serves it): a message as a
 * map of values, holding its type and context; the user it is about is the context's "userId".
 */
package com.segment.analytics.internal.model.payloads;

import com.segment.analytics.AnalyticsContext;
import com.segment.analytics.Options;

import java.util.LinkedHashMap;

public abstract class BasePayload extends LinkedHashMap<String, Object> {
  private static final String TYPE_KEY = "type";
  private static final String CONTEXT_KEY = "context";
  private static final String USER_ID_KEY = "userId";

  protected BasePayload(Type type, AnalyticsContext context, Options options) {
    put(TYPE_KEY, type);
    put(CONTEXT_KEY, context);
    if (context != null && context.get(USER_ID_KEY) != null) {
      put(USER_ID_KEY, context.get(USER_ID_KEY));
    }
  }

  public String userId() {
    return getString(USER_ID_KEY);
  }

  public String getString(String key) {
    Object value = get(key);
    return value == null ? null : String.valueOf(value);
  }
}

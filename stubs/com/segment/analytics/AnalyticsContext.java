/*
 * Stand-in for Segment's old analytics-android library (no registry serves it): the context (device, app, traits) sent with each message,
 * a plain map of values.
 */
package com.segment.analytics;

import java.util.LinkedHashMap;

public class AnalyticsContext extends LinkedHashMap<String, Object> {
}

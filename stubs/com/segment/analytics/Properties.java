/*
 * Stand-in for Segment's old analytics-android library (no registry serves it): an event's properties,
 * a plain map of values.
 */
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Properties extends LinkedHashMap<String, Object> {
}

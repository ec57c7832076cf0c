/*
 * Stand-in for Segment's old analytics-android library (no registry serves it): the per-message delivery options,
 * a plain map of values.
 */
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Options extends LinkedHashMap<String, Object> {
}

/*
 * Stand-in for Segment's old analytics-android library (no registry serves it): a user's traits,
 * a plain map of values.
 */
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Traits extends LinkedHashMap<String, Object> {
}

/*
 * Stand-in for the second version of Segment's analytics library (no registry serves it): the context
 * sent with a message, a plain map of values like the first version's (stubs/com/segment/analytics).
 */
package com.segment.analyticsV2;

public class AnalyticsContext extends com.segment.analytics.AnalyticsContext {
}

/*
 * Stand-in for Segment's old analytics-android library (no registry serves it): the kinds of
 * message a payload carries.
 */
package com.segment.analytics.internal.model.payloads;

public enum Type {
  identify,
  track
}

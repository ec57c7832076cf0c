/*
 * Compares two possibly null references; two nulls count as equal.
 */
package com.opentable.utils;

/**
 * Null-safe object comparison.
 */
public final class Objects {

	private Objects() {
	}

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}

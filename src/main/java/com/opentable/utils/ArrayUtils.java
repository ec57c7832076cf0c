package com.opentable.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Conversions between boxed lists and primitive arrays, lookups in arrays (a null one contains
 * nothing) and appends to them.
 */
public final class ArrayUtils {

	private ArrayUtils() {
	}

	public static int[] toPrimitive(List<Integer> values) {
		int[] out = new int[values.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = values.get(i);
		}
		return out;
	}

	public static boolean contains(int[] values, int value) {
		if (values != null) {
			for (int v : values) {
				if (v == value) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean contains(String[] values, String value) {
		if (values != null) {
			for (String v : values) {
				if (v != null && v.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A copy of the array with the value added at its end. */
	public static int[] appendInt(int[] values, int value) {
		int[] out = Arrays.copyOf(values, values.length + 1);
		out[values.length] = value;
		return out;
	}

	/** A copy of the array with the value added at its end. */
	public static String[] appendString(String[] values, String value) {
		String[] out = Arrays.copyOf(values, values.length + 1);
		out[values.length] = value;
		return out;
	}
}

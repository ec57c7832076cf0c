package com.opentable.utils;

import java.util.List;

/**
 * Conversions between boxed lists and primitive arrays.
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
}

package com.bea.workshop.common.util;

/**
 * Stand-in for the maker's object helpers.
 */
public final class ObjectUtil {

	private ObjectUtil() {
	}

	/** Null-safe equality: two nulls are equal. */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}

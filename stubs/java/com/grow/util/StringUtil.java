// Stand-in for the utility library's string check.
package com.grow.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}

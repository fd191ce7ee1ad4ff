/*
 * Static string helpers for an empty check and for formatting numbers to two decimal places.
 */
package com.lanvara.poseidon.util;

import java.text.DecimalFormat;

public class GSStringUtil {

	private static final DecimalFormat sDoubleScale = new DecimalFormat(
			"#0.00");

	public static boolean isEmpty(String content) {
		// A string of only spaces is not treated as empty.
		if (content == null || content.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 将数字格式化为保留两位小数的字符串
	 * 
	 * @param target
	 * @return
	 */
	public static String scaleDouble(Object target) {
		// The pattern keeps at least one integer digit and exactly two decimals: 0.5 gives "0.50"
		// and 3.14159 gives "3.14". A target that is not a Number makes DecimalFormat throw
		// IllegalArgumentException.
		return sDoubleScale.format(target);
	}
}

package com.valsarex.kanku.util;

import com.valsarex.common.StringUtils;

/**
 * Checks for the personal information form.
 */
public class Valid {

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";

	/** Null or blank after trimming. */
	public static boolean isEmpty(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * A resident identity card number: 15 digits, or 17 digits and a check character (digit or
	 * X) that matches the weighted sum of the first 17.
	 */
	public static boolean checkIdentityNo(String no) {
		if (no == null) {
			return false;
		}
		no = no.trim().toUpperCase();
		if (no.matches("\\d{15}")) {
			return true;
		}
		if (!no.matches("\\d{17}[\\dX]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (no.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECK.charAt(sum % 11) == no.charAt(17);
	}

	public static boolean mobilePhone(String phone) {
		return phone != null && StringUtils.isMobile(phone.trim());
	}

	public static boolean checkEmail(String email) {
		return email != null && StringUtils.isEmail(email.trim());
	}
}

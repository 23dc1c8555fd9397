package com.valsarex.common;

/**
 * Null-safe string checks, format validators and a time formatter.
 */
public class StringUtils {

	/**
	 * <p>Checks if a String is empty ("") or null.</p>
	 *
	 * <pre>
	 * StringUtils.isEmpty(null)      = true
	 * StringUtils.isEmpty("")        = true
	 * StringUtils.isEmpty(" ")       = false
	 * StringUtils.isEmpty("bob")     = false
	 * StringUtils.isEmpty("  bob  ") = false
	 * </pre>
	 *
	 * @param str  the String to check, may be null
	 * @return <code>true</code> if the String is empty or null
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

    /**
     * <p>Checks if a String is not empty ("") and not null.</p>
     *
     * <pre>
     * StringUtils.isNotEmpty(null)      = false
     * StringUtils.isNotEmpty("")        = false
     * StringUtils.isNotEmpty(" ")       = true
     * StringUtils.isNotEmpty("bob")     = true
     * StringUtils.isNotEmpty("  bob  ") = true
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return <code>true</code> if the String is not empty and not null
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }


    /**
     * <p>Checks if a String is whitespace, empty ("") or null.</p>
     *
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return <code>true</code> if the String is null, empty or whitespace
     */
    public static boolean isBlank(String str) {
        int strLen;
        // strLen is assigned only when str is non-null, because || short-circuits.
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>Checks if a String is not empty (""), not null and not whitespace only.</p>
     *
     * <pre>
     * StringUtils.isNotBlank(null)      = false
     * StringUtils.isNotBlank("")        = false
     * StringUtils.isNotBlank(" ")       = false
     * StringUtils.isNotBlank("bob")     = true
     * StringUtils.isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return <code>true</code> if the String is
     *  not empty and not null and not whitespace
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

	/**
	 * Accepts exactly eleven digits starting with 1; spaces, dashes or a "+" prefix fail.
	 */
	public static boolean isMobile(String mobile) {

		if (StringUtils.isBlank(mobile))
			return false;

		String mobiel_reg = "^1\\d{10}$";

		return mobile.matches(mobiel_reg);
	}

	public static boolean isEmail(String email) {
		if (StringUtils.isBlank(email)) {
			return false;
		}

		// The domain is either dotted labels ending in a 2–4 letter or 1–3 digit part, or a
		// bracketed numeric form; a 5-letter ending such as ".museum" fails.
		return email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
	}

	//**************************** Time Method ************************************************

	/**
	 * 格式化音频或则视频的时间
	 *
	 * @param time
	 * @return
	 */
	public static String formatInt2Time(int time) {
		// Input is treated as seconds: 3725 gives "01:02:05", 59 gives "00:00:59", zero or
		// negative gives "00:00:00", and 100 hours or more (360000+) gives "99:59:59".
		String timeStr = "NumberFormatException";
		int hour;
		int minute;
		int second;
		try {
			if (time <= 0) {
				timeStr = "00:00:00";
			} else {
				int seconds = time / 1000;
				minute = time / 60;
				if (minute < 60) {
					second = time % 60;
					timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
				} else {
					hour = minute / 60;
					if (hour > 99)
						return "99:59:59";
					minute = minute % 60;
					second = time - hour * 3600 - minute * 60;
					timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
				}
			}
		} catch (Exception e) {
		}
		return timeStr;
	}

	/**
	 * 小于10的数字前补0
	 *
	 * @param i
	 * @return
	 */
	private static String unitFormat(int i) {
		String retStr = null;
		// Pads only 0–9 to two digits, so 7 becomes "07" and 123 stays "123".
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}

	public static void main(String[] args) {
			    String tempSSS = "ھۆرمەتلىك ئابونىت،سىز سېتىۋالغان1$يۈەنلىك2$ئىقىم مىقدارىدىن4$نى ئىشلىتىپ بولدىڭىز.";

		String msg = "尊敬的客户，您使用的套餐是我的e家-e9共享版-129元(话费，手机+天翼宽带有线+天翼宽带3G手机上网+固话)，包含固话本地畅打1000分钟，已使用0分钟；本地长途国内漫游费59元，已使用0.15元；天翼宽带无线上网流量60MB，已使用1.59MB；WiFi上网时长1800分钟，已使用0分钟。说明：当已使用量等于套餐内总量时，表示赠送项目已使用完。查询结果仅供参考,如有疑问请咨询10000号。 回复“LL”多档手机流量优惠包任你选。";
		msg.replaceAll("^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$1");
		String  tempSub1 = msg.replaceAll("^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$2");
		msg.replaceAll("^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$3");
		msg.replaceAll("^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$4");
		msg.replaceAll("^.*(库看定向流量包([0-9\\.]+)元([0-9\\.]+)G，包含天翼宽带疆内无线上网流量([0-9\\.]+)MB，已使用([0-9\\.]+)MB).*$", "$5");

		tempSSS.replace("$4", tempSub1);

	}
}

/*
 * Runs non-empty text through BasicToEnlarge's conversion; null or empty text is returned
 * unchanged.
 */
package com.dalnorix.library.font;

import android.text.TextUtils;

final class UygurFontHelper {
    public static String convert(String text) {
        if (!TextUtils.isEmpty(text)) {
            BasicToEnlarge wuCoder = new BasicToEnlarge(text);
            text = wuCoder.ToEnlarge();
        }
        return text;
    }
}

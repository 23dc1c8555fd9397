// Replacement for org.pinwheel.agility (unavailable): string checks.
package org.pinwheel.agility.util.ex;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

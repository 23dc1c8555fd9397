// Replacement for org.pinwheel.agility (unavailable): number parsing.
package org.pinwheel.agility.util2;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * @return the integer in text (surrounding blanks allowed), or def when there is none
     */
    public static int string2Int(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

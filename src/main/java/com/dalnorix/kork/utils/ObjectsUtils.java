/*
 * Returns its argument unchanged, or throws NullPointerException with no message when given null.
 */
package com.dalnorix.kork.utils;

/**
 * java.util.Objects.requireNonNull for API levels below 19.
 */
public class ObjectsUtils {

    private ObjectsUtils() {
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}

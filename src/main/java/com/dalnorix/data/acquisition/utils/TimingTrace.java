package com.dalnorix.data.acquisition.utils;

/**
 * Logs how long the SDK's own work took, between begin and end on the same thread.
 */
public class TimingTrace {
    private static final ThreadLocal<Long> start = new ThreadLocal<>();

    public static void begin() {
        start.set(System.nanoTime());
    }

    public static void end(String name) {
        Long begin = start.get();
        if (begin != null) {
            Logger.debug("-TIMING  ", name + " took " + (System.nanoTime() - begin) / 1000 + "us");
            start.remove();
        }
    }
}

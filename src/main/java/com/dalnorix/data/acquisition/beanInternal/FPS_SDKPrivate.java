/*
 * A frame-rate sample fixed by the constructor, with a data source name, start and end times and
 * the measured fps, and no setters or getters.
 */
package com.dalnorix.data.acquisition.beanInternal;

/**
 * Frames per second measured between two times (ms).
 */
public class FPS_SDKPrivate extends BaseBean_SDKPrivate {
    private String data_source;
    private long start_time;
    private long end_time;
    private double fps;

    public FPS_SDKPrivate(String data_source, long start_time, long end_time, double fps) {
        this.data_source = data_source;
        this.start_time = start_time;
        this.end_time = end_time;
        this.fps = fps;
    }
}

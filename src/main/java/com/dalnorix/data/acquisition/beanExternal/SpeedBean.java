package com.dalnorix.data.acquisition.beanExternal;

/**
 * A network speed test result handed to SpeedListener.
 */
public class SpeedBean {
    public SpeedJsonBean speed_log;
}

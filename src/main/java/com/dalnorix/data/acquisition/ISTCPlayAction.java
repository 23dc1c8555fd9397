package com.dalnorix.data.acquisition;

/**
 * One play of a video as the player reports it. start/end pairs measure the time in between.
 */
public interface ISTCPlayAction {
    void startApi();

    void endApi();

    void startPrepare();

    void endPrepare();

    void play();

    void startPause();

    void endPause();

    void startBuffer();

    void endBuffer();

    void startDrag();

    void endDrag();

    void error();

    void complete();

    void close();
}

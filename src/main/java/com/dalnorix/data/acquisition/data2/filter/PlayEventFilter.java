package com.dalnorix.data.acquisition.data2.filter;

/**
 * Decides which events of one play are reported. States: 0 new, 1 api, 2 ready, 6 playing, 7 error,
 * 8 complete, 9 stop. api and ready count only before playing, play once; pause, buffer and drag
 * until the play is finished; the first of error, complete and stop ends it, and finish is reported
 * once.
 */
public class PlayEventFilter {
    private static final int INIT = 0;
    private static final int API = 1;
    private static final int READY = 2;
    private static final int PLAY = 6;
    private static final int ERROR = 7;
    private static final int COMPLETE = 8;
    private static final int STOP = 9;

    private int state = INIT;
    private boolean finished;

    public boolean onApi() {
        return before(PLAY, API);
    }

    public boolean onReady() {
        return before(PLAY, READY);
    }

    public boolean onPlay() {
        return before(PLAY, PLAY);
    }

    public boolean onPause() {
        return !finished;
    }

    public boolean onBuffer() {
        return !finished;
    }

    public boolean onDrag() {
        return !finished;
    }

    public boolean onError() {
        return before(ERROR, ERROR);
    }

    public boolean onComplete() {
        return before(ERROR, COMPLETE);
    }

    public boolean onStop() {
        return before(ERROR, STOP);
    }

    public boolean onFinish() {
        if (finished) {
            return false;
        }
        finished = true;
        return true;
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts the event while the play is unfinished and still before the given phase.
     */
    private boolean before(int phase, int next) {
        if (finished || state >= phase) {
            return false;
        }
        state = next;
        return true;
    }
}

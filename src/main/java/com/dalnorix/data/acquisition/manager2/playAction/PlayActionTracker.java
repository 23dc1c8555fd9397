/*
 * Records the events of one playback and sends each as a play action bean, all skipped unless
 * STCBigDataConfig.isREPORT() is true. Timed phases come as start/end pairs: the start stamps
 * System.nanoTime into a field, and the end reports the elapsed milliseconds and zeroes that
 * field, so a zero field means the phase was never begun. Each reported event first passes a
 * PlayEventFilter, which decides whether it is sent. error, complete and close end the playback
 * with a finish event, clear every timer and unregister from the manager, which only startApi
 * registers with. Beans are recorded on a background thread.
 */
package com.dalnorix.data.acquisition.manager2.playAction;

import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.PlayEventType;
import com.dalnorix.data.acquisition.beanExternal.type.Strategy;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.PlayActionBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.data2.filter.PlayEventFilter;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.manager2.AsyncExecutor;
import com.dalnorix.data.acquisition.manager2.bean.PlayActionBeanBuilder;
import com.dalnorix.data.acquisition.utils.Tools;
import com.dalnorix.data.acquisition.utils.Logger;
import com.dalnorix.data.acquisition.utils.TimingTrace;

/**
 * 播放行为追踪器
 *
 * */
public class PlayActionTracker extends BaseDataManager implements ISTCPlayAction, ISTCPlayActionInternal {

    private PlayActionManagerImpl manager;

    /**
     * Gatekeeper for reported events: each onX call returns whether that event is reported, and
     * getState exposes its state.
     */
    private PlayEventFilter eventFilter;

    private IPlayData playData;

    /**
     * Both sids are fresh UUIDs drawn at construction; pageSid is not taken from the page manager.
     */
    private final String playSid;
    private final String pageSid;

    /**
     * Only read by isPlaying. Set true by play, endPause, endBuffer and endDrag; set false by
     * startPause, startBuffer, startDrag, error, complete and close.
     */
    private boolean playing = false;
    /**
     * Position captured at startDrag and reported by endDrag as the start position.
     */
    private long dragPosition = 0;

    /**
     * Each timer holds a System.nanoTime stamp while its phase runs and 0 otherwise; getState
     * reads them.
     */
    private long apiStart = 0;
    private long pauseStart = 0;
    private long bufferStart = 0;
    private long dragStart = 0;
    private long prepareStart = 0;
    private long pausePosition = 0;

    public PlayActionTracker(PlayActionManagerImpl manager, DataAcquisitionManager context, DataConfig dataConfig, IPlayData playData) {
        super(context, dataConfig);
        this.manager = manager;
        this.playData = playData;

        eventFilter = new PlayEventFilter();

        this.playSid = Tools.getUUID();
        this.pageSid = Tools.getUUID();
    }

    @Override
    public void startApi() {
        if (STCBigDataConfig.isREPORT()) {
            TimingTrace.begin();

            // This is the only place the tracker is added to the manager, so a tracker that never
            // calls startApi is invisible to isPlaying and getLastPlayingAction.
            manager.register(this);
            apiStart = System.nanoTime();

            Logger.debug("-PLAY    ", "startApi");

            TimingTrace.end("startApi");
        }
    }

    @Override
    public void endApi() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();
            // Without a prior startApi, only an error is logged and nothing is reported.
            if (apiStart == 0) {
                com.dalnorix.data.acquisition.utils.Logger.error("-PLAY    ", "You must call startApi() before endApi()!");
            } else {
                if (eventFilter.onApi()) {
                    // The nanoTime difference becomes milliseconds by integer division. Example:
                    // start 1,000,000,000 and now 1,250,400,000 give 250,400,000 / 1,000,000 = 250
                    // ms.
                    long cost = Math.abs(System.nanoTime() - apiStart) / 1000000;
                    reportEvent(playParams, PlayEventType.api, cost, position);
                    Logger.debug("-PLAY    ", "endApi");
                }
                // Cleared even when the filter rejects the event, so the next endApi needs a new
                // startApi.
                apiStart = 0;
            }

            TimingTrace.end("endApi");
        }
    }


    @Override
    public void startPrepare() {
        if (STCBigDataConfig.isREPORT()) {
            prepareStart = System.nanoTime();

            Logger.debug("-PLAY    ", "startPrepare");
        }
    }

    @Override
    public void endPrepare() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();
            if (prepareStart == 0) {
                com.dalnorix.data.acquisition.utils.Logger.error("-PLAY    ", "You must call startPrepare() before endPrepare()!");
            } else {
                if (eventFilter.onReady()) {
                    long cost = Math.abs(System.nanoTime() - prepareStart) / 1000000;
                    reportEvent(playParams, PlayEventType.ready, cost, position);
                    Logger.debug("-PLAY    ", "endPrepare");
                }
                prepareStart = 0;
            }

            TimingTrace.end("endPrepare");
        }
    }

    @Override
    public void play() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();
            if (eventFilter.onPlay()) {
                // Play has no duration, so the cost is 0; playing is set even when the filter
                // rejects the event.
                reportEvent(playParams, PlayEventType.play, 0, position);
                Logger.debug("-PLAY    ", "play");
            }
            playing = true;

            TimingTrace.end("play");
        }
    }

    @Override
    public void startPause() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            pauseStart = System.nanoTime();
            pausePosition = getData().getPlayParams().getCurrent_position();
            playing = false;
            Logger.debug("-PLAY    ", "startPause");

            TimingTrace.end("startPause");
        }
    }

    @Override
    public void endPause() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();
            if (pauseStart == 0) {
                com.dalnorix.data.acquisition.utils.Logger.error("-PLAY    ", "You must call startPause() before endPause()!");
            } else {
                if (eventFilter.onPause()) {
                    long cost = Math.abs(System.nanoTime() - pauseStart) / 1000000;
                    reportEvent(playParams, PlayEventType.pause, cost, position);
                    Logger.debug("-PLAY    ", "endPause");
                }
                pauseStart = 0;
            }
            // Playing resumes here even when no startPause came first.
            playing = true;

            TimingTrace.end("endPause");
        }
    }

    @Override
    public void startBuffer() {
        if (STCBigDataConfig.isREPORT()) {
            bufferStart = System.nanoTime();
            playing = false;
            Logger.debug("-PLAY    ", "startBuffer");
        }
    }

    @Override
    public void endBuffer() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();
            if (bufferStart == 0) {
                com.dalnorix.data.acquisition.utils.Logger.error("-PLAY    ", "You must call startBuffer() before endBuffer()!");
            } else {
                if (eventFilter.onBuffer()) {
                    long cost = Math.abs(System.nanoTime() - bufferStart) / 1000000;
                    reportEvent(playParams, PlayEventType.buffer, cost, position);
                    Logger.debug("-PLAY    ", "endBuffer");
                }
                bufferStart = 0;
            }
            playing = true;

            TimingTrace.end("endBuffer");
        }
    }

    @Override
    public void startDrag() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            dragStart = System.nanoTime();
            dragPosition = getData().getPlayParams().getCurrent_position();
            playing = false;
            Logger.debug("-PLAY    ", "startDrag");
        }
    }

    @Override
    public void endDrag() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();
            if (dragStart == 0) {
                com.dalnorix.data.acquisition.utils.Logger.error("-PLAY    ", "You must call startDrag() before endDrag()!");
            } else {
                if (eventFilter.onDrag()) {
                    long cost = Math.abs(System.nanoTime() - dragStart) / 1000000;
                    // The five-argument overload carries the drag's range. With dragPosition 30000
                    // and current position 90000, the bean gets start_play_pos "30000" and
                    // end_play_pos "90000".
                    reportEvent(playParams, PlayEventType.drag, cost, dragPosition, position);
                    Logger.debug("-PLAY    ", "endDrag");
                }
                dragStart = 0;
            }

            playing = true;

            TimingTrace.end("endDrag");
        }
    }

    @Override
    public void error() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();
            if (eventFilter.onError()) {
                // Error and finish are reported back to back; the result of the filter's onFinish
                // is not checked, so finish always follows an accepted error.
                reportEvent(playParams, PlayEventType.error, 0, position);

                // force finish
                eventFilter.onFinish();
                reportEvent(playParams, PlayEventType.finish, 0, position);
                // Clears every timer and unregisters, so getState falls back to the filter's state
                // and the manager stops listing this tracker.
                resetTimers();
                Logger.debug("-PLAY    ", "error");
            }
            playing = false;

            TimingTrace.end("error");
        }
    }

    @Override
    public void complete() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            // No separate complete event is sent; an accepted complete reports only finish.
            if (eventFilter.onComplete()) {
                // force finish
                eventFilter.onFinish();
                reportEvent(playParams, PlayEventType.finish, 0, position);
                resetTimers();
                Logger.debug("-PLAY    ", "complete");
            }
            playing = false;

            TimingTrace.end("complete");
        }
    }

    @Override
    public void close() {
        if (STCBigDataConfig.isREPORT()) {
            if (isDataInvalid()) {
                return;
            }
            TimingTrace.begin();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();
            // A stop is tried only when the filter's state is none of 7, 8 or 9; finish is then
            // reported only if onFinish accepts it.
            if (eventFilter.getState() != 8
                    && eventFilter.getState() != 7
                    && eventFilter.getState() != 9) {
                if (eventFilter.onStop()) {
                    reportEvent(playParams, PlayEventType.stop, 0, position);
                }
            }

            if (eventFilter.onFinish()) {
                reportEvent(playParams, PlayEventType.finish, 0, position);
                resetTimers();
                Logger.debug("-PLAY    ", "close");
            }
            playing = false;

            TimingTrace.end("close");
        }
    }

    @Override
    public IPlayData getData() {
        return playData;
    }


    @Override
    public int getState() {
        // Precedence follows the order of the checks: a running pause wins, then api, prepare,
        // drag and buffer. Example: with pauseStart and bufferStart both set, 6 is returned. With
        // no timer running, filter state 6 is returned as 4 and any other filter state passes
        // through unchanged.
        if (pauseStart != 0) {
            return 6;
        } else if (apiStart != 0) {
            return 1;
        } else if (prepareStart != 0) {
            return 2;
        } else if (dragStart != 0) {
            return 5;
        } else if (bufferStart != 0) {
            return 3;
        } else if (eventFilter.getState() == 6) {
            return 4;
        } else {
            return eventFilter.getState();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public String getPlaySid() {
        return playSid;
    }

    @Override
    public String getPageSid() {
        return pageSid;
    }

    @Override
    public String getPageId() {
        // Empty string when there is no play data or no params.
        if (playData == null || playData.getPlayParams() == null) {
            return "";
        }
        return playData.getPlayParams().getPage_id();
    }

    private void resetTimers() {
        apiStart = 0;
        prepareStart = 0;
        bufferStart = 0;
        dragStart = 0;
        pauseStart = 0;

        manager.unregister(this);
    }

    void reportEvent(PlayParams playParams, PlayEventType type, long costTimeMillis, long currentPosition) {
        // A single-position event uses the same value as its start and end position.
        reportEvent(playParams, type, costTimeMillis, currentPosition, currentPosition);
    }

    // 拖动播放
    void reportEvent(PlayParams playParams, PlayEventType type, long costTimeMillis, long startTimeMillis, long endTimeMillis) {
        if (playParams == null) {
            Logger.error("-PLAY    ", "playParams is null");
            return;
        }

        // The cost goes to the builder; the start and end positions are then written onto the bean
        // as decimal strings.
        PlayActionBeanBuilder builder = new PlayActionBeanBuilder(getDataStore(), playParams, pageSid, playSid, type, costTimeMillis);
        PlayActionBean_SDKPrivate event = builder.build();

        event.setStart_play_pos(String.valueOf(startTimeMillis));
        event.setEnd_play_pos(String.valueOf(endTimeMillis));

        if (event != null) {
            sendBean(event, PlayActionBean_SDKPrivate.class);
        }
    }

    /**
     * Callers return as soon as this is true, before touching any timer or the playing flag, so a
     * phase started earlier stays running.
     */
    private boolean isDataInvalid() {
        boolean isInvalid = getData() == null || getData().getPlayParams() == null;
        if (isInvalid) {
            Logger.error("-PLAY    ", "invalid data");
        }
        return isInvalid;
    }

    @Override
    public void sendBean(final BaseBean_SDKPrivate bean, final Class beanClass) {
        // Recording runs on AsyncExecutor, so this returns before the bean is stored; the bean and
        // class are captured as finals for the task.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Under the BATCH strategy the class argument is passed as null; otherwise the
                // bean's class is passed.
                if (STCBigDataConfig.getStrategy() == Strategy.BATCH) {
                    dataRecorder.record(bean, null, false);
                } else {
                    dataRecorder.record(bean, beanClass, false);
                }
            }
        });
    }
}

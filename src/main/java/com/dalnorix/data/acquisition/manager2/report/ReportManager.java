/*
 * Sends report items to their configured URLs as parser-produced JSON over HTTP, adding an
 * optional signature to the URL. Failed or unsendable items go to the error queue inherited from
 * ReportSender. Items with no type are not sent directly but gathered into one BatchData. That
 * batch is flushed on a timer, or at once when it reaches 20 beans. Batch state, its Handler and
 * the flush timer are handled in Runnables given to AsyncExecutor and by a Handler on its looper.
 * On the app-exit event the batch is written to the error queue instead of being sent.
 */
package com.dalnorix.data.acquisition.manager2.report;

import android.os.Handler;
import android.text.TextUtils;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanInternal.Batch_SDKPrivate;
import com.dalnorix.data.acquisition.state.AcquisitionContext;
import com.dalnorix.data.acquisition.data2.parser.IDataParser;
import com.dalnorix.data.acquisition.http.HttpClient;
import com.dalnorix.data.acquisition.http.impl.StringCallback;
import com.dalnorix.data.acquisition.manager2.AsyncExecutor;
import com.dalnorix.data.acquisition.manager2.event.EventDispatcher;
import com.dalnorix.data.acquisition.manager2.event.EventListener;
import com.dalnorix.data.acquisition.manager2.sign.DefaultSigner;
import com.dalnorix.data.acquisition.manager2.sign.Signer;
import com.dalnorix.data.acquisition.utils.Logger;
import com.dalnorix.data.acquisition.utils.MethodNameUtils;
import com.dalnorix.data.acquisition.utils.ReportUrlConfig;
import com.dalnorix.data.acquisition.utils.TimingTrace;

import java.util.HashMap;
import java.util.Map;

public class ReportManager extends ReportSender implements EventListener {
    private static volatile ReportManager instance;

    Signer signer = new DefaultSigner();

    /**
     * Registers with EventDispatcher at construction so the app-exit event reaches onEvent.
     */
    public ReportManager(IDataParser parser) {
        super(parser);
        EventDispatcher.getInstance().register(this);
    }

    /**
     * The parser matters only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static ReportManager getInstance(IDataParser parser) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(parser);
                }
            }
        }
        return instance;
    }


    Handler handler;
    Runnable flushTask;

    /**
     * Called lazily on the first untyped item. It creates the batch and a Handler on
     * AsyncExecutor's looper, then schedules the first flush after the configured interval in
     * seconds; for example, 30 becomes 30000 ms.
     */
    void startBatch() {
        batch = new BatchData(Batch_SDKPrivate.class);
        handler = new Handler(AsyncExecutor.getInstance().getLooper());

        flushTask = new FlushTask();
        handler.postDelayed(flushTask, STCBigDataConfig.getDefaultIntervalBatch() * 1000);
    }

    /**
     * Copying before clearing lets the sent item keep its beans while the live batch starts empty
     * for new appends. The timer is then rearmed, so flushing repeats every interval even when
     * nothing was sent.
     */
    void flushBatch() {
        if (batch != null && batch.getData() != null && batch.getData().size() > 0) {
            final BatchData data = batch.copy();
            batch.clear2();
            send(data);
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(flushTask, STCBigDataConfig.getDefaultIntervalBatch() * 1000);
    }


    @Override
    public synchronized void send(final ReportItem item) {
        // Unlike ReportSender.send, an empty bean list is rejected here too, which also keeps the
        // get(0) calls used for signing from running on an empty list.
        if (item == null || item.getData() == null || item.getData().size() <= 0) {
            Logger.log("-REQUEST ", "error,data is empty.");
            return;
        }
        // The parser may be missing at construction; each send fetches it from AcquisitionContext
        // until one is found.
        if (parser == null) {
            parser = AcquisitionContext.getInstance().getParser();
        }
        if (parser == null) {
            if (item.isEnabled()) {
                retry(item);
            }
            Logger.log("-REQUEST ", "please import Gson or FastJson");
            return;
        }
        // items without a type are collected into the batch
        if (item.getType() == null) {
            // Batch work runs on the AsyncExecutor rather than under this method's lock, so send
            // returns without waiting for it.
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (batch == null) {
                        startBatch();
                    }
                    // A false return means the batch reached 20 beans. The pending timer is
                    // dropped, and flushBatch sends now and schedules a fresh full interval.
                    if (!batch.append(item)) {
                        //flush now
                        handler.removeCallbacksAndMessages(null);
                        flushBatch();
                    }
                }
            });
            return;
        }

        // Typed items go straight to HTTP. With no URL for the type, the item is queued for retry
        // if enabled.
        if (TextUtils.isEmpty(ReportUrlConfig.getReportUrl(item.getType()))) {
            if (item.isEnabled()) {
                retry(item);
            }
            Logger.log("-REQUEST ", "please set report url");
            return;
        }
        String json = parser.parse(item.getData());
        String url = ReportUrlConfig.getReportUrl(item.getType());
        // When encryption is on, a signature is computed over the method name for the type, the
        // JSON length and ids read from the first bean. It is appended to the URL as query
        // parameters, and the JSON body is left unchanged.
        if (STCBigDataConfig.isEncrypt()) {
            TimingTrace.begin();
            Map map = new HashMap();
            map.put("method", MethodNameUtils.getMethodName(item.getType()));
            map.put("device_id", item.getData().get(0).getDevice_id());
            map.put("echostr", String.valueOf(json.length()));
            map.put("user_id", item.getData().get(0).getUser_id());
            map.put("sp_id", item.getData().get(0).getSp_id());
            map.put("platform_id", item.getData().get(0).getPlatform_id());
            String signature = signer.sign(map);
            url = url + "?signature=" + signature + "&timestamp=";
            TimingTrace.end("encrypt");
        }
        HttpClient.getInstance().newRequest().setUrl(url)
                .setJson(json).build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Exception e) {
                        // Network failures requeue enabled items; disabled items are dropped after
                        // logging.
                        if (item.isEnabled()) {
                            retry(item);
                        }
                        Logger.log("-RESPONSE", "send " + item.getType().getSimpleName() + " exception:" + e.getClass().getName() + "--" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(String data) {
                    }
                });
    }

    /**
     * Runs on AsyncExecutor. The item's report adds it to the error queue, and a BatchData adds
     * each enabled child separately.
     */
    void retry(final ReportItem item) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                item.report(sender);
            }
        });
    }

    /**
     * Resends everything in the error queue, off the caller's thread.
     */
    @Override
    public void clear() {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                sender.resend();
            }
        });
    }

    BatchData batch;

    /**
     * On exit the batch contents go to the error queue rather than HTTP, where clear can resend
     * them. The timer is cancelled and not rearmed here.
     */
    public void flushNow() {
        final Runnable flush = new Runnable() {
            @Override
            public void run() {
                if (batch != null) {
                    batch.report(sender);
                    batch.clear2();
                    handler.removeCallbacksAndMessages(null);
                }
            }
        };
        AsyncExecutor.getInstance().execute(flush);
    }

    @Override
    public void onEvent(int type, Object data) {
        switch (type) {
            case 1: // app exit
                //flush now
                flushNow();
                break;
            default:
                break;
        }
    }


    /**
     * Timer callback posted on the batch Handler; each run flushes and rearms itself through
     * flushBatch.
     */
    class FlushTask implements Runnable {
        @Override
        public void run() {
            flushBatch();
        }
    }
}

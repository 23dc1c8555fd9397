/*
 * Deprecated sink that sends each report item at once as JSON to the URL configured for its type,
 * with no batching or signing. Enabled items are stored as ErrorRecords in the ErrorCache queue
 * when the parser or URL is missing or the HTTP request fails. clear asks that queue to resend
 * them. ReportManager extends this class and reuses its parser and queue fields.
 */
package com.dalnorix.data.acquisition.manager2.report;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.state.AcquisitionContext;
import com.dalnorix.data.acquisition.data2.parser.IDataParser;
import com.dalnorix.data.acquisition.error.ErrorCache;
import com.dalnorix.data.acquisition.error.ErrorRecord;
import com.dalnorix.data.acquisition.http.HttpClient;
import com.dalnorix.data.acquisition.http.impl.StringCallback;
import com.dalnorix.data.acquisition.manager2.ErrorQueue;
import com.dalnorix.data.acquisition.utils.Logger;
import com.dalnorix.data.acquisition.utils.ReportUrlConfig;

@Deprecated
public class ReportSender implements BatchSink {
    /**
     * Null until a parser is supplied or found in AcquisitionContext on a later send.
     */
    IDataParser parser;
    /**
     * The ErrorCache instance, holding records of failed sends until clear resends them.
     */
    ErrorQueue sender;

    public ReportSender(IDataParser parser) {
        this.parser = parser;
        sender = ErrorCache.getInstance();
    }

    /**
     * Empty bean lists pass the check here and are still sent; only a null item or null data is
     * rejected.
     */
    @Override
    public void send(final ReportItem item) {
        if (item == null || item.getData() == null) {
            Logger.log("-REQUEST ", "error,data is empty.");
            return;
        }
        if (parser == null) {
            parser = AcquisitionContext.getInstance().getParser();
        }
        if (parser == null) {
            if (item.isEnabled()) {
                sender.add(new ErrorRecord(item.getType(), item.getData()));
            }
            Logger.log("-REQUEST ", "please import Gson or FastJson");
            return;
        }
        if (TextUtils.isEmpty(ReportUrlConfig.getReportUrl(item.getType()))) {
            if (item.isEnabled()) {
                sender.add(new ErrorRecord(item.getType(), item.getData()));
            }
            Logger.log("-REQUEST ", "please set report url");
            return;
        }
        // The request is asynchronous: send returns before the outcome, and only onError acts on
        // it.
        HttpClient.getInstance().newRequest().setUrl(ReportUrlConfig.getReportUrl(item.getType()))
                .setJson(parser.parse(item.getData())).build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Exception e) {
                        if (item.isEnabled()) {
                            sender.add(new ErrorRecord(item.getType(), item.getData()));
                        }
                        Logger.log("-RESPONSE", "send " + item.getType().getSimpleName() + " exception:" + e.getClass().getName() + "--" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(String data) {
                    }
                });
    }

    /**
     * Discards nothing; it triggers a resend of the queued failed records.
     */
    @Override
    public void clear() {
        sender.resend();
    }

}

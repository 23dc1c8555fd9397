/*
 * Drives a horizontal ProgressDialog from 0 to 100 with a worker thread that posts updates to a
 * Handler. Calls must run in this order: showDialog creates the handler, onCreateDialog with id 2
 * creates pd, then onPrepareDialog with id 2 resets the counters and starts the thread. On each
 * 0x111 message the handler copies progressStatus into pd.
 */
package com.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 自定义progress
 */
public class ShowProgressDialog {
    private ProgressDialog pd;
    Handler handler;
    private int[] data = new int[100];
    private int hasData = 0;
    private final int PROGRESS_DIALOG = 2;
    private int progressStatus = 0;
    private Activity activity;

    public ShowProgressDialog( Activity activity) {
        this.activity=activity;
    }

    public void showDialog() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x111)
                    pd.setProgress(progressStatus);
            }
        };
    }

    /**
     * Only id 2 builds a new dialog; any other id returns whatever pd already holds, which may be
     * null.
     */
    public Dialog onCreateDialog(int id,Bundle bundle, String title, String message ) {
        switch (id) {
            case PROGRESS_DIALOG:
                pd = new ProgressDialog(activity);
                pd.setMax(100);
                pd.setTitle(title);
                pd.setMessage(message);
                pd.setCancelable(false);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setIndeterminate(false);
            default:
                break;
        }
        return pd;
    }

    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case PROGRESS_DIALOG:
                // Adding the negated current progress brings the bar back to zero, for example 40
                // plus -40.
                pd.incrementProgressBy(-pd.getProgress());
                progressStatus = 0;
                hasData = 0;
                new Thread() {
                    @Override
                    public void run() {
                        // Each doWork call raises progressStatus by one and sleeps 100 ms, so
                        // reaching 100 takes 100 calls, roughly ten seconds.
                        while (progressStatus < 100) {
                            progressStatus = doWork();
                            Message m = new Message();
                            m.what = 0x111;
                            handler.sendMessage(m);
                        }
                        if (progressStatus >= 100) {
                            pd.dismiss();
                        }
                    }

                }.start();
                break;
            default:
                break;
        }
    }

    public int doWork() {
        // hasData runs from 0 to 99 here, and the worker loop stops once it returns 100, so the
        // index stays inside the 100-slot array.
        data[hasData++] = (int) (Math.random() * 100);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return hasData;
    }
}

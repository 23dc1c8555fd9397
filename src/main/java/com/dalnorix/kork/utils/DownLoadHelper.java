/*
 * Downloads a URL into a file on an OkHttp background thread and reports the file's absolute path
 * or the error through ResultCallback. The report always reaches the main thread, because
 * sendSuccessCallback and sendFailedCallback post to a handler on the main looper. startDownLoad
 * enqueues the request, and its response handler either reuses an existing file whose length
 * matches the reported content length or copies the body to disk. Any exception, or an HTTP status
 * that is not a success, goes to the failure path.
 */
package com.dalnorix.kork.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 下载工具类
 */
public class DownLoadHelper {
    private OkHttpClient mOkHttpClient;
    /**
     * volatile makes sure a thread that sees a non-null instance also sees it fully constructed,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile DownLoadHelper mInstance;
    private Handler mHandler;

    /**
     * 下载的APK的名称
     */
    public static final String DOWNLOAD_APK_NAME = "kork_zh.apk";

    private DownLoadHelper() {
        mOkHttpClient = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static DownLoadHelper getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (DownLoadHelper.class) {
                if (mInstance == null) {
                    mInstance = new DownLoadHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 下载失败回调
     *
     * @param request
     * @param e
     * @param callback
     */
    private void sendFailedCallback(final Request request, final Exception e, final ResultCallback callback) {
        // OkHttp calls its callbacks on worker threads, so posting here moves the listener call
        // onto the UI thread. A null callback is allowed; the posted Runnable then does nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onError(request, e);
            }
        });
    }

    /**
     * 下载成功回调
     *
     * @param object
     * @param callback
     */
    private void sendSuccessCallback(final Object object, final ResultCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(object);
                }
            }
        });
    }


    /**
     * 外部调用开始下载
     *
     * @param url
     * @param destFileDir
     * @param fileName
     * @param callback
     */
    public void startDownLoad(String url, String destFileDir, String fileName, final ResultCallback<String> callback) {
        final Request request = new Request.Builder().url(url).build();
        final Call call = new OkHttpClient().newCall(request);
        // enqueue returns at once, so startDownLoad finishes before either onFailure or onResponse
        // runs.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                long downLength = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        sendFailedCallback(request, new IOException("Unexpected code " + response.code()), callback);
                        return;
                    }
                    File file = new File(destFileDir, fileName);
                    // A file that already exists counts as done only if its length equals
                    // contentLength(). For example, a 2048-byte file and a reported length of 2048
                    // return at once; an unknown length is reported as -1, so the file is deleted
                    // and downloaded again.
                    if (file.exists()) {
                        //已经下载完毕就不需要重新下载
                        if (file.length() == response.body().contentLength()) {
                            sendSuccessCallback(file.getAbsolutePath(), callback);
                            return;
                        } else {
                            file.delete();
                        }

                    }

                    // The file is opened without append, so a fresh copy always starts from byte
                    // zero. The body is then copied in 2048-byte chunks until read returns -1.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        downLength = downLength + len;
                        LogUtils.d("DownLoad", "total:" + response.body().contentLength() + " download:" + downLength);
                    }
                    fos.flush();

                    sendSuccessCallback(file.getAbsolutePath(), callback);
                } catch (Exception e) {
                    sendFailedCallback(request, e, callback);
                } finally {
                    // Close errors are swallowed so they cannot trigger a second callback after
                    // success or failure has already been posted.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    /**
     * startDownLoad uses this with T as String: onResponse gets the absolute file path, and
     * onError gets the original request together with the exception.
     */
    public interface ResultCallback<T> {
        void onError(Request request, Exception e);

        void onResponse(T response);
    }
}

/*
 * Becomes the default handler for uncaught exceptions and keeps the previous handler in a field
 * that is initialized before the constructor body replaces it. On a crash it builds a report from
 * the exception's toString and one "\tat" line per stack frame. It sends that report as a "crash"
 * ErrorBean through STCBigData.sendErrorData, then passes the exception on to the previous
 * handler.
 */
package com.dalnorix.data.acquisition.manager2.crash;

import android.app.Application;

import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.ErrorBean;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CrashReporter(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        reportCrash(thread,ex);//上报数据
        defaultHandler.uncaughtException(thread, ex);
    }

    private void reportCrash(final Thread thread, final Throwable throwable) {
        if(throwable == null){
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(throwable.toString() + "\n");
        StackTraceElement[] arr = throwable.getStackTrace();
        if(arr != null)
        {
            for (int j = 0; j < arr.length; j++) {
                sb.append("\tat " + arr[j] + "\n");
            }
        }

        STCBigData.sendErrorData(new ErrorBean("crash",
                "10010000",throwable.getClass().getName(),sb.toString()));

    }
}

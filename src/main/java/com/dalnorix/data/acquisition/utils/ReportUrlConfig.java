package com.dalnorix.data.acquisition.utils;

import android.text.TextUtils;

/**
 * Report URLs: the base URL the server's start-up response gives (STCBigData.setReportUrl) plus one
 * path per bean class, e.g. http://host/bigdata/play_action.
 */
public class ReportUrlConfig {
    private static volatile String reportUrl = "";

    public static void setReportUrl(String url) {
        reportUrl = url == null ? "" : url.trim();
    }

    /**
     * Empty while no base URL is set, or for a null class.
     */
    public static String getReportUrl(Class clazz) {
        if (TextUtils.isEmpty(reportUrl) || clazz == null) {
            return "";
        }
        String base = reportUrl.endsWith("/") ? reportUrl : reportUrl + "/";
        return base + MethodNameUtils.getMethodName(clazz);
    }
}

/*
 * Receives app-wide events identified by int codes grouped by hundreds: base URL state, network
 * type, user data changes and one code in the 500s, with optional data in args.
 */
package com.dalnorix.kork.view;

import android.os.Bundle;

public interface Receivable {

    int TYPE_UNKNOWN = -1;
    int TYPE_BASE_URL_SUCCESS = 100;
    int TYPE_BASE_URL_ERROR = 101;
    int TYPE_BASE_URL_LOADING = 102;
    int TYPE_NETWORK_NONE = 200;
    int TYPE_NETWORK_3G = 201;
    int TYPE_NETWORK_WIFI = 203;
    int TYPE_USER_CHANGED = 300;
    int TYPE_USER_INFO_CHANGED = 301;

    int TYPE_USER_COLLECTS_CHANGED = 302;
    int TYPE_USER_RECORDS_CHANGED = 303;

    int EXTRA_N36_SUCCESS = 501;

    /**
     * @param type 接收的消息类型
     * @param args 附带的参数
     */
    void onReceive(final int type, final Bundle args);
}

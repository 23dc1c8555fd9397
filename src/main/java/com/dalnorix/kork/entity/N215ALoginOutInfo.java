/*
 * Builds the logout request for API n215_a_3, with N1AMain as its parent API. It sends a fixed
 * function name, the user id and login token, and an empty extra-data field. Responses map into
 * N215ALoginList.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

/**
 * 用户登出
 */
public class N215ALoginOutInfo extends APIParams<N215ALoginList> {
    private String nns_func = "scaaa_user_logout";// 方法
    private String nns_user_id = "";// 用户id
    private String nns_webtoken = "";//用户登录token
    private String nns_clt_data = "";//操作额外数据

    /**
     * The no-argument form leaves the user id and token as empty strings, not null.
     */
    public N215ALoginOutInfo() {
        super();
        setTag(N215ALoginOutInfo.class.getSimpleName() + "/" + nns_func);
    }

    public N215ALoginOutInfo(String id, String token) {
        super();
        nns_user_id = id;
        nns_webtoken = token;
        setTag(N215ALoginOutInfo.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n215_a_3";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }
}

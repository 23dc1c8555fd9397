/*
 * Request parameters for the user login call: the constructor stores the login id and password,
 * and tags the request with the class name and function, e.g. "N215ALoginInInfo/scaaa_user_login",
 * while the overrides give the API name and parent API.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

/**
 * 用户登录（手机号或游客id + md5密码）
 */
public class N215ALoginInInfo extends APIParams<N215ALoginList> {
    /**
     * Sent as the function name of the request and reused in the tag set by the constructor.
     */
    private String nns_func = "scaaa_user_login";// 方法
    private String nns_login_id;// 登录账号
    private String nns_user_password;// md5密码

    public N215ALoginInInfo(String userId, String password) {
        super();
        nns_login_id = userId;
        nns_user_password = password;
        setTag(N215ALoginInInfo.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n215_a_1";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }
}

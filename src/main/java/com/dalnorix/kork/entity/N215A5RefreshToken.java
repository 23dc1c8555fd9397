/*
 * Requests a fresh web token for the current user without passing any user field itself, and
 * declares N1AMain as its parent API.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

/**
 * 刷新令牌（当前用户的 nns_user_id / nns_webtoken）
 */
public class N215A5RefreshToken extends APIParams<N215A5RefreshToken.Response> {
    private String nns_func = "scaaa_refresh_token";// 方法

    public N215A5RefreshToken() {
        super();
        setTag(N215A5RefreshToken.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n215_a_5";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    /**
     * The reply holds three parts: the outcome, the new token with its timing values (kept as
     * strings), and the user's level with its start and end times.
     */
    public static class Response implements Serializable {
        public Result result;
        public Auth auth;
        public User user;

        public static class Result implements Serializable {
            public String state;// "300000" 成功
            public String sub_state;
            public String reason;
        }

        public static class Auth implements Serializable {
            public String web_token;
            public String expires_in;
            public String refresh_time;
        }

        public static class User implements Serializable {
            public String user_level;
            public String user_level_begin_time;
            public String user_level_end_time;
        }
    }
}

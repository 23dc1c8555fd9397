/*
 * Result of the login and logout calls, kept as plain public fields in three nested Serializable
 * holders: the user profile, the web token and the state of the result.
 */
package com.dalnorix.kork.entity;

import java.io.Serializable;

/**
 * 登录结果（用户登录、游客登录、一键注册登录、登出）
 */
public class N215ALoginList implements Serializable {
    public User user;
    public Auth auth;
    public Result result;

    public static class User implements Serializable {
        public String id;
        public String name;
        public String headimgurl;
        public String age;
        public String sex;
        /**
         * A string, so a VIP check must parse it before comparing it with 0.
         */
        public String user_level;// "0" 普通用户, > 0 VIP
        public String user_level_begin_time;
        public String user_level_end_time;
    }

    public static class Auth implements Serializable {
        public String web_token;
        /**
         * A string like the other fields, so it must be parsed before it is used as a number of
         * seconds.
         */
        public String expires_in;// 有效时长（秒）
        public String refresh_time;
    }

    public static class Result implements Serializable {
        /**
         * Compare this with 300000 before reading user or auth.
         */
        public int state;// 300000 成功
        public int sub_state;
        public String reason;
    }
}

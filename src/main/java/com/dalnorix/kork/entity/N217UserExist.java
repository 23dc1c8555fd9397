/*
 * Asks whether a phone number is already registered through API n217_a_11, with N1AMain as its
 * parent API. The constructor sets the mobile number, leaves the email empty and fixes the auth
 * type to 2. The reply is a status Result plus key/value Arg pairs.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 检测用户是否注册
 */
public class N217UserExist extends APIParams<N217UserExist.Response> {
    private String nns_func = "scaaa_user_exits";// 方法
    private String nns_user_mobile;//手机号
    private String nns_auth_type;// 验证类型
    private String nns_user_email;// 邮箱

    public N217UserExist(String phone) {
        super();
        nns_user_mobile = phone;
        nns_user_email = "";
        // Email stays an empty string because only the phone is supplied. Auth type is the same 2
        // that the reset and register requests here send for their own type fields.
        nns_auth_type = "2";
        setTag(N217UserExist.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n217_a_11";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public Result result;
        public ArrayList<N217UserExist.Arg> arg_list;
    }
    public static class Result implements Serializable {
        public int state;
        public int sub_state;
        public String reason;
    }
    public static class Arg implements Serializable {
        public String k;
        public String v;
    }
}

/*
 * Registers a user through API n217_a_3, with N1AMain as its parent API. It sends the phone,
 * password and SMS code from the constructor, an empty email and register type 2. The reply type
 * Register carries a status Result and key/value Arg pairs. Result also has its own arg_list, so a
 * reply can fill pairs at either level.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户注册
 */
public class N217UserRegist extends APIParams<N217UserRegist.Register> {
    private String nns_func = "scaaa_register_user";// 方法
    private String nns_user_telephone;//手机号
    private String nns_user_email;
    private String nns_reg_type;//注册方式
    private String nns_user_password;//密码
    private String nns_verify_code;//短信验证码

    /**
     * Arguments are phone, password, then verify code; email is forced to an empty string.
     */
    public N217UserRegist(String phone, String password, String verify) {
        super();
        nns_user_telephone = phone;
        nns_user_password = password;
        nns_user_email = "";
        nns_reg_type = "2";
        nns_verify_code = verify;
        setTag(N217UserRegist.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n217_a_3";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Register implements Serializable {
        public Result result;
        public ArrayList<Arg> arg_list;
    }

    public static class Result implements Serializable {
        public int state;
        public int sub_state;
        public String reason;
        public ArrayList<Arg> arg_list;
    }

    public static class Arg implements Serializable {
        public String k;
        public String v;
    }
}

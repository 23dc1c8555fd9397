/*
 * Confirms a password reset through API n217_a_9, with N1AMain as its parent API. The constructor
 * fills in the phone number, new password and verification code, and fixes the reset type to 2,
 * which the field note marks as reset by phone code. The reply holds a status Result and a list of
 * key/value Arg pairs.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public class N217ResetPassword extends APIParams<N217ResetPassword.Response> {
    private String nns_func = "scaaa_confirm_reset_user_password";// 方法
    private String nns_user_telephone;//绑定的手机号
    private String nns_reset_type;//修改方式 2->手机验证码
    private String nns_code;//验证码
    private String nns_user_password;//用户的新密码

    /**
     * Argument order is phone, new password, then code, which differs from the order of the
     * fields.
     */
    public N217ResetPassword(String phonenum,String newpassword,String verifycode) {
        super();
        nns_user_telephone = phonenum;
        nns_reset_type = "2";
        nns_code = verifycode;
        nns_user_password = newpassword;
        setTag(N217ResetPassword.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n217_a_9";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public Result result;
        public ArrayList<Arg> arg_list;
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

/*
 * Asks for an SMS verification code for the given phone through API n217_a_10, with N1AMain as its
 * parent API. The reply type Code holds a status Result, key/value Arg pairs and a code_time.
 * Result has its own code_time as well, so a reply can fill either one.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.List;

/**
 * 发送短信验证码
 */
public class N217VerifyCode extends APIParams<N217VerifyCode.Code> {
    private String nns_func = "scaaa_get_verify_code_by_mobile";// 方法
    private String nns_user_telephone;//手机号

    /**
     * The phone is stored as given; no format check happens here.
     */
    public N217VerifyCode(String phone) {
        super();
        nns_user_telephone = phone;
        setTag(N217VerifyCode.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n217_a_10";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }


    public static class Code implements Serializable {
        public Result result;
        public List<Arg> arg_lis;
        public String code_time;
    }

    public static class Result implements Serializable {
        public int state;
        public int sub_state;
        public String reason;
        public String code_time;
    }

    public static class Arg implements Serializable {
        public String k;
        public String v;
    }
}

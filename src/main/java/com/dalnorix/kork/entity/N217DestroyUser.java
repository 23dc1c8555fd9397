/*
 * Deletes a user account through API n217_a_54, with N1AMain as its parent API. It sends the phone
 * number and verification code given to the constructor. The reply maps into Code, which holds a
 * status Result and a list of key/value Arg pairs.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.List;

/**
 * 注销用户
 */

public class N217DestroyUser extends APIParams<N217DestroyUser.Code> {
    private String nns_func = "scaaa_destroy_user";// 方法
    private String nns_user_telephone;
    private String nns_code;
    /**
     * Arguments go phone first, then code; both are stored as given, with no check for null or
     * empty values.
     */
    public N217DestroyUser(String telphone,String code) {
        super();
        nns_code = code;
        nns_user_telephone = telphone;
        setTag(N217DestroyUser.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n217_a_54";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Code implements Serializable {
        public List<Arg> arg_lis;
        public Result result;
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

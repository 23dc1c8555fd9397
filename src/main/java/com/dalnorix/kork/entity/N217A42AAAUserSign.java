/*
 * Sends a sign-in request through API n217_a_42, with N1AMain as its parent API. It reads back a
 * status plus the sign-in record, whose nested award carries a growth value. The class has no
 * constructor of its own and takes no arguments.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

/**
 * 用户签到
 */

public class N217A42AAAUserSign extends APIParams<N217A42AAAUserSign.Response> {
    private String nns_func = "scaaa_user_sign";// 方法

    public static class Response {
        public ResultBean result;
        public DataBean data;

        public static class ResultBean {

            public int state;
            public int sub_state;
            public String reason;
        }

        public static class DataBean {

            public String user_id;
            public String sign_time;
            /**
             * Nested one level down, so callers read data.sign_award.growth_value; any level
             * absent from the reply stays null.
             */
            public SignAwardBean sign_award;

            public static class SignAwardBean {

                public int growth_value;
            }
        }
    }

    @Override
    public String getApiName() {
        return "n217_a_42";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }
}

/*
 * Updates user info through API n217_a_6, with N1AMain as its parent API. It sends a fixed
 * relation flag of kork and the partner id given to the constructor. Response carries only the
 * status, and both response types override toString to print their fields.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

/**
 * 更新用户信息
 */
public final class N217A6ModifyUserInfo extends APIParams<N217A6ModifyUserInfo.Response> {

    private String nns_func = "scaaa_modify_user_info";// 方法
    private String nns_relation_flag = "kork";
    /**
     * Has no default value; only the constructor sets it, so it is null if the caller passes null.
     */
    private String nns_partner_id;

    public N217A6ModifyUserInfo(String relationid) {
        super();
        setTag(N217A6ModifyUserInfo.class.getSimpleName() + "/" + nns_func);
        nns_partner_id = relationid;
    }

    @Override
    public String getApiName() {
        return "n217_a_6";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response {

        public ResultBean result;

        @Override
        public String toString() {
            // Prints the nested ResultBean through its own toString, e.g.
            // Response{result=ResultBean{state=0, sub_state=0, reason='ok'}}; a missing result
            // prints as null.
            return "Response{" +
                    "result=" + result +
                    '}';
        }

        public static class ResultBean {

            public int state;
            public int sub_state;
            public String reason;

            @Override
            public String toString() {
                return "ResultBean{" +
                        "state=" + state +
                        ", sub_state=" + sub_state +
                        ", reason='" + reason + '\'' +
                        '}';
            }
        }
    }
}

/*
 * Polls a business status for one business id under API code n60_a_13, with nns_action preset to
 * "polling" and N1AMain.class as parent. The reply carries a result state and reason plus a data
 * status string.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

public class N60A13BusinessStatusQuery extends APIParams<N60A13BusinessStatusQuery.Response> {
    private String nns_func="business_status_query";

    public N60A13BusinessStatusQuery(String nns_business_id) {
        this.nns_business_id = nns_business_id;
    }

    public String nns_action="polling";

    /**
     * The constructor leaves this null; since it is public, a caller that needs it must assign it
     * directly before sending.
     */
    public String nns_product_id;
    public String nns_business_id;

    @Override
    public String getApiName() {
        return "n60_a_13";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable{

        public Result result;
        public Data data;

        public static class Result implements Serializable{
            public String state;
            public String reason;
        }
        public static class Data implements Serializable{
            public String status;
        }
    }
}

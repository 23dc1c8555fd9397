/*
 * Sends an ad position id and an ad content id under API code n7_a_7 (nns_func
 * set_ad_policy_delivery_count). The reply carries only a result with a state and reason.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

public class N7A7ReportAdCount extends APIParams<N7A7ReportAdCount.Response> {
    private String nns_func="set_ad_policy_delivery_count";

    private String nns_ad_pos_id;
    private String nns_ad_content_id;

    /**
     * Both ids are stored exactly as given; nothing here checks them for null or empty.
     */
    public N7A7ReportAdCount(String ad_pos_id,String ad_content_id){
        nns_ad_pos_id=ad_pos_id;
        nns_ad_content_id=ad_content_id;
    }
    @Override
    public String getApiName() {
        return "n7_a_7";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }



    public static class Response implements Serializable{
        public Result result;
    }

    public static class Result implements Serializable{

        public String state;
        public String reason;
    }
}

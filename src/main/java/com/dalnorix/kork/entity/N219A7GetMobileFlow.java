/*
 * Requests the data-plan page for a mobile number through API n219_a_7, with N1AMain as its parent
 * API. Response declares no fields, so nothing from the reply is mapped into it.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

/**
 * 查询可以订购的流量包列表 ，返回全部流量包列表
 */

public class N219A7GetMobileFlow extends APIParams<N219A7GetMobileFlow.Response> {
    private String nns_func = "scaaa_get_mobile_flow_page";// 方法
    private String nns_mobile;

    public N219A7GetMobileFlow(String mobile) {
        super();
        nns_mobile = mobile;
        setTag(N219A7GetMobileFlow.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n219_a_7";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {}
}

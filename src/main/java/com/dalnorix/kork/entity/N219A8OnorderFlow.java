/*
 * Requests the ordered data-plan page for a mobile number through API n219_a_8, with N1AMain as
 * its parent API. Response declares no fields, so nothing from the reply is mapped into it.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

/**
 * 查询用户已经订购流量列表
 */

public class N219A8OnorderFlow extends APIParams<N219A8OnorderFlow.Response> {
    private String nns_func = "scaaa_onoder_flow_page";// 方法
    private String nns_mobile;

    public N219A8OnorderFlow(String mobile) {
        super();
        nns_mobile = mobile;
        setTag(N219A8OnorderFlow.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n219_a_8";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {}
}

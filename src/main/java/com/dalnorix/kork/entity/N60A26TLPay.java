/*
 * Builds API call n60_a_26 (nns_func allin_app_pay) from an OrderBean, taking only its pay order
 * id and product name; the channel and mode ids are fixed. getParentApi returns null here, rather
 * than the N1AMain.class most requests in this package return. The reply is a flat set of
 * payment-form fields, such as merchant id, signature, order number, amount and currency, plus a
 * result state and reason.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.pay.OrderBean;
import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

public class N60A26TLPay extends APIParams<N60A26TLPay.Response> {
    private String nns_func="allin_app_pay";


    public N60A26TLPay(OrderBean orderBean){
        nns_order_id=orderBean.pay_order_id;
        nns_product_name=orderBean.product_name;
    }

    public String nns_channel_id="allinpay";


    public String nns_mode_id="app_payment";
    public String nns_product_name="";
    public String nns_order_id;

    @Override
    public String getApiName() {
        return "n60_a_26";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return null;
    }

    public static class Response implements Serializable{
        public String merchantId;
        public String version;
        public String language;
        public String signType;
        public String payType;
        public String tradeNature;
        public String signMsg;
        public String inputCharset;
        public String receiveUrl;
        public String orderNo;
        public String orderAmount;
        public String orderCurrency;
        public String orderDatetime;
        public String productName;
        public String key;
        public Result result;

        public static class Result implements Serializable{
            public String state;
            public String reason;
        }
    }
}

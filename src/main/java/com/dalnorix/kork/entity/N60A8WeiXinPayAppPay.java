/*
 * Builds API call n60_a_8 (nns_func weixinpay_app_pay, mode app_payment) from an OrderBean. It
 * takes the pay order id, product id, price and channel id, and uses the product name for both
 * nns_attach and nns_body. The reply returns the stored pay order record and a result. Its
 * top-level payment fields are mapped by Gson from lowercase reply keys onto camel-case names
 * through SerializedName.
 */
package com.dalnorix.kork.entity;

import com.google.gson.annotations.SerializedName;
import com.dalnorix.kork.pay.OrderBean;
import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

public class N60A8WeiXinPayAppPay extends APIParams<N60A8WeiXinPayAppPay.Response> {
    private String nns_func="weixinpay_app_pay";

    public N60A8WeiXinPayAppPay(OrderBean orderBean){
        nns_order_id= orderBean.pay_order_id;
        nns_product_id=orderBean.product_id;
        nns_attach=orderBean.product_name;
        nns_money=orderBean.order_price;
        nns_body=orderBean.product_name;
        nns_channel_id=orderBean.nns_channel_id;
    }

    public String nns_channel_id;

    public String nns_mode_id="app_payment";

    public String nns_order_id;

    public String nns_product_id;

    public String nns_attach;

    public String nns_money;


    public String nns_body;


    @Override
    public String getApiName() {
        return "n60_a_8";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response{

        public PayOrder pay_order;
        public Result result;
        /**
         * Each annotation string is the reply key Gson matches. Renaming a Java field here leaves
         * parsing unchanged, but editing an annotation string changes which key fills it.
         * "package" needs the annotation anyway, because package is a reserved word in Java.
         */
        @SerializedName("appid")
        public String appId;
        @SerializedName("partnerid")
        public String partnerId;
        @SerializedName("prepayid")
        public String prepayId;
        @SerializedName("package")
        public String packageValue;
        @SerializedName("noncestr")
        public String nonceStr;
        @SerializedName("timestamp")
        public String timeStamp;
        public String sign;

        /**
         * Mirrors the stored pay order with nns_-prefixed keys, unlike the unprefixed fields of
         * the outer reply.
         */
        public static class PayOrder implements Serializable {

            public String nns_pay_mode_id;
            public String nns_modify_time;
            public String nns_user_id;
            public String nns_pay_timeout;
            public String nns_external_id;
            public String nns_id;
            public String nns_currency_type;
            public String nns_status_desc;
            public String nns_booked_status;
            public String nns_money;
            public String nns_status;
            public String nns_partner_id;
            public String nns_pay_channel_id;
            public String nns_check_status;
            public String nns_create_time;
        }

        public static class Result implements Serializable{

            public String state;
            public String reason;
        }
    }
}

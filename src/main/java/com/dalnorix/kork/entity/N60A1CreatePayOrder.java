/*
 * Builds the pay-order creation request (nns_func create_pay_order, API code n60_a_1) from an
 * OrderBean. It copies the bean's product, fee, price, video, rule, partner and content-provider
 * values into public string fields. Initializers fix the currency at CNY, the source type at CMS,
 * the order type at product_buy and the video type at "0". The reply groups a buy order, a result
 * with a numeric state, and a pay order whose id and name describe the created payment.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.pay.OrderBean;
import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

public class N60A1CreatePayOrder extends APIParams<N60A1CreatePayOrder.Response> {
    private String nns_func="create_pay_order";

    /**
     * Leaves every field without an initializer null, so the caller must fill the public fields
     * before sending.
     */
    public N60A1CreatePayOrder(){
    }

    public N60A1CreatePayOrder(OrderBean orderBean){
        nns_product_id=orderBean.product_id;
        nns_product_name=orderBean.product_name;
        nns_product_fee_id=orderBean.product_fee_id;
        nns_product_fee_name=orderBean.product_fee_name;
        // order_price feeds both nns_money and nns_order_price, so the two match for every order
        // built by this constructor.
        nns_money=orderBean.order_price;
        nns_order_price=orderBean.order_price;
        nns_product_num=orderBean.product_num;
        // nns_name repeats product_name, the same value placed in nns_product_name.
        nns_name=orderBean.product_name;
        nns_product_price=orderBean.product_price;
        nns_video_id=orderBean.video_id;
        nns_rule_id=orderBean.rule_id;
        nns_partner_id =orderBean.nns_partner_id;
        nns_cp_id=orderBean.cp_id;
    }


    public String nns_currency_type ="CNY";
    public String nns_video_id;
    public String nns_product_num;
    public String nns_product_id;
    public String nns_product_fee_id;
    public String nns_order_price;
    public String nns_product_name;
    public String nns_product_fee_name;
    public String nns_product_price;
    public String nns_money;
    public String nns_partner_id;
    public String nns_price_unit;
    public String nns_from_type="CMS";
    public String nns_order_type ="product_buy";
    public String nns_name;
    public String nns_video_type="0";
    public String nns_rule_id;
    public String nns_cp_id;

    @Override
    public String getApiName() {
        return "n60_a_1";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable{

        public BuyOrder buy_order;
        public Result result;
        public PayOrder pay_order;

        public static class BuyOrder implements Serializable{

            public String order_id;

            public String product_fee_id;
            public String currency_type;
            public String order_name;
            public String order_total_price;
            public String product_id;
            public String order_type;
        }
        public static class Result implements Serializable{
            public String reason;
            public int state;
        }
        public static class PayOrder implements Serializable{

            public String id;
            public String name;
        }
    }
}

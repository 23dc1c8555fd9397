/*
 * Builds API call n60_a_34 (nns_func flow_bag_pay) from an OrderBean's pay order id and
 * third-party business code, with fixed channel and mode ids. The reply holds only a result with a
 * numeric state and a reason. Unlike most responses in this package, Response and Result do not
 * implement Serializable.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.pay.OrderBean;
import com.dalnorix.kork.request.APIParams;

public class N60A34FlowBagPay extends APIParams<N60A34FlowBagPay.Response> {
    private String nns_func="flow_bag_pay";

    public N60A34FlowBagPay(OrderBean bean){
        nns_order_id=bean.pay_order_id;
        nns_third_part_business_code=bean.nns_third_part_business_code;
        // Passes 30 to the inherited timeout setter for this request only; the unit and the
        // default it replaces are defined by APIParams.
        setTimeOut(30);
    }

    private String nns_channel_id = "flow_bag_purchase_mobile";

    private String nns_mode_id = "flow_payment";
    private String nns_order_id;//pay_order_id
    private String nns_third_part_business_code;//nns_third_part_business_code

    @Override
    public String getApiName() {
        return "n60_a_34";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response{

        public Result result;

        public static class Result {
            public int state;
            public String reason;
        }
    }
}

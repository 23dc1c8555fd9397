/*
 * Requests the payment channels for one product (API code n60_a_3, nns_func get_pay_channel_list)
 * using a fixed partner id string. The reply lists channels next to a result state and reason.
 * Each channel has a platform id, partner id, description and a mode carrying the currency types
 * it accepts.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.util.List;

public class N60A3GetPayChannelList extends APIParams<N60A3GetPayChannelList.Response> {
    /**
     * The same constant for every instance; the constructor sets only the product id.
     */
    private String nns_partner_id="KORK_BUSSINESS_ID";
    private String nns_func="get_pay_channel_list";

    public N60A3GetPayChannelList(String product_id){
        nns_product_id=product_id;
    }

    private String nns_product_id;

    @Override
    public String getApiName() {
        return "n60_a_3";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response {

        public ResultBean result;
        public List<ChannelListBean> channel_list;

        public static class ResultBean {

            public String reason;
            public int state;
        }

        public static class ChannelListBean {

            public String pay_platform_id;
            public ModeBean mode;
            public String desc;
            public String partner_id;
            public String id;
            public String name;

            public static class ModeBean {

                public String id;
                public String name;
                public List<String> currency_type_list;
            }
        }
    }
}

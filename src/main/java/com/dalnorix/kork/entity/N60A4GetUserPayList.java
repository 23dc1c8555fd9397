/*
 * Requests the current user's pay records (API code n60_a_4) as one page of up to 999 entries
 * starting at index 0. The reply keeps user_pay_list as a loose map that holds "index" and "total"
 * alongside numbered string keys. getIndex and getTotal read those two entries. getPayListItem
 * turns the entry under one number into a typed ListBean on demand.
 */
package com.dalnorix.kork.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dalnorix.kork.request.APIParams;

import java.util.List;
import java.util.Map;

public class N60A4GetUserPayList extends APIParams<N60A4GetUserPayList.Response> {

    private String nns_func="get_user_pay_list";

    public N60A4GetUserPayList(){
    }

    private int nns_page_index=0;
    /**
     * One page of 999 records; records past that count are not fetched by this request.
     */
    private int nns_page_size=999;

    @Override
    public String getApiName() {
        return "n60_a_4";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class ResultBean {

        public String reason;
        public String sub_state;
        public int state;
    }

    public static class Response {

        public Map<String,Object> user_pay_list;
        public ResultBean result;

        /**
         * Precondition: user_pay_list is non-null and holds a Number under "index". A missing
         * key fails on unboxing, and any other type fails the cast.
         */
        public int getIndex(){
            return ((Number) user_pay_list.get("index")).intValue();
        }
        public String getTotal(){
            // Casts straight to String, so the reply must carry total as text. A numeric total
            // makes this throw ClassCastException, and a missing key returns null.
            return (String) user_pay_list.get("total");
        }

        /**
         * i becomes the map key by string concatenation, so i = 3 looks up "3"; an absent key
         * returns null instead of throwing.
         */
        public ListBean getPayListItem(int i){
            Object o=user_pay_list.get(i+"");

            if(o==null) return null;

            // The stored value is typed only as Object, so it is written to a JSON tree and
            // re-read as ListBean; fields absent from the entry stay null. A new Gson is created
            // on each call.
            Gson gson=new Gson();
            JsonElement tree = gson.toJsonTree(o);
            ListBean listBean = gson.fromJson(tree, ListBean.class);

            return  listBean;
        }

        public static class ListBean {

            public String channel_name;
            public String pay_id;
            public String pay_order_type_name;
            public String pay_success_time;
            public String check_status;
            public String modify_time;
            public String pay_mode;
            public String booked_status;
            public String create_time;
            public String user_id;
            public String channel_id;
            public String pay_order_type;
            public String currency_type;
            public String id;
            public String name;
            public String money;
            public String nns_external_id;
            public String partner_id;
            public String pay_account;
            public String status;
            public String status_desc;
            public List<ProductInfoBean> product_info;
            public List<PresenterProductInfoBean> present_product_info;

            public static class ProductInfoBean {

                public String nns_begin_date;
                public String nns_product_id;
                public String nns_product_name;
                public String nns_end_date;
            }

            public static class PresenterProductInfoBean {

                public String begin_date;
                public String end_date;
                public String product_id;
                public String product_name;
            }
        }
    }
}

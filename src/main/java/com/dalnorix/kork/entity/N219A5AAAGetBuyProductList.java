/*
 * Lists products that can be bought through API n219_a_5, with N1AMain as its parent API. Per the
 * class note, an empty product id returns every product, and the no-argument constructor sends
 * exactly that. Response holds a status and a list of Product records with price, amount,
 * currency, validity, images and third-party purchase details, all as strings.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询可以订购的产品列表，传递产品id为空的情况下，返回全部产品列表
 */

public class N219A5AAAGetBuyProductList extends APIParams<N219A5AAAGetBuyProductList.Response> {
    private String nns_func = "scaaa_get_buy_product_list";// 方法
    private String nns_product_id = "";// 产品ID

    public N219A5AAAGetBuyProductList(String productId) {
        super();
        nns_product_id = productId;
    }


    /**
     * Delegates with "" so the request asks for the full list instead of holding null.
     */
    public N219A5AAAGetBuyProductList() {
        this("");
    }

    @Override
    public String getApiName() {
        return "n219_a_5";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response {
        public Result result;
        public ArrayList<Product> product;
    }

    public static class Result implements Serializable {
        public int state;
        public int sub_state;
        public String reason;
    }

    public static class Product implements Serializable {
        /**
         * Numeric-looking fields such as price, amount and favor_price are strings and must be
         * parsed by the caller.
         */
        public String unit;
        public String price;
        public String third_platform_business_code;
        public String product_intro;
        public String product_name;
        public String product_fee_id;
        public String cp_id;
        public String product_fee_name;
        public String exp_begin_time;
        public String third_platform_buy_address;
        public String product_type;
        public String exp_end_time;
        public String amount;
        public String currency_type;
        public String favor_price;
        public String image_h;
        public String image_v;
        public String image_s;
        public String product_id;

    }
}

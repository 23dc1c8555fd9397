/*
 * Queries discounts for a product through API n219_a_12, with N1AMain as its parent API. The
 * no-argument constructor sends an empty product id. Response holds a status, the product id and a
 * list of Discount entries. Each entry gives one rule's type names, validity window, extra data,
 * and required VIP level and purchase count. All values except the status codes are strings, so
 * callers parse numbers and times themselves.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询产品优惠返回信息
 */

public class N219A12AAAGetProductDiscountList extends APIParams<N219A12AAAGetProductDiscountList.Response> {
    private String nns_func = "scaaa_get_product_discount_list";
    private String nns_product_id = "";//产品Id

    public N219A12AAAGetProductDiscountList(String productId) {
        super();
        nns_product_id = productId;
    }

    /**
     * Delegates with "" so the field is an empty string rather than null.
     */
    public N219A12AAAGetProductDiscountList() {
        this("");
    }

    @Override
    public String getApiName() {
        return "n219_a_12";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }


    public static class Response implements Serializable {
        public Result result;
        public String product_id;
        public ArrayList<Discount> discount_list;
    }

    public static class Result implements Serializable {
        public int state;
        public int sub_state;
        public String reason;
    }

    public static class RulerValidity implements Serializable {
        public String begin;
        public String end;
    }

    public static class DisCountType implements Serializable {
        public String type_name;
        public String type_name_chn;
    }

    public static class ExtDatas implements Serializable {
        public String full_off;
    }

    public static class Discount implements Serializable {
        public String discount;
        public String totalPrice;
        public String product_id;
        public DisCountType discount_type;
        public ExtDatas ext_datas;
        public String need_vip_level;
        public String ruler_name_chn;
        public String ruler_id;
        public String need_purchased_times;
        public RulerValidity ruler_validity;
    }
}

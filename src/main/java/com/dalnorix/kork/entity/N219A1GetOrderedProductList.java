/*
 * Queries the products the user has already ordered through API n219_a_1, with N1AMain as its
 * parent API, sending only the function name. Response holds a status and a list of products, each
 * with its id and the begin and end of its validity as strings.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.util.List;

/**
 * 查询用户已经订购产品，返回信息
 */

public class N219A1GetOrderedProductList extends APIParams<N219A1GetOrderedProductList.Response> {
    private String nns_func = "scaaa_get_ordered_product_list";// 方法


    @Override
    public String getApiName() {
        return "n219_a_1";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response {

        public ResultBean result;
        public List<UserProductBean> user_product;

        public static class ResultBean {

            public int state;
            public int sub_state;
            public String reason;
        }

        public static class UserProductBean {

            public String exp_begin_time;
            public String product_id;
            public String exp_end_time;
        }
    }
}

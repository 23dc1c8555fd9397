/*
 * Pairs an N219A12AAAGetProductDiscountList response with a productId string. Both are set
 * together in the constructor and read back through separate getters, and neither field has a
 * setter.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N219A12AAAGetProductDiscountList;

public class N219A12RequestEvent {
    public N219A12RequestEvent (N219A12AAAGetProductDiscountList.Response response, String productId) {
        this.response = response;
        this.productId = productId;
    }

    private N219A12AAAGetProductDiscountList.Response response;
    private String productId;

    public N219A12AAAGetProductDiscountList.Response getResponse () {
        return response;
    }

    public String getProductId () {
        return productId;
    }
}

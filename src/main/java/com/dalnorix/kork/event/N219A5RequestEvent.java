/*
 * Wraps a list of N219A5AAAGetBuyProductList.Product objects, and getProductIdList returns that
 * same list rather than ids. The reference is stored and returned as is, so edits to the list show
 * through.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N219A5AAAGetBuyProductList;

import java.util.List;

public class N219A5RequestEvent {
    private List<N219A5AAAGetBuyProductList.Product> productList;

    public N219A5RequestEvent (List<N219A5AAAGetBuyProductList.Product> productList) {
        this.productList = productList;
    }

    public List<N219A5AAAGetBuyProductList.Product> getProductIdList () {
        return productList;
    }
}

/*
 * Wraps one OrderBean passed to the constructor, and getOrderBean returns that same reference; the
 * field has no setter.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.pay.OrderBean;

public class FlowBuyFailAndGoCommonPayEvent {
    public FlowBuyFailAndGoCommonPayEvent (OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    private OrderBean orderBean;

    public OrderBean getOrderBean () {
        return orderBean;
    }
}

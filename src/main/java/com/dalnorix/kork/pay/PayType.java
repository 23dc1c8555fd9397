/*
 * Four payment kinds; names and ordinals follow declaration order.
 */
package com.dalnorix.kork.pay;

public enum  PayType {
    WEIXIN,
    TONGLIAN,
    BUY_FLOW,
    THIRD_PAY_WEB
}

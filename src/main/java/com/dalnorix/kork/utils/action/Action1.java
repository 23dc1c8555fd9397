/*
 * Callback that receives one value of type T through call.
 */
package com.dalnorix.kork.utils.action;

public interface Action1<T> {
    void call(T t);
}

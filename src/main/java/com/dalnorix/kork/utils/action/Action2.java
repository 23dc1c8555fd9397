/*
 * Callback that receives two values, of types T and R, through call.
 */
package com.dalnorix.kork.utils.action;

public interface Action2<T, R> {
    void call(T t, R r);
}

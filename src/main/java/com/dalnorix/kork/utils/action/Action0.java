/*
 * Callback that takes no arguments, run through its single call method.
 */
package com.dalnorix.kork.utils.action;

public interface Action0 {
    void call();
}

/*
 * A single user action kind, open_page, kept as a lower-case constant.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum UserActionType {
    open_page
}

/*
 * Contract for sending one user action; UserActionManager implements it.
 */
package com.dalnorix.data.acquisition.manager2.useraction;

import com.dalnorix.data.acquisition.beanInternal.UserActionData;

public interface UserActionReporter {
    void report(UserActionData actionData);
}

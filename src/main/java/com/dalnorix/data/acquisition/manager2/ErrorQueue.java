/*
 * Contract for queuing failed batches and replaying them later.
 */
package com.dalnorix.data.acquisition.manager2;

import com.dalnorix.data.acquisition.error.ErrorRecord;

public interface ErrorQueue {
    void add(ErrorRecord errorRecord);
    void resend();
}

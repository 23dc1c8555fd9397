/*
 * Destination for report items, with a clear call that ReportSender uses to resend queued
 * failures.
 */
package com.dalnorix.data.acquisition.manager2.report;

public interface BatchSink {

    void send(ReportItem item);

    void clear();
}

package com.dalnorix.data.acquisition.data2.sender;

import com.dalnorix.data.acquisition.manager2.report.ReportItem;
import com.dalnorix.data.acquisition.manager2.report.ReportManager;
import com.dalnorix.data.acquisition.state.AcquisitionContext;

import java.util.List;

/**
 * Hands beans to ReportManager as one ReportItem. A null type puts them into the pending batch;
 * enabled says whether a failed send is queued for a resend.
 */
public class DataSender {
    private static volatile DataSender instance;

    public static DataSender getInstance() {
        if (instance == null) {
            synchronized (DataSender.class) {
                if (instance == null) {
                    instance = new DataSender();
                }
            }
        }
        return instance;
    }

    public void send(List beans, Class type, boolean enabled) {
        ReportManager.getInstance(AcquisitionContext.getInstance().getParser()).send(new ReportItem(beans, type, enabled));
    }
}

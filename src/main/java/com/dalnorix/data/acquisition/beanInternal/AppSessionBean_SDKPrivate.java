/*
 * Carries a session id on top of the common base fields; the store goes to the base constructor
 * and the id is set later.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

/**
 * Sent when a new app session starts.
 */
public class AppSessionBean_SDKPrivate extends BaseBean_SDKPrivate {
    private String session_id;

    public AppSessionBean_SDKPrivate(DataAcquisitionManager dataStore) {
        super(dataStore);
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}

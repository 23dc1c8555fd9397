package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.bean.BaseBean;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

/**
 * Base of every reported bean: the common fields of bean.BaseBean, which reads them from the
 * process-wide DataAcquisitionManager (AcquisitionContext.getState()), the same store the managers
 * pass in here.
 */
public class BaseBean_SDKPrivate extends BaseBean {

    protected BaseBean_SDKPrivate() {
        super();
    }

    public BaseBean_SDKPrivate(DataAcquisitionManager dataStore) {
        super();
    }
}

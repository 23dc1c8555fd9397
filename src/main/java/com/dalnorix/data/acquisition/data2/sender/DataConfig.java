package com.dalnorix.data.acquisition.data2.sender;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;

import java.util.ArrayList;
import java.util.List;

/**
 * The managers' data recorder: each record call goes out through DataSender as one item.
 */
public class DataConfig {

    public void record(BaseBean_SDKPrivate bean, Class type, boolean enabled) {
        List<BaseBean_SDKPrivate> beans = new ArrayList<>();
        beans.add(bean);
        record(beans, type, enabled);
    }

    public void record(List<BaseBean_SDKPrivate> beans, Class type, boolean enabled) {
        DataSender.getInstance().send(beans, type, enabled);
    }
}

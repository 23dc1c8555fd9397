/*
 * Base for converters that turn an external data object into an internal report bean: a subclass
 * stores the session and source through the constructor, and build() passes both to its buildBean
 * override.
 */
package com.dalnorix.data.acquisition.manager2.bean;

import com.dalnorix.data.acquisition.beanExternal.BaseBeanExternal;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

/**
 * 用于从实体数据对象生成用于上报的内部对象
 */
public abstract class BeanBuilder<I extends BaseBeanExternal, O extends BaseBean_SDKPrivate> {

    protected I source;
    protected DataAcquisitionManager session;

    public BeanBuilder(DataAcquisitionManager session, I source) {
        this.session = session;
        this.source = source;
    }

    public O build() {
        return buildBean(session, source);
    }

    protected abstract O buildBean(DataAcquisitionManager session, I source);
}

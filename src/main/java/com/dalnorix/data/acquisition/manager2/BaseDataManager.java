/*
 * Base for data managers. Each instance registers with EventDispatcher in its constructor, and its
 * onEvent callback does nothing unless a subclass overrides it. Subclasses pass beans to sendBean
 * or sendBeans, which queue a task on AsyncExecutor, so DataConfig.record runs on that executor
 * rather than on the caller's thread.
 */
package com.dalnorix.data.acquisition.manager2;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanExternal.type.Strategy;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.manager2.event.EventDispatcher;
import com.dalnorix.data.acquisition.manager2.event.EventListener;

import java.util.List;

/**
 * 各种Manager的父类
 * 内部持有DataStore（用于获取当前状态数据）和DataRecorder（用于数据录制）
 */
public abstract class BaseDataManager implements EventListener {

    protected DataAcquisitionManager dataStore; // 数据仓库
    protected DataConfig dataRecorder; // 数据记录者

    public BaseDataManager(DataAcquisitionManager dataStore, DataConfig dataRecorder) {
        this.dataStore = dataStore;
        this.dataRecorder = dataRecorder;
        EventDispatcher.getInstance().register(this);
    }


    /**
     * 返回数据仓库
     */
    public DataAcquisitionManager getDataStore() {
        return dataStore;
    }


    /**
     * 放入队列中
     */
    public void sendBean(final BaseBean_SDKPrivate bean, final Class clazz) {
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The strategy is read when the task runs, not when it is queued. Under BATCH
                    // the class is passed as null; otherwise clazz goes along with the bean. The
                    // same rule applies in sendBeans.
                    if (STCBigDataConfig.getStrategy() == Strategy.BATCH) {
                          dataRecorder.record(bean, null,true);
                    }else{
                          dataRecorder.record(bean, clazz,true);
                    }
                }
            });
    }

    public void sendBeans(final List<BaseBean_SDKPrivate> beans, final Class clazz) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (STCBigDataConfig.getStrategy() == Strategy.BATCH) {
                       dataRecorder.record(beans, null,true);
                }else{
                       dataRecorder.record(beans, clazz,true);
                }
            }
        });
    }


    /**
     * Default no-op; SessionManager overrides it to react to dispatched message codes.
     */
    @Override
    public void onEvent(int msgWhat, Object message) {
    }

}

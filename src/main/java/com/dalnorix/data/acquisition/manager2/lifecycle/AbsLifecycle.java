/*
 * Base for lifecycle trackers that turns app lifecycle transitions into integer event codes sent
 * through the shared EventDispatcher. onAppStart sends 0, onAppExit sends 1, onBackground sends 16
 * and onForeground sends 17; subclasses decide when to call them.
 */
package com.dalnorix.data.acquisition.manager2.lifecycle;

import com.dalnorix.data.acquisition.manager2.event.EventDispatcher;

/**
 * App 声明周期管理类
 */
public abstract class AbsLifecycle implements ILifecycle {

    /**
     * App 切换到前台
     */
    protected void onForeground() {
        EventDispatcher.getInstance().dispatch(17);
    }

    /**
     * App 切换到后台
     */
    protected void onBackground() {
        EventDispatcher.getInstance().dispatch(16);
    }


    /**
     * App 启动，冷启动
     */
    protected void onAppStart() {

        EventDispatcher.getInstance().dispatch(0);
    }

    /**
     * App 退出存在于内存中，（返回后台或被回收）
     */
    protected void onAppExit() {
        EventDispatcher.getInstance().dispatch(1);
    }
}

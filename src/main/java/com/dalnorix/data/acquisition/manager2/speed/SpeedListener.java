/*
 * Callback receiving a network speed log bean, implemented by SpeedManager.
 */
package com.dalnorix.data.acquisition.manager2.speed;

import com.dalnorix.data.acquisition.beanExternal.SpeedBean;

public interface SpeedListener {

    //网速日志事件
    void onSpeed(SpeedBean speedbean);
}

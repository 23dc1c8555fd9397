/*
 * Singleton that turns each incoming SpeedBean into an internal speed bean and hands it to the
 * shared sending logic in BaseDataManager, tagged with its bean class.
 */
package com.dalnorix.data.acquisition.manager2.speed;

import com.dalnorix.data.acquisition.beanExternal.SpeedBean;
import com.dalnorix.data.acquisition.beanInternal.SpeedBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;

public class SpeedManager extends BaseDataManager implements SpeedListener {

    private SpeedManager(DataAcquisitionManager dataaccquisitionManager, DataConfig dataRecorder)
    {
        super(dataaccquisitionManager,dataRecorder);
    }
    private static volatile SpeedManager instance;

    /**
     * The arguments are used only by the first call, the one that creates the instance.
     */
    public static SpeedManager getInstance(DataAcquisitionManager dataaccquisitionManager, DataConfig dataRecorder) {
        if (instance == null) {
            synchronized (SpeedManager.class) {
                if (instance == null) {
                    instance = new SpeedManager(dataaccquisitionManager,dataRecorder);
                }
            }
        }
        return instance;
    }

    @Override
    public void onSpeed(SpeedBean speedbean) {
        SpeedBean_SDKPrivate temp =
                new SpeedBean_SDKPrivate(DataAcquisitionManager.getInstance(), speedbean.speed_log);
        sendBean(temp,SpeedBean_SDKPrivate.class);
    }

}

/*
 * Keeps the registered play action trackers as a process-wide singleton, so other code can ask
 * whether anything is playing. Trackers are created here but register themselves in startApi and
 * unregister when they finish. Registration inserts at the front, so the list runs from newest to
 * oldest. Entries are weak references, so a tracker dropped by its owner vanishes from queries
 * without being unregistered.
 */
package com.dalnorix.data.acquisition.manager2.playAction;

import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 播放行为管理器
 *
 * */
public class PlayActionManagerImpl implements ISTCPlayActionManager {

    private static volatile PlayActionManagerImpl instance;

    private DataAcquisitionManager context;
    private DataConfig dataConfig;

    private ArrayList<WeakReference<ISTCPlayActionInternal>> actions;

    private PlayActionManagerImpl(DataAcquisitionManager context, DataConfig dataConfig) {
        this.context = context;
        this.dataConfig = dataConfig;

        actions = new ArrayList<WeakReference<ISTCPlayActionInternal>>();
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance.
     */
    public static PlayActionManagerImpl getInstance(DataAcquisitionManager context, DataConfig dataConfig) {
        if (instance == null) {
            synchronized (PlayActionManagerImpl.class) {
                if (instance == null) {
                    instance = new PlayActionManagerImpl(context, dataConfig);
                }
            }
        }
        return instance;
    }


    @Override
    public ISTCPlayAction playActionCreate(IPlayData data) {
        // Not registered here; the tracker registers itself in its startApi.
        return new PlayActionTracker(this, context, dataConfig, data);
    }

    @Override
    public ISTCPlayActionInternal getLastPlayingAction() {
        // Walks the list newest first and returns the first tracker still alive, whether or not it
        // is playing. Example: registering A then B returns B, or A once B has been collected.
        if (actions == null || actions.size() <= 0) {
            return null;
        }

        Iterator<WeakReference<ISTCPlayActionInternal>> it = actions.iterator();
        while (it.hasNext()) {
            WeakReference<ISTCPlayActionInternal> action = it.next();
            if (action != null && action.get() != null) {
                return action.get();
            }
        }
        return null;
    }

    @Override
    public boolean isPlaying() {
        // True if any live tracker reports playing; cleared references are skipped.
        if (actions == null || actions.size() <= 0) {
            return false;
        }

        Iterator<WeakReference<ISTCPlayActionInternal>> it = actions.iterator();
        while (it.hasNext()) {
            WeakReference<ISTCPlayActionInternal> action = it.next();
            if (action != null && action.get() != null && action.get().isPlaying()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasPlayAction() {
        // Also counts cleared references until an unregister call prunes them.
        return actions.size() > 0 ? true : false;
    }


    public void register(ISTCPlayActionInternal action) {
        // Index 0 keeps the newest registration first, which getLastPlayingAction relies on.
        actions.add(0, new WeakReference<ISTCPlayActionInternal>(action));
    }

    public void unregister(ISTCPlayActionInternal action) {
        Iterator<WeakReference<ISTCPlayActionInternal>> it = actions.iterator();
        while (it.hasNext()) {
            WeakReference<ISTCPlayActionInternal> ref = it.next();
            // Removes every entry for this tracker, so duplicates from repeated startApi calls all
            // go, and prunes cleared references.
            if (ref.get() == null || ref.get() == action) {
                it.remove();
            }
        }
    }
}

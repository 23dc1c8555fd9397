package com.dalnorix.data.acquisition.manager2.playAction;

import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;

/**
 * The app's plays: creates their trackers and knows which is playing.
 */
public interface ISTCPlayActionManager {
    ISTCPlayAction playActionCreate(IPlayData data);

    ISTCPlayActionInternal getLastPlayingAction();

    boolean isPlaying();

    boolean hasPlayAction();
}

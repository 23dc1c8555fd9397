/*
 * Read-only view of a play action tracker, as held by the play action manager.
 */
package com.dalnorix.data.acquisition.manager2.playAction;

import com.dalnorix.data.acquisition.beanExternal.IPlayData;

public interface ISTCPlayActionInternal {

    IPlayData getData();

    int getState();

    boolean isPlaying();

    String getPageSid();

    String getPlaySid();

    String getPageId();
}

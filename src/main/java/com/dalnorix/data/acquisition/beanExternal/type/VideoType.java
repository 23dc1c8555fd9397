package com.dalnorix.data.acquisition.beanExternal.type;

/**
 * Same names as the player's MediaParams.VideoType, which is mapped here by name.
 */
public enum VideoType {
    VOD, LIVE, PLAYBACK, TSTV
}

/*
 * Enumerates the player tip kinds, from error and loading to completion and network.
 */
package com.dalnorix.kork.player.mvp.bean;

public enum PlayTipsType {
    ERROR, LOAD, LOGIN, VIP, SHARE, COMPLETE, PRECOMPLETE, NETWORK
}

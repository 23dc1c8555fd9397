/*
 * Nine play event names, from api through stop, each a lower-case constant.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum PlayEventType {
    api, ready, play, pause, buffer, drag, error, finish, stop
}

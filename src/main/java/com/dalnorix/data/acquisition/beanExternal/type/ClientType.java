/*
 * Names three client kinds, PHONE, PAD and TV, as enum constants.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum ClientType {
    PHONE, PAD, TV
}

package com.dalnorix.data.acquisition.beanExternal.type;

/**
 * How records are sent. BATCH collects them and sends them together.
 */
public enum Strategy {
    BATCH
}

package com.dalnorix.data.acquisition.beanExternal;

/**
 * Marks the data the app hands to the SDK, from which the reported beans are built.
 */
public interface BaseBeanExternal {
}

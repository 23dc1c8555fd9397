/*
 * Two performance event names, ready_page and loaded_page, kept lower-case as written.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum PerformanceEventType {
    ready_page, loaded_page
}

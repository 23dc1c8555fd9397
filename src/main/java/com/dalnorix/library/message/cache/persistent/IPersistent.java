/*
 * A key-value storage contract for reading, writing and removing entries by string key.
 */
package com.dalnorix.library.message.cache.persistent;

public
interface IPersistent {
    Object getValue(String key);

    boolean setValue(String key, Object value);

    boolean remove(String key);
}

// Replacement for org.pinwheel.agility (unavailable): a cached payload with the time it was stored.
package org.pinwheel.agility.net.cache;

import java.io.Serializable;

public class CacheBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public final Object data;
    public final long time;

    public CacheBean(Object data, long time) {
        this.data = data;
        this.time = time;
    }
}

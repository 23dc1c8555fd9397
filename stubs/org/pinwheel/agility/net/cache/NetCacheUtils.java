// Replacement for org.pinwheel.agility (unavailable): reads cached responses kept by DataCacheManager.
package org.pinwheel.agility.net.cache;

import android.content.Context;

import org.pinwheel.agility.cache.DataCacheManager;

public final class NetCacheUtils {

    private NetCacheUtils() {
    }

    /**
     * @param validTime milliseconds an entry stays valid; 0 or less means it never expires
     * @return the cached payload, or null when there is none or it has expired
     */
    public static Object getCache(Context context, String key, Strategy strategy, long validTime) {
        if (key == null || strategy == null) {
            return null;
        }
        Object object = DataCacheManager.getInstance(context).getObject(key);
        if (!(object instanceof CacheBean)) {
            return null;
        }
        CacheBean bean = (CacheBean) object;
        if (validTime > 0 && System.currentTimeMillis() - bean.time > validTime) {
            return null;
        }
        return bean.data;
    }
}

/*
 * Adds a response cache around a request callback. Before sending, a cached response stored under
 * the key from getNoEncyptUrlByMethod is posted to the main thread. After a network success, the
 * response is stored with the current time. isDispatchedCache records whether the cached copy went
 * out and is passed to subclasses in both callbacks. The key and flag live on the instance and are
 * reset in onRequestPrepare.
 */
package com.dalnorix.kork.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalnorix.kork.App;
import com.dalnorix.kork.utils.LogUtils;

import org.pinwheel.agility.cache.DataCacheManager;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.net.Request;
import org.pinwheel.agility.net.cache.CacheBean;
import org.pinwheel.agility.net.cache.NetCacheUtils;
import org.pinwheel.agility.net.cache.Strategy;

public abstract class CacheRequestAdapter<T> extends HttpClientAgent.OnRequestAdapter<T> {

    private static final String TAG = CacheRequestAdapter.class.getSimpleName();

    private String cacheKey;
    public boolean isDispatchedCache;

    @Override
    public boolean onRequestPrepare(Request request) {
        // Reset for each request so an earlier request's cached delivery does not suppress this
        // one's network result.
        isDispatchedCache = false;
        cacheKey = request.getNoEncyptUrlByMethod();
        if (!TextUtils.isEmpty(cacheKey)) {
            Object object = NetCacheUtils.getCache(App.instance, cacheKey, getStrategy(), getValidTime());
            if (object != null) {
                final T response = (T) object;
                try {
                    dispatchOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onDeliverSuccess(response, true);
                            // Set only after the callback, so code inside onDeliverSuccess still
                            // reads false during the cached delivery.
                            isDispatchedCache = true;
                        }
                    });
                } catch (ClassCastException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }
        // Only Strategy.CACHE returns true; the default CACHE_NETWORK_1 returns false.
        return (getStrategy() == Strategy.CACHE);
    }

    public abstract void onDeliverError(Exception e, boolean isDispatchedCache);

    @Override
    public final void onDeliverError(Exception e) {
        onDeliverError(e, isDispatchedCache);
    }

    public abstract void onDeliverSuccess(T response, boolean isCache);

    @Override
    public final void onDeliverSuccess(T response) {
        if (!TextUtils.isEmpty(cacheKey) && response != null) {
            try {
                DataCacheManager.getInstance(App.instance).setObject(
                        cacheKey, new CacheBean(response, System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With the default strategy, a network result is passed on only if no cached copy was
        // delivered; CACHE_NETWORK_2 passes it on in both cases, so subscribers may see two
        // results.
        if (!isDispatchedCache || (getStrategy() == Strategy.CACHE_NETWORK_2)) {
            onDeliverSuccess(response, false);
        }

    }

    protected final void dispatchOnUIThread(Runnable task) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }


    public Strategy getStrategy() {
        return Strategy.CACHE_NETWORK_1;
    }

    public long getValidTime() {
        //3 days.
        return 259200000L;
    }

    public String[] getExpectParam() {
        return new String[]{"nns_webtoken"};
    }

}

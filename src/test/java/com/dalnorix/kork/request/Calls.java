package com.dalnorix.kork.request;

import static org.junit.Assert.fail;

import org.pinwheel.agility.net.HttpClientAgent;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Runs API calls the way the app does (APIManager, answers on the main looper) and waits for them.
 */
final class Calls {
    private Calls() {
    }

    static <T> T call(APIParams<T> api) throws Exception {
        final Object[] out = new Object[2];
        api.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<T>() {
            @Override
            public void onDeliverSuccess(T obj) {
                out[0] = obj;
                out[1] = Boolean.TRUE;
            }

            @Override
            public void onDeliverError(Exception e) {
                out[0] = e;
                out[1] = Boolean.FALSE;
            }
        });
        APIManager.getInstance().execute(api);
        await(() -> out[1] != null);
        if (Boolean.FALSE.equals(out[1])) {
            throw (Exception) out[0];
        }
        @SuppressWarnings("unchecked") T result = (T) out[0];
        return result;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}

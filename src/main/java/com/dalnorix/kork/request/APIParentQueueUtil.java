/*
 * Makes child requests wait for a shared parent request. Children naming the same parent class are
 * queued per class, and only the first starts the parent; later ones join the queue while stateMao
 * marks the parent as running. When the parent succeeds, every queued child is run and both
 * entries are reset. When it fails, every queued child gets the parent's error. For example, with
 * children A and B of parent P, A queues and starts P, B only queues, and then P's success runs
 * both A and B.
 */
package com.dalnorix.kork.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

public class APIParentQueueUtil {

    /**
     * Waiting children per parent class; the list is set to null after a successful run and
     * removed after a failure, so either way the next child starts a fresh list.
     */
    private static HashMap<Class, List<APIParams>> queueMap = new HashMap<>();
    private static HashMap<Class, Boolean> stateMao = new HashMap<>();

    /**
     * 执行父级网络请求
     *
     * @param api 子级API
     */
    public static void executeParent(APIParams api) {
        final Class parentApiClazz = api.getParentApi();
        if (parentApiClazz == null) {
            if (api.getOnRequestAdapter() != null) {
                api.getOnRequestAdapter().onDeliverError(new NoSuchElementException("Have no parent api clazz, execute complete."));
            }
            return;
        }
        // A missing entry counts as idle, so the first child for a parent, and the first after a
        // reset, starts the parent request.
        boolean state = (stateMao.get(parentApiClazz) == null ? false : stateMao.get(parentApiClazz));
        List<APIParams> list = (queueMap.get(parentApiClazz) == null ? new ArrayList<APIParams>() : queueMap.get(parentApiClazz));
        list.add(api);
        queueMap.put(parentApiClazz, list);
        if (!state) {
            APIParams parentApi;
            try {
                // The parent is built through its no-argument constructor. If that fails, only the
                // current child is told, and because the state stays unset the next child tries to
                // build it again.
                parentApi = (APIParams) parentApiClazz.newInstance();
            } catch (Exception e) {
                if (api != null && api.getOnRequestAdapter() != null) {
                    api.getOnRequestAdapter().onDeliverError(new NoSuchElementException("Have no parent api clazz, execute complete."));
                }
                return;
            }
            parentApi.setOnRequestAdapter(new CacheRequestAdapter() {

                boolean isExecuteApi = false;

                @Override
                public void onDeliverSuccess(Object obj, boolean isCache) {
                    APIManager.getInstance().handleResponse(obj);
                    // Guards so the queued children run at most once per parent instance, even if
                    // success is delivered more than once.
                    if (!isExecuteApi) {
                        isExecuteApi = true;
                        executeAll(parentApiClazz);
                    }
                }

                @Override
                public void onDeliverError(Exception e, boolean isDispatchedCache) {
                    notifyError(parentApiClazz, e);
                }
            });
            stateMao.put(parentApiClazz, true);
            APIManager.getInstance().execute(parentApi);
        }
    }

    private static synchronized void executeAll(Class parentApi) {
        List<APIParams> list = queueMap.get(parentApi);
        if (list != null) {
            APIEntityMap apiEntityMap = new APIEntityMap();
            APIPrefixPool apiPrefixPool = APIPrefixPool.getInstance();
            for (APIParams api : list) {
                if (api != null && api.getOnRequestAdapter() != null) {
                    String apiName = apiEntityMap.getAPIName(api.getClass());
                    String basePrefix = !TextUtils.isEmpty(api.getBaseUrl()) ? api.getBaseUrl() : apiPrefixPool.getAPIPrefix(apiName);
                    if (!TextUtils.isEmpty(basePrefix)) {
                        APIManager.getInstance().execute(api);
                    } else {
                        api.getOnRequestAdapter().onDeliverError(new NoSuchMethodException("base url is null"));
                    }
                }
            }
        }
        // Resetting both entries lets the next child for this parent trigger a new parent request
        // instead of waiting forever.
        queueMap.put(parentApi, null);
        stateMao.put(parentApi, false);
    }

    private static synchronized void notifyError(Class parentApi, Exception e) {
        List<APIParams> list = queueMap.get(parentApi);
        if (list != null) {
            for (APIParams api : list) {
                if (api != null && api.getOnRequestAdapter() != null) {
                    api.getOnRequestAdapter().onDeliverError(e);
                }
            }
        }
        queueMap.remove(parentApi);
        stateMao.remove(parentApi);
    }

    public static void clearAll() {
        queueMap.clear();
        stateMao.clear();
    }
}

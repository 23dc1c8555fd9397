/*
 * Runs the startup request chain: n41 first, then n1 once n41 succeeds. After n1 succeeds, it
 * posts an N1Event with the response and starts both n36 and the token refresh from the same
 * callback. Failures of n41 or n1 post an N1Event with a null response. Only start needs to be
 * called; each step schedules the next from its callback.
 */
package com.dalnorix.kork.request;

import com.dalnorix.kork.entity.N1AMain;
import com.dalnorix.kork.entity.N215A5RefreshToken;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N41GetEncryptKeys;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.event.N1Event;
import com.dalnorix.kork.event.N36Event;
import com.dalnorix.kork.module.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

public final class BaseRequestController {

    /**
     * 开始加载初始配置——N41拉取http下载key秘钥
     */
    public void start() {
        n41();
    }

    /**
     * 加载N41拉取http下载key秘钥
     */
    public void n41() {
        N41GetEncryptKeys n41GetEncryptKeys = new N41GetEncryptKeys();
        n41GetEncryptKeys.setOnRequestAdapter(new CacheRequestAdapter<N41GetEncryptKeys.Response>() {
            @Override
            public void onDeliverSuccess(N41GetEncryptKeys.Response response, boolean isCache) {
                APIManager.getInstance().handleResponse(response);
                // isDispatchedCache is set only after the cached callback returns, so a cached
                // delivery still reads false here and carries the chain on; with the default
                // strategy, a later network result for the same request is cached but not passed
                // on.
                if (!isDispatchedCache) {
                    n1();
                }
            }

            @Override
            public void onDeliverError(Exception e, boolean isDispatchedCache) {
                // Once a cached result has been delivered, a network failure is not reported,
                // since the chain has already moved on with the cached data.
                if (!isDispatchedCache) {
                    //抛出出错事件
                    EventBus.getDefault().post(new N1Event(null));
                }
            }
        });
        n41GetEncryptKeys.setTimeOut(30);
        APIManager.getInstance().execute(n41GetEncryptKeys);
    }

    /**
     * 加载启动数据
     */
    public void n1() {
        N1AMain n1AMain = new N1AMain();
        n1AMain.setOnRequestAdapter(new CacheRequestAdapter<N1AMain.Response>() {
            @Override
            public void onDeliverSuccess(N1AMain.Response response, boolean isCache) {
                APIManager.getInstance().handleResponse(response);
                if (!isDispatchedCache) {
                    //抛出加载成功事件
                    EventBus.getDefault().post(new N1Event(response));
                    //加载元数据
                    n36();
                    //刷新token
                    refreshToken();
                }
            }

            @Override
            public void onDeliverError(Exception e, boolean isDispatchedCache) {
                if (!isDispatchedCache) {
                    //抛出出错事件
                    EventBus.getDefault().post(new N1Event(null));
                }
            }
        });
        n1AMain.setTimeOut(30);
        APIManager.getInstance().execute(n1AMain);
    }

    /**
     * 加载元数据
     */
    public void n36() {
        N36MetaData n3A36MetaData = new N36MetaData();
        n3A36MetaData.setOnRequestAdapter(new CacheRequestAdapter<N36MetaData.Response>() {
            @Override
            public void onDeliverSuccess(N36MetaData.Response response, boolean isCache) {
                // Unlike n1, this posts on every delivery it receives, cached or not, with no
                // check of isDispatchedCache.
                EventBus.getDefault().post(new N36Event(response));
            }

            @Override
            public void onDeliverError(Exception e, boolean isDispatchedCache) {
                EventBus.getDefault().post(new N36Event(null));
            }
        });
        n3A36MetaData.setTimeOut(30);
        // Replaces the default response parsing with the parser defined on N36MetaData.
        n3A36MetaData.setDataParser(new N36MetaData.N36RequestParser());
        APIManager.getInstance().execute(n3A36MetaData);
    }

    /**
     * 刷新token
     */
    public void refreshToken() {
        N215A5RefreshToken n215A5RefreshToken = new N215A5RefreshToken();
        // A plain adapter, not CacheRequestAdapter, so the refresh neither reads nor writes the
        // response cache, and its errors are ignored.
        n215A5RefreshToken.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N215A5RefreshToken.Response>() {
            @Override
            public void onDeliverSuccess(N215A5RefreshToken.Response response) {
                // Any result whose state is not the string 300000, including a missing response or
                // result, logs the user out and stops here.
                if (response == null || response.result == null || !"300000".equals(response.result.state)) {
                    //退出登录
                    AccountManager.getInstance().userLogout(false);
                    return;
                } else {
                    if (response.auth != null) {
                        AccountManager.getInstance().updateToken(response.auth.web_token, response.auth.expires_in, response.auth.refresh_time);
                    }
                }
                UserInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();
                // User level fields are copied only when the response carries them; isVIP becomes
                // "true" when the level parses to an int above zero, so "2" gives "true", while
                // "0" or an unparseable value falling back to 0 gives "false".
                if (response.user != null) {
                    userInfo.user_level = response.user.user_level;
                    userInfo.isVIP = BaseUtils.string2Int(userInfo.user_level, 0) > 0 ? "true" : "false";
                    userInfo.user_level_begin_time = response.user.user_level_begin_time;
                    userInfo.user_level_end_time = response.user.user_level_end_time;
                }
                // userLogin is called with the current user after every accepted response,
                // including ones that only updated the token.
                AccountManager.getInstance().userLogin(userInfo, false);
            }

            @Override
            public void onDeliverError(Exception e) {
            }
        });
        APIManager.getInstance().execute(n215A5RefreshToken);
    }

}

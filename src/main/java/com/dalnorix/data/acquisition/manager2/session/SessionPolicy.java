package com.dalnorix.data.acquisition.manager2.session;

/**
 * SessionPolicy.
 *  一些策略（Strategy模式）
 */
public interface SessionPolicy {

    /**
     * 判断session是否失效
     */
    boolean isSessionExpired(long lastActionTime);

    // 开始新会话
    void restartSession();

    // 检查当前会话
    void checkSession();
}

/*
 * Captures the current session id from the shared acquisition state at construction, on top of the
 * fields that BaseBean fills.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.state.AcquisitionContext;

public class AppConversationBean extends BaseBean {
    private String session_id;

    public AppConversationBean() {
        super();
        session_id = AcquisitionContext.getInstance().getState().getSessionId();
    }

    public String getSession_id() {
        return session_id;
    }

    @Override
    public String toString() {
        // BaseBean defines no toString, so this prefix is Object's default class-and-hash text.
        return super.toString() + "AppConversationBean{" +
            "session_id='" + session_id + '\'' +
            '}';
    }
}

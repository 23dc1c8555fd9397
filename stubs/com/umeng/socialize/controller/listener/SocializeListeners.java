// Stand-in for the Umeng socialize SDK's SocializeListeners: the share callback.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    private SocializeListeners() {
    }

    /** eCode 200 means the share was sent. */
    public interface SnsPostListener {

        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}

// Stand-in for the Umeng socialize SDK's YiXinShareContent: share content for Yixin.
package com.umeng.socialize.yixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class YiXinShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.YIXIN;
    }
}

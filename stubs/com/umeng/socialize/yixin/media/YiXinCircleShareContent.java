// Stand-in for the Umeng socialize SDK's YiXinCircleShareContent: share content for Yixin friends circle.
package com.umeng.socialize.yixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class YiXinCircleShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.YIXIN_CIRCLE;
    }
}

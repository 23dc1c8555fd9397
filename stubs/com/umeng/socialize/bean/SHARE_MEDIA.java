// Stand-in for the Umeng socialize SDK's SHARE_MEDIA: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE, YIXIN, YIXIN_CIRCLE, RENREN, DOUBAN, SMS
}

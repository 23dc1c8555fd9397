/*
 * Sets up the shared social-sharing service once and builds a post listener that shows a fixed
 * toast after a successful share.
 */
package com.valsarex.kanku.util;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UmengUtil {
	/** 分享服务类 */
	public static UMSocialService shareController = null;
	private static Context contextU;
	public static void initShare(Context _context){
		// Later calls do nothing, so the context saved here stays the one from the first call.
		if(shareController==null){
			contextU=_context;
			shareController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
			// Turns off the library's own toasts and removes two platforms from the share options.
			shareController.getConfig().closeToast();
			shareController.getConfig().removePlatform(
					SHARE_MEDIA.RENREN);
			shareController.getConfig().removePlatform(
					SHARE_MEDIA.DOUBAN);
			//自定义提示
			snsPostListener = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform,int eCode,SocializeEntity entity) {
					// Only result code 200 shows the message; other codes are ignored silently.
					if (eCode == 200) {
					    Toast st= Toast.makeText(contextU, "\u0645\u06c7\u06cb\u0627\u067e\u0649\u0642\u064a\u06d5\u062a\u0644\u0649\u0643 \u0628\u06d5\u06be\u0649\u0631\u0644\u06d5\u0646\u062f\u0649", Toast.LENGTH_SHORT);
					    st.show();
					} 
				}
			};
		}
	}
    /**
     * Null until initShare runs.
     */
    public static SocializeListeners.SnsPostListener snsPostListener=null;
}

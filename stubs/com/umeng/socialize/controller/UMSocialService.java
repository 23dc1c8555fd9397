// Stand-in for the Umeng socialize SDK's share service: no share server or platform app is reached, so no share is sent.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

    /** Any code but 200 tells the listener the share was not sent. */
    private static final int NOT_SENT = -1;

    private final SocializeEntity entity;
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<>(SHARE_MEDIA.class);

    UMSocialService(String descriptor) {
        entity = new SocializeEntity();
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getInstance();
    }

    /** Each content kind is kept for its own platform. */
    public synchronized void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    /** What was last set to share on the platform (for tests: no platform shows it). */
    public synchronized BaseShareContent getShareMedia(SHARE_MEDIA platform) {
        return contents.get(platform);
    }

    /** The listener hears the start at once and, later on the main thread, that nothing was sent. */
    public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, NOT_SENT, entity);
            }
        });
    }

    /** SMS needs no server: the SMS content set before is handed to the messaging app for the user to send. */
    public void shareSms(Context context) {
        BaseShareContent sms;
        synchronized (this) {
            sms = contents.get(SHARE_MEDIA.SMS);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", sms == null ? "" : sms.getShareContent());
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}

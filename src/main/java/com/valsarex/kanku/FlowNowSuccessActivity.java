/*
 * Shows the phone number passed in by the launching intent and offers a panel for sharing a fixed
 * message, image and link through the Umeng social SDK. onCreate reads the message and link
 * strings and the intent extra, then calls initShare, which registers one handler and stores one
 * share content per platform on the shared UmengUtil.shareController. Each button in the panel
 * then calls directShare for its platform. The back key closes the panel before it leaves the
 * screen, and onActivityResult passes SSO authorization results back to the SDK.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.umeng.socialize.yixin.media.YiXinCircleShareContent;
import com.umeng.socialize.yixin.media.YiXinShareContent;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.utils.ImageViewUtil;
import com.valsarex.kanku.util.UmengUtil;

/**
 * Screen built on CommonActivity, whose helpers (getRes, getView, requestIntent, pushOutActivity,
 * setTextViewUKIJTuT) are used throughout.
 */
public class FlowNowSuccessActivity extends CommonActivity<FlowNowSuccessActivity> {
    /**
     * Read from the "flow_phone" intent extra; it is only displayed, never sent in a share.
     */
    String flow_phone;

    String resourceName;

    /**
     * Link attached to every share content built in initShare.
     */
    String onclickUrl;

    View share_imageView;
    /**
     * Its visibility is the only state dispatchKeyEvent checks to decide whether back closes the
     * panel or leaves the screen.
     */
    View sharePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_now_success);

        setTextViewUKIJTuT(R.id.head_title, R.string.flow_now_success_title);

        // Both strings must be set before initShare runs, because initShare copies them into every
        // share content.
        onclickUrl = getRes(R.string.flow_share_url);
        resourceName = getRes(R.string.flow_share_msg);

        // The caller must start this activity with extras that include "flow_phone"; the value
        // goes straight into the phone TextView.
        Bundle bundle = requestIntent.getExtras();
        flow_phone = bundle.getString("flow_phone");
        getTextView(R.id.flow_success_phone).setText(flow_phone);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs last so that resourceName and onclickUrl are already filled in.
        initShare();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down event is intercepted, and both branches return false without calling
        // super. So this method alone decides what a back press does: hide a visible panel,
        // otherwise pushOutActivity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if(sharePanel!=null&&sharePanel.getVisibility()==View.VISIBLE){
                        sharePanel.setVisibility(View.GONE);
                    }
                    else {
                        pushOutActivity();
                    }
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initShare() {
        UmengUtil.initShare(this);

        share_imageView = getView(R.id.share_button);
        sharePanel = getView(R.id.sharePanel);
        // The share button is forced visible, and tapping it is the only way the panel is opened.
        share_imageView.setVisibility(View.VISIBLE);

        getView(R.id.panelHide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sharePanel.setVisibility(View.GONE);
            }
        });

        share_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePanel.setVisibility(View.VISIBLE);
            }
        });
        //分享基础参数
        String shareContent = resourceName;
        // One scaled bitmap, wrapped once in UMImage, is reused as the image for every platform
        // below.
        Bitmap sharePic = BitmapFactory.decodeResource(getResources(),
                R.drawable.kork1);
        UMImage mUMImgBitmap = new UMImage(this, ImageViewUtil.zoomImgH(sharePic, 300));


        //QQ载体
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Each handler must be added to the SDK before directShare can reach its platform.
        qqSsoHandler.addToSocialSDK();

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(getRes(R.string.share_qq_title));
        qqShareContent.setShareImage(mUMImgBitmap);
        qqShareContent.setTargetUrl(onclickUrl);
        // The controller keeps one content per platform type, so each setShareMedia call adds
        // content and does not replace the earlier ones.
        UmengUtil.shareController.setShareMedia(qqShareContent);

        //QQ空间载体
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(onclickUrl);
        qzone.setTitle(getRes(R.string.share_qzone_title));
        qzone.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(qzone);

        //微信载体
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        // 添加微信平台
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setShareImage(mUMImgBitmap);
        weixinContent.setTitle(getRes(R.string.share_wx_title));
        weixinContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(weixinContent);

        //朋友圈分享
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // The same WeChat IDs are used, but this flag makes the second handler target the circle
        // (SHARE_MEDIA.WEIXIN_CIRCLE) rather than a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 支持微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        // The circle content uses the share message itself as its title, not a title string
        // resource.
        circleMedia.setTitle(shareContent);
        circleMedia.setShareImage(mUMImgBitmap);
        circleMedia.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(circleMedia);
//        易信
        UMYXHandler yxCircleHandler = new UMYXHandler(this, "YOUR_YIXIN_APP_ID");
        // This circle handler has no matching YiXin content yet; that content is added after the
        // plain YiXin one.
        yxCircleHandler.setToCircle(true);
        yxCircleHandler.addToSocialSDK();
        //易信好友分享
        UMYXHandler yixin = new UMYXHandler(this,
                "YOUR_YIXIN_APP_ID");
        yixin.addToSocialSDK();
        YiXinShareContent yxShareContent = new YiXinShareContent();
        yxShareContent.setShareContent(shareContent);
        yxShareContent.setTitle(getRes(R.string.share_yx_title));
        yxShareContent.setTargetUrl(onclickUrl);
        yxShareContent.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(yxShareContent);
        //易信朋友圈分享
        // 支持易信朋友圈
        YiXinCircleShareContent yxCircleShareContent = new YiXinCircleShareContent();
        yxCircleShareContent.setShareContent(shareContent);
        yxCircleShareContent.setTitle(getRes(R.string.share_yxf_title));
        yxCircleShareContent.setTargetUrl(onclickUrl);
        yxCircleShareContent.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(yxCircleShareContent);
        //新浪载体
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        // The Sina handler is set on the controller config instead of calling addToSocialSDK, and
        // onActivityResult looks it up there by request code.
        UmengUtil.shareController.getConfig().setSsoHandler(sinaSsoHandler);

        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(shareContent);
        sinaShareContent.setShareImage(mUMImgBitmap);
        sinaShareContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(sinaShareContent);

//分享控制
        sharePanel = findViewById(R.id.sharePanel);
        sharePanel.setVisibility(View.GONE);
        getView(R.id.panelHide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sharePanel.setVisibility(View.GONE);
            }
        });

        //QQ分享

        getView(R.id.share_qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // directShare sends the stored QQ content straight to QQ and reports the outcome
                // to UmengUtil.snsPostListener. The other buttons follow the same pattern with
                // their own SHARE_MEDIA value.
                UmengUtil.shareController.directShare(FlowNowSuccessActivity.this, SHARE_MEDIA.QQ, UmengUtil.snsPostListener);

            }
        });
//QQ空间分享
        getView(R.id.q_zone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(FlowNowSuccessActivity.this, SHARE_MEDIA.QZONE, UmengUtil.snsPostListener);

            }
        });

//腾讯微博（点击不做处理）
        textViewUKIJTuT(R.id.QWBText).setText("مىكرو بىلوگQ");
        // The listener is empty, so a tap on this entry does nothing.
        getView(R.id.QWB).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
//新浪微博分享
        textViewUKIJTuT(R.id.sineText).setText("شىنلاڭ مىكرو بىلوگى");
        // Shares the content stored by setShareMedia(sinaShareContent); its SSO result comes back
        // through onActivityResult.
        getView(R.id.sine).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(FlowNowSuccessActivity.this, SHARE_MEDIA.SINA, UmengUtil.snsPostListener);

            }
        });
//微信分享
        textViewUKIJTuT(R.id.wxText).setText("ئۈندىدار");
        getView(R.id.share_wx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(FlowNowSuccessActivity.this, SHARE_MEDIA.WEIXIN, UmengUtil.snsPostListener);

            }
        });
//微信朋友圈分享
        textViewUKIJTuT(R.id.wxFriendText).setText("دوستلار چەمبىرىكى");
        getView(R.id.wxFriend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the content stored as circleMedia, whose title is the share message.
                UmengUtil.shareController.directShare(FlowNowSuccessActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, UmengUtil.snsPostListener);

            }
        });
//易信分享
        textViewUKIJTuT(R.id.yxText).setText("تېلدىدار");
        getView(R.id.yx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(FlowNowSuccessActivity.this, SHARE_MEDIA.YIXIN, UmengUtil.snsPostListener);

            }
        });
//易信朋友圈分享
        textViewUKIJTuT(R.id.yxFriendText).setText("تېلدىدار دوستلار چەمبىرىكى");
        getView(R.id.yxFriend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Uses yxCircleShareContent, which was stored after the YiXin circle handler was
                // added.
                UmengUtil.shareController.directShare(FlowNowSuccessActivity.this, SHARE_MEDIA.YIXIN_CIRCLE, UmengUtil.snsPostListener);

            }
        });
    }

    /**
     * 根据第三方分享登完之后的回调函数
     * 必须加上，才能获得操作结果
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so that CommonActivity's own result handling still happens before the
        // SDK callback.
        super.onActivityResult(requestCode, resultCode, data);

        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = UmengUtil.shareController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}

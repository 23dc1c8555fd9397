/*
 * Shows one video whose JSON arrives as the "videoInfo" string extra, with its name, uploader,
 * picture and an isMax marker, plus a button that opens VotePlayingActivity and a panel of share
 * targets. onCreate parses the extra, derives the share link from "contid" and keeps the name,
 * then calls initShare. initShare needs both values, because it registers one share content per
 * target on UmengUtil.shareController, each with the same text, image and link. The back key hides
 * an open share panel before it leaves the page. onActivityResult forwards login results to the
 * SSO handler registered for the request code.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bralarex.fximgload.ImageDownloader;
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
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.util.UmengUtil;

/** 
 * 投票页
 */
public class VoteInfoActivity extends CommonActivity<VoteInfoActivity>
{
	/**
	 * Parsed once in onCreate; both the play button and the share setup read it.
	 */
	FXJson videoData;
	ImageDownloader imgUtil;
	String contId; 
	/**
	 * Set before initShare runs, because every share content and the play extras use this value.
	 */
	String onclickUrl; //要分享的点击地址
	String resourceName; //资源名
	
	View share_imageView;
	View sharePanel;
	
	/** 创建投票页 **/
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_info);
        
        imgUtil = new ImageDownloader(this, R.drawable.default_img);
        
        // 取得传入的节目信息
        videoData = new FXJson(this.requestIntent.getExtras().getString("videoInfo"));
        
        contId = videoData.getStr("contid");
		// Example: contid "123" gives share_url followed by "123"; a null, empty or all-blank
		// contid falls back to share_url_default.
		if(contId != null && !contId.trim().equals("")){
			onclickUrl = this.getRes(R.string.share_url) + contId;
		}else{
			onclickUrl = this.getRes(R.string.share_url_default);
		}
		
		// Read by initShare to build the share text.
		resourceName = videoData.getStr("name");
        
        // 视频名称
        setTextViewUKIJTuT(R.id.head_title, videoData.getStr("name"));
        // 上传人
        setTextViewUKIJTuT(R.id.uploadUserName, videoData.getStr("upload_user_name"));
        // 正片
        setTextViewUKIJTuT(R.id.toPlaying, R.string.to_playing); 
        // 图片
        imgUtil.cleanDownload(videoData.getStr("pic_url"), getImage(R.id.pic));
        
        
        // 点击正片
        getView(R.id.toPlaying).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The video id, name and share link are placed on requestIntent before
				// pushActivity opens the player.
				requestIntent.putExtra("objectId", videoData.getStr("video_id"));
				requestIntent.putExtra("resourceName", videoData.getStr("name"));
				requestIntent.putExtra("onclickUrl", onclickUrl);
				
				pushActivity(VotePlayingActivity.class);
			}
		});
        
        // 按 isMax 显示或隐藏标记
        if(videoData.getBoolean("isMax")) {
        	getView(R.id.isMax).setVisibility(View.VISIBLE);
        }else{
        	getView(R.id.isMax).setVisibility(View.GONE);
        }
        
        /** 返回前一页 **/
        this.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			VoteInfoActivity.this.onBackPressed();
    		}
        });
        
        // Called last, so resourceName and onclickUrl are already set.
        this.initShare();
    }

    /**
     * A back-key press is handled here and never passed to super: it either hides a visible share
     * panel or calls pushOutActivity. Every other event, including the back key's release, goes
     * through super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean returnResult = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 返回键先关闭分享面板
			if(sharePanel != null && sharePanel.getVisibility() == View.VISIBLE){
				sharePanel.setVisibility(View.GONE);
			}else{
				this.pushOutActivity();
			}
			returnResult = false;
		} else
			returnResult = super.dispatchKeyEvent(event);

		return returnResult;
	}
    
	private void initShare(){
		
		// Runs before any use of UmengUtil.shareController in this method.
		UmengUtil.initShare(this);
		
		share_imageView = getView(R.id.share_button);
		sharePanel = getView(R.id.sharePanel);
		share_imageView.setVisibility(View.VISIBLE);
		getView(R.id.panelHide).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				sharePanel.setVisibility(View.GONE);
			}
		});
		share_imageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				sharePanel.setVisibility(View.VISIBLE);
			}});

		
		
		// Example: for the name "X" the text is share_msg_before, then "X", then share_msg_after;
		// if the name is missing, concatenation inserts "null".
		String shareContent = this.getRes(R.string.share_msg_before) + resourceName + this.getRes(R.string.share_msg_after);
		Bitmap shareCoverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kork1);
		// One image, built by passing the kork1 drawable and 300 to ImageViewUtil.zoomImgH, is
		// reused by every share content below.
		UMImage mUMImgBitmap = new UMImage(this, ImageViewUtil.zoomImgH(shareCoverBitmap, 300));
		 
		//QQ 
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(VoteInfoActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(this.getRes(R.string.share_qq_title));
		qqShareContent.setShareImage(mUMImgBitmap);
		qqShareContent.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(qqShareContent);
		
		//QQ空间 
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(VoteInfoActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(onclickUrl);
		qzone.setTitle(this.getRes(R.string.share_qzone_title));
		qzone.setShareImage(mUMImgBitmap);
		UmengUtil.shareController.setShareMedia(qzone);
		
		//微信 
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
	    wxHandler.addToSocialSDK();
	    
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareImage(mUMImgBitmap);
		weixinContent.setTitle(this.getRes(R.string.share_wx_title));
		weixinContent.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(weixinContent);
		
		//微信 朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
		
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        // This target uses the full share text as its title, while the other targets with titles
        // take theirs from string resources.
        circleMedia.setTitle(shareContent);
        circleMedia.setShareImage(mUMImgBitmap);
        circleMedia.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(circleMedia);
        
        // 易信
        UMYXHandler yxCircleHandler = new UMYXHandler(this, "YOUR_YX_APP_KEY");
        yxCircleHandler.setToCircle(true);
        yxCircleHandler.addToSocialSDK();
        
        UMYXHandler yxHandler = new UMYXHandler(this, "YOUR_YX_APP_KEY");
        yxHandler.addToSocialSDK();
        
        YiXinShareContent yxShareContent = new YiXinShareContent();
        yxShareContent.setShareContent(shareContent);
        yxShareContent.setTitle(this.getRes(R.string.share_yx_title));
        yxShareContent.setTargetUrl(onclickUrl);
        yxShareContent.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(yxShareContent);
        
        YiXinCircleShareContent yxCircleShareContent = new YiXinCircleShareContent();
        yxCircleShareContent.setShareContent(shareContent);
        yxCircleShareContent.setTitle(this.getRes(R.string.share_yxf_title));
        yxCircleShareContent.setTargetUrl(onclickUrl);
        yxCircleShareContent.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(yxCircleShareContent);
        
        // 微博
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        // This handler is set on the controller's config and not added with addToSocialSDK;
        // onActivityResult finds it through that config.
        UmengUtil.shareController.getConfig().setSsoHandler(sinaSsoHandler);
        
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(shareContent);
        sinaShareContent.setShareImage(mUMImgBitmap);
        sinaShareContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(sinaShareContent);
		
		
		
		// The panel starts hidden; the share button's listener makes it visible.
		sharePanel = findViewById(R.id.sharePanel);
		sharePanel.setVisibility(View.GONE);
		
		this.getView(R.id.panelHide).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				sharePanel.setVisibility(View.GONE);
			}
		});
		
		this.getView(R.id.share_qq).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) 
			{
			// Each target button calls directShare with its SHARE_MEDIA constant and the common
			// UmengUtil.snsPostListener, which sends the content registered above for that target.
			UmengUtil.shareController.directShare(VoteInfoActivity.this, SHARE_MEDIA.QQ, UmengUtil.snsPostListener);
			}});
		
		this.getView(R.id.q_zone).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				UmengUtil.shareController.directShare(VoteInfoActivity.this, SHARE_MEDIA.QZONE, UmengUtil.snsPostListener);
			}});
		
		// The target labels are set here in the UKIJTuT typeface, not taken from string resources.
		this.textViewUKIJTuT(R.id.QWBText).setText("\u0645\u0649\u0643\u0631\u0648 \u0628\u0649\u0644\u0648\u06afQ");
		this.getView(R.id.QWB).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
			}});
		
		this.textViewUKIJTuT(R.id.sineText).setText("\u0634\u0649\u0646\u0644\u0627\u06ad \u0645\u0649\u0643\u0631\u0648 \u0628\u0649\u0644\u0648\u06af\u0649");
		this.getView(R.id.sine).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				UmengUtil.shareController.directShare(VoteInfoActivity.this, SHARE_MEDIA.SINA, UmengUtil.snsPostListener);
			}});
		
		this.textViewUKIJTuT(R.id.wxText).setText("\u0626\u06c8\u0646\u062f\u0649\u062f\u0627\u0631");
		this.getView(R.id.share_wx).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				UmengUtil.shareController.directShare(VoteInfoActivity.this, SHARE_MEDIA.WEIXIN, UmengUtil.snsPostListener);
			}});
		
		this.textViewUKIJTuT(R.id.wxFriendText).setText("\u062f\u0648\u0633\u062a\u0644\u0627\u0631 \u0686\u06d5\u0645\u0628\u0649\u0631\u0649\u0643\u0649");
		this.getView(R.id.wxFriend).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				UmengUtil.shareController.directShare(VoteInfoActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, UmengUtil.snsPostListener);
			}});
		
		this.textViewUKIJTuT(R.id.yxText).setText("\u062a\u06d0\u0644\u062f\u0649\u062f\u0627\u0631");
		this.getView(R.id.yx).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				UmengUtil.shareController.directShare(VoteInfoActivity.this, SHARE_MEDIA.YIXIN, UmengUtil.snsPostListener);
			}});
		
		this.textViewUKIJTuT(R.id.yxFriendText).setText("\u062a\u06d0\u0644\u062f\u0649\u062f\u0627\u0631 \u062f\u0648\u0633\u062a\u0644\u0627\u0631 \u0686\u06d5\u0645\u0628\u0649\u0631\u0649\u0643\u0649");
		this.getView(R.id.yxFriend).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				UmengUtil.shareController.directShare(VoteInfoActivity.this, SHARE_MEDIA.YIXIN_CIRCLE, UmengUtil.snsPostListener);
			}});
		
		
	}
	
    /**
     * Login screens opened by the SSO handlers return here; the request code selects the handler,
     * and a code with no registered handler is ignored after super runs.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	UMSsoHandler ssoHandler = UmengUtil.shareController.getConfig()
        .getSsoHandler(requestCode);
	    if (ssoHandler != null) {
	    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
    
}

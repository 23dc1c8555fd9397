/*
 * Shows one video's detail page and gets its data from several background threads. Each thread
 * sends a Message to a Handler built on the main thread, and that Handler updates the views. There
 * are two modes. With a single program, the details, play info and download info are fetched for
 * objectId. In multi-episode mode (type 3 with a non-blank subIds), the play and download grids
 * are built from the sorted episode ids, and each episode's play or download URL is fetched only
 * when it is tapped. The threads share jVideo, jPlayInfo, the lists bound to the adapters and
 * several completion flags. A successful detail reply runs loadData, which fills the views, sets
 * up sharing and schedules recommendations, while the rating panel submits a score and then
 * refetches the details to refresh the shown average.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.bralarex.fximgload.ImageDownloader;
import com.custom.WaitDialog;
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
import com.valsarex.common.DownloadEntity;
import com.valsarex.common.DownloadUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.common.service.UiHandler;
import com.valsarex.common.utils.ImageViewUtil;
import com.valsarex.kanku.adapter.DownVideoAdapter;
import com.valsarex.kanku.adapter.GridViewAdapter;
import com.valsarex.kanku.adapter.PlayVideoAdapter;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.entity.PlayVideo;
import com.valsarex.kanku.entity.RecommendVideo;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.util.UmengUtil;
import com.valsarex.kanku.uygur.BasicToEnlarge;
import com.valsarex.kanku.view.MyGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as CommonActivity's type parameter. The getView, getRes, showToast,
 * sendMessage, open and close helpers used below belong to that base class. Every reply Handler
 * reads its outcome from the "servlet" boolean in the message data, and Bundle.getBoolean treats a
 * missing key as false.
 */
public class VideoDetailActivity extends CommonActivity<VideoDetailActivity> {
    /**
     * This field is assigned by a Runnable that onCreate posts, so a reply can arrive while it is
     * still null. For that reason every dismissal checks for null and isShowing first.
     */
    Dialog waitDialog;
    private CommonActivity thisActivity;
    TextView textView_country;// 所属国家
    TextView textView_playTime;// 播放时长
    TextView textView_serCount;// 集数
    TextView textView_clickTime;// 点击次数
    TextView textView_provider;// 内容提供方
    TextView textView_introduce;// 视频简介
    View layout_detail;
    View layout_introduce;
    View layout_buy;
    TextView textView_detail0;
    TextView textView_introduce0;
    TextView textView_download;
    View layout_download;

    ImageView video_pic;// 视频截图
    GridView gridView;// 播放集数
    MyGridView recommendGridView;// 推荐视频列表
    PlayVideoAdapter playVideoAdapter;
    GridViewAdapter gridViewAdapter;
    TextView playBtn;
    TextView downloadBtn;// 下载
    /**
     * jVideo holds the "info" object from the detail request. jPlayInfo is replaced by every
     * play-info or download-info reply, so it holds whichever reply arrived last. The play and
     * download click paths read it to fill the extras for the player.
     */
    JSONObject jVideo, jPlayInfo;
    /**
     * In multi-episode mode the detail thread sets seriesCount to the number of comma-separated
     * subIds. The single-program play thread sets it to 1, and both download paths set it to the
     * length of the "videos" array. The last thread to write it wins. playCount is written by the
     * get-count thread before it sends its message.
     */
    int seriesCount = 1, playCount = 0;
    /**
     * These lists are appended to on background threads and are shown through the adapters bound
     * in initView. The adapters are notified only from the main-thread handlers, after the threads
     * finish adding.
     */
    List<PlayVideo> playVideoList = new ArrayList<PlayVideo>();
    GridView downloadGridView;
    DownVideoAdapter downloadAdapter;
    List<PlayVideo> downloadList = new ArrayList<PlayVideo>();
    List<RecommendVideo> videoList = new ArrayList<RecommendVideo>();
    PlayVideo downloadPlayVideo;
    /**
     * objectId comes from the "id" extra. subIds is a comma-separated list of episode ids. In
     * multi-episode mode, tempId is the first entry of subIds exactly as given, and it is the id
     * used for loading details, submitting a rating and refetching details.
     */
    String objectId = "";
    String subIds = "";
    String tempId = "";
    /**
     * The default of 2 is always replaced in onCreate by the "type" extra, which is 0 when the
     * extra is absent. Only the value 3 is special-cased anywhere in the class.
     */
    int type = 2;
    /**
     * currentItem is the position of the episode being opened in the play list. subHandler
     * forwards it to the player.
     */
    int currentItem = 0;

    /**
     * Orders numeric id strings by value: shorter ids first, equal lengths compared as text.
     */
    static final Comparator<String> ID_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // Comparing lengths first makes numeric ids sort by value as long as none has a
            // leading zero. For example, "9" comes before "10" because 1 < 2, and "007" comes
            // after "10" because 3 > 2. The subtraction cannot overflow because both lengths are
            // non-negative.
            if (a.length() != b.length())
                return a.length() - b.length();
            return a.compareTo(b);
        }
    };
    /**
     * 分享按钮
     */
    View share_imageView;

    /**
     * 点击ID
     */
    String contId;
    /**
     * 推荐地址
     */
    String recommendPath = "http://kork.tv189.com/portal/480/ppb/kkkhd/whq/xqytjsp/index.json";

    /**
     * 标志
     */
    boolean detailOver = false, recommendOver = false, playUrlOver = false,
            downloadUrlOver = false, playCountOver = false;

    /**
     * 分享
     */
    View sharePanel;// 弹出层
    /**
     * 登录用户ID
     */
    String userId;
    /**
     * resourceName is the "title" extra and goes into the share text. onclickUrl is the link every
     * share target opens, and it is also passed to the player as "shareUrl".
     */
    String resourceName, onclickUrl;
    /**
     * disc is the "disc" extra, read only in multi-episode mode. When it is not blank, loadData
     * shows it instead of the server's description.
     */
    String disc;
    /**
     * 星星评分
     */
    RatingBar showRatingBar, editRatingBar;
    EditText editRatingMsg;
    View editRatingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call order matters here. initHandler must run before initData, because the threads send
        // to those handlers. initData starts its threads before initView binds the adapters. This
        // works because every reply is delivered through a main-thread Handler, and that Handler
        // runs only after onCreate returns.
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(R.layout.video_detail);
        Intent intent = getIntent();
        // This overwrites the field's initial path with the "recommend" extra, which can be null.
        // loadData starts recommendations only when the value is non-blank.
        recommendPath = intent.getStringExtra("recommend");
        contId = intent.getStringExtra("contid");
        resourceName = intent.getStringExtra("title");
        // 分享时的点击URL
        if (contId != null && !contId.trim().equals("")) {
            onclickUrl = getRes(R.string.share_url) + contId;
        } else
            onclickUrl = getRes(R.string.share_url_default);

        String down = intent.getStringExtra("down");
        // A "down" value of exactly "1" hides the download tab label and the view next to it. Any
        // other value, including a missing extra, shows them.
        if (down != null && "1".equals(down)) {
            getView(R.id.textView_download).setVisibility(View.GONE);
            getView(R.id.textView7).setVisibility(View.GONE);
        } else {
            getView(R.id.textView_download).setVisibility(View.VISIBLE);
            getView(R.id.textView7).setVisibility(View.VISIBLE);
        }

        String name = intent.getStringExtra("title");
        TextView headTitle = (TextView) findViewById(R.id.head_title);
        // The title goes through BasicToEnlarge.ToEnlarge before display. Each label below gets
        // the same treatment and a typeface loaded from the same font asset, and every
        // createFromAsset call builds a new Typeface.
        headTitle.setText(new BasicToEnlarge(name).ToEnlarge());
        headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        headTitle.setTextSize(15);
        textView_country = (TextView) findViewById(R.id.textView_country);
        textView_country.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(new BasicToEnlarge(getRes(R.string.videoplay_contory)).ToEnlarge());
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        textView_playTime = (TextView) findViewById(R.id.textView_playTime);
        textView_playTime.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView2 = (TextView) findViewById(R.id.textView2);
        textView2.setText(new BasicToEnlarge(getRes(R.string.videoplay_time)).ToEnlarge());
        textView2.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        textView_serCount = (TextView) findViewById(R.id.textView_serCount);
        textView_serCount.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView4 = (TextView) findViewById(R.id.textView4);
        textView4.setText(new BasicToEnlarge(getRes(R.string.videoplay_count)).ToEnlarge());
        textView4.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        textView_clickTime = (TextView) findViewById(R.id.textView_clickTime);
        textView_clickTime.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView6 = (TextView) findViewById(R.id.textView6);
        textView6.setText(new BasicToEnlarge(getRes(R.string.videoplay_click_count)).ToEnlarge());
        textView6.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        textView_provider = (TextView) findViewById(R.id.textView_provider);
        textView_provider.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView8 = (TextView) findViewById(R.id.textView8);
        textView8.setText(new BasicToEnlarge(getRes(R.string.videoplay_what)).ToEnlarge());
        textView8.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        textView_detail0 = (TextView) findViewById(R.id.textView_detail0);
        textView_detail0.setText(new BasicToEnlarge(getRes(R.string.videoplay_detail)).ToEnlarge());
        textView_detail0.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        textView_introduce0 = (TextView) findViewById(R.id.textView_introduce0);
        textView_introduce0.setText(new BasicToEnlarge(getRes(R.string.videoplay_details)).ToEnlarge());
        textView_introduce0.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        textView_download = (TextView) findViewById(R.id.textView_download);
        textView_download.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        // This sets the starting tab look, with the detail tab marked, before any tab is clicked.
        // After that, setCur controls these colors.
        textView_detail0.setTextColor(getResourceColor(R.color.video_detail_label_color));
        textView_detail0.setBackgroundColor(getResourceColor(R.color.new_text_color));
        findViewById(R.id.commend_title).setBackgroundColor(getResourceColor(R.color.video_detail_tab__cur_bgcolor));

        TextView textView13 = (TextView) findViewById(R.id.textView13);
        textView13.setText(new BasicToEnlarge(getRes(R.string.videoplay_okok)).ToEnlarge());
        textView13.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        objectId = intent.getStringExtra("id");
        // A sender can store "type" as an int or as a String. getIntExtra returns the default 0
        // when the extra is absent or is not an int, so a non-blank String is parsed as a
        // fallback. A non-numeric String makes parseInt throw NumberFormatException.
        type = intent.getIntExtra("type", 0);
        if (type == 0 && StringUtils.isNotBlank(intent.getStringExtra("type"))) {
            type = Integer.parseInt(intent.getStringExtra("type"));
        }
        subIds = intent.getStringExtra("subIds");
        initHandler();
        // type 为 3 时表示多集节目，按 subIds 中的第一集加载详情
        if (type == 3 && StringUtils.isNotBlank(subIds)) {
            disc = intent.getStringExtra("disc");
            // tempId is the first id in subIds as given, not after sorting. For "10,9", details
            // load for "10", while the sorted play list starts with "9".
            tempId = subIds.split(",")[0];
            initData(tempId);
        } else {
            initData(objectId);
        }
        initView();
        initClickListener();

        // Posting the dialog puts its creation in the next pass of the main message loop, after
        // onCreate has finished. Until then waitDialog stays null.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                waitDialog = WaitDialog.show(thisActivity,
                        "..\u064a\u06c8\u0643\u0644\u0649\u0646\u0649\u06cb\u0627\u062a\u0649\u062f\u06c7\u060c\u0633\u06d5\u0644 \u0633\u0627\u0642\u0644\u0627\u06ad",
                        true, true);
            }
        });

        // initRating reads views and sets listeners. It is called last, after the handlers and
        // views are in place.
        initRating();
    }

    /**
     * The dialog closes once the detail reply has arrived and either the play reply has arrived or
     * the page is in multi-episode mode. For example, a single-program page whose detail reply
     * arrives first keeps the dialog open until getPlayUrlHandler sets playUrlOver.
     */
    private void closeWater() {
        if (detailOver && (playUrlOver || (type == 3 && StringUtils.isNotBlank(subIds))) && waitDialog != null && waitDialog.isShowing())
            waitDialog.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (sharePanel != null && sharePanel.getVisibility() == View.VISIBLE) {
                sharePanel.setVisibility(View.GONE);
            } else
                pushOutActivity();
            flag = false;
        } else
            flag = super.dispatchKeyEvent(event);
        return flag;
    }

    /**
     * 目录星星评分
     */
    private void initRating() {
        setTextViewUKIJTuT(R.id.nowStarTextView, R.string.star_name);
        setTextViewUKIJTuT(R.id.textView9, R.string.star_panel_name);
        showRatingBar = getRating(R.id.video_star);
        editRatingBar = getRating(R.id.editRatingBar);
        editRatingMsg = getEdit(R.id.editRatingMsg);
        editRatingPanel = getView(R.id.starPanel);

        // This handler receives the rating-submit reply. The panel is hidden and cleared whatever
        // the reply is. A code of "0" refetches the details for the same id the score was sent
        // for, and resetStarHandler then shows the new average and calls close. Any other code
        // calls close at once and shows the error toast.
        editRatingBarHandler = new Handler() {
            public void handleMessage(Message msg) {
                FXJson data = new FXJson(msg);
                editRatingPanel.setVisibility(View.GONE);
                editRatingBar.setRating(0);
                editRatingMsg.setText("");
                if ("0".equals(data.getStr("code"))) {
                    if (type == 3 && StringUtils.isNotBlank(subIds)) {
                        resetData(tempId);
                    } else {
                        resetData(objectId);
                    }
                } else {
                    close();
                    showToast(getRes(R.string.start_err));
                }
            }
        };

        setTextViewUKIJTuT(R.id.cancelButton, R.string.collect_delete_no);
        getView(R.id.cancelButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                editRatingBar.setRating(0);
                editRatingMsg.setText("");
                editRatingPanel.setVisibility(View.GONE);
            }
        });

        setTextViewUKIJTuT(R.id.okButton, R.string.collect_delete_yes);
        getView(R.id.okButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // open is called before the request, and the reply path pairs it with close. close
                // is reached only through editRatingBarHandler and resetStarHandler.
                open(thisActivity);
                editRating();
            }
        });

        getView(R.id.linearLayout10).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The panel opens only when InterfaceUtils.getUserInfo returns a non-null object.
                // Without one, a login-required toast is shown and nothing else changes.
                if (InterfaceUtils.getUserInfo() != null) {
                    JSONObject user = InterfaceUtils.getUserInfo();
                    userId = user.optString("");
                    editRatingPanel.setVisibility(View.VISIBLE);
                } else {
                    showToast(getRes(R.string.collect_no_login));
                }
            }
        });

        editRatingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The star value is doubled and truncated for display. For example, 3.5 stars
                // shows 7 and 2.5 stars shows 5. editRating sends the same doubled integer.
                Float score = rating * 2;
                getTextView(R.id.scoreNumTextView).setText("" + score.intValue());
            }
        });
    }

    Handler editRatingBarHandler;

    /**
     * 提交评分
     */
    private void editRating() {
        // The request goes to domain_url followed by interface_url, with ac=comment,
        // f=addScoreOnce, the program id and the score. In multi-episode mode pid is tempId,
        // matching the id whose details are shown. The reply goes to editRatingBarHandler.
        Map<String, Object> params = Http.initParams();
        params.put("ac", "comment");
        params.put("f", "addScoreOnce");
        if (type == 3 && StringUtils.isNotBlank(subIds)) {
            params.put("pid", tempId);
        } else {
            params.put("pid", objectId);
        }

        // The score is the bar's rating times two, cast to int. For example, 4.5 stars sends 9.
        // resetStarHandler reverses this by halving averageScoreValue.
        params.put("score", (int) (editRatingBar.getRating() * 2));
        String url = getResources().getString(R.string.domain_url) + getResources().getString(R.string.interface_url);
        getSH(url, params, editRatingBarHandler, true);
    }

    /**
     * This runs from loadData each time a detail reply is handled, so the share panel appears only
     * after details load. It builds one text, one image and one link, then registers a handler and
     * a content object for each target on the shared UmengUtil.shareController. Each share button
     * later shares only to its own target through directShare.
     */
    private void initShare() {
        UmengUtil.initShare(thisActivity);
        share_imageView = getView(R.id.share_button);
        sharePanel = getView(R.id.sharePanel);
        share_imageView.setVisibility(View.VISIBLE);

        getView(R.id.panelHide).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                sharePanel.setVisibility(View.GONE);
            }
        });

        share_imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePanel.setVisibility(View.VISIBLE);
            }
        });

        // The share text is share_msg_before, then the title from the intent, then
        // share_msg_after.
        String shareContent = getRes(R.string.share_msg_before) + resourceName + getRes(R.string.share_msg_after);
        Bitmap sharePic = BitmapFactory.decodeResource(getResources(), R.drawable.kork1);

        // One bundled drawable is decoded, scaled by ImageViewUtil.zoomImgH with 300, and the same
        // UMImage is used for every share target.
        UMImage mUMImgBitmap = new UMImage(thisActivity, ImageViewUtil.zoomImgH(sharePic, 300));

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(getRes(R.string.share_qq_title));
        qqShareContent.setShareImage(mUMImgBitmap);
        qqShareContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(qqShareContent);

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);// 设置分享文字
        qzone.setTargetUrl(onclickUrl);// 设置点击消息的跳转URL
        qzone.setTitle(getRes(R.string.share_qzone_title)); // 设置分享内容的标题
        qzone.setShareImage(mUMImgBitmap); // 设置分享图片
        UmengUtil.shareController.setShareMedia(qzone);

        // 微信
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setShareImage(mUMImgBitmap);
        weixinContent.setTitle(getRes(R.string.share_wx_title));
        weixinContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(weixinContent); // 设置分享内容


        UMWXHandler wxCircleHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        // For the WeChat Circle target, the full share text is used as the title instead of a
        // title resource.
        circleMedia.setTitle(shareContent);
        circleMedia.setShareImage(mUMImgBitmap);
        circleMedia.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(circleMedia);


        // 易信朋友圈
        UMYXHandler yxCircleHandler = new UMYXHandler(this, "YOUR_YIXIN_APP_KEY");
        yxCircleHandler.setToCircle(true);
        yxCircleHandler.addToSocialSDK();

        // 易信
        new UMYXHandler(this, "YOUR_YIXIN_APP_KEY").addToSocialSDK();

        YiXinShareContent yxShareContent = new YiXinShareContent();
        yxShareContent.setShareContent(shareContent);
        yxShareContent.setTitle(getRes(R.string.share_yx_title));
        yxShareContent.setTargetUrl(onclickUrl);
        yxShareContent.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(yxShareContent);

        YiXinCircleShareContent yxCircleShareContent = new YiXinCircleShareContent();
        yxCircleShareContent.setShareContent(shareContent);
        yxCircleShareContent.setTitle(getRes(R.string.share_yxf_title));
        yxCircleShareContent.setTargetUrl(onclickUrl);
        yxCircleShareContent.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(yxCircleShareContent);

        // 添加新浪SSO

        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        // Sina gets an SSO handler through the controller's config instead of addToSocialSDK.
        // onActivityResult looks it up again by request code.
        UmengUtil.shareController.getConfig().setSsoHandler(sinaSsoHandler);
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(shareContent);
        sinaShareContent.setShareImage(mUMImgBitmap);
        sinaShareContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(sinaShareContent);

        // The panel view is fetched again and hidden here, so it stays hidden until
        // share_imageView is tapped.
        sharePanel = (View) findViewById(R.id.sharePanel);
        sharePanel.setVisibility(View.GONE);

        getView(R.id.panelHide).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                sharePanel.setVisibility(View.GONE);
            }
        });

        getView(R.id.share_qq).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each share button calls directShare with one SHARE_MEDIA value. The content
                // object of that type, registered above, supplies the text, image and link, and
                // UmengUtil.snsPostListener receives the outcome.
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.QQ, UmengUtil.snsPostListener);
            }
        });

        getView(R.id.q_zone).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.QZONE, UmengUtil.snsPostListener);
            }
        });

        textViewUKIJTuT(R.id.QWBText).setText("\u0645\u0649\u0643\u0631\u0648 \u0628\u0649\u0644\u0648\u06afQ");
        getView(R.id.QWB).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        textViewUKIJTuT(R.id.sineText).setText("\u0634\u0649\u0646\u0644\u0627\u06ad \u0645\u0649\u0643\u0631\u0648 \u0628\u0649\u0644\u0648\u06af\u0649");
        getView(R.id.sine).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.SINA, UmengUtil.snsPostListener);
            }
        });

        textViewUKIJTuT(R.id.wxText).setText("\u0626\u06c8\u0646\u062f\u0649\u062f\u0627\u0631");
        getView(R.id.share_wx).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.WEIXIN, UmengUtil.snsPostListener);
            }
        });

        textViewUKIJTuT(R.id.wxFriendText).setText("\u062f\u0648\u0633\u062a\u0644\u0627\u0631 \u0686\u06d5\u0645\u0628\u0649\u0631\u0649\u0643\u0649");
        getView(R.id.wxFriend).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.WEIXIN_CIRCLE, UmengUtil.snsPostListener);
            }
        });

        // 易信
        textViewUKIJTuT(R.id.yxText).setText("\u062a\u06d0\u0644\u062f\u0649\u062f\u0627\u0631");
        getView(R.id.yx).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.YIXIN, UmengUtil.snsPostListener);
            }
        });

        // 易信朋友圈
        textViewUKIJTuT(R.id.yxFriendText).setText("\u062a\u06d0\u0644\u062f\u0649\u062f\u0627\u0631 \u062f\u0648\u0633\u062a\u0644\u0627\u0631 \u0686\u06d5\u0645\u0628\u0649\u0631\u0649\u0643\u0649");
        getView(R.id.yxFriend).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.YIXIN_CIRCLE, UmengUtil.snsPostListener);
            }
        });
    }

    /**
     * 根据不同的requestCode, 获取不同的SsoHandler，调用各自平台的登录脚本，
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO logins started during sharing return here. The request code picks the registered
        // handler, and its authorizeCallBack completes the login. When no handler matches the
        // request code, only super runs.
        super.onActivityResult(requestCode, resultCode, data);

        UMSsoHandler ssoHandler = UmengUtil.shareController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    private void initView() {
        textView_country = (TextView) findViewById(R.id.textView_country);
        textView_playTime = (TextView) findViewById(R.id.textView_playTime);
        textView_serCount = (TextView) findViewById(R.id.textView_serCount);
        // The series-count row is shown only for type 3. Other types hide both the value and its
        // container.
        if (type != 3) {
            textView_serCount.setVisibility(View.GONE);
            findViewById(R.id.linearLayout1).setVisibility(View.GONE);
        }
        textView_clickTime = (TextView) findViewById(R.id.textView_clickTime);
        textView_provider = (TextView) findViewById(R.id.textView_provider);
        textView_introduce = (TextView) findViewById(R.id.textView_introduce);
        layout_detail = (View) findViewById(R.id.layout_detail);
        layout_introduce = (View) findViewById(R.id.layout_introduce);
        layout_buy = (View) findViewById(R.id.layout_buy);
        layout_download = (View) findViewById(R.id.layout_download);
        video_pic = (ImageView) findViewById(R.id.video_pic);
        gridView = (GridView) findViewById(R.id.gridView);
        // Each adapter is bound to the same list object that the background threads append to.
        // Swapping in a new list instance would disconnect the adapter from those updates.
        playVideoAdapter = new PlayVideoAdapter(thisActivity, playVideoList);
        gridView.setAdapter(playVideoAdapter);
        recommendGridView = (MyGridView) findViewById(R.id.gridView_recommend);
        gridViewAdapter = new GridViewAdapter(thisActivity, videoList, recommendGridView);
        recommendGridView.setAdapter(gridViewAdapter);
        downloadGridView = (GridView) findViewById(R.id.gridView_download);
        downloadAdapter = new DownVideoAdapter(thisActivity, downloadList);
        downloadGridView.setAdapter(downloadAdapter);
        playBtn = (TextView) findViewById(R.id.playBtn);
        // Both buttons start hidden. The play and download handlers show a button only when their
        // list holds exactly one entry, and hide the matching grid.
        playBtn.setVisibility(View.GONE);
        downloadBtn = (TextView) findViewById(R.id.downloadBtn);
        downloadBtn.setVisibility(View.GONE);
        // Type 3 hides this container. When type is 3 but subIds is blank, the details are loaded
        // by objectId while the container stays hidden.
        if (type == 3) {
            findViewById(R.id.linearLayout).setVisibility(View.GONE);
        }
    }

    // Init Listener
    public void initClickListener() {
        findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The three tabs all use setCur, which shows one content layout and marks one label.
        textView_detail0.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCur(textView_detail0, layout_detail);
            }
        });
        textView_introduce0.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCur(textView_introduce0, layout_introduce);
            }
        });
        textView_download.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCur(textView_download, layout_download);
            }
        });
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a single program, the play URL is already known, so the player starts at
                // once. The display name is the jPlayInfo title, then position + 1, then a fixed
                // suffix. For example, the second cell gets the title followed by 2.
                if (type != 3) {
                    PlayVideo playVideo = playVideoList.get(position);
                    Intent intent = new Intent(thisActivity, VideoPlayingActivity.class);
                    intent.setData(Uri.parse(playVideo.getPlayUrl()));
                    intent.putExtra("resourceName", jPlayInfo.optString("title") + (position + 1) + "\u0649\u0646\u0686\u0649 \u0642\u0649\u0633\u0645\u0649");
                    intent.putExtra("jPlayInfo", jPlayInfo.toString());
                    intent.putExtra("objectId", objectId);
                    intent.putExtra("shareUrl", onclickUrl);
                    thisActivity.startActivity(intent);
                } else {
                    PlayVideo playVideo = playVideoList.get(position);
                    currentItem = position;
                    getPlayVideoDetail(playVideo.getVid());
                }
            }
        });
        downloadGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a single program, the download entry combines the detail reply (contentId,
                // title, imgM7) with the tapped entry's play URL. It is queued with a fresh
                // UiHandler.
                if (type != 3) {
                    DownloadEntity downloadEntity = new DownloadEntity();
                    downloadEntity.setId(jVideo.optString("contentId"));
                    downloadEntity.setName(jVideo.optString("title"));
                    downloadEntity.setCachepath(DownloadUtils.getCacheDir(thisActivity));
                    PlayVideo playVideo = downloadList.get(position);
                    downloadEntity.setImgpath(jVideo.optString("imgM7"));
                    downloadEntity.setNetpath(playVideo.getPlayUrl());
                    DownloadUtils.addDownloadQueue(thisActivity, downloadEntity, new UiHandler());
                } else {
                    PlayVideo playVideo = downloadList.get(position);
                    getDownloadUrl(playVideo.getVid());
                }
            }
        });
        recommendGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecommendVideo video = videoList.get(position);
                Intent intent = new Intent();
                intent.setClass(thisActivity, VideoDetailActivity.class);
                // A tapped recommendation opens a new instance of this activity in a new task.
                // Every extra that onCreate reads is copied from the RecommendVideo, and "type" is
                // put as an int, so getIntExtra reads it directly.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", video.getId());
                intent.putExtra("contid", video.getContid());
                intent.putExtra("title", video.getShortTitle());
                intent.putExtra("type", video.getType());
                intent.putExtra("subIds", video.getSubIds());
                intent.putExtra("down", video.getDown());
                intent.putExtra("recommend", video.getRecommend());
                intent.putExtra("disc", video.getDisc());
                thisActivity.startActivity(intent);
            }
        });
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only when the play list holds exactly one entry, so index
                // 0 exists. A type 3 entry carries only a vid, so its play info is fetched first.
                if (type == 3) {
                    currentItem = 0;
                    getPlayVideoDetail(playVideoList.get(0).getVid());
                    return;
                }
                PlayVideo playVideo = playVideoList.get(0);
                Intent intent = new Intent(thisActivity, VideoPlayingActivity.class);
                intent.setData(Uri.parse(playVideo.getPlayUrl()));
                intent.putExtra("resourceName", jPlayInfo.optString("title"));
                intent.putExtra("jPlayInfo", jPlayInfo.toString());
                intent.putExtra("shareUrl", onclickUrl);
                intent.putExtra("objectId", objectId);
                thisActivity.startActivity(intent);
            }
        });
        downloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type 3 entry carries only a vid, so its download info is fetched first.
                if (type == 3) {
                    getDownloadUrl(downloadList.get(0).getVid());
                    return;
                }
                if (jVideo != null) {
                    DownloadEntity downloadEntity = new DownloadEntity();
                    downloadEntity.setId(jVideo.optString("contentId"));
                    downloadEntity.setName(jVideo.optString("title"));
                    downloadEntity.setCachepath(DownloadUtils.getCacheDir(thisActivity));
                    PlayVideo playVideo = downloadList.get(0);
                    downloadEntity.setImgpath(jVideo.optString("imgM7"));
                    downloadEntity.setNetpath(playVideo.getPlayUrl());

                    DownloadUtils.addDownloadQueue(thisActivity, downloadEntity, new UiHandler());
                }
            }
        });
    }

    Handler getVideoDetailHandler, getRecommendHandler, getPlayUrlHandler, getDownloadUrlHandler,
            getPlayCountHandler, subDownloadHandler, subHandler, resetStarHandler;

    /**
     * 初始化 Message Handler
     */
    private void initHandler() {
        resetStarHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (waitDialog != null && waitDialog.isShowing())
                    waitDialog.dismiss();
                close();
                // The average score from the refetched details is halved for the star bar. For
                // example, averageScoreValue 7 shows 3.5 stars.
                showRatingBar.setRating(jVideo.optInt("averageScoreValue") / 2.0f);
                showToastBlack(getRes(R.string.start_ok));
            }
        };
        getVideoDetailHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                detailOver = true;
                closeWater();
                // A successful reply fills the page through loadData. loadData declares the pinyin
                // format exception, so it has to be caught here, and it is only printed.
                boolean result = msg.getData().getBoolean("servlet");
                if (result)
                    try {
                        loadData();
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
            }
        };
        getRecommendHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                recommendOver = true;
                closeWater();
                boolean result = msg.getData().getBoolean("servlet");
                // Recommendations are redrawn only when the list is non-empty. A failed or empty
                // fetch leaves the grid as it is.
                if (result) {
                    if (videoList.size() > 0)
                        gridViewAdapter.notifyDataSetChanged();
                }
            }
        };
        getPlayUrlHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                playUrlOver = true;
                closeWater();
                boolean result = msg.getData().getBoolean("servlet");
                if (result) {
                    // A single play entry replaces the grid with playBtn. For example, a single
                    // program always yields at most one entry and gets the button, while three
                    // episode ids give a three-cell grid. An empty list leaves both hidden.
                    if (playVideoList.size() > 0) {
                        if (playVideoList.size() == 1) {
                            gridView.setVisibility(View.GONE);
                            playBtn.setVisibility(View.VISIBLE);
                        } else {
                            playVideoAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        getDownloadUrlHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                downloadUrlOver = true;
                closeWater();
                boolean result = msg.getData().getBoolean("servlet");
                if (result) {
                    // A single download entry swaps the grid for downloadBtn. Any other size,
                    // including zero, only refreshes the grid.
                    if (downloadList.size() == 1) {
                        downloadGridView.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.VISIBLE);
                    } else {
                        downloadAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        subDownloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (jVideo != null) {
                    DownloadEntity downloadEntity = new DownloadEntity();
                    // The queued id is the numeric episode id that getDownloadUrl parsed, not the
                    // detail's contentId. So each episode of a series is queued under its own id.
                    downloadEntity.setId(String.valueOf(downloadPlayVideo.getId()));
                    downloadEntity.setName(jVideo.optString("title"));
                    downloadEntity.setCachepath(DownloadUtils.getCacheDir(thisActivity));
                    downloadEntity.setImgpath(jVideo.optString("imgM7"));
                    downloadEntity.setNetpath(downloadPlayVideo.getPlayUrl());

                    DownloadUtils.addDownloadQueue(thisActivity, downloadEntity, new UiHandler());
                }
            }
        };
        getPlayCountHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                playCountOver = true;
                closeWater();
                boolean result = msg.getData().getBoolean("servlet");
                if (result) {
                    // The label is updated only on success. loadData also writes playCount, so
                    // whichever of the two runs later shows the fetched number.
                    textView_clickTime.setText(String.valueOf(playCount));
                }
            }
        };
        subHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle b = msg.getData();
                boolean result = b.getBoolean("servlet");
                if (result) {
                    String playUrl = b.getString("playUrl");
                    // This local objectId is the episode id echoed back in the message, and it
                    // hides the field of the same name. The player therefore receives the
                    // episode's id, not the program's.
                    String objectId = b.getString("objectId");
                    if (StringUtils.isNotBlank(playUrl)) {
                        Intent intent = new Intent(thisActivity, VideoPlayingActivity.class);
                        intent.setData(Uri.parse(playUrl));
                        intent.putExtra("resourceName", jPlayInfo.optString("title"));
                        intent.putExtra("jPlayInfo", jPlayInfo.toString());
                        intent.putExtra("objectId", objectId);
                        intent.putExtra("shareUrl", onclickUrl);
                        intent.putExtra("subIds", subIds);
                        // seriesCount and currentItem tell the player how many episodes there are
                        // and which one was opened. They are sent together with the full subIds
                        // list.
                        intent.putExtra("seriesCount", seriesCount);
                        intent.putExtra("currentItem", currentItem);
                        thisActivity.startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * 获取播放地址
     *
     * @param objectId 节目id
     */
    private void getPlayVideoDetail(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = InterfaceUtils.mobilePlayInfo(getUrl(R.string.interface_url), subHandler, objectId);
                    if (object != null && object.optString("msg").equals("OK")) {
                        // jPlayInfo is replaced before the message is sent, so subHandler reads
                        // this episode's info when it fills the player extras.
                        jPlayInfo = object.optJSONObject("info");
                        JSONArray jVideos = jPlayInfo.optJSONArray("videos");
                        String playUrl = "";
                        // 只取第一个视频
                        if (jVideos.length() > 0) {
                            JSONObject jVideo = jVideos.optJSONObject(0);
                            playUrl = jVideo.optString("playUrl");
                        }
                        Message msg = subHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putBoolean("servlet", true);
                        b.putString("playUrl", playUrl);
                        b.putString("objectId", objectId);
                        msg.setData(b);
                        subHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                }
            }
        }).start();
    }

    /**
     * 获取下载地址
     *
     * @param objectId 节目id
     */
    private void getDownloadUrl(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = InterfaceUtils.downloadInfo(getUrl(R.string.interface_url), subDownloadHandler, objectId);
                    if (object != null && object.optString("msg").equals("OK")) {
                        jPlayInfo = object.optJSONObject("info");
                        JSONArray jVideos = jPlayInfo.optJSONArray("videos");
                        // seriesCount takes the length of this reply's "videos" array, overwriting
                        // the episode count set from subIds.
                        seriesCount = jVideos.length();
                        // 只取第一个视频
                        if (seriesCount > 0) {
                            JSONObject jVideo = jVideos.optJSONObject(0);
                            downloadPlayVideo = new PlayVideo();
                            downloadPlayVideo.setId(Integer.parseInt(objectId));
                            downloadPlayVideo.setPlayUrl(jVideo.optString("playUrl"));
                            downloadPlayVideo.setLength(jVideo.optInt("length", 0));
                            downloadPlayVideo.setQuality(jVideo.optString("quality"));
                            downloadPlayVideo.setQualityid(jVideo.optString("qualityid"));
                            downloadPlayVideo.setVid(jVideo.optString("vid"));
                        }
                        sendMessage(subDownloadHandler, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                }
            }
        }).start();
    }

    /**
     * 重新获取数据
     *
     * @param objectId 节目id
     */
    private void resetData(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = InterfaceUtils.showInformation(getUrl(R.string.interface_url), getVideoDetailHandler, objectId);
                    if (object != null && object.optString("msg").equals("OK")) {
                        jVideo = object.optJSONObject("info");
                        if (type == 3)
                            seriesCount = subIds.split(",").length;
                        sendMessage(resetStarHandler, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                }
            }
        }).start();
    }

    /**
     * This starts every data request for the page. The details and the play count are fetched at
     * once for both modes. The play list is built at once, and the download list at once in
     * multi-episode mode or after 3000 ms otherwise. The add-count call starts after 2000 ms. Each
     * result reaches its own handler. objectId is the single program's id, or tempId in
     * multi-episode mode.
     */
    private void initData(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = InterfaceUtils.showInformation(getUrl(R.string.interface_url), getVideoDetailHandler, objectId);
                    if (object != null && object.optString("msg").equals("OK")) {
                        jVideo = object.optJSONObject("info");
                        // For type 3 the series count is the number of comma-separated ids. For
                        // example, "11,9,10" gives 3.
                        if (type == 3)
                            seriesCount = subIds.split(",").length;
                        sendMessage(getVideoDetailHandler, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                }
            }
        }).start();
        // 播放地址
        if (type != 3) {
            // For a single program only the first "videos" entry becomes a play entry, with id 1
            // and seriesCount 1. When "videos" is empty, the list stays empty and
            // getPlayUrlHandler leaves both the grid and playBtn hidden.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = InterfaceUtils.mobilePlayInfo(getUrl(R.string.interface_url), getPlayUrlHandler, objectId);
                        if (object != null && object.optString("msg").equals("OK")) {
                            jPlayInfo = object.optJSONObject("info");
                            JSONArray jVideos = jPlayInfo.optJSONArray("videos");
                            // 只取第一个视频
                            if (jVideos.length() > 0) {
                                JSONObject jVideo = jVideos.optJSONObject(0);
                                PlayVideo playVideo = new PlayVideo();
                                playVideo.setPlayUrl(jVideo.optString("playUrl"));
                                playVideo.setLength(jVideo.optInt("length", 0));
                                playVideo.setQuality(jVideo.optString("quality"));
                                playVideo.setQualityid(jVideo.optString("qualityid"));
                                playVideo.setVid(jVideo.optString("vid"));
                                playVideo.setId(1);
                                playVideoList.add(playVideo);
                                seriesCount = 1;
                            }
                            sendMessage(getPlayUrlHandler, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] objectIds = subIds.split(",");
                        // The ids are sorted by numeric value. For example, "11,9,10" sorts to
                        // "9","10","11". The episode number i + 1 is assigned after sorting.
                        Arrays.sort(objectIds, ID_ORDER);
                        // In this mode no network call is made. Each sorted id becomes an entry
                        // numbered from 1, and getPlayUrlHandler is told at once. Any exception,
                        // including one from splitting a null subIds, is caught and shown as a
                        // network-failure toast.
                        if (objectIds.length > 0) {
                            for (int i = 0; i < objectIds.length; i++) {
                                PlayVideo playVideo = new PlayVideo();
                                playVideo.setVid(objectIds[i]);
                                playVideo.setId(i + 1);
                                playVideoList.add(playVideo);
                            }
                        }
                        sendMessage(getPlayUrlHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                    }
                }
            }).start();
        }
        // 获取点击次数
        final Thread addCountThread = new Thread(new Runnable() {
            public void run() {
                try {
                    InterfaceUtils.addPlayCount("http://api.tv189.com/service/count/addcount", getPlayCountHandler, objectId);
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                }
            }
        });
        // The Handler belongs to the main thread, so the delayed Runnable runs there after 2000
        // ms. That Runnable only starts the worker thread, which makes the count call.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                addCountThread.start();
            }
        }, 2000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date d1 = new Date();
                    // The reply must have code "0" and an info array whose first element has a
                    // "num" field. Only then is playCount set and the handler told. If the first
                    // element has no "num", a failure toast is shown instead. Any other shape is
                    // ignored silently.
                    JSONObject object = InterfaceUtils.getPlayCount("http://api.tv189.com/service/count/getcount", getPlayCountHandler, objectId);
                    Date d2 = new Date();
                    FXJson data = new FXJson(object.toString());
                    if (data.getStr("code").equals("0")) {
                        FXJson info = data.getFX("info");
                        if (info.getObject("[0]") != null) {
                            FXJson info1 = info.getFX("[0]");
                            if (info1.getObject("num") != null) {
                                playCount = info1.getInt("num");
                                sendMessage(getPlayCountHandler, true);
                            } else {
                                CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                }
            }
        }).start();
        // 下载地址
        if (type != 3) {
            // This thread is started 3000 ms after initData, so the download-info request runs
            // off the main thread.
            final Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = InterfaceUtils.downloadInfo(getUrl(R.string.interface_url), getDownloadUrlHandler, objectId);
                        if (object != null && object.optString("msg").equals("OK")) {
                            jPlayInfo = object.optJSONObject("info");
                            JSONArray jVideos = jPlayInfo.optJSONArray("videos");
                            // seriesCount becomes the length of "videos", but as with play info
                            // only the first entry is added, with id 1. A reply with several
                            // videos still gives one download entry.
                            seriesCount = jVideos.length();
                            // 只取第一个视频
                            if (seriesCount > 0) {
                                JSONObject jVideo = jVideos.optJSONObject(0);
                                PlayVideo playVideo = new PlayVideo();
                                playVideo.setId(1);
                                playVideo.setPlayUrl(jVideo.optString("playUrl"));
                                playVideo.setLength(jVideo.optInt("length", 0));
                                playVideo.setQuality(jVideo.optString("quality"));
                                playVideo.setQualityid(jVideo.optString("qualityid"));
                                playVideo.setVid(jVideo.optString("vid"));
                                downloadList.add(playVideo);
                            }
                            sendMessage(getDownloadUrlHandler, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                    }
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadThread.start();
                }
            }, 3000);
        } else {
            // This builds download entries from the same sorted ids as the play list, without a
            // network call. The URLs are fetched per entry on tap through getDownloadUrl.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] objectIds = subIds.split(",");
                        // Same numeric sort as for the play list, so download entries get
                        // the same numbering as play entries.
                        Arrays.sort(objectIds, ID_ORDER);
                        if (objectIds.length > 0) {
                            for (int i = 0; i < objectIds.length; i++) {
                                PlayVideo playVideo = new PlayVideo();
                                playVideo.setVid(objectIds[i]);
                                playVideo.setId(i + 1);
                                downloadList.add(playVideo);
                            }
                        }
                        sendMessage(getDownloadUrlHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                    }
                }
            }).start();
        }
    }

    /**
     * 获取推荐视频
     */
    private void initRecommend(final String path) {
        // 推荐视频
        final Thread recommendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray object;
                try {
                    // getStaticFile's result is cast to JSONArray, so the file at path must hold a
                    // top-level array. An empty or null result sends no message at all, and
                    // recommendOver stays false.
                    object = (JSONArray) InterfaceUtils.getStaticFile(thisActivity, path, 2);
                    if (object != null && object.length() > 0) {
                        int size = object.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject item = object.getJSONObject(i);
                            RecommendVideo video = new RecommendVideo();
                            video.setShortTitle(item.optString("shortTitle"));
                            video.setTitle("");
                            video.setId(item.optString("id"));
                            video.setType(item.optInt("type"));
                            video.setPlayTime(item.optString("playTime"));
                            video.setPreview(item.optString("preview"));
                            video.setSubIds(item.optString("subIds"));
                            video.setDown(item.optString("down"));
                            video.setContid(item.optString("contid"));
                            video.setRecommend(item.optString("recommend"));
                            // The server key "discrip" becomes the recommendation's disc. It
                            // reaches the next page as the "disc" extra, which only multi-episode
                            // pages read.
                            video.setDisc(item.optString("discrip"));
                            videoList.add(video);
                        }
                        sendMessage(getRecommendHandler, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
                    // An IOException shows a toast and reports failure. A JSONException from
                    // getJSONObject reports failure without a toast. Items added before the error
                    // stay in videoList and are not shown unless a later successful message
                    // arrives.
                    sendMessage(getRecommendHandler, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(getRecommendHandler, false);
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recommendThread.start();
            }
        }, 1000);
    }

    /**
     * This fills the page from jVideo and does nothing when the detail reply had no "info". It
     * also sets up sharing and, when a recommendation path was given, starts the delayed
     * recommendation fetch. It is reached only from getVideoDetailHandler after a successful
     * detail reply.
     */
    private void loadData() throws BadHanyuPinyinOutputFormatCombination {
        if (jVideo != null) {
            // The fallback applies only when "originalcountry" is missing. An explicit JSON null
            // comes back from optString as the text "null", which is caught on the next line and
            // replaced with a different fixed label.
            String originalCountry = jVideo.optString("originalcountry", "\u06cb\u0627\u0642\u062a\u0649\u0646\u0686\u06d5 \u064a\u0648\u0642");
            if ("null".equals(originalCountry))
                originalCountry = "\u0646\u0627\u0645\u06d5\u0644\u06c7\u0645";

            initShare();
            textView_country.setText(originalCountry);
            int length = jVideo.optInt("length", 0);
            textView_playTime.setText(formatTime(length));
            // Both counters show whatever value the other threads have written so far. For
            // example, if the count reply has not arrived yet, this shows 0 and
            // getPlayCountHandler updates it later.
            textView_serCount.setText(String.valueOf(seriesCount));
            textView_clickTime.setText(String.valueOf(playCount));
            textView_provider.setText(jVideo.optString("cpname"));
            // Multi-episode pages prefer the disc extra and fall back to the server description
            // when disc is blank. Other pages always use the server description.
            if (type == 3)
                textView_introduce.setText(new BasicToEnlarge(StringUtils.isNotBlank(disc) ? disc : jVideo.optString("description")).ToEnlarge());
            else
                textView_introduce.setText(new BasicToEnlarge(jVideo.optString("description")).ToEnlarge());
            textView_introduce.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

            // 显示图片
            ImageDownloader imageDownloader = new ImageDownloader(thisActivity, R.drawable.default_img);
            // The picture at imgM7 loads into video_pic, with default_img as the placeholder.
            imageDownloader.keepDownload(jVideo.optString("imgM7"), video_pic);
            // averageScoreValue is on a scale twice the star count, so it is halved. For example,
            // 8 shows 4 stars and a missing value shows 0.
            showRatingBar.setRating(jVideo.optInt("averageScoreValue") / 2.0f);
            if (recommendPath != null && !recommendPath.trim().equals("")) {
                initRecommend(recommendPath);
            }
        }
    }

    /**
     * 取得资源中的颜色值
     */
    private int getResourceColor(int resourceId) {
        return getResources().getColor(resourceId);
    }

    /**
     * 将秒数转换为 mm:ss 或 hh:mm:ss
     *
     * @param time 秒数
     * @return String
     */
    public static String formatTime(int time) {
        String timeStr = null;
        int hour = 0;
        if (time <= 0) {
            return "00:00";

        }
        int minute = time / 60;

        if (minute < 60) {
            int second = time % 60;
            timeStr = unitFormat(minute) + ":" + unitFormat(second);
        } else {
            hour = minute / 60;

            if (hour > 99) {
                return "99:59:59";

            }
            minute = minute % 60;
            // The seconds are what is left after the whole hours and minutes are removed. For 3725
            // that is 3725 - 3600 - 120 = 5.
            int second = time - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);

        }
        return timeStr;

    }

    /**
     * Values 0 to 9 get a leading zero, so 7 becomes "07". Any other value is printed as it is, so
     * 45 stays "45", 123 stays "123" and -5 stays "-5".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);

        } else {
            retStr = "" + i;

        }
        return retStr;
    }

    /**
     * Every content layout is hidden and every tab label reset to the normal colors before the
     * chosen pair is shown and marked. So exactly one layout is visible afterwards, even when the
     * same tab is tapped twice.
     */
    private void setCur(TextView textView, View layout) {
        layout_introduce.setVisibility(View.GONE);
        layout_detail.setVisibility(View.GONE);
        layout_download.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        textView_detail0.setTextColor(getResourceColor(R.color.video_detail_label_color));
        textView_introduce0.setTextColor(getResourceColor(R.color.video_detail_label_color));
        textView_download.setTextColor(getResourceColor(R.color.video_detail_label_color));
        textView_detail0.setBackgroundColor(getResourceColor(R.color.background));
        textView_introduce0.setBackgroundColor(getResourceColor(R.color.background));
        textView_download.setBackgroundColor(getResourceColor(R.color.background));
        textView.setTextColor(getResourceColor(R.color.video_detail_tab__cur_color));
        textView.setBackgroundColor(getResourceColor(R.color.video_detail_tab__cur_bgcolor));
    }
}

/*
 * Shows the detail page of one video or of a multi-episode series and plays it inline, with
 * episode lists, downloads, recommendations, rating, favourites and social sharing. onCreate reads
 * the intent according to type (1 from a push notification, 2 a single video, 3 a series given as
 * comma-separated sub ids), then builds the views, handlers and listeners. initData starts
 * background threads that request details, playback info, play counts and download info; each
 * reports to its own Handler through a Message whose "servlet" flag marks success. Those handlers
 * run on the main thread, refresh the shared lists and views, set completion flags and call
 * closeWater, which dismisses the loading dialog once details and the play list have arrived. When
 * details arrive, loadData fills the page and a ResetPlayer task resolves stream URLs and starts
 * the player; later episode picks and next/previous reuse ResetPlayer to swap the stream.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import com.valsarex.kanku.adapter.PlayVideoRightAdapter;
import com.valsarex.kanku.common.PlayerActivity;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.entity.PlayVideo;
import com.valsarex.kanku.entity.RecommendVideo;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.util.UmengUtil;
import com.valsarex.kanku.uygur.BasicToEnlarge;
import com.valsarex.kanku.view.MyGridView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PlayerActivity typed with this class itself. The overridden full-screen, control-bar,
 * lock and next/previous callbacks adjust this screen's overlays and, for a series, switch
 * episodes.
 */
public class NewVideoDetailActivity extends PlayerActivity<NewVideoDetailActivity> {

	/**
	 * Holds this activity as a CommonActivity, so anonymous listeners, tasks and background
	 * threads can use it as a Context without qualifying NewVideoDetailActivity.this.
	 */
	private CommonActivity thisActivity;

    TextView textView_videoTitle;
    TextView playBtn;

    TextView textView_country;
    TextView textView_playTime;
    TextView textView_serCount;
    TextView textView_clickTime;

    TextView textView_detail0;
    TextView textView_introduce0;
    TextView textView_introduce;

    /**
     * Whether the current video is in the user's favourites. CheckedFavourite and AddFavourite
     * write it from their background work, and AddFavourite reads it to choose between adding and
     * deleting.
     */
    boolean isFavouriteBefore;

    ImageView video_pic;
    GridView gridView;
    GridView gridViewRight;
    PlayVideoAdapter playVideoAdapter;
    PlayVideoRightAdapter playVideoAdapterRight;

    GridView downloadGridView;
    DownVideoAdapter downloadAdapter;



    View layout_detail;
    View layout_introduce;
    View layout_buy;

    /**
     * Null until initShare runs after the cover image download, which is why the back-key handling
     * checks it for null.
     */
    View sharePanel;

    /**
     * Link attached to every share content. onCreate builds it from the share_url string plus
     * contId, or uses share_url_default when contId is blank; it is also passed to
     * VideoPlayingActivity.
     */
    String onclickUrl;

    /**
     * Episode count shown in textView_serCount. Several background paths overwrite it:
     * objectIds.length for a series, 1 when single-video play info has a video, and the length of
     * a download-info videos array.
     */
    int seriesCount = 1;
    /**
     * Filled by the get-count thread from info[0].num and shown by getPlayCountHandler and by
     * loadData.
     */
    int playCount = 0;
    /**
     * Backs both episode grids (gridView and gridViewRight share this list). Background threads
     * append to it, and getPlayUrlHandler or ResetPlayer.onPostExecute notifies both adapters on
     * the main thread.
     */
    List<PlayVideo> playVideoList = new ArrayList<PlayVideo>();
    /**
     * Entries offered for download: one entry for a single video, one per sub id for a series. Its
     * size decides whether the single download button or the grid is shown.
     */
    List<PlayVideo> downloadList = new ArrayList<PlayVideo>();
    /**
     * Built by getDownloadUrl from the first download-info video and consumed by
     * subDownloadHandler when it queues the download.
     */
    PlayVideo downloadPlayVideo;

    /**
     * Recommended videos, filled by initRecommend and shown in recommendGridView. A click opens a
     * new detail screen built from the item's fields.
     */
    List<RecommendVideo> videoList = new ArrayList<RecommendVideo>();


    /**
     * Content id read from the intent or push payload. In this class it only feeds the share link
     * in onclickUrl.
     */
    String contId;
    /**
     * Entry mode: 1 for a push notification, 2 for a single video, 3 for a series of sub ids. The
     * initializer value is replaced in onCreate by what the intent carries.
     */
    int type = 1;
    int currentItem = 0;

    MyGridView recommendGridView;
    GridViewAdapter gridViewAdapter;

    /**
     * Each holds the most recently started task of its kind. Every task stores itself here at the
     * start of doInBackground.
     */
    ResetPlayer old;
    AddFavourite addFavourite;
    CheckedFavourite checkedFavourite;

    RatingBar showRatingBar;
    RatingBar editRatingBar;
    EditText editRatingMsg;
    View editRatingPanel;
    String resourceName;
    View share_imageView;
    RadioGroup radioGroupPanel;

    /**
     * Last "info" object from a play-info or download-info response. Several threads overwrite it,
     * and the play button reads its title and full JSON for VideoPlayingActivity.
     */
    JSONObject jPlayInfo;
    /**
     * Default recommendation source; types 2 and 3 replace it with the intent's "recommend" extra,
     * and loadData only loads recommendations when it is non-blank.
     */
    String recommendPath = "http://kork.tv189.com/portal/480/ppb/kkkhd/whq/xqytjsp/index.json";

    /**
     * Created with the activity on the main thread, so runnables posted to it (the share setup in
     * DownPic) run on the UI thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Id of the video currently shown. It is static, so every instance of this activity shares it;
     * onCreate sets the initial value, and ResetPlayer.onPostExecute replaces it after each
     * successful stream load. Rating, favourite and history requests read it.
     */
    public static String objectId = "";
    /**
     * Order matters here: initHandler runs before any initData call because the threads started
     * there post to those Handler fields, and initView and initClickListener run after the type
     * branches because they read type to decide which rows and buttons to hide.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.video_detail_new);
        super.onCreate(savedInstanceState);
        thisActivity = this;
        Intent videoIntent = getIntent();
        // timeHide and hideRun hide both lock icons together; onLock and onUnLock show one icon
        // and post hideRun with a 2000 ms delay.
        timeHide = new Handler();
        hideRun = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.bigLock).setVisibility(View.GONE);
                findViewById(R.id.bigUnlock).setVisibility(View.GONE);
            }
        };
        textView_videoTitle = (TextView) findViewById(R.id.textView_videoTitle);
        // resourceName has not been read from the intent at this point. The title view is filled
        // later by ResetPlayer.onPostExecute with the title from the play-info response.
        setTextViewUKIJTuT(R.id.textView_videoTitle, resourceName);
        getView(R.id.main3).setVisibility(View.GONE);
        getView(R.id.main5).setVisibility(View.GONE);
        // These locals shadow the fields of the same names. Only the typeface is set here, and
        // initView assigns the fields that loadData writes into.
        TextView textView_country = (TextView) findViewById(R.id.textView_country);
        textView_country.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView = (TextView) findViewById(R.id.textView);
        // Each fixed label is passed through BasicToEnlarge.ToEnlarge before display and drawn
        // with the UKIJTuT font loaded from assets; the same pattern repeats for the other labels
        // below.
        textView.setText(new BasicToEnlarge(getRes(R.string.videoplay_contory)).ToEnlarge());
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView_playTime = (TextView) findViewById(R.id.textView_playTime);
        textView_playTime.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView1 = (TextView) findViewById(R.id.textView2);
        textView1.setText(new BasicToEnlarge(getRes(R.string.videoplay_time)).ToEnlarge());
        textView1.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView_serCount = (TextView) findViewById(R.id.textView_serCount);
        textView_serCount.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView3 = (TextView) findViewById(R.id.textView4);
        textView3.setText(new BasicToEnlarge(getRes(R.string.videoplay_count)).ToEnlarge());
        textView3.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView_clickTime = (TextView) findViewById(R.id.textView_clickTime);
        textView_clickTime.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView textView5 = (TextView) findViewById(R.id.textView6);
        textView5.setText(new BasicToEnlarge(getRes(R.string.videoplay_click_count)).ToEnlarge());
        textView5.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        textView_detail0 = (TextView) findViewById(R.id.textView_detail0);
        textView_detail0.setText(new BasicToEnlarge(getRes(R.string.videoplay_detail)).ToEnlarge());
        textView_detail0.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        textView_introduce0 = (TextView) findViewById(R.id.textView_introduce0);
        textView_introduce0.setText(new BasicToEnlarge(getRes(R.string.videoplay_details)).ToEnlarge());
        textView_introduce0.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
        textView_download = (TextView) findViewById(R.id.textView_download);
        textView_download.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
        // Starts with the detail tab styled as the current one, matching the detail layout being
        // the visible panel.
        textView_detail0.setTextColor(getResourceColor(R.color.video_detail_label_color));
        textView_detail0.setBackgroundColor(getResourceColor(R.color.new_text_color));
        findViewById(R.id.commend_title).setBackgroundColor(getResourceColor(R.color.video_detail_tab__cur_bgcolor));

        setTextViewUKIJTuT(R.id.main1,R.string.video_main1);
        setTextViewUKIJTuT(R.id.main2,R.string.video_main2);
        setTextViewUKIJTuT(R.id.main3,R.string.video_main3);
        setTextViewUKIJTuT(R.id.main4,R.string.video_main4);

        setTextViewUKIJTuT(R.id.textView10,R.string.video_msg_title);
        TextView ok = (TextView) findViewById(R.id.textView13);
        ok.setText(new BasicToEnlarge(getRes(R.string.videoplay_okok)).ToEnlarge());
        ok.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));


        // The type may arrive as an int extra or as a string extra. getIntExtra returns the
        // default 0 when the extra is absent or holds a string, and then a non-blank string is
        // parsed; a push intent carrying "3" as text becomes type 3. A value other than 1, 2 or 3
        // matches none of the branches below, so initData is not called.
        type = videoIntent.getIntExtra("type",0);
        if(type==0 && StringUtils.isNotBlank(videoIntent.getStringExtra("type"))){
        	type = Integer.parseInt(videoIntent.getStringExtra("type"));
        }
        String subIds = videoIntent.getStringExtra("subIds");
        down = videoIntent.getStringExtra("down");
        initHandler();
        // A series needs a non-blank subIds list. It is split on commas, and the first id becomes
        // the initial episode; "11,12,13" gives objectIds of length 3 and objectId "11". The
        // enlarge button starts hidden and is shown by onFullScreen for a series.
        if(type==3 && StringUtils.isNotBlank(subIds)){
        	findViewById(R.id.shipinbofang_button_max).setVisibility(View.GONE);
		
        	disc = videoIntent.getStringExtra("disc");
        	recommendPath = videoIntent.getStringExtra("recommend");
        	contId = videoIntent.getStringExtra("contid");
         	resourceName = videoIntent.getStringExtra("title");
         	objectIds = subIds.split(",");
         	objectId = objectIds[0];
         	initData(objectId);
        }
        // A single video hides the main2 and main6 tabs and takes its id directly from the "id"
        // extra.
        if(type==2){
        	getView(R.id.main2).setVisibility(View.GONE);
        	getView(R.id.main6).setVisibility(View.GONE);
        	recommendPath = videoIntent.getStringExtra("recommend");
        	contId = videoIntent.getStringExtra("contid");
         	resourceName = videoIntent.getStringExtra("title");
         	objectId = videoIntent.getStringExtra("id");
         	findViewById(R.id.shipinbofang_button_max).setVisibility(View.GONE);
		
        	disc = videoIntent.getStringExtra("disc");
        	initData(objectId);
        }
        // Type 1 arrives from a push notification. EXTRA_EXTRA is expected to hold a JSON object
        // with contid, title and ObjectId keys; a missing or unreadable one leaves them empty.
        if(type==1){//追剧提示推送进来的信息
        	if(videoIntent != null){
	        	 Bundle bundle = getIntent().getExtras();
	             String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);  //标题
	             String content1 = bundle.getString(JPushInterface.EXTRA_EXTRA, "{}");   //内容
	             JSONObject content2 = new JSONObject();
				try {
					content2 = new JSONObject(content1);
				} catch (JSONException e) {
					e.printStackTrace();
				}//对内容json转化


             contId = content2.optString("contid");
             resourceName = content2.optString("title");
             objectId = content2.optString("ObjectId");
             Log.i("title:", content2.optString("title"));   
             Log.i("contid:", content2.optString("contid"));  
             Log.i("ObjectId:", content2.optString("ObjectId"));   
        	}
            // Clearing disc makes the info message empty. Hiding main2 through main6 leaves only
            // the main1 info tab for pushed videos.
            disc = null;
            getView(R.id.main2).setVisibility(View.GONE);
            getView(R.id.main3).setVisibility(View.GONE);
            getView(R.id.main4).setVisibility(View.GONE);
            getView(R.id.main5).setVisibility(View.GONE);
            getView(R.id.main6).setVisibility(View.GONE);
        	findViewById(R.id.shipinbofang_button_max).setVisibility(View.GONE);
            initData(objectId);
        }
        // Example: with contId "123" the link is the share_url string followed by 123. A null or
        // whitespace-only contId uses the default link.
        if(contId != null && !contId.trim().equals("")){
            onclickUrl = getRes(R.string.share_url) + contId;
        }else{
            onclickUrl = getRes(R.string.share_url_default);
        }
        initView();
        initClickListener();

        // The loading dialog is posted rather than shown directly, so it opens after onCreate
        // returns. closeWater and resetStarHandler dismiss it.
        new Handler().post(new Runnable() {
			@Override
			public void run() {
				waitDialog = WaitDialog.show(thisActivity, "..يۈكلىنىۋاتىدۇ،سەل ساقلاڭ", true, true);
			}
		});

        initRating();


        // The close action is sent first, and this instance registers its own receiver for that
        // action only 3000 ms later. The receiver is therefore not yet in place when this instance
        // sends, while a later detail screen's send finishes this one.
        doBroadcast("closeMeNewDetailActivity");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initBroadcast("closeMeNewDetailActivity", new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if ("closeMeNewDetailActivity".equals(intent.getAction())) {
                            finish();
                        }
                    }
                });
            }
        }, 3000);
    }
    /**
     * Loading dialog shown from onCreate; closeWater and resetStarHandler dismiss it when it is
     * still showing.
     */
    Dialog waitDialog;
    Handler timeHide;
    Runnable hideRun;

    /**
     * Dismisses the loading dialog once the details have been reported and either the play list
     * has been reported or this is a series with at least one sub id. Example: for type 2, details
     * arriving first leave the dialog up, and the play-URL handler dismisses it later. The
     * recommendation, download and count flags do not gate it. A request that ends without posting
     * a message leaves its flag false, and the dialog stays up.
     */
    private void closeWater() {
		if(detailOver && (playUrlOver || (type==3 && objectIds != null && objectIds.length>0))){
			if(waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}
		}
	}


	/**
	 * On the key-down of back, an open share panel is closed; otherwise pushOutActivity is called.
	 * Returning false there keeps that event from super.dispatchKeyEvent. Other keys, and back's
	 * key-up, go to super.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    if(sharePanel != null && sharePanel.getVisibility() == View.VISIBLE) {
                        sharePanel.setVisibility(View.GONE);

                    }else {
                        pushOutActivity();
                    }
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Wires the rating panel, the favourite button and the tab RadioGroup. It runs after initView
     * and initClickListener, and after initData has started the background loads.
     */
    private void initRating(){
        setTextViewUKIJTuT(R.id.nowStarTextView,R.string.star_name);
        setTextViewUKIJTuT(R.id.textView9,R.string.star_panel_name);
        showRatingBar = getRating(R.id.video_star);
        editRatingBar = getRating(R.id.editRatingBar);
        editRatingMsg  = getEdit(R.id.editRatingMsg);
        editRatingPanel = getView(R.id.starPanel);


        // Receives the addScoreOnce response. The panel is cleared and hidden whatever the result.
        // Code "0" triggers resetData, whose resetStarHandler shows the new average and dismisses
        // the progress. Any other code closes the progress opened by the OK button and shows
        // start_err.
        editRatingBarHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                FXJson data= new FXJson(msg);
                editRatingPanel.setVisibility(View.GONE);
                editRatingBar.setRating(0);
                editRatingMsg.setText("");
                if("0".equals(data.getStr("code"))){
                    resetData(objectId);
                }else {
                    close();
                    showToast(getRes(R.string.start_err));
                }
            }
        };

        setTextViewUKIJTuT(R.id.cancelButton,R.string.collect_delete_no);
        getView(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRatingBar.setRating(0);
                editRatingMsg.setText("");
                editRatingPanel.setVisibility(View.GONE);
            }
        });

        // Each click starts an AddFavourite for the current objectId; the task adds or removes the
        // favourite depending on isFavouriteBefore.
        getView(R.id.favourite_button_max).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddFavourite(objectId).execute();
            }
        });

        setTextViewUKIJTuT(R.id.okButton,R.string.collect_delete_yes);
        // open(thisActivity) runs before the request, and is paired with close() in
        // editRatingBarHandler or resetStarHandler when the response comes back.
        getView(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(thisActivity);
                editRating();
            }
        });

        // The rating panel opens only when InterfaceUtils.getUserInfo() returns a user; otherwise
        // a not-logged-in toast is shown.
        getView(R.id.linearLayout10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(InterfaceUtils.getUserInfo() != null){
                    JSONObject userInfo = InterfaceUtils.getUserInfo();
                    userId = userInfo.optString("");
                    editRatingPanel.setVisibility(View.VISIBLE);
                }else {
                    showToast(getRes(R.string.collect_no_login));
                }
            }
        });
        // The bar is in stars and the score label is out of ten. rating*2 is truncated by
        // intValue, so 3.5 stars shows 7; editRating sends the same number.
        editRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Float score = rating*2;
                getTextView(R.id.scoreNumTextView).setText("" + score.intValue());
            }
        });




        // Each tab shows one panel through showChecked: main1 the info panel, main2 the episode
        // grid, main3 downloads and main4 recommendations. Other ids change nothing.
        radioGroupPanel = (RadioGroup) findViewById(R.id.RadioGroupPanel);
        radioGroupPanel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.main1:
                        showChecked(R.id.infoPanel);
                        break;
                    case R.id.main2:
                        showChecked(R.id.gridView);
                        break;
                    case R.id.main3:
                        showChecked(R.id.downloadPanel);
                        break;
                    case R.id.main4:
                        showChecked(R.id.gridView_recommend);
                        break;
                }
            }
        });
    }
    /**
     * Hides all four panels and then shows the one asked for, so exactly one of them is visible
     * afterwards when id is one of the four.
     */
    private void showChecked(int id){
        findViewById(R.id.infoPanel).setVisibility(View.GONE);
        findViewById(R.id.gridView).setVisibility(View.GONE);
        findViewById(R.id.downloadPanel).setVisibility(View.GONE);
        findViewById(R.id.gridView_recommend).setVisibility(View.GONE);
        findViewById(id).setVisibility(View.VISIBLE);
    }



    String userId;
    /**
     * Posts the user's score for the current objectId with action comment and function
     * addScoreOnce. The score is the star rating doubled and truncated, the same value the label
     * shows; the response goes to editRatingBarHandler.
     */
    private void editRating(){
        Map<String, Object> params = Http.initParams();
        params.put("ac", "comment");
        params.put("f", "addScoreOnce");
        params.put("pid",objectId);
        params.put("score", Float.valueOf(editRatingBar.getRating() * 2).intValue());
        String url = getResources().getString(R.string.domain_url)+ getResources().getString(R.string.interface_url);
        getSH(url, params, editRatingBarHandler, true);
    }

    private Handler editRatingBarHandler;
    String disc;
    public String down;
    // 图片下载
    public void DownPic(final String url) {
        // Downloads the cover image on a worker thread with getImage, then posts initShare to the
        // main-thread handler because it touches views. Exceptions from the download are caught in
        // the thread, and those from the share setup are caught inside the posted runnable. Until
        // this finishes, the share button stays as the layout has it.
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.i("error", "->>>子线程已启动");
                    final Bitmap sharePic = getImage(url);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                                    try {
                                        initShare(sharePic);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.i("error", "->>>图片获取失败");
                                    }
                                }


                    });


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("error", "->>>图片获取失败");
                }
            }
        }.start();
    }

    /**
     * Configures every share channel with the same text, image and link on
     * UmengUtil.shareController, then makes the share button visible and hooks each channel button
     * to directShare. The image is passed through ImageViewUtil.zoomImgH with 300. Each channel
     * registers its SSO handler before its content is set.
     */
    private void initShare(Bitmap sharePic){
        UmengUtil.initShare(thisActivity);
        share_imageView = getView(R.id.share_button);
        sharePanel = getView(R.id.sharePanel);
        share_imageView.setVisibility(View.VISIBLE);
        getView(R.id.panelHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePanel.setVisibility(View.GONE);
            }
        });
        share_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePanel.setVisibility(View.VISIBLE);
            }
        });

        // Text is share_msg_before + resourceName + share_msg_after; when the title extra was
        // missing, string concatenation inserts "null".
        String shareContent = getRes(R.string.share_msg_before) + resourceName + getRes(R.string.share_msg_after);
        UMImage mUMImgBitmap = new UMImage(thisActivity, ImageViewUtil.zoomImgH(sharePic, 300));
        //qq
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(NewVideoDetailActivity.this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(getRes(R.string.share_qq_title));
        qqShareContent.setShareImage(mUMImgBitmap);
        qqShareContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(qqShareContent);
        //qqzone
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(NewVideoDetailActivity.this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(onclickUrl);
        qzone.setTitle(getRes(R.string.share_qzone_title));
        qzone.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(qzone);
        //wx
        UMWXHandler wxHandler = new UMWXHandler(NewVideoDetailActivity.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setShareImage(mUMImgBitmap);
        weixinContent.setTitle(getRes(R.string.share_wx_title));
        weixinContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(weixinContent);
        //wxCircle
        UMWXHandler wxCircleHandler = new UMWXHandler(NewVideoDetailActivity.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        circleMedia.setTitle(shareContent);
        circleMedia.setShareImage(mUMImgBitmap);
        circleMedia.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(circleMedia);
        //yx
        UMYXHandler yxCircleHandler = new UMYXHandler(NewVideoDetailActivity.this, "YOUR_YIXIN_APP_ID");
        yxCircleHandler.setToCircle(true);
        yxCircleHandler.addToSocialSDK();
        UMYXHandler yxHandler = new UMYXHandler(NewVideoDetailActivity.this, "YOUR_YIXIN_APP_ID");
        yxHandler.addToSocialSDK();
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
        //sina
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        UmengUtil.shareController.getConfig().setSsoHandler(sinaSsoHandler);
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(shareContent);
        sinaShareContent.setShareImage(mUMImgBitmap);
        sinaShareContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(sinaShareContent);

        // After setup the panel is forced hidden, and this panelHide listener replaces the one set
        // at the top of the method. The share button opens the panel.
        sharePanel = findViewById(R.id.sharePanel);
        sharePanel.setVisibility(View.GONE);
        getView(R.id.panelHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePanel.setVisibility(View.GONE);
            }
        });
        //qq
        getView(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.QQ, UmengUtil.snsPostListener);
            }
        });
        //q_zone
        getView(R.id.q_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.QZONE, UmengUtil.snsPostListener);
            }
        });
        //QWB
        textViewUKIJTuT(R.id.QWBText).setText("مىكرو بىلوگQ");
        getView(R.id.QWB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //sine
        textViewUKIJTuT(R.id.sineText).setText("شىنلاڭ مىكرو بىلوگى");
        getView(R.id.sine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.SINA, UmengUtil.snsPostListener);
            }
        });
        //wx
        textViewUKIJTuT(R.id.wxText).setText("ئۈندىدار");
        getView(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.WEIXIN, UmengUtil.snsPostListener);
            }
        });
        //wxf
        textViewUKIJTuT(R.id.wxFriendText).setText("دوستلار چەمبىرىكى");
        getView(R.id.wxFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.WEIXIN_CIRCLE, UmengUtil.snsPostListener);
            }
        });
        //yx
        textViewUKIJTuT(R.id.yxText).setText("تېلدىدار");
        getView(R.id.yx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.YIXIN, UmengUtil.snsPostListener);
            }
        });
        //yxf
        textViewUKIJTuT(R.id.yxFriendText).setText("تېلدىدار دوستلار چەمبىرىكى");
        getView(R.id.yxFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.shareController.directShare(thisActivity, SHARE_MEDIA.YIXIN_CIRCLE, UmengUtil.snsPostListener);
            }
        });
    }

    /**
     * Login for a share channel may return through onActivityResult. The SSO handler registered
     * for that request code gets the result so authorization can complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        UMSsoHandler ssoHandler = UmengUtil.shareController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Binds the fields that loadData fills and attaches adapters to the shared lists, so later
     * notifyDataSetChanged calls show appended items. The episode count row is shown only for a
     * series. The play and download buttons start hidden; getDownloadUrlHandler may reveal the
     * download button.
     */
    private void initView() {

        // 初始化相关控件基本信息
        textView_country = (TextView) findViewById(R.id.textView_country);
        textView_playTime = (TextView) findViewById(R.id.textView_playTime);
        textView_serCount = (TextView) findViewById(R.id.textView_serCount);

        if(type!=3){
        	textView_serCount.setVisibility(View.GONE);
        	findViewById(R.id.linearLayout1).setVisibility(View.GONE);
        }
        textView_clickTime = (TextView) findViewById(R.id.textView_clickTime);
        textView_introduce = (TextView) findViewById(R.id.textView_introduce);
        layout_detail = findViewById(R.id.layout_detail);
        layout_introduce = findViewById(R.id.layout_introduce);
        layout_buy = findViewById(R.id.layout_buy);
        layout_download = findViewById(R.id.layout_download);


        video_pic = (ImageView) findViewById(R.id.video_pic);

        // 集数控制选择

        gridView = (GridView) findViewById(R.id.gridView);

        playVideoAdapter = new PlayVideoAdapter(thisActivity, playVideoList);
        gridView.setAdapter(playVideoAdapter);

        // The right-hand episode grid is an overlay toggled by the enlarge button and hidden by
        // onOutFullScreen and onHideControlBar. It shares playVideoList with the main grid.
        gridViewRight = (GridView) findViewById(R.id.gridViewRight);
        gridViewRight.setVisibility(View.GONE);

        playVideoAdapterRight = new PlayVideoRightAdapter(thisActivity, playVideoList);
        gridViewRight.setAdapter(playVideoAdapterRight);
        recommendGridView = (MyGridView) findViewById(R.id.gridView_recommend);
        gridViewAdapter = new GridViewAdapter(thisActivity, videoList, recommendGridView);
        recommendGridView.setAdapter(gridViewAdapter);


        downloadGridView = (GridView) findViewById(R.id.gridView_download);
        // Build.VERSION.SDK is the API level as a string; parsed, it gates setOverScrollMode to
        // Gingerbread and later.
        if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD){
            downloadGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recommendGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gridViewRight.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        downloadAdapter = new DownVideoAdapter(thisActivity, downloadList);
        downloadGridView.setAdapter(downloadAdapter);



        playBtn = (TextView) findViewById(R.id.playBtn);
        playBtn.setVisibility(View.GONE);
        downloadBtn = (Button) findViewById(R.id.type1download);
        downloadBtn.setVisibility(View.GONE);

       if(type==3){
        	findViewById(R.id.linearLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Connects the back button, the three tab labels, the four grids, and the play, download and
     * enlarge buttons. It must run after initView, since it dereferences the views that initView
     * looks up.
     */
    public void initClickListener() {
        // 返回按钮点击事件
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();
            	finish();
            }
        });

        // The three labels act as tabs; setCur shows the matching layout and highlights the
        // clicked label.
        textView_detail0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCur(textView_detail0,layout_detail);
            }
        });
        textView_introduce0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCur(textView_introduce0,layout_introduce);
            }
        });
        textView_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCur(textView_download,layout_download);
            }
        });


        // For a non-series only one entry exists, so any click reloads the current objectId at
        // index 0. For a series the clicked episode's objectId and position go to ResetPlayer, and
        // nowPoint becomes that position only after the stream loads. firstStart false makes it
        // swap the URL with resetPlayUrl instead of creating a new player.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(type!=3){
                	new ResetPlayer(objectId,false,0).execute();
                }else{
	                PlayVideo video = playVideoList.get(position);
	                new ResetPlayer(video.getObjectId(),false,position).execute();
                }
            }
        });

        // Same behaviour as the main grid, for the overlay shown while the player is enlarged.
        gridViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(type!=3){
                	new ResetPlayer(objectId,false,0).execute();
                }else{
	                PlayVideo video = playVideoList.get(position);
	                new ResetPlayer(video.getObjectId(),false,position).execute();
                }
            }
        });

        // For a single video the entry is queued at once, with id, title and image taken from
        // jVideo and the URL from the clicked entry. For a series the entry only carries its sub
        // id as vid, so getDownloadUrl fetches the real URL first and subDownloadHandler queues
        // it.
        downloadGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if(type!=3){
	                DownloadEntity entity = new DownloadEntity();
	                entity.setId(jVideo.optString("contentId"));
	                entity.setCachepath(DownloadUtils.getCacheDir(thisActivity));
	                PlayVideo video = downloadList.get(position);
	                entity.setName(jVideo.optString("title"));
	                entity.setImgpath(jVideo.optString("imgM7"));
	                entity.setNetpath(video.getPlayUrl());
	                DownloadUtils.addDownloadQueue(thisActivity, entity, new UiHandler());
            	}else{
            		PlayVideo video = downloadList.get(position);
            		getDownloadUrl(video.getVid());
            	}
            }
        });

        // Opens a fresh detail screen for the recommendation, passing type as an int extra so
        // onCreate's getIntExtra reads it directly. When the new screen's close action reaches
        // this instance's receiver, this instance finishes.
        recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecommendVideo video = videoList.get(position);
                Intent intent = new Intent();
                intent.setClass(thisActivity, NewVideoDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//创建新活动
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

        // Hands the first play entry's URL to VideoPlayingActivity, along with the title and full
        // JSON of jPlayInfo, the share link and the current objectId.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayVideo video = playVideoList.get(0);
        		Intent intent = new Intent(thisActivity, VideoPlayingActivity.class);
        		intent.setData(Uri.parse(video.getPlayUrl()));
        		intent.putExtra("resourceName", jPlayInfo.optString("title"));
        		intent.putExtra("jPlayInfo", jPlayInfo.toString());
        		intent.putExtra("shareUrl", onclickUrl);
        		intent.putExtra("objectId", objectId);
                thisActivity.startActivity(intent);
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type 3 entry carries only a vid, so its download info is fetched first.
                if (type == 3) {
                    getDownloadUrl(downloadList.get(0).getVid());
                    return;
                }
                // When the details have not loaded yet, jVideo is null and the click does nothing.
                if (jVideo != null) {
                    DownloadEntity entity = new DownloadEntity();
                    entity.setId(jVideo.optString("contentId"));
                    entity.setName(jVideo.optString("title"));
                    entity.setCachepath(DownloadUtils.getCacheDir(thisActivity));
                    PlayVideo video = downloadList.get(0);
                    entity.setImgpath(jVideo.optString("imgM7"));
                    entity.setNetpath(video.getPlayUrl());
                    DownloadUtils.addDownloadQueue(thisActivity, entity, new UiHandler());
                }
            }
        });

        // Toggles the episode overlay and keeps notHide matching its visibility: true while shown,
        // false once hidden.
        findViewById(R.id.shipinbofang_button_max).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gridViewRight.getVisibility() == View.VISIBLE){
                    gridViewRight.setVisibility(View.GONE);
                    notHide = false;
                }else {
                    gridViewRight.setVisibility(View.VISIBLE);
                    notHide = true;
                }
            }
        });

    }

    Button downloadBtn;//main3
    View layout_download;//main3
    TextView textView_download;//main3

    /**
     * All of these are created in initHandler on the main thread, so messages sent from the worker
     * threads are handled on the UI thread.
     */
    private Handler getDownloadUrlHandler,subDownloadHandler ,getRecommendHandler, resetStarHandler, getPlayUrlHandler,
            errHandler, getPlayCountHandler,subHandler,getVideoDetailHandler;

    private void initHandler() {
        // Runs after resetData has reloaded jVideo following a successful rating.
        // averageScoreValue is out of ten and the bar shows stars, so 7 becomes 3.5 stars.
        resetStarHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(waitDialog != null && waitDialog.isShowing()){
                    waitDialog.dismiss();
                }
                close();
                showRatingBar.setRating(jVideo.optInt("averageScoreValue")/2.0f);
                showToastBlack(getRes(R.string.start_ok));
            }
        };
        // Marks the details as done for closeWater. On success it fills the page with loadData and
        // then starts the first stream load with firstStart true, which creates the player. A
        // message without servlet=true only marks the request done.
        getVideoDetailHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                detailOver = true;
				closeWater();
                boolean flag = msg.getData().getBoolean("servlet");
                if (flag) {
					try {
						loadData();
						new ResetPlayer(objectId,true,0).execute();
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
                }
            }
        };

        // Refreshes the recommendation grid only when initRecommend has added at least one item.
        getRecommendHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                recommendOver = true;
				closeWater();
                boolean flag = msg.getData().getBoolean("servlet");
                if (flag) {
                	if(videoList.size()>0){
                		gridViewAdapter.notifyDataSetChanged();
                	}
                }
            }
        };
        errHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            }
        };

        // Marks the play list as done for closeWater and refreshes both episode grids when entries
        // exist.
        getPlayUrlHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                playUrlOver = true;
				closeWater();
                boolean flag = msg.getData().getBoolean("servlet");
                if (flag) {
                	if(playVideoList.size()>0){
                		playVideoAdapter.notifyDataSetChanged();
                		playVideoAdapterRight.notifyDataSetChanged();
                	}
                }
            }
        };

        // Runs once download info or the series episode list is ready. An empty list falls into
        // the else branch, so the grid is shown with no items.
        getDownloadUrlHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                downloadUrlOver = true;
                closeWater();
                boolean flag = msg.getData().getBoolean("servlet");
                Log.i("get_down","sub_down被调用");
                if (flag) {
                	// The size of downloadList decides the layout. One entry shows the single
                	// download button, and other sizes show the grid.
                	if(downloadList.size()==1){//主面板显示下载按钮
		                downloadGridView.setVisibility(View.GONE);
		                downloadBtn.setVisibility(View.VISIBLE);
                	}else{
		                downloadBtn.setVisibility(View.GONE);
		                downloadGridView.setVisibility(View.VISIBLE);
		                downloadAdapter.notifyDataSetChanged();
                	}
                }
            }
        };

        // Queues the episode fetched by getDownloadUrl. The entity id is the episode's numeric id,
        // while the title and image come from the page's jVideo. Nothing is queued before the
        // details have loaded.
        subDownloadHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (jVideo != null) {
                    DownloadEntity entity = new DownloadEntity();
                    entity.setId(String.valueOf(downloadPlayVideo.getId()));
                    entity.setName(jVideo.optString("title"));
                    entity.setCachepath(DownloadUtils.getCacheDir(thisActivity));
                    entity.setImgpath(jVideo.optString("imgM7"));
                    entity.setNetpath(downloadPlayVideo.getPlayUrl());
                    DownloadUtils.addDownloadQueue(thisActivity, entity, new UiHandler());
                    Log.i("sub_down","sub_down被调用");
                }
            }
        };

        // Shows playCount once the get-count thread has parsed it; the flag also marks counts as
        // done for closeWater.
        getPlayCountHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                playCountOver = true;
                closeWater();
                boolean flag = msg.getData().getBoolean("servlet");
                if (flag) {
                        textView_clickTime.setText(String.valueOf(playCount));
                }
            }
        };

        subHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

            }
        };
    }

    /**
     * When enlarged, only a series shows the button that opens the episode overlay.
     */
    @Override
    public void onFullScreen() {
    	if(type==3){
			findViewById(R.id.shipinbofang_button_max).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.shipinbofang_button_max).setVisibility(View.GONE);
		}
    }

    /**
     * Leaving full screen hides the overlay button and the episode overlay.
     */
    @Override
    public void onOutFullScreen() {
		findViewById(R.id.shipinbofang_button_max).setVisibility(View.GONE);
		gridViewRight.setVisibility(View.GONE);
    }

    @Override
    public void onShowControlBar() {
    	findViewById(R.id.showInMaxTop).setVisibility(View.VISIBLE);
    }

    /**
     * The episode overlay disappears with the control bar; onShowControlBar does not bring it
     * back.
     */
    @Override
    public void onHideControlBar() {
		findViewById(R.id.showInMaxTop).setVisibility(View.GONE);
		gridViewRight.setVisibility(View.GONE);
    }

    /**
     * Returns true only for a series that has an episode after nowPoint, after starting its load.
     * Example: with three sub ids and nowPoint 2, newPoint 3 is not below 3, so it returns false.
     * nowPoint advances only once ResetPlayer succeeds.
     */
    @Override
    public boolean onNextClick() {
    	boolean ok = false;
		if(type==3){
	        int newPoint = nowPoint+1;
	        if((newPoint) < objectIds.length){
                ok=true;
				ResetPlayer reset = new ResetPlayer(objectIds[newPoint],false,newPoint);
				reset.execute();
	        }
        }
        return ok;
    }
    
    /**
     * Steps back one episode for a series. At nowPoint 0, newPoint is -1 and nothing happens.
     */
    @Override
    public void onPrevClick() {
    	if(type==3){
	        int newPoint = nowPoint-1;
	        if(newPoint >= 0){
				ResetPlayer reset = new ResetPlayer(objectIds[newPoint],false,newPoint);
				reset.execute();
	        }
        }
    }
    
    /**
     * Both lock callbacks post the same hideRun, which hides both icons 2000 ms later.
     */
    @Override
    public void onLock() {
    	findViewById(R.id.bigLock).setVisibility(View.VISIBLE);
        timeHide.postDelayed(hideRun, 2000);
    }

    @Override
    public void onUnLock() {
    	findViewById(R.id.bigUnlock).setVisibility(View.VISIBLE);
        timeHide.postDelayed(hideRun, 2000);
    }

	/**
	 * Index into objectIds of the playing episode, committed by ResetPlayer.onPostExecute.
	 */
	int nowPoint = 0;
	/**
	 * Completion flags, set on the main thread by the matching handlers; closeWater reads
	 * detailOver and playUrlOver.
	 */
	boolean detailOver = false;
	boolean recommendOver = false;
	boolean playUrlOver = false;
	boolean downloadUrlOver = false;
	boolean playCountOver = false;
	/**
	 * Set only for type 3, from the comma-separated subIds extra.
	 */
	String[] objectIds = null;

	private void getPlayVideoDetail(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = InterfaceUtils.mobilePlayInfo(getUrl(R.string.interface_url), subHandler, objectId);// 数据交互部分
                    if (json != null && json.optString("msg").equals("OK")) {
                    	jPlayInfo = json.optJSONObject("info");
                        JSONArray array = jPlayInfo.optJSONArray("videos");
                        String playHDUrl = "";
						if (array.length() > 0) {
							JSONObject j_video = array.optJSONObject(0);
							playHDUrl = j_video.optString("playUrl");
						}
						Message message = subHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putBoolean("servlet",true);
						data.putString("playUrl",playHDUrl);
						data.putString("objectId",objectId);
						message.setData(data);
						subHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
                }
            }
        }).start();
	}

	/**
	 * Fetches download info for one series episode and sends subDownloadHandler a message whenever
	 * the response msg is "OK". The id must be numeric, since Integer.parseInt turns it into the
	 * entity id. With an empty videos array, downloadPlayVideo is not replaced before the message
	 * is sent. seriesCount is overwritten by the array length.
	 */
	private void getDownloadUrl(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = InterfaceUtils.downloadInfo(getUrl(R.string.interface_url), subDownloadHandler, objectId);// 数据交互部分
                    if (json != null && json.optString("msg").equals("OK")) {
                    	jPlayInfo = json.optJSONObject("info");
                        JSONArray array = jPlayInfo.optJSONArray("videos");
						seriesCount = array.length();
						if (seriesCount > 0) {
							JSONObject j_video = array.optJSONObject(0);
							downloadPlayVideo = new PlayVideo();
							downloadPlayVideo.setId(Integer.parseInt(objectId));
							downloadPlayVideo.setPlayUrl(j_video.optString("playUrl"));
							downloadPlayVideo.setLength(j_video.optInt("length", 0));
							downloadPlayVideo.setQuality(j_video.optString("quality"));
							downloadPlayVideo.setQualityid(j_video.optString("qualityid"));
							downloadPlayVideo.setVid(j_video.optString("vid"));
						}
						sendMessage(subDownloadHandler,true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
                }
            }
        }).start();
	}

    /**
     * Same detail request as initData's first thread, but it reports to resetStarHandler; it runs
     * after a rating succeeds, to read the new averageScoreValue.
     */
    private void resetData(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = InterfaceUtils.showInformation(getUrl(R.string.interface_url), getVideoDetailHandler, objectId);// 数据交互部分
                    if (json != null && json.optString("msg").equals("OK")) {
                        jVideo = json.optJSONObject("info");
						if(type==3){
                         seriesCount = objectIds.length;
						}
                        sendMessage(resetStarHandler,true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
                }
            }
        }).start();
    }

	/**
	 * Starts the page's loads. It requests details at once and, for a non-series, play info; for a
	 * series it builds the episode list. It adds a play count after 2000 ms and reads the count.
	 * When down is "1" it also prepares download entries. The threads run concurrently and write
	 * shared fields, so the handlers, not the call order, decide when the UI updates.
	 */
	private void initData(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject json = InterfaceUtils.showInformation(getUrl(R.string.interface_url), getVideoDetailHandler, objectId);// 数据交互部分
                    // A reply whose msg is not "OK" sends no message from here, so detailOver
                    // stays false and the loading dialog remains.
                    if (json != null && json.optString("msg").equals("OK")) {
                        jVideo = json.optJSONObject("info");
						if(type==3){
                         seriesCount = objectIds.length;
						}
                        sendMessage(getVideoDetailHandler,true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
                }
            }
        }).start();

        // A single video gets one entry from the first video in the play-info videos array, with
        // id 1 and seriesCount 1. The message is sent even when the array is empty, leaving the
        // list empty.
        if(type != 3){
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                	JSONObject json = InterfaceUtils.mobilePlayInfo(getUrl(R.string.interface_url), getPlayUrlHandler, objectId);// 数据交互部分
	                    if (json != null && json.optString("msg").equals("OK")) {
	                    	jPlayInfo = json.optJSONObject("info");
	                        JSONArray array = jPlayInfo.optJSONArray("videos");
							if (array.length() > 0) {
								JSONObject j_video = array.optJSONObject(0);
								PlayVideo video = new PlayVideo();
								video.setPlayUrl(j_video.optString("playUrl"));
								video.setLength(j_video.optInt("length", 0));
								video.setQuality(j_video.optString("quality"));
								video.setQualityid(j_video.optString("qualityid"));
								video.setVid(j_video.optString("vid"));
								video.setObjectId(objectId);
								video.setId(1);
								playVideoList.add(video);
								seriesCount = 1;
							}
							sendMessage(getPlayUrlHandler,true);
	                    }
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
	                }
	            }
	        }).start();
        }else{//多集合展示
			// A series needs no request here: each sub id becomes an entry whose vid and objectId
			// are the id and whose id is its 1-based position, so "11,12" gives entries 1 and 2.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 初始化分集列表
						if (objectIds.length > 0) {
							for (int i = 0; i < objectIds.length; i++) {
								PlayVideo video = new PlayVideo();
								video.setVid(objectIds[i]);
								video.setObjectId(objectIds[i]);
								video.setId(i + 1);
								playVideoList.add(video);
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

        // The play count is added on a thread started 2000 ms later from the main thread; its
        // result goes through getPlayCountHandler as well.
        final Thread addCountThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InterfaceUtils.addPlayCount("http://api.tv189.com/service/count/addcount", getPlayCountHandler, objectId);// 数据交互部分
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addCountThread.start();
            }
        },2000);


        // Reads the play count from a response shaped as code "0" with info as an array whose
        // first element holds num. A message is sent only when num is present.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Date();
                    JSONObject json = InterfaceUtils.getPlayCount("http://api.tv189.com/service/count/getcount", getPlayCountHandler, objectId);// 数据交互部分
                    new Date();
                    FXJson jR = new FXJson(json.toString());
                    if(jR.getStr("code").equals("0")){
                        FXJson jInfo = jR.getFX("info");
                        if(jInfo.getObject("[0]") != null){
                            jInfo = jInfo.getFX("[0]");
                            if(jInfo.getObject("num") != null){
                                playCount = jInfo.getInt("num");
                                sendMessage(getPlayCountHandler, true);
                            }else{
                                CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
                }
            }
        }).start();
		// Download entries are prepared only when the down extra is exactly "1".
		if(down!=null && "1".equals(down)){//如果允许下载
			if(type!=3){
				// A single video's download info is fetched on a thread started 3000 ms later. Its
				// first video becomes the one entry with id 1, and seriesCount becomes the array
				// length.
				final Thread downloadThread = new Thread(new  Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = InterfaceUtils.downloadInfo(getUrl(R.string.interface_url), getDownloadUrlHandler, objectId);// 数据交互部分
							if (json != null && json.optString("msg").equals("OK")) {
								jPlayInfo = json.optJSONObject("info");
								JSONArray array = jPlayInfo.optJSONArray("videos");
								seriesCount = array.length();
								if (seriesCount > 0) {
									JSONObject j_video = array.optJSONObject(0);

									PlayVideo video = new PlayVideo();
									video.setId(1);
									video.setPlayUrl(j_video.optString("playUrl"));
									video.setLength(j_video.optInt("length", 0));
									video.setQuality(j_video.optString("quality"));
									video.setQualityid(j_video.optString("qualityid"));
									video.setVid(j_video.optString("vid"));
									downloadList.add(video);
								}
								sendMessage(getDownloadUrlHandler,true);
							}
						} catch (IOException e) {
							e.printStackTrace();
							CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
						}
					}
				});
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						downloadThread.start();
					}
				},3000);
			}else{
				// For a series, each entry carries only the sub id as vid and its 1-based
				// position, and the download URL is fetched per episode on click.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 初始化分集列表
							if (objectIds.length > 0) {
								for (int i = 0; i < objectIds.length; i++) {
									PlayVideo video = new PlayVideo();
									video.setVid(objectIds[i]);
									video.setId(i + 1);
									downloadList.add(video);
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


    }

    /**
     * Loads the recommendation list from recPath through InterfaceUtils.getStaticFile on a thread
     * started 1000 ms later, mapping each JSON item onto a RecommendVideo. Network or JSON errors
     * send servlet=false. An empty or null array sends no message.
     */
    private void initRecommend(final String recPath) {
        final Thread recommendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 加载推荐列表
                	JSONArray array = (JSONArray) InterfaceUtils.getStaticFile(thisActivity,recPath, 2);
                	if(array != null && array.length() > 0){
                		int length = array.length();
                		for (int i = 0; i < length; i++) {
                			JSONObject json = array.getJSONObject(i);
                			RecommendVideo video = new RecommendVideo();
		                    video.setShortTitle(json.optString("shortTitle"));
		                    video.setTitle("");
		                    video.setId(json.optString("id"));
		                    video.setType(json.optInt("type"));
		                    video.setPlayTime(json.optString("playTime"));
		                    video.setPreview(json.optString("preview"));

		                    video.setSubIds(json.optString("subIds"));
		                    video.setDown(json.optString("down"));
		                    video.setContid(json.optString("contid"));
		                    video.setRecommend(json.optString("recommend"));
		                    // The item's description comes from the "discrip" key and becomes the
		                    // "disc" extra when the recommendation is opened.
		                    video.setDisc(json.optString("discrip"));
		                    videoList.add(video);
                		}
                		sendMessage(getRecommendHandler,true);
                	}
                } catch (IOException e) {
                	e.printStackTrace();
                    CommonActivity.showToast(thisActivity,getRes(R.string.common_net_fail));
                    sendMessage(getRecommendHandler,false);
                } catch (JSONException e) {
                	e.printStackTrace();
                    sendMessage(getRecommendHandler,false);
				}
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recommendThread.start();
            }
        },1000);
    }

    // 根据 json 对象更新视频详细信息内容
    private void loadData() throws BadHanyuPinyinOutputFormatCombination {

        // Fills the info panel from jVideo: country, formatted length, episode count, play count,
        // description, cover image and average rating. It then downloads the cover again for
        // sharing and loads recommendations. It runs once, from getVideoDetailHandler, before the
        // first ResetPlayer.
        if (jVideo != null) {
            // 国家
            String country = jVideo.optString("originalcountry", "ۋاقتىنچە يوق");
            // Android's optString returns the text "null" for a JSON null value, so that case gets
            // its own fixed text; a missing key gets the default passed to optString.
            if("null".equals(country)){
            	country = "نامەلۇم";
            }
            textView_country.setText(country);
            // 片长
            int length = jVideo.optInt("length", 0);
            // length is in seconds; formatTime turns 3725 into "01:02:05".
            textView_playTime.setText(formatTime(length));

            // 剧集
            textView_serCount.setText(String.valueOf(seriesCount));
            // 点击量
            textView_clickTime.setText(String.valueOf(playCount));
            // 简介

            if(type==3){
            	// A series prefers the description passed in the intent and falls back to the
            	// server description when that is blank.
            	String langu = disc;
            	if(!StringUtils.isNotBlank(langu)){
            		langu = jVideo.optString("description");
            	}

                textView_introduce.setText(new BasicToEnlarge(langu).ToEnlarge());
            }else {
                textView_introduce.setText(new BasicToEnlarge(jVideo.optString("description")).ToEnlarge());
            }

            textView_introduce.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
            // 图片
            ImageDownloader downloader = new ImageDownloader(thisActivity, R.drawable.default_img);
            downloader.keepDownload(jVideo.optString("imgM7"), video_pic);

            // averageScoreValue is out of ten and the bar is in stars, so the value is halved: 9
            // shows 4.5 stars.
            showRatingBar.setRating(jVideo.optInt("averageScoreValue")/2.0f);
            setTextViewUKIJTuT(R.id.infoMsg,disc);


            // The cover is fetched twice: ImageDownloader fills the on-page image, and DownPic
            // gets a Bitmap for the share image.
            DownPic(jVideo.optString("imgM7"));


            if(recommendPath != null && !recommendPath.trim().equals("")){
                initRecommend(recommendPath);
            }
        }
    }

    JSONObject jVideo;

    private int getResourceColor(int r){
        return getResources().getColor(r);
    }

    /*
     * 计算时间的格式
     */
    public static String formatTime(int lengthInSeconds) {
        // Formats seconds as mm:ss under an hour and hh:mm:ss from an hour up. Examples: 0 or
        // negative gives "00:00", 45 gives "00:45", 125 gives "02:05", 3725 gives "01:02:05".
        // Hours above 99 are capped: 360000 (100 hours) gives "99:59:59".
        final int inMinute = 60;//一分钟的秒数
        final int inHour = 60 * inMinute;//一小时的秒数
        final int maxHour = 99;//最大小时数
        String totalTime = null;
        if (lengthInSeconds <= 0) {
            totalTime = "00:00";
        } else if (lengthInSeconds < inMinute) {
            int second = lengthInSeconds % inMinute;
            totalTime = unitFormat(0) + ":" + unitFormat(second);
        } else if (lengthInSeconds < inHour) {
            int minute = lengthInSeconds / inMinute;
            int second = lengthInSeconds - minute * inMinute;
            totalTime = unitFormat(minute) + ":" + unitFormat(second);
        } else {
            int hour = lengthInSeconds / inHour;
            if (hour > maxHour) {
                totalTime = "99:59:59";
            } else {
                int minute = (lengthInSeconds % inHour) / inMinute;
                int second = lengthInSeconds - hour * inHour - minute
                        * inMinute;
                totalTime = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                        + unitFormat(second);
            }
        }
        return totalTime;
    }

    /**
     * Pads 0 through 9 with a leading zero, so 5 becomes "05"; 12 stays "12", and a negative value
     * such as -3 is returned unpadded as "-3".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Hides all three tab layouts, shows mpl, resets every label to the normal colors, and then
     * highlights mtv with the current-tab colors.
     */
    private void setCur(TextView mtv, View mpl){
        layout_introduce.setVisibility(View.GONE);
        layout_detail.setVisibility(View.GONE);
        layout_download.setVisibility(View.GONE);
        mpl.setVisibility(View.VISIBLE);
        textView_detail0.setTextColor(getResourceColor(R.color.video_detail_label_color));
        textView_introduce0.setTextColor(getResourceColor(R.color.video_detail_label_color));
        textView_download.setTextColor(getResourceColor(R.color.video_detail_label_color));
        textView_detail0.setBackgroundColor(getResourceColor(R.color.background));
        textView_introduce0.setBackgroundColor(getResourceColor(R.color.background));
        textView_download.setBackgroundColor(getResourceColor(R.color.background));
        mtv.setTextColor(getResourceColor(R.color.video_detail_tab__cur_color));
        mtv.setBackgroundColor(getResourceColor(R.color.video_detail_tab__cur_bgcolor));
    }

    /**
     * Records play history on every pause once the base player view exists, sending the current
     * objectId and the base class's mLastPos.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playView != null) {
            addPlayHistory();
        }
    }

    private void addPlayHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = InterfaceUtils.addPlayHistory(getUrl(R.string.interface_url), errHandler, objectId, 1, mLastPos);
                    if (json != null && json.optString("msg").equals("OK")) {
                        JSONObject mJson = json.optJSONObject("info");
                        String in = mJson.optString("in", "0");
                        if ("1".equals(in)) {

                        }
                    }
                } catch (IOException e) {
					e.printStackTrace();
                    showToastBlack(getRes(R.string.common_net_fail));
                }
            }
        }).start();
    }

    /**
     * Asks the server whether id is a favourite. "in" equal to "1" means yes. A network error
     * means no. A reply that is not "OK" leaves isFavouriteBefore unchanged and returns it. The
     * star icon is updated on the main thread unless the task was cancelled; a check starts after
     * every successful stream load.
     */
    class CheckedFavourite extends AsyncTask<Void, Void, Boolean> {
        private String id;

        public CheckedFavourite(String id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            if (checkedFavourite != null) {
                checkedFavourite.isCancelled();
            }
            checkedFavourite = this;
            try {
                JSONObject jR = InterfaceUtils.checkFavourite(getUrl(R.string.interface_url), errHandler, id);
                if (jR != null && jR.optString("msg").equals("OK")) {
                    JSONObject jInfo = jR.optJSONObject("info");
                    String in = jInfo.optString("in", "0");
                    if ("1".equals(in)) {
                        isFavouriteBefore = true;
                    } else {
                        isFavouriteBefore = false;
                    }
                }
            } catch (IOException e) {
                isFavouriteBefore = false;
            }
            return isFavouriteBefore;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                ImageView tempChange = (ImageView) findViewById(R.id.favourite_imageView);
                if (result) {
                    tempChange.setImageResource(R.drawable.bt_xing2);
                } else {
                    tempChange.setImageResource(R.drawable.video_xing_btn);
                }


            }
        }
    }

    /**
     * Toggles the favourite for the current video. When isFavouriteBefore is false it adds, which
     * counts as success only with msg "OK" and a non-null info. Code "998" sets a fixed message.
     * No reply sets the network-failure message. Otherwise it deletes, which counts as success
     * with msg "OK" and no info. Success updates the flag and the icon; failure shows msg.
     */
    class AddFavourite extends AsyncTask<Void, Void, Boolean> {
        private String id;
        private String msg;

        public AddFavourite(String id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            if (addFavourite != null) {
                addFavourite.isCancelled();
            }
            addFavourite = this;
            if (!isFavouriteBefore) {
                JSONObject jR;
                try {
                    jR = InterfaceUtils.addFavourite(getUrl(R.string.interface_url), errHandler, id, 1);
                    if (jR != null) {
                        if (jR.optString("msg").equalsIgnoreCase("OK")) {
                            JSONObject json = jR.optJSONObject("info");
                            if (json != null) {
                                isFavouriteBefore = true;
                                return true;
                            }
                        } else if ("998".equals(jR.optString("code"))) {
                            msg = "سىز تېخى كىرمىدىڭىز ،كىرگەندىن كىيىن مەزمۇننى ساقلىغىلى بۇلىدۇ";
                        }
                    } else {
                        msg = getRes(R.string.common_net_fail);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    msg = getRes(R.string.common_net_fail);
                }
            } else {
                JSONObject jR;
                try {
                    // The delete call passes the objectId field; the favourite button always
                    // constructs this task with that same field as its id.
                    jR = InterfaceUtils.delFavourite(getUrl(R.string.interface_url), errHandler, objectId, 1);
                    if (jR != null && jR.optString("msg").equalsIgnoreCase("OK")) {
                        JSONObject json = jR.optJSONObject("info");
                        if (json == null) {
                            isFavouriteBefore = false;
                            return true;
                        }
                    }
                } catch (IOException e) {
                	e.printStackTrace();
                    msg = getRes(R.string.common_net_fail);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (result) {
                    ImageView tempChange = (ImageView) findViewById(R.id.favourite_imageView);
                    if (isFavouriteBefore) {
                        tempChange.setImageResource(R.drawable.bt_xing2);

                    } else {
                        tempChange.setImageResource(R.drawable.video_xing_btn);
                    }

                } else {
                    showToastBlack(msg);
                }
            }
        }
    }

    /**
     * Resolves the stream URLs for one video id and then either creates the player (firstStart) or
     * swaps the URL in the running player. The episode index is committed to nowPoint, and the id
     * to objectId, only after a successful load.
     */
    class ResetPlayer extends AsyncTask<Void, Void, Boolean> {
        private String id;
		boolean firstStart;
		int nowPointRun = 0;
        String playingUrl;
        String playHDUrl;
        String playSMUrl;
        private String name;
        public ResetPlayer(String id,boolean firstStart,int nowPoint) {
            this.firstStart = firstStart;
            this.id = id;
            this.nowPointRun = nowPoint;
        }

        /**
         * Entries with qualityid up to 4 give the small stream, and 5 to 16 the HD stream; higher
         * ids are ignored, and a later entry in the same band overwrites an earlier one. The small
         * stream is played when non-blank, else HD. Example: qualityid 2 with URL A and 8 with URL
         * B gives small A, HD B, playing A. The local videoList shadows the recommendation field.
         */
        @Override
        protected Boolean doInBackground(Void... aVoid) {
            if (old != null) {
                old.isCancelled();
            }
            old = this;
            JSONObject jR;
			try {
                jR = InterfaceUtils.mobilePlayInfo(getUrl(R.string.interface_url), errHandler, id);
                if (jR != null && jR.optString("msg").equals("OK")) {
                    JSONObject json = jR.optJSONObject("info");
					JSONArray videos = json.optJSONArray("videos");
					FXJson j = new FXJson(json);
					List<FXJson> videoList = j.getFXList("videos");

					String playSM = "";
					String playHD = "";
					name = json.optString("title");
					for (FXJson one:videoList) {
						if(one.getInt("qualityid") <=4){
							playSM = one.getStr("playUrl");
						}else if(one.getInt("qualityid") <=16){
							playHD = one.getStr("playUrl");
						}
					}
					if(playSM != null && !playSM.trim().equals("")){
						playingUrl = playSM;
					}else {
						playingUrl = playHD;
					}
					playHDUrl = playHD;
					playSMUrl = playSM;
                	return true;
                }
            } catch (IOException e) {
                return false;
            }

            return false;
        }

        /**
         * Successful results update the current id and index, refresh both episode grids and set
         * the title from the play-info response. A series uses the six-argument initPlayer with
         * its extra flags. Each success then re-checks the favourite state for the new id.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (result) {
                	objectId = id;
                	nowPoint = nowPointRun;
                	playVideoAdapter.notifyDataSetChanged();
                	playVideoAdapterRight.notifyDataSetChanged();
                	setTextViewUKIJTuT(R.id.textView_videoTitle,name);

                    if(firstStart){
                        if(type!=3){
                            initPlayer(playHDUrl,playSMUrl,playingUrl,false);
                        }else{
                            initPlayer(playHDUrl,playSMUrl,playingUrl,false,true,false);
                        }
                    }else {
                        resetPlayUrl(playHDUrl,playSMUrl,playingUrl);
                    }
					new CheckedFavourite(objectId).execute();
                }
            }
        }
    }
    /**
     * Fetches an image with a GET request and a 5000 ms connect timeout, and decodes it only when
     * the response code is 200. Any other code returns null, as does BitmapFactory when the bytes
     * cannot be decoded. Connection errors propagate to the caller.
     */
    public static Bitmap getImage(String urlpath) throws Exception
    {
        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5*1000);
        Bitmap bitmap = null;
        if(conn.getResponseCode() == 200)
        {
            InputStream inStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inStream);
        }
        return bitmap;
    }


}

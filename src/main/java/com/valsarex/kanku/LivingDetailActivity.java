/*
 * Shows the detail page for a live program whose id, title and type arrive as intent extras.
 * onCreate sets labels and an asset font, creates the handlers, then initData starts four
 * background threads. The threads add and fetch the play count, fetch the program details, and
 * fetch play info. Each thread stores its result in a field (playCount, jVideo, jPlayInfo,
 * playVideoList) and posts a message to its handler, which closes the wait dialog and refreshes
 * views. The play button opens VideoPlayingActivity with the first play address, but only once the
 * play-info thread has filled both playVideoList and jPlayInfo.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarex.fximgload.ImageDownloader;
import com.custom.WaitDialog;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.entity.PlayVideo;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivingDetailActivity extends CommonActivity<LivingDetailActivity>{

	/**
	 * Holds the "info" object of the live-information response; the detail thread writes it and
	 * loadData reads it on the main thread.
	 */
	JSONObject jVideo;
	
	/**
	 * Shown by initData and dismissed by whichever handler runs first; closeWaitDialog checks
	 * isShowing, so later calls do nothing.
	 */
	Dialog waitDialog;
	
	TextView textView_country;
	TextView textView_playTime;
	TextView textView_serCount;
	TextView textView_clickTime;
	TextView textView_provider;
	TextView textView_introduce;
	
	TextView textView_detail0;
	TextView textView_introduce0;
	View     layout_detail;
	View     layout_introduce;
	
	ImageView video_pic;
	
	TextView playBtn;
	
	/**
	 * Shown in textView_serCount. When type is 3 it is set from subIds; when a play address is
	 * parsed it is reset to 1.
	 */
	int seriesCount = 1;
	/**
	 * Defaults to 2 when the intent has no "type" extra; only type 3 keeps the series-count row
	 * visible.
	 */
	int type = 2;
	int playCount = 0;
	/**
	 * Gets at most one entry per play-info fetch, because only the first element of "videos" is
	 * parsed.
	 */
	List<PlayVideo> playVideoList = new ArrayList<PlayVideo>();
	
	String objectId = "";
	/**
	 * Split on commas when type is 3; the empty default splits into one element, so seriesCount
	 * becomes 1.
	 */
	String subIds = "";
	String title = "";
	
	Handler getVideoDetailHandler;
	Handler getPlayUrlHandler;
	Handler getPlayCountHandler;
	Handler subHandler;
	Handler getDemandHandler;
	
	/**
	 * The "info" object of the play-info response, forwarded as a string extra to the player.
	 */
	JSONObject jPlayInfo;
	
	/**
	 * Used as the Context inside anonymous listeners and handlers, where "this" would refer to the
	 * inner class.
	 */
	private CommonActivity thisActivity;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // The numbered label views are only given enlarged text and the shared font here; the
        // value views are found again in initView.
        super.onCreate(savedInstanceState);
        thisActivity = this;
        Intent intent = getIntent();
        setContentView(R.layout.living_detail);
       //抬头 
   		TextView textViewback = (TextView) findViewById(R.id.head_title);
   		// The raw title extra goes through BasicToEnlarge before display, while the unconverted
   		// title is kept in the field for the player.
   		textViewback.setText(new BasicToEnlarge(intent.getStringExtra("title")).ToEnlarge());
   		
   		Typeface fromAsset = Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf");
   		textViewback.setTypeface(fromAsset);
   		textViewback.setTextSize(15);

   		// These locals shadow the fields of the same name; initView assigns the fields later from
   		// the same view ids.
   		TextView textView_country = (TextView)findViewById(R.id.textView_country);
   		textView_country.setTypeface(fromAsset);
   		
   		TextView textView = (TextView)findViewById(R.id.textView);
   		textView.setText(new BasicToEnlarge(getRes(R.string.videoplay_contory)).ToEnlarge());
   		textView.setTypeface(fromAsset);
		
		TextView textView_playTime = (TextView) findViewById(R.id.textView_playTime);
		textView_playTime.setTypeface(fromAsset);
   		
		TextView textView2 = (TextView)findViewById(R.id.textView2);
		textView2.setText(new BasicToEnlarge(getRes(R.string.videoplay_time)).ToEnlarge());
		textView2.setTypeface(fromAsset);
		
		TextView textView_serCount = (TextView)findViewById(R.id.textView_serCount);
		textView_serCount.setTypeface(fromAsset);
		
		TextView textView4 = (TextView)findViewById(R.id.textView4);
		textView4.setText(new BasicToEnlarge(getRes(R.string.videoplay_count)).ToEnlarge());
		textView4.setTypeface(fromAsset);
		
		TextView textView_clickTime = (TextView)findViewById(R.id.textView_clickTime);
		textView_clickTime.setTypeface(fromAsset);
		
		TextView textView6 = (TextView)findViewById(R.id.textView6);
		textView6.setText(new BasicToEnlarge(getRes(R.string.videoplay_click_count)).ToEnlarge());
		textView6.setTypeface(fromAsset);
		
		TextView textView_provider = (TextView)findViewById(R.id.textView_provider);
		textView_provider.setTypeface(fromAsset);
		
		TextView textView8 = (TextView)findViewById(R.id.textView8);
		textView8.setText(new BasicToEnlarge(getRes(R.string.videoplay_what)).ToEnlarge());
		textView8.setTypeface(fromAsset);
		
		textView_detail0 = (TextView)findViewById(R.id.textView_detail0);
		textView_detail0.setText(new BasicToEnlarge(getRes(R.string.videoplay_detail)).ToEnlarge());
		textView_detail0.setTypeface(fromAsset);
		
		textView_introduce0 = (TextView)findViewById(R.id.textView_introduce0);
		textView_introduce0.setText(new BasicToEnlarge(getRes(R.string.videoplay_details)).ToEnlarge());
		textView_introduce0.setTypeface(fromAsset);
		
   		
		//设置样式
		textView_detail0.setTextColor(getResourceColor(R.color.video_detail_label_color));
		// Starts with the detail tab marked, using new_text_color as background; after a tap,
		// setCur switches to the tab_cur colors.
		textView_detail0.setBackgroundColor(getResourceColor(R.color.new_text_color));
   		
   		// objectId must be set before initData, because the worker threads capture it.
   		objectId = intent.getStringExtra("id");
   		title = intent.getStringExtra("title");
   		type = intent.getIntExtra("type",2);
   		// Handlers are created first because the threads started in initData post to them.
   		initHandler();
   		initData(objectId);
   		initView();
   		initClickListener();
   		
    }
    
    private void initView(){
    	// Assigns the value-view fields used by loadData and the handlers.
    	textView_country = (TextView) findViewById(R.id.textView_country);
		textView_playTime = (TextView) findViewById(R.id.textView_playTime);
		textView_serCount = (TextView) findViewById(R.id.textView_serCount);
		// Any type other than 3 hides both the series-count text and its row.
		if(type != 3) {
			textView_serCount.setVisibility(View.GONE);
			findViewById(R.id.linearLayout1).setVisibility(View.GONE);
		}
		textView_clickTime = (TextView) findViewById(R.id.textView_clickTime);
		textView_provider = (TextView) findViewById(R.id.textView_provider);
		textView_introduce = (TextView) findViewById(R.id.textView_introduce);
		layout_detail = findViewById(R.id.layout_detail);
		layout_introduce = findViewById(R.id.layout_introduce);
		video_pic = (ImageView) findViewById(R.id.video_pic);
		playBtn = (TextView) findViewById(R.id.playBtn);
		playBtn.setVisibility(View.VISIBLE);
		
		findViewById(R.id.linearLayout).setVisibility(View.GONE);
    }
   /**
    * 按钮单击事件
    */
   public void initClickListener() {
		// Wires the back button, the two tab labels and the play button.
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed(); 
			}
		});
		
		textView_detail0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCur(textView_detail0,layout_detail);
			}
		});
		
		textView_introduce0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCur(textView_introduce0,layout_introduce);
			}
		});
		
		playBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both values come from the play-info thread; until it succeeds, a tap does
				// nothing.
				if (playVideoList.isEmpty() || jPlayInfo == null) {
					return;
				}
				PlayVideo playVideo = playVideoList.get(0);
				 Intent intent = new Intent(thisActivity, VideoPlayingActivity.class);
					intent.setData(Uri.parse(playVideo.getPlayUrl()));
					intent.putExtra("resourceName", title);
					intent.putExtra("jPlayInfo", jPlayInfo.toString());
					intent.putExtra("objectId", objectId);
					thisActivity.startActivity(intent);
			}
		});
	}
   

   private void initHandler(){
	   
		getVideoDetailHandler = new Handler(){
			// Loads the detail fields only when the message's "servlet" flag is true.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				closeWaitDialog();//关闭等待窗口
				boolean result = msg.getData().getBoolean("servlet");
				if(result){
					try {
						loadData();
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}// 加载页面数据
				}
			}
		};
		
		getPlayUrlHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				closeWaitDialog();//关闭等待窗口
				boolean result = msg.getData().getBoolean("servlet");
				if(result){
					// Shows the button only when exactly one play entry exists; initView already
					// made it visible.
					if(playVideoList.size() > 0){
						if(playVideoList.size() == 1){
							playBtn.setVisibility(View.VISIBLE);
						}
					}
					
				}
			}
		};
		
		
		getPlayCountHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				closeWaitDialog();//关闭等待窗口
				boolean result = msg.getData().getBoolean("servlet");
				if(result){
					// Reads the playCount field that the count thread wrote before posting.
					textView_clickTime.setText(String.valueOf(playCount));
				}
			}
		};
		

		subHandler = new Handler(){
			// Starts the player with the playUrl and objectId taken from the message bundle, and
			// passes subIds, seriesCount and currentItem as well. The local objectId shadows the
			// field, and jPlayInfo must already be set, since it is dereferenced.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				closeWaitDialog();//关闭等待窗口
				Bundle b = msg.getData();
				boolean result = b.getBoolean("servlet");
				if (result) {// 向servlet请求数据成功
					String playUrl = b.getString("playUrl");
					String objectId = b.getString("objectId");
					if (StringUtils.isNotBlank(playUrl)) {
						 Intent intent = new Intent(thisActivity, VideoPlayingActivity.class);
							intent.setData(Uri.parse(playUrl));
							intent.putExtra("resourceName", jPlayInfo.optString("title"));
							intent.putExtra("jPlayInfo", jPlayInfo.toString());
							intent.putExtra("objectId", objectId);
							intent.putExtra("subIds", subIds);
							intent.putExtra("seriesCount", seriesCount);
							intent.putExtra("currentItem", currentItem);
							thisActivity.startActivity(intent);
					}
					
				}
			}
		};
		
		getDemandHandler = new Handler() {
			// Only reports failure with a toast; it leaves the wait dialog untouched.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				boolean result = msg.getData().getBoolean("servlet");
				if (!result) {
					CommonActivity.showToast(thisActivity,thisActivity.getResources().getString(R.string.init_data_error));
				}
			}
		};
   }
   
   /**
	 * 请求播放次数、直播详情和播放地址
	 * 
	 * @param objectId
	 *            直播节目id
	 */
	private void initData(final String objectId) {
		// Shows a wait dialog before the four fetch threads start; the first handler that runs
		// closes it.
		waitDialog = WaitDialog.show(thisActivity,"..\u064a\u06c8\u0643\u0644\u0649\u0646\u0649\u06cb\u0627\u062a\u0649\u062f\u06c7\u060c\u0633\u06d5\u0644 \u0633\u0627\u0642\u0644\u0627\u06ad",true,true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Registers one more play for this program; its result is not parsed here.
					InterfaceUtils.addPlayCount("http://api.tv189.com/service/count/addcount", getPlayCountHandler,objectId);
				} catch (IOException e) {
					e.printStackTrace();
					CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
				}
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Date now0 = new Date();
					// playCount is set only when "code" is "0" and info[0] has a "num"; a missing
					// num shows a network-failure toast.
					JSONObject jObject = InterfaceUtils.getPlayCount("http://api.tv189.com/service/count/getcount", getPlayCountHandler, objectId);
					Date now1 = new Date();
					FXJson json = new FXJson(jObject.toString());
					if(json.getStr("code").equals("0")){
						FXJson finfo = json.getFX("info");
						if (finfo.getObject("[0]") != null) {
							FXJson ele = finfo.getFX("[0]");
							if(ele.getObject("num") != null){
								playCount = ele.getInt("num");
								sendMessage(getPlayCountHandler, true);
							}else{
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
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The response is accepted only when "msg" equals "OK"; anything else leaves
					// jVideo null, so no detail message is sent.
					JSONObject jObject = InterfaceUtils.showLiveInformation(getUrl(R.string.interface_url), getVideoDetailHandler, objectId);
					if(jObject != null && jObject.optString("msg").equals("OK")){
						jVideo = jObject.optJSONObject("info");
						if(type == 3){
							// For series (type 3), the count is the number of comma-separated
							// sub-ids.
							String [] presIds = subIds.split(",");
							seriesCount = presIds.length;
						}
						sendMessage(getVideoDetailHandler, true);
					}
				} catch (IOException e) {
					e.printStackTrace();
					CommonActivity.showToast(thisActivity, getRes(R.string.common_net_fail));
				}
			}
		}).start();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Like the detail fetch, this needs "msg" to be "OK" before jPlayInfo is
					// stored.
					JSONObject jObject = InterfaceUtils.mobileLivePlayInfo(getUrl(R.string.interface_url), getPlayUrlHandler, objectId);
					if(jObject != null && jObject.optString("msg").equals("OK")){
						jPlayInfo = jObject.optJSONObject("info");
						JSONArray videos = jPlayInfo.optJSONArray("videos");
						// 只取第一个播放地址
						int i = 0;
						// An if rather than a loop, so only index 0 is parsed; an empty array adds
						// nothing but still sends a success message.
						if (i < videos.length()) {
							JSONObject jVideo = videos.optJSONObject(i);
							PlayVideo playVideo = new PlayVideo();
							playVideo.setPlayUrl(jVideo.optString("playUrl")); 
							playVideo.setLength(jVideo.optInt("length",0));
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
		
	}
	
	/**
	 * 加载页面数据
	 * @throws BadHanyuPinyinOutputFormatCombination
	 */
	private void loadData() throws BadHanyuPinyinOutputFormatCombination {
		// Does nothing when the detail fetch did not store jVideo.
		if (jVideo != null) {
			// The default applies when the key is absent; a JSON null comes back from optString as
			// the text "null" and is replaced separately.
			String country = jVideo.optString("originalcountry","\u06cb\u0627\u0642\u062a\u0649\u0646\u0686\u06d5 \u064a\u0648\u0642");
			if("null".equals(country)){
				country = "\u0646\u0627\u0645\u06d5\u0644\u06c7\u0645";
			}
			textView_country.setText(country);
			int length = jVideo.optInt("length",0); //播放时长
			// The length in seconds is shown as MM:SS or HH:MM:SS by formatTime.
			textView_playTime.setText(formatTime(length));
			textView_serCount.setText(String.valueOf(seriesCount));
			textView_clickTime.setText(String.valueOf(playCount));
			textView_provider.setText(jVideo.optString("cpname"));
			textView_introduce.setText(new BasicToEnlarge(jVideo.optString("description")).ToEnlarge());
			textView_introduce.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));//字体文件必须放在Asset目录下
			
			ImageDownloader downloader = new ImageDownloader(thisActivity,R.drawable.default_img);
			// Downloads image.basic into video_pic, with default_img as the placeholder.
			downloader.cleanDownload(jVideo.optJSONObject("image").optString("basic"),video_pic);
		}
	}
	
	/**
	 * Sent to the player by subHandler; nothing shown here changes it from 0.
	 */
	int currentItem = 0;

    /**
	 * 将秒转成显示成[HH:MM:SS]这样的时间形式
	 * @param time
	 * @return
	 */
	public static String formatTime(int time) {
		// Converts seconds to MM:SS under an hour and to HH:MM:SS otherwise, capping at 99:59:59
		// (time of 360000 or more). For example, 75 gives minute 1 and "01:15", while 3725 gives
		// hour 1, minute 2, second 5, "01:02:05". Zero or negative input returns "00:00".
		String timeStr = null;
		if (time <= 0)
			return "00:00";
		else {
			int minute = time / 60;
			if (minute < 60) {
				int second = time % 60;
				timeStr = unitFormat(minute) + ":" + unitFormat(second);
			} else {
				int hour = minute / 60;
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				// Subtracting whole hours and minutes leaves the seconds, the same as time % 60.
				int second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
						+ unitFormat(second);
			}
		}
		return timeStr;
	}
	
/**
 * Pads 0 to 9 to two digits, e.g. 7 gives "07"; other values keep their own digits, e.g. 123 gives
 * "123".
 */
public static String unitFormat(int i) {
	String retStr = null;
	if (i >= 0 && i < 10)
		retStr = "0" + Integer.toString(i);
	else
		retStr = "" + i;
	return retStr;
}
	
	private int getResourceColor(int resourceId){
		return getResources().getColor(resourceId);
	}
	
	/**
	 * Hides both tab layouts, shows the chosen one, resets both labels to the normal colors, then
	 * highlights the tapped label.
	 */
	private void setCur(TextView textview, View view){
		layout_introduce.setVisibility(View.GONE);
		layout_detail.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		textView_detail0.setTextColor(getResourceColor(R.color.video_detail_label_color));
		textView_introduce0.setTextColor(getResourceColor(R.color.video_detail_label_color));
		textView_detail0.setBackgroundColor(getResourceColor(R.color.background));
		textView_introduce0.setBackgroundColor(getResourceColor(R.color.background));
		textview.setTextColor(getResourceColor(R.color.video_detail_tab__cur_color));
		textview.setBackgroundColor(getResourceColor(R.color.video_detail_tab__cur_bgcolor));
	}
	
	/**
	 * A null check is needed because a handler may run before waitDialog is assigned.
	 */
	private void closeWaitDialog(){
		if(waitDialog != null && waitDialog.isShowing()){
			waitDialog.dismiss();
		}
	}
}

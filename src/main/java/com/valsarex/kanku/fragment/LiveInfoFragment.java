/*
 * Shows a grid of live channels and, on a tap, either loads that channel's program schedule or
 * starts playback. onActivityCreated creates the three handlers before the worker threads started
 * by initLivingGridView and the click listener post to them. Each thread does its network or file
 * work and reports back through sendMessage or a Bundle, which the handlers read on the main
 * thread. nowShowChannelId picks the branch: tapping a channel other than the current one fetches
 * its schedule. Tapping the current one again fetches play info, stores the chosen video in jVideo
 * and opens VideoPlayingActivity, and the handler that ends each request closes the wait dialog
 * opened by the tap.
 */
package com.valsarex.kanku.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.custom.WaitDialog;
import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.R;
import com.valsarex.kanku.VideoPlayingActivity;
import com.valsarex.kanku.adapter.ChannelCategoryAdapter;
import com.valsarex.kanku.entity.ChannelCategory;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;
import com.valsarex.kanku.view.ChannelGridView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播
 *
 */

public class LiveInfoFragment extends Fragment{
	
	private LayoutInflater mInflater;
	
    LinearLayout programListLinearLayout;
	
    TextView programListTextView;
    
	ChannelGridView livingGridView;
	
	Handler resetProgramListHandler, getLiveHandler, getDemandHandler;
	
	/**
	 * Running total used as the text of each program row; it is never reset, so it keeps growing
	 * over later schedule loads.
	 */
	int programName = 0;
	
	/**
	 * Channel whose schedule is shown; changeToChannel compares each tapped id against it.
	 */
	String nowShowChannelId;
	
	
	/**
	 * Set only through getInstance and read by the loader thread in initLivingGridView.
	 */
	String liveListUrl ;
	
	/**
	 * Written by the play-info thread before it posts true, then read by getDemandHandler to build
	 * the player intent.
	 */
	JSONObject jVideo;

	/**
	 * Filled on the worker thread and handed to the adapter once getLiveHandler sees a true
	 * result.
	 */
	ArrayList<ChannelCategory> livingData;
	
	ChannelCategoryAdapter livingAdapter;
	
	
	/**
	 * Latest dialog from open(); close() dismisses it only while it is still showing.
	 */
	Dialog waitDialog;
	
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		 View rootView = inflater.inflate(R.layout.live_info, container, false);
		
		 livingGridView = (ChannelGridView)rootView.findViewById(R.id.living_gridView);
		 programListTextView = (TextView) rootView.findViewById(R.id.programListTextView);
		 programListLinearLayout =  (LinearLayout)rootView.findViewById(R.id.programListLinearLayout);
	
		 return rootView;
	  
	  }
	 
	 /**
	  * The URL is set straight on the field, so a fragment built any other way keeps liveListUrl
	  * null.
	  */
	 public static LiveInfoFragment getInstance(String url){
		 LiveInfoFragment fragment = new LiveInfoFragment();
		fragment.liveListUrl = url;
		return fragment;
	 }
	 
	
     @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
	    /*
	      * 用LayoutInflater来引入布局
	      */
	     mInflater = (LayoutInflater) getActivity().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
	
		 programListTextView.setText(new BasicToEnlarge(getResources().getString(R.string.program_list_text)).ToEnlarge());
	     programListTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Fonts/UKIJTuT.ttf"));
	     
		 // Handlers are created before the loaders start, so the threads below find them ready
		 // when they post results.
		 initHandler();
		
	     initLivingGridView();
	     initClickListener();
	 }
     
     
     /**
      * 点击是否改变频道
      * @param channelid
      * @return
      */
    public boolean changeToChannel(final String channelid){
    	// True means the id is null or is the channel already shown, and the caller may go on to
    	// playback. False means a new channel was recorded and its schedule request started
    	// instead, e.g. tapping A and then A again gives false, then true.
    	boolean result = true;
    	
    	  if(channelid != null && !channelid.equals(nowShowChannelId)){
    		  result =  false;
    		  nowShowChannelId = channelid;
    		  
    		  new Thread(new Runnable() {
				
				@Override
				public void run() {
					 String domainurl = getResources().getString(R.string.domain_url) + getResources().getString(R.string.interface_url);	
					
					 // The request asks for the schedule of the current day on the device clock,
					 // formatted as year, month and day digits.
					 SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
					 String res = "";
					 try {
						// On IOException the token stays the empty string and the request is still
						// sent.
						res = InterfaceUtils.getToken(domainurl);
					} catch (IOException e) {
						
					}
					
					Map<String, Object> params = Http.initParams();
					params.put("ac", "program");
					params.put("clienttype", InterfaceUtils.CLIENT_TYPE);
					params.put("f", "schedule");
					params.put("liveid", channelid);
					params.put("token", res);
					params.put("pcode", "1");
					params.put("date", sdf.format(new Date()));
					JSONObject tempJson = Http.httpGetToSH(domainurl, params);
					Bundle bundle = new Bundle();
					// The whole response goes to the main thread as a string under "result", where
					// FXJson reads it.
					bundle.putString("result", tempJson.toString());
					Message msg = resetProgramListHandler.obtainMessage();
					msg.setData(bundle);
					resetProgramListHandler.sendMessage(msg);
					
				}
			}).start();
    		  
    	  }
		return result;
    	
    }
     
 	private void initHandler() {
  	    getLiveHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Fills the grid only for a true result with at least one channel; the false
				// message that always follows a load changes nothing.
				boolean result = msg.getData().getBoolean("servlet");
				
				if(result && livingData.size() > 0){  
				    	livingAdapter= new ChannelCategoryAdapter(getActivity(), livingData);
						livingGridView.setAdapter(livingAdapter);
				}
			}};
			
			getDemandHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					// The dialog is dismissed for both outcomes; on false nothing else happens.
					close();
					boolean result = msg.getData().getBoolean("servlet");
					if(result){
						
						Intent intent =  new Intent(getActivity(),VideoPlayingActivity.class);
						// Playback URL, title and channel id come from the video object the click
						// thread completed before posting true.
						intent.setData(Uri.parse(jVideo.optString("playUrl")));
						intent.putExtra("resourceName", jVideo.optString("resourceName"));
						intent.putExtra("objectId", jVideo.optString("objectId"));
						intent.putExtra("isLiving", "1");
						getActivity().startActivity(intent);
					}
				}};
				
				
				
				resetProgramListHandler = new Handler(){

					@SuppressWarnings("deprecation")
					@Override
					public void handleMessage(Message msg) {
						
						// Old rows are cleared before parsing, so a load with any other status
						// leaves the list empty.
						programListLinearLayout.removeAllViews();
						FXJson fxjson = new FXJson(msg);

						// A "0" status adds 20 rows; any other value shows a toast instead.
						if("0".equals(fxjson.getStr(""))){
							
							for(int i = 0; i < 20;i++){
								// With programName starting at 0, the first load labels rows 0, 1,
								// 3, 6, 10 and so on.
								programName = programName + i;
								View addTemp = mInflater.inflate(R.layout.program_list_item,null);
								TextView programNameTextView = (TextView) addTemp.findViewById(R.id.programName);
								programNameTextView.setText(new BasicToEnlarge(programName+"").ToEnlarge());
								programNameTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Fonts/UKIJTuT.ttf"));
								programListLinearLayout.addView(addTemp);
								
							}
						}else{
							CommonActivity.showToast(getActivity(), getActivity().getResources().getString(R.string.live_not_program));
						}
					
						// Ends the wait dialog opened by the tap that caused this schedule load.
						close();
					}
				};
		}
 	
		private void initLivingGridView() {
		  // A fresh list each time, so the grid never shows channels from an earlier load.
		  livingData = new ArrayList<ChannelCategory>();
		  new Thread(new Runnable() {
				
									@Override
									public void run() {
										try {
											 // The result is cast to JSONArray; a null or empty
											 // array skips the loop and only false is sent.
											 JSONArray jChannelArray = (JSONArray) InterfaceUtils.getStaticFile(getActivity(), liveListUrl, 2);
											    
											 if(jChannelArray != null && jChannelArray.length() > 0){
												 
												   for(int i = 0; i < jChannelArray.length();i++){
													   JSONObject tempObject = jChannelArray.getJSONObject(i);
													  ChannelCategory item = new ChannelCategory();
													  item.setChannelId(tempObject.optString("liveid"));
													  item.setTitle(tempObject.optString("livetitle"));
													  item.setIco(tempObject.optString("preview"));
													  // The channel's "title" is stored as path and later
													  // becomes the player's resourceName.
													  item.setPath(tempObject.optString("title"));
												      livingData.add(item);
											      
											      }
											    
											   sendMessage(getLiveHandler,true);
											   
											}
											// Runs after the true message as well, so every load
											// ends with false.
											sendMessage(getLiveHandler,false);
										} catch (JSONException e) {
											e.printStackTrace();
											sendMessage(getLiveHandler,false);
										} catch (IOException e) {
											e.printStackTrace();
											sendMessage(getLiveHandler,false);
										}
									}
		   }).start();
	}
		
	private void initClickListener() {
		livingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//取得视频吧的地址和参数
				open();
				// The dialog is opened first, so each early return below has to close it.
				final ChannelCategory channelCategory =  (ChannelCategory)parent.getItemAtPosition(position);
				if(channelCategory==null || StringUtils.isBlank(channelCategory.getChannelId()))
				{
					close();
					CommonActivity.showToast(getActivity(), getActivity().getResources().getString(R.string.init_data_error));
					return;
				}
				
				// Only a repeat tap on the shown channel reaches playback; a first tap leaves
				// closing the dialog to resetProgramListHandler.
				if(changeToChannel(channelCategory.getChannelId())){

					new Thread(new Runnable() {
						
						@Override
						public void run() {
							  try {
								    String liveid = channelCategory.getChannelId();
									JSONObject tempObject = InterfaceUtils.mobileLivePlayInfo(getString(R.string.domain_url)+getString(R.string.interface_url),getDemandHandler,liveid);
							
										// A reply counts only if msg equals OK, ignoring case, and
										// info holds a non-empty videos array.
										if(tempObject.has("msg") && "OK".equalsIgnoreCase(tempObject.optString("msg"))){
										   /**
										    * 查找直播的视频
										    */
										  JSONObject  jLive  =	tempObject.optJSONObject("info");
										  if(jLive.has("videos")){
										      JSONArray jVideos = jLive.optJSONArray("videos");
											   if(jVideos != null && jVideos.length() > 0 ){
												   
												   int size = jVideos.length();
												   // The last entry is used; with three videos that is
												   // index 2.
												   jVideo  = jVideos.getJSONObject(size -1);
												   jVideo.put("resourceName", channelCategory.getPath());
												   jVideo.put("objectId", liveid);
												   sendMessage(getDemandHandler,true);
											   }
										   }
										    
									      
										   
									    }
										// Sent even after success; getDemandHandler then only
										// calls close() again, which does nothing once the dialog
										// is gone.
										sendMessage(getDemandHandler,false);
								
						} catch (IOException e) {
							e.printStackTrace();
							sendMessage(getDemandHandler,false);
						} catch (JSONException e) {
							e.printStackTrace();
							sendMessage(getDemandHandler,false);
						}
						}
					}).start();
				}
			}
		});
	}
	/**
	 * 线程和handler的通讯
	 * @param handler
	 * @param result
	 */
	private void sendMessage(Handler handler,boolean result){
		
		// A null handler drops the result; the flag goes under the key "servlet" that
		// getLiveHandler and getDemandHandler read.
		if(handler != null){
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("servlet", result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

  
	
     @Override
	 public void onResume() {
		 super.onResume();
         // Reports session start and end to the analytics library in step with the fragment
         // lifecycle.
         MobclickAgent.onResume(getActivity());
	 }

     @Override
	 public void onPause() {
		 super.onPause();
         MobclickAgent.onPause(getActivity());
	 }
     
     
     
     public void open() {
			// Each call replaces the reference, so close() can reach only the newest dialog.
			waitDialog = WaitDialog.show(getActivity(),
					"..يۈكلىنىۋاتىدۇ،سەل ساقلاڭ", true, true);
  	 }
	 public void close() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
     }
}

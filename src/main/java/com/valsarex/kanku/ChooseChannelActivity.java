/*
 * Shows a grid of channel categories fetched on a background thread and lets the user tap one to
 * add its id to a saved, comma-separated "myChannel" list. Channels already in that list are
 * hidden. onCreate sets up the titles, then builds the adapter over channelData, creates the
 * main-thread handler, reads the saved list and starts the fetch, and finally wires up taps. The
 * worker thread never touches channelData directly: it fills its own list and hands it over
 * through getDemandHandler.
 */
package com.valsarex.kanku;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.adapter.ChannelCategoryAdapter;
import com.valsarex.kanku.database.SystemSetDBHelper;
import com.valsarex.kanku.entity.ChannelCategory;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;
import com.valsarex.kanku.view.ChannelGridView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseChannelActivity extends CommonActivity<ChooseChannelActivity> {
	
	ChannelGridView channelGridView;//频道
	ChannelCategoryAdapter channelAdapter;//频道适配器
	ArrayList<ChannelCategory> channelData;//频道数据
	Activity thisContext;
	
	Handler getDemandHandler;
	
	SystemSetDBHelper dbHelper;
	
	/**
	 * Comma-terminated ids of the first nine channels when nothing is saved yet, e.g.
	 * "a,b,c,d,e,f,g,h,i,", so the first tap can append its id directly.
	 */
	String firstChannel = "";
	/**
	 * Comma-separated ids read from the helper under "myChannel"; any channel listed here is kept
	 * out of the grid.
	 */
	String myChannel = ""; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_channel_layout);
		
		TextView headTitle = (TextView)findViewById(R.id.head_title);
		headTitle.setText(new BasicToEnlarge(getRes(R.string.head_title)).ToEnlarge());
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		
		TextView textView = (TextView)findViewById(R.id.textView);
		textView.setText(new BasicToEnlarge(getRes(R.string.chose_click)).ToEnlarge());
		textView.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		thisContext = this;		

		dbHelper = SystemSetDBHelper.getHelper(thisContext);
		
		initView();
		// Must run before initChannelGridView, because the fetch thread posts to getDemandHandler.
		initHandler();
		initChannelGridView();
		initClickListener();
	}
	
	//页面控件初始化
	private void initView(){
		
		channelGridView = (ChannelGridView)this.findViewById(R.id.channel_gridView);//获取频道
 		channelGridView.setChoiceMode(3);
 		channelData = new ArrayList<ChannelCategory>();//频道初始化
  		channelAdapter = new ChannelCategoryAdapter(thisContext,  channelData);//适配器初始化
 		channelGridView.setAdapter(channelAdapter);
 		
	}
	
	
	private void initHandler(){
		getDemandHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				boolean result = bundle.getBoolean("servlet");
				if(result){
					// The grid refreshes only on a true message with data present; a false message
					// or an empty list leaves it as it is.
					if(channelData.size() > 0){
 		 				channelAdapter.notifyDataSetChanged();
					}
				}
			} 
		};
	}
	
			 
	//频道加载
	private void initChannelGridView(){
		/*本地化*/
		myChannel = dbHelper.get("myChannel");
		
		new Thread(new Runnable() { 
			@Override
			public void run() {
				JSONArray result;
				try {
					result = (JSONArray)InterfaceUtils.getStaticFile(thisContext, "http://kork.tv189.com/portal/480/ppb/kkkhd/whq/sy/pdfl/index.json", 2);
				
					if(result!=null && result.length()>0){
						
						ArrayList<ChannelCategory> moreChannel = new ArrayList<ChannelCategory>();
						final ArrayList<ChannelCategory> loaded = new ArrayList<ChannelCategory>();
						
						for(int i=0; i<result.length(); i++){
							JSONObject temp = result.getJSONObject(i);
							ChannelCategory item = new ChannelCategory();
							String id = temp.optString("id");
							item.setChannelId(id);
							item.setTitle(temp.optString("title"));
							item.setIco(temp.optString("icon"));
							item.setPath(temp.optString("path"));
							
							String isOther = temp.optString("isGame");
							item.setIsOther(isOther);
							
							// With no saved list, indexes 0 to 8 count as already chosen: they go
							// into firstChannel and are not shown. With 12 results, 9 ids are
							// recorded and 3 channels appear.
							if(StringUtils.isBlank(myChannel)){
								// 前9个频道默认为已选频道
								if(i>8)
									loaded.add(item);
								else
									firstChannel += id+",";
							} else {
								// Once a list is saved, any id listed in that string is left out of
								// the grid.
								if(!("," + myChannel + ",").contains("," + id + ",")){
									// Wrapping both the saved string and the id in commas makes
									// the test match whole ids only, so id 12 is not found in
									// ",1,123,".
									loaded.add(item);
								}
							} 
						}
						
						if(loaded.size() >10){
							loaded.removeAll(moreChannel);
						}
 						
						// The list is handed over through post so channelData, which the adapter
						// reads, changes on the handler's thread. This post is queued ahead of the
						// message sent next, so addAll runs before handleMessage checks the size.
						getDemandHandler.post(new Runnable() {
							@Override
							public void run() {
								channelData.addAll(loaded);
							}
						});
						sendMessage(getDemandHandler, true);
					}
					sendMessage(getDemandHandler, false);

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse or network failure sends false, so the handler leaves the grid
					// unchanged.
					sendMessage(getDemandHandler, false);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(getDemandHandler, false);
				}
			}
		}).start();
		
		
	}
	
	//点击加载
	private void initClickListener(){
		channelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				ChannelCategory item = channelData.get(position);
				
				// On the first tap with nothing saved, the default nine are saved together with
				// this id, e.g. "a,...,i,x"; later taps append ",y".
				if(StringUtils.isBlank(myChannel)){
					myChannel = firstChannel + item.getChannelId();
				} else {
					myChannel += ","+item.getChannelId();
				}
				// The selection is stored at once, then the item is removed from the grid,
				// matching what the load-time filter would do on the next visit.
				dbHelper.put("myChannel", myChannel);
				channelData.remove(position);
				
				channelAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

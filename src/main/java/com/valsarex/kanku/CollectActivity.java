/*
 * Shows the user's collection list. An empty adapter is built first, then a request runs through
 * ProcessUtils.excute with a waiting message. Each returned entry becomes a map of objectId,
 * title, cover image and type, and a "reload" message to the handler then refreshes the list. The
 * same handler is passed to the adapter, and any message carrying "reload" true triggers
 * notifyDataSetChanged.
 */
package com.valsarex.kanku;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.common.ProcessUtils;
import com.valsarex.kanku.adapter.CollectListAdapter;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends CommonActivity<CollectActivity> {
	private ListView listView;  // 列表控件
	private CommonActivity activity;
    public CollectListAdapter adapter;
	/**
	 * Shared with the adapter, so rows appear by adding maps here and then notifying.
	 */
	private List<Map> listItem;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		
		final TextView headTitle = (TextView)findViewById(R.id.head_title);//大标题
		findViewById(R.id.back_button);//大标题前小图标
		headTitle.setText(new BasicToEnlarge(getRes(R.string.collect_title)).ToEnlarge());
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		
		listView = (ListView) findViewById(R.id.collect_list);
		activity = this;
		initView();
		initClickListener();
	}

	public void initView() {
		// Created before the adapter, which receives it; messages without "reload" true are
		// ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				boolean isReLoad = msg.getData().getBoolean("reload");
				if(isReLoad){
					adapter.notifyDataSetChanged();
				}
			}
		};
		
		listItem = new ArrayList<Map>();	  
		adapter = new CollectListAdapter(activity, listItem, activity.getUrl(R.string.interface_url), handler);
		listView.setAdapter(adapter);
	    
		ProcessUtils.excute(this, 1, getRes(R.string.collect_waiting), new Runnable() {
			
			@Override 
			public void run() {
				try {
					JSONObject object = InterfaceUtils.collectList(activity.getUrl(R.string.interface_url), null, "1", 20, 0);
					// The dialog is closed as soon as the request returns, before any parsing, so
					// it also closes on an error result or a null response.
					closeProgressDialog();
					if(object!=null){
						int code = object.optInt("code");
						// code is read before this check so the failure branch can test it;
						// failure codes other than 998 end with no message.
						if(InterfaceUtils.isSuccess(object)){
							JSONObject jsonObject = object.optJSONObject("info");
							JSONArray objectList = jsonObject.optJSONArray("data");
							Map map;
							for(int i=0; i<objectList.length(); i++){
								map = new HashMap();
								JSONObject item = objectList.getJSONObject(i);
								map.put("objectId", item.optString("contentId"));
								map.put("title", item.optString("title"));
								String cover = item.optString("cover");
								// The cover field holds JSON text, so it is parsed a second time,
								// and only the image's "M0" value is kept.
								JSONObject coverObject = new JSONObject(cover);
								map.put("cover", coverObject.optJSONObject("image").optString("M0"));
								map.put("type", item.optString("type"));
								listItem.add(map);
							}
							
							// The refresh goes through the handler so notifyDataSetChanged runs on
							// the thread that created it in initView.
							Message message = new Message();
							message.getData().putBoolean("reload", true);
							handler.sendMessage(message);
						} else {
							if(code == 998){//登录失效
								showToast(CollectActivity.this, "\u0633\u0649\u0632 \u062a\u06d0\u062e\u0649 \u0643\u0649\u0631\u0645\u0649\u062f\u0649\u06ad\u0649\u0632 \u060c\u0643\u0649\u0631\u06af\u06d5\u0646\u062f\u0649\u0646 \u0643\u0649\u064a\u0649\u0646 \u0645\u06d5\u0632\u0645\u06c7\u0646\u0646\u0649 \u0633\u0627\u0642\u0644\u0649\u063a\u0649\u0644\u0649 \u0628\u06c7\u0644\u0649\u062f\u06c7", true);
								return;
							}
						}
					} else {
						// A null response gets the same network-failure toast as an IOException.
						showToast(CollectActivity.this, getRes(R.string.common_net_fail), true);
					}
				} catch (IOException e) {
					e.printStackTrace();
					showToast(getRes(R.string.common_net_fail), true);
				} catch (JSONException e) {
					// A JSON error is only printed: rows added before it stay in listItem, but no
					// reload message is sent.
					e.printStackTrace();
				}
			}
		});
		
	}
	
	
	public void initClickListener(){
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}

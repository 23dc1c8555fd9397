/*
 * Shows the user's subscribed items and the remaining offered items in two lists. initView fetches
 * the subscribed list on a worker thread, adds it to haveList on the UI thread and messages
 * haveHandler, which refreshes that adapter and calls getOther. getOther fetches the full offer
 * list, drops entries whose productId is already in haveList, and replaces noList before messaging
 * noHandler, which refreshes the other adapter. Each adapter also receives both handlers and the
 * list it is not built on through setOther.
 */
package com.valsarex.kanku;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.custom.ScrollListView;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.JSONUtils;
import com.valsarex.common.ProcessUtils;
import com.valsarex.kanku.adapter.SubscriptionListAdapter;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionActivity extends CommonActivity<SubscriptionActivity> {
	/**
	 * Adapter over haveList, built with the subscribed flag true; adapterNo is built over noList
	 * with false.
	 */
	SubscriptionListAdapter adapterHaved;

	SubscriptionListAdapter adapterNo;
	/**
	 * 已订阅
	 */
	private ScrollListView havedListView;

	/**
	 * Refreshes adapterHaved and then reloads the offered list, because that list is filtered
	 * against haveList.
	 */
	Handler haveHandler;

	/**
	 * 未订阅
	 */
	private ScrollListView noListView;

	/**
	 * Refreshes adapterNo once getOther has replaced noList.
	 */
	Handler noHandler;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subscription);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.back_button);
		headTitle.setText(new BasicToEnlarge(getRes(R.string.subscription_title)).ToEnlarge());
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText(new BasicToEnlarge(getRes(R.string.subscription_my)).ToEnlarge());
		textView.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));


		TextView textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setText(new BasicToEnlarge(getRes(R.string.subscription_jingpin)).ToEnlarge());
		textView2.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

		havedListView = (ScrollListView) findViewById(R.id.haved_sub_list);
		noListView = (ScrollListView) findViewById(R.id.no_sub_list);

		initHandler();

		initClickListener();

		initView();


	}

	private void initHandler() {

		noHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Bundle bundle = msg.getData();
				// Only a true servlet flag triggers the refresh; a false one leaves the list as it
				// is.
				boolean result = bundle.getBoolean("servlet");

				if (result) {
					adapterNo.notifyDataSetChanged();
				}
			};
		};

		haveHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Bundle bundle = msg.getData();
				boolean result = bundle.getBoolean("servlet");

				if (result) {
					adapterHaved.notifyDataSetChanged();
					// Runs each time the subscribed list refreshes, so the offered list is
					// filtered against the current haveList.
					getOther();
				}
			};
		};

	}

	/**
	 * Filled from worker results but changed only on the UI thread, where the adapters read them.
	 */
	List<Map> noList = new ArrayList<>();
	List<Map> haveList = new ArrayList<>();

	/**
	 * 初始化页面内容
	 */
	public void initView() {
		adapterNo = new SubscriptionListAdapter(this, false, noList);
		adapterHaved = new SubscriptionListAdapter(this, true, haveList);

		adapterNo.setOther(noHandler,haveHandler,haveList);
		adapterHaved.setOther(noHandler,haveHandler,noList);

		havedListView.setAdapter(adapterHaved);

		noListView.setAdapter(adapterNo);

		// 初始化各个东西
		ProcessUtils.excute(this, 1, getRes(R.string.sub_wait), new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs off the UI thread. The lists are filled on the main thread, where the
				// handlers then notify the adapters.
				try {
					JSONObject userInfo = InterfaceUtils.getUserInfo();
					if (userInfo != null) {
						String uid = userInfo.optString("uid");
						JSONObject responseUser = InterfaceUtils.getSubscrinfo(getUrl(R.string.interface_url), uid,
								null);
						// haveHandler is messaged even when this request fails, so getOther still
						// runs with an empty haveList and then offers every item.
						if (InterfaceUtils.isSuccess(responseUser)) {
							JSONArray infos = responseUser.optJSONArray("info");
							final List<Map> data = JSONUtils.getlistForJson(infos);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									haveList.addAll(data);
								}
							});
						}
						sendMessage(haveHandler,true);
					}else{
						// Without a logged-in user only a toast is shown and getOther is never
						// started.
						showToast(getRes(R.string.sub_get_nologin), true);
					}
					closeProgressDialog();
				} catch (IOException e) {
					e.printStackTrace();
					closeProgressDialog();
				}
			}
		}));
	}


	private void getOther() {
		ProcessUtils.excute(this, -1,
				getRes(R.string.sub_wait), new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {

							JSONObject userInfo = InterfaceUtils.getUserInfo();
							if (userInfo != null) {
								String uid = userInfo.optString("uid");
								JSONObject response = InterfaceUtils.getSubscription(
										getUrl(R.string.interface_url), uid, null);

								if (InterfaceUtils.isSuccess(response)) {
									JSONArray infos = response.optJSONArray("info");
									List<Map> temps = JSONUtils.getlistForJson(infos);

									List<Map> data = new ArrayList<>();
									// the offered list is made anew each time the subscribed one
									// changes, in offered, and handed to noList on the UI thread
									final List<Map> offered = new ArrayList<>();

									// If nothing is subscribed yet or the offer list is empty, the
									// fetched list is taken whole; otherwise an entry stays only
									// if no subscribed entry shares its productId, e.g. haveList
									// ids p1,p2 and temps ids p1,p3 leave only p3.
									if( haveList != null && haveList.size() > 0
											&& temps != null && temps.size() > 0){
										for (Map temp : temps) {
											boolean has = false;
											for (Map have : haveList) {
												if ( temp.get("productId").toString().equals(have.get("productId")) ){
													has = true;
													break;
												}
											}
											if ( !has ){
												offered.add(temp);
											}
										}
									}else{
										data = temps;
									}
									// data stays empty in the filtering branch, so this adds
									// entries only in the else case.
									offered.addAll(data);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Clearing first makes repeated calls replace the
											// offered list instead of appending to it.
											noList.clear();
											noList.addAll(offered);
										}
									});
									sendMessage(noHandler, true);

								}
							}else{
								showToast(getRes(R.string.sub_get_nologin), true);
							}

						} catch (IOException e) {
							// On an I/O error nothing is sent to noHandler, so the offered list
							// keeps its previous contents.
							e.printStackTrace();
						}
					}
				}

		));
	}



	/**
	 * 初始化按钮点击监听器
	 */
	public void initClickListener() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}

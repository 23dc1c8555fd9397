/*
 * Loads a list of channel categories as JSON on a worker thread and shows them in a grid, with
 * taps opening a detail, game, vote or live-video screen. The worker threads never touch views;
 * they report through two Handlers, and getDemandHandler also runs the posted Runnable that swaps
 * new items into channelData, the list the grid's adapter shows. onCreateView builds the views and
 * an empty adapter, then onActivityCreated creates the handlers before the first fetch and
 * attaches the click listeners. The isInit flag stops a second category fetch from starting while
 * one is still running.
 */
package com.valsarex.kanku.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.Game_stasic;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.ChannelDetailActivity;
import com.valsarex.kanku.ChooseChannelActivity;
import com.valsarex.kanku.GameActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.VideoPlayingActivity;
import com.valsarex.kanku.VoteListTodayActivity;
import com.valsarex.kanku.adapter.ChannelCategoryAdapter;
import com.valsarex.kanku.database.SystemSetDBHelper;
import com.valsarex.kanku.entity.ChannelCategory;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.util.FontManager;
import com.valsarex.kanku.uygur.BasicToEnlarge;
import com.valsarex.kanku.view.ChannelGridView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCategoryFragment extends Fragment {
	SystemSetDBHelper dbHelper;
	ChannelGridView livingGridView;
	/**
	 * Created fresh by initLivingGridView and filled on its worker thread; getLiveHandler builds
	 * an adapter from it only when it ends up non-empty.
	 */
	ArrayList<ChannelCategory> livingData;
	ChannelCategoryAdapter livingAdapter;
	ChannelGridView channelGridView;
	/**
	 * The list channelAdapter displays; it is only changed inside a Runnable posted to
	 * getDemandHandler, so it changes on the same main thread the adapter reads it from.
	 */
	ArrayList<ChannelCategory> channelData;
	ChannelCategoryAdapter channelAdapter;
	ImageView addChannelImageView;
	String myChannel;

	private View refreshView;

	/**
	 * Set when a category fetch starts and cleared when getDemandHandler receives a result, so
	 * onResume, onActivityCreated and the refresh button cannot start overlapping fetches.
	 */
	boolean isInit=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.channel_category, container, false);
		livingGridView = (ChannelGridView) rootView.findViewById(R.id.living_gridView);
		channelGridView=(ChannelGridView) rootView.findViewById(R.id.channel_gridView);
		// 取消 GridView 底部渐变颜色
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			channelGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		FontManager.infoApplicationFont(getActivity());
		FontManager.changeFonts(rootView);

		// The grid gets its adapter over an empty list at once; later fetches refill this same
		// list in place and call notifyDataSetChanged on this adapter.
		channelData = new ArrayList<ChannelCategory>();
		channelAdapter = new ChannelCategoryAdapter(getActivity(),
				channelData);
		channelGridView.setAdapter(channelAdapter);
		addChannelImageView=(ImageView) rootView.findViewById(R.id.addChannelImageView);

		TextView textview = (TextView) rootView.findViewById(R.id.textView);
		textview.setText(new BasicToEnlarge(getResources().getString(
				R.string.channel_category_live)).ToEnlarge());
		TextView textview1 = (TextView) rootView.findViewById(R.id.textView1);
		textview1.setText(new BasicToEnlarge(getResources().getString(
				R.string.channel_category_title)).ToEnlarge());

		// 无网点击刷新
		refreshView = rootView.findViewById(R.id.refresh_include);
		FontManager.infoApplicationFont(getActivity());
		FontManager.changeFonts(rootView);

		rootView.findViewById(R.id.refreshButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A retry happens only with a network; the panel is hidden first, so the
						// grid shows while the fetch runs.
						if (NetWorkStatue()) {
							refreshView.setVisibility(View.GONE);
							initChannelGridView();
						} else {
							CommonActivity.showToast(getActivity(),
									R.string.net_error);
						}
					}
				});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbHelper = SystemSetDBHelper.getHelper(getActivity());
		// Handlers must exist before the first fetch, because the worker thread reports through
		// getDemandHandler. With no network the refresh panel is shown instead, and the click
		// listeners are attached either way.
		initHandler();
		if (NetWorkStatue()) {
			initChannelGridView();
		} else {
			refreshView.setVisibility(View.VISIBLE);
		}
		initClickListener();

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// refreshView is null until onCreateView has run, and once it is set channelAdapter
			// exists too. With a network the panel shows only while the grid is still empty, for
			// example after a failed first fetch; with no network its state is left unchanged.
			if (NetWorkStatue()&& refreshView != null) {
				if (channelAdapter.getCount()> 0) {
					refreshView.setVisibility(View.GONE);
				} else {
					refreshView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	Handler getLiveHandler;
	Handler getDemandHandler;

	private void initHandler() {
		getLiveHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// "servlet" is the success flag that sendMessage puts in the bundle.
				boolean result = msg.getData().getBoolean("servlet");
				if(result){
					if(livingData.size()>0){
						livingAdapter = new ChannelCategoryAdapter(
								getActivity(), livingData);
						livingGridView.setAdapter(livingAdapter);
					}
				}

			}
		};
		getDemandHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				boolean result = msg.getData().getBoolean("servlet");
				// Clearing the flag on any result, success or failure, lets the next call to
				// initChannelGridView start a fetch.
				isInit=false;
				if(result){
					if(channelData.size()>0){
						channelAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

	/**
	 * 判断网络状态
	 * 
	 * @return boolean
	 */
	protected boolean NetWorkStatue() {
		boolean netstatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		// False when there is no active network; otherwise whether the active network is
		// available.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netstatus = connectivityManager.getActiveNetworkInfo()
					.isAvailable();
		}
		return netstatus;
	}
	private void initLivingGridView() {
		livingData=new ArrayList<ChannelCategory>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray result = null;
					 result = (JSONArray) InterfaceUtils.getStaticFile(
							getActivity(),
						"http://media.example/portal/480/zb/index.json",2);
					if (null != result && result.length() > 0) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject temp = result.getJSONObject(i);
							ChannelCategory item = new ChannelCategory();
							// optString gives an empty string for a missing key, so a partial
							// entry still adds an item with blank fields.
							item.setChannelId(temp.optString("liveid"));
							item.setTitle(temp.optString("livetitle"));
							item.setIco(temp.optString("preview"));
							item.setPath(temp.optString("title"));
							livingData.add(item);
						}
						sendMessage(getLiveHandler, true);
					}
					sendMessage(getLiveHandler, false);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(getLiveHandler, false);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(getLiveHandler, false);
				} 
			}
		}).start();
	}

	private void initChannelGridView() {
		if(!isInit){
		isInit=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray result = null;
					 result = (JSONArray) InterfaceUtils.getStaticFile(getActivity(), 
							 "http://media.example/portal/480/ppb/kkkhd/whq/sy/pdfl/index.json",2);
					if (null != result && result.length() > 0) {
						// Items are collected in a local list off the main thread. The swap into
						// channelData is posted to getDemandHandler before the success message, so
						// the queue runs it first and the list is already replaced when
						// notifyDataSetChanged runs.
						final ArrayList<ChannelCategory> items = new ArrayList<ChannelCategory>();
						for (int i = 0; i < result.length(); i++) {
							JSONObject temp = result.getJSONObject(i);
							ChannelCategory item = new ChannelCategory();
							String id= temp.optString("id");
							item.setChannelId(id);
							item.setTitle(temp.optString("title"));
							item.setIco(temp.optString("newicon"));
							item.setPath(temp.optString("path"));
							// isGame is stored as isOther; the click listener reads it: "1" opens
							// the game screen and "2" opens the vote list.
							String isOther=temp.optString("isGame");
							item.setIsOther(isOther);
							items.add(item);
						}
						getDemandHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									channelData.removeAll(channelData);
								} catch (Exception e) {
									return;
								}
								channelData.addAll(items);
							}
						});
						sendMessage(getDemandHandler, true);
					}
					sendMessage(getDemandHandler, false);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(getDemandHandler, false);
				}catch (IOException e) {
					e.printStackTrace();
					sendMessage(getDemandHandler, false);
				} 
			}
		}).start();
		}
	}

	private void initClickListener() {
		channelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!NetWorkStatue()) {
					CommonActivity.showToast(getActivity(),
							R.string.net_error);
					return;
				} else {
					ChannelCategory channelCategory = (ChannelCategory) parent
							.getItemAtPosition(position);
					// A category with a path opens ChannelDetailActivity with its path and title.
					// One without a path is routed by isOther: "1" runs Game_stasic and then opens
					// GameActivity, "2" opens VoteListTodayActivity, and any other value does
					// nothing.
					if(StringUtils.isBlank(channelCategory.getPath())){
						if("1".equals(channelCategory.getIsOther())){
							Game_stasic game_stasic=new Game_stasic();
							game_stasic.execute();
							Intent intent = new Intent();
							intent.setClass(getActivity(), GameActivity.class);
							getActivity().startActivity(intent);
						}else if("2".equals(channelCategory.getIsOther())){
							Intent intent = new Intent();
							intent.setClass(getActivity(), VoteListTodayActivity.class);
							getActivity().startActivity(intent);
						}
					}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(), ChannelDetailActivity.class);
					intent.putExtra("path", channelCategory.getPath());
					intent.putExtra("title", channelCategory.getTitle());
					startActivity(intent);
					}
				}
			}
		});

		livingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!NetWorkStatue()) {
					CommonActivity.showToast(getActivity(),
							R.string.net_error);
					return;
				} else {
					final ChannelCategory channelCategory = (ChannelCategory) parent
							.getItemAtPosition(position);
					// A live item with no channel id cannot be looked up, so a toast is shown
					// instead of a request.
					if (null == channelCategory
							|| StringUtils.isBlank(channelCategory
									.getChannelId())) {
						CommonActivity.showToast(
								getActivity(),
								getActivity().getResources().getString(
										R.string.init_data_error));
						return;
					}
					// The play-info lookup is network I/O, so it runs on a new thread instead of
					// the click callback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String liveId = channelCategory.getChannelId();
								JSONObject temp = InterfaceUtils
										.mobileLivePlayInfo(getString(R.string.domain_url)+getString(R.string.interface_url), getDemandHandler, liveId);
								// Only a reply whose msg equals "OK", ignoring case, starts
								// playback. The last entry of info.videos is played; with three
								// videos that is index 2. Its playUrl becomes the intent data, and
								// the path, id and live flag "1" are passed as extras.
								if (temp.has("msg") && "OK".equalsIgnoreCase(temp.optString("msg"))) {
									JSONObject jLive = temp.optJSONObject("info");
									if(jLive.has("videos")){
										JSONArray jVideos=jLive.optJSONArray("videos");
										if(null!=jVideos&&jVideos.length()>0){
											int size=jVideos.length();
											JSONObject jVideo=jVideos.getJSONObject(size-1);
											Intent intent = new Intent(getActivity(),VideoPlayingActivity.class);
											intent.setData(Uri.parse(jVideo.optString("playUrl")));
											intent.putExtra("resourceName",channelCategory.getPath());
											intent.putExtra("objectId", liveId);
											intent.putExtra("isLiving", "1");
											getActivity().startActivity(intent);
										}
									}
									sendMessage(getDemandHandler, true);
								}
								sendMessage(getDemandHandler, false);
							} catch (IOException e) {
								e.printStackTrace();
								sendMessage(getDemandHandler, false);
							} catch (JSONException e) {
								e.printStackTrace();
							} 
						}
					}).start();
				}
			}
		});
		// The button is hidden, but its listener is still attached, so making the view visible
		// again makes it work.
		addChannelImageView.setVisibility(View.GONE);
		addChannelImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetWorkStatue()) {
					CommonActivity.showToast(getActivity(),
							R.string.net_error);
					return;
				} else {
					Intent intent = new Intent(getActivity(),ChooseChannelActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	Dialog waitDialog;

	/**
	 * Wraps the flag in a Bundle under "servlet", the key both handlers read. A null handler is
	 * skipped, which covers a thread reporting before initHandler has run.
	 */
	private void sendMessage(Handler handler, boolean flag) {
		if (null != handler) {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("servlet", flag);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onResume() {
		// Every resume fetches the categories again unless a fetch is still running.
		initChannelGridView();
		super.onResume();
		// The umeng resume and pause calls are paired across onResume and onPause so each visible
		// period is recorded as a session.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}

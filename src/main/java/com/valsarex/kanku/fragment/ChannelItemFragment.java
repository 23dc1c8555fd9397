/*
 * Shows one channel's video list, with an optional banner header, loaded from two paths passed in
 * as fragment arguments. onActivityCreated reads the paths, adds the header, records the screen
 * density and creates the handler before starting the load. initFirstValue fetches and parses the
 * JSON on a worker thread, replaces dataList, and posts a flag to getCommentHandler. On the main
 * thread the handler schedules a "closeChannelWater" broadcast and attaches an adapter when data
 * arrived.
 */
package com.valsarex.kanku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.R;
import com.valsarex.kanku.adapter.ListViewChannelNewAdapter;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.entity.FXJsonUtil;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.view.IndexHeadView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelItemFragment extends Fragment {
	String advPath;
	String videoPath;
	float density;
	ListView listView;
	IndexHeadView headView;
	private ListViewChannelNewAdapter listViewAdapter;
	/**
	 * Replaced as a whole by the worker thread before it sends its message, so the handler reads
	 * the new list.
	 */
	private List<FXJson> dataList = new ArrayList<FXJson>();
	Activity thisActivity;

	/**
	 * Values are set as fields and also kept as fragment arguments, so a fragment recreated by
	 * the system still loads its header and list.
	 */
	public ChannelItemFragment getInstance(String advPath, String videoPath) {
		ChannelItemFragment instance = new ChannelItemFragment();
		instance.advPath = advPath;
		instance.videoPath = videoPath;
		Bundle args = new Bundle();
		args.putString("advPath", advPath);
		args.putString("videoPath", videoPath);
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.channel_detail, container, false);
		listView = (ListView) rootView.findViewById(R.id.gridView);
		// 取消 ListView 底部渐变颜色
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		thisActivity = getActivity();
		Bundle args = getArguments();
		// Values from the arguments overwrite the fields when arguments exist. A blank advPath
		// skips the header, and a blank videoPath skips the load, leaving the list without an
		// adapter.
		if (args != null) {
			advPath = args.getString("advPath");
			videoPath = args.getString("videoPath");
		}
		if (StringUtils.isNotBlank(advPath)) {
			headView = new IndexHeadView(thisActivity, advPath, false);
			// The header is added here, before the handler sets the adapter.
			listView.addHeaderView(headView);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Density is read once here and passed to the adapter so it can size its items.
		density = dm.density;
		initHandler();
		if (StringUtils.isNotBlank(videoPath)) {
				initFirstValue(videoPath);
		}
	}

	Handler getCommentHandler;

	private void initHandler() {
		getCommentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				boolean result = msg.getData().getBoolean("servlet");
				// On every result, success or failure, a "closeChannelWater" broadcast goes out
				// 500 ms later through the application context.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						thisActivity.getApplicationContext().sendBroadcast(
								new Intent("closeChannelWater"));
					}
				}, 500);
				// The adapter is created only for a successful load with at least one item;
				// otherwise the list keeps no adapter.
				if (result && dataList.size() > 0) {
					listViewAdapter = new ListViewChannelNewAdapter(thisActivity,
							dataList, density, headView);
					listView.setAdapter(listViewAdapter);
				}
			}
		};
	}

	/**
	 * 加载数据
	 */
	public void initFirstValue( final String videoPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray result = null;
					result = (JSONArray) InterfaceUtils.getStaticFile(
							thisActivity, videoPath,2);
					// The raw array is wrapped in FXJson, and FXJsonUtil.initChannelData turns it
					// into the list the adapter shows.
					dataList = FXJsonUtil.initChannelData(new FXJson(result));
					sendMessage(getCommentHandler, true);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(getCommentHandler, false);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(getCommentHandler, false);
				} 
			}
		}).start();
	}

	/**
	 * Puts the flag in a Bundle under "servlet", which getCommentHandler reads; a null handler
	 * sends nothing.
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// thisActivity is set in onActivityCreated, which runs before onResume.
		MobclickAgent.onResume(thisActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(thisActivity);
	}
}

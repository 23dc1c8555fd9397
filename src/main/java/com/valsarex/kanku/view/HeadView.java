/*
 * Shows a swipeable ad banner with a row of dot indicators and a caption. The constructor inflates
 * the layout, wires listeners and an empty adapter, then starts a background thread that downloads
 * the ad list from advPath. That thread reports through a Handler created on the constructing
 * thread, and only a success message copies the ads into the adapter and builds one dot per ad.
 * Selecting an item lights its dot and shows its converted title; clicking opens the video detail
 * screen.
 */
package com.valsarex.kanku.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarex.android.widget.AdGallery;
import com.valsarex.kanku.R;
import com.valsarex.kanku.VideoDetailActivity;
import com.valsarex.kanku.adapter.IndexAdGalleryAdapter;
import com.valsarex.kanku.entity.RecommendAdv;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadView extends FrameLayout {

	private Context context;
	private LayoutInflater inflater;
	AdGallery gallery;
	LinearLayout viewGroup;
	TextView adText;
	IndexAdGalleryAdapter adApter;
	private List<RecommendAdv> adList;
	Handler getAdvHandler;

	/**
	 * Index of the dot currently lit, so the next selection can turn it off.
	 */
	private int lastSelectedIndex = 0;


	public HeadView(Activity context,String advPath) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView must run first because the listeners and adapter setup use the gallery it
		// finds.
		initView();
		initHandler();
		initListener();
		adApter = new IndexAdGalleryAdapter(context);
		gallery.setFocusable(true);
		adList = new ArrayList<RecommendAdv>();
		gallery.setAdapter(adApter);
		initData(advPath);

	}

	private void initView() {
		inflater.inflate(R.layout.head_view, this);
		gallery = (AdGallery) findViewById(R.id.gallery_id);
		viewGroup = (LinearLayout) findViewById(R.id.indexlayout_id);
		adText = (TextView) findViewById(R.id.imgText);
	}

	private void initHandler() {
		// Created in the constructor, so its messages are handled on the looper of the thread that
		// built the view, letting setAdContent change views.
		getAdvHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				// A false result, from an empty or failed download, leaves the banner as it was.
				boolean result = data.getBoolean("servlet");
				if (result) {
					setAdContent(adList);
				}
			}
		};

	}

	private void initListener() {

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (adList.size() > 0) {
					// Gallery positions are reduced modulo the ad count, so with 3 ads position 7
					// maps to ad 1.
					arg2 = arg2 % adList.size();
					RecommendAdv adv = adList.get(arg2);
					Intent intent = new Intent();
					intent.setClass(context, VideoDetailActivity.class);
					intent.putExtra("id", adv.getId());
					intent.putExtra("title", adv.getTitle());
					intent.putExtra("down", adv.getDown());
					context.startActivity(intent);
				}
			}

		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (adList.size() > 0) {
					arg2 = arg2 % adList.size();
					ImageView img = (ImageView) viewGroup
							.getChildAt(lastSelectedIndex);
					if (img != null) {
						img.setImageResource(R.drawable.point_off);
					}
					img = (ImageView) viewGroup.getChildAt(arg2);
					if (img != null) {
						img.setImageResource(R.drawable.point_on);
					}
					String desc = adList.get(arg2).getTitle();
					if (adText != null && context != null
							&& context.getAssets() != null) {
						adText.setTypeface(Typeface.createFromAsset(context
								.getAssets(), "Fonts/UKIJTuT.ttf"));
						// The title goes through BasicToEnlarge, which appends a space before
						// converting.
						adText.setText(new BasicToEnlarge(desc).ToEnlarge());
					}
					lastSelectedIndex = arg2;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void initData(final String advPath) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray result = (JSONArray) InterfaceUtils
							.getStaticFile(context,advPath,2);
					if (result != null && result.length() > 0) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject temp = result.getJSONObject(i);
							RecommendAdv video = new RecommendAdv();
							// Entries without a non-empty video array are skipped; only the first
							// video's id is used.
							JSONArray jVideo = temp.optJSONArray("video");
							if (jVideo != null && jVideo.length() > 0) {
								video.setId(jVideo.optJSONObject(0).optString(
										"id"));
								video.setTitle(temp.optString("title"));
								video.setPreview(temp.optString("icon"));
								video.setDown(temp.optString("down"));
								adList.add(video);
							}
						}
						sendMessage(getAdvHandler, true);
					}
					sendMessage(getAdvHandler, false);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(getAdvHandler, false);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(getAdvHandler, false);
				}

			}
		});
		thread.start();

	}

	// 设置广告内容
	private void setAdContent(List<RecommendAdv> dataList) {
		if (dataList != null) {
			adList = dataList;
			// 更换apter数据源
			adApter.getList().clear();
			adApter.getList().addAll(dataList);
			adApter.notifyDataSetChanged();
			// 添加广告内容索引
			addIndex();
		}
	}

	// 添加广告索引，一张广告添加一个点
	private void addIndex() {
		if (adList != null && adList.size() > 0) {
			// 移除view
			viewGroup.removeAllViews();
			for (int i = 0; i < adList.size() && context != null; i++) {
				// 构建索引view
				ImageView image = new ImageView(context);
				// Dot i has view id i and child index i, matching the reduced gallery position
				// used in onItemSelected.
				image.setId(i);
				image.setLayoutParams(new Gallery.LayoutParams(20, 20));
				image.setPadding(5, 5, 5, 0);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(R.drawable.point_off);
				viewGroup.addView(image);
			}
		}
	}

	// 发送消息，true为成功，false为失败
	private void sendMessage(Handler handler, boolean result) {
		// A null handler means no message is sent.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			// The "servlet" key is the one the handler reads back.
			b.putBoolean("servlet", result);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}

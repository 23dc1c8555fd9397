/*
 * Builds the games page in code, fetches the store list on a background thread in load, and fills
 * the banners and list in show on the UI thread. PackageAdapter sends its download progress to
 * mainHandler, which shows it in a status line above the list and refreshes the list when a
 * download ends.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.valsarex.common.CommonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Games page: banners (ImagePagerAdapter) over the list of games of the store
 * (R.string.app_store_url, form ac=list), each with its download or open button
 * (PackageAdapter); a tap on a game opens its DetailActivity.
 */
public class GameActivity extends CommonActivity<GameActivity> {

	private ViewPager banners;
	private ListView listView;
	private TextView status;

	/**
	 * Download progress of PackageAdapter: 0 started, 1 percent "R", 2 done.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				status.setVisibility(View.VISIBLE);
				status.setText(msg.getData().getString("N"));
				break;
			case 1:
				status.setText(msg.getData().getString("N") + " " + msg.getData().getInt("R") + "%");
				break;
			case 2:
				status.setVisibility(View.GONE);
				// The package query runs before the list is redrawn.
				Helper.QueryPackages(GameActivity.this);
				if (listView.getAdapter() != null) {
					((PackageAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.korkGame);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		banners = new ViewPager(this);
		layout.addView(banners, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(150)));
		status = new TextView(this);
		status.setVisibility(View.GONE);
		layout.addView(status);
		listView = new ListView(this);
		// Height 0 with weight 1 lets the list take all the height left under the banners and the
		// status line.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GameActivity.this, DetailActivity.class);
				// The row id the adapter reports is sent as the AppId that DetailActivity reads.
				intent.putExtra("AppId", String.valueOf(id));
				startActivity(intent);
			}
		});
		load();
	}

	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = Http.initParams();
				params.put("ac", "list");
				// The request runs off the UI thread; show then runs on it.
				final JSONObject result = Http.httpPostToSH(getRes(R.string.app_store_url), params);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						show(result);
					}
				});
			}
		}).start();
	}

	private void show(JSONObject result) {
		JSONArray list = result.optJSONArray("list");
		// Without a list nothing is shown, not even the banners, and an error toast appears.
		if (list == null) {
			showToast(this, R.string.init_data_error);
			return;
		}
		List<ImageData> images = new ArrayList<ImageData>();
		JSONArray bannerArray = result.optJSONArray("banners");
		// Each banner keeps its image, title, app id and jump URL; a missing banners array leaves
		// the pager empty.
		for (int i = 0; bannerArray != null && i < bannerArray.length(); i++) {
			JSONObject item = bannerArray.optJSONObject(i);
			ImageData data = new ImageData();
			data.ImageUrl = item.optString("ImageUrl");
			data.Title = item.optString("Title");
			data.AppId = item.optString("AppId");
			data.JumpToUrl = item.optString("JumpToUrl");
			images.add(data);
		}
		banners.setAdapter(new ImagePagerAdapter(this, images));
		// The pager is hidden when there are no banners, so the list moves up.
		banners.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
		// The list is reparsed from org.json into Gson, the form PackageAdapter takes.
		JsonArray apps = new JsonParser().parse(list.toString()).getAsJsonArray();
		listView.setAdapter(new PackageAdapter(this, apps, mainHandler));
	}
}

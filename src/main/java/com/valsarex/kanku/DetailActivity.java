/*
 * Shows one store game: onCreate builds the views in code, load fetches the game's info on a
 * background thread, and show fills the views on the UI thread. The download row reuses
 * PackageAdapter with a one-element list and sends its progress to mainHandler, which shows it in
 * the status line.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsarex.common.CommonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * One game of the store (extra "AppId", form ac=detail&id=...): its download row, description and
 * screenshots; a screenshot opens ImageViewer on all of them.
 */
public class DetailActivity extends CommonActivity<DetailActivity> {

	private ListView appRow;
	private TextView description;
	private LinearLayout shots;
	private TextView status;

	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 2 means the download finished: the status line is hidden and the package list
			// is queried again before the row is redrawn.
			if (msg.what == 2) {
				status.setVisibility(View.GONE);
				Helper.QueryPackages(DetailActivity.this);
				if (appRow.getAdapter() != null) {
					((PackageAdapter) appRow.getAdapter()).notifyDataSetChanged();
				}
			} else {
				status.setVisibility(View.VISIBLE);
				// Other codes show the name "N"; code 1 adds the percentage "R", e.g. the name
				// followed by " 40%".
				status.setText(msg.getData().getString("N") + (msg.what == 1 ? " " + msg.getData().getInt("R") + "%" : ""));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scroll = new ScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		appRow = new ListView(this);
		// The list gets a fixed 90dp height for its one row because it sits inside a ScrollView.
		layout.addView(appRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(90)));
		status = new TextView(this);
		status.setVisibility(View.GONE);
		layout.addView(status);
		description = new TextView(this);
		layout.addView(description);
		HorizontalScrollView shotScroll = new HorizontalScrollView(this);
		shots = new LinearLayout(this);
		shotScroll.addView(shots);
		layout.addView(shotScroll);
		scroll.addView(layout);
		setContentView(scroll);
		load(getIntent().getStringExtra("AppId"));
	}

	private void load(final String appId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = Http.initParams();
				params.put("ac", "detail");
				params.put("id", appId);
				// The request runs off the UI thread; only show touches views.
				final JSONObject result = Http.httpPostToSH(getRes(R.string.app_store_url), params);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						show(result.optJSONObject("info"));
					}
				});
			}
		}).start();
	}

	private void show(JSONObject info) {
		// No info object, as after a failed request, shows an error toast and leaves the views
		// empty.
		if (info == null) {
			showToast(this, R.string.init_data_error);
			return;
		}
		setTitle(info.optString("AppName"));
		JsonArray row = new JsonArray();
		// The org.json object is reparsed as Gson and wrapped in a one-element array, because
		// PackageAdapter takes a Gson list.
		row.add(new JsonParser().parse(info.toString()));
		appRow.setAdapter(new PackageAdapter(this, row, mainHandler));
		description.setText(info.optString("Description"));
		JSONArray images = info.optJSONArray("Images");
		// A missing Images array gives zero URLs, so no screenshots are added.
		final String[] urls = new String[images == null ? 0 : images.length()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = images.optString(i);
			final String url = urls[i];
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			// Each screenshot is 200dp tall; adjustViewBounds keeps its proportions for the width.
			shots.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(200)));
			ImageLoader.getInstance().displayImage(url, image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DetailActivity.this, ImageViewer.class);
					// All screenshot URLs go along, with Url naming the tapped one.
					intent.putExtra("DisplayImages", urls);
					intent.putExtra("Url", url);
					startActivity(intent);
				}
			});
		}
	}
}

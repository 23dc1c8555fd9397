/*
 * Fetches the viewer's watch history once when the screen opens and shows it in a list. The
 * request and JSON parsing run in the Runnable given to ProcessUtils.excute. publishRows posts the
 * parsed rows back through getPlayHistoryHandler, and only there are they added to listItem, the
 * list the HistoryAdapter is built on. The same handler is given to the adapter, so a message
 * whose "servlet" flag is true refreshes the list. A failed request, an unsuccessful reply or an
 * empty list each end in a toast instead of rows.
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
import com.valsarex.kanku.adapter.HistoryAdapter;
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

public class WatchHistoryActivity extends CommonActivity<WatchHistoryActivity> {
	private ListView listView;
	HistoryAdapter adapter;
	List<Map> listItem;
	private CommonActivity activity;

	Handler getPlayHistoryHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_history);

		TextView headTitle = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.back_button);
		headTitle.setText(new BasicToEnlarge(getRes(R.string.watch_history_title)).ToEnlarge());
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));//设置字体样式

		listView = (ListView) findViewById(R.id.history_list);
		activity = this;
		// initHandler must run before initView, because the adapter is built with
		// getPlayHistoryHandler and publishRows posts through it; a null handler at that point
		// would throw.
		initHandler();
		initClickListener();
		initView();
	}

	private void initHandler() {
		getPlayHistoryHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Messages without a "servlet" entry read as false and are ignored.
				boolean t = msg.getData().getBoolean("servlet");
				if (t) {
					adapter.notifyDataSetChanged();
				}
			};
		};
	}

	private void initView() {
		// Rows are parsed on the background Runnable and added to listItem on the main thread,
		// which then calls notifyDataSetChanged.
		listItem = new ArrayList<Map>();
		adapter = new HistoryAdapter(this, listItem, activity.getUrl(R.string.interface_url), getPlayHistoryHandler);
		listView.setAdapter(adapter);
		ProcessUtils.excute(WatchHistoryActivity.this, 1,
				getRes(R.string.collect_waiting), new Runnable() {
					@Override
					public void run() {
						final List<Map> rows = new ArrayList<Map>();
						JSONObject object;
						try {
							object = InterfaceUtils.historyList(activity.getUrl(R.string.interface_url), null, "1", 20, 0);
							// The progress dialog closes as soon as the request returns, before
							// parsing; an IOException from the request closes it in its catch.
							closeProgressDialog();
							if (InterfaceUtils.isSuccess(object)) {
								JSONArray objectList = object.optJSONArray("info");
								if (objectList.length() <= 0) {
									showToast(WatchHistoryActivity.this,getRes(R.string.have_no_history),true);
								}else{
									for (int i = 0; i < objectList.length(); i++) {
										Map map = new HashMap();
										JSONObject item = objectList.getJSONObject(i);
										// Fields are copied under fixed keys, with contentId
										// stored as objectId; optString yields an empty string for
										// any missing field.
										map.put("objectId", item.optString("contentId"));
										map.put("title", item.optString("title"));

										// cover is itself a JSON string that is parsed again; a
										// malformed one throws JSONException, and the rows added
										// so far are still shown.
										JSONObject image = new JSONObject(item.optString("cover")).optJSONObject("image");
										// A cover without an "image" object gives an empty cover
										// value rather than failing the row; otherwise its M0
										// entry is used.
										map.put("cover", image != null ? image.optString("M0") : "");
										map.put("playedtime",item.optString("playedtime"));
										map.put("indexid", item.optString("indexid"));
										map.put("seriescount", item.optString("seriescount"));
										rows.add(map);
									}
									// Rows are collected in a local list and handed over in one
									// batch, so listItem is only changed on the main thread.
									publishRows(rows);
								}
							}else{
								showToast(WatchHistoryActivity.this,getRes(R.string.collect_no_login),true);
							}
						
						} catch (IOException e) {
							e.printStackTrace();
							closeProgressDialog();
							showToast(WatchHistoryActivity.this,getRes(R.string.common_net_fail),true);
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure shows no toast; whatever rows were collected before
							// it, possibly none, are still published.
							publishRows(rows);
						}
					}
				});
	}

	private void publishRows(final List<Map> rows) {
		getPlayHistoryHandler.post(new Runnable() {
			@Override
			public void run() {
				// Appending and notifying happen in the same main-thread step, so the adapter
				// never sees listItem change without being told.
				listItem.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void initClickListener() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}

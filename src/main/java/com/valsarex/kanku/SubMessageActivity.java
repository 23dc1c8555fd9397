/*
 * Lists messages of one type read through MsgDBHelper, with the type taken from the launching
 * intent's type extra, 0 when absent. onCreate sets the header title for types 0 to 3 and builds
 * the adapter, and onResume runs the same query again so the list is reloaded each time the
 * activity returns to the front. Tapping a row passes that Msg on to MessageDetailActivity.
 */
package com.valsarex.kanku;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.adapter.SubMessageListAdapter;
import com.valsarex.kanku.database.MsgDBHelper;
import com.valsarex.kanku.entity.Msg;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.util.List;

public class SubMessageActivity extends CommonActivity<SubMessageActivity> {
	private ListView listView;

	private SubMessageListAdapter adapter;
	private MsgDBHelper systemSetDBHelper = new MsgDBHelper(this);

	/**
	 * Message type from the intent; a value outside 0 to 3 leaves the layout's own title text.
	 */
	private int type;
	/**
	 * Rows the adapter currently shows; the click handler indexes it by position, so it is
	 * replaced together with the adapter data.
	 */
	private List<Msg> count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sub_message);

		TextView headTitle = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.back_button);
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			headTitle.setText(new BasicToEnlarge(getRes(R.string.submessage_title)).ToEnlarge());
		}
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

		if (type == 1) {
			headTitle.setText(new BasicToEnlarge(getRes(R.string.submessage_1_title)).ToEnlarge());
		}
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

		if (type == 2) {
			headTitle.setText(new BasicToEnlarge(getRes(R.string.submessage_2_title)).ToEnlarge());
		}
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

		if (type == 3) {
			headTitle.setText(new BasicToEnlarge(getRes(R.string.submessage_3_title)).ToEnlarge());
		}
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

		listView = (ListView) findViewById(R.id.listView);

		initView();

		initClickListener();
	}

	/**
	 * 初始化页面内容
	 */
	public void initView() {
		// 初始化各个东西
		adapter = new SubMessageListAdapter(this);
		// Same query arguments as onResume, so both loads show the same set.
		count = systemSetDBHelper.queryMsg(type, -1, 0, 30);
		adapter.setData(count);
		listView.setAdapter(adapter);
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Msg object = count.get(position);
				// The chosen Msg is put on requestIntent under data before pushActivity opens
				// MessageDetailActivity.
				requestIntent.putExtra("data", object);
				pushActivity(MessageDetailActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first display queries twice; adapter is
		// non-null here because initView has already run.
		count = systemSetDBHelper.queryMsg(type, -1, 0, 30);
		adapter.setData(count);
		adapter.notifyDataSetChanged();
	}
}

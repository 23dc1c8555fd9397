package com.valsarex.common.service;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

/**
 * Receives the progress messages of one download (what 1, with "size" or "end") and redraws the
 * list that shows it, once a list has been attached.
 */
public class UiHandler extends Handler {

	private int fileSize;
	private BaseAdapter adapter;

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

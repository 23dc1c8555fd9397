/*
 * Lists subscription messages from Msg objects supplied through setData. Each row shows an
 * envelope icon chosen by read state, plus a title and description parsed from the message's JSON
 * content. getDate substitutes an empty list while no data is set, so getCount returns 0 before
 * setData is called.
 */
package com.valsarex.kanku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsarex.kanku.R;
import com.valsarex.kanku.entity.Msg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubMessageListAdapter extends android.widget.BaseAdapter {

	private LayoutInflater mInflater;
	private List<Msg> listItem;
	private Context context;

	public SubMessageListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return getDate() != null ? getDate().size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View finalConvertView = convertView;
		finalConvertView = mInflater.inflate(R.layout.list_item_submsg, null);

		TextView title = (TextView) finalConvertView
				.findViewById(R.id.history_name);

		TextView text = (TextView) finalConvertView
				.findViewById(R.id.history_now);

		ImageView img = (ImageView) finalConvertView
				.findViewById(R.id.history_img);

		// getRead 0 selects msg and 1 selects msg_open; any other value leaves the image as
		// inflated.
		int isOpen = getDate().get(position).getRead();

		if (isOpen == 0) {
			img.setImageResource(R.drawable.msg);
		}

		if (isOpen == 1) {
			img.setImageResource(R.drawable.msg_open);
		}

		String contents = getDate().get(position).getContent();

		try {
			// The content must be a JSON object string. If parsing fails, the stack trace is
			// printed and both text views keep their layout text, while absent keys do not throw.
			JSONObject desc = new JSONObject(contents);
			String desc_title = desc.optString("title");
			title.setText(desc_title);
			String desc_desc = desc.optString("description");
			text.setText(desc_desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return finalConvertView;
	}

	/**
	 * Replaces a null list, including one passed to setData, with a new empty list, which a later
	 * setData call overwrites.
	 */
	private List<Msg> getDate() {

		if (listItem == null) {
			listItem = new ArrayList<Msg>();
		}
		return listItem;
	}

	public void setData(List<Msg> data) {
		this.listItem = data;
	}

}

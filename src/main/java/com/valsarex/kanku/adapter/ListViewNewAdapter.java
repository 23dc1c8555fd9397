/*
 * Binds a list of FXJson records to rows of the index list layout, where each row shows either one
 * channel title or up to three video thumbnails. getView picks the row kind from the record's
 * isChanel flag, fills the matching panel and hides the other one. It also attaches click
 * listeners that call toChanel or toVideo to open a detail screen. The context and inflater fields
 * are inherited from the package's BaseAdapter, and imageDownloader loads every preview with
 * default_img as its placeholder.
 */
package com.valsarex.kanku.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarex.fximgload.ImageDownloader;
import com.valsarex.kanku.ChannelDetailActivity;
import com.valsarex.kanku.NewVideoDetailActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.util.FontManager;
import com.valsarex.kanku.util.ViewHolder;

import java.util.List;

public class ListViewNewAdapter extends BaseAdapter {

	ImageDownloader imageDownloader;
	/**
	 * The caller's list is kept by reference, so getCount, getView and the click handlers all read
	 * its current contents.
	 */
	private List<FXJson> mylocationList;

	public ListViewNewAdapter(Activity context,
			List<FXJson> locationList) {
		this.context = context;
		this.mylocationList = locationList;
		inflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader(context, R.drawable.default_img);
	}

	@Override
	public int getCount() {
		return mylocationList.size();
	}

	@Override
	public Object getItem(int position) {
		return mylocationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id follows the index rather than the record when records
		// are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fonts are applied only to freshly inflated rows; a recycled convertView went through
		// this step when it was first created.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item, null);

			FontManager.infoApplicationFont(context);
			FontManager.changeFonts(convertView);

		}
		FXJson itemData = mylocationList.get(position);
		// A recycled row may have shown either kind before, so each branch sets the visibility of
		// both panels instead of relying on the layout defaults.
		if (itemData.getBoolean("isChanel")) {

			View isChanelPanel = ViewHolder.get(convertView,
					R.id.isChanelPanel);
			isChanelPanel.setVisibility(View.VISIBLE);

			View isVideoPanel = ViewHolder.get(convertView,
					R.id.isVideoPanel);
			isVideoPanel.setVisibility(View.GONE);

			TextView channelname = (TextView) ViewHolder.get(convertView,
					R.id.channel_name);
			channelname.setText(itemData.getStr("title"));

			// The listener looks the record up again by position when tapped, so it uses whatever
			// record sits at that index then, not the itemData bound here.
			isChanelPanel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toChanel(mylocationList.get(position));
				}
			});
		} else {

			View isChanelPanel = ViewHolder.get(convertView,
					R.id.isChanelPanel);
			isChanelPanel.setVisibility(View.GONE);

			View isVideoPanel = ViewHolder.get(convertView,
					R.id.isVideoPanel);
			isVideoPanel.setVisibility(View.VISIBLE);

			TextView textOne = (TextView) ViewHolder.get(convertView, R.id.textOne);
			TextView textTwo = (TextView) ViewHolder.get(convertView, R.id.textTwo);
			TextView textThree = (TextView) ViewHolder.get(convertView,
					R.id.textThree);

			ImageView imgOne = (ImageView) ViewHolder.get(convertView, R.id.imgOne);
			ImageView imgTwo = (ImageView) ViewHolder.get(convertView, R.id.imgTwo);
			ImageView imgThree = (ImageView) ViewHolder.get(convertView,
					R.id.imgThree);

			// A video row holds its sub-records under the keys 1, 2 and 3, one per thumbnail slot,
			// each read for hasData, shortTitle and preview.
			FXJson id1 = itemData.getFX("1");
			FXJson id2 = itemData.getFX("2");
			FXJson id3 = itemData.getFX("3");

			View panelOne = ViewHolder.get(convertView, R.id.panelOne);
			if (id1.getBoolean("hasData") == true) {
				panelOne.setVisibility(View.VISIBLE);

				textOne.setText(id1.getStr("shortTitle"));
				imageDownloader.cleanDownload(id1.getStr("preview"), imgOne);
				imgOne.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toVideo(mylocationList.get(position).getFX("1"));
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
				panelOne.setVisibility(View.INVISIBLE);
			}

			View panelTwo = ViewHolder.get(convertView, R.id.panelTwo);
			if (id2.getBoolean("hasData") == true) {
				panelTwo.setVisibility(View.VISIBLE);

				textTwo.setText(id2.getStr("shortTitle"));
				imageDownloader.cleanDownload(id2.getStr("preview"), imgTwo);

				imgTwo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toVideo(mylocationList.get(position).getFX("2"));
					}
				});
			} else {
				panelTwo.setVisibility(View.INVISIBLE);
			}

			View panelThree = ViewHolder.get(convertView, R.id.panelThree);
			if (id3.getBoolean("hasData") == true) {
				panelThree.setVisibility(View.VISIBLE);

				textThree.setText(id3.getStr("shortTitle"));
				imageDownloader.cleanDownload(id3.getStr("preview"), imgThree);
				imgThree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toVideo(mylocationList.get(position).getFX("3"));
					}
				});
			} else {
				panelThree.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Opens NewVideoDetailActivity for one slot record, copying its string fields into extras;
	 * shortTitle travels under the key title and discrip under disc. FLAG_ACTIVITY_NEW_TASK is
	 * what Android requires when the starting context is not an Activity.
	 */
	public void toVideo(FXJson data) {
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(context, NewVideoDetailActivity.class);
		i.putExtra("id", data.getStr("id"));
		i.putExtra("title", data.getStr("shortTitle"));
		i.putExtra("contid", data.getStr("contid"));
		i.putExtra("recommend", data.getStr("recommend"));
		i.putExtra("type", data.getStr("type"));
		i.putExtra("subIds", data.getStr("subIds"));
		i.putExtra("down", data.getStr("down"));
		i.putExtra("disc", data.getStr("discrip"));
		context.startActivity(i);
	}

	/**
	 * Opens ChannelDetailActivity with the channel record's path and title; unlike toVideo, it
	 * adds no task flag.
	 */
	public void toChanel(FXJson data) {
		Intent intent = new Intent();
		intent.setClass(context, ChannelDetailActivity.class);
		intent.putExtra("path", data.getStr("path"));
		intent.putExtra("title", data.getStr("title"));
		context.startActivity(intent);
	}

}

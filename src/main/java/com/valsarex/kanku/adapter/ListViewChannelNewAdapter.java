/*
 * Shows FXJson rows in which each row holds up to three videos under the keys "1", "2" and "3".
 * Each video gets its own panel with a short title and preview image. A panel whose entry has
 * "hasData" false is made invisible but keeps its space in the layout. Tapping a preview image
 * sends that entry to toVideo, which opens NewVideoDetailActivity with the entry's fields as
 * extras. toChanel builds the matching ChannelDetailActivity intent from an entry's path and
 * title.
 */
package com.valsarex.kanku.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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

import java.util.List;

public class ListViewChannelNewAdapter extends BaseAdapter {

	private List<FXJson> mylocationList;
	ImageDownloader imageDownloader;
	float density;
	Activity activity;
	View headView;
	
	/**
	 * headView must not be null, since it is tagged "title" at once. The typeface and the image
	 * downloader, which uses default_img as its placeholder, are created once here and shared by
	 * all rows.
	 */
	public ListViewChannelNewAdapter(Activity context,
			List<FXJson> locationList, float density, View headView) {

		this.context = context;
		this.activity = context;
		this.headView = headView;
		this.headView.setTag("title");
		this.mylocationList = locationList;
		this.density = density;
		inflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader(context,R.drawable.default_img);
		textTypeface = Typeface.createFromAsset(context.getAssets(), "Fonts/UKIJTuT.ttf");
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

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The channel panel is hidden and the video panel shown only on first inflation; recycled
		// rows keep that state, and their fonts too.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_item, null);
			convertView.findViewById(R.id.isChanelPanel).setVisibility(View.GONE);
			convertView.findViewById(R.id.isVideoPanel).setVisibility(View.VISIBLE);
			FontManager.infoApplicationFont(context);
			FontManager.changeFonts(convertView);
		}
		// No holder is kept, so the six views are looked up again on every bind.
		TextView title1 = (TextView) convertView.findViewById(R.id.textOne);
		TextView title2 = (TextView) convertView.findViewById(R.id.textTwo);
		TextView title3 = (TextView) convertView.findViewById(R.id.textThree);
		
		
		ImageView image1 = (ImageView) convertView.findViewById(R.id.imgOne);
		ImageView image2 = (ImageView) convertView.findViewById(R.id.imgTwo);
		ImageView image3 = (ImageView) convertView.findViewById(R.id.imgThree);
		
		FXJson itemData = mylocationList
				.get(position);

		
		FXJson fx1 = itemData.getFX("1");
		FXJson fx2 = itemData.getFX("2");
		FXJson fx3 = itemData.getFX("3");
		
		// Each panel's visibility is set in both branches, so a recycled row never shows a panel
		// left from another item. A hidden panel keeps its image's old listener, but the panel is
		// invisible.
		if (fx1.getBoolean("hasData")) {
			convertView.findViewById(R.id.panelOne).setVisibility(View.VISIBLE);
			title1.setText(fx1.getStr("shortTitle"));
			imageDownloader.cleanDownload(fx1.getStr("preview"), image1);
			image1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The entry is fetched again by position when tapped instead of using fx1 from
					// bind time.
					toVideo(mylocationList.get(position).getFX("1"));
					
				}
			});
		} else {
			convertView.findViewById(R.id.panelOne).setVisibility(View.INVISIBLE);
		}
		
		if (fx2.getBoolean("hasData")) {
			convertView.findViewById(R.id.panelTwo).setVisibility(View.VISIBLE);
			title2.setText(fx2.getStr("shortTitle"));
			imageDownloader.cleanDownload(fx2.getStr("preview"), image2);
			image2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					toVideo(mylocationList.get(position).getFX("2"));				
				}
			});
		} else {
			convertView.findViewById(R.id.panelTwo).setVisibility(View.INVISIBLE);
		}
		
		if (fx3.getBoolean("hasData")) {
			convertView.findViewById(R.id.panelThree).setVisibility(View.VISIBLE);
			title3.setText(fx3.getStr("shortTitle"));
			imageDownloader.cleanDownload(fx3.getStr("preview"), image3);
			image3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					toVideo(mylocationList.get(position).getFX("3"));
					
				}
			});
		} else {
			convertView.findViewById(R.id.panelThree).setVisibility(View.INVISIBLE);
		}
		
		return convertView;

	}
	
	/**
	 * Every field is read with getStr, so "type" travels as a string, and the "discrip" field is
	 * sent under the extra name "disc".
	 */
	public void toVideo(FXJson data) {
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(context,
				NewVideoDetailActivity.class);
		i.putExtra("id", data.getStr("id"));
		i.putExtra("title",
				data.getStr("shortTitle"));
		i.putExtra("contid", data.getStr("contid"));
		i.putExtra("recommend", data.getStr("recommend"));
		i.putExtra("type", data.getStr("type"));
		i.putExtra("subIds", data.getStr("subIds"));
		i.putExtra("down", data.getStr("down"));
		i.putExtra("disc", data.getStr("discrip"));
		
		context.startActivity(i);
		
	}
	
	/**
	 * Opens the channel detail screen with the entry's "path" and "title", without
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public void toChanel(FXJson data) {

		Intent intent = new Intent();
		intent.setClass(context,
				ChannelDetailActivity.class);
		intent.putExtra("path", data.getStr("path"));
		intent.putExtra("title", data.getStr("title"));
		context.startActivity(intent);
	}
}

/*
 * Shows channel icons from a list of ChannelCategory, reusing rows through a ViewHolder and
 * downloading each icon at 75 by 75 with ImageDownloader. Each row layout has four alternative
 * sections, and the row's position decides which one is visible.
 */
package com.valsarex.kanku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsarex.common.imgdownload.ImageDownloader;
import com.valsarex.kanku.R;
import com.valsarex.kanku.entity.ChannelCategory;

import java.util.List;

public class ChannelCategoryAdapter extends BaseAdapter{
	private List<ChannelCategory> list;
	private Context context;
	ImageDownloader imageDownloader;
	
	public ChannelCategoryAdapter(Context context,List<ChannelCategory> list){
		this.list=list;
		this.context=context;
		imageDownloader=new ImageDownloader(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.channel_ico=(ImageView)convertView.findViewById(R.id.channel_ico);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Position 0 shows first, and positions 1 to 3 show top. Later multiples of four (4, 8,
		// 12) show left, and every other position shows other; for example, 6 gives other.
		if(position==0){
			hideAllAndShow(convertView, R.id.first);
		}else if(position<4){
			hideAllAndShow(convertView, R.id.top);
		}else if(position%4==0){
			hideAllAndShow(convertView, R.id.left);
		}else{
			hideAllAndShow(convertView, R.id.other);
		}
		imageDownloader.download(list.get(position).getIco(), viewHolder.channel_ico, 75, 75, 0);
		return convertView;
	}

	/**
	 * Hides all four sections and then shows the one with the given id, so the id should be one of
	 * those four.
	 */
	public void hideAllAndShow(View convertView,int id){
		convertView.findViewById(R.id.top).setVisibility(View.GONE);
		convertView.findViewById(R.id.first).setVisibility(View.GONE);
		convertView.findViewById(R.id.left).setVisibility(View.GONE);
		convertView.findViewById(R.id.other).setVisibility(View.GONE);
		convertView.findViewById(id).setVisibility(View.VISIBLE);
	}
	
	class ViewHolder {
		ImageView channel_ico;
		TextView channel_title;
	}
}

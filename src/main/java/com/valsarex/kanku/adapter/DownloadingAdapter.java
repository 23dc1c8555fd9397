/*
 * Shows download rows from a list of maps and lets the user either control each download or pick
 * rows for deletion. setEdittype switches between the two modes. In edit mode each row shows its
 * control button. In any other mode it shows a checkbox, and the checked rows are kept in deleteId
 * under the row's "id". getView binds each row's name, image, size text and "isStop" state, and
 * gives the row's UiHandler this adapter and the file size. A tap on the control button calls
 * DownloadUtils according to "isStop", then tells the fragment through onNotify that the list
 * changed.
 */
package com.valsarex.kanku.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsarex.common.DownloadUtils;
import com.valsarex.common.service.UiHandler;
import com.valsarex.common.utils.ImageCache;
import com.valsarex.kanku.LeaveActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.fragment.DownloadingFragment;
import com.valsarex.kanku.util.FontManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity context;
	private List<Map> data;
	private DownloadingFragment.OnNotifySetChanged onNotify;
	public DownloadingAdapter(Activity context, List<Map> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.imageCache = ImageCache.getInstance(context);
		this.data = data;
		// deleteId starts empty, so a new adapter has no row selected.
		deleteId.clear();
	}
	
	private LeaveActivity.EditType edittype = LeaveActivity.EditType.edit;

	public LeaveActivity.EditType getEdittype() {
		return edittype;
	}
	
	public void setOnNotifySetChanged(DownloadingFragment.OnNotifySetChanged onNotify) {
		this.onNotify = onNotify;
	}
	
	/**
	 * The selection is rebuilt before the mode is stored and the list redrawn. "all" fills
	 * deleteId with every row's id; any other mode empties it, so switching modes drops earlier
	 * picks.
	 */
	public void setEdittype(LeaveActivity.EditType edittype) {
		if (edittype == LeaveActivity.EditType.all) 
			setAllDelete();
		else 
			setClearDelete();
		
		this.edittype = edittype;
		notifyDataSetChanged();
	}
	
	/**
	 * Ids picked for deletion, stored with the same id as key and value, so only the keys matter
	 * and a duplicate id is held once. getDeleteId hands out this map itself.
	 */
	private Map<String, String> deleteId = new HashMap<String, String>();

	private void setClearDelete() {
		deleteId.clear();
	}
	
	public Map<String, String> getDeleteId() {
		return deleteId;
	}
	
	/**
	 * A row without an "id" entry adds a null key.
	 */
	private void setAllDelete() {
		setClearDelete();
		
		for (Map m : data) {
			String id = (String)m.get("id");
			deleteId.put(id, id);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Rows are reused through the holder kept in the view tag. Fonts are applied only when a row
	 * is first inflated, so recycled rows keep the fonts they already have.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolderD holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolderD();
			holder.title = (TextView) convertView.findViewById(R.id.history_name);
			holder.img = (ImageView) convertView.findViewById(R.id.history_img);
			holder.detail = (TextView) convertView.findViewById(R.id.history_now);
			holder.down = convertView.findViewById(R.id.history_down_btn);
			holder.history_now_ic = (ImageView) convertView.findViewById(R.id.history_now_ic);
			holder.history_check = (CheckBox) convertView.findViewById(R.id.history_check);
			convertView.setTag(holder);

			FontManager.infoApplicationFont(context);
			FontManager.changeFonts(convertView);
		} else {
			holder = (ViewHolderD) convertView.getTag();
		}
		
		if (edittype == LeaveActivity.EditType.edit) {
			holder.down.setVisibility(View.VISIBLE);
			holder.history_check.setVisibility(View.GONE);
		} else {
			holder.down.setVisibility(View.GONE);
			holder.history_check.setVisibility(View.VISIBLE);
			// The checkbox is set from deleteId while no listener is attached, so restoring its
			// state does not write back into deleteId.
			final String downid = (String) data.get(position).get("id");
			String id = deleteId.get(downid);
			// a recycled row still carries the listener of its previous item
			holder.history_check.setOnCheckedChangeListener(null);
			if (id != null) {
				holder.history_check.setChecked(true);
			} else {
				holder.history_check.setChecked(false);
			}
			
			holder.history_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						deleteId.put(downid, downid);
					} else {
						deleteId.remove(downid);
					}
				}
			});
		}
		
		holder.history_now_ic.setVisibility(View.VISIBLE);
	
		holder.title.setText(data.get(position).get("name").toString());
		// "imgpath" is either a drawable resource id (Integer) or an image address string, which
		// goes to the image cache with default_img as the placeholder.
		Object imgSrc = data.get(position).get("imgpath");
		if (imgSrc instanceof Integer) {
			holder.img.setImageResource((Integer) imgSrc);
		} else {
			imageCache.displayImage(holder.img, (String) imgSrc, R.drawable.default_img);
		}

		// "isStop" must be present as an Integer, or unboxing fails. Any value other than 0, 1 or
		// 2 leaves the icon and button as the recycled row had them.
		int isStop = (Integer) data.get(position).get("isStop");
		
		if (isStop == 1) {
			holder.history_now_ic.setImageResource(R.drawable.bt_load);
			holder.down.setBackgroundResource(R.drawable.bt_pau);
		} else if (isStop == 0) {
			holder.history_now_ic.setImageResource(R.drawable.bt_pause2);
			holder.down.setBackgroundResource(R.drawable.bt_load2);
		} else if (isStop == 2) {
			holder.history_now_ic.setImageResource(-1);
			holder.down.setBackgroundResource(R.drawable.bt_waiting);
		}

		// Each row map carries its own UiHandler; binding it here gives that handler the current
		// adapter and file size.
		UiHandler handler = (UiHandler) data.get(position).get("handler");
		holder.detail.setText((String) data.get(position).get("sizeDetail"));
		handler.setFileSize((Integer) data.get(position).get("filesize"));
		handler.setAdapter(this);

		holder.down.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// This lookup ends the click quietly if the position is no longer in the list, for
				// example after setDate swapped in a shorter list.
				try {
					Map m = data.get(position);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				String id = (String) data.get(position).get("id");
				
				int isStop = (Integer) data.get(position).get("isStop");
				// A value of 1 pauses the download, 0 starts it, and 2 removes it from the waiting
				// queue. onNotify must have been set before any tap, or the notify call fails.
				if (isStop == 1) {
					DownloadUtils.pause(id);
				} else if (isStop == 0){
					DownloadUtils.startDownload(id);
				} else if (isStop == 2) {
					DownloadUtils.removeWatingDown(id);
				}
				onNotify.setNotifySetChanged(true);
			}
		});
		return convertView;
	}
	/**
	 * Swaps the backing list without calling notifyDataSetChanged and without touching deleteId.
	 */
	public void setDate(List<Map> listItem) {
		this.data = listItem;
	}
}

/*
 * Lists downloaded videos from maps with download_name, imgpath and savepath keys, and switches
 * between a play mode and a selection mode. In edit mode a row plays its local file in
 * VideoPlayingActivity. In the other modes a row shows a checkbox that adds or removes its
 * savepath in deleteId. setEdittype(all) marks every row and other modes clear the marks;
 * deleteItem then deletes the marked files and their FileService records and reloads the rows with
 * status 1.
 */
package com.valsarex.kanku.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsarex.common.StringUtils;
import com.valsarex.common.service.FileService;
import com.valsarex.common.utils.ImageCache;
import com.valsarex.kanku.LeaveActivity.EditType;
import com.valsarex.kanku.R;
import com.valsarex.kanku.VideoPlayingActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 已缓存适配器
 * 
 */
public class DownloadedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	private List<Map> listItem;

	private static Dialog dialog;

	private Handler myHandler;
	
	/**
	 * Starts in edit mode, where rows show the play button and no checkbox.
	 */
	private EditType edittype = EditType.edit;
	
	class ViewHolderDD {
		TextView title;

		ImageView img;

		TextView detail;

		View delete;

		View layout;
		
		CheckBox history_check;
	}
	
	public EditType getEdittype() {
		return edittype;
	}

	/**
	 * @param edittype
	 *            the edittype to set
	 */
	public void setEdittype(EditType edittype) {
		// Marks or clears before storing the mode, then redraws so each checkbox reflects the
		// marks.
		if (edittype == EditType.all) {
			setAllDelete();
		} else {
			setClearDelete();
		}
		this.edittype = edittype;
		notifyDataSetChanged();
	}

	/**
	 * Removes every marked save path from FileService and deletes the file. It then returns to edit
	 * mode and reloads the rows with status 1.
	 */
	public void deleteItem() {
		FileService fileService = FileService.getInstance(context);
		Collection<String> c = deleteId.values();
		Iterator<String> it = c.iterator();
		while (it.hasNext()) {
			String savepath = it.next();
			fileService.deleteBySavePath(savepath);
			File file = new File(savepath);
			file.delete();
		}
		// Switching to edit clears deleteId. The list is then emptied in place and refilled, so a
		// caller holding the same List sees the new rows.
		setEdittype(EditType.edit);
		listItem.removeAll(listItem);
		listItem.addAll(fileService.getDataByStatus(1));
		notifyDataSetChanged();
		// setEdittype already cleared the marks, so deleteId is left empty after the reload.
		setClearDelete();
	}

	private void setAllDelete() {
		setClearDelete();
		Iterator<Map> it = listItem.iterator();
		while (it.hasNext()) {
			Map map = it.next();
			String savepath = (String) map.get("savepath");
			deleteId.put(savepath, savepath);
		}
	}

	private void setClearDelete() {
		deleteId.clear();
	}

	public Map<String, String> getDeleteId() {
		return deleteId;
	}

	/**
	 * Keyed and valued by savepath, so a path appears once however often it is checked. As an
	 * instance field it is set up before the constructor body runs, even though it is declared
	 * after the methods that use it.
	 */
	private Map<String, String> deleteId = new HashMap<String, String>();

	public DownloadedAdapter(Context context, List<Map> listItem, Handler myHandler) {

		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.listItem = listItem;
		this.imageCache = ImageCache.getInstance(context);
		this.myHandler = myHandler;
	}

	/**
	 * Sends a message carrying the boolean "servlet"; nothing is sent if the handler passed to the
	 * constructor was null.
	 */
	public void notifyData() {
		sendMessage(myHandler, true);
	}

	protected void sendMessage(Handler handler, boolean isupdate) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("servlet", isupdate);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	@Override
	public int getCount() {
		return getDate().size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so callers read rows through getDate or
		// getListItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<Map> getListItem() {
		return listItem;
	}

	@Override
	public View getView(final int position, View con, ViewGroup parent) {
		ViewHolderDD holder = null;

		if (con == null) {
			con = this.mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolderDD();
			holder.title = (TextView) con.findViewById(R.id.history_name);
			holder.img = (ImageView) con.findViewById(R.id.history_img);
			holder.detail = (TextView) con.findViewById(R.id.history_now);
			holder.delete = con.findViewById(R.id.history_down_btn);
			holder.layout = con.findViewById(R.id.item_layout);
			holder.history_check = (CheckBox) con.findViewById(R.id.history_check);
			con.setTag(holder);
		} else {
			holder = (ViewHolderDD) con.getTag();
		}

		if (edittype == EditType.edit) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.history_check.setVisibility(View.GONE);
		} else {
			holder.delete.setVisibility(View.GONE);
			holder.history_check.setVisibility(View.VISIBLE);
			// The savepath is captured per bind so the listener updates the mark for this row's
			// file.
			final String downid = (String) listItem.get(position).get("savepath");
			String id = deleteId.get(downid);
			// drop the recycled row's listener so setChecked doesn't change another item's selection
			holder.history_check.setOnCheckedChangeListener(null);
			// A row is checked when its savepath is in deleteId; for example, after
			// setEdittype(all) every row shows checked.
			if (id != null) {
				holder.history_check.setChecked(true);
			} else {
				holder.history_check.setChecked(false);
			}
			holder.history_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						deleteId.put(downid, downid);
					} else {
						deleteId.remove(downid);
					}
				}
			});
		}

		holder.title.setText(getDate().get(position).get("download_name").toString());
		holder.title.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/UKIJTuT.ttf"));

		imageCache.displayImage(holder.img, getDate().get(position).get("imgpath").toString(), R.drawable.default_img);
		holder.detail.setVisibility(View.GONE);
		// Both the button and the whole row call onClickPlay, which does nothing outside edit
		// mode, so in selection mode only the checkbox reacts.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPlay(position);
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPlay(position);
			}
		});
		return con;
	}

	private void onClickPlay(int position) {
		if (edittype == EditType.edit) {
			Map map = null;
			// Returns quietly if the position is no longer in the list, for example after
			// deleteItem shrank it.
			try {
				map = listItem.get(position);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String url = "file://" + listItem.get(position).get("savepath");
			if (StringUtils.isBlank(url)) {
				Toast.makeText(context, context.getResources().getString(R.string.leave_getresoure_fail), Toast.LENGTH_SHORT).show();
			}

			Intent intent = new Intent(context, VideoPlayingActivity.class);
			intent.setData(Uri.parse(url));
			intent.putExtra("resourceName", "" + listItem.get(position).get("download_name"));
			intent.putExtra("isOnly", true);
			context.startActivity(intent);
		}
	}

	public List<Map> getDate() {
		return listItem;
	}
}

/*
 * Shows a list of subscription maps, each row with a title in an asset font, a cover image and a
 * button that asks to subscribe or unsubscribe depending on issub. Confirming the dialog runs the
 * unsubscribe request through ProcessUtils with a progress dialog. On success the map is removed
 * from the list on the main thread. notifyData then sends a message carrying the boolean "servlet"
 * to the handler given by setHandler, leaving the refresh to whatever handles that message.
 */
package com.valsarex.kanku.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.CustomDialog;
import com.valsarex.common.ProcessUtils;
import com.valsarex.common.utils.ImageCache;
import com.valsarex.kanku.R;
import com.valsarex.kanku.internet.InterfaceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BuyListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private TextView title;

	private TextView text;

	private ImageView img;
	
	private View delete; 
	
	private Context context;
	
	/**
	 * When true, rows show the sub_out button and the dialog uses the remove texts instead of the
	 * get texts.
	 */
	private boolean issub;
	
	/**
	 * Holds the last dialog built by any row; the confirm listener dismisses this field, not its
	 * own argument.
	 */
	private Dialog dialog;

	/**
	 * Stays null with the two-argument constructor until setData is called; getCount then reports
	 * 0 rows.
	 */
	private List<Map> listItem;
	
	Handler myHandler;
	
	public BuyListAdapter(Context context, boolean issub) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.issub = issub;
		imageCache = ImageCache.getInstance(context);
	}
	
	public BuyListAdapter(Context context, boolean issub, List<Map> mdata) {
		
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.issub = issub;
		listItem = mdata;
		imageCache = ImageCache.getInstance(context);
	}
	
	public void setHandler(Handler handler) {
		myHandler = handler;
	}
	@Override
	public int getCount() {
		return getDate() != null ? getDate().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void notifyData(){
		sendMessage(myHandler, true);
	}
	
	/**
	 * Does nothing if no handler was set, so notifyData is silent until setHandler is called.
	 */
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates a new row on every call and ignores convertView, so the title, text, img and
		// delete fields refer only to the row built last.
		View item = this.mInflater.inflate(R.layout.list_item_sub, null);
		title = (TextView) item.findViewById(R.id.sub_name);
		text = (TextView) item.findViewById(R.id.sub_now);
		img = (ImageView) item.findViewById(R.id.sub_img);
		delete = item.findViewById(R.id.sub_delete_btn);
		
		if(issub){
			delete.setBackgroundResource(R.drawable.sub_out);
		}
		final Map map = getDate().get(position);
		
		if(map != null){
			title.setTypeface( Typeface.createFromAsset(context.getAssets(), "Fonts/UKIJTuT.ttf"));
			title.setText(getDate().get(position).get("title").toString());
			
			// cover holds a JSON string and the image URL is read from its image object's M0 key.
			// If the text is not JSON or has no image object, the exception is caught and the
			// default image is shown through an empty URL.
			String cove = getDate().get(position).get("cover").toString();
			try {
				JSONObject obj = new JSONObject(cove);
				cove = obj.optJSONObject("image").optString("M0");
				imageCache.displayImage(img, cove, R.drawable.default_img);
			} catch (Exception e) {
				e.printStackTrace();
				imageCache.displayImage(img, "", R.drawable.default_img);
			}
			text.setVisibility(View.GONE);
	
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The map is read again by position when the button is clicked, not when the
					// row was built.
					final Map toMap = getDate().get(position);
					
					String tipTitle = context.getResources().getString(R.string.sub_get_tip);
					String tipDetail = context.getResources().getString(R.string.sub_get_tip_desc);
					
					//unSubscription
					if(issub){
						tipTitle =  context.getResources().getString(R.string.sub_remove_tip);
						tipDetail = context.getResources().getString(R.string.sub_remove_tip_desc);
					}
					
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
					// The negative button carries the yes label and is the one that confirms.
					customBuilder.setTitle(tipTitle).setMessage(tipDetail).setNegativeButton(context.getResources().getString(R.string.collect_delete_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							// This is the field holding the last dialog created by this
							// adapter. It is closed before the unsubscribe work starts.
							dialog.dismiss();
							ProcessUtils.excute(context, 1, "...بىر ئاز ساقلاڭ", new Runnable() {
								
								@Override
								public void run() {
									String urlhead = context.getResources().getString(R.string.domain_url);
									String urlpath1 = context.getResources().getString(R.string.url_live);
									String url = urlhead +  urlpath1;
									JSONObject obj = InterfaceUtils.getUserInfo();
									if(obj != null){
										String uid = obj.optString("uid");
										try {
											// Needs productId, contentID and subId in the map. The
											// progress dialog is closed on the success,
											// IOException and no-user paths.
											JSONObject result = InterfaceUtils.unSubscription(url, uid, toMap.get("productId").toString(), toMap.get("contentID").toString(), toMap.get("subId").toString(), null);
											ProcessUtils.closeProgressDialog();
											if(result != null && InterfaceUtils.isSuccess(result)){	
												// Posted to the main looper so the shared list is
												// changed and the message sent from the UI thread.
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														listItem.remove(toMap);
														notifyData();
													}
												});
											}
										} catch (IOException e) {
											e.printStackTrace();
											ProcessUtils.closeProgressDialog();
										}
									} else {
										ProcessUtils.closeProgressDialog();
									}
								}
							});
						}
					})
					.setPositiveButton(context.getResources().getString(R.string.collect_delete_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});

					// Stored in the field so the confirm listener above can dismiss it.
					dialog = customBuilder.create();
					dialog.show();
				}
			});
		}
		return item;
	}

	
	private List<Map> getDate() {
		return listItem;
	}
	
	public void setData(List<Map> listItem){
		this. listItem = listItem;
	}
}

/*
 * Lists the logged-in user's uploaded vote videos with their review status, lets the user delete
 * each one after confirmation, and routes the upload button according to a server check.
 * reloadList posts the user's phone, and reloadListHandler refills dateList in place; this happens
 * on create and whenever a "reloadUploadList" broadcast arrives. A delete tap stores the row
 * position in deletid and shows a confirmation dialog. Confirming posts the id, and on success
 * deleteHandler removes the row at deletid. getBaseInfo asks the server whether an upload is
 * allowed and opens the upload screen or the agreement screen according to the returned errType.
 */
package com.valsarex.kanku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.custom.CustomDialog;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.adapter.BaseAdapter;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.internet.InterfaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoteMyVideoActivity extends CommonActivity<VoteMyVideoActivity> {

	private ListView myUploadVideos;
	private MyUploadVideosAdapter adapter;
	/**
	 * The adapter's backing list. It is cleared and refilled in place, so the adapter always reads
	 * the same list object.
	 */
	private List<FXJson> dateList = new ArrayList<FXJson>();
	private CommonActivity thisActivity;
	private Handler reloadListHandler;
	private Handler deleteHandler;
	/**
	 * Stays null when InterfaceUtils.getUserInfo returns null.
	 */
	private String loginPhone;// 登录账号
	/**
	 * Position of the row whose delete button was last tapped. deleteHandler reads it, so it holds
	 * a list position, not a server id.
	 */
	private int deletid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_my_upload);
		thisActivity = this;

		if (InterfaceUtils.getUserInfo() != null) {

			loginPhone = InterfaceUtils.getUserInfo().optString("userName");

		}
		setTextViewUKIJTuT(R.id.head_title, R.string.my_upload_head);
		initClickListener();
		initView();
		initHandler();
		// 重新获取数据
		reloadList();
		initBroadcast("reloadUploadList", new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("reloadUploadList".equals(intent.getAction())) {
					reloadList();
				}
			}
		});
	}

	private void initView() {
		findViewById(R.id.to_upload_button).setVisibility(View.VISIBLE);
		myUploadVideos = (ListView) getView(R.id.myUploadVideos);
		// Over-scroll is turned off only on API 9 and later, where setOverScrollMode exists.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			myUploadVideos.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		adapter = new MyUploadVideosAdapter();
		myUploadVideos.setAdapter(adapter);
	}

	private void initHandler() {
		reloadListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FXJson dataResult = new FXJson(msg);
				List<FXJson> list = dataResult.getFXList("list");

				// A missing list is treated as empty, so a reply without one clears the screen
				// instead of keeping the old rows.
				if (list == null) {
					list = new ArrayList<FXJson>();
				}
				// Removing the list from itself empties it.
				dateList.removeAll(dateList);
				dateList.addAll(list);
				adapter.notifyDataSetChanged();// list集合数据发生变化，通知adapter。
			}
		};
		deleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FXJson dataResult = new FXJson(msg);
				boolean isSuc = dataResult.getBoolean("flag");
				if (isSuc) {
					showToastBlack(getRes(R.string.delete_ok));
					// Removes by the position saved when delete was tapped. The int argument
					// selects List.remove(int), not remove(Object).
					dateList.remove(deletid);
					adapter.notifyDataSetChanged();
				} else {
					showToastBlack(getRes(R.string.delete_err));
				}
			}
		};
	}

	public void reloadList() {
		Map<String, Object> params = Http.initParams();
		params.put("loginPhone", loginPhone);
		post(getRes(R.string.vote_upload_list_url), params, reloadListHandler);
	}

	public void deleteVideo(String id) {
		Map<String, Object> params = Http.initParams();
		params.put("id", id);
		post(getRes(R.string.vote_upload_delete_url), params, deleteHandler);
	}

	/**
	 * 初始化点击事件
	 */
	public void initClickListener() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		findViewById(R.id.to_upload_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getBaseInfo();
					}
				});
	}

	public void getBaseInfo() {
		Map<String, Object> params = Http.initParams();
		params.put("mobile", loginPhone);
		showProgressDialog("");
		post(getRes(R.string.vote_checkUpload), params, new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				FXJson jsonResult = new FXJson(msg);
				// errType 1 shows one message, 2 opens VoteUploadActivity with the returned id, 3
				// opens AgreementActivity, and any other value shows an error message.
				int errType = jsonResult.getInt("errType");
				switch (errType) {
				case 1:
					showToast(
							thisActivity,
							thisActivity.getRes(R.string.text_video_su));
					
					break;
				case 2:
					requestIntent.putExtra("id", jsonResult.getStr("id"));
					pushActivity(VoteUploadActivity.class);
					break;
				case 3:
					pushActivity(AgreementActivity.class);
					break;
				default:
					showToast(thisActivity, getRes(R.string.text_video_error));
				}
			}
		});
	}

	// 显示删除确认对话框
	private void showDialog(final String id) {
		// The delete action is attached to the negative button and cancel to the positive one. If
		// the buttons are reordered, move each label and its listener together.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(getRes(R.string.delete_title))
				.setMessage(getRes(R.string.msg_delete_vote))
				.setNegativeButton(getRes(R.string.collect_delete_yes),		
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								deleteVideo(id);
							}
						})
				.setPositiveButton(getRes(R.string.collect_delete_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		customBuilder.create().show();
	}

	class MyUploadVideosAdapter extends BaseAdapter {

		public MyUploadVideosAdapter() {
			context = thisActivity;
			inflater = LayoutInflater.from(thisActivity);
		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int i) {
			return dateList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Loads the font from assets on every call, so once per bound row. Lookup or font errors
		 * are ignored, and the found view or null is returned.
		 */
		protected TextView textViewUKIJTuT(View view, int id) {
			TextView textViewOut = null;
			try {
				textViewOut = (TextView) view.findViewById(id);
				if (textViewOut != null) {
					textViewOut.setTypeface(Typeface.createFromAsset(
							getAssets(), "Fonts/UKIJTuT.ttf"));
				}
			} catch (Exception numberEx) {
			}
			return textViewOut;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = inflater.inflate(R.layout.vote_my_upload_item, null);
			}
			final FXJson item = dateList.get(i);

			int status = item.getInt("status");// 状态
			TextView statusTextView = textViewUKIJTuT(view, R.id.vote_type);
			// Status 0 shows the waiting text, 1 the success text and 2 the server's status_msg.
			// Any other value leaves the recycled view's previous text and color.
			if (status == 0) {
				statusTextView.setTextColor(getResources().getColor(
						R.color.textoutcolor));
				statusTextView.setText(R.string.status_waiting);
			} else if (status == 1) {// 黑色字体 视频名称 上传状态 已审核上传成功
				statusTextView.setText(R.string.status_ok);
				statusTextView.setTextColor(getResources().getColor(
						R.color.black));
			} else if (status == 2) {
				statusTextView.setText(item.getStr("status_msg"));// 上传状态
																	// 已审核上传失败
				statusTextView.setTextColor(getResources().getColor(R.color.red));
			}

			formatSetTextRight(
					(RelativeLayout) view.findViewById(R.id.videoNameTextView),
					item.getStr("video_name"));
			final String id = item.getStr("id");
			View deletbtn = view.findViewById(R.id.delete_btn);
			// The tag holds the current position and is read back into deletid at click time.
			deletbtn.setTag(i);
			deletbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deletid = (Integer) view.getTag();
					showDialog(id);
				}
			});
			return view;
		}
	}
}

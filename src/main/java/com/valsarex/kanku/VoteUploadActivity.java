/*
 * Builds a vertical form in code: a name field, a label for the chosen file, a pick button, a send
 * button and a speed label. The pick button starts a video picker, and onActivityResult turns the
 * returned Uri into a File through path(). send() checks that File, posts it through the inherited
 * upload helper, and reads the Handler's messages until the final reply decides whether the screen
 * closes.
 */
package com.valsarex.kanku;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.entity.FXJson;

import java.io.File;
import java.util.Map;

/**
 * Uploads a video for the vote: the "id" extra is the upload record that PersonalActivity or
 * VoteMyVideoActivity got from the vote server; the user names the video and picks it from the
 * device, and it goes to R.string.vote_upload_url as the file part "videoFile" with "id" and
 * "video_name". The speed shows while it uploads; a reply with flag 1 counts as uploaded.
 */
public class VoteUploadActivity extends CommonActivity<VoteUploadActivity> {

	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	private static final int PICK_VIDEO = 1;

	private EditText name;
	private TextView chosen;
	private TextView speed;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.txt_upload_video);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		name = new EditText(this);
		layout.addView(name);
		chosen = new TextView(this);
		layout.addView(chosen);
		Button choose = new Button(this);
		choose.setText(R.string.vote_upload_button);
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				startActivityForResult(intent, PICK_VIDEO);
			}
		});
		layout.addView(choose);
		Button send = new Button(this);
		send.setText(R.string.txt_upload_video);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		layout.addView(send);
		speed = new TextView(this);
		layout.addView(speed);
		setContentView(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only our request, a confirmed pick and a returned Uri count, so a cancelled pick keeps
		// the file chosen earlier.
		if (requestCode == PICK_VIDEO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			String path = path(data.getData());
			if (path != null) {
				file = new File(path);
				chosen.setText(file.getName());
			}
		}
	}

	/**
	 * A file: Uri gives its path directly. Any other Uri is queried for the MediaStore DATA
	 * column, and the result is null when the provider returns no cursor or no row.
	 */
	private String path(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private void send() {
		// This covers both the case where nothing was picked and the case where the picked file
		// was removed afterwards.
		if (file == null || !file.exists()) {
			showToast(this, R.string.text_video_error);
			return;
		}
		Map<String, Object> params = Http.initParams();
		params.put("id", requestBundle.getString("id"));
		params.put("video_name", name.getText().toString().trim());
		params.put("videoFile", file);
		showProgressDialog(getRes(R.string.txt_uploading));
		upload(getRes(R.string.vote_upload_url), params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0x0c messages are progress updates that do not end the upload, so an arg1 of 120
				// shows "120KB/s". Any other message is parsed as the server's reply.
				if (msg.what == 0x0c) {
					speed.setText(msg.arg1 + "KB/s");
					return;
				}
				FXJson result = new FXJson(msg);
				// Any other flag value leaves the screen open so the user can send again.
				if (result.getInt("flag") == 1) {
					showToast(VoteUploadActivity.this, R.string.txt_upload_success);
					// the list of my uploads (VoteMyVideoActivity) reloads on this
					doBroadcast("reloadUploadList");
					finish();
				} else {
					showToast(VoteUploadActivity.this, R.string.txt_upload_fail);
				}
			}
		});
	}
}

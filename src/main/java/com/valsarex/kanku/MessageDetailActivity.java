/*
 * Shows one notification in detail: onCreate sets the styled header, then initView takes the Msg
 * passed in the launching intent, marks it read in the message database and fills the title, time
 * and description views from the JSON stored in its content. The back button performs the normal
 * back action.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.database.MsgDBHelper;
import com.valsarex.kanku.entity.Msg;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知详细信息
 */
public class MessageDetailActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        TextView tv = (TextView) findViewById(R.id.head_title);
        tv.setText(new BasicToEnlarge(getRes(R.string.submessage_detail_title)).ToEnlarge());
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        textView1 = (TextView) findViewById(R.id.textView);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        try {
            initView();
            // initClickListener runs only when initView finishes without a JSONException.
            initClickListener();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() throws JSONException {
        Intent intent = getIntent();
        // The caller must put a Msg under the "data" extra, because the cast assumes that type.
        Serializable serializable = intent.getSerializableExtra("data");
        Msg msg = (Msg) serializable;
        //更新为已读状态
        msgDBHelper.setRead(msg.getId());
        // Marking read happens before parsing, so a message whose content is not valid JSON is
        // still marked read.
        JSONObject json = new JSONObject(msg.getContent());
        // optString yields an empty string for absent keys, so missing fields show as blank text.
        String time = json.optString("time");
        String title = json.optString("title");
        String description = json.optString("description");
        textView1.setText(title);
        textView2.setText(time);
        // The leading tab indents the first line of the description.
        textView3.setText("\t" + description);

    }

    //设置控件的点击事件和功能
    public void initClickListener() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private MsgDBHelper msgDBHelper = new MsgDBHelper(this);
}

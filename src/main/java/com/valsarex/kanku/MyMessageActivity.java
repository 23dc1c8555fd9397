/*
 * Shows the notification hub. onCreate styles the header and the category labels, and initView
 * fills unread-count badges from the message database. initClickListener wires four category rows,
 * and each row opens SubMessageActivity with a numeric type extra. The same numeric type keys both
 * the badges and the row extras. The back button performs the normal back action.
 */
package com.valsarex.kanku;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.database.MsgDBHelper;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.util.List;
import java.util.Map;

/**
 * 我的通知
 */
public class MyMessageActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_message);
        TextView tv = (TextView) findViewById(R.id.head_title);
        findViewById(R.id.back_button);
        tv.setText(new BasicToEnlarge(getRes(R.string.mymessage_title)).ToEnlarge());
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        // The tv variable is reused for each label, and every label is passed through
        // BasicToEnlarge and given the same bundled font as the header.
        tv = (TextView) findViewById(R.id.textView);
        tv.setText(new BasicToEnlarge(getRes(R.string.submessage_title_2)).ToEnlarge());
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        tv = (TextView) findViewById(R.id.textView5);
        tv.setText(new BasicToEnlarge(getRes(R.string.submessage_sys_msg)).ToEnlarge());
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        tv = (TextView) findViewById(R.id.textView9);
        tv.setText(new BasicToEnlarge(getRes(R.string.submessage_live_msg)).ToEnlarge());
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        tv = (TextView) findViewById(R.id.textView14);
        tv.setText(new BasicToEnlarge(getRes(R.string.submessage_active_msg)).ToEnlarge());
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        initView();
        initClickListener();
    }

    public void initView() {
        // Each returned map is expected to hold Integer values under "type" and "count"; the (int)
        // casts unbox them, so a missing key throws a NullPointerException.
        List<Map<String, Object>> data = systemSetDBHelper.queryUnreadMsgByType();
        for (Map<String, Object> map : data) {
            int type = (int) map.get("type");
            int count = (int) map.get("count");
            TextView tv = null;
            // Only types 0, 1 and 3 have badge views, so rows of any other type are ignored, and
            // badges absent from the result keep the text set in the layout. For example, a row
            // with type 3 and count 5 sets sub_msg_3 to "5".
            if (0 == type) {
                tv = (TextView) findViewById(R.id.sub_msg_0);
                tv.setText("" + count);
            } else if (1 == type) {
                tv = (TextView) findViewById(R.id.sub_msg_1);
                tv.setText("" + count);
            } else if (3 == type) {
                tv = (TextView) findViewById(R.id.sub_msg_3);
                tv.setText("" + count);
            }
        }
    }

    //设置控件的点击事件和功能
    public void initClickListener() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.sub_message_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type goes onto requestIntent from CommonActivity before pushActivity is
                // called; the four rows send 0, 1, 2 and 3 in layout order.
                requestIntent.putExtra("type", 0);
                pushActivity(SubMessageActivity.class);
            }
        });
        findViewById(R.id.relativeLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIntent.putExtra("type", 1);
                pushActivity(SubMessageActivity.class);
            }
        });
        findViewById(R.id.relativeLayout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIntent.putExtra("type", 2);
                pushActivity(SubMessageActivity.class);
            }
        });
        findViewById(R.id.relativeLayout4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIntent.putExtra("type", 3);
                pushActivity(SubMessageActivity.class);
            }
        });
    }
    /**
     * Message database helper for the unread counts, created with this activity as its context
     * when the activity object is constructed.
     */
    private MsgDBHelper systemSetDBHelper = new MsgDBHelper(this);
}

/*
 * Screen with three buttons that each open an SMS to one number with a fixed command, to buy,
 * cancel or query a data-traffic package. onCreate sets the layout, styles the action bar and
 * buttons in initView, then makes this activity the click listener for all three buttons.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

public class BuyFlowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Number that the commands below are sent to through Tools.doSendSMSTo.
     */
    public static final String OPEN_FLOW_PHONENUMBER = "10001";
    public static final String OPEN_FLOW_BUY = "407742";
    public static final String OPEN_FLOW_UNSUBSCRIBE = "407743 ";
    public static final String OPEN_FLOW_QUERY = "108";

    /**
     * ARGB outline colors, one per button.
     */
    public static final int BUY_FLOW_BUTTON_STROKE_COLOR = 0xff4aaf4f;
    public static final int CANCLE_FLOW_BUTTON_STROKE_COLOR = 0xffeb5030;
    public static final int QUERY_FLOW_BUTTON_STROKE_COLOR = 0xff49a3de;

    private ActionBarController actionBarController;
    private TextView openFlowTextView;
    private TextView cancelFlowTextView;
    private TextView queryFlowTextView;

    public static final void forward(Context context) {
        Intent intent = new Intent(context, BuyFlowActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each button sends its own command to the same number; other view ids do nothing.
        switch (v.getId()) {
            case R.id.tv_open:
                Tools.doSendSMSTo(this, OPEN_FLOW_PHONENUMBER, OPEN_FLOW_BUY);
                break;
            case R.id.tv_cancel:
                Tools.doSendSMSTo(this, OPEN_FLOW_PHONENUMBER, OPEN_FLOW_UNSUBSCRIBE);
                break;
            case R.id.tv_query_flow:
                Tools.doSendSMSTo(this, OPEN_FLOW_PHONENUMBER, OPEN_FLOW_QUERY);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyflow);
        initView();
        initListener();
    }

    private void initView() {
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getResources().getString(R.string.txt_buy_flow));
        actionBarController.setTitleDrawable(null, null, getResources().getDrawable(R.mipmap.ic_traffic), null, 10);
        actionBarController.hideDivider();

        openFlowTextView = (TextView) findViewById(R.id.tv_open);
        cancelFlowTextView = (TextView) findViewById(R.id.tv_cancel);
        queryFlowTextView = (TextView) findViewById(R.id.tv_query_flow);

        TextView tips = (TextView) findViewById(R.id.tips_buy_flow_notice1);
        // The notice text is built as the first string, then "2G", then the second string.
        tips.setText(getResources().getString(R.string.txt_buy_flow_notice1_0) + "2G" + getResources().getString(R.string.txt_buy_flow_notice1_1));

        // mutate gives each button its own drawable state; without it the three would share one
        // state and all would show the last stroke color set. The fill is transparent with a
        // 1-pixel outline.
        GradientDrawable shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_bg_round).mutate();
        shapeDrawable.setColor(Color.TRANSPARENT);
        shapeDrawable.setStroke(1, BUY_FLOW_BUTTON_STROKE_COLOR);
        openFlowTextView.setBackgroundDrawable(shapeDrawable);

        GradientDrawable cancelShapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_bg_round).mutate();
        cancelShapeDrawable.setColor(Color.TRANSPARENT);
        cancelShapeDrawable.setStroke(1, CANCLE_FLOW_BUTTON_STROKE_COLOR);
        cancelFlowTextView.setBackgroundDrawable(cancelShapeDrawable);

        GradientDrawable queryShapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_bg_round).mutate();
        queryShapeDrawable.setColor(Color.TRANSPARENT);
        queryShapeDrawable.setStroke(1, QUERY_FLOW_BUTTON_STROKE_COLOR);
        queryFlowTextView.setBackgroundDrawable(queryShapeDrawable);
    }

    private void initListener() {
        openFlowTextView.setOnClickListener(this);
        cancelFlowTextView.setOnClickListener(this);
        queryFlowTextView.setOnClickListener(this);
    }
}

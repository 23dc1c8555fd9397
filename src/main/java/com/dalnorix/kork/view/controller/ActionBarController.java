/*
 * Wraps an inflated action bar layout. The constructor looks up its title, right-hand button
 * container, divider and back button once, and the setters then change them. The constructor also
 * consumes every touch on the bar and by default makes the back button finish the hosting
 * Activity. Right-side icons and text views are created in code and appended to the container in
 * call order.
 */
package com.dalnorix.kork.view.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import org.pinwheel.agility.util2.UIUtils;

public final class ActionBarController {

    /**
     * Looked up in the constructor; the layout needs views txt_title, btn_container, divider and
     * btn_back, with btn_back an ImageView.
     */
    private TextView titleTxt;
    private View actionBar;
    private ViewGroup btnContainer;
    private ImageView backBtn;
    private View dividerView;

    public ActionBarController(View actionBar) {
        this.actionBar = actionBar;
        titleTxt = (TextView) actionBar.findViewById(R.id.txt_title);
        btnContainer = (ViewGroup) actionBar.findViewById(R.id.btn_container);
        dividerView = actionBar.findViewById(R.id.divider);
        backBtn = (ImageView) actionBar.findViewById(R.id.btn_back);

        // Returning true consumes touches on the bar itself, so they do not pass through to views
        // beneath it.
        this.actionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        /**
         * 添加默认退出功能
         */
        setBackBtn2Exit();
    }

    public void showDivider(){
        dividerView.setVisibility(View.VISIBLE);
    }

    public void hideDivider(){
        dividerView.setVisibility(View.GONE);
    }

    public void hideActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    public void hideBackBtn() {
        backBtn.setVisibility(View.GONE);
    }

    public void setBackBtnResource(@DrawableRes int resId) {
        backBtn.setImageResource(resId);
    }

    public void setBackBtnDrawable(Drawable drawable) {
        backBtn.setImageDrawable(drawable);
    }

    public void setTitleTxt(int string_id) {
        setTitle(actionBar.getResources().getString(string_id));
    }

    public void setTitle(String name) {
        titleTxt.setVisibility(View.VISIBLE);
        // Null becomes an empty string, and the title is made visible even when it is empty.
        titleTxt.setText(name == null ? "" : name);
    }

    public void setTitleDrawable(Drawable leftdraw, Drawable topdraw, Drawable rightdraw, Drawable bottomdraw, int padding) {
        titleTxt.setVisibility(View.VISIBLE);
        // Every non-null drawable gets a square side equal to the smaller of the width-scaled and
        // height-scaled sizes for 53, so the icon keeps its shape on screens of different aspect
        // ratios.
        int width = Math.min(AutoUtils.getPercentWidthSize(53), AutoUtils.getPercentHeightSize(53));

        if (leftdraw != null) {
            //这一步必须要做,否则不会显示.
            leftdraw.setBounds(0, 0, width, width);
        }
        if (topdraw != null) {
            //这一步必须要做,否则不会显示.
            topdraw.setBounds(0, 0, width, width);
        }
        if (rightdraw != null) {
            //这一步必须要做,否则不会显示.
            rightdraw.setBounds(0, 0, width, width);
        }
        if (bottomdraw != null) {
            //这一步必须要做,否则不会显示.
            bottomdraw.setBounds(0, 0, width, width);
        }
        // setCompoundDrawables uses the bounds set above; a null argument leaves that side empty.
        titleTxt.setCompoundDrawables(leftdraw, topdraw, rightdraw, bottomdraw);
        titleTxt.setCompoundDrawablePadding(padding);

    }

    public void setActionBarColor(int color) {
        actionBar.setBackgroundColor(color);
    }

    public void setTitleTextColor(int color) {
        titleTxt.setTextColor(color);
    }

    /**
     * 添加按钮到右侧容器
     */
    public void addIcon2Right(int resId, View.OnClickListener onClickListener) {
        ImageButton iconBtn = new ImageButton(actionBar.getContext());
        iconBtn.setOnClickListener(onClickListener);
        // Clears the default button background so that only the icon shows.
        iconBtn.setBackgroundDrawable(null);
        iconBtn.setImageResource(resId);

        // Width and height both start from the action bar height dimension, scaled by AutoUtils
        // along each axis.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                AutoUtils.getPercentWidthSize(actionBar.getContext().getResources().getDimensionPixelSize(R.dimen.height_action_bar)),
                AutoUtils.getPercentHeightSize(actionBar.getContext().getResources().getDimensionPixelSize(R.dimen.height_action_bar)));
        btnContainer.addView(iconBtn, lp);
    }

    /**
     * 添加文字控件到右侧容器
     */
    public TextView addText2Right(CharSequence text, View.OnClickListener onClickListener) {
        // Same as the three-argument form with no icon, since 0 means no drawable.
        return addText2Right(text, 0, onClickListener);
    }

    public TextView addText2Right(CharSequence text, @DrawableRes int leftDrawableId, View.OnClickListener onClickListener) {
        UygurTextView textView = new UygurTextView(actionBar.getContext());
        // 8 dp on every side, also used as the gap between icon and text.
        int padding = UIUtils.dp2px(actionBar.getContext(), 8);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(0xFF222222);
        textView.setText(text);
        textView.setOnClickListener(onClickListener);
        if (leftDrawableId != 0) {
            Drawable leftDrawable = actionBar.getContext().getResources().getDrawable(leftDrawableId);
            textView.setCompoundDrawablePadding(padding);
            // WithIntrinsicBounds sizes the icon from the drawable itself, unlike
            // setTitleDrawable, which sets fixed bounds.
            textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        // Added with the container's default layout params, after any items added earlier.
        btnContainer.addView(textView);
        return textView;
    }

    /**
     * Shows or hides all right-side items at once by toggling their shared container.
     */
    public void showRightIcon() {
        btnContainer.setVisibility(View.VISIBLE);
    }

    public void dismissRightIcon() {
        btnContainer.setVisibility(View.GONE);
    }

    private void setBackBtn2Exit() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the bar's context is an Activity; with any other context the
                // back button does nothing.
                if (actionBar.getContext() instanceof Activity) {
                    Activity activity = (Activity) actionBar.getContext();
                    activity.finish();
                }
            }
        });
    }

}

/*
 * Full-screen translucent overlay with a spinner and a single-line message in a centered box,
 * attached on demand to the Activity's decor view. show() sets the message, detaches the view from
 * any current parent and, only when its context is an Activity, adds it across the whole window;
 * dismiss() removes it from that decor view again. A non-Activity context leaves the view detached
 * after show().
 */
package com.dalnorix.kork.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import org.pinwheel.agility.util.UIUtils;
import org.pinwheel.agility.view.ProgressCircular;

public class ProgressView extends FrameLayout{

    private TextView msgText;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        int dp12 = UIUtils.dip2px(getContext(), 12);
        // Translucent black dims what lies beneath.
        setBackgroundColor(Color.parseColor("#66000000"));
        // Returning true consumes every touch, so views under the overlay get none while it is
        // attached.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        msgText = new UygurTextView(getContext());
        msgText.setTextColor(Color.WHITE);
        // Left padding only, as a gap between the spinner and the text.
        msgText.setPadding(dp12, 0, 0, 0);
        msgText.setGravity(Gravity.CENTER);
        msgText.setSingleLine();

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(dp12, dp12, dp12, dp12);
        layout.setBackgroundResource(R.drawable.bg_toast);

        ProgressCircular progress = new ProgressCircular(getContext());
        progress.setBarColor(Color.WHITE);
        layout.addView(progress);
        layout.addView(msgText);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(layout, layoutParams);
    }

    public ProgressView show(int text) {
        return show(getContext().getResources().getString(text));
    }

    public ProgressView show() {
        return show(getContext().getString(R.string.tips_loading));
    }

    public ProgressView show(String text) {
        msgText.setText(text);
        // A view may have only one parent; adding it again without this removal would throw
        // IllegalStateException.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (getContext() instanceof Activity) {
            Activity activity = ((Activity) getContext());
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            // MATCH_PARENT for both width and height covers the decor view.
            rootView.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return this;
    }

    public void dismiss() {
        // Removes only from the decor view, so a view still held by another parent is left there.
        if (getContext() instanceof Activity) {
            Activity activity = ((Activity) getContext());
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            rootView.removeView(this);
        }
    }
}

/*
 * Overlays a loading or status display inside its own frame: a centered spinner, a centered
 * message with an icon on top, and a lazily created full-screen ProgressView. Each show method
 * makes the frame visible and leaves only one of these children visible, while dismiss hides the
 * frame and all of them. The message view is shared by the empty and error states, which swap its
 * top icon between the two preloaded drawables and replace its text and click listener.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import org.pinwheel.agility.util.UIUtils;

public final class LoadStatusView extends FrameLayout {
    private ProgressBar progress;
    private TextView error;
    private ProgressView progressView;
    private Drawable noDataIcon;
    private Drawable errorIcon;

    public LoadStatusView(Context context) {
        super(context);
        initView(context);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        progress = new ProgressBar(context);
        progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_bar));
        error = new UygurTextView(context);
        error.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
        error.setGravity(Gravity.CENTER);
        error.setEllipsize(TextUtils.TruncateAt.END);
        error.setCompoundDrawablePadding(UIUtils.dip2px(context, 16));

        errorIcon = getResources().getDrawable(R.drawable.ic_load_error);
        // setCompoundDrawables draws a drawable at its current bounds, so each icon gets bounds
        // sized to its minimum width and height here; without them the icon would not show.
        errorIcon.setBounds(0, 0, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());
        noDataIcon = getResources().getDrawable(R.drawable.ic_no_data);
        noDataIcon.setBounds(0, 0, noDataIcon.getMinimumWidth(), noDataIcon.getMinimumHeight());
        // The error icon is the default until showEmpty swaps it.
        error.setCompoundDrawables(null, errorIcon, null, null);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Only the spinner is visible at first, so a freshly created view starts in the loading
        // state.
        error.setVisibility(GONE);
        addView(error, lp);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Added after the message, so it draws above it.
        addView(progress, lp);
    }

    /**
     * Changes only the text; icon, listener and visibility stay as they are.
     */
    public void setErrorTips(int resId) {
        setErrorTips(getResources().getString(resId));
    }

    public void setErrorTips(String txt) {
        error.setText(txt);
    }

    public void showProgress() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
        error.setVisibility(GONE);
    }

    /**
     * Shows the blocking ProgressView instead of the inline spinner, creating and adding it on the
     * first call only.
     */
    public void showForceProgress() {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        error.setVisibility(GONE);
        if (progressView == null) {
            progressView = new ProgressView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView(progressView, lp);
        }
        progressView.setVisibility(VISIBLE);
        // show() detaches the ProgressView from this frame and, when the context is an Activity,
        // re-adds it over the window's decor view; later setVisibility calls here still reach it
        // wherever it ended up.
        progressView.show();
    }

    public void showEmpty() {
        showEmpty(R.string.tips_empty, null);
    }

    public void showEmpty(int resId, OnClickListener listener) {
        setVisibility(VISIBLE);
        error.setCompoundDrawables(null, noDataIcon, null, null);
        error.setText(resId);
        // A null listener removes any click handling left from an earlier error state.
        error.setOnClickListener(listener);
        error.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
    }

    public void showError(int resId, OnClickListener listener) {
        showError(getResources().getString(resId), listener);
    }

    public void showError(String txt, OnClickListener listener) {
        // Switches back to the error icon, which an earlier showEmpty may have replaced.
        error.setCompoundDrawables(null, errorIcon, null, null);
        setVisibility(VISIBLE);
        error.setText(txt);
        error.setOnClickListener(listener);
        error.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
    }

    public void dismiss() {
        LoadStatusView.this.setVisibility(GONE);
        progress.setVisibility(GONE);
        error.setVisibility(GONE);
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
    }
}

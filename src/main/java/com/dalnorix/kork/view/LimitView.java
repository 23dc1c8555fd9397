/*
 * Covers content with a white overlay in one of three states: a spinner from showProgress, a
 * ProgressView from showForceProgress, or a limit message with an icon and a click action from
 * showLimit. Each show method makes the overlay visible and hides the other two states, and
 * dismiss hides everything. The ProgressView is created on the first showForceProgress call, which
 * is why every other method checks it for null.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import org.pinwheel.agility.util.UIUtils;

public class LimitView extends FrameLayout {

  private ProgressBar progress;
  private TextView error;
  private Drawable limitIcon;
  private ProgressView progressView;

  public LimitView(Context context) {
    super(context);
    initView(context);
  }

  public LimitView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public LimitView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    setBackgroundColor(Color.WHITE);

    progress = new ProgressBar(context);
    progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_bar));
    error = new UygurTextView(context);
    error.setTextColor(0xff666666);
    error.setGravity(Gravity.CENTER);
    error.setEllipsize(TextUtils.TruncateAt.END);
    error.setCompoundDrawablePadding(UIUtils.dip2px(context, 22));
    error.setLineSpacing(UIUtils.dip2px(context, 13), 1);
    error.setPadding(0, 0, 0, UIUtils.dip2px(context, 100));
    // Bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
    // draws the drawable with its existing bounds.
    limitIcon = getResources().getDrawable(R.drawable.ic_load_limit);
    limitIcon.setBounds(0, 0, limitIcon.getMinimumWidth(), limitIcon.getMinimumHeight());
    error.setCompoundDrawables(null, limitIcon, null, null);
    LayoutParams errorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    errorParams.gravity = Gravity.CENTER;
    error.setVisibility(GONE);
    addView(error, errorParams);

    LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    progressParams.gravity = Gravity.CENTER;
    // Added after the message, so the spinner is drawn on top when both are visible.
    addView(progress, progressParams);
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
   * Hides the plain spinner and message, adds the ProgressView at the centre on first use, then
   * shows it.
   */
  public void showForceProgress() {
    setVisibility(VISIBLE);
    progress.setVisibility(GONE);
    error.setVisibility(GONE);

    if (progressView == null) {
      progressView = new ProgressView(getContext());
      LayoutParams progressviewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      progressviewParams.gravity = Gravity.CENTER;
      addView(progressView, progressviewParams);
    }
    progressView.setVisibility(View.VISIBLE);
    progressView.show();
  }

  public void showLimit(OnClickListener clickListener) {
    showLimit(R.string.tips_load_limit, clickListener);
  }

  /**
   * stringId is a string resource. The click listener is set on the whole overlay, and
   * showProgress, showForceProgress and dismiss leave it in place.
   */
  public void showLimit(int stringId, OnClickListener clickListener) {
    setVisibility(VISIBLE);
    error.setCompoundDrawables(null, limitIcon, null, null);
    error.setText(stringId);
    error.setVisibility(VISIBLE);
    progress.setVisibility(GONE);
    if (progressView != null) {
      progressView.setVisibility(GONE);
    }
    setOnClickListener(clickListener);
  }

  public void dismiss() {
    setVisibility(GONE);
    progress.setVisibility(GONE);
    error.setVisibility(GONE);
    if (progressView != null) {
      progressView.setVisibility(GONE);
    }
  }

}

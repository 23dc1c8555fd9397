/*
 * Shows a square icon above a centered label of up to two white lines, stacked in a vertical
 * layout centered in the frame. setBackgroundColor is overridden to install a RoundDrawable whose
 * form depends on the isFillInner flag, so setFillInner must be called before setBackgroundColor
 * for the flag to take effect.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnorix.library.font.UygurTextView;
import com.zhy.autolayout.utils.AutoUtils;

import org.pinwheel.agility.util.UIUtils;

public class NewCategoryItemView extends FrameLayout {

    private ImageView imageView;
    private boolean isFillInner;

    private UygurTextView uygurTextView;

    public NewCategoryItemView(Context context) {
        super(context);
        initView(context);
    }

    public NewCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        uygurTextView = new UygurTextView(context);
        imageView = new ImageView(context);

        // The image side is the smaller of the two scaled sizes, so the icon stays square; if the
        // scaled width were 60 px and the height 50 px, both sides would be 50 px.
        int imgWidth = AutoUtils.getPercentWidthSize(56);
        int imgHeight = AutoUtils.getPercentHeightSize(56);
        int min = Math.min(imgWidth, imgHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(min, min);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        layout.addView(imageView, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = UIUtils.dip2px(context, 4);
        layout.addView(uygurTextView, layoutParams);

        uygurTextView.setMaxLines(2);
        uygurTextView.setTextColor(Color.WHITE);
        // Adds 2 dp between lines with a multiplier of 1, so only the added space changes the
        // spacing.
        uygurTextView.setLineSpacing(UIUtils.dip2px(context, 2), 1);
        uygurTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        uygurTextView.setEllipsize(TextUtils.TruncateAt.END);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        addView(layout, params);

    }


    /**
     * Read only by setBackgroundColor; changing it later does not redraw the current background.
     */
    public void setFillInner(boolean isInner) {
        this.isFillInner = isInner;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Filled mode passes true and 40 to RoundDrawable; otherwise the one-argument form with
        // just the color is used.
        if (isFillInner) {
            // setBackground exists from API 16; earlier versions need the older
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(new RoundDrawable(color, true, 40));
            } else {
                setBackgroundDrawable(new RoundDrawable(color, true, 40));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(new RoundDrawable(color));
            } else {
                setBackgroundDrawable(new RoundDrawable(color));
            }
        }
    }

    public void setImageResource(int res) {
        // Ids below 1 are ignored and leave whatever image was set before in place.
        if (res < 1) {
            return;
        }
        imageView.setImageResource(res);
    }

    public void setText(String string) {
        uygurTextView.setText(string);
    }

    public void setTextSize(int unit, int size) {
        uygurTextView.setTextSize(unit, size);
    }
}

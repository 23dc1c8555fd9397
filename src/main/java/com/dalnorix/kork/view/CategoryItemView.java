/*
 * Single-line white UygurTextView tile with its text at the bottom centre and an optional icon
 * drawn above it as a top compound drawable. Its background colour becomes a RoundDrawable in one
 * of two forms chosen by the fill-inner flag, which must be set before setBackgroundColor.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.dalnorix.library.font.UygurTextView;
import com.zhy.autolayout.utils.AutoUtils;

public class CategoryItemView extends UygurTextView {

    private ImageView imageView;
    private boolean isFillInner;

    public CategoryItemView(Context context) {
        super(context);
        initView(context);
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // The top and bottom padding of 50 are raw pixels; nothing here scales them.
        setPadding(0, 50, 0, 50);

        setTextColor(Color.WHITE);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setFillInner(boolean isFillInner) {
        this.isFillInner = isFillInner;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundColor(int color) {
        // The flag is read only when this is called, so set it first; API 16 and later use
        // setBackground.
        if (isFillInner) {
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

    public void setImageResource(int resId) {
        // Ids below 1 are ignored, so any current icon stays.
        if (resId >= 1) {
            Drawable d = getResources().getDrawable(resId);
            if (d != null) {
                // 图标显示在文字上方，取适配后宽高中较小的值作为边长
                int width = AutoUtils.getPercentWidthSize(56);
                int height = AutoUtils.getPercentHeightSize(56);
                // 56 design pixels are scaled once by the width ratio and once by the height
                // ratio. Taking the smaller keeps the icon square and within both, e.g. 84 and 75
                // give a 75-pixel square.
                int outSize = Math.min(width, height);
                d.setBounds(0, 0, outSize, outSize);
                setCompoundDrawables(null, d, null, null);
            }
        }
    }
}

/*
 * Vertical LinearLayout that stacks two single-line UygurTextViews, cut with an ellipsis, the
 * first text on top and the second below. Every constructor goes through init, which reads the two
 * texts, a pixel size and a colour from the custom attributes, builds both children, then applies
 * those values through the same public setters that callers use. An empty text hides its row.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

/**
 * 双语言的TextView
 */

public class BilingualTextView extends LinearLayout {
    private TextView upTV;
    private TextView bottomTV;

    public BilingualTextView(Context context) {
        super(context);
        init(context, null);
    }

    public BilingualTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BilingualTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BilingualTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 设置控件显示的文字内容
     *
     * @param text1 上文字，一般是维语
     * @param text2 下文字，一般为汉语
     */
    public void setText(String text1, String text2) {
        // TextUtils.isEmpty treats null and "" alike, so a missing text hides that row with GONE
        // and frees its space.
        if (TextUtils.isEmpty(text1)) {
            upTV.setVisibility(View.GONE);
        } else {
            upTV.setVisibility(View.VISIBLE);
            upTV.setText(text1);
        }
        if (TextUtils.isEmpty(text2)) {
            bottomTV.setVisibility(View.GONE);
        } else {
            bottomTV.setVisibility(View.VISIBLE);
            bottomTV.setText(text2);
        }
    }

    /**
     * 设置文字大小，单位是px
     *
     * @param size 文字大小
     */
    public void setTextSize(float size) {
        // Size is set in raw pixels, which matches the value init gets from getDimension, already
        // converted to px.
        upTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        bottomTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置文字颜色
     * @param color
     */
    public void setTextColor(int color) {
        upTV.setTextColor(color);
        bottomTV.setTextColor(color);
    }

    private void init(Context context, AttributeSet attrs) {
        String text1;
        String text2;
        int color;
        float size;

        // defStyleAttr and defStyleRes are passed as 0 here, so the style arguments given to the
        // constructors do not feed these attributes.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BilingualTextView,
                0, 0);

        // 属性下标依次为：上文字、下文字、文字大小、文字颜色
        try {
            text1 = a.getString(R.styleable.BilingualTextView_bilingualTopText);
            text2 = a.getString(R.styleable.BilingualTextView_bilingualBottomText);
            size = a.getDimension(R.styleable.BilingualTextView_bilingualTextSize, 0);
            color = a.getColor(R.styleable.BilingualTextView_bilingualTextColor, Color.BLACK);
        } finally {
            // Recycled in finally so the TypedArray is returned even if one of the getters throws.
            a.recycle();
        }

        // 初始化控件
        setOrientation(LinearLayout.VERTICAL);
        // The fields are assigned only here, so every setter relies on init having run, which each
        // constructor ensures.
        upTV = new UygurTextView(context);
        bottomTV = new UygurTextView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(upTV, lp);


        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(bottomTV, lp);

        // Each row is held to one line and cut with an ellipsis at its end when the text is too
        // long.
        upTV.setLines(1);
        bottomTV.setLines(1);

        upTV.setEllipsize(TextUtils.TruncateAt.END);
        bottomTV.setEllipsize(TextUtils.TruncateAt.END);

        // 应用XML上配置的属性
        setText(text1, text2);
        // 0 is the getDimension default for a missing attribute, so it means the children keep
        // their default text size.
        if (size != 0) {
            setTextSize(size);
        }
        // Colour is always applied; without the attribute it is black.
        setTextColor(color);
    }
}

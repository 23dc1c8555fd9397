/*
 * Makes a UygurTextView scroll its text as an endless single-line marquee. Every constructor
 * applies the marquee settings, and isFocused always returns true, because TextView runs a marquee
 * only while it reports focus; this lets it scroll without real focus.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalnorix.library.font.UygurTextView;

/**
 * 维语滚动控件
 */
public class UygurMarqueeTextView extends UygurTextView {
    public UygurMarqueeTextView(Context context) {
        super(context);
        setMarquee();
    }

    public UygurMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMarquee();

    }

    public UygurMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMarquee();
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    private void setMarquee() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setMarqueeRepeatLimit(-1);//-1循环
    }

}

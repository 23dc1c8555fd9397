// Replacement for AutoLayout's AutoLinearLayout: a LinearLayout whose children's px sizes in layout files are
// design pixels, scaled to the screen.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zhy.autolayout.utils.AutoUtils;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Only px width, height and margins of children are scaled here, while AutoLayout's
        // AutoLinearLayout also scales their px padding and text size.
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            AutoUtils.autoXmlParams(this, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}

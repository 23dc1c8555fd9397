/*
 * Full-height popup that takes focus and closes on outside touches, with an empty BitmapDrawable
 * background and the PopAnimation style.
 */
package com.dalnorix.kork.view.playerview;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsarex.kanku.R;

class PlayerPopWindow extends PopupWindow {

    PlayerPopWindow() {
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        setBackgroundDrawable(bitmapDrawable);

        setAnimationStyle(R.style.PopAnimation);
    }
}

/*
 * Keyboard popup from the input library that, once the parent constructor has set mContext and the
 * edit fields, applies the bundled UKIJTuT font from assets.
 */
package com.dalnorix.kork.module;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;

import com.dalnorix.library_keyborad.InputMethodPopWY;

public class InputMethodPop extends InputMethodPopWY {

    public InputMethodPop( Context context, View parentView, boolean isDefault, EditText... editText) {
        super(context, parentView, isDefault, editText);
        setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Fonts/UKIJTuT.ttf"));
    }
}

/*
 * Plain holder for one row's title, checkbox, image, detail text, delete view and layout view.
 */
package com.valsarex.kanku.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderDD {
    public TextView title;
    public CheckBox history_check;
    public ImageView img;
    public TextView detail;
    public View delete;
    public View layout;
}

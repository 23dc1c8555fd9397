/*
 * Holds the five views of one LocalVideoAdapter row, stored as that row's tag.
 */
package com.valsarex.kanku.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderL {
    public TextView title;
    public ImageView img;
    public TextView detail;
    public View delete;
    public View layout;
}

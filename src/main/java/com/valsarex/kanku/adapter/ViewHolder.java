/*
 * Plain holder for a row's title, image and delete views.
 */
package com.valsarex.kanku.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public TextView title;
    public ImageView img;
    public View delete;
}

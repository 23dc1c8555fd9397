/*
 * Plain holder for one row's title, image, detail text and delete views.
 */
package com.valsarex.kanku.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderH {
    public TextView title;
    public ImageView img;
    public TextView detail;
    public View delete;
}

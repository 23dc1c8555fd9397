/*
 * Shows an image loaded from a URL, fitted inside an 18 dp padding, on a ring background built
 * from RoundDrawable; RotaDiskView uses these views as its dial items.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnorix.kork.module.BitmapLoader;
import com.valsarex.kanku.R;

import org.pinwheel.agility.cache.ViewReceiver;
import org.pinwheel.agility.util.UIUtils;

public class RoundNetworkImageView extends ImageView {

    public RoundNetworkImageView(Context context) {
        super(context);
        initView(context);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setScaleType(ScaleType.CENTER_INSIDE);
        int padding = UIUtils.dip2px(context, 18);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * A null or empty URL, as RotaDiskView passes to clear an item, is swapped for a bare scheme
     * string. The poster drawable serves as both the default and the error image.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "http://";
        }
        BitmapLoader.getInstance().setBitmap(this, url, new ViewReceiver.OptionsBuilder().setDefaultRes(R.drawable.default_squar_poster).setErrorRes(R.drawable.default_squar_poster));
    }

    /**
     * API 16 and later use setBackground; older versions use the deprecated setBackgroundDrawable.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(new RoundDrawable(color));
        else
            setBackgroundDrawable(new RoundDrawable(color));
    }

}

/*
 * Builds a round tile from two children: a plain background View underneath, and a centered column
 * holding a 64 dp icon above a single line of white, end-ellipsized text. setBackgroundColor and
 * setAlpha act only on the background layer, so the ring can change or fade while the icon and
 * text are left alone. onSizeChanged sizes both children directly to the view's bounds.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import org.pinwheel.agility.cache.ViewReceiver;
import org.pinwheel.agility.util.UIUtils;

public class RoundAnimatorView extends FrameLayout {
    private View bg;
    private ImageView icon;
    private UygurTextView txt;
    private LinearLayout contentContainer;

    public RoundAnimatorView(Context context) {
        super(context);
        initView(context);
    }

    public RoundAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoundAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        bg = new View(context);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        txt = new UygurTextView(context);
        txt.setGravity(Gravity.CENTER);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setTextColor(0xFFFFFFFF);
        txt.setSingleLine();
        contentContainer = new LinearLayout(context);
        // This padding of 16 is in raw pixels, not dp.
        contentContainer.setPadding(16,16,16,16);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setGravity(Gravity.CENTER);
        int dip2px = UIUtils.dip2px(context, 64);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dip2px, dip2px);
        contentContainer.addView(icon, iconLp);
        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        contentContainer.addView(txt, txtLp);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // The background is added before the column so FrameLayout draws it underneath.
        addView(bg, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentContainer, lp);

    }



    /**
     * The color becomes a RoundDrawable ring on the background child, not on this view's own
     * background. API 16 and later use setBackground; older versions use the deprecated
     * setBackgroundDrawable.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bg.setBackground(new RoundDrawable(color));
        } else {
            bg.setBackgroundDrawable(new RoundDrawable(color));
        }
    }

    /**
     * A null or empty URL is swapped for a bare scheme string before loading; the same poster
     * drawable is set as both the default and the error image.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "http://";
        }
        BitmapLoader.getInstance().setBitmap(icon, url, new ViewReceiver.OptionsBuilder().setDefaultRes(R.drawable.default_squar_poster).setErrorRes(R.drawable.default_squar_poster));
    }

    /**
     * Alpha goes only to the background child, and super is not called, so this view's own alpha
     * stays unchanged and the icon and text are not faded.
     */
    @Override
    public void setAlpha(float alpha) {
        bg.setAlpha(alpha);
    }


    public void setText(String txt) {
        this.txt.setText(txt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The background gets the full bounds directly rather than through a layout pass.
        bg.setLeft(0);
        bg.setTop(0);
        bg.setRight(w);
        bg.setBottom(h);
        // w and h are wrapped as EXACTLY measure specs so the content fits the new size.
        contentContainer.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // Places the column over the whole view, starting at its origin.
        contentContainer.layout(0,0,w,h);
    }
}

/*
 * Vertical, centred tile with an icon above up to two lines of white UygurTextView text, sized in
 * design pixels that AutoUtils scales to the screen. The background colour becomes a RoundDrawable
 * whose form is picked by the fill-inner flag, so that flag must be set before setBackgroundColor.
 * The icon comes from a URL through BitmapLoader or from a resource id.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import org.pinwheel.agility.cache.ViewReceiver;
import org.pinwheel.agility.util.UIUtils;

public class CategoryItemLayout extends AutoLinearLayout {

    private ImageView imageView;
    private TextView textView;
    private boolean isFillInner;

    public CategoryItemLayout(Context context) {
        super(context);
        initView(context);
    }

    public CategoryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CategoryItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        AutoLinearLayout.LayoutParams lp;

        // The layout's own padding is real dip converted here; AutoUtils below scales only the two
        // children.
        int padding = UIUtils.dip2px(context, 8);
        setPadding(padding, 0, padding, 0);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        imageView.setBackgroundDrawable(new BitmapDrawable());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 77 x 77, and the text's 25 px size and top margin, are design pixels that AutoUtils.auto
        // turns into screen pixels at the end.
        lp = new AutoLinearLayout.LayoutParams(77, 77);
        addView(imageView, lp);

        textView = new UygurTextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        textView.setGravity(Gravity.CENTER);
        // Exactly two lines at 1.1x spacing give each tile the same text height whatever the
        // length; longer text ends in an ellipsis.
        textView.setLines(2);
        textView.setLineSpacing(0, 1.1f);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        lp = new AutoLinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 25, 0, 0);
        addView(textView, lp);

        // 按屏幕尺寸适配上面设置的像素值
        AutoUtils.auto(imageView);
        // Runs after the children and their params are added, since it rescales the values already
        // set on them.
        AutoUtils.auto(textView);
    }


    public void setFillInner(boolean fillInner) {
        this.isFillInner = fillInner;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundColor(int color) {
        // Fill-inner uses RoundDrawable(color, true, 40), otherwise the single-argument form.
        // setBackground needs API 16; older devices use the deprecated setBackgroundDrawable.
        if (isFillInner) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(new RoundDrawable(color, true, 40));
            } else {
                setBackgroundDrawable(new RoundDrawable(color, true, 40));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(new RoundDrawable(color));
            } else {
                setBackgroundDrawable(new RoundDrawable(color));
            }
        }
    }

    public void setImage(String url) {
        ViewReceiver.OptionsBuilder builder = new ViewReceiver.OptionsBuilder();
        // Decodes at most 200 x 200, with the square poster resource as both the default and the
        // error image.
        builder.setMax(200, 200);
        builder.setDefaultRes(R.drawable.default_squar_poster);
        builder.setErrorRes(R.drawable.default_squar_poster);
        BitmapLoader.getInstance().setBitmap(imageView, url, builder);
    }

    public void setImage(int resId) {
        // Ids below 1, such as 0, leave the current image as it is.
        if (resId >= 1) {
            imageView.setImageResource(resId);
        }
    }


    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }
}

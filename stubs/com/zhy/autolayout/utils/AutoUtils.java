// Replacement for AutoLayout's AutoUtils: scales sizes given in design pixels to this screen. The design size
// comes from the manifest meta-data "design_width" and "design_height"; without it sizes stay as given.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class AutoUtils {

    /** Attribute flags for auto(View, int, int). */
    public static final int WIDTH = 1;
    public static final int HEIGHT = 2;
    public static final int TEXTSIZE = 4;
    public static final int PADDING = 8;
    public static final int MARGIN = 16;

    /** Bases for auto(View, int, int): every attribute scaled by the width ratio, by the height ratio, or
     * horizontal ones by width and vertical ones (and text size) by height. */
    public static final int BASE_WIDTH = 1;
    public static final int BASE_HEIGHT = 2;
    public static final int BASE_DEFAULT = 3;

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static int designWidth;
    private static int designHeight;

    private AutoUtils() {
    }

    /** Reads the design size from the application's meta-data once. */
    public static void init(Context context) {
        if (designWidth > 0 && designHeight > 0) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                designWidth = metaData.getInt("design_width");
                designHeight = metaData.getInt("design_height");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no design size: sizes stay as given
        }
    }

    private static DisplayMetrics screen() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getPercentWidthSize(int designPx) {
        if (designWidth <= 0) {
            return designPx;
        }
        DisplayMetrics dm = screen();
        return (int) ((long) designPx * Math.min(dm.widthPixels, dm.heightPixels) / designWidth);
    }

    public static int getPercentHeightSize(int designPx) {
        if (designHeight <= 0) {
            return designPx;
        }
        DisplayMetrics dm = screen();
        return (int) ((long) designPx * Math.max(dm.widthPixels, dm.heightPixels) / designHeight);
    }

    private static int scale(int designPx, boolean horizontal, int base) {
        if (base == BASE_WIDTH || (base != BASE_HEIGHT && horizontal)) {
            return getPercentWidthSize(designPx);
        }
        return getPercentHeightSize(designPx);
    }

    /** Scales width, height, text size, padding and margins of the view, each along its own axis. */
    public static void auto(View view) {
        auto(view, WIDTH | HEIGHT | TEXTSIZE | PADDING | MARGIN, BASE_DEFAULT);
    }

    /** Scales the chosen attributes (flags above) of the view, which hold design pixels. */
    public static void auto(View view, int attrs, int base) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if ((attrs & WIDTH) != 0 && lp.width > 0) {
                lp.width = scale(lp.width, true, base);
            }
            if ((attrs & HEIGHT) != 0 && lp.height > 0) {
                lp.height = scale(lp.height, false, base);
            }
            if ((attrs & MARGIN) != 0 && lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = scale(mlp.leftMargin, true, base);
                mlp.topMargin = scale(mlp.topMargin, false, base);
                mlp.rightMargin = scale(mlp.rightMargin, true, base);
                mlp.bottomMargin = scale(mlp.bottomMargin, false, base);
            }
            view.setLayoutParams(lp);
        }
        if ((attrs & PADDING) != 0) {
            view.setPadding(scale(view.getPaddingLeft(), true, base), scale(view.getPaddingTop(), false, base),
                    scale(view.getPaddingRight(), true, base), scale(view.getPaddingBottom(), false, base));
        }
        if ((attrs & TEXTSIZE) != 0 && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale((int) textView.getTextSize(), false, base));
        }
    }

    /**
     * Scales the layout_width, layout_height and layout_margin* values that a layout file gives in px
     * (design pixels) for a child of an Auto layout.
     */
    public static void autoXmlParams(ViewGroup.MarginLayoutParams lp, AttributeSet attrs) {
        int v;
        if ((v = xmlPx(attrs, "layout_width")) >= 0) lp.width = getPercentWidthSize(v);
        if ((v = xmlPx(attrs, "layout_height")) >= 0) lp.height = getPercentHeightSize(v);
        if ((v = xmlPx(attrs, "layout_margin")) >= 0) {
            lp.leftMargin = lp.rightMargin = getPercentWidthSize(v);
            lp.topMargin = lp.bottomMargin = getPercentHeightSize(v);
        }
        if ((v = xmlPx(attrs, "layout_marginLeft")) >= 0) lp.leftMargin = getPercentWidthSize(v);
        if ((v = xmlPx(attrs, "layout_marginRight")) >= 0) lp.rightMargin = getPercentWidthSize(v);
        if ((v = xmlPx(attrs, "layout_marginTop")) >= 0) lp.topMargin = getPercentHeightSize(v);
        if ((v = xmlPx(attrs, "layout_marginBottom")) >= 0) lp.bottomMargin = getPercentHeightSize(v);
    }

    /** A px value of an android: attribute, or -1 when it is absent or has another unit. */
    private static int xmlPx(AttributeSet attrs, String name) {
        String value = attrs == null ? null : attrs.getAttributeValue(ANDROID_NS, name);
        if (value == null || !value.endsWith("px")) {
            return -1;
        }
        try {
            return Math.round(Float.parseFloat(value.substring(0, value.length() - 2)));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

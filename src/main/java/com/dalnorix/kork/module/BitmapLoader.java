/*
 * Lazily created singleton that wraps one ImageLoader, built from the application context, with
 * two option sets. The default set applies to plain setBitmap calls and the smaller set to
 * setImageBySmallRes. Both show the same placeholder drawable while loading and on error. Each
 * loading method forwards to the ImageLoader only when it is non-null.
 */
package com.dalnorix.kork.module;

import android.content.Context;
import android.view.View;

import com.dalnorix.kork.App;
import com.valsarex.kanku.R;

import org.pinwheel.agility.cache.BitmapReceiver;
import org.pinwheel.agility.cache.ImageLoader;
import org.pinwheel.agility.cache.ViewReceiver;
import org.pinwheel.agility.util.UIUtils;

/**
 * 图片加载管理器
 */
public final class BitmapLoader {
    /**
     * Created on the first getInstance call; getInstance is synchronized so two threads cannot
     * build two loaders.
     */
    private static BitmapLoader instance = null;
    private ImageLoader imageLoader;
    private ViewReceiver.OptionsBuilder smallOptionBuilder;

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader(App.instance);
        }
        return instance;
    }

    private BitmapLoader(Context context) {
        imageLoader = new ImageLoader(context);
        ViewReceiver.OptionsBuilder optionsBuilder = new ViewReceiver.OptionsBuilder()
                .setErrorRes(R.drawable.img_default_halfhpost)
                .setDefaultRes(R.drawable.img_default_halfhpost)
                .setAutoSize(App.instance.getResources());
        // The default size limit is 240dp converted to pixels for the device density, applied to
        // both width and height.
        int pix = UIUtils.dip2px(App.instance, 240.0F);
        optionsBuilder.setMax(pix, pix);
        imageLoader.setDefaultOptions(optionsBuilder.create());
        smallOptionBuilder = new ViewReceiver.OptionsBuilder();
        // The small limit is 200 by 200 with no dip conversion, unlike the default option set.
        smallOptionBuilder.setMax(200, 200);
        smallOptionBuilder.setDefaultRes(R.drawable.img_default_halfhpost);
        smallOptionBuilder.setErrorRes(R.drawable.img_default_halfhpost);
    }

    public void setImageBySmallRes(View imageView, String url) {
        if (imageLoader != null)
            imageLoader.setImage(imageView, url, smallOptionBuilder);
    }

    public void setBitmap(View view, String url) {
        if (imageLoader != null)
            imageLoader.setImage(view, url);
    }

    public void setBitmap(View view, String url, ViewReceiver.OptionsBuilder builder) {
        if (imageLoader != null)
            imageLoader.setImage(view, url, builder);
    }

    public void getBitmap(BitmapReceiver receiver, String url) {
        if (imageLoader != null)
            imageLoader.getBitmap(receiver, url);
    }

    public void getBitmap(BitmapReceiver receiver, String url, BitmapReceiver.Options options) {
        if (imageLoader != null)
            imageLoader.getBitmap(receiver, url, options);
    }

    public void clearCache() {
        if (imageLoader != null) {
            // Deletes the loader's disk cache; nothing else is cleared by this method.
            imageLoader.getDiskCache().delete();
        }
    }

}

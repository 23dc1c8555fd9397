// Replacement for org.pinwheel.agility (unavailable): image loader with memory and disk cache over Glide 3.
package org.pinwheel.agility.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DiskCache diskCache;
    private ViewReceiver.Options defaultOptions = new ViewReceiver.OptionsBuilder().create();

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        this.diskCache = new DiskCache(this.context);
    }

    public void setDefaultOptions(ViewReceiver.Options options) {
        if (options != null) {
            defaultOptions = options;
        }
    }

    public void setImage(View view, String url) {
        load(view, url, defaultOptions);
    }

    public void setImage(View view, String url, ViewReceiver.OptionsBuilder builder) {
        load(view, url, builder == null ? defaultOptions : builder.create());
    }

    private void load(final View view, final String url, final ViewReceiver.Options options) {
        if (view == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    load(view, url, options);
                }
            });
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (options.defaultRes != 0) {
            request = request.placeholder(options.defaultRes);
        }
        if (options.errorRes != 0) {
            request = request.error(options.errorRes);
        }
        request.into(new ViewReceiver(view, options));
    }

    public void getBitmap(BitmapReceiver receiver, String url) {
        getBitmap(receiver, url, null);
    }

    public void getBitmap(final BitmapReceiver receiver, final String url, final BitmapReceiver.Options options) {
        if (receiver == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getBitmap(receiver, url, options);
                }
            });
            return;
        }
        int width = Target.SIZE_ORIGINAL;
        int height = Target.SIZE_ORIGINAL;
        if (options != null && options.maxWidth > 0 && options.maxHeight > 0) {
            width = options.maxWidth;
            height = options.maxHeight;
        } else if (defaultOptions.maxWidth > 0 && defaultOptions.maxHeight > 0) {
            width = defaultOptions.maxWidth;
            height = defaultOptions.maxHeight;
        }
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                receiver.onReceive(url, bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                receiver.onReceive(url, null);
            }
        });
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * The loader's disk cache (Glide's).
     */
    public static final class DiskCache {
        private final Context context;

        DiskCache(Context context) {
            this.context = context;
        }

        /**
         * Deletes every cached file, on a background thread.
         */
        public void delete() {
            new Thread("ImageLoader-clear") {
                @Override
                public void run() {
                    Glide.get(context).clearDiskCache();
                }
            }.start();
        }
    }
}

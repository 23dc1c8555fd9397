// Replacement for org.pinwheel.agility (unavailable): shows a loaded image in a view, with its options.
package org.pinwheel.agility.cache;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Glide target that puts the placeholder, the error image or the loaded image into an ImageView,
 * or into the background of any other view. The decode size follows the view, capped by the
 * options.
 */
public class ViewReceiver extends ViewTarget<View, GlideDrawable> {

    private final Options options;

    public ViewReceiver(View view, Options options) {
        super(view);
        this.options = options;
    }

    @Override
    public void getSize(final SizeReadyCallback cb) {
        super.getSize(new SizeReadyCallback() {
            @Override
            public void onSizeReady(int width, int height) {
                cb.onSizeReady(options.limitWidth(width), options.limitHeight(height));
            }
        });
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        show(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        show(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        show(placeholder);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        show(resource);
        if (resource.isAnimated()) {
            resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
            resource.start();
        }
    }

    @SuppressWarnings("deprecation")
    private void show(Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static final class Options {
        final int defaultRes;
        final int errorRes;
        final int maxWidth;
        final int maxHeight;
        final DisplayMetrics screen;

        Options(OptionsBuilder builder) {
            defaultRes = builder.defaultRes;
            errorRes = builder.errorRes;
            maxWidth = builder.maxWidth;
            maxHeight = builder.maxHeight;
            screen = builder.screen;
        }

        int limitWidth(int width) {
            return limit(limit(width, maxWidth), screen == null ? 0 : screen.widthPixels);
        }

        int limitHeight(int height) {
            return limit(limit(height, maxHeight), screen == null ? 0 : screen.heightPixels);
        }

        private static int limit(int size, int max) {
            return max > 0 && (size <= 0 || size > max) ? max : size;
        }
    }

    public static final class OptionsBuilder {
        int defaultRes;
        int errorRes;
        int maxWidth;
        int maxHeight;
        DisplayMetrics screen;

        /** Placeholder shown while loading. */
        public OptionsBuilder setDefaultRes(int resId) {
            defaultRes = resId;
            return this;
        }

        public OptionsBuilder setErrorRes(int resId) {
            errorRes = resId;
            return this;
        }

        /** Never decode larger than the screen of these resources. */
        public OptionsBuilder setAutoSize(Resources resources) {
            screen = resources == null ? null : resources.getDisplayMetrics();
            return this;
        }

        /** Largest decoded size in pixels. */
        public OptionsBuilder setMax(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public Options create() {
            return new Options(this);
        }
    }
}

/*
 * A lazily created singleton that wraps one shared Glide request builder. The builder is set up
 * once with disk caching of results and normal priority. Most setImage variants set placeholder
 * and error drawables on that shared builder and then load a new path or URL into a view. The
 * drawables stay set on the builder and carry into later calls. setSplashFileImage builds its own
 * request instead. The other methods pause or resume requests, or clear the memory or disk cache,
 * all through the application context.
 */
package com.dalnorix.kork.ad;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalnorix.kork.App;
import com.valsarex.kanku.R;

import java.io.File;

/**
 *  Glide 加载图片
 */

public class ImageGlideLoader {
    private static ImageGlideLoader instance = null;

    private DrawableTypeRequest<String> mDrawableTypeRequest;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ImageGlideLoader getInstance() {
        if (instance == null)
            instance = new ImageGlideLoader();
        return instance;
    }

    private ImageGlideLoader() {
        // The empty model is only a starting point; each use replaces it by calling load with the
        // real path or URL.
        mDrawableTypeRequest = Glide.with(App.instance)
                .load("");
        mDrawableTypeRequest.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .priority(Priority.NORMAL);
    }

    public void setImage(ImageView imageView, String filePath) {
        // These drawables stay on the shared builder, so later loads that set none reuse them.
        mDrawableTypeRequest.placeholder(R.drawable.img_default_halfhpost)
                .error(R.drawable.img_default_halfhpost);
        mDrawableTypeRequest
                .load(filePath)
                .into(imageView);
    }

    public void setImage(ImageView imageView, String filePath, int defaultResId) {
        mDrawableTypeRequest.placeholder(defaultResId)
                .error(defaultResId);
        mDrawableTypeRequest
                .load(filePath)
                .into(imageView);
    }

   /**
    * Sets the placeholder and error drawable for this call; like the other variants, they stay on
    * the shared builder.
    */
   public void setImage(int defaultPic, ImageView iv, String url) {
       mDrawableTypeRequest
               .placeholder(defaultPic)
               .error(defaultPic)
               .load(url)
               .into(iv);
   }

    /**
     * A separate request built from Glide directly, so no placeholder or error drawable from the
     * shared builder applies.
     */
    public void setSplashFileImage(ImageView imageView, File filePath) {
        Glide.with(App.instance)
                .load(filePath)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .priority(Priority.NORMAL)
                .placeholder(null)
                .error(null)
                .into(imageView);
    }

    /**
     * The parameter hides the field of the same name, so the caller's request is used and not the
     * shared one.
     */
    public void setImage(String url, ImageView imageView, DrawableTypeRequest<String> mDrawableTypeRequest) {
        mDrawableTypeRequest.load(url).into(imageView);
    }

    /**
     * asBitmap loads a Bitmap into the given SimpleTarget instead of a drawable into a view.
     */
    public void getBitmap(SimpleTarget<Bitmap> viewTarget, int default_pic, String url) {
        mDrawableTypeRequest.asBitmap().placeholder(default_pic)
                .error(default_pic)
                .load(url)
                .into(viewTarget);

    }

    public void pauseRequest() {
        Glide.with(App.instance).pauseRequests();
    }

    public void resumeRequest() {
        Glide.with(App.instance).resumeRequests();
    }

    public void clearMemory() {
        try {
            // Glide requires this on the main thread; any exception is only printed.
            Glide.get(App.instance).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearDiskCache() {
        try {
            // Glide rejects clearDiskCache on the main thread, so from there it is moved onto a
            // new thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(App.instance).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(App.instance).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

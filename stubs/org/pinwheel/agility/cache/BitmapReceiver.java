// Replacement for org.pinwheel.agility (unavailable): receives a loaded bitmap.
package org.pinwheel.agility.cache;

import android.graphics.Bitmap;

public interface BitmapReceiver {

    /**
     * Called on the main thread; bitmap is null when the load failed.
     */
    void onReceive(String url, Bitmap bitmap);

    final class Options {
        final int maxWidth;
        final int maxHeight;

        /** Largest decoded size in pixels. */
        public Options(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }
}

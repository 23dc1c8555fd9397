/*
 * Download status icon built on a ViewSwitcher holding two ImageViews. OK and WAIT put an icon on
 * child 0 and show it with no animation. DOWNLOADING starts a loop: each time the in-animation
 * ends while the state is still DOWNLOADING, another showNext is posted, so the children keep
 * sliding. Attaching to a window while downloading starts the switching again.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.valsarex.kanku.R;

public class DownloadStateView extends ViewSwitcher {
    public static final int STATE_OK = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_WAIT = 2;

    /**
     * Starts at -1 so that init's setState(STATE_OK) passes the change check and applies the icon.
     */
    private int state = -1;

    public DownloadStateView(Context context) {
        super(context);
        init();
    }

    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == STATE_DOWNLOADING) {
            // Posted so the switch runs after the attach call returns.
            post(new Runnable() {
                @Override
                public void run() {
                    showNext();
                }
            });
        }
    }

    private void init() {
        ImageView iv = new ImageView(getContext());
        addView(iv);
        ImageView iv2 = new ImageView(getContext());
        addView(iv2);

        setInAnimation(getContext(), R.anim.download_slide_in_top);
        setOutAnimation(getContext(), R.anim.download_slide_out_bottom);

        // The listener stays on this Animation object; setDisplayedChildWithoutAnim puts the same
        // object back, so the loop keeps working.
        getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The next switch is posted rather than run inside the animation callback; the
                // loop stops as soon as the state leaves DOWNLOADING.
                if (state == STATE_DOWNLOADING) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showNext();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        setState(STATE_OK);
    }

    /**
     * Setting the current state again does nothing, so a second DOWNLOADING call starts no second
     * loop. Values other than the three constants are stored but change no image.
     */
    public void setState(int s) {
        if (state != s) {
            state = s;
            ImageView iv = (ImageView) getChildAt(0);
            switch (s) {
                case STATE_OK:
                    iv.setImageResource(R.drawable.ic_episode_download_cached);
                    setDisplayedChildWithoutAnim(0);
                    break;

                case STATE_WAIT:
                    iv.setImageResource(R.drawable.ic_episode_download_wait);
                    setDisplayedChildWithoutAnim(0);
                    break;

                case STATE_DOWNLOADING:
                    iv.setImageResource(R.drawable.ic_episode_download_wait);
                    showNext();
                    break;
            }
        }
    }

    /**
     * Clears both animations so the child changes at once, then restores the same objects.
     */
    private void setDisplayedChildWithoutAnim(int i) {
        Animation in = getInAnimation();
        Animation out = getOutAnimation();
        setInAnimation(null);
        setOutAnimation(null);
        setDisplayedChild(i);
        setInAnimation(in);
        setOutAnimation(out);
    }
}

/*
 * Drives the player's center overlay, which shows either a buffering spinner with a speed label or
 * a full-screen pause button. Each state method first sets the children's visibility and then
 * makes the root visible, so calling any of them also reveals the panel. A tap on the pause button
 * goes to the listener if one is set. The root's visibility alone decides what show, hide and
 * isShown report.
 */
package com.dalnorix.kork.view.playerview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalnorix.kork.player.basic.BufferSpeedHelper;
import com.valsarex.kanku.R;

class CenterTipsController implements IPlayerController {

    interface OnTipsClickListener {
        void onFullPauseBtnClicked();
    }

    private TextView bufferingSpeedTxt;
    private View bufferingProgress;
    private ImageButton fullPauseBtn;
    private View rootView;

    /**
     * The views must be looked up before initListener runs, because it attaches the click handler
     * to fullPauseBtn.
     */
    CenterTipsController(View root) {
        this.rootView = root;
        bufferingSpeedTxt = (TextView) root.findViewById(R.id.player_buffer_speed);
        bufferingProgress = root.findViewById(R.id.player_progress);
        fullPauseBtn = (ImageButton) root.findViewById(R.id.player_btn_full_pause);
        initListener();
    }

    /**
     * May stay null; in that case pause button taps do nothing.
     */
    private OnTipsClickListener onTipsClickListener;

    void setOnTipsClickListener(OnTipsClickListener onTipsClickListener) {
        this.onTipsClickListener = onTipsClickListener;
    }

    private void initListener() {
        fullPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTipsClickListener != null) {
                    onTipsClickListener.onFullPauseBtnClicked();
                }
            }
        });
    }

    void showBuffering() {
        bufferingProgress.setVisibility(View.VISIBLE);
        bufferingSpeedTxt.setVisibility(View.VISIBLE);
        fullPauseBtn.setVisibility(View.GONE);
        // The speed text is read only once, when buffering starts, so the label changes only on
        // another showBuffering call.
        bufferingSpeedTxt.setText(BufferSpeedHelper.getBufferSpeed(bufferingSpeedTxt.getContext()));
        show();
    }

    /**
     * The pause button is left as it was, which stays hidden right after showBuffering.
     */
    void endBuffering() {
        bufferingProgress.setVisibility(View.GONE);
        bufferingSpeedTxt.setVisibility(View.GONE);
        show();
    }

    /**
     * With isAuth false, all three children are gone, but the root is still made visible.
     */
    void showFullPause(boolean isAuth) {
        bufferingProgress.setVisibility(View.GONE);
        bufferingSpeedTxt.setVisibility(View.GONE);
        if (isAuth) {
            fullPauseBtn.setVisibility(View.VISIBLE);
        } else {
            fullPauseBtn.setVisibility(View.GONE);
        }
        show();
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public boolean isShown() {
        return rootView.getVisibility() == View.VISIBLE;
    }
}

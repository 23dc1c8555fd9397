/*
 * Drives the loading overlay on the player. The overlay shows either a buffering spinner with a
 * speed estimate from BufferSpeedHelper, or a full pause button. Each state method shows the root
 * and switches the inner views, and the root blocks touches to the player while visible.
 */
package com.dalnorix.kork.player.controller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalnorix.kork.player.basic.BufferSpeedHelper;
import com.valsarex.kanku.R;

/**
 * 播放器的loading hint
 */
public class TipsPanelController implements Displayable{
    private View rootView;
    private TextView bufferingSpeedTxt;
    private View bufferingProgress;
    private ImageButton fullPauseBtn;

    public TipsPanelController(View contentView) {
        this.rootView = contentView;
        bufferingSpeedTxt = (TextView) contentView.findViewById(R.id.player_buffer_speed);
        bufferingProgress = contentView.findViewById(R.id.player_progress);
        fullPauseBtn = (ImageButton) contentView.findViewById(R.id.player_btn_full_pause);
        //屏蔽触摸事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Each call takes one BufferSpeedHelper reading and advances its shared baseline, so the
     * displayed speed is the bytes received since the previous reading.
     */
    public void showBuffering() {
        show();
        bufferingProgress.setVisibility(View.VISIBLE);
        bufferingSpeedTxt.setVisibility(View.VISIBLE);
        fullPauseBtn.setVisibility(View.GONE);
        bufferingSpeedTxt.setText(BufferSpeedHelper.getBufferSpeed(bufferingSpeedTxt
                .getContext()));
    }

    /**
     * Hides only the spinner and speed text. The root stays visible and keeps blocking touches
     * until close() is called.
     */
    public void endBuffering() {
        bufferingProgress.setVisibility(View.GONE);
        bufferingSpeedTxt.setVisibility(View.GONE);
    }

    /**
     * Replaces any buffering display with the pause button.
     */
    public void showFullPause() {
        show();
        bufferingProgress.setVisibility(View.GONE);
        bufferingSpeedTxt.setVisibility(View.GONE);
        fullPauseBtn.setVisibility(View.VISIBLE);
    }

    public void setOnClickListener(View.OnClickListener l) {
        fullPauseBtn.setOnClickListener(l);
    }

    /**
     * The overlay's layout does not change with orientation.
     */
    @Override
    public void changeOrientation() {

    }

    @Override
    public boolean isShown() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void close() {
        rootView.setVisibility(View.GONE);
    }
}

/*
 * Drives a cover over the player. It can show a tip with a spinner, a replay button after playback
 * completes or fails, a login prompt, or a buy prompt. Each setter shows the root and sets the
 * visibility of the spinner, replay button and action buttons, so nothing from the previous state
 * stays on screen. isShowReplayByError records which kind of replay is showing.
 */
package com.dalnorix.kork.player.controller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnorix.kork.module.AccountManager;
import com.valsarex.kanku.R;

public class CoverPanelController implements  Displayable{

    public View rootView;

    private TextView mTipsTxt;
    private View mProgress;
    private View mReplayBtn;
    private TextView mGoVipCenterBtn;
    private View mLoginTxt;
    private boolean isShowReplayByError;

    public CoverPanelController(View contentView) {
        rootView = contentView;
        // Consumes every touch, so taps on the cover never reach the player underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mTipsTxt = (TextView) contentView.findViewById(R.id.player_tips_txt);
        mProgress = contentView.findViewById(R.id.player_tips_progress);
        mReplayBtn = contentView.findViewById(R.id.player_tips_replay);
        mGoVipCenterBtn = (TextView) contentView.findViewById(R.id.player_tips_go_vip_or_login);
        mLoginTxt = contentView.findViewById(R.id.player_tips_bottom_go_vip);
    }

    /**
     * The tips text visibility is left as it is here. Only setLogin and setVipBuy force it
     * visible.
     */
    public void setTipsAndProgress(String tips) {
        show();
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.VISIBLE);
        mReplayBtn.setVisibility(View.GONE);
        mGoVipCenterBtn.setVisibility(View.GONE);
        mLoginTxt.setVisibility(View.GONE);
    }

    public void setTipsAndCompleteReplay(String tips) {
        show();
        rootView.setVisibility(View.VISIBLE);
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.VISIBLE);
        mGoVipCenterBtn.setVisibility(View.GONE);
        mLoginTxt.setVisibility(View.GONE);
        // Marks this replay as a normal end rather than an error, which isShownReplayByError
        // reads.
        this.isShowReplayByError = false;
    }

    public void setTipsAndErrorReplay(String tips) {
        show();
        rootView.setVisibility(View.VISIBLE);
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.VISIBLE);
        mGoVipCenterBtn.setVisibility(View.GONE);
        mLoginTxt.setVisibility(View.GONE);
        this.isShowReplayByError = true;
    }

    public void setLogin(String tips) {
        show();
        rootView.setVisibility(View.VISIBLE);
        mTipsTxt.setVisibility(View.VISIBLE);
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.GONE);
        mGoVipCenterBtn.setVisibility(View.VISIBLE);
        // The same button serves login and buy, and only its label changes.
        mGoVipCenterBtn.setText(R.string.please_login);
        mLoginTxt.setVisibility(View.GONE);
    }

    public void setVipBuy(String tips) {
        show();
        rootView.setVisibility(View.VISIBLE);
        mTipsTxt.setVisibility(View.VISIBLE);
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.GONE);
        mGoVipCenterBtn.setVisibility(View.VISIBLE);
        mGoVipCenterBtn.setText(R.string.please_go_to_buy);
        // Shows the extra login link only to users who are not logged in.
        if (!AccountManager.getInstance().isUserLogin()) {
            mLoginTxt.setVisibility(View.VISIBLE);
        } else {
            mLoginTxt.setVisibility(View.GONE);
        }
    }

    /**
     * One listener handles three views, so it must tell them apart by view id.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mLoginTxt.setOnClickListener(l);
        mReplayBtn.setOnClickListener(l);
        mGoVipCenterBtn.setOnClickListener(l);
    }

    /**
     * True only while the replay button is actually on screen and was last shown by
     * setTipsAndErrorReplay.
     */
    public boolean isShownReplayByError() {
        return mReplayBtn.isShown() && isShowReplayByError;
    }

    /**
     * The cover's layout does not change with orientation.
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

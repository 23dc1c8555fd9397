/*
 * Draws a full cover over the player in one of four states: loading, replay, login prompt or VIP
 * purchase. The root takes every touch. Each set method resets all child visibilities and then
 * shows the root, so only the last call decides what is on screen. All three buttons share one
 * click handler that turns the view id into a button type code. The center button's code depends
 * on isGoVip, which the last setLogin or setVipBuy call set. setTipsAndReplay records
 * isErrorRetry, which isErrorReplayShow reads.
 */
package com.dalnorix.kork.view.playerview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnorix.kork.module.AccountManager;
import com.valsarex.kanku.R;

/**
 * 加载播放的封面
 */

class CoverController implements IPlayerController {

    /**
     * Public, so other code can reach the cover root directly.
     */
    public View rootView;
    private View mProgress;
    private TextView mTipsTxt;
    private View mReplayBtn;
    private View mButtomVipLayout;
    private TextView mGoVipOrLoginCenterBtn;

    /**
     * These codes go to onClicked. The center button reports BOTTOM_VIP while in VIP mode, so the
     * listener gets code 3 from both VIP buttons.
     */
    interface OnCoverClickListener {
        int BUTTON_TYPE_CENTER_LOGIN = 1;
        int BUTTON_TYPE_CENTER_REPLAY = 2;
        int BUTTON_TYPE_BOTTOM_VIP = 3;

        void onClicked(int buttonType);
    }

    CoverController(View root) {
        rootView = root;
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 为了不让控制器的点击事件响应
                return true;
            }
        });

        mTipsTxt = (TextView) root.findViewById(R.id.player_tips_txt);
        mProgress = root.findViewById(R.id.player_tips_progress);
        mReplayBtn = root.findViewById(R.id.player_tips_replay);
        mGoVipOrLoginCenterBtn = (TextView) root.findViewById(R.id.player_tips_go_vip_or_login);
        mButtomVipLayout = root.findViewById(R.id.player_tips_bottom_go_vip);
        initListener();
    }

    private OnCoverClickListener onCoverClickListener;

    void setOnCoverClickListener(OnCoverClickListener onBtnClickListener) {
        this.onCoverClickListener = onBtnClickListener;
    }

    private void initListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Views whose id is not listed are ignored, and nothing fires when no listener is
                // set.
                switch (view.getId()) {
                    case R.id.player_tips_replay:
                        if (onCoverClickListener != null) {
                            onCoverClickListener.onClicked(OnCoverClickListener.BUTTON_TYPE_CENTER_REPLAY);
                        }
                        break;
                    case R.id.player_tips_go_vip_or_login:
                        if (onCoverClickListener != null) {
                            // After setVipBuy, isGoVip is true and the code is 3. After setLogin,
                            // or before either call, since the field defaults to false, the code
                            // is 1.
                            onCoverClickListener.onClicked(isGoVip ? OnCoverClickListener.BUTTON_TYPE_BOTTOM_VIP : OnCoverClickListener.BUTTON_TYPE_CENTER_LOGIN);
                        }
                        break;
                    case R.id.player_tips_bottom_go_vip:
                        if (onCoverClickListener != null) {
                            onCoverClickListener.onClicked(OnCoverClickListener.BUTTON_TYPE_BOTTOM_VIP);
                        }
                        break;
                }
            }
        };
        mButtomVipLayout.setOnClickListener(clickListener);
        mReplayBtn.setOnClickListener(clickListener);
        mGoVipOrLoginCenterBtn.setOnClickListener(clickListener);
    }

    /**
     * The loading state shows the spinner and hides every button; tip text visibility is not
     * changed here.
     */
    void setTipsAndLoading(String tips) {
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.VISIBLE);
        mReplayBtn.setVisibility(View.GONE);
        mGoVipOrLoginCenterBtn.setVisibility(View.GONE);
        mButtomVipLayout.setVisibility(View.GONE);
        show();
    }

    /**
     * Counts only while the replay button is visible; other states leave it unchanged.
     */
    private boolean isErrorRetry = false;

    void setTipsAndReplay(String tips, boolean isErrorRetry) {
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.VISIBLE);
        mGoVipOrLoginCenterBtn.setVisibility(View.GONE);
        mButtomVipLayout.setVisibility(View.GONE);
        show();
        this.isErrorRetry = isErrorRetry;
    }

    private boolean isGoVip;

    /**
     * Clearing isGoVip makes the shared center button report the login code instead of the VIP
     * code.
     */
    void setLogin(String tips) {
        isGoVip = false;
        mTipsTxt.setVisibility(View.VISIBLE);
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.GONE);
        mGoVipOrLoginCenterBtn.setVisibility(View.VISIBLE);
        mGoVipOrLoginCenterBtn.setText(R.string.please_login_text);
        // The background is swapped per state because setVipBuy puts a different drawable on this
        // same button.
        mGoVipOrLoginCenterBtn.setBackgroundDrawable(rootView.getContext().getResources().getDrawable(R.drawable.bg_common_radius_purple_rectangle));
        mButtomVipLayout.setVisibility(View.GONE);
        show();
    }

    void setVipBuy(String tips) {
        isGoVip = true;
        mTipsTxt.setVisibility(View.VISIBLE);
        mTipsTxt.setText(tips);
        mProgress.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.GONE);
        mGoVipOrLoginCenterBtn.setVisibility(View.VISIBLE);
        mGoVipOrLoginCenterBtn.setText(R.string.please_go_to_buy);
        mGoVipOrLoginCenterBtn.setBackgroundDrawable(rootView.getContext().getResources().getDrawable(R.drawable.btn_bg_buy_vip));
        // The bottom VIP bar appears only when no user is logged in; logged-in users get only the
        // center buy button.
        if (!AccountManager.getInstance().isUserLogin()) {
            mButtomVipLayout.setVisibility(View.VISIBLE);
        } else {
            mButtomVipLayout.setVisibility(View.GONE);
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

    /**
     * Example: setTipsAndReplay(tips, true) makes this true, and a later setTipsAndLoading makes
     * it false, because the replay button is then gone even though the flag is still set.
     */
    boolean isErrorReplayShow() {
        return mReplayBtn.getVisibility() == View.VISIBLE && isErrorRetry;
    }

}

/*
 * Wraps the player's screen-lock toggle, a CheckedImageView inside a panel root. Two separate
 * callbacks go to one listener: a change in checked state gives onLockStateChanged, and a tap
 * gives onLockClicked with the current checked value. The lock state lives only in the checkbox;
 * setLock writes to it, and show, hide and isShown act on the root's visibility.
 */
package com.dalnorix.kork.view.playerview;

import android.view.View;

import com.dalnorix.kork.view.CheckedImageView;
import com.valsarex.kanku.R;

/**
 * 锁屏区域
 */

class LockPanelController implements IPlayerController {

    /**
     * Public, so other code can reach the panel root directly.
     */
    public View rootView;
    private CheckedImageView lockChk;

    /**
     * lockChk must be found before initListener, which registers both handlers on it.
     */
    LockPanelController(View rootView) {
        this.rootView = rootView;
        lockChk = (CheckedImageView) this.rootView.findViewById(R.id.play_lock_chk);
        initListener();
    }

    /**
     * May stay null; both events are then dropped.
     */
    private OnLockPanelEventListener onLockPanelEventListener;

    interface OnLockPanelEventListener {
        void onLockStateChanged(boolean isLock);

        void onLockClicked(boolean isLock);
    }

    private void initListener() {
        lockChk.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView checkedImageView, boolean checked) {
                if (onLockPanelEventListener != null) {
                    onLockPanelEventListener.onLockStateChanged(checked);
                }
            }
        });
        lockChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLockPanelEventListener != null) {
                    // Reads the checked state when the tap happens rather than from a stored flag.
                    onLockPanelEventListener.onLockClicked(lockChk.isChecked());
                }
            }
        });
    }

    void setOnLockPanelEventListener(OnLockPanelEventListener onLockPanelEventListener) {
        this.onLockPanelEventListener = onLockPanelEventListener;
    }

    /**
     * No separate lock field exists, so the checkbox's checked state is the lock state.
     */
    void setLock(boolean isLock) {
        lockChk.setChecked(isLock);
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

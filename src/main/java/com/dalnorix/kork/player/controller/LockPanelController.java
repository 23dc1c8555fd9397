/*
 * Shows the screen-lock checkbox panel only in landscape. show() and changeOrientation() both
 * decide visibility from the current configuration, and portrait always hides it.
 */
package com.dalnorix.kork.player.controller;

import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valsarex.kanku.R;

public class LockPanelController implements Displayable{
    public View rootView;
    private CheckBox lockChk;

    public LockPanelController(View contentView) {
        rootView = contentView;
        lockChk = (CheckBox) rootView.findViewById(R.id.play_lock_chk);
    }

    /**
     * Called after a rotation so the panel follows the new orientation without needing the caller
     * to check it.
     */
    @Override
    public void changeOrientation() {
        Configuration conf = rootView.getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            close();
            return;
        }
        rootView.setVisibility(View.VISIBLE);
    }

    public void setLockCheckListener(CompoundButton.OnCheckedChangeListener onLockCheckListener) {
        lockChk.setOnCheckedChangeListener(onLockCheckListener);
    }

    /**
     * setChecked(false) fires the lock listener if the box was checked.
     */
    public void resetLockState(){
        lockChk.setChecked(false);
    }

    @Override
    public boolean isShown() {
        return rootView.getVisibility()==View.VISIBLE;
    }

    /**
     * In portrait, show() hides the panel instead of showing it.
     */
    @Override
    public void show() {
        changeOrientation();
    }

    @Override
    public void close() {
        rootView.setVisibility(View.GONE);
    }
}

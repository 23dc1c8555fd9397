/*
 * Drives the player's two bottom bars, rootView for portrait and rootView2 for landscape, keeping
 * their play checkboxes, seek bars and time labels in step and forwarding user actions to one
 * OnBottomEventListener. Setters such as setPlayOrPause, setProgress and setDuration write to both
 * bars, while show, hide, isShown, getProgress and getDuration act on the bar chosen by the
 * orientation stored in onOrientationChanged. The landscape bar also holds a row of menu buttons;
 * refreshBtnItem rebuilds it from the visible BaseMenuItems only when their count or view types
 * change, then rebinds it on every refresh. The fullscreen checkbox exists only on the portrait
 * bar.
 */
package com.dalnorix.kork.view.playerview;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pinwheel.agility.util.UIUtils;

class BottomBarController implements IPlayerController {
    private View rootView;
    private CheckBox playStateChk;
    private SeekBar seekBar;
    private TextView durationTxt;
    private TextView curTimeTxt;
    private TextView liveTxt;
    private CheckBox fullScreenChk;

    private TextView liveTxt2;
    private TextView curTimeTxt2;
    private TextView durationTxt2;
    private View rootView2;
    private CheckBox playStateChk2;
    private SeekBar seekBar2;
    /**
     * Container for the menu buttons, inside the landscape bar only.
     */
    private ViewGroup itemLayout;

    private OnBottomEventListener onBottomEventListener;
    /**
     * Empty until setMenuItems; the list is only read and replaced, never added to.
     */
    private List<BaseMenuItem> menuItems = Collections.emptyList();

    /**
     * Starts at 0, which is not ORIENTATION_PORTRAIT, so before the first onOrientationChanged
     * every orientation check picks the landscape bar.
     */
    private int orientation;

    BottomBarController(View rootView, View rootView2) {
        this.rootView = rootView;
        this.playStateChk = rootView.findViewById(R.id.player_chk_state);
        this.seekBar = rootView.findViewById(R.id.player_seekbar_progress);
        this.durationTxt = rootView.findViewById(R.id.player_txt_all_time);
        this.curTimeTxt = rootView.findViewById(R.id.player_txt_cur_time);
        this.liveTxt = rootView.findViewById(R.id.tv_live);
        this.fullScreenChk = rootView.findViewById(R.id.player_chk_fullscreen);

        this.rootView2 = rootView2;
        this.playStateChk2 = rootView2.findViewById(R.id.player_chk_state2);
        this.seekBar2 = rootView2.findViewById(R.id.player_seekbar_progress2);
        this.durationTxt2 = rootView2.findViewById(R.id.player_txt_all_time2);
        this.curTimeTxt2 = rootView2.findViewById(R.id.player_txt_cur_time2);
        this.liveTxt2 = rootView2.findViewById(R.id.tv_live2);
        this.itemLayout = rootView2.findViewById(R.id.layout_bottom_item);

        // Returning true consumes touches that land on the bar itself rather than on its buttons,
        // so they do not fall through to views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        initListener();
    }

    void setOnBottomEventListener(OnBottomEventListener onBottomEventListener) {
        this.onBottomEventListener = onBottomEventListener;
    }

    private void initListener() {
        // One listener for both play checkboxes; it fires for user taps and for setChecked calls
        // alike, but only when the state actually changes.
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onBottomEventListener != null) {
                    onBottomEventListener.onPlayStateChanged(isChecked);
                }
            }
        };
        playStateChk.setOnCheckedChangeListener(changeListener);
        playStateChk2.setOnCheckedChangeListener(changeListener);

        // Click listeners fire only for user taps, after the checkbox has toggled, so isChecked is
        // already the new state.
        playStateChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBottomEventListener != null) {
                    onBottomEventListener.onPlayBtnClicked(playStateChk.isChecked());
                }
            }
        });

        playStateChk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBottomEventListener != null) {
                    onBottomEventListener.onPlayBtnClicked(playStateChk2.isChecked());
                }
            }
        });

        fullScreenChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onBottomEventListener != null) {
                    onBottomEventListener.onFullStateChanged(isChecked);
                }
            }
        });
        fullScreenChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBottomEventListener != null) {
                    onBottomEventListener.onFullBtnClicked(fullScreenChk.isChecked());
                }
            }
        });

        // Shared by both seek bars: any progress change, dragged or set from code, rewrites both
        // current-time labels, while start and stop report the progress of the bar being dragged.
        SeekBar.OnSeekBarChangeListener changeProgressListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                curTimeTxt.setText(Tools.generateTime(progress));
                curTimeTxt2.setText(Tools.generateTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onBottomEventListener != null) {
                    onBottomEventListener.onStartChangeProgress(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onBottomEventListener != null) {
                    onBottomEventListener.onStopChangeProgress(seekBar.getProgress());
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(changeProgressListener);
        seekBar2.setOnSeekBarChangeListener(changeProgressListener);
    }

    /**
     * 设置全屏按钮是否显示
     */
    void setShowFullBtn(boolean isShow) {
        if (isShow) {
            fullScreenChk.setVisibility(View.VISIBLE);
        } else {
            fullScreenChk.setVisibility(View.GONE);
        }
    }

    /**
     * 设置音频按钮是否显示
     */
    public void setShowVolumeBtn(boolean isShow) {}

    /**
     * 设置暂停播放状态
     */
    void setPlayOrPause(boolean isPlaying) {
        // Each setChecked that changes a box triggers the shared change listener, so one call can
        // report onPlayStateChanged once per box whose state changed.
        playStateChk.setChecked(isPlaying);
        playStateChk2.setChecked(isPlaying);
    }

    /**
     * 设置全屏非全屏状态
     */
    void setFullBtn(boolean isFullScreen) {
        fullScreenChk.setChecked(isFullScreen);
    }

    /**
     * 设置音频状态
     */
    void setVolumeBtn(int state) {}

    /**
     * Both bars get the same value, cast to int; a user drag moves only the bar being touched.
     */
    public void setProgress(long progress) {
        seekBar.setProgress((int) progress);
        seekBar2.setProgress((int) progress);
    }

    public int getProgress() {
        // Reads the bar for the stored orientation, the one the user can drag.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? seekBar.getProgress() : seekBar2.getProgress();
    }

    public void setDuration(long duration) {
        // The maximum is set on both bars, and both duration labels get the value formatted by
        // Tools.generateTime.
        seekBar.setMax((int) duration);
        seekBar2.setMax((int) duration);
        durationTxt.setText(Tools.generateTime(duration));
        durationTxt2.setText(Tools.generateTime(duration));
    }

    public int getDuration() {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? seekBar.getMax() : seekBar2.getMax();
    }

    @Override
    public void show() {
        // Any orientation other than portrait, including the initial 0, targets the landscape bar.
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView2.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShown() {
        boolean isShow = false;
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isShow = rootView.getVisibility() == View.VISIBLE;
        } else {
            isShow = rootView2.getVisibility() == View.VISIBLE;
        }

        return isShow;
    }

    void setMenuItems(List<BaseMenuItem> menuItems) {
        // Null becomes an empty list, which clears the menu row on refresh.
        this.menuItems = menuItems != null ? menuItems : Collections.<BaseMenuItem>emptyList();
        refreshBtnItem();
    }

    private void refreshBtnItem() {
        // Only items whose isShow is true get a button, in list order; hidden items leave no gap.
        List<BaseMenuItem> showMenuItem = new ArrayList<>();

        for(final BaseMenuItem item : this.menuItems) {
            if (item.isShow()) {
                showMenuItem.add(item);
            }
        }

        // A rebuild is needed when the child count differs or a child's view type no longer fits
        // its item: icon items need an ImageView, text items a TextView. Items with neither an
        // icon nor text pass this check.
        boolean reInitItem = false;
        if (itemLayout.getChildCount() != showMenuItem.size()) {
            reInitItem = true;
        } else {
            View child;
            BaseMenuItem item;
            for (int i = 0; i < itemLayout.getChildCount(); i++) {
                child = itemLayout.getChildAt(i);
                item = showMenuItem.get(i);

                if (item.getIconResId() != 0) {
                    if (!(child instanceof ImageView)) {
                        reInitItem = true;
                        break;
                    }
                } else {
                    if (!TextUtils.isEmpty(item.getBtnText())) {
                        if (!(child instanceof TextView)) {
                            reInitItem = true;
                            break;
                        }
                    }
                }
            }
        }

        if (reInitItem || itemLayout.getChildCount() != showMenuItem.size()) {
            // All existing buttons are discarded before being recreated in showMenuItem order.
            itemLayout.removeAllViews();

            BaseMenuItem item;
            for (int i = 0; i < showMenuItem.size(); i++) {
                item = showMenuItem.get(i);

                // Icon items get an ImageView; text items without an icon get white 14sp text
                // with 8dp padding on every side.
                if (item.getIconResId() != 0) {
                    itemLayout.addView(new ImageView(itemLayout.getContext()));
                } else if (!TextUtils.isEmpty(item.getBtnText())) {
                    TextView textView = new UygurTextView(itemLayout.getContext());
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(14);
                    int padding = UIUtils.dip2px(itemLayout.getContext(), 8);
                    textView.setPadding(padding,padding,padding,padding);
                    itemLayout.addView(textView);
                }
            }
        }

        // Runs on every refresh, rebuilt or not, so each position's icon, text, content
        // description and click target follow the current item.
        for (int i = 0; i < showMenuItem.size(); i ++) {
            final BaseMenuItem item = showMenuItem.get(i);
            View child = itemLayout.getChildAt(i);

            if (item.getIconResId() != 0) {
                ImageView imageView = (ImageView)child;
                imageView.setImageResource(item.getIconResId());
            } else {
                if (!TextUtils.isEmpty(item.getBtnText())) {
                    TextView textView = (TextView)child;
                    textView.setText(item.getBtnText());
                }
            }

            child.setContentDescription(item.getContentDesc());
            // A new listener replaces the previous one and captures this item, so a click reports
            // the item shown now.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBottomEventListener != null) {
                        onBottomEventListener.onItemClicked(v, item);
                    }
                }
            });

        }
    }


    /**
     * true shows seek bars and time labels on both bars and hides the live label; false reverses
     * that and disables the seek bars.
     */
    public void setShowProgressBarOrLive(boolean isShow) {
        if (isShow) {
            seekBar.setEnabled(true);
            seekBar.setVisibility(View.VISIBLE);

            curTimeTxt.setVisibility(View.VISIBLE);
            durationTxt.setVisibility(View.VISIBLE);
            liveTxt.setVisibility(View.GONE);

            seekBar2.setEnabled(true);
            seekBar2.setVisibility(View.VISIBLE);

            curTimeTxt2.setVisibility(View.VISIBLE);
            durationTxt2.setVisibility(View.VISIBLE);
            liveTxt2.setVisibility(View.GONE);
        } else {
            seekBar.setEnabled(false);
            seekBar.setVisibility(View.GONE);

            curTimeTxt.setVisibility(View.GONE);
            durationTxt.setVisibility(View.GONE);
            liveTxt.setVisibility(View.VISIBLE);

            seekBar2.setEnabled(false);
            seekBar2.setVisibility(View.GONE);

            curTimeTxt2.setVisibility(View.GONE);
            durationTxt2.setVisibility(View.GONE);
            liveTxt2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Landscape shows only rootView2, and any other value shows only rootView; the menu row is
     * refreshed as well.
     */
    void onOrientationChanged(int orientation) {
        this.orientation = orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        rootView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        rootView2.setVisibility(!isLandscape ? View.GONE : View.VISIBLE);
        refreshBtnItem();
    }

    /**
     * Rebuilds or rebinds the menu row after an item's visibility, icon or text has changed.
     */
    public void notifyMenuItemChanged() {
        refreshBtnItem();
    }

    public View getRootViewLand(){
        return rootView2;
    }

    /**
     * The Clicked callbacks fire only for user taps; the StateChanged callbacks also fire when the
     * state is set from code.
     */
    interface OnBottomEventListener {
        void onPlayBtnClicked(boolean isChecked);
        void onVolumeBtnClicked();
        void onFullBtnClicked(boolean isChecked);
        void onStartChangeProgress(int progress);
        void onStopChangeProgress(int progress);
        void onItemClicked(View view, BaseMenuItem item);
        void onPlayStateChanged(boolean isPlay);
        void onFullStateChanged(boolean isFull);
    }
}

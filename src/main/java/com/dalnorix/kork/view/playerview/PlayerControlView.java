/*
 * Builds the on-screen controls over a video player and turns taps, swipes and bar events into
 * calls on one OnControlEventListener. Several controllers (top bar, bottom bar, volume bar, lock
 * panel, center tips, cover) each wrap a child of the inflated layout. Most event paths end by
 * calling startDelayDismiss, so the bars hide themselves 5 seconds after the last interaction. A
 * tap toggles the bars. A horizontal swipe seeks and a vertical swipe changes the system music
 * volume. A lock state limits what may be shown, and a single menu dialog is tracked through a
 * weak reference.
 */
package com.dalnorix.kork.view.playerview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.media.AudioManager;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.valsarex.kanku.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.pinwheel.agility.util.UIUtils;

/**
 * Register to the window before use: onAttachedToWindow registers the volume receiver and
 * onDetachedFromWindow unregisters it, so every attach must be matched by a detach.
 */
public class PlayerControlView extends RelativeLayout {
    private static final int GESTURE_THRESHOLD = 20;// 识别触屏手势的阈值（单位：像素）
    private static final int DIR_UNKNOWN = 0;
    private static final int DIR_HORIZONTAL = 1;
    private static final int DIR_VERTICAL = 2;
    /**
     * Button codes passed to OnControlEventListener.onBtnClicked; BTN_ENUM_BACK comes from the top
     * bar, and the others reach the listener unchanged through the cover controller's btnEnum.
     */
    public static final int BTN_ENUM_LOGIN = 1;
    public static final int BTN_ENUM_REPLAY = 2;
    public static final int BTN_ENUM_GO_VIP = 3;
    public static final int BTN_ENUM_BACK = 4;
    private TextView previewTimeTV;
    private AudioManager audioManager;
    private LockPanelController lockPanelController;
    private BottomBarController bottomBarController;
    private TopBarController topBarController;
    private CheckBox dragTipsChk;// 拖动播放位置提示框
    private VolumeBarController volumeBarController;
    private View bgView;
    private CenterTipsController centerTipsController;
    private CoverController coverController;
    /**
     * Holds the currently shown menu dialog without keeping it alive; it starts empty, so every
     * get() is null-checked before dismissing.
     */
    private WeakReference<DialogPlus> dialogWeak = new WeakReference<DialogPlus>(null);
    /**
     * Only used as a gate: a horizontal seek gesture can start only while this is above zero.
     */
    private long duration;
    private PointF downPoint = new PointF();
    /**
     * Progress or volume captured when a drag direction is recognised; each move is applied
     * relative to this value rather than accumulated.
     */
    private int startDragValue;
    private int volumnSeekLandscapeHeight;
    private int volumnSeekPortraitHeight;
    /**
     * One of the DIR_* values, reset to DIR_UNKNOWN on every ACTION_DOWN and fixed once the
     * threshold is passed, so one gesture never switches between seeking and volume.
     */
    private int dragDir;// 滑动识别手势
    private OnControlEventListener onControlEventListener;
    private boolean isLock;
    /**
     * True while the user drags the progress (bar or swipe), so setProgress ignores playback
     * updates that would fight the drag.
     */
    private boolean isProgressDragging;
    private int previewMinutes;// 预览时长

    /**
     * Set true by any showControllerBar(true, ...) call and cleared only by dismissAllRunnable; it
     * decides whether a tap hides or shows the bars.
     */
    private boolean isBarShown = false;
    /**
     * Kept in step with the device so showControllerBar can skip the lock panel in portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public PlayerControlView(@NonNull Context context) {
        super(context);
        init();
    }

    public PlayerControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Volume bar height depends on orientation: 200dp landscape, 100dp portrait, applied in
        // setOrientation.
        volumnSeekLandscapeHeight = UIUtils.dip2px(getContext(), 200);
        volumnSeekPortraitHeight = UIUtils.dip2px(getContext(), 100);

        // Layout must be inflated before any findViewById below, since every controller wraps a
        // view from it.
        inflate(getContext(), R.layout.view_player_control, this);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        previewTimeTV = (TextView) findViewById(R.id.tv_preview_minutes);
        bgView = findViewById(R.id.view_bg);
        // Bottom bar is built first because later listeners, such as the volume bar's
        // onProgressChanged and the center tips callback, reference bottomBarController.
        initBottomBar();
        initCoverController();
        initCenterTipsController();
        initVolumeBarController();
        initLockPanelController();
        initTopBar();
        dragTipsChk = (CheckBox) findViewById(R.id.player_img_touch_seek);
        // Starts with every bar and the background hidden and isBarShown false.
        dismissAllRunnable.run();
        // Deferred to the message queue so the full-screen button reflects the configuration
        // orientation once the view is set up.
        post(new Runnable() {
            @Override
            public void run() {
                if (bottomBarController != null) {
                    orientation = getResources().getConfiguration().orientation;
                    bottomBarController.setFullBtn(orientation == Configuration.ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    private void initTopBar() {
        topBarController = new TopBarController(findViewById(R.id.player_bar_top));
        topBarController.setOnTopEventListener(new TopBarController.OnTopEventListener() {
            @Override
            public void onItemClicked(View view, final BaseMenuItem baseMenuItem) {
                handleMenuClick(baseMenuItem);
            }

            @Override
            public void onBackClicked() {
                if (onControlEventListener != null) {
                    onControlEventListener.onBtnClicked(BTN_ENUM_BACK);
                }
            }
        });
    }

    /**
     * A menu item that handles the click itself returns true from onMenuClicked and no dialog is
     * shown; otherwise a non-null content view is shown in a centered dialog, and a null view does
     * nothing.
     */
    private void handleMenuClick(final BaseMenuItem baseMenuItem) {
        if (!baseMenuItem.onMenuClicked(getContext())) {
            View popView = baseMenuItem.onCreateContentView(getContext());
            if (popView != null) {
                // Closes any earlier menu dialog so at most one is tracked at a time.
                if (dialogWeak.get() != null) {
                    dialogWeak.get().dismiss();
                }
                DialogPlus dialog = DialogPlus.newDialog(getContext())
                        .setGravity(Gravity.CENTER)
                        .setContentBackgroundResource(0)
                        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogPlus dialog) {
                                // When the dialog closes the bars come back and the 5-second
                                // auto-hide restarts before the item is told of the dismissal.
                                showControllerBar(true, bottomBarController, lockPanelController, topBarController);
                                startDelayDismiss(true);
                                baseMenuItem.onDismiss();
                            }
                        })
                        .setContentHolder(new ViewHolder(popView))
                        .setOnClickListener(baseMenuItem.getOnViewClickListener())
                        .create();
                // Lets the item close its own dialog; it goes through dialogWeak, so it closes
                // whichever dialog is tracked when called.
                baseMenuItem.setDismissFunc(new Action0() {
                    @Override
                    public void call() {
                        if (dialogWeak.get() != null) {
                            dialogWeak.get().dismiss();
                        }
                    }
                });
                // Bars are hidden and the auto-hide timer's state is left untouched while the
                // dialog is up; they return through the dismiss listener above.
                dismissAllRunnable.run();
                dialog.show();
                // Assigned after show so dismissPop and the item's dismiss function target this
                // new dialog.
                dialogWeak = new WeakReference<DialogPlus>(dialog);
            }
        }
    }

    private void initLockPanelController() {
        lockPanelController = new LockPanelController(findViewById(R.id.play_lock_chk));
        lockPanelController.setOnLockPanelEventListener(new LockPanelController.OnLockPanelEventListener() {
            @Override
            public void onLockStateChanged(boolean isLock) {
                // The field is updated before showControllerBar runs, because that method reads
                // isLock to decide what may appear.
                PlayerControlView.this.isLock = isLock;
                if (isLock) {
                    // Locking hides the bars and volume bar but keeps the lock panel; unlocking
                    // shows the bars again together with the lock panel.
                    showControllerBar(false, bottomBarController, topBarController, volumeBarController);
                } else {
                    showControllerBar(true, bottomBarController, lockPanelController, topBarController);
                }
                startDelayDismiss(true);
            }

            @Override
            public void onLockClicked(boolean isLock) {
                if (onControlEventListener != null) {
                    onControlEventListener.onLockBtnClicked(isLock);
                }
            }
        });
    }

    private void initVolumeBarController() {
        volumeBarController = new VolumeBarController(findViewById(R.id.player_voice_seeker));

        // The volume bar uses the system music stream range directly, so its progress equals the
        // stream volume index.
        volumeBarController.setMaxVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        setVolume(getSystemVolume());
        volumeBarController.setOnVolumeChangedListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User volume changes update the bottom bar's volume icon, write the music stream
                // volume without a sound or vibration, and notify the listener.
                bottomBarController.setVolumeBtn(progress);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                if (onControlEventListener != null) {
                    onControlEventListener.onVolumeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Auto-hide is paused while the user holds the volume bar and restarted when the
                // finger lifts.
                startDelayDismiss(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startDelayDismiss(true);
            }
        });
    }

    private void initCenterTipsController() {
        centerTipsController = new CenterTipsController(findViewById(R.id.player_center_tips));
        centerTipsController.setOnTipsClickListener(new CenterTipsController.OnTipsClickListener() {
            @Override
            public void onFullPauseBtnClicked() {
                // Tapping the large pause overlay resumes: it hides the overlay, shows the playing
                // state on the bottom bar and reports play=true.
                centerTipsController.showFullPause(false);
                bottomBarController.setPlayOrPause(true);
                if (onControlEventListener != null) {
                    onControlEventListener.onPlayBtnClicked(true);
                }
            }
        });
    }

    private void initCoverController() {
        coverController = new CoverController(findViewById(R.id.player_cover_layout));
        coverController.setOnCoverClickListener(new CoverController.OnCoverClickListener() {
            @Override
            public void onClicked(int btnEnum) {
                if (onControlEventListener != null) {
                    onControlEventListener.onBtnClicked(btnEnum);
                }
            }
        });
    }

    private void initBottomBar() {
        bottomBarController = new BottomBarController(findViewById(R.id.player_bar_bottom), findViewById(R.id.player_bar_bottom2));
        bottomBarController.setVolumeBtn(getSystemVolume());
        bottomBarController.setOnBottomEventListener(new BottomBarController.OnBottomEventListener() {
            @Override
            public void onPlayStateChanged(boolean play) {
                // The large pause overlay is shown exactly when the bottom bar reports a paused
                // state.
                centerTipsController.showFullPause(!play);
            }

            @Override
            public void onPlayBtnClicked(boolean play) {
                if (onControlEventListener != null) {
                    onControlEventListener.onPlayBtnClicked(play);
                }
            }

            @Override
            public void onFullStateChanged(boolean full) {
            }

            @Override
            public void onFullBtnClicked(boolean full) {
                if (onControlEventListener != null) {
                    onControlEventListener.onFullBtnClicked(full);
                }
            }

            @Override
            public void onVolumeBtnClicked() {
                // Volume button toggles the volume bar's visibility.
                if (volumeBarController.isShown()) {
                    volumeBarController.hide();
                } else {
                    volumeBarController.show();
                }
            }

            @Override
            public void onStartChangeProgress(int progress) {
                // Progress drag from the bottom bar cancels auto-hide and sets isProgressDragging
                // so setProgress stops overwriting the bar until the drag ends.
                startDelayDismiss(false);
                if (onControlEventListener != null) {
                    onControlEventListener.onStartChangeProgress(progress);
                }
                isProgressDragging = true;
            }

            @Override
            public void onStopChangeProgress(int progress) {
                if (onControlEventListener != null) {
                    onControlEventListener.onStopChangeProgress(progress);
                }
                // After the drag ends the auto-hide restarts and player progress updates are
                // accepted again.
                startDelayDismiss(true);
                isProgressDragging = false;
            }

            @Override
            public void onItemClicked(View view, final BaseMenuItem baseMenuItem) {
                handleMenuClick(baseMenuItem);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reads the orientation on attach, which also shows the bars and starts the auto-hide
        // timer.
        setOrientation(getResources().getConfiguration().orientation);
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the system volume-change broadcast so the volume bar follows hardware keys
        // and other apps.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getContext().registerReceiver(volumeReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the receiver from onAttachedToWindow and cancels any pending auto-hide so
        // the runnable does not run after detach.
        getContext().unregisterReceiver(volumeReceiver);
        startDelayDismiss(false);
        super.onDetachedFromWindow();
    }

    /**
     * Hides everything: clears isBarShown, hides the dim background and hides the bottom bar,
     * volume bar, lock panel and top bar; posted by startDelayDismiss and also run directly.
     */
    private final Runnable dismissAllRunnable = new Runnable() {
        @Override
        public void run() {
            isBarShown = false;
            bgView.setVisibility(GONE);
            showControllerBar(false, bottomBarController, volumeBarController, lockPanelController, topBarController);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch (always returns true). A gesture is a tap unless it moves more than
        // GESTURE_THRESHOLD pixels, in which case its dominant axis picks seeking or volume.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                dragDir = DIR_UNKNOWN;
                // Touch-down cancels the pending auto-hide so bars do not vanish mid-gesture.
                startDelayDismiss(false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (dragDir) {
                    case DIR_UNKNOWN:
                        // A tap with no recognised drag toggles the bars: hide all if shown, else
                        // show bottom bar, lock panel and top bar.
                        if (isBarShown) {
                            dismissAllRunnable.run();
                        } else {
                            showControllerBar(true, bottomBarController, lockPanelController, topBarController);
                        }
                        break;
                    case DIR_HORIZONTAL:
                        // Ending a horizontal swipe hides the time tip and reports the bar's final
                        // progress as the seek target.
                        hideDragTips();
                        if (onControlEventListener != null) {
                            onControlEventListener.onStopChangeProgress(bottomBarController.getProgress());
                        }
                        isProgressDragging = false;
                        break;
                }
                // Every gesture end restarts the 5-second auto-hide, including after a tap that
                // just hid the bars.
                startDelayDismiss(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float xOffset = event.getX() - downPoint.x;
                float yOffset = event.getY() - downPoint.y;

                switch (dragDir) {
                    case DIR_UNKNOWN:
                        // 如果还未判断方向，先判断方向
                        if (duration > 0 && !isLock &&
                                Math.abs(xOffset) > Math.abs(yOffset) &&
                                Math.abs(xOffset) > GESTURE_THRESHOLD
                                ) {
                            // 横向拖动，设置拖动进度
                            dragDir = DIR_HORIZONTAL;
                            // For example, moving 30 px right and 5 px down with duration above
                            // zero and no lock becomes a horizontal seek; the start point is reset
                            // so the threshold distance is not added to the seek.
                            startDragValue = bottomBarController.getProgress();
                            if (onControlEventListener != null) {
                                onControlEventListener.onStartChangeProgress(startDragValue);
                            }
                            bottomBarController.show();
                            downPoint.set(event.getX(), event.getY());
                            isProgressDragging = true;
                        } else if (!isLock &&
                                Math.abs(xOffset) < Math.abs(yOffset) &&
                                Math.abs(yOffset) > GESTURE_THRESHOLD) {
                            // 纵向拖动，设置音量
                            dragDir = DIR_VERTICAL;
                            // For example, moving 4 px sideways and 25 px vertically becomes a
                            // volume drag, allowed even when duration is zero.
                            startDragValue = volumeBarController.getProgress();
                            downPoint.set(event.getX(), event.getY());
                        }
                        break;
                    case DIR_HORIZONTAL:
                        // Each pixel is worth 500 progress units: dragging 10 px right from 20000
                        // gives 25000, clamped to the range from 0 to the bottom bar's duration.
                        xOffset *= 500;
                        int newProgress = startDragValue + (int) xOffset;
                        if (newProgress > bottomBarController.getDuration()) {
                            newProgress = bottomBarController.getDuration();
                        } else if (newProgress < 0) {
                            newProgress = 0;
                        }
                        bottomBarController.setProgress(newProgress);
                        // The tip shows the target time and checks the box for a forward drag,
                        // using the sign of the offset from the recognition point.
                        setDragTips(newProgress, xOffset > 0);
                        break;
                    case DIR_VERTICAL:
                        // Thirty pixels are one volume step and upward drags raise volume: moving
                        // up 95 px gives yOffset -3.16, truncated to -3, so volume 5 becomes 8,
                        // clamped to 0 and the bar's max.
                        yOffset /= 30;
                        int newVolume = startDragValue - (int) yOffset;
                        if (newVolume < 0) {
                            newVolume = 0;
                        } else if (newVolume > volumeBarController.getMax()) {
                            newVolume = volumeBarController.getMax();
                        }
                        setVolume(newVolume);
                        break;
                }
                break;
        }
        return true;
    }


    private void setDragTips(long time, boolean isForward) {
        // Tools.generateTime formats the progress value into text for the check box label.
        dragTipsChk.setText(Tools.generateTime(time));
        dragTipsChk.setChecked(isForward);
        dragTipsChk.setVisibility(VISIBLE);
    }

    /**
     * 隐藏拖动提示
     */
    private void hideDragTips() {
        // INVISIBLE rather than GONE keeps the tip's layout space reserved.
        dragTipsChk.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows or hides the given controllers, touching only those whose visibility differs. While
     * locked, a show request can only reveal the lock panel; in portrait the lock panel is skipped
     * even when unlocked. Hiding here does not clear isBarShown.
     */
    private void showControllerBar(boolean isShow, IPlayerController... controllers) {
        if (isLock && isShow) {//如果是锁定状态，只显示锁定标志的位置
            for (IPlayerController controller : controllers) {
                if (controller == lockPanelController && !controller.isShown()) {
                    controller.show();
                }
            }
        } else {
            for (IPlayerController controller : controllers) {
                if (isShow && !controller.isShown()) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT && controller == lockPanelController) {
                        continue;
                    }
                    controller.show();
                } else if (!isShow && controller.isShown()) {
                    controller.hide();
                }
            }
        }
        if (isShow) {
            isBarShown = true;
        }
        // The dim background is visible only when unlocked and isBarShown is true.
        bgView.setVisibility(isLock ? GONE : (isBarShown ? VISIBLE : GONE));
    }

    /**
     * Any earlier pending hide is always removed first, so repeated calls push the hide 5000 ms
     * after the last one; passing false only cancels.
     */
    private void startDelayDismiss(boolean start) {
        removeCallbacks(dismissAllRunnable);
        if (start) {
            postDelayed(dismissAllRunnable, 5000);
        }
    }

    private void setVolume(int volume) {
        // Updates only the volume bar; the stream volume itself is written by the bar's change
        // listener.
        volumeBarController.setVolume(volume);
    }


    private int getSystemVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver is only meant to act on the volume
            // broadcast registered in onAttachedToWindow.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                setVolume(getSystemVolume());
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////   轻量封装API：START
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setTopMenuItems(List<BaseMenuItem> baseMenuItems) {
        topBarController.setMenuItems(baseMenuItems);
    }

    public boolean isLock() {
        return isLock;
    }

    public void setBottomMenuItems(List<BaseMenuItem> baseMenuItems) {
        bottomBarController.setMenuItems(baseMenuItems);
    }

    public void notifyTopMenuItemsChanged() {
        topBarController.notifyMenuItemChanged();
    }

    public void notifyBottomMenuItemChanged() {
        bottomBarController.notifyMenuItemChanged();
    }

    public void setOnControlEventListener(OnControlEventListener onControlEventListener) {
        this.onControlEventListener = onControlEventListener;
    }

    /**
     * 设置当前播放进度
     *
     * @param progress 进度
     */
    public void setProgress(long progress) {
        // Playback progress is dropped while the user drags, so the thumb stays under the finger.
        if (!isProgressDragging) {
            bottomBarController.setProgress(progress);
        }
    }

    /**
     * 设置是否显示全屏按钮，全屏按钮显示则全屏按钮显示
     *
     * @param show
     */
    public void setShowFullBtn(boolean show) {
        bottomBarController.setShowFullBtn(show);
    }

    /**
     * 设置是否显示音量按钮
     *
     * @param show
     */
    public void setShowVolumeBtn(boolean show) {
        bottomBarController.setShowVolumeBtn(show);
    }

    public void setDuration(long duration) {
        // Zero or negative values disable horizontal swipe seeking in onTouchEvent.
        this.duration = duration;
        bottomBarController.setDuration(duration);
    }

    public void setTitle(String title, String titleZh) {
        topBarController.setTitle(title, titleZh);
    }

    public void setLock(boolean lock) {
        // Only forwards to the lock panel; isLock here changes when that controller calls
        // onLockStateChanged.
        lockPanelController.setLock(lock);
    }

    /**
     * 设置预览时长，单位毫秒
     *
     * @param previewTime
     */
    public void setPreviewTime(int previewTime) {
        // Milliseconds are turned into whole minutes rounded half up: 150000 ms is 150 s, giving 2
        // min plus 1 because 30 s remain, so 3; anything under 30000 ms yields 0 and hides the
        // label.
        previewMinutes = previewTime / 1000;
        previewMinutes = previewMinutes / 60 + ((previewMinutes % 60) >= 30 ? 1 : 0);
        syncPreviewSecondsUI(getResources().getConfiguration().orientation);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // In portrait the top bar and lock panel are hidden first; the show call below then brings
        // back the top bar but skips the lock panel, because showControllerBar never shows it in
        // portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            showControllerBar(false, topBarController, lockPanelController);
        }

        showControllerBar(true, bottomBarController, topBarController, lockPanelController);
        startDelayDismiss(true);

        // Any open menu dialog is closed on rotation, which also restores the bars through its
        // dismiss listener.
        dismissPop();

        bottomBarController.setFullBtn(orientation == Configuration.ORIENTATION_LANDSCAPE);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            volumeBarController.setHeight(volumnSeekPortraitHeight);
        } else {
            volumeBarController.setHeight(volumnSeekLandscapeHeight);
        }
        syncPreviewSecondsUI(orientation);
        topBarController.onOrientationChanged(orientation);
        bottomBarController.onOrientationChanged(orientation);
    }

    /**
     * Shows the preview-length label only when previewMinutes is above zero, and moves it with the
     * orientation.
     */
    private void syncPreviewSecondsUI(int orientation) {
        if (previewMinutes > 0) {
            previewTimeTV.setVisibility(View.VISIBLE);
            previewTimeTV.setText(Html.fromHtml(String.format(getResources().getString(R.string.player_preview_n_minutes), previewMinutes)));
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewTimeTV.getLayoutParams();
                // Portrait puts it at the top right with 8dp top and right margins; addRule with 0
                // removes the bottom alignment left from landscape.
                int dp = UIUtils.dip2px(getContext(), 8);
                lp.setMargins(0, dp, dp, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

                previewTimeTV.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewTimeTV.getLayoutParams();
                // Landscape anchors it to the bottom with an 8dp left margin and 60dp bottom
                // margin, and removes the right alignment left from portrait.
                lp.setMargins(UIUtils.dip2px(getContext(), 8), 0, 0, UIUtils.dip2px(getContext(), 60));
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                previewTimeTV.setLayoutParams(lp);
            }
        } else {
            previewTimeTV.setVisibility(View.GONE);
        }
    }

    /**
     * 显示提示与loading图标
     *
     * @param tipsStr 提示内容
     */
    public void showCoverTipsAndLoading(String tipsStr) {
        coverController.setTipsAndLoading(tipsStr);
    }

    /**
     * 显示需要购买VIP提示
     *
     * @param tipsStr 提示内容
     */
    public void showCoverVipBuy(String tipsStr) {
        coverController.setVipBuy(tipsStr);
    }

    /**
     * 显示需要用户登陆提示
     *
     * @param tipsStr 提示内容
     */
    public void showCoverLogin(String tipsStr) {
        coverController.setLogin(tipsStr);
    }

    /**
     * 显示播放失败图标与提示
     *
     * @param tipsStr 提示内容
     */
    public void showCoverError(String tipsStr) {
        // Error and plain replay share one cover layout; the boolean chooses the error form.
        coverController.setTipsAndReplay(tipsStr, true);
    }

    /**
     * 显示1）提示2）点击重播按钮
     *
     * @param tipsStr 提示内容
     */
    public void showCoverTipsAndReplay(String tipsStr) {
        coverController.setTipsAndReplay(tipsStr, false);
    }

    public void hideCover() {
        coverController.hide();
    }

    /**
     * 显示缓冲提示
     */
    public void showBuffering() {
        // Buffering replaces any cover so the two do not stack.
        hideCover();
        centerTipsController.showBuffering();
    }

    /**
     * 隐藏缓冲提示
     */
    public void hideBuffering() {
        centerTipsController.endBuffering();
    }

    public void dismissPop() {
        if (dialogWeak.get() != null) {
            dialogWeak.get().dismiss();
        }
    }

    /**
     * Shows the bars and starts the 5-second auto-hide, the same path a tap uses.
     */
    public void showBarSomeTime() {
        showControllerBar(true, bottomBarController, lockPanelController, topBarController);
        startDelayDismiss(true);
    }

    public void hideAllBar() {
        dismissAllRunnable.run();
    }

    public void showPlayOrPause(boolean isPlay) {
        // A confirmed play or pause state clears the buffering tip and the cover before updating
        // the button.
        hideBuffering();
        hideCover();
        bottomBarController.setPlayOrPause(isPlay);
    }

    public void setShowProgressBarOrLive(boolean showProgressBar) {
        bottomBarController.setShowProgressBarOrLive(showProgressBar);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////   轻量封装API：END
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface OnControlEventListener {
        /**
         * Receives a BTN_ENUM_* code from the top bar's back button or from a cover button.
         */
        void onBtnClicked(int btnEnum);

        void onLockBtnClicked(boolean isLock);

        void onPlayBtnClicked(boolean isPlay);

        void onFullBtnClicked(boolean isFull);

        /**
         * Called both for bottom-bar drags and for horizontal swipes; for a swipe the stop value
         * is the bottom bar's progress when the finger lifts.
         */
        void onStartChangeProgress(int progress);

        void onStopChangeProgress(int progress);

        /**
         * Reports the progress of the volume bar, which is the music stream volume index.
         */
        void onVolumeChanged(int progress);
    }

    /**
     * Reports whether the cover is showing its error-with-replay form.
     */
    public boolean isCoverErrorReplayShow() {
        return coverController.isErrorReplayShow();
    }
}

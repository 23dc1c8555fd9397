/*
 * Shows a full-screen guide image as the background of a clickable view, at most SHOW_COUNT times
 * per tag for each version code. changeState is a small state machine over close, show and hide
 * that decides which requests are accepted, and syncUI applies each accepted change to the view.
 * Tapping the shown view closes it and increments the stored count. Counts are kept in
 * PreferencesHelper as JSON {versionCode, count} under "guide_"+tag, and a record whose version
 * differs from the fixed 430 reads as zero. The Activity constructor creates the view on the first
 * show inside the content frame; the View constructor uses the given view.
 */
package com.dalnorix.kork.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;

/**
 * 在特定位置显示引导图片，同一版本内每张图片显示次数有限，统一进行管理
 */

public class GuideImageHelper {

    /**
     * preferences缓存前缀
     */
    public static final String PREFERENCES_PREFIX = "guide_";

    /**
     * 同一版本，显示次数
     */
    private static final int SHOW_COUNT = 2;

    /**
     * 关闭显示状态
     */
    private static final int STATE_CLOSE = 2;

    /**
     * 开启显示状态
     */
    private static final int STATE_SHOW = 1;

    /**
     * 隐藏
     */
    private static final int STATE_HIDE = 3;

    /**
     * 引导图片的标签
     */
    private String tag;
    /**
     * 展示的图片id
     */
    private int imageResId;
    /**
     * Only the Activity constructor sets this, and syncUI uses it to create guideView lazily.
     */
    private ViewGroup container;
    private View guideView;
    private PreferencesHelper preferencesHelper;
    /**
     * Every helper starts closed, so the first show() must pass the count check.
     */
    private int state;

    public GuideImageHelper(Activity activity, String tag, int imageResId) {
        preferencesHelper = PreferencesHelper.getInstance();
        state = STATE_CLOSE;
        // The cast throws ClassCastException if the content root is not a FrameLayout.
        container = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        this.tag = tag;
        this.imageResId = imageResId;
    }

    public GuideImageHelper(View guideView, String tag, int imageResId) {
        preferencesHelper = PreferencesHelper.getInstance();
        state = STATE_CLOSE;
        this.guideView = guideView;
        this.tag = tag;
        this.imageResId = imageResId;
    }

    /**
     * 对每个标签进行记录，最后一次展示的版本号和 已经显示的次数
     *
     * @param tag
     * @param showCount
     */
    private void setShowCount(String tag, int showCount) {
        if (tag == null || tag.isEmpty()) {
            return;
        }
        // Each write stamps the fixed version 430, so getShowCount ignores records written under
        // any other version. A null or empty tag stores nothing.
        StoredData storedData = new StoredData();
        // 当前版本号
        storedData.versionCode = 430;
        storedData.count = showCount;
        Gson gson = new Gson();
        String json = gson.toJson(storedData);
        preferencesHelper.setValue(PREFERENCES_PREFIX + tag, json);
    }

    /**
     * 当前版本号下已显示次数
     *
     * @param tag
     * @return
     */
    private int getShowCount(String tag) {
        if (tag == null || tag.isEmpty()) {
            return 0;
        }

        // For a key that was never set, PreferencesHelper returns an empty string, which the next
        // check turns into a count of 0.
        String json = preferencesHelper.getString(PREFERENCES_PREFIX + tag);
        if (json == null || json.isEmpty()) {
            return 0;
        }

        Gson gson = new Gson();
        // For example, a stored {"versionCode":430,"count":1} yields 1, while a stored versionCode
        // of 420 yields 0. Malformed JSON makes Gson throw here.
        StoredData storedData = gson.fromJson(json, StoredData.class);
        int currentVersionCode = 430;
        if (storedData.versionCode == currentVersionCode) {
            return storedData.count;
        } else {
            return 0;
        }
    }

    /**
     * 如果允许显示
     */
    public void show() {
        changeState(STATE_SHOW);
    }

    /**
     * 隐藏
     */
    public void hide() {
        changeState(STATE_HIDE);
    }

    /**
     * 关闭
     */
    private void dismiss() {
        changeState(STATE_CLOSE);
    }

    /**
     * This is true only once a view exists and the helper is showing or hidden, not closed.
     */
    public boolean isShownOrHide() {
        return guideView != null && (state == STATE_SHOW || state == STATE_HIDE);
    }

    private void changeState(int to) {
        // The accepted transitions are: close to show only while the count is below 2, show to
        // close or hide, and hide to show or close. Any other request is ignored. For example,
        // with a stored count of 2, show() from close does nothing, while show() from hide is
        // allowed without checking the count.
        switch (state) {
            case STATE_CLOSE: {
                if (to == STATE_SHOW) {
                    int hasShowCount = getShowCount(tag);
                    if (hasShowCount < SHOW_COUNT) {
                        syncUI(to);
                        state = to;
                    }
                }
                break;
            }
            case STATE_SHOW: {
                if (to == STATE_CLOSE) {
                    syncUI(to);
                    state = to;
                } else if (to == STATE_HIDE) {
                    syncUI(to);
                    state = to;
                }
                break;
            }
            case STATE_HIDE:
                if (to == STATE_SHOW) {
                    syncUI(to);
                    state = to;
                } else if (to == STATE_CLOSE) {
                    syncUI(to);
                    state = to;
                }
                break;
        }
    }

    private void syncUI(int to) {
        // changeState calls this before updating state, so this check compares the target state
        // against the current one.
        if (to == state) {
            return;
        }

        switch (to) {
            // Close is only reached from show or hide, so guideView already exists here.
            case STATE_CLOSE:
                guideView.setBackgroundResource(0);
                guideView.setVisibility(View.GONE);
                break;
            case STATE_SHOW:
                // With the Activity constructor, the view is created and added to the content
                // frame only once; later shows reuse it.
                if (guideView == null) {
                    if (container != null) {
                        guideView = new View(container.getContext());
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        container.addView(guideView, layoutParams);
                    }
                }
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap closes the guide and adds one to this version's count. For
                        // example, starting from 0, two taps reach 2 and later show() calls from
                        // close are refused.
                        dismiss();
                        int hasShowCount = getShowCount(tag);
                        setShowCount(tag, ++hasShowCount);
                    }
                });
                guideView.setBackgroundResource(imageResId);
                guideView.setVisibility(View.VISIBLE);
                break;
            case STATE_HIDE:
                guideView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * While showing or hidden, the new image is applied at once and the view is made visible, even
     * though state stays as it was.
     */
    public void changeImageResource(int imageResId) {
        this.imageResId = imageResId;
        if (isShownOrHide()) {
            guideView.setBackgroundResource(this.imageResId);
            guideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gson maps these two fields to and from the JSON stored per tag.
     */
    private static class StoredData {
        int versionCode;
        int count;
    }
}

/*
 * A bottom-anchored popup keyboard that stands in for the system soft keyboard for a set of
 * EditTexts. Each constructor sizes the window from the display. It then asks the subclass, in
 * this order, for the key view, a KeyboardController and the keyboards. It wires focus and click
 * listeners on every field to show the popup, and the done key to dismiss it. Size is recomputed
 * on every showAtLocation, the height ratios are static and so shared by all instances, and the
 * keyboard chosen per field comes from resetDefaultKeyboard.
 */
package com.dalnorix.library_keyborad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalnorix.library.uygur.R;
import com.dalnorix.library_keyborad.keyboard.Keyboard_en;
import com.dalnorix.library_keyborad.keyboard.Keyboard_num;
import com.dalnorix.library_keyborad.keyboard.Keyboard_num9;
import com.dalnorix.library_keyborad.keyboard.Keyboard_wy;
import com.dalnorix.library_keyborad.tools.Tools;
import com.dalnorix.library_keyborad.view.AbsKeyboardView;
import com.dalnorix.library_keyborad.view.EditTextKeyboard;

public abstract class AbsInputMethodPop extends PopupWindow {


    /**
     * Fields this popup serves; entries may be null, and every loop here skips them. The non-null
     * ones are handed to the controller, which writes into whichever one has focus.
     */
    protected EditText[] editTexts;
    protected Context mContext;
    protected View mParentView;

    private String TAG = "AbsInputMethodPop";
    /**
     * Popup size in pixels as last computed by setSize; it is passed to the controller and
     * compared against the display in showAtLocation.
     */
    protected int mWidth, mHeight;

    //键盘控制器
    protected KeyboardController keyboardController;

    private AbsKeyboardView contentView;

    //默认显示的键盘下标
    private int defShowKeyboardIndex = 0;

    /**
     * Reference to this popup, used inside the anonymous listeners below.
     */
    protected AbsInputMethodPop pop = this;

    /**
     * Static, so setHeightMax on one popup changes the ratio used by every popup's later setSize
     * calls.
     */
    private static float HEIGHT_VER_PER = 0.35f;//竖排mHeight比屏幕高度
    private static float HEIGHT_HOR_PER = 0.6f;//横排mHeight比屏幕高度

    /**
     * Builds the popup for a whole Activity, anchoring it to the window's decor view.
     */
    public AbsInputMethodPop(Activity activity, boolean isFocusable, EditText[] editTexts) {
        super(activity);
        this.mContext = activity;
        this.editTexts = editTexts;
        mParentView = activity.getWindow().getDecorView();

        //屏幕大小
        WindowManager wm = (WindowManager) activity
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // Size is set first because createKeyboardController and initKeyboard read mHeight and
        // mWidth.
        setSize(height, width);

        //初始化contentview，子类自定义
        contentView = createContentView();
        if (contentView == null) {
            Log.e(TAG, "请初始化contentView");
            // Returning here leaves keyboardController null and installs no listeners on the
            // fields.
            return;
        }
        setContentView(contentView);

        //初始化keyboardController，子类自定义
        keyboardController = createKeyboardController(contentView, mHeight, mWidth);
        if (keyboardController == null) {
            Log.e(TAG, "请初始化keyboardController");
            return;
        }

        //初始化keyboard，子类自定义
        initKeyboard(keyboardController);

        // Runs after initKeyboard so the list is filled; index 0 shows the first keyboard the
        // subclass added.
        keyboardController.showKeyboard(defShowKeyboardIndex);

        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8c8c8c")));
        // The popup is not focusable, so the EditText keeps focus while keys are tapped; the
        // controller only writes into a field whose hasFocus is true.
        setFocusable(false);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.ReplayPopAnimation);


        // Each non-null field is registered with the controller. A focus listener is added only
        // when isFocusable is true. The click listener is always added, so a tap can open the
        // popup either way.
        for (EditText editText : editTexts) {
            if (editText != null) {
                keyboardController.addEditText(editText);
                if (isFocusable) {
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Gaining focus selects the field's default keyboard and shows the
                            // popup. Losing focus dismisses it only if no managed field still
                            // holds focus.
                            if (hasFocus) {
                                resetDefaultKeyboard(editText);
                                pop.show();

                            } else if (!anyEditHasFocus()) {
                                pop.dismiss();
                            }
                        }
                    });
                }
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Shows only when hidden, so repeated taps neither re-show the popup nor
                        // reset a keyboard the user switched to.
                        if (!pop.isShowing()) {
                            resetDefaultKeyboard(editText);
                            pop.show();
                        }

                    }
                });
            }
        }

        // The default done handler only dismisses. setOnDoneClickListener replaces it, so a
        // replacement must dismiss the popup itself if that is wanted.
        keyboardController.setOnDoneClickListener(new KeyboardController.OnDoneClickListener() {

            @Override
            public void onClick(String str) {
                pop.dismiss();
            }
        });
    }

    /**
     * Same setup as the Activity constructor, but anchored to a view supplied by the caller.
     */
    public AbsInputMethodPop(Context context, View parentView, boolean isFocusable, EditText[] editTexts) {
        super(context);
        this.mContext = context;
        this.editTexts = editTexts;
        mParentView = parentView;

        //屏幕大小
        WindowManager wm = (WindowManager) context
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        setSize(height, width);

        //初始化contentview，子类自定义
        contentView = createContentView();
        if (contentView == null) {
            Log.e(TAG, "请初始化contentView");
            return;
        }
        setContentView(contentView);

        //初始化keyboardController，子类自定义
        keyboardController = createKeyboardController(contentView, mHeight, mWidth);
        if (keyboardController == null) {
            Log.e(TAG, "请初始化keyboardController");
            return;
        }

        //初始化keyboard，子类自定义
        initKeyboard(keyboardController);

        keyboardController.showKeyboard(defShowKeyboardIndex);

        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8c8c8c")));
        setFocusable(false);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.ReplayPopAnimation);


        for (EditText editText : editTexts) {
            if (editText != null) {
                keyboardController.addEditText(editText);
                if (isFocusable) {
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                resetDefaultKeyboard(editText);
                                pop.show();

                            } else if (!anyEditHasFocus()) {
                                pop.dismiss();
                            }
                        }
                    });
                }
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!pop.isShowing()) {
                            resetDefaultKeyboard(editText);
                            pop.show();
                        }

                    }
                });
            }
        }

        keyboardController.setOnDoneClickListener(new KeyboardController.OnDoneClickListener() {

            @Override
            public void onClick(String str) {
                pop.dismiss();
            }
        });
    }


    /**
     * Called from the superclass constructor, before subclass constructor bodies and field
     * initializers run, so it cannot rely on subclass state.
     */
    protected abstract AbsKeyboardView createContentView();

    /**
     * Receives the size that setSize has just computed.
     */
    protected abstract KeyboardController createKeyboardController(AbsKeyboardView contentView, int mHeight, int mWidth);

    /**
     * Must add at least one keyboard; otherwise showKeyboard(0) logs an out-of-range error and the
     * view gets no keys.
     */
    protected abstract void initKeyboard(KeyboardController kbcontroller);

    /**
     * Only EditTextKeyboard fields change the keyboard. The field's code selects a class: 1 is
     * Keyboard_en, 3 is Keyboard_num, 4 is Keyboard_num9 and 0 is Keyboard_wy. The index of the
     * first match is used; an unmatched class or any other code falls back to index 0. With the
     * order InputMethodPopWY adds keyboards in, code 0 resolves to index 1.
     */
    protected void resetDefaultKeyboard(EditText editText) {
        int newDefaultKBIndex = 0;
        if (editText instanceof EditTextKeyboard) {

            switch (((EditTextKeyboard) editText).getDefaultKeyboard()) {
                case 1:
                    for (int i = 0; i < keyboardController.getKeyboards().size(); i++) {
                        if (keyboardController.getKeyboards().get(i) instanceof Keyboard_en) {
                            newDefaultKBIndex = i;
                            break;
                        }
                    }
                    break;

                case 3:
                    for (int i = 0; i < keyboardController.getKeyboards().size(); i++) {
                        if (keyboardController.getKeyboards().get(i) instanceof Keyboard_num) {
                            newDefaultKBIndex = i;
                            break;
                        }
                    }
                    break;
                case 4:
                    for (int i = 0; i < keyboardController.getKeyboards().size(); i++) {
                        if (keyboardController.getKeyboards().get(i) instanceof Keyboard_num9) {
                            newDefaultKBIndex = i;
                            break;
                        }
                    }
                    break;

                case 0:
                    for (int i = 0; i < keyboardController.getKeyboards().size(); i++) {
                        if (keyboardController.getKeyboards().get(i) instanceof Keyboard_wy) {
                            newDefaultKBIndex = i;
                            break;
                        }
                    }
                    break;

                default:
                    break;

            }

            // The comparison is with the stored default index, not with the keyboard on screen.
            // When the index is unchanged, a keyboard reached through a switch key stays
            // displayed.
            if (defShowKeyboardIndex != newDefaultKBIndex) {
                defShowKeyboardIndex = newDefaultKBIndex;
                keyboardController.showKeyboard(defShowKeyboardIndex);
            }
        }
    }

    /**
     * Applies the typeface to every managed field and to the key view.
     */
    public void setTypeface(Typeface tf) {
        for (EditText editText : editTexts) {
            if (editText != null) {
                editText.setTypeface(tf);
            }
        }
        if (contentView == null) {
            Log.e(TAG, "未初始化填充contentView");
        } else {
            contentView.setTypeface(tf);
        }
    }

    public void show() {
        if (mParentView == null) {
            Log.e(TAG, "mParentView = null");
            return;
        }
        // The system soft keyboard is hidden first, so the two keyboards do not show at once.
        this.hidSystemKeyboard();
        this.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Every show, including a direct call, compares the display with the stored size. After a
     * rotation, setSize recomputes the size and the controller resizes its keyboards before the
     * window appears.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        //屏幕大小
        WindowManager wm = (WindowManager) mContext
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (height != mHeight || width != mWidth) {
            setSize(height, width);
            keyboardController.resetSize(mHeight, mWidth);
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    //去掉系统键盘
    private void hidSystemKeyboard() {
        if (mParentView == null) {
            Log.e(TAG, "mParentView = null");
            return;
        }

        if (mParentView != null) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(mParentView.getWindowToken(), 0);
        }
    }

    /**
     * Stores new portrait and landscape ratios, which affect all popups, and resizes at once;
     * keyboardController must be non-null. For example, a ratio of 0.5 on a portrait display 1920
     * pixels high gives a popup 960 pixels high.
     */
    public void setHeightMax(float mHeightVerPercent, float mHeightHorPercent) {
        HEIGHT_VER_PER = mHeightVerPercent;
        HEIGHT_HOR_PER = mHeightHorPercent;

        //屏幕大小
        WindowManager wm = (WindowManager) mContext
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        setSize(height, width);
        keyboardController.resetSize(mHeight, mWidth);
    }

    /**
     * Orientation picks the ratio, and width is always the full display width. Portrait at 1920
     * high times 0.35 gives 672; landscape at 1080 high times 0.6 gives 648. The cast truncates
     * any fraction.
     */
    protected void setSize(int height, int width) {
        if (Tools.isScreenOriatationPortrait(mContext)) {
            mHeight = (int) (height * HEIGHT_VER_PER);
            mWidth = width;
        } else {
            mHeight = (int) (height * HEIGHT_HOR_PER);
            mWidth = width;
        }
        setHeight(mHeight);
        setWidth(mWidth);
    }

    /**
     * Only stores the index and redraws nothing; resetDefaultKeyboard compares against it on the
     * next focus or tap.
     */
    public void setDefShowKeyboardIndex(int defShowKeyboardIndex) {
        this.defShowKeyboardIndex = defShowKeyboardIndex;
    }

    /**
     * Replaces the default listener that dismisses the popup.
     */
    public void setOnDoneClickListener(KeyboardController.OnDoneClickListener listener) {
        if (keyboardController == null) {
            Log.e(TAG, "未初始化keyboardController");
            return;
        }
        keyboardController.setOnDoneClickListener(listener);
    }

    /**
     * Values outside 200 to 2000 inclusive, or a missing view, are ignored without a log.
     */
    public void setLongPressTime(int time) {
        if (time >= 200 && time <= 2000) {
            if (contentView != null) {
                contentView.longPressTime = time;
            }
        }
    }


    /**
     * Accepts 50 to 500 inclusive; any other value is ignored without a log.
     */
    public void setLongPressDuration(int duration) {
        if (duration >= 50 && duration <= 500) {
            if (contentView != null) {
                contentView.longPressDuration = duration;
            }
        }
    }

    /**
     * Skips null entries and returns true as soon as one field has focus.
     */
    private boolean anyEditHasFocus() {
        for (EditText editText : editTexts) {
            if (editText != null && editText.hasFocus()) {
                return true;
            }
        }
        return false;
    }
    /**
     * This method and the next two set the done key's label from string resources.
     */
    public void setSearchPop() {
        setBtDoneText(mContext.getResources().getString(R.string._search));
    }

    public void setDonePop() {
        setBtDoneText(mContext.getResources().getString(R.string._done));
    }

    public void setBackPop() {
        setBtDoneText(mContext.getResources().getString(R.string._back));
    }
    /**
     * The controller stores the label, so later keyboard switches, resizes and shows apply it
     * again.
     */
    public void setBtDoneText(String str) {
        keyboardController.setLastBtText(str);
    }

}

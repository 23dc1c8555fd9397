/*
 * Shows short toasts whose text is drawn by a UygurTextView, white and horizontally centred,
 * inside a padded frame with the bg_toast background. The static field keeps the last toast. Each
 * show cancels that toast before it builds and shows a new one, so rapid calls replace messages
 * rather than queue them. The int overload resolves a string resource and hands it to the String
 * overload.
 */
package com.dalnorix.kork.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

/**
 * 维语Toast，使用UygurTextView显示文字。
 * Toast上的显示的文字水平居中显示
 */

public final class UygurToast {
    // 上次弹出的Toast
    private static Toast toast = null;

    // 不允许创建
    private UygurToast() {
        // Throwing also stops creation through reflection, which can get past the private
        // modifier.
        throw new AssertionError("can not create");
    }

    /**
     * 显示短时间的消息提示，会先取消上次弹出的Toast
     * @param context 应用程序上下文环境
     * @param msg 要显示的文字
     */
    public static void show(Context context, String msg) {
        // The previous toast is cancelled and dropped first, so only the newest message stays on
        // screen.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = createToast(context, msg);
        toast.show();
    }

    /**
     * 显示短时间的消息提示
     * @param context
     * @param resId
     */
    public static void show(Context context, int resId) {
        String msg = context.getResources().getString(resId);
        show(context, msg);
    }

    /**
     * dip转换为px
     * @param context 上下文环境
     * @param dipValue dip值
     * @return 对应的px值
     */
    private static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5 rather than a truncated 4.
        return (int)(dipValue*scale+0.5F);
    }

    /**
     * 创建一个显示文字的Toast
     * @param context 上下文环境
     * @param text 要显示的文字
     * @return 返回创建的Toast
     */
    private static Toast createToast(Context context, String text) {
        // 只用来包裹TextView
        FrameLayout fl = new FrameLayout(context);

        UygurTextView tv = new UygurTextView(context);
        // This one 4-dip value becomes the text view's margin on all four sides, insetting the
        // text from the frame's background.
        int padding = dip2px(context, 4);

        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout.LayoutParams tv_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tv_lp.setMargins(padding, padding, padding, padding);
        fl.setBackgroundResource(R.drawable.bg_toast);
        fl.addView(tv, tv_lp);

        // The toast is built with the constructor and setView rather than makeText, so the custom
        // frame replaces the default layout.
        Toast result = new Toast(context);
        result.setView(fl);
        result.setDuration(Toast.LENGTH_SHORT);
        return result;
    }
}

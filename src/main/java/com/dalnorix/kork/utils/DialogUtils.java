/*
 * Creates and immediately shows non-cancelable dialogs and returns them, so the caller can dismiss
 * them later. It offers a message-only or a titled progress dialog, and confirm dialogs with one
 * or two buttons built through the app's own AlertDialog builder. The overloads taking ints
 * resolve string resources from the given context before building.
 */
package com.dalnorix.kork.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog的工具类 Toast也可以在这里添加
 */
public final class DialogUtils {

    private DialogUtils() {
        // Throws even when reached through reflection, so the class can never be instantiated.
        throw new AssertionError();
    }

    public static Dialog showProgress(Context context, String msg) {
        // Shows no spinner, only an alert with the message. Back presses and outside taps do not
        // close it, so the caller must dismiss the returned dialog.
        Dialog dialog = new AlertDialog.Builder(context).setMessage(msg).setCancelable(false).show();
        return dialog;
    }

    public static Dialog showProgress(Context context, String title, String msg) {
        Dialog dialog = ProgressDialog.show(context, title, msg);
        // ProgressDialog.show has already displayed the dialog, so cancelability is switched off
        // on a dialog that is showing.
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog showConfirm(Context context, String msg, String positiveTxt, View.OnClickListener positiveListener) {
        // The button listeners go to the builder unchanged; whether a tap also dismisses the
        // dialog is up to that builder.
        Dialog dialog = new com.dalnorix.kork.view.AlertDialog(context).builder()
                .setMsg(msg)
                .setPositiveButton(positiveTxt, positiveListener)
                .setCancelable(false).show();
        return dialog;
    }

    public static Dialog showConfirm(Context context, int msg, int positiveTxt, View.OnClickListener positiveListener) {
        Dialog dialog = new com.dalnorix.kork.view.AlertDialog(context).builder()
                .setMsg(context.getString(msg))
                .setPositiveButton(context.getString(positiveTxt), positiveListener)
                .setCancelable(false).show();
        return dialog;
    }

    public static Dialog showConfirm(Context context, String msg, String positiveTxt, View.OnClickListener positiveListener, String negativeTxt, View.OnClickListener negativeListener) {
        Dialog dialog = new com.dalnorix.kork.view.AlertDialog(context).builder()
                .setMsg(msg)
                .setPositiveButton(positiveTxt, positiveListener)
                .setNegativeButton(negativeTxt, negativeListener)
                .setCancelable(false).show();
        return dialog;
    }

    public static Dialog showConfirm(Context context, int msg, int positiveTxt, View.OnClickListener positiveListener, int negativeTxt, View.OnClickListener negativeListener) {
        Dialog dialog = new com.dalnorix.kork.view.AlertDialog(context).builder()
                .setMsg(context.getString(msg))
                .setPositiveButton(context.getString(positiveTxt), positiveListener)
                .setNegativeButton(context.getString(negativeTxt), negativeListener)
                .setCancelable(false).show();
        return dialog;
    }
}

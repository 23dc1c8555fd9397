/*
 * Builds a two-button alert dialog: Builder calls store title, message, button texts and listeners
 * in a Params object, create() hands that object to a new dialog, and onCreate inflates the layout
 * and applies it during the first show. params must be set before onCreate runs, which create()
 * does; a dialog made through a constructor alone has none. A button appears only when its text is
 * non-empty, and a click dismisses the dialog only when that button has a listener.
 */
package com.dalnorix.kork.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valsarex.kanku.R;

public class MyAlertDialog extends Dialog implements View.OnClickListener {

    private TextView titleTextView;
    private TextView messageTextView;
    private Button positiveBtn;
    private Button negativeBtn;

    /**
     * Shared with the Builder that created the dialog; read once in initView.
     */
    private Params params;

    protected MyAlertDialog(@NonNull Context context) {
        super(context);
    }

    protected MyAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected MyAlertDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_alert);
        // Must follow setContentView, since initView looks up the views it inflated.
        initView();
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        messageTextView = (TextView) findViewById(R.id.tv_message);
        positiveBtn = (Button) findViewById(R.id.btn_positive);
        negativeBtn = (Button) findViewById(R.id.btn_negative);

        titleTextView.setText(params.title);
        messageTextView.setText(params.message);
        // TextUtils.isEmpty covers both null and empty text, so an unset button stays hidden.
        if (TextUtils.isEmpty(params.positiveButtonText)) {
            positiveBtn.setVisibility(View.GONE);
        } else {
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText(params.positiveButtonText);
        }
        if (TextUtils.isEmpty(params.negativeButtonText)) {
            negativeBtn.setVisibility(View.GONE);
        } else {
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setText(params.negativeButtonText);
        }
        // Listeners are attached even to hidden buttons; onClick tells them apart by view id.
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }

    @Override
    public void show() {
        // super.show() triggers onCreate on the first call, then the window is stretched to full
        // width with wrapped height; the attributes are set again on every show.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_positive:
                // Without a listener the click does nothing and the dialog stays open; with one,
                // the listener runs before dismiss and gets 0 as its which value.
                if (params.positiveButtonListener != null) {
                    params.positiveButtonListener.onClick(this, 0);
                    dismiss();
                }
                break;
            case R.id.btn_negative:
                if (params.negativeButtonListener != null) {
                    // The negative button passes 1 as its which value.
                    params.negativeButtonListener.onClick(this, 1);
                    dismiss();
                }
                break;
        }
    }

    /**
     * create() gives the dialog this same instance, not a copy, so Builder calls made after
     * create() but before the first show still reach the dialog.
     */
    private static class Params {
        Context context;
        CharSequence title;
        CharSequence message;
        CharSequence positiveButtonText;
        CharSequence negativeButtonText;
        DialogInterface.OnClickListener positiveButtonListener;
        DialogInterface.OnClickListener negativeButtonListener;

        Params(Context context) {
            this.context = context;
        }
    }

    public static class Builder {
        private Params params;

        public Builder(Context context) {
            params = new Params(context);
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setTitle(@StringRes int textId) {
            // getString returns plain text, while the other int overloads use getText, which keeps
            // any styling in the string resource.
            params.title = params.context.getString(textId);
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(@Nullable CharSequence message) {
            params.message = message;
            return this;
        }

        public MyAlertDialog create() {
            // Uses the one-argument constructor, so the dialog gets the context's default dialog
            // theme.
            MyAlertDialog alertDialog = new MyAlertDialog(params.context);
            alertDialog.params = params;

            return alertDialog;
        }
    }
}

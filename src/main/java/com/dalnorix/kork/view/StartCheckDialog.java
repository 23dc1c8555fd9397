/*
 * Shows a modal start-up agreement dialog that closes only through its cancel or confirm button
 * and reports which one was pressed. onCreate inflates the layout, blocks outside-touch and
 * back-key cancelling, and styles the agreement text so that one highlighted phrase opens the
 * agreement page in WebViewActivity.
 */
package com.dalnorix.kork.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.WebViewActivity;
import com.valsarex.kanku.R;

/**
 * 功能描述：启动检测
 */

public class StartCheckDialog extends Dialog implements View.OnClickListener {
    /**
     * May be null; onClick then only dismisses the dialog.
     */
    private Listener listener;

    public StartCheckDialog(@NonNull Context context, Listener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_start_check);
        // Together with setCancelable(false), this means the dialog cannot close without going
        // through onClick.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);
        Button confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);
        TextView content = (TextView) findViewById(R.id.content);
        fillAgreementContent(content);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm gives true and cancel gives false; any other view routed here still dismisses
        // the dialog but sends no callback.
        if (id == R.id.btn_cancel || id == R.id.btn_confirm) {
            if (listener != null) {
                listener.dealCallback(id == R.id.btn_confirm);
            }
        }
        dismiss();
    }

    /**
     * 设置协议内容样式
     *
     * @param content_txt 控件
     */
    private void fillAgreementContent(TextView content_txt) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        String content = getContext().getString(R.string.boot_protocol);
        String highLight = getContext().getString(R.string.boot_protocol_high_light);
        spannableBuilder.append(content);
        // The highlight string is expected to occur in the content; if it occurs more than once,
        // only the last match becomes the link.
        int start = content.lastIndexOf(highLight);
        int end = start + highLight.length();
        // Tapping the phrase opens the agreement URL from App in WebViewActivity without closing
        // the dialog.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.forward(getContext(), App.getAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint tp) {
                // Removes the default link underline and paints the phrase in the link color.
                tp.setUnderlineText(false);
                tp.setColor(Color.parseColor("#0000FF"));
            }
        };
        spannableBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A plain color span with the same color is laid over the same range as the clickable
        // span.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        spannableBuilder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        content_txt.setMovementMethod(LinkMovementMethod.getInstance());
        content_txt.setText(spannableBuilder);
    }

    /**
     * Implemented by the caller to receive true for confirm and false for cancel.
     */
    public interface Listener {
       void dealCallback(boolean isConfirm);

    }

}

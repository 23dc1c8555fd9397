/*
 * Shows the upload terms web page in a WebView with JavaScript enabled, and keeps the "next step"
 * text disabled until the agreement checkbox is checked. The loading dialog is shown before
 * loadUrl and dismissed when the page finishes or fails. Next step calls
 * AccountManager.isUserFirstLogin, finishes this screen and opens UploadUserInfoActivity.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import org.pinwheel.agility.util.UIUtils;

public class UploadAgreementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The host part of the terms page address comes from ConstantUtils.host applied to the given
     * address.
     */
    public static final String URL = "http://" + ConstantUtils.host("203.0.113.22") + "/korkApi/VoteLoginProvision-toUploadProvision";

    private WebView mWebView;
    private TextView nextStepTv;
    private CheckBox agreeRadioButton;
    private ActionBarController actionBarController;


    public static void forward(Context context) {
        Intent intent = new Intent(context, UploadAgreementActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_agreement);
        initView();
        initWebViewSetting();
        initListener();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);

        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getResources().getString(R.string.txt_upload_agreement));
        // The theme-aware getDrawable overload exists only from API 21, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBarController.setTitleDrawable(null, null, this.getResources().getDrawable(R.mipmap.ic_clipboard, this.getTheme()), null, 10);
        } else {
            actionBarController.setTitleDrawable(null, null, this.getResources().getDrawable(R.mipmap.ic_clipboard), null, 10);
        }
        actionBarController.hideDivider();

        nextStepTv = (TextView) findViewById(R.id.tv_next_step);

        GradientDrawable shapeDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_bg_round, getTheme());
        } else {
            shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_bg_round);
        }

        if (shapeDrawable != null) {
            // mutate gives this view its own copy, so the transparent fill and 1px stroke do not
            // change other views built from btn_bg_round.
            shapeDrawable = (GradientDrawable) shapeDrawable.mutate();
            shapeDrawable.setColor(Color.TRANSPARENT);
            shapeDrawable.setStroke(1, 0xFF398DE3);
        }

        // setBackground exists from API 16; older releases fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nextStepTv.setBackground(shapeDrawable);
        } else {
            nextStepTv.setBackgroundDrawable(shapeDrawable);
        }

        nextStepTv.setPadding(UIUtils.dip2px(this, 10f), UIUtils.dip2px(this, 8f), UIUtils.dip2px(this, 10f), UIUtils.dip2px(this, 8f));
        // Stays disabled until the checkbox listener in initListener enables it.
        nextStepTv.setEnabled(false);

        agreeRadioButton = (CheckBox) findViewById(R.id.rb_agreement);


    }

    private void initWebViewSetting() {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        // The dialog is shown before loading starts; the client below is attached before any page
        // callback can run on the main thread, so onPageFinished or onReceivedError will dismiss
        // it.
        mDilaog.show();
        mWebView.loadUrl(URL);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                mDilaog.dismiss();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // This four-argument onReceivedError overload is the one this client uses to
                // dismiss the dialog on a load failure.
                mDilaog.dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

    }

    private void initListener() {

        nextStepTv.setOnClickListener(this);
        agreeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The enabled state follows the checkbox directly, so unchecking it disables next
                // step again.
                if (isChecked) {
                    nextStepTv.setEnabled(true);
                } else {
                    nextStepTv.setEnabled(false);
                }
            }
        });


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_next_step:
                // The screen is finished before the next one starts, so the back button does not
                // return to the terms.
                AccountManager.isUserFirstLogin();
                finish();
                UploadUserInfoActivity.forward(this);
                break;

            default:
                break;
        }

    }
}

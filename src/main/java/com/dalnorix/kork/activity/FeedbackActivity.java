/*
 * Feedback screen with a phone field, a content field and a submit button whose round background
 * is recoloured at runtime. The phone field is prefilled from a saved preference. Submitting trims
 * the content and shows a toast when it is empty.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key whose stored value prefills the phone field.
     */
    private static final String TAG_FEEDBACK_PHONE = "feedback_phone";
    private EditText phoneEdt, contentEdt;


    public static void forward(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        ActionBarController actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getResources().getString(R.string.txt_feedback_title));
        actionBarController.hideDivider();
        phoneEdt = (EditText) findViewById(R.id.edt_feedback_phone);
        contentEdt = (EditText) findViewById(R.id.edt_feedback_content);

        phoneEdt.setText(PreferencesHelper.getInstance().getString(TAG_FEEDBACK_PHONE));
        // InputMethodPop is given the screen's root layout and both edit fields.
        inputMethodPop = new InputMethodPop(this, findViewById(R.id.ll_feedback_activity), false,
                contentEdt, phoneEdt);

        Button submitBtn = (Button) findViewById(R.id.btn_feedback_submit);
        // mutate() gives this button its own drawable state, so the colour and stroke changes do
        // not reach other views that use the same drawable resource.
        GradientDrawable shapeDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.btn_bg_round).mutate();
        int submitBtnColor = Color.parseColor("#ff0099cc");
        if (shapeDrawable != null) {
            shapeDrawable.setColor(submitBtnColor);
            shapeDrawable.setStroke(1, submitBtnColor);
        }
        // setBackground exists from API 16 on; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            submitBtn.setBackground(shapeDrawable);
        } else {
            submitBtn.setBackgroundDrawable(shapeDrawable);
        }
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_feedback_submit:
                submit();
                break;
            default:
                break;
        }

    }

    /**
     * Trims the content first, so text made only of spaces counts as empty and triggers the toast.
     */
    private void submit() {
        EditText etContent = (EditText) findViewById(R.id.edt_feedback_content);
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.show(FeedbackActivity.this, R.string.tips_feedback_no_content);
        }
    }

    /**
     * Returns the content text as given; the phone argument does not become part of the result.
     */
    private String buildFeedbackInfo(String content, String phone) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(content);
        return stringBuilder.toString();
    }
}

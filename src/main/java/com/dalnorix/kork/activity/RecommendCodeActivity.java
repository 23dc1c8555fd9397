/*
 * Lets a signed-in user view or submit a recommendation code. On creation, initView disables the
 * input. initData then either shows a sign-in hint or calls requestUserInfo, whose response
 * decides which hint appears and whether the input is enabled; an existing partner entry fills the
 * field and keeps it locked. Pressing commit locks the field and button and calls
 * setRecommendCode, which sends the code and unlocks both only when the submit fails. Every
 * request callback returns early once the activity is finishing, so it never touches the views of
 * a closing screen.
 */
package com.dalnorix.kork.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.kork.entity.N217A1GetUserInfo;
import com.dalnorix.kork.entity.N217A6ModifyUserInfo;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import org.pinwheel.agility.net.HttpClientAgent;

public class RecommendCodeActivity extends BaseActivity {

    private TextView hintTextView;
    private EditText codeEditText;
    private TextView hint2TextView;
    private Button commitBtn;
    private LoadStatusView loadStatusView;
    private LinearLayout contentLayout;
    private ActionBarController actionBarController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_code);
        // initView has to run first, because initData and the request callbacks dereference
        // loadStatusView, contentLayout and hintTextView, which are only assigned there.
        initView();
        initData();

    }

    private void initData() {
        // When signed out, no request is made. The content is shown with the sign-in hint, and the
        // input stays disabled from initView, so nothing can be submitted.
        if(AccountManager.getInstance().isUserLogin()) {
            requestUserInfo();
        } else {
            loadStatusView.dismiss();
            contentLayout.setVisibility(View.VISIBLE);
            hintTextView.setText(getString(R.string.recommend_code_hint_login));
        }
    }

    private void requestUserInfo() {
        // The progress view covers the screen until a callback runs. contentLayout is made visible
        // only on success and is hidden again on error.
        loadStatusView.showProgress();
        N217A1GetUserInfo n217A1GetUserInfo = new N217A1GetUserInfo();
        n217A1GetUserInfo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217A1GetUserInfo.Response>() {

            @Override
            public void onDeliverSuccess(N217A1GetUserInfo.Response response) {
                if(isFinishing()) {
                    return;
                }
                loadStatusView.dismiss();
                // Any exception while reading the response, such as a null result or user field,
                // is handed to onDeliverError, which swaps the content for the retry view.
                try {
                    contentLayout.setVisibility(View.VISIBLE);
                    int mainResultState = response.result.state;
                    int subResultState = response.result.sub_state;

                    // State 300100 shows the token error toast, signs the user out and switches to
                    // the sign-in hint. The input stays disabled.
                    if (mainResultState == 300100) {
                        CustomToast.show(RecommendCodeActivity.this, getString(R.string.token_error));
                        AccountManager.getInstance().userLogout();
                        hintTextView.setText(getString(R.string.recommend_code_hint_login));
                    } else if (mainResultState == 300000) {
                        //检测注册版本
                        if (response.user.user_register_info == null ||
                                TextUtils.isEmpty(response.user.user_register_info.register_version) ||
                                (response.user.user_register_info.register_version != null && ((response.user.user_register_info.register_version.endsWith("XJDX-IPTV-APHONE-QZ.0.0_Release")
                                        || response.user.user_register_info.register_version.endsWith("XJDX-IPTV-IPHONE-QZ.0.0_Release"))
                                        && Tools.compareXJDXVersion(response.user.user_register_info.register_version, "4.2.0.SC-XJDX-IPTV-APHONE-QZ.0.0_Release") < 0))) {
                            // Reached when register info is missing, when its register_version is
                            // empty, or when it ends with one of the two listed suffixes and
                            // Tools.compareXJDXVersion returns a negative value against the 4.2.0
                            // string. The input stays disabled. A version ending in any other
                            // suffix never lands here, whatever its number.
                            hintTextView.setText(getString(R.string.recommend_code_hint_not_new));
                        } else {
                            // Scans partner entries in list order. The first entry whose
                            // relation_flag is "kork" or "empty" puts its id into the field and
                            // returns before enableInput, so an existing code is shown read-only.
                            // A null list or no match falls through to the input hint and enables
                            // input.
                            if(response.user.user_partner_info_list != null) {
                                for (N217A1GetUserInfo.Response.UserBean.UserPartnerInfoBean userPartnerInfoBean : response.user.user_partner_info_list) {
                                    if ("kork".equals(userPartnerInfoBean.relation_flag) || "empty".equals(userPartnerInfoBean.relation_flag)) {
                                        codeEditText.setText(userPartnerInfoBean.id);
                                        hintTextView.setText(getString(R.string.recommend_code_hint_has_been));
                                        //跳出
                                        return;
                                    }
                                }
                            }
                            hintTextView.setText(getString(R.string.recommend_code_hint_input));
                            enableInput();
                        }
                    } else {
                        // When Tools.show3AToast returns true for the sub-state, the method
                        // returns with no further message. Otherwise txt_regist_fail is formatted
                        // with the server reason and the sub-state as text. The input stays
                        // disabled either way.
                        if(Tools.show3AToast(subResultState)) {
                            return;
                        }
                        String reason = getResources().getString(R.string.txt_regist_fail);
                        reason = String.format(reason, response.result.reason, String.valueOf(response.result.sub_state));
                        CustomToast.show(RecommendCodeActivity.this, reason);
                    }
                } catch (Exception e) {
                    onDeliverError(e);
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                if(isFinishing()) {
                    return;
                }
                // Hides the content and shows the network error in loadStatusView. Tapping it
                // reruns initData, which checks the sign-in state again before requesting.
                contentLayout.setVisibility(View.GONE);
                loadStatusView.showError(getString(R.string.tips_network_err), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        APIManager.getInstance().execute(n217A1GetUserInfo);
    }

    private void initView() {
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getString(R.string.recommend_man_code));
        actionBarController.setActionBarColor(Color.WHITE);

        this.hintTextView = (TextView) findViewById(R.id.tv_hint);

        this.codeEditText = (EditText) findViewById(R.id.et_code);

        this.hint2TextView = (TextView) findViewById(R.id.tv_hint2);

        this.commitBtn = (Button) findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String recommendCode = codeEditText.getText().toString();
                if (checkRecommendCodeValid(recommendCode)) {
                    // The field and button are locked before the request so the code cannot be
                    // edited or sent twice while it is in flight. setRecommendCode unlocks them
                    // only on failure.
                    disableBtn();
                    codeEditText.setEnabled(false);
                    setRecommendCode(recommendCode);
                } else {
                    CustomToast.show(RecommendCodeActivity.this, getString(R.string.txt_notice_hint_recommend_code));
                }
            }
        });
        this.loadStatusView = (LoadStatusView) findViewById(R.id.load);
        this.contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        disableInput();
    }

    /**
     * Only an empty string is rejected. Whitespace such as " " passes and is sent as is.
     */
    private boolean checkRecommendCodeValid(String recommendCode) {
        return !TextUtils.isEmpty(recommendCode);
    }

    private void disableInput() {
        // Locked input pairs with a selected hint view, and enableInput reverses both.
        this.hintTextView.setSelected(true);
        this.codeEditText.setEnabled(false);
        disableBtn();
    }

    private void enableInput() {
        this.hintTextView.setSelected(false);
        this.codeEditText.setEnabled(true);
        enableBtn();
    }

    private void enableBtn() {
        this.commitBtn.setEnabled(true);
    }

    private void disableBtn() {
        this.commitBtn.setEnabled(false);
    }

    private void setRecommendCode(String code) {
        // mDilaog is shown here and dismissed in both callbacks below.
        mDilaog.show();
        N217A6ModifyUserInfo n217A6ModifyUserInfo = new N217A6ModifyUserInfo(code);
        n217A6ModifyUserInfo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217A6ModifyUserInfo.Response>() {
            @Override
            public void onDeliverSuccess(N217A6ModifyUserInfo.Response response) {
                if(isFinishing()) {
                    return;
                }
                mDilaog.dismiss();
                if(response.result != null) {
                    // The success text is shown only when both state and sub_state equal 300000.
                    // The field and button then stay locked, so the same code cannot be sent again
                    // from this screen.
                    if(response.result.state == 300000 && response.result.sub_state == 300000) {
                        hintTextView.setText(getString(R.string.txt_set_recommend_code_success));
                        CustomToast.show(RecommendCodeActivity.this, getString(R.string.txt_set_recommend_code_success));
                    } else {
                        // Any other result toasts the formatted failure unless Tools.show3AToast
                        // already handled the sub-state. It then unlocks the field and button for
                        // another try.
                        if (!Tools.show3AToast(response.result.sub_state)) {
                            String reasonStr = getResources().getString(R.string.txt_regist_fail);
                            String reason = String.format(reasonStr, response.result.reason, String.valueOf(response.result.sub_state));
                            CustomToast.show(RecommendCodeActivity.this, reason);
                        }
                        enableBtn();
                        codeEditText.setEnabled(true);
                    }
                } else {
                    // A missing result is routed to onDeliverError, giving the same network error
                    // toast and unlock as a failed request.
                    onDeliverError(new Exception("Invalid server data."));
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                if(isFinishing()) {
                    return;
                }
                mDilaog.dismiss();
                CustomToast.show(RecommendCodeActivity.this, getResources().getString(R.string.tips_network_err));
                enableBtn();
                codeEditText.setEnabled(true);
            }
        });
        APIManager.getInstance().execute(n217A6ModifyUserInfo);
    }
}

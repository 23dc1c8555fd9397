/*
 * Shows the registration agreement screen. onCreate inflates the layout and sets the action bar
 * title; everything else on the page comes from the layout.
 */
package com.dalnorix.kork.page.regist_agreement;

import android.os.Bundle;

import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

public class RegistAgreementActivity extends BaseActivity {
    private ActionBarController actionBarController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_agreement);
        // The action bar view must exist in activity_regist_agreement, or the controller gets
        // null.
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        initActionBar();
    }

    private void initActionBar() {
        actionBarController.setTitle(getString(R.string.regist_agreement_title));
    }
}

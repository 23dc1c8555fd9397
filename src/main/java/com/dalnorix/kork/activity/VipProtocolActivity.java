/*
 * Shows the VIP service agreement screen. forward starts it with no extras; onCreate loads the
 * agreement layout, sets the action bar title and hides its divider.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

/**
 * VIP服务协议
 */
public class VipProtocolActivity extends BaseActivity {
    public static void forward(Context context) {
        Intent intent = new Intent(context, VipProtocolActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_protocol);

        initActionBar();
    }

    private void initActionBar() {
        ActionBarController actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getString(R.string.txt_vip_protocol));
        actionBarController.hideDivider();
    }
}

// Stand-in for the Umeng socialize SDK's YXCallbackActivity: the Yixin app's return screen; no request was sent, so it just closes.
package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;
import android.os.Bundle;

public class YXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

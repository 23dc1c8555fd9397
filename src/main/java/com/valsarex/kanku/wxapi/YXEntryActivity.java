/*
 * Activity that takes all its behaviour from YXCallbackActivity, adding nothing.
 */
package com.valsarex.kanku.wxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {
  
}

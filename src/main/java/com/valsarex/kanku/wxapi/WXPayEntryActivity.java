package com.valsarex.kanku.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dalnorix.kork.event.WXPayEvent;
import com.dalnorix.kork.module.WXPlatform;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers a payment started by WXPlatform.pay to this activity (found by its name in the
 * app's package). The answer's code goes to VIPPayController as a WXPayEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WXPlatform.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WXPayEvent(resp.errCode));
    }
}

/*
 * Receives the WeChat SDK callback after a payment, posts the error code on the default EventBus
 * for the paying screen, then closes.
 */
package com.lanlalor.goodlongota.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlalor.goodlongota.bean.PayResultEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：把 errCode（0 成功，-1 错误，-2 取消）以 PayResultEvent 交给支付页，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // If the SDK does not handle the intent, there is no result to deliver, so the activity
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step when an existing instance receives a new result.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Posted before finish, so the paying screen gets the event; other response types only
            // close this activity.
            EventBus.getDefault().post(new PayResultEvent(resp.errCode));
        }
        finish();
    }
}

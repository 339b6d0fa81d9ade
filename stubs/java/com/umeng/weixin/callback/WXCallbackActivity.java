/*
 * Stand-in for the Umeng share SDK's WeChat callback activity (com.umeng.weixin.callback.WXCallbackActivity),
 * which no package registry serves. The app only extends it (wxapi.WXEntryActivity); this plain Activity
 * has no UI and closes at once, as the real one does after handing WeChat's answer on.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Adds nothing; all behaviour is inherited from the Umeng WXCallbackActivity base class.
 */
package com.lanlalor.goodlongota.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

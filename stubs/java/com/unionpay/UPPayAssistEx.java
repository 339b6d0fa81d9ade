// Stand-in for the UnionPay payment plugin (com.unionpay), which no registry serves.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The plugin is UPPayActivity, which pays nothing: startPay opens it for a result, and it answers that the
 * user cancelled. Installing does nothing.
 */
public class UPPayAssistEx {

    /** startPay's answer when the plugin has started. */
    static final int PLUGIN_STARTED = 0;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        ((Activity) context).startActivityForResult(new Intent(context, UPPayActivity.class).putExtra("tn", orderInfo), 10);
        return PLUGIN_STARTED;
    }

    public static void installUPPayPlugin(Context context) {
    }
}

// Stand-in for the UnionPay payment plugin (com.unionpay), which no registry serves.
package com.unionpay;

import android.content.Context;

/**
 * No UnionPay plugin here: startPay starts nothing and answers "plugin not installed", so nothing
 * is ever paid; installing does nothing.
 */
public class UPPayAssistEx {

    /** startPay's answer when the plugin is not installed. */
    static final int PLUGIN_NOT_INSTALLED = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_INSTALLED;
    }

    public static void installUPPayPlugin(Context context) {
    }
}

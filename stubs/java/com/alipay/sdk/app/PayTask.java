// Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * No Alipay app or service here: every payment answers "user cancelled" (resultStatus 6001), so
 * nothing is ever paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Called on a worker thread; answers at once, with keys resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}

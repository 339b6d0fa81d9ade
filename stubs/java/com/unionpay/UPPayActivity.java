// Stand-in for the UnionPay payment plugin's screen (com.unionpay), which no registry serves.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * No UnionPay service here: the payment ends at once unpaid, answering pay_result "cancel" as the plugin does
 * when the user leaves it.
 */
public class UPPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}

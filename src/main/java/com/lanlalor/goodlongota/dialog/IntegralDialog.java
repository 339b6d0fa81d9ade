/*
 * Shows a sign-in result with a points text and a reminder line, closed by its close image.
 * setContent only stores the two strings, and onCreate copies them into the views during the first
 * show, so setContent must come before that first show.
 */
package com.lanlalor.goodlongota.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;

/**
 * 签到提示
 */
public class IntegralDialog extends Dialog {

    private String integral;
    private String tip;
    private TextView integral_tv;
    private TextView tip_tv;      // 签到后的提醒文字
    private ImageView img;
    private ImageView close_img;

    public IntegralDialog(Context context) {
        super(context, R.style.dialog);
    }

    public IntegralDialog(Context context, int themeResId) {
        super(context, R.style.dialog);
    }

    protected IntegralDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_in);
        img = (ImageView) findViewById(R.id.img);
        integral_tv = (TextView) findViewById(R.id.integral_tv);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        // A null value leaves the text defined in the layout in place.
        if (integral != null){
            integral_tv.setText(integral);
        }
        if (tip != null){
            tip_tv.setText(tip);
        }
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A call after the first show changes the fields but not the text already displayed.
     */
    public void setContent(String integral,String tip){
        this.integral = integral;
        this.tip = tip;
    }

}

/*
 * Displays an image that Universal Image Loader loads from the URI passed to setCode, using the
 * round display options. The code can be set before or after onCreate, because whichever of the
 * two runs second finds both the view and the code and starts the load.
 */
package com.lanlalor.goodlongota.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;

public class QrDialog extends Dialog {

    private ImageView qr_img;
    private Context context;
    private String code;

    public QrDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr);
        qr_img = (ImageView) findViewById(R.id.qr_img);
        // A null or empty code skips loading and leaves the image view as the layout defines it.
        if (!TextUtils.isEmpty(code)) {
            ImageLoader.getInstance().displayImage(code,
                    qr_img, ImageOpetion.getRoundImageOption());
        }
    }

    public void setCode(String code){
        this.code = code;
        // before onCreate the image is shown there instead
        if (qr_img != null && !TextUtils.isEmpty(code)) {
            ImageLoader.getInstance().displayImage(code,
                    qr_img, ImageOpetion.getRoundImageOption());
        }
    }
}

// Stand-in for the library BGAQRCode (cn.bingoogolapple.qrcode), which no registry serves.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A QR scanner view. This stand-in has no camera: its frames are pictures handed to
 * {@link #decodeBitmap(Bitmap)}. While the camera is started and spotting is on, the first frame
 * that decodes is reported to the delegate's onScanQRCodeSuccess on the main thread, and spotting
 * stops until startSpot() is called again.
 */
public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private boolean cameraStarted;
    private boolean spotting;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        spotting = false;
        cameraStarted = false;
    }

    public void startSpot() {
        spotting = true;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Takes one camera frame.
     *
     * @return the text of the code found in it, or null; reported to the delegate only while
     * scanning
     */
    public String decodeBitmap(Bitmap frame) {
        final String result = processBitmap(frame);
        if (result != null && cameraStarted && spotting) {
            spotting = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onScanQRCodeSuccess(result);
                    }
                }
            });
        }
        return result;
    }

    /**
     * @return the text of the code in the picture, or null
     */
    protected abstract String processBitmap(Bitmap bitmap);
}

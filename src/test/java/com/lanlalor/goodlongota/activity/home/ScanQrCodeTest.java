/*
 * Checks that a QR frame fed to the scanner's ZXingView leads to a check-in request and that the
 * server's answer is shown: success and repeat answers appear in a dialog, refusals as a toast.
 * qrPicture draws the code as a bitmap. openScanner logs in as the organiser and reaches
 * ScanQrCodeActivity through the home tab's scan button. scan feeds one frame and waits for the
 * request before reading the dialog. The controller returned by openScanner lets a test pause and
 * resume the scanner to see whether frames are read.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import stubserver.Store;

/** Scanning a sign-up participant's member code from the home tab (seed user 1 is an organiser). */
public class ScanQrCodeTest extends AppTestCase {

    /** A camera frame showing the QR code of the text. */
    private static Bitmap qrPicture(String text) throws Exception {
        // The writer returns a 240×240 matrix. Each set cell becomes a black pixel and every other
        // cell a white one.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static ActivityController<ScanQrCodeActivity> openScanner() throws Exception {
        login("13800000001", "123456");
        // Camera permission is granted before the scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits until the home tab shows the scan button before tapping it.
        waitFor(() -> main.findViewById(R.id.scan_rl).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.scan_rl).performClick();
        return Robolectric.buildActivity(ScanQrCodeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String scan(ScanQrCodeActivity scanner, String code) throws Exception {
        ZXingView camera = scanner.findViewById(R.id.zxing_view);
        camera.decodeBitmap(qrPicture(code));
        waitFor(() -> scanner.exchangeBase.getConnectCount() == 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return an earlier dialog that is already closed, so a closed or
        // absent dialog counts as no answer and yields null.
        return dialog == null || !dialog.isShowing() ? null
                : text(dialog, R.id.content_text);
    }

    @Test
    public void scanningMemberCodeShowsServersAnswer() throws Exception {
        Store.Order order = order(newUser("孙奶奶"), "1", "2", "2", "孙奶奶");
        ScanQrCodeActivity scanner = openScanner().get();

        String shown = scan(scanner, Store.memberCode(order.members.get(0).id));
        // The dialog joins the activity's name, the member's name and the member's phone, one per
        // line. The server has marked the member checked in and moved the order to status "7".
        assertEquals("签到成功：" + server.store().activity("1").activityName + "\n孙奶奶\n13900000000", shown);
        synchronized (server.store()) {
            assertEquals("1", order.members.get(0).checkedIn);
            assertEquals("7", order.orderStatus);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("我知道了", text(dialog, R.id.confirm));
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void refusedAndRepeatedCodes() throws Exception {
        Store.Order order = order(newUser("周爷爷"), "1", "2", "2", "周爷爷");
        ActivityController<ScanQrCodeActivity> screen = openScanner();
        ScanQrCodeActivity scanner = screen.get();

        // An unknown code: the server's refusal shows as a toast, no dialog.
        assertNull(scan(scanner, "GLM-0-00000000"));
        assertEquals("无效的会员码", ShadowToast.getTextOfLatestToast());

        // Hidden behind another screen, the scanner holds no camera: nothing is read.
        String code = Store.memberCode(order.members.get(0).id);
        screen.pause().stop();
        scan(scanner, code);
        synchronized (server.store()) {
            assertEquals("0", order.members.get(0).checkedIn);
        }
        screen.restart().resume();

        // Scanning re-arms once the answer is closed, not while it shows: the same member again is
        // then already checked in.
        String first = scan(scanner, code);
        // While the first dialog shows, a second frame starts no new request, so the latest dialog
        // still holds the first answer.
        assertEquals(first, scan(scanner, code));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Idling the main looper lets the dialog's close be processed and scanning re-arm before
        // the next frame.
        shadowOf(Looper.getMainLooper()).idle();
        // The same code now gets the already-checked-in answer with the member's name and phone.
        assertEquals("该报名人已签到\n周爷爷\n13900000000", scan(scanner, code));
    }
}

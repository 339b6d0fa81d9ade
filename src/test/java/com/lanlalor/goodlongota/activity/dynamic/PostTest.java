/*
 * Tests the post-writing screen and the photo picker against the stub server and a media store
 * made for the tests. addPicture writes a small PNG under external storage and registers it.
 * parcelled sends an intent through a Parcel so the receiver gets its own copy. publish clicks
 * send, waits for the points dialog and then idles two seconds until the screen finishes with
 * RESULT_OK. Covered are text posts, picture posts, the picker's order, filter and limit, a camera
 * photo across a restart, and uploads that are cut short or fail.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import static com.lanlalor.goodlongota.activity.dynamic.FeedTest.feed;
import static com.lanlalor.goodlongota.activity.dynamic.FeedTest.openFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.dialog.IntegralDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.image.activity.ImageActivity;
import com.lanlalor.goodlongota.image.activity.PhotoActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** Posting (text; pictures picked from the device's media store and uploaded through Qiniu) and the picker's rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest extends AppTestCase {

    @Before
    public void mediaStore() {
        // Runs before each test, so the pictures the tests add below go into the media store set
        // up here.
        setUpMediaStore();
    }

    /** Makes a picture file and adds it to the media store as the camera app would; returns its path. */
    private static String addPicture(String name, int color, long dateAdded, String mime) throws Exception {
        // Files go to DCIM under external storage. mkdirs is called because the folder may not
        // exist yet. The returned path is the one the picker lists and hands back.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is always a PNG, but the mime type given to the media store is separate.
            // That lets a test register a picture as text/plain.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        addToMediaStore(file, dateAdded, mime);
        return file.getPath();
    }

    /** The intent as the other screen gets it on a device: through a Parcel, not sharing the sender's lists. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position must go back to 0 before reading, or createFromParcel would start after the
        // written data. recycle returns the parcel once the copy is made.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static PhotoActivity openPicker(Intent intent, int tiles) throws Exception {
        PhotoActivity picker = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_list_rv);
        // The camera tile comes first, so three pictures make four tiles. Both the adapter count
        // and the bound children must match, so every tile can be clicked.
        waitFor(() -> grid.getAdapter().getItemCount() == tiles && grid.getChildCount() == tiles);
        return picker;
    }

    /** The tile's check box (the tile's second child). */
    private static void check(PhotoActivity picker, int tile) {
        RecyclerView grid = picker.findViewById(R.id.photo_list_rv);
        ((ViewGroup) grid.getChildAt(tile)).getChildAt(1).performClick();
    }

    /** Publishes and waits for the points dialog, then for the screen to close 2 s later. */
    private static void publish(SendDynamicActivity send, String points) throws Exception {
        send.findViewById(R.id.right_rl).performClick();
        // Waits until the newest dialog is the points dialog and is showing; any other dialog
        // fails the instanceof.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IntegralDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(points, text(dialog, R.id.integral_tv));
        assertEquals("动态发布成功", text(dialog, R.id.tip_tv));
        // The screen closes two seconds after the dialog, so the main looper is idled for 2 s to
        // run that delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(send.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
    }

    @Test
    public void textPostShowsPointsAndAppearsInFeed() throws Exception {
        Store.User me = newUser("发帖");
        login(me.mobile, me.password);
        MainActivity main = openFeed();
        SendDynamicActivity send = open(main, R.id.add_btn, SendDynamicActivity.class);

        // Sending with nothing typed only shows a toast; no dialog or request follows.
        send.findViewById(R.id.right_rl).performClick();
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.conent_edit)).setText("今天去爬山了");
        // The counter shows the typed length out of 200; the six characters give 6/200.
        assertEquals("6/200", text(send, R.id.txt_size_tv));
        publish(send, "+5积分");
        // The store's balance for the author rises by 5, the same points the dialog showed.
        assertEquals(5, server.store().balance(me.id));

        // No result data is passed, so the feed has to find the new post on its own and show it as
        // the top row.
        shadowOf(main).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> main.exchangeBase.getConnectCount() == 0
                && text(feed(main).getChildAt(0), R.id.item_content_tv).equals("今天去爬山了"));
        assertEquals(me.nickname, text(feed(main).getChildAt(0), R.id.item_name_tv));
    }

    @Test
    public void picturesFromMediaStoreAreUploadedAndShownInTheNewPost() throws Exception {
        addPicture("red.png", Color.RED, 1000, "image/png");
        addPicture("blue.png", Color.BLUE, 2000, "image/png");
        Store.User me = newUser("晒图");
        login(me.mobile, me.password);
        MainActivity main = openFeed();
        SendDynamicActivity send = open(main, R.id.add_btn, SendDynamicActivity.class);

        // The empty screen's first tile has a first child that starts the picker, and the picker's
        // limit extra is nine.
        RecyclerView tiles = send.findViewById(R.id.m_recyclerview);
        ((ViewGroup) tiles.getChildAt(0)).getChildAt(0).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(9, pick.getIntExtra("maxSize", 0));
        // Two pictures plus the camera tile make three tiles, which are tiles 1 and 2 and tile 0.
        PhotoActivity picker = openPicker(parcelled(pick), 3);
        check(picker, 1);
        check(picker, 2);
        assertEquals("确定(2)", text(picker, R.id.right_tv));
        picker.findViewById(R.id.right_rl).performClick();
        // The picker's result goes back through a Parcel, as on a device, and is given to the send
        // screen along with the intent that started the picker.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, parcelled(shadowOf(picker).getResultIntent()));
        waitFor(() -> tiles.getChildCount() == 3);

        ((EditText) send.findViewById(R.id.conent_edit)).setText("红与蓝");
        publish(send, "+5积分");
        // Posts are gathered by author id under the store lock.
        List<String> pics = new ArrayList<>();
        synchronized (server.store()) {
            for (Store.Post p : server.store().posts) {
                if (p.userId.equals(me.id)) {
                    pics.addAll(p.pics);
                }
            }
            assertEquals(2, pics.size());
            for (String key : pics) {
                // Every stored key starts with dynamic_img_ and is saved as image/jpeg, even
                // though the picked files are PNG.
                assertTrue(key.startsWith("dynamic_img_"));
                assertEquals("image/jpeg", server.store().uploads.get(key).contentType);
            }
        }

        shadowOf(main).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> main.exchangeBase.getConnectCount() == 0
                && text(feed(main).getChildAt(0), R.id.item_content_tv).equals("红与蓝"));
        assertEquals(2, ((ViewGroup) feed(main).getChildAt(0).findViewById(R.id.nine_grid_layout)).getChildCount());
    }

    @Test
    public void pickerListsExistingPicturesNewestFirstAndKeepsTheLimit() throws Exception {
        // Dates added are 1000, 3000, 2000, 4000 and 5000. Newest first, the shown pictures are b,
        // c and a: gone.png is deleted after it is registered and notes.txt is text/plain.
        String older = addPicture("a.png", Color.GREEN, 1000, "image/png");
        String newer = addPicture("b.png", Color.YELLOW, 3000, "image/png");
        addPicture("c.png", Color.CYAN, 2000, "image/png");
        new File(addPicture("gone.png", Color.BLACK, 4000, "image/png")).delete();
        addPicture("notes.txt", Color.WHITE, 5000, "text/plain");
        // Type 2 and a limit of two; the third check below runs into that limit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("type", 2).putExtra("maxSize", 2);
        // camera tile + the three pictures that exist; the deleted one and the text file are left out
        PhotoActivity picker = openPicker(intent, 4);
        // A picture that comes while the picker is open joins the list once; none is listed twice.
        addPicture("d.png", Color.MAGENTA, 500, "image/png");
        RecyclerView tiles = picker.findViewById(R.id.photo_list_rv);
        // The new picture arrives through the media store's change notice. The count must settle
        // at exactly five, so the picture is added only once. Dated 500, it sorts last and leaves
        // tiles 1 to 3 as they were.
        waitFor(() -> tiles.getAdapter().getItemCount() > 4);
        assertEquals(5, tiles.getAdapter().getItemCount());

        // Checking b and c and then a hits the limit: the third check is refused with a toast and
        // the count stays 2. Unchecking c brings it down to 1.
        check(picker, 1);
        check(picker, 2);
        check(picker, 3);
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(2)", text(picker, R.id.right_tv));
        check(picker, 2);
        assertEquals("确定(1)", text(picker, R.id.right_tv));

        // Clicking the picture itself (child 0), not its check box, opens the viewer on that
        // picture; tile 3 is a.png.
        RecyclerView grid = picker.findViewById(R.id.photo_list_rv);
        ((ViewGroup) grid.getChildAt(3)).getChildAt(0).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(older, preview.getStringArrayListExtra("list").get(0));

        picker.findViewById(R.id.right_rl).performClick();
        // Only b, the newest picture, is left chosen.
        ArrayList<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra("selectlist");
        assertEquals(1, chosen.size());
        assertEquals(newer, chosen.get(0));
        assertFalse(chosen.contains(older));
    }

    @Test
    public void photoTakenWhileThePickerWasRestartedIsReturned() throws Exception {
        pinExternalStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("type", 2);
        ActivityController<PhotoActivity> screen = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
        RecyclerView grid = screen.get().findViewById(R.id.photo_list_rv);
        // With no pictures in the store, the grid shows only the camera tile.
        waitFor(() -> grid.getChildCount() == 1);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        Intent camera = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file the camera is told to write to. Its last path segment is the name that must
        // come back.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The system restarts the picker while the camera app is in front.
        screen.recreate();
        // recreate destroys the picker and builds a new one. The camera's answer, request code 1
        // with no data, then reaches the new instance, which must still know the file name.
        shadowOf(screen.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        ArrayList<String> chosen = shadowOf(screen.get()).getResultIntent().getStringArrayListExtra("selectlist");
        // The returned path is Common.getImgPath(1) joined with that file name.
        assertEquals(new File(Common.getImgPath(1), photo.getLastPathSegment()).getPath(), chosen.get(0));
    }

    /** The post screen with a new picture chosen, as the picker hands it back, and the text typed. */
    private static ActivityController<SendDynamicActivity> sendWithPicture(String text) throws Exception {
        ArrayList<String> chosen = new ArrayList<>();
        // nanoTime in the file name keeps each call's picture separate. The path is handed in as
        // the selectlist extra, as the picker's result would be.
        chosen.add(addPicture("p" + System.nanoTime() + ".png", Color.RED, 1000, "image/png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendDynamicActivity.class)
                .putStringArrayListExtra("selectlist", chosen);
        ActivityController<SendDynamicActivity> screen = Robolectric.buildActivity(SendDynamicActivity.class, intent).setup();
        ((EditText) screen.get().findViewById(R.id.conent_edit)).setText(text);
        return screen;
    }

    @Test
    public void pictureUploadCutShortPostsNothing() throws Exception {
        Store.User me = newUser("没发成");
        login(me.mobile, me.password);

        // The screen left while its picture uploads: the upload's answer comes to a closed screen.
        SendDynamicActivity left = sendWithPicture("走了").get();
        // The loop waits up to 15 s for the upload count to grow, that is, until the picture has
        // reached the server. Then the screen is finished and destroyed.
        int uploads = server.store().uploads.size();
        left.findViewById(R.id.right_rl).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (server.store().uploads.size() == uploads && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        left.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(left);
        // Idling 25 times with 20 ms apart gives the late answer time to arrive at the closed
        // screen. No post with this text may appear.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        synchronized (server.store()) {
            for (Store.Post p : server.store().posts) {
                assertFalse(p.content.equals("走了"));
            }
        }

        // The server out of reach: the screen stops waiting and says so.
        SendDynamicActivity down = sendWithPicture("断网了").get();
        // The server is stopped and then restarted on the same port in finally. The field is set
        // to the new instance so later tests use it.
        int port = server.port();
        server.stop();
        try {
            down.findViewById(R.id.right_rl).performClick();
            waitFor(() -> "上传图片失败！".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure toast, the loading dialog must be closed and the screen still
            // open.
            assertFalse(down.loadingProgressDialog.isShowing());
            assertFalse(down.isFinishing());
        } finally {
            server = StubServer.start(port);
        }
    }
}

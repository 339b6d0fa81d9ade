package com.lanlalor.goodlongota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlalor.goodlongota.activity.validation.LoginActivity;
import com.lanlalor.goodlongota.exchange.Common;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: starts the server replacement once on a free port and points the app's one server
 * setting at it, before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("goodlongota.server", server.baseUrl());
        }
    }

    /** Runs the main looper until the condition holds (the app's exchanges answer on worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Logs in through the app's login screen, as a user would; the session is then stored by the app. */
    protected static void login(String phone, String password) throws Exception {
        submitLogin(Robolectric.setupActivity(LoginActivity.class), phone, password);
    }

    /** Logs in on the login screen the activity asked for (its intent) and hands the screen's answer back to it. */
    protected static void login(Activity from, Intent login, String phone, String password) throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        submitLogin(screen, phone, password);
        shadowOf(from).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void submitLogin(LoginActivity screen, String phone, String password) throws Exception {
        fill(screen, R.id.phone_edit, phone);
        fill(screen, R.id.password_edit, password);
        screen.findViewById(R.id.login_card).performClick();
        waitFor(screen::isFinishing);
    }

    /**
     * A user known to the server only, as if registered earlier: password 123456, phone "1377" and its id in 7 digits,
     * nickname the given one and its id.
     */
    protected static Store.User newUser(String nickname) {
        Store s = server.store();
        synchronized (s) {
            Store.User u = new Store.User();
            u.id = s.nextId();
            u.mobile = String.format("1377%07d", Integer.parseInt(u.id));
            u.password = "123456";
            u.nickname = nickname + u.id;
            u.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now()));
            s.users.add(u);
            return u;
        }
    }

    /** An order of the user for the activity, in the given status, paid through paymentType ("" = none). */
    protected static Store.Order order(Store.User u, String activityId, String status, String paymentType,
                                       String... names) {
        Store s = server.store();
        synchronized (s) {
            Store.Order o = new Store.Order();
            o.id = s.nextId();
            o.userId = u.id;
            o.activityId = activityId;
            o.orderStatus = status;
            o.paymentType = paymentType;
            o.createMillis = s.now();
            o.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.createMillis));
            o.orderNo = "GLT" + o.id;
            for (String name : names) {
                Store.Participant p = new Store.Participant();
                p.id = s.nextId();
                p.name = name;
                p.moblie = "13900000000";
                o.members.add(p);
            }
            o.orderAmount = new java.math.BigDecimal(s.activity(activityId).activityPrice)
                    .multiply(java.math.BigDecimal.valueOf(o.members.size())).toPlainString();
            s.orders.add(o);
            return o;
        }
    }

    /** Types the text into the activity's edit field. */
    protected static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the text view under the view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the activity's text view. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's text view. */
    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The texts of the visible, non-empty text views under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The laid-out row of the list that shows the text (a tap on it reaches the list), or null. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildAdapterPosition(child) != RecyclerView.NO_POSITION && texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text. */
    protected static void tapRow(RecyclerView list, String text) {
        View row = row(list, text);
        if (row == null) {
            fail("no row shows " + text + " in " + texts(list));
        }
        row.performClick();
    }

    /** The texts of one view of each row of the list (by the row's view id), top to bottom. */
    protected static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** Starts the screen the activity asked for last, after checking that it is that screen. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the activity's view and starts the screen it asks for, after checking that it is that screen. */
    protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return open(from, screen);
    }

    /** Taps the view and waits for the toast (a new one: earlier toasts are forgotten first). */
    protected static void clickAndWait(View view, String toast) throws Exception {
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Confirms the dialog on top (TipsDialog) and returns the text it asked. */
    protected static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        String asked = text(d, R.id.content_text);
        d.findViewById(R.id.confirm).performClick();
        return asked;
    }

    /** Puts an empty media store (MediaStoreProvider) on the device and grants the camera and storage permissions. */
    protected static void setUpMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Common.SD_BASE_PATH is fixed when the class loads (in the JVM's first test) while Robolectric gives each test a
     * new external storage folder, and FileProvider keeps the roots it first read: point both at SD_BASE_PATH's folder.
     */
    protected static void pinExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(new File(Common.SD_BASE_PATH).getParentFile().toPath());
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Adds the picture file to the media store as the camera app would. */
    protected static void addToMediaStore(File file, long dateAdded, String mime) {
        ContentValues v = new ContentValues();
        v.put(Media.DATA, file.getPath());
        v.put(Media.DISPLAY_NAME, file.getName());
        v.put(Media.DATE_ADDED, dateAdded);
        v.put(Media.MIME_TYPE, mime);
        v.put(Media.SIZE, file.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
    }
}

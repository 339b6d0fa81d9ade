/*
 * Each test logs a new store user in through openProfile, drives PersonInfoActivity and the child
 * screens it starts, then checks both the widgets and the stub server's store. Robolectric only
 * records the intents the profile starts, so next() captures an intent, the test builds that child
 * activity from it, and the child's result intent is handed back with receiveResult. All reads and
 * writes of store users hold the store's monitor, through field() or synchronized blocks. waitFor
 * polls until the app's requests have come back before anything is asserted.
 */
package com.lanlalor.goodlongota.activity.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.dialog.ChooseTypeDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.image.activity.PhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import stubserver.Store;

/** PersonInfoActivity: what the server holds, and changing nickname, sex, city and head picture. */
public class ProfileTest extends AppTestCase {

    /**
     * Logging in first means the activity finds a session when it is created. The wait on a zero
     * connection count in exchangeBase lets its loading requests finish, so the text views are
     * filled before a test reads them.
     */
    private static PersonInfoActivity openProfile(Store.User u) throws Exception {
        login(u.mobile, u.password);
        PersonInfoActivity info = Robolectric.setupActivity(PersonInfoActivity.class);
        waitFor(() -> info.exchangeBase.getConnectCount() == 0);
        return info;
    }

    /**
     * Returns null when the click started no activity; the caller then fails on its first use of
     * the intent.
     */
    private static Intent next(Activity from, int id) {
        from.findViewById(id).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Takes the first area whose AREA_NAME matches. A seed city that is missing fails the test
     * with its name rather than with a null further on.
     */
    private static Store.Area city(String name) {
        for (Store.Area a : server.store().areas) {
            if (a.AREA_NAME.equals(name)) {
                return a;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Runs the getter under the same store lock that the writes in these tests take, so a value
     * set by request handling is read consistently.
     */
    private static String field(Store.User u, java.util.function.Function<Store.User, String> get) {
        synchronized (server.store()) {
            return get.apply(u);
        }
    }

    @Test
    public void showsWhatTheServerHolds() throws Exception {
        Store.User u = newUser("我");
        synchronized (server.store()) {
            // The server holds sex as a code; "1" is expected to show as 女 below.
            u.sex = "1";
            u.cityId = city("杭州").ID;
        }
        PersonInfoActivity info = openProfile(u);
        assertEquals(u.nickname, text(info, R.id.nickname_text));
        assertEquals("女", text(info, R.id.sex_text));
        // The phone is masked by keeping characters 0 to 2 and everything from index 7 on. An
        // 11-digit number therefore shows as 3 digits, four stars and its last 4 digits.
        assertEquals(u.mobile.substring(0, 3) + "****" + u.mobile.substring(7), text(info, R.id.phone_text));
        // The city line is the province name, one space, then the city name from the store's area.
        assertEquals("浙江省 杭州", text(info, R.id.current_city_text));
    }

    @Test
    public void nicknameAndSexChangesAreOnTheServer() throws Exception {
        Store.User u = newUser("我");
        PersonInfoActivity info = openProfile(u);
        Intent rename = next(info, R.id.nickname_ll);
        ChangeNameActivity name = Robolectric.buildActivity(ChangeNameActivity.class, rename).setup().get();
        assertEquals(u.nickname, text(name, R.id.name_edit));
        ((EditText) name.findViewById(R.id.name_edit)).setText("  ");
        name.findViewById(R.id.right_rl).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.name_edit)).setText("夕阳红");
        name.findViewById(R.id.right_rl).performClick();
        // The screen finishes only after the rename has gone through, so the store can be checked
        // right after.
        waitFor(name::isFinishing);
        assertEquals("夕阳红", field(u, x -> x.nickname));
        // The result is delivered by hand so the profile updates its label from the returned
        // intent.
        shadowOf(info).receiveResult(rename, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("夕阳红", text(info, R.id.nickname_text));

        info.findViewById(R.id.sex_ll).performClick();
        ChooseTypeDialog dialog = (ChooseTypeDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.type_list_rv);
        // The choice dialog fills its list asynchronously; the wait for two rows keeps the click
        // from landing on an empty list.
        waitFor(() -> rows.getChildCount() == 2);
        // The earlier nickname toast is cleared so the wait below can only be satisfied by the sex
        // change.
        ShadowToast.reset();
        // Row 0 is the choice stored as "1", as the next two assertions show.
        rows.getChildAt(0).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", field(u, x -> x.sex));
        assertEquals("女", text(info, R.id.sex_text));
    }

    @Test
    public void cityIsPickedFromTheListOrBySearch() throws Exception {
        Store.User u = newUser("我");
        PersonInfoActivity info = openProfile(u);
        Intent pick = next(info, R.id.current_city_ll);
        CityActivity cities = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        ExpandableStickyListHeadersListView list = cities.findViewById(R.id.city_listview);
        // The adapter holds 10 cities once the list has loaded; they are not there straight after
        // setup.
        waitFor(() -> list.getWrappedList().getAdapter().getCount() == 10);
        assertEquals("北京", cityAt(list, 0));
        assertEquals("成都", cityAt(list, 1));
        assertEquals("深圳", cityAt(list, 9));

        EditText search = cities.findViewById(R.id.search_edit);
        // Text matching no city empties the list and shows the no-result toast at once, with no
        // wait needed.
        search.setText("xyz");
        assertEquals("暂无搜索结果", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getWrappedList().getAdapter().getCount());
        // The search matches a Chinese substring, a full pinyin spelling ("kunming") and pinyin
        // initials ("hz"). Each keystroke replaces the adapter's contents.
        search.setText("宁");
        assertEquals("宁波", cityAt(list, 0));
        search.setText("kunming");
        assertEquals(1, list.getWrappedList().getAdapter().getCount());
        search.setText("hz");
        assertEquals("杭州", cityAt(list, 0));

        ListView rows = list.getWrappedList();
        // Position 0 is 杭州 here, the only match left by the "hz" filter.
        rows.performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // The profile shows the new city as soon as it gets the result. The server's cityId
        // changes later, hence the wait on the store.
        assertEquals("浙江省 杭州", text(info, R.id.current_city_text));
        waitFor(() -> city("杭州").ID.equals(field(u, x -> x.cityId)));
    }

    private static String cityAt(ExpandableStickyListHeadersListView list, int position) {
        // The adapter's items are CityBean objects, so getItem is cast to read the shown name.
        return ((com.lanlalor.goodlongota.bean.CityBean) list.getWrappedList().getAdapter().getItem(position)).getName();
    }

    @Test
    public void headPictureIsCroppedAndUploaded() throws Exception {
        // A 40 by 30 JPEG is written to DCIM and registered with the test media store, so
        // PhotoActivity's grid has this one picture to offer.
        pinExternalStorage();
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me_head.jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        setUpMediaStore();
        addToMediaStore(picture, 1000, "image/jpeg");

        Store.User u = newUser("我");
        PersonInfoActivity info = openProfile(u);
        Intent choose = next(info, R.id.head_ll);
        // The chooser is started with flag "2".
        assertEquals("2", choose.getStringExtra("flag"));
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, choose).setup().get();
        RecyclerView grid = photos.findViewById(R.id.photo_list_rv);
        // The grid shows two children once loaded. The picture is the second one, and its first
        // child view takes the click.
        waitFor(() -> grid.getChildCount() == 2);
        ((android.view.ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();

        Intent crop = shadowOf(photos).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app gets the picture through the FileProvider, and the right to write its output.
        assertEquals("content://com.lanlalor.goodlongota.fileProvider/external/DCIM/me_head.jpg", crop.getData().toString());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI is also put in the clip data, which is what the write grant flag applies
        // to.
        assertEquals(output, crop.getClipData().getItemAt(0).getUri());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test acts as the crop app: it writes a 20 by 20 JPEG under the name of the requested
        // output in the app's image folder.
        File cropped = new File(Common.getImgPath(1), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        shadowOf(photos).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(photos.isFinishing());

        shadowOf(info).receiveResult(choose, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        // The upload ends with the store's headImg set to a key into uploads. An empty value means
        // the upload has not landed yet.
        waitFor(() -> !field(u, x -> x.headImg).isEmpty());
        synchronized (server.store()) {
            // The stored bytes must equal the cropped file, which shows the crop output was
            // uploaded and not the original picture.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.store().uploads.get(u.headImg).data);
        }
    }
}

/*
 * The tests drive the nearby tab of a freshly built MainActivity against the stub server. deviceAt
 * sets the GPS fix the shadow LocationManager reports. The app's locating code writes that fix as
 * strings into GoodLongOTAApplication's static latitude, longitude and city fields, which the
 * tests then watch. List mode is read through a RecyclerView forced into layout by row(), and map
 * mode through the Baidu map's overlays and info window. assertStarted checks the screen and the
 * "id" extra of the next started activity.
 */
package com.lanlalor.goodlongota.activity.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.dynamic.HomePageActivity;
import com.lanlalor.goodlongota.activity.home.RecuperateDetailActivity;
import com.lanlalor.goodlongota.activity.validation.RegisterActivity;
import com.lanlalor.goodlongota.bean.UserInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The nearby tab of MainActivity: locating, nearby nursing homes and people in list and map mode. */
public class NearTest extends AppTestCase {
    /** Beside 良渚颐养 (seed nursing home 2, 30.3700, 120.0300). */
    private static final double LAT = 30.3710, LNG = 120.0310;

    /**
     * Set by openNearby, which must run before any helper that reads views through it.
     */
    private MainActivity activity;

    /**
     * Runs both before and after each test, because the static location fields outlive a test in
     * the same JVM. Blanking them keeps one test's fix from reaching the next; the granted
     * permissions let the app ask for a location.
     */
    @Before
    @After
    public void grantLocationAndForgetIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GoodLongOTAApplication.latitude = "";
        GoodLongOTAApplication.longitude = "";
        GoodLongOTAApplication.city = "";
    }

    /** The device's location as the location provider would hold it; null: no location at all. */
    private static void deviceAt(Double lat, Double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With a null latitude the provider is given a null fix, so the app finds no location. The
        // longitude is only unboxed when a latitude is given.
        Location fix = null;
        if (lat != null) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void openNearby() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_near_rl).performClick();
        // the first page (nursing homes, list mode) has come
        waitFor(() -> list() != null && list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.near_recyclerview);
    }

    private BaiduMap map() {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private View row(int position) {
        RecyclerView rv = list();
        // Robolectric does not lay out the RecyclerView by itself. Measuring and laying it out at
        // 480 by 2000 pixels binds holders for the rows that fit, and a row outside that height
        // has no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return text(row(position), id);
    }

    private void waitForRow(int id, String text) throws Exception {
        // row() lays the list out again on every poll, so rows bound from newer data are seen.
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0
                && rowText(0, id).equals(text));
    }

    /** Switches to map mode and waits until the markers of the answer are on the map. */
    private Marker firstMarkerInMapMode() throws Exception {
        // switch_list_rl toggles between list and map. Called from list mode, this enters map
        // mode.
        activity.findViewById(R.id.switch_list_rl).performClick();
        // Overlays arrive with the server's answer, so an empty overlay list means the markers
        // have not come yet.
        waitFor(() -> !map().getOverlays().isEmpty());
        return (Marker) map().getOverlays().get(0);
    }

    private void assertStarted(Class<? extends Activity> screen, String id) {
        // Consumes the next started intent; if nothing was started this throws a
        // NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
    }

    @Test
    public void locateMeStoresFixAndCentresMap() throws Exception {
        deviceAt(LAT, LNG);
        openNearby();
        // String.valueOf(LAT) is "30.371", the exact string the app is expected to store.
        waitFor(() -> GoodLongOTAApplication.latitude.equals(String.valueOf(LAT)));

        assertEquals(String.valueOf(LNG), GoodLongOTAApplication.longitude);
        activity.findViewById(R.id.switch_list_rl).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_img).getVisibility());
        assertEquals(LAT, map().getMapStatus().target.latitude, 1e-9);
        assertEquals(LNG, map().getMapStatus().target.longitude, 1e-9);
        // In map mode the map is centred on the fix at zoom level 18.
        assertEquals(18.0f, map().getMapStatus().zoom, 0f);
    }

    @Test
    public void locateButtonRelocatesAndReloadsOrToastsWithNoFix() throws Exception {
        deviceAt(null, null);
        openNearby();
        waitFor(() -> "暂未定位到您的位置".equals(ShadowToast.getTextOfLatestToast()));
        // Without a fix the toast is shown and the stored latitude stays blank.
        assertEquals("", GoodLongOTAApplication.latitude);

        deviceAt(LAT, LNG);
        firstMarkerInMapMode();
        activity.findViewById(R.id.location_img).performClick();
        waitFor(() -> GoodLongOTAApplication.latitude.equals(String.valueOf(LAT)));
        assertEquals(LAT, map().getMapStatus().target.latitude, 1e-9);

        // moved beside 千岛湖温泉 (29.6050, 119.0420): locating again recentres and reloads the markers
        deviceAt(29.6060, 119.0430);
        activity.findViewById(R.id.location_img).performClick();
        // Plain equality with 29.605 works because the marker carries the seed coordinates
        // unchanged.
        waitFor(() -> ((Marker) map().getOverlays().get(0)).getPosition().latitude == 29.605);
        assertEquals(29.606, map().getMapStatus().target.latitude, 1e-9);

        // The earlier no-location toast is cleared so the wait below can only be met by this new
        // attempt.
        ShadowToast.reset();
        deviceAt(null, null);
        activity.findViewById(R.id.location_img).performClick();
        waitFor(() -> "暂未定位到您的位置".equals(ShadowToast.getTextOfLatestToast()));
        // A failed locate leaves the previous fix in place: "29.606" from the move above.
        assertEquals("29.606", GoodLongOTAApplication.latitude);

        // back in list mode the rows are the new place's, and a tap opens the detail
        activity.findViewById(R.id.switch_list_rl).performClick();
        waitForRow(R.id.recuperate_name_tv, "千岛湖温泉康养基地");
        row(0).performClick();
        assertStarted(RecuperateDetailActivity.class, "3");
    }

    @Test
    public void nearbyNursingHomesListAndMapOpenDetail() throws Exception {
        deviceAt(LAT, LNG);
        openNearby();
        // the first page was asked before the fix came (no coordinates yet): pulling reloads it from here
        waitFor(() -> GoodLongOTAApplication.latitude.equals(String.valueOf(LAT)));
        ((PtrFrameLayout) activity.findViewById(R.id.recycler_view_frame)).autoRefresh();
        waitForRow(R.id.recuperate_name_tv, "杭州良渚颐养院");
        // The nearest home is under a kilometre away and shown in whole metres; the second is
        // shown in km.
        assertTrue(rowText(0, R.id.distance_tv).matches("距离：\\d+m"));
        assertTrue(rowText(1, R.id.distance_tv).endsWith("km"));
        row(0).performClick();
        assertStarted(RecuperateDetailActivity.class, "2");

        Marker nearest = firstMarkerInMapMode();
        assertEquals(30.37, nearest.getPosition().latitude, 1e-9);
        map().performMarkerClick(nearest);
        View window = map().getInfoWindow().getView();
        assertEquals("良渚颐养", text(window, R.id.recuperate_name_tv));
        assertTrue(text(window, R.id.recuperate_act_num_tv).matches("活动：\\d+个"));
        window.findViewById(R.id.root_ll).performClick();
        assertStarted(RecuperateDetailActivity.class, "2");
    }

    /** Registers a new user through the register screen at the given place; the app is then logged in as it. */
    private static String registerAt(String phone, double lat, double lng) throws Exception {
        // The coordinates are set before registering so the new user is recorded at this place.
        // The last registration leaves the app logged in as that user.
        GoodLongOTAApplication.latitude = String.valueOf(lat);
        GoodLongOTAApplication.longitude = String.valueOf(lng);
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fill(register, R.id.phone_edit, phone);
        register.findViewById(R.id.get_validation_code_tv).performClick();
        // The code is read back from the stub server once it has been sent.
        waitFor(() -> server.lastCode(phone) != null);
        fill(register, R.id.validation_code_edit, server.lastCode(phone));
        fill(register, R.id.password_edit, "abc123");
        register.findViewById(R.id.register_card).performClick();
        waitFor(register::isFinishing);
        return UserInfoBean.getInstance().getId(register);
    }

    @Test
    public void nearbyPeopleListAndMapOpenTheirPage() throws Exception {
        // Two new users at a place of their own (no seed user is there): the other one is the nearest.
        String stamp = String.valueOf(System.currentTimeMillis() % 100000 + 100000).substring(1);
        double lat = 45 + Integer.parseInt(stamp) / 1e6, lng = 101.5;
        // The other user is 0.001 degrees of latitude further north. That is about 111 m, the
        // distance the rows and info window are expected to show.
        String other = registerAt("13960" + stamp + "1", lat + 0.001, lng);
        registerAt("13960" + stamp + "2", lat, lng);
        deviceAt(lat, lng);
        openNearby();
        // The second header tab switches the data to nearby people.
        activity.findViewById(R.id.head_tab_tv2).performClick();
        waitForRow(R.id.distance_tv, "距离：111m");
        row(0).performClick();
        assertStarted(HomePageActivity.class, other);

        Marker nearest = firstMarkerInMapMode();
        map().performMarkerClick(nearest);
        View window = map().getInfoWindow().getView();
        assertEquals("距离：111m", text(window, R.id.distance_tv));
        window.findViewById(R.id.root_ll).performClick();
        assertStarted(HomePageActivity.class, other);
    }

    @Test
    public void mapDragClosesWindowAndTabsSwitchData() throws Exception {
        deviceAt(LAT, LNG);
        openNearby();
        Marker nearest = firstMarkerInMapMode();
        map().performMarkerClick(nearest);
        // Clicking a marker opens its info window.
        assertTrue(map().getInfoWindow() != null);
        MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_MOVE touch on the map view counts as a drag and closes the window.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertNull(map().getInfoWindow());

        // people in map mode, then in list mode, then nursing homes again
        Object homeMarker = map().getOverlays().get(0);
        activity.findViewById(R.id.head_tab_tv2).performClick();
        waitFor(() -> map().getOverlays().get(0) != homeMarker);
        map().performMarkerClick((Marker) map().getOverlays().get(0));
        activity.findViewById(R.id.switch_list_rl).performClick();
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
        activity.findViewById(R.id.head_tab_tv1).performClick();
        // Tab 1 brings back the nursing homes, with the home nearest the fix first.
        waitForRow(R.id.recuperate_name_tv, "杭州良渚颐养院");
    }
}

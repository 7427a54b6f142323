/*
 * Drives the map plugin's actions end to end. Each test calls PluginMap through MainActivity's
 * PluginBridge with a JSON array of string arguments, takes the MapLocationActivity intent that
 * call started, and builds that activity under Robolectric. Helpers then read the map view's
 * centre, zoom, traffic flag and topmost overlay. One helper reaches into the activity's MKSearch
 * to set what its Geocoder answers. call() returns a controller that has not been created, so each
 * test picks how far to run the lifecycle: setup() for coordinate actions, and create() alone
 * where a geocoder answer must be set first.
 */
package com.calnolor.cpicmobilelife.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calnolor.cpicmobilelife.CPICPApplication;
import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.ui.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page's map actions, called through MainActivity's bridge as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationActivityTest {
    /**
     * The centre is given as string coordinates. AREA places three points around it: A on the
     * centre, B 0.005 degrees north and west of it, and C 0.005 degrees south and east of it.
     */
    private static final String POINT = "{\"lat\":\"31.25\",\"lng\":\"121.5\"}";
    private static final String AREA = "{\"coordinateset\":["
            + "{\"lat\":\"31.25\",\"lng\":\"121.5\",\"title\":\"A\",\"address\":\"Place A\"},"
            + "{\"lat\":\"31.255\",\"lng\":\"121.495\",\"title\":\"B\",\"address\":\"Place B\"},"
            + "{\"lat\":\"31.245\",\"lng\":\"121.505\",\"title\":\"C\",\"address\":\"Place C\"}]}";

    /**
     * A fully set-up MainActivity is built for every test, so its bridge and WebView exist before
     * any action is called.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls PluginMap's action through the bridge; returns the map it starts, not yet created. */
    private ActivityController<MapLocationActivity> call(String action, String... args) {
        // Arguments are serialised into a JSON array string, the form the page passes. Idling the
        // looper then runs whatever the bridge posted, so the started intent is recorded before it
        // is read.
        main.new PluginBridge().exec("PluginMap", action, "cb1", new JSONArray(Arrays.asList(args)).toString());
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity consumes the recorded intent. If the action started nothing, it
        // returns null and the next line throws.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MapLocationActivity.class, started);
    }

    private static MapView map(ActivityController<MapLocationActivity> c) {
        return (MapView) c.get().findViewById(R.id.bmapsView);
    }

    /**
     * The overlay added last is the one checked. An empty overlay list would throw
     * IndexOutOfBoundsException here.
     */
    private static Overlay top(MapView m) {
        return m.getOverlays().get(m.getOverlays().size() - 1);
    }

    /** Makes the map's geocoder find the address at (31.25, 121.5), or nothing for null. */
    private static void geocoderFinds(ActivityController<MapLocationActivity> c, String line) throws Exception {
        // Reflection reads the private mMKSearch field and then the geocoder inside it. Renaming
        // either field breaks every address test with NoSuchFieldException.
        Field search = MapLocationActivity.class.getDeclaredField("mMKSearch");
        search.setAccessible(true);
        Field geocoder = MKSearch.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        ShadowGeocoder shadow = Shadow.extract((Geocoder) geocoder.get(search.get(c.get())));
        // With null nothing is set on the shadow, and the tests below treat what the search then
        // finds as no result.
        if (line != null) {
            Address found = new Address(Locale.CHINA);
            found.setLatitude(31.25);
            found.setLongitude(121.5);
            found.setAddressLine(0, line);
            shadow.setFromLocation(Arrays.asList(found));
        }
        // Idling lets the activity handle the search result that was posted back to the main
        // thread.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Coordinates are compared in integer millionths of a degree, so 31.25 becomes 31250000 and
     * 121.5 becomes 121500000.
     */
    private static void assertCentre(MapView m, int latE6, int lngE6) {
        assertEquals(latE6, m.getMapCenter().getLatitudeE6());
        assertEquals(lngE6, m.getMapCenter().getLongitudeE6());
    }

    @Test
    public void locationWithCoordinatesOpensMarkedMapWithTraffic() {
        // setup() runs create, start and resume, so the map is laid out before it is measured.
        ActivityController<MapLocationActivity> c = call("location", "31.25", "121.5").setup();
        MapView m = map(c);
        assertCentre(m, 31250000, 121500000);
        assertEquals(14, m.getZoomLevel());
        assertTrue(m.isTraffic());
        assertTrue(top(m) instanceof MapLocationActivity.CenterOverlay);
        // The centre must project to the middle pixel of the view, using integer halves of its
        // width and height.
        Point p = m.getProjection().toPixels(m.getMapCenter(), null);
        assertEquals(new Point(m.getWidth() / 2, m.getHeight() / 2), p);
    }

    @Test
    public void locationWithAddressMarksTheGeocodedPlace() throws Exception {
        // Only create() runs here, because the geocoder answer must be in place before the looper
        // runs the search.
        ActivityController<MapLocationActivity> c = call("location", "上海市黄浦区中山东一路1号").create();
        geocoderFinds(c, "中山东一路1号");
        MapView m = map(c);
        assertCentre(m, 31250000, 121500000);
        assertFalse(m.isTraffic());
        // The cast throws ClassCastException if no marker overlay was added on top.
        MapOverItemT marker = (MapOverItemT) top(m);
        // The marker's snippet carries the address line the geocoder returned, not the text that
        // was searched for.
        assertEquals("中山东一路1号", marker.createItem(0).getSnippet());
    }

    @Test
    public void addressNotFoundToastsNoResult() throws Exception {
        ActivityController<MapLocationActivity> c = call("location", "无此县无此路").create();
        geocoderFinds(c, null);
        // When nothing is found, the only visible outcome is this resource string as a toast.
        assertEquals(main.getString(R.string.location_search_no_result), ShadowToast.getTextOfLatestToast());
        assertFalse(top(map(c)) instanceof MapOverItemT);
    }

    /** A repeat of the last address, in any case, is centred on the kept point without a new search. */
    @Test
    public void repeatedAddressReusesThePointFound() throws Exception {
        // The first call finds the address and keeps the point. The second call differs only in
        // letter case.
        geocoderFinds(call("location", "Suzhou Rd 9").create(), "Suzhou Rd 9");
        ActivityController<MapLocationActivity> again = call("location", "SUZHOU RD 9").create();
        MapView m = map(again);
        assertCentre(m, 31250000, 121500000);
        // A CenterOverlay on top, rather than a geocoded marker, shows the kept point was used
        // directly.
        assertTrue(top(m) instanceof MapLocationActivity.CenterOverlay);
    }

    /** An address not found the first time is searched again when asked again. */
    @Test
    public void addressNotFoundIsSearchedAgain() throws Exception {
        // A search that found nothing leaves no kept point, so asking again must start a second
        // search.
        geocoderFinds(call("location", "Fuzhou Rd 5").create(), null);
        ActivityController<MapLocationActivity> again = call("location", "Fuzhou Rd 5").create();
        geocoderFinds(again, "Fuzhou Rd 5");
        assertTrue(top(map(again)) instanceof MapOverItemT);
        assertCentre(map(again), 31250000, 121500000);
    }

    @Test
    public void mapTrafficOpensAtTheGivenZoomWithTraffic() {
        // The argument order is zoom, then latitude, then longitude.
        MapView m = map(call("maptraffic", "16", "31.25", "121.5").setup());
        assertEquals(16, m.getZoomLevel());
        assertTrue(m.isTraffic());
        assertCentre(m, 31250000, 121500000);
    }

    @Test
    public void areaSearchMarksPlacesAndTapToastsAddress() {
        // The arguments are zoom, a search keyword, the centre as JSON, and the set of places as
        // JSON.
        MapView m = map(call("areasearch", "15", "bank", POINT, AREA).setup());
        assertEquals(15, m.getZoomLevel());
        assertCentre(m, 31250000, 121500000);
        MapOverItemT markers = (MapOverItemT) top(m);
        // One marker is expected per place in the set, giving 3 here.
        assertEquals(3, markers.size());
        // Tap just above marker B's point, on its icon.
        Point b = m.getProjection().toPixels(new GeoPoint(31255000, 121495000), null);
        // Down and up at the same time and place make a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        // The tap lands 10 pixels above B's point because the marker icon is drawn above its
        // point.
        m.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, b.x, b.y - 10, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, b.x, b.y - 10, 0));
        assertEquals("Place B", ShadowToast.getTextOfLatestToast());
        // Drawn with their lettered icons, the markers still sit above their points.
        m.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        Point c = m.getProjection().toPixels(new GeoPoint(31245000, 121505000), null);
        m.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c.x, c.y - 10, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, c.x, c.y - 10, 0));
        assertEquals("Place C", ShadowToast.getTextOfLatestToast());
    }

    /** One place lacking its address spoils the whole set: no markers and the centre is not moved. */
    @Test
    public void areaSearchWithAnIncompletePlaceShowsNoMarkers() {
        // Only C's address field is removed, so the other two places stay complete.
        String set = AREA.replace(",\"address\":\"Place C\"", "");
        MapView m = map(call("areasearch", "15", "bank", POINT, set).setup());
        assertFalse(top(m) instanceof MapOverItemT);
        // The centre stays at 0,0, so the POINT argument is not applied when the set is rejected.
        assertCentre(m, 0, 0);
        // A set that is not JSON at all shows no markers either.
        m = map(call("areasearch", "15", "bank", POINT, "none").setup());
        assertFalse(top(m) instanceof MapOverItemT);
        // Even when the set cannot be parsed at all, the zoom argument is still applied.
        assertEquals(15, m.getZoomLevel());
    }

    private WebView webView() {
        // The content view's first child is searched, but only among its direct children, for a
        // WebView; null is returned when there is none.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof WebView) {
                return (WebView) v;
            }
        }
        return null;
    }

    private static Location fix(double lat, double lng) {
        // The fix comes from the GPS provider and is stamped with the current wall-clock time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * The page gets the first fix, on its own callback even when another map action came in
     * meanwhile; later fixes are not asked for any more.
     */
    @Test
    public void myLocationSendsTheFirstFixToThePage() throws Exception {
        ShadowLocationManager lm = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        main.new PluginBridge().exec("PluginMap", "mylocation", "cb7", "[]");
        // This polls for up to 250 rounds of 20 ms, about 5 seconds, until the action has
        // registered a location listener.
        for (int i = 0; i < 250 && lm.getRequestLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A second map action with its own callback, cb1, comes in before the fix. The fix must
        // still answer cb7.
        call("maptraffic", "16", "31.25", "121.5");
        lm.simulateLocation(fix(31.25, 121.5));
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView()).getLastLoadedUrl();
        // The statement must carry the callback id and both coordinates as unquoted JSON numbers.
        assertTrue(js, js.startsWith("javascript:") && js.contains("cb7")
                && js.contains("\"latitude\":31.25") && js.contains("\"longitude\":121.5"));
        // The listener is removed after the first fix, so later fixes are never delivered.
        assertTrue(lm.getRequestLocationUpdateListeners().isEmpty());
        // The application's mBMapMan field is left null once the fix has been sent.
        assertNull(((CPICPApplication) main.getApplication()).mBMapMan);
    }

    @Test
    public void myLocationWithoutNetworkToastsNetError() throws Exception {
        // A null active network info means there is no connection, so mylocation should stop with
        // a toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.new PluginBridge().exec("PluginMap", "mylocation", "cb8", "[]");
        // This polls for up to about 5 seconds until some toast appears.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }
}

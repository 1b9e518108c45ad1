/*
 * Walks the home screen's map, ad pager and tabs as a user would, against the test back end.
 * Logged out, the map shows no bikes and its buttons lead to login, the user centre and search;
 * logged in, bikes appear, follow the camera as it is dragged, and the refresh, locate and service
 * buttons work. Ads show once with dots that track the pager, and the My tab carries its own map
 * and refresh. Screens a tap would open are read back from the recorded intents rather than
 * launched.
 */
package com.obroro.xiaoyi;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.obroro.xiaoyi.controller.address.SearchAcivity_;
import com.obroro.xiaoyi.controller.callcenter.BugSubmitActivity_;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.controller.main.MainActivity_;
import com.obroro.xiaoyi.controller.monthCard.BuyCardActivity_;
import com.obroro.xiaoyi.controller.my.MyCenterActivity_;
import com.obroro.xiaoyi.controller.my.MyMsgActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapJobTest extends JobTest {
    /**
     * The camera target the map is expected to start on, compared for exact equality, and the
     * latitude handed to the trouble report.
     */
    static final LatLng HERE = new LatLng(22.543096, 114.057865);

    @Test
    public void homeMapLoggedOutThenLoggedIn() {
        MainActivity_ main = start(MainActivity_.class);
        shadowOf(main).clearNextStartedActivities(); // the permission request
        MapView map = main.findViewById(R.id.map);
        // Gives the map 2.5 s of looper time, so the zero bike markers checked below are not just
        // a fetch that has not finished.
        idle(2500);
        String texts = visibleTexts(main.getWindow().getDecorView());
        // Texts come in view-tree order, so the tab labels lead, then the scan button.
        assertTrue(texts, texts.startsWith("单车\n我的\n扫码用车\n"));
        assertTrue(texts, texts.contains("登录后即可扫码用车"));
        assertEquals(HERE, map.getMap().getCameraPosition().target);
        assertEquals(0, bikeMarkers(map).size());
        // Logged out, the message icon opens login; after login the same icon opens messages.
        assertEquals(MyCenterActivity_.class.getName(), opened(main, R.id.iv_my));
        assertEquals(LoginActivity_.class.getName(), opened(main, R.id.iv_message));
        main.findViewById(R.id.iv_search).performClick();
        // Runs the clock briefly before the started search screen is looked for, which the other
        // buttons do not need.
        idle(100);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchAcivity_.class.getName(), search.getComponent().getClassName());
        assertEquals("0755", search.getStringExtra("city"));
        main.findViewById(R.id.iv_service).performClick();
        // Logged out, the service button only toasts; logged in, it opens the service dialog.
        assertEquals("请登录后再试", ShadowToast.getTextOfLatestToast());

        login("13800001000");
        // A new main screen is built after login, since the first one was set up while logged out.
        main = start(MainActivity_.class);
        shadowOf(main).clearNextStartedActivities();
        MapView logged = main.findViewById(R.id.map);
        waitUntil(() -> !bikeMarkers(logged).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.btn_explain).getVisibility());
        assertEquals(MyMsgActivity_.class.getName(), opened(main, R.id.iv_message));

        // dragged 5 km away the map has no bikes; back at the user's place they come again.
        // The map skips a fetch while one is in flight or a refresh runs, so the drag waits for neither.
        ShadowToast.reset();
        // The flags are read by field name through reflection, so renaming isGetingBike or
        // isRefresh in the bike map breaks this wait.
        Fragment bikeMap = main.getSupportFragmentManager().findFragmentByTag("camelbike");
        BooleanSupplier settled = () -> !(boolean) ReflectionHelpers.getField(bikeMap, "isGetingBike")
                && !(boolean) ReflectionHelpers.getField(bikeMap, "isRefresh");
        waitUntil(settled);
        // dragged 750 m north, the bikes now over 1 km away leave the map and the nearer ones stay
        LatLng north = new LatLng(22.55, 114.057865);
        logged.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(north, 15));
        // calculateLineDistance gives metres, so 1000 is the 1 km limit; the wait ends once every
        // marker is within it.
        waitUntil(() -> bikeMarkers(logged).stream()
                .allMatch(bike -> AMapUtils.calculateLineDistance(north, bike.getPosition()) < 1000));
        assertFalse(bikeMarkers(logged).isEmpty());
        // Waits again so the next drag is not skipped by a fetch still running from this one.
        waitUntil(settled);
        // 22.588 lies about 5 km north of HERE, where the server has no bikes.
        logged.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.588, 114.057865), 15));
        // Toasts were reset before the drags, so this text can only come from a fetch after that
        // point.
        waitUntil(() -> "附近没有车辆".equals(ShadowToast.getTextOfLatestToast()));
        // The locate button moves the camera back to the user, where bikes are found again.
        main.findViewById(R.id.iv_my_position).performClick();
        waitUntil(() -> !bikeMarkers(logged).isEmpty());
        View refresh = main.findViewById(R.id.iv_refresh);
        refresh.performClick();
        // The refresh icon spins through an attached animation; the animation being removed marks
        // the refresh as finished.
        assertTrue(refresh.getAnimation() != null);
        waitUntil(() -> refresh.getAnimation() == null);
        assertFalse(bikeMarkers(logged).isEmpty());

        main.findViewById(R.id.iv_service).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        service.findViewById(R.id.layout_trouble).performClick();
        Intent trouble = shadowOf(main).getNextStartedActivity();
        assertEquals(BugSubmitActivity_.class.getName(), trouble.getComponent().getClassName());
        // A delta of 0 asks for exactly HERE's latitude in the trouble report's extras.
        assertEquals(HERE.latitude, trouble.getDoubleExtra("latitude", 0), 0);
        // Choosing an entry in the service dialog also closes it.
        assertFalse(service.isShowing());
    }

    @Test
    public void adsShowOnceAfterLaunchWithTheirDots() {
        MainActivity_ main = start(MainActivity_.class);
        shadowOf(main).clearNextStartedActivities();
        View ads = main.findViewById(R.id.layout_views);
        ViewPager pager = main.findViewById(R.id.vp_pics);
        // The ad layer appears only once its pictures have loaded, hence the wait rather than an
        // assert.
        waitUntil(() -> ads.getVisibility() == View.VISIBLE);
        assertEquals(3, pager.getAdapter().getCount());
        ViewGroup dots = main.findViewById(R.id.ll_indicator);
        // The dot of the shown picture is disabled and the others enabled; the fourth dot is
        // hidden, as there are only three pictures.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertEquals(View.GONE, dots.getChildAt(3).getVisibility());
        // Tapping a dot scrolls the pager, which needs looper time before its current item and
        // dots change.
        dots.getChildAt(2).performClick();
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        // Setting the item from code updates the dots at once, with no idle needed.
        pager.setCurrentItem(1);
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(2).isEnabled());
        // each picture links to the month cards
        pager.getChildAt(0).performClick();
        assertEquals(BuyCardActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping the ad layer itself hides it.
        ads.performClick();
        assertEquals(View.GONE, ads.getVisibility());

        // A second main screen in the same run does not show the ads again, even after a second of
        // looper time.
        MainActivity_ again = start(MainActivity_.class);
        idle(1000);
        assertEquals(View.GONE, again.findViewById(R.id.layout_views).getVisibility());
    }

    @Test
    public void myTabOfANewUserAndBack() {
        login("13800001002");
        MainActivity_ main = start(MainActivity_.class);
        MapView bikes = main.findViewById(R.id.map);
        waitUntil(() -> !bikeMarkers(bikes).isEmpty());
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // The second tab swaps in the My fragment, which brings its own map view.
        tabs.getChildTabViewAt(1).performClick();
        idle(2000);
        MapView mine = main.findViewById(R.id.map);
        assertTrue(mine != bikes);
        assertEquals(HERE, mine.getMap().getCameraPosition().target);
        // The scan button belongs to the bike tab only.
        assertFalse(visibleTexts(main.getWindow().getDecorView()).contains("扫码用车"));
        // the tab's refresh spins a while and stops, and spins again at the next tap
        View refresh = main.getSupportFragmentManager().findFragmentByTag("mycamel").getView().findViewById(R.id.iv_refresh);
        // Two taps check that the spin can start again after it has stopped.
        for (int tap = 0; tap < 2; tap++) {
            refresh.performClick();
            assertTrue(refresh.getAnimation() != null);
            waitUntil(() -> refresh.getAnimation() == null);
        }
        tabs.getChildTabViewAt(0).performClick();
        // The map is looked up again, because switching back shows the bike tab's map view.
        waitUntil(() -> !bikeMarkers(main.findViewById(R.id.map)).isEmpty());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("扫码用车"));
    }

    /**
     * Taps the view and pops the intent it recorded, so each call sees only the screen its own tap
     * started.
     */
    static String opened(MainActivity_ main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}

/*
 * Robolectric tests of holding a bike from the home map: picking a bike marker fills the price
 * panel, a confirm dialog reserves it, and a countdown then shows until the user cancels or the
 * time runs out. `pick`, `confirm` and `verify` are the steps the tests combine. Identity is
 * verified through the verify screen, because reserving is refused before that. The second test
 * drives the Activity's lifecycle through an ActivityController and advances the main looper's
 * clock to reach the timeout.
 */
package com.obroro.xiaoyi;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.obroro.xiaoyi.controller.main.MainActivity_;
import com.obroro.xiaoyi.controller.my.IdentityVerifyActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReserveJobTest extends JobTest {

    @Test
    public void newUserVerifiesReservesCancelsAndReservesAnother() {
        login("13800001100");
        MainActivity_ main = start(MainActivity_.class);
        MapView map = main.findViewById(R.id.map);
        waitUntil(() -> bikeMarkers(map).size() > 1);
        Marker first = bikeMarkers(map).get(0);
        pick(main, first);
        // The price depends on the bike's title: a title ending in 04 or 08 shows 0.50元, and any
        // other ending, such as 12, shows 1.00元.
        assertEquals(first.getTitle().endsWith("04") || first.getTitle().endsWith("08") ? "0.50元" : "1.00元", text(main, R.id.tv_price));
        assertTrue(text(main, R.id.tv_base_time).matches("每(15|30)分钟"));
        assertTrue(text(main, R.id.tv_distance).matches("\\d+米"));
        assertTrue(text(main, R.id.tv_time).matches("\\d+(分钟|秒)"));
        // The address arrives later than the panel, so the test waits for it.
        waitUntil(() -> text(main, R.id.tv_address).startsWith("广东省深圳市"));

        // the back end lends bikes to verified users only
        confirm(main, R.id.btn_reserve, "每天可预约3次，确认预约么？");
        waitUntil(() -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
        // The refused reservation leaves the panel in its reserve state, so the same button can be
        // tried again after verifying.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_reserve).getVisibility());
        verify("440304199001011006");

        confirm(main, R.id.btn_reserve, "每天可预约3次，确认预约么？");
        waitUntil(() -> main.findViewById(R.id.layout_count_down).getVisibility() == View.VISIBLE);
        assertEquals(first.getTitle(), text(main, R.id.tv_reserve_bike));
        // The countdown has just begun, so it reads 15:00 or just under, 14:59 or less.
        assertTrue(text(main, R.id.tv_countDown).matches("1[45]:\\d\\d"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_reserve).getVisibility());
        // The click on a marker is still taken by the map, but the held bike shown stays the first
        // one.
        assertTrue(map.getMap().clickMarker(bikeMarkers(map).get(0))); // other bikes ignored while one is held
        assertEquals(first.getTitle(), text(main, R.id.tv_reserve_bike));

        confirm(main, R.id.btn_cancel_book, "每天可预约3次，确认取消么？");
        // Cancelling closes the whole panel, and the reserve layout returns for the next pick.
        waitUntil(() -> main.findViewById(R.id.layout_pop).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_reserve).getVisibility());

        // the back end let go of the first bike, so another one can be held
        Marker second = bikeMarkers(map).get(1);
        pick(main, second);
        confirm(main, R.id.btn_reserve, "每天可预约3次，确认预约么？");
        waitUntil(() -> main.findViewById(R.id.layout_count_down).getVisibility() == View.VISIBLE);
        assertEquals(second.getTitle(), text(main, R.id.tv_reserve_bike));
    }

    @Test
    public void heldBikeOutlastsLeavingAndSwitchingTabsThenTimesOut() {
        login("13800001101");
        verify("440304199001011014");
        // An ActivityController is used instead of `start` so that the test can pause, stop and
        // restart this same Activity.
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = screen.get();
        MapView map = main.findViewById(R.id.map);
        waitUntil(() -> !bikeMarkers(map).isEmpty());
        Marker bike = bikeMarkers(map).get(0);
        pick(main, bike);
        confirm(main, R.id.btn_reserve, "每天可预约3次，确认预约么？");
        waitUntil(() -> main.findViewById(R.id.layout_count_down).getVisibility() == View.VISIBLE);

        // away to another screen and back: the next location fix comes; then the other tab and back
        main.findViewById(R.id.iv_my).performClick();
        // Saving state between pause and stop follows Android's order for leaving a screen, so the
        // screen restores as after a real trip away.
        screen.pause().saveInstanceState(new Bundle()).stop();
        screen.restart().resume();
        idle(1500);
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(1).performClick();
        idle(500);
        tabs.getChildTabViewAt(0).performClick();
        // Each switch is followed by idling, so the views and the reservation state can settle
        // before the checks.
        idle(1500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_pop).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_count_down).getVisibility());
        assertEquals(bike.getTitle(), text(main, R.id.tv_reserve_bike));
        main.findViewById(R.id.iv_refresh).performClick();
        // Refreshing the map is refused while a bike is held.
        assertEquals("请先取消预约", ShadowToast.getTextOfLatestToast());

        // Advancing the main looper by 15 minutes runs the countdown out. The reservation is then
        // cancelled and the panel goes back to its reserve state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals("预约已自动取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.layout_count_down).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_reserve).getVisibility());
    }

    /** The user taps the bike: its price, the walk route and the panel come. */
    static void pick(MainActivity_ main, Marker bike) {
        MapView map = main.findViewById(R.id.map);
        assertTrue(map.getMap().clickMarker(bike));
        // The price shows a placeholder starting with -- until the back end answers, so the wait
        // also covers the price request.
        waitUntil(() -> main.findViewById(R.id.layout_pop).getVisibility() == View.VISIBLE
                && !text(main, R.id.tv_price).startsWith("--"));
    }

    static void confirm(MainActivity_ main, int button, String question) {
        main.findViewById(button).performClick();
        // The button opens the confirm dialog at once, so the latest dialog is the one just shown.
        // Its text has to contain the expected question before it is confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(question));
        dialog.findViewById(R.id.btn_confirmd).performClick();
    }

    static void verify(String idCard) {
        // The verify screen is started directly, without the center, and finishing is taken to
        // mean the back end accepted the ID.
        IdentityVerifyActivity_ verify = start(IdentityVerifyActivity_.class);
        type(verify, R.id.et_realname, "张三");
        type(verify, R.id.et_idcard, idCard);
        verify.findViewById(R.id.btn_confirm).performClick();
        waitUntil(verify::isFinishing);
    }
}

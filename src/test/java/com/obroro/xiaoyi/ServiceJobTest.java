/*
 * Customer-service screens are exercised: a fault report, an illegal-parking report, the rules a
 * report must pass, the service centre's help page and dialer, and the unlock-help form. A report
 * screen gets its bike number through a chain of screens: it starts the scan screen, whose
 * manual-entry button starts the number entry. Results are passed back up that chain by hand,
 * entry to scan and then scan to report. Photos are answered with a JPEG written into the cache
 * directory. The test server keeps each submitted report as a JSONObject, and last() reads the
 * newest one to check its fields.
 */
package com.obroro.xiaoyi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.obroro.xiaoyi.controller.callcenter.BugSubmitActivity_;
import com.obroro.xiaoyi.controller.callcenter.IllegallyParkActivity_;
import com.obroro.xiaoyi.controller.callcenter.UnlockingActivity_;
import com.obroro.xiaoyi.controller.callcenter.UserServiceActivity_;
import com.obroro.xiaoyi.controller.main.CamelBikeFragment;
import com.obroro.xiaoyi.controller.main.MainActivity_;
import com.obroro.xiaoyi.controller.my.UserGuideActivity_;
import com.obroro.xiaoyi.controller.zxing.InputNoActivity_;
import com.obroro.xiaoyi.controller.zxing.scan.MipcaCaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceJobTest extends JobTest {

    @Test
    public void reportAFaultWithTypedNumberPhotosAndNoteThenAParkedBike() throws IOException {
        login("13800005101");
        MainActivity_ main = start(MainActivity_.class);
        // The report sends the rider's position, which is compared with myPosition at the end, so
        // the map must have a position first.
        waitUntil(() -> CamelBikeFragment.myPosition != null);
        BugSubmitActivity_ bug = fromServicePanel(main, R.id.layout_trouble, BugSubmitActivity_.class);
        RecyclerView faults = bug.findViewById(R.id.rv_check);
        // The fault list fills asynchronously; taps wait until all seven rows exist.
        waitUntil(() -> faults.getChildCount() == 7);
        assertTrue(visibleTexts(faults).startsWith("车锁故障\n刹车失灵\n"));

        bug.findViewById(R.id.layout_bike_no).performClick();
        // The typed number comes back both as the scan's result extra and as the screen's label.
        assertEquals("1000000003", typedBikeNumber(bug));
        assertEquals("1000000003", text(bug, R.id.tv_bikeno));
        // Tapping the second and fifth rows is sent as repair "2,5": the chosen rows are sent as
        // 1-based positions joined by commas.
        tap(faults, faults.getChildAt(1));
        tap(faults, faults.getChildAt(4));
        // With read permission granted, tapping a photo slot starts the picker that pickPhoto
        // answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView photos = bug.findViewById(R.id.rv_img);
        for (int slot = 0; slot < 2; slot++) {
            tap(photos, photos.getChildAt(slot));
            pickPhoto(bug);
            waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            // The toast is reset so that the wait for the second upload can't be met by the first
            // upload's toast.
            ShadowToast.reset();
        }
        type(bug, R.id.et_note, "刹车不灵，轮胎没气");
        // The note has 9 characters, shown against a limit of 140.
        assertEquals("(9/140)", text(bug, R.id.tv_text_count));
        bug.findViewById(R.id.btn_commit).performClick();
        waitUntil(bug::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject report = last(server.reports());
        assertEquals("1000000003", report.getString("bikeNo"));
        assertEquals("2,5", report.getString("repair"));
        // The uploaded photo URLs are joined by '|', one for each slot.
        assertEquals(2, report.getString("imgUrl").split("\\|").length);
        assertEquals("刹车不灵，轮胎没气", report.getString("notes"));
        assertEquals(CamelBikeFragment.myPosition.latitude, Double.parseDouble(report.getString("lat")), 1e-9);

        // The parking report is started from the same map and is sent with type "2".
        IllegallyParkActivity_ park = fromServicePanel(main, R.id.layout_illegally_park, IllegallyParkActivity_.class);
        park.findViewById(R.id.layout_bike_no).performClick();
        typedBikeNumber(park);
        type(park, R.id.et_note, "停在盲道上");
        park.findViewById(R.id.btn_commit_park).performClick();
        waitUntil(park::isFinishing);
        report = last(server.reports());
        assertEquals("2", report.getString("type"));
        assertEquals("停在盲道上", report.getString("notes"));
        assertEquals(CamelBikeFragment.myPosition.longitude, Double.parseDouble(report.getString("lng")), 1e-9);
    }

    @Test
    public void aReportNeedsABikeNumberAFaultAndAKnownBike() {
        login("13800005102");
        // The count before the test shows at the end that no refused report reached the server.
        int before = server.reports().size();
        IllegallyParkActivity_ park = start(IllegallyParkActivity_.class);
        park.findViewById(R.id.btn_commit_park).performClick();
        assertEquals("请获取单车编号", ShadowToast.getTextOfLatestToast());

        BugSubmitActivity_ bug = start(BugSubmitActivity_.class);
        RecyclerView faults = bug.findViewById(R.id.rv_check);
        waitUntil(() -> faults.getChildCount() == 7);
        bug.findViewById(R.id.btn_commit).performClick();
        assertEquals("请获取单车编号", ShadowToast.getTextOfLatestToast());
        bug.findViewById(R.id.layout_bike_no).performClick();
        Intent scan = shadowOf(bug).getNextStartedActivity();
        // The scan result here is a link, and the screen takes the number from its deviceid
        // parameter.
        shadowOf(bug).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("bikeNo", "http://q.example/?b=1&deviceid=9999999999"));
        assertEquals("9999999999", text(bug, R.id.tv_bikeno));
        bug.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择故障原因", ShadowToast.getTextOfLatestToast());
        tap(faults, faults.getChildAt(0));
        bug.findViewById(R.id.btn_commit).performClick();
        // The server refuses an unknown bike: the screen stays open and the server keeps no
        // report.
        waitUntil(() -> "车辆不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bug.isFinishing());
        assertEquals(before, server.reports().size());
        // the signed-in user stays on the screen, not sent to log in
        idle(2000);
        assertNull(shadowOf(bug).getNextStartedActivity());
    }

    @Test
    public void serviceCenterHelpPagesDialerAndUnlockHelp() {
        login("13800005103");
        UserServiceActivity_ service = start(UserServiceActivity_.class);
        // A user with no past ride gets a toast, and no last-ride section is shown.
        waitUntil(() -> "无上次骑行记录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visibleTexts(service.getWindow().getDecorView()).contains("上次骑行"));
        service.findViewById(R.id.layout_riding).performClick();
        Intent help = shadowOf(service).getNextStartedActivity();
        assertEquals(UserGuideActivity_.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").endsWith("file=riding_problem"));
        assertEquals("骑行问题", help.getStringExtra("title"));
        service.findViewById(R.id.layout_phone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // Confirming the dialog opens the dialer with ACTION_DIAL, which shows the number without
        // placing a call.
        call.findViewById(R.id.btn_confirmd).performClick();
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        UnlockingActivity_ unlocking = start(UnlockingActivity_.class);
        unlocking.findViewById(R.id.layout_bike_no).performClick();
        assertEquals("1000000003", typedBikeNumber(unlocking));
        assertEquals("1000000003", text(unlocking, R.id.tv_bikeno));
        type(unlocking, R.id.et_note, "扫码后不开锁");
        // The note has 6 characters, counted against the same limit of 140.
        assertEquals("(6/140)", text(unlocking, R.id.tv_text_count));
    }

    /** Opens the map's service panel and taps an entry; returns the screen that it starts. */
    private static <T extends Activity> T fromServicePanel(MainActivity_ main, int entry, Class<T> screen) {
        // Started intents are drained until one that filterEquals a plain intent for the wanted
        // screen; any others are dropped, and the assertion fails if none matches.
        main.findViewById(R.id.iv_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !next.filterEquals(new Intent(main, screen)));
        assertNotNull(next);
        return start(screen, next);
    }

    /** On the scan screen that the report screen opened, types 1000000003 by hand; returns what the scan hands back. */
    private static String typedBikeNumber(Activity report) {
        // The order matters: the scan screen's result exists only after it has received the entry
        // screen's result, and only then can it be passed to the report screen.
        Intent scan = shadowOf(report).getNextStartedActivity();
        MipcaCaptureActivity capture = start(MipcaCaptureActivity.class, scan);
        capture.findViewById(R.id.capture_input).performClick();
        Intent input = shadowOf(capture).getNextStartedActivity();
        InputNoActivity_ inputNo = start(InputNoActivity_.class, input);
        type(inputNo, R.id.pwd_view, "1000000003");
        inputNo.findViewById(R.id.btn_sure).performClick();
        shadowOf(capture).receiveResult(input, shadowOf(inputNo).getResultCode(), shadowOf(inputNo).getResultIntent());
        shadowOf(report).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return shadowOf(capture).getResultIntent().getStringExtra("bikeNo");
    }

    /** The image picker that the report screen opened answers with a new photo file. */
    private static void pickPhoto(Activity report) throws IOException {
        Intent picker = shadowOf(report).getNextStartedActivity();
        // A 64 by 48 bitmap is saved as JPEG into the cache directory, and its path is returned in
        // the "select_result" list.
        File photo = File.createTempFile("photo", ".jpg", report.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        Intent picked = new Intent().putStringArrayListExtra("select_result", paths);
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    private static JSONObject last(List<JSONObject> reports) {
        // This reads the newest report; an empty list makes get(-1) throw.
        return reports.get(reports.size() - 1);
    }
}

package com.obroro.xiaoyi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obroro.xiaoyi.controller.bluetooth.BluetoothLeService;
import com.obroro.xiaoyi.controller.bluetooth.SampleGattAttributes;
import com.obroro.xiaoyi.controller.lock.CloseAccountByBluetoothActivity_;
import com.obroro.xiaoyi.controller.lock.LockingActivity_;
import com.obroro.xiaoyi.controller.lock.RideFinishActivity_;
import com.obroro.xiaoyi.controller.lock.TimerService;
import com.obroro.xiaoyi.controller.main.MainActivity_;
import com.obroro.xiaoyi.controller.my.IdentityVerifyActivity_;
import com.obroro.xiaoyi.controller.my.RouteDetailActivity;
import com.obroro.xiaoyi.controller.my.SettingActiviy_;
import com.obroro.xiaoyi.controller.zxing.InputNoActivity_;
import com.obroro.xiaoyi.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.DefaultHttpUIDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.AlipayModel;
import com.obroro.xiaoyi.model.CreateOrderModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.pref.UserPreferences;
import com.obroro.xiaoyi.util.Refer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import lock.BikeLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unlocking a bike by its number over the network or over Bluetooth, riding and settling. The lock is
 * a device: Robolectric's Bluetooth shadows carry the GATT traffic to the lock stand-in (lock.BikeLock).
 */
public class RideJobTest extends JobTest {
    private final Handler later = new Handler(Looper.getMainLooper());
    private ActivityController<MainActivity_> main;
    private ServiceController<TimerService> timer;
    private BluetoothGatt link;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;
    private MipcaCaptureActivity capture;
    private Intent input;

    @After
    public void stopMapAndTimer() throws InterruptedException {
        if (timer != null) {
            timer.destroy();
            // its polling thread makes one more request before it ends: that one is answered in this test
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    if (frame.getClassName().startsWith(TimerService.class.getName())) {
                        thread.join();
                        break;
                    }
                }
            }
            idle(1000);
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void unlockByNumberOverNetworkRideAndSettle() {
        rider("13800002000", true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        MainActivity_ map = openMap();
        ActivityController<LockingActivity_> unlocking = enter(numberEntry(map), "1000000001");
        // Bluetooth is off: the user chooses the network
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(choice.getWindow().getDecorView()).contains("选择开锁方式"));
        choice.findViewById(R.id.btn_canceld).performClick();
        waitUntil(() -> "开锁成功".equals(text(unlocking.get(), R.id.tv_msg)));
        closed(unlocking);

        startTimer();
        View screen = map.getWindow().getDecorView();
        waitUntil(() -> visibleTexts(screen).contains("用车编号：1000000001"));
        assertTrue(visibleTexts(screen).contains("预计费用 ：1.00元"));
        // the places sent while riding make the distance
        waitUntil(() -> !visibleTexts(screen).contains("0.00千米"));
        // a rider can't log out
        SettingActiviy_ setting = start(SettingActiviy_.class);
        setting.findViewById(R.id.btn_logout).performClick();
        assertEquals("当前无法退出", ShadowToast.getTextOfLatestToast());

        // away from the bike, closing by Bluetooth looks for its lock in vain; Bluetooth turned off
        // meanwhile (and no Bluetooth scans without it) ends the search, which times out
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        map.findViewById(R.id.btn_reserve).performClick();
        bindLockService();
        ActivityController<CloseAccountByBluetoothActivity_> closing = Robolectric.buildActivity(
                CloseAccountByBluetoothActivity_.class, next(CloseAccountByBluetoothActivity_.class)).setup();
        waitUntil(() -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        shadowOf(adapter).setEnabled(false);
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("扫描超时"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_canceld).performClick();
        closed(closing);

        assertTrue(server.lockClosed("1000000001"));
        RideFinishActivity_ settle = start(RideFinishActivity_.class, next(RideFinishActivity_.class));
        waitUntil(() -> settle.findViewById(R.id.layout_page).getVisibility() == View.VISIBLE);
        assertEquals("1.00", text(settle, R.id.tv_ride_cost));
        assertEquals("1分", text(settle, R.id.tv_ride_time));
        assertEquals("19.00元", text(settle, R.id.tv_balance));
        assertFalse(visibleTexts(screen).contains("用车编号"));

        settle.findViewById(R.id.layout_route).performClick();
        RouteDetailActivity route = start(RouteDetailActivity.class, next(RouteDetailActivity.class));
        assertEquals("1000000001", text(route, R.id.tv_bikeno));
        settle.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_weixin).performClick();
        waitUntil(() -> "分享失败了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unlockOverBluetoothRideAndCloseByBluetooth() {
        rider("13800002001", true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        BikeLock lock = server.lock("1000000010");
        placeLock(lock);
        MainActivity_ map = openMap();
        bindLockService();
        ActivityController<LockingActivity_> unlocking = enter(numberEntry(map), "1000000010");
        // a device discovery that another app begins meanwhile keeps no link to the lock open
        waitUntil(() -> link != null);
        adapter.startDiscovery();
        waitUntil(() -> "开锁成功".equals(text(unlocking.get(), R.id.tv_msg)));
        assertTrue(lock.isOpen());
        assertTrue(shadowOf(link).isClosed());
        closed(unlocking);

        startTimer();
        View screen = map.getWindow().getDecorView();
        waitUntil(() -> visibleTexts(screen).contains("用车编号：1000000010"));
        map.findViewById(R.id.btn_reserve).performClick();
        bindLockService();
        ActivityController<CloseAccountByBluetoothActivity_> closing = Robolectric.buildActivity(
                CloseAccountByBluetoothActivity_.class, next(CloseAccountByBluetoothActivity_.class)).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("蓝牙已就绪"));
        assertEquals("预计费用 ：1.00元", text(closing.get(), R.id.tv_close_account_amount));
        // settling while the lock is still open fails
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        View failed = closing.get().findViewById(R.id.dialog_close_account_failed);
        waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        closing.get().findViewById(R.id.tv_known).performClick();
        // closed by hand, the lock tells the phone, which can't settle without a network: the ride stays its own
        Runnable backOnline = offline(map);
        push(lock.close());
        waitUntil(() -> "网络不可用，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ACache.get(map).getAsString("riding_status"));
        // with the network back, settling again reaches the lock again, and settles the ride
        backOnline.run();
        closing.get().findViewById(R.id.bt_close_account).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("蓝牙已就绪"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirmd).performClick();
        closed(closing);

        RideFinishActivity_ settle = start(RideFinishActivity_.class, next(RideFinishActivity_.class));
        waitUntil(() -> settle.findViewById(R.id.layout_page).getVisibility() == View.VISIBLE);
        assertEquals("1.00", text(settle, R.id.tv_ride_cost));
        assertFalse(visibleTexts(screen).contains("用车编号"));
        // the bike had a gift for a ride ending near a bus stop or a school
        waitUntil(() -> settle.findViewById(R.id.layout_gift).getVisibility() == View.VISIBLE);
        settle.findViewById(R.id.bt_open).performClick();
        waitUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).matches("(?s).*[1-9]\\.00元.*"));
    }

    @Test
    public void lockClosedWhileOfflineIsSettledWhenTheMapReconnects() {
        rider("13800002004", true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        BikeLock lock = server.lock("1000000016");
        placeLock(lock);
        MainActivity_ map = openMap();
        bindLockService();
        ActivityController<LockingActivity_> unlocking = enter(numberEntry(map), "1000000016");
        waitUntil(() -> "开锁成功".equals(text(unlocking.get(), R.id.tv_msg)));
        closed(unlocking);
        startTimer();
        waitUntil(() -> visibleTexts(map.getWindow().getDecorView()).contains("用车编号：1000000016"));

        // Bluetooth went off on the way; back on the map, the app asks to turn it on and connects to the lock
        shadowOf(adapter).setEnabled(false);
        bindLockService();
        main.pause().resume();
        Intent[] enable = new Intent[1];
        waitUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
            enable[0] = started == null ? null : started.intent;
            return enable[0] != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(enable[0].getAction());
        });
        shadowOf(adapter).setEnabled(true);
        BluetoothGatt before = link;
        shadowOf(map).receiveResult(enable[0], Activity.RESULT_OK, null);
        waitUntil(() -> link != before && shadowOf(link).isConnected());
        idle(1500);

        // the lock is closed by hand where the phone has no network: the map can't end the order yet
        Runnable backOnline = offline(map);
        push(lock.close());
        idle(1500);
        backOnline.run();
        // the lock drops the link, the map connects again, learns that the lock is closed and ends the ride
        shadowOf(link).notifyDisconnection(lock.mac);
        RideFinishActivity_ settle = start(RideFinishActivity_.class, next(RideFinishActivity_.class));
        waitUntil(() -> settle.findViewById(R.id.layout_page).getVisibility() == View.VISIBLE);
        assertEquals("0.50", text(settle, R.id.tv_ride_cost));
    }

    @Test
    public void unverifiedUserIsSentToTheIdentityCheck() {
        login("13800002002");
        MainActivity_ map = openMap();
        map.findViewById(R.id.layout_scancode).performClick();
        next(IdentityVerifyActivity_.class);
        assertEquals("您还没有完成实名认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numbersOfWrongLengthAndUnlockWithoutMoneyAreRefused() {
        // verified and with a deposit, but no money; no Bluetooth, so the network unlock
        rider("13800002003", false);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity_ map = openMap();
        InputNoActivity_ entry = numberEntry(map);
        type(entry, R.id.pwd_view, "100000000");
        entry.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入正确的单车编号", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        ActivityController<LockingActivity_> unlocking = enter(entry, "1000000003");
        waitUntil(unlocking.get()::isFinishing);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());

        // a scanned code shorter than a bike number
        Intent scanned = new Intent(map, LockingActivity_.class).putExtra("url", "100000003");
        LockingActivity_ locking = start(LockingActivity_.class, scanned);
        assertEquals("车辆编号不正确，请重新扫码", text(locking, R.id.tv_msg));
    }

    /** A logged-in user whose identity is verified and whose deposit (and a recharge) test code has paid. */
    private void rider(String phone, boolean recharged) {
        login(phone);
        Application app = RuntimeEnvironment.getApplication();
        String userId = new UserPreferences(app).userId().get();
        ApiHelper api = new ApiHelper(app);
        DefaultHttpUIDelegate ui = new DefaultHttpUIDelegate(app, new Refer<>());
        AtomicReference<String> code = new AtomicReference<>();
        api.getIdVerify(userId, "张三", idCard(phone), ui, "", new ApiCallback<AlipayModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, AlipayModel result) {
                code.set(result.code);
            }
        });
        waitUntil(() -> code.get() != null);
        assertEquals("10000", code.get());
        String[][] orders = recharged ? new String[][]{{"99.00", "3"}, {"20.00", "1"}} : new String[][]{{"99.00", "3"}};
        for (String[] order : orders) {
            AtomicReference<String> orderNo = new AtomicReference<>();
            api.createOrder(userId, order[0], Integer.parseInt(order[1]), "1", (String) null, ui, "",
                    new ApiCallback<CreateOrderModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, CreateOrderModel result) {
                            orderNo.set(result.getData() == null ? result.codeMsg : result.getData().getR2_OrderNo());
                        }
                    });
            waitUntil(() -> orderNo.get() != null);
            assertTrue(orderNo.get(), server.paymentNotified(orderNo.get()));
        }
    }

    /** An ID number with a right check character, made from the phone number. */
    private static String idCard(String phone) {
        String id = "440301199001" + phone.substring(6);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return id + "10X98765432".charAt(sum % 11);
    }

    private MainActivity_ openMap() {
        main = Robolectric.buildActivity(MainActivity_.class).setup();
        // the scan button waits for the ride check that the map sends as it opens
        waitUntil(() -> "2".equals(ACache.get(main.get()).getAsString("riding_status")));
        return main.get();
    }

    /** From the map's scan entry to the number entry. */
    private InputNoActivity_ numberEntry(MainActivity_ map) {
        map.findViewById(R.id.layout_scancode).performClick();
        capture = start(MipcaCaptureActivity.class, next(MipcaCaptureActivity.class));
        capture.findViewById(R.id.capture_input).performClick();
        input = shadowOf(capture).getNextStartedActivityForResult().intent;
        return start(InputNoActivity_.class, input);
    }

    /** Types the number, and the scan screen hands it to the unlocking screen. */
    private ActivityController<LockingActivity_> enter(InputNoActivity_ entry, String number) {
        type(entry, R.id.pwd_view, number);
        entry.findViewById(R.id.btn_sure).performClick();
        assertTrue(entry.isFinishing());
        shadowOf(capture).receiveResult(input, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        return Robolectric.buildActivity(LockingActivity_.class, next(LockingActivity_.class)).setup();
    }

    /** Once the screen finishes itself, the system takes it down. */
    private static void closed(ActivityController<?> screen) {
        waitUntil(screen.get()::isFinishing);
        screen.pause().stop().destroy();
    }

    /** The screen of the given class that the app started last, once it has started it. */
    private static Intent next(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            while (started != null && (started.getComponent() == null
                    || !started.getComponent().getClassName().equals(screen.getName()))) {
                shadowOf(app).getNextStartedActivity();
                started = shadowOf(app).peekNextStartedActivity();
            }
            return started != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the timer service that the map started, as the system does. */
    private void startTimer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !new ComponentName(app, TimerService.class).equals(started.getComponent())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertTrue(started != null);
        timer = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
    }

    /** The system's part in binding the lock service: each new binding gets a new service. */
    private static void bindLockService() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(null));
    }

    /** The lock within reach: the scanner finds it, and every GATT connection to it reaches the lock. */
    private void placeLock(BikeLock lock) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(lock.mac);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        shadowOf(device).setGattConnectionInterceptor(gatt -> attach(gatt, lock));
    }

    /**
     * Gives a GATT connection the lock's service and carries its traffic: what the phone writes goes to
     * the lock, and the lock's answers come a moment later as notifications, as does the service
     * discovery, which the Bluetooth stack reports after the call.
     */
    private void attach(BluetoothGatt gatt, BikeLock lock) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SampleGattAttributes.bltServerUUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(SampleGattAttributes.readDataUUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.writeDataUUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // connectGatt connects by itself, whether or not the app calls connect() too
        later.post(() -> {
            if (!shadow.isConnected() && !shadow.isClosed()) {
                gatt.connect();
            }
        });
        BluetoothGattCallback app = shadow.getGattCallback();
        phone = app;
        link = gatt;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                later.post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                byte[] answer = lock.answer(written.getValue());
                if (answer != null) {
                    later.post(() -> push(answer));
                }
            }
        });
    }

    /** A frame from the lock to the phone, while they are connected. */
    private void push(byte[] frame) {
        if (link != null && shadowOf(link).isConnected()) {
            notify.setValue(frame);
            phone.onCharacteristicChanged(link, notify);
        }
    }
}

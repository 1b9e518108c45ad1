/*
 * Runs the Bluetooth half of ending a ride: it takes the order, bike, lock address, cipher key,
 * amount and user id from the launching intent, binds BluetoothLeService, and scans for and
 * connects to the lock at that address. Broadcasts from the service drive the flow: once GATT
 * services are found, the handler writes a token request, and parseData decrypts each reply with
 * the same key. A token reply stores four bytes and opens the ready dialog, whose confirm button
 * sends a token-bearing lock-state query. Certain replies then post CLOSE_ACCOUNT, which calls
 * finishOrder on the server and clears the cached ride. The token, key, mac and the shared handler
 * message codes tie these steps together.
 */
package com.obroro.xiaoyi.controller.lock;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroro.xiaoyi.App;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.bluetooth.BluetoothLeService;
import com.obroro.xiaoyi.controller.bluetooth.ParseLeAdvData;
import com.obroro.xiaoyi.controller.main.CamelBikeFragment;
import com.obroro.xiaoyi.controller.main.MainActivity;
import com.obroro.xiaoyi.controller.map.CustomAlertDialog;
import com.obroro.xiaoyi.controller.map.MyCustomDialog;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.HexUtils;
import com.obroro.xiaoyi.util.NetUtil;
import com.obroro.xiaoyi.util.SystemInfo;
import com.obroro.xiaoyi.util.WindowInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@SuppressLint("Registered")
@EActivity(R.layout.activity_close_account_by_bluetooth)
public class CloseAccountByBluetoothActivity extends BaseBackActivity
        implements View.OnClickListener,
                BluetoothLeService.IUnlockFailed {

    /**
     * Message code for the handler; it sits in the same switch as LockingActivity.GET_TOKEN and
     * B_LOCK_STATE, so it must differ from both.
     */
    private static final int CLOSE_ACCOUNT = 19;

    private LinearLayout dialogLayout = null;
    private RelativeLayout relativeDialog = null;
    private TextView tvAmount = null;
    /**
     * Cipher key from the intent; parseData uses it to decrypt every reply, and
     * writeCharacteristic is given it for every write.
     */
    private byte[] key;
    private String mac;
    private String orderNumber;
    private BluetoothLeService bluetoothService = null;
    private CustomAlertDialog alertDialog;
    private MyCustomDialog outOfTimeDialog;
    private MyCustomDialog readyDialog;
    private MyCustomDialog connectBreakDialog;

    private Button buttonClose = null;
    private String logPath = "CloseAccountByBluetoothActivity    ";
    private String bikeNumber;
    /**
     * Everything after initBluetooth assumes the binding succeeded; nothing scans until this
     * callback has stored bluetoothService.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bluetoothService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // Adapter enabling and registration on App happen only if initBluetooth reports
            // success, but the unlock callback is attached either way.
            if (bluetoothService.initBluetooth(Build.VERSION.SDK_INT)) {
                // 初始化成功
                App.getInstance().setBluetoothLeService(bluetoothService);
                BluetoothAdapter mBluetoothAdapter = bluetoothService.getmBluetoothAdapter();
                if (null != mBluetoothAdapter && !mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
            }
            bluetoothService.setUnlockFailed(CloseAccountByBluetoothActivity.this);
            // A token already held means the lock session is live, so no rescan happens; an empty
            // mac (initUI not yet run or the extra empty) also skips scanning.
            if (token != null || TextUtils.isEmpty(mac)) return;
            bluetoothService.setmBluetoothDeviceAddress(mac);
            bluetoothService.startScan();
            alertDialog.setDialogShowMessage(CloseAccountByBluetoothActivity.this, sScanning);
            alertDialog.show();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            App.getInstance().setBluetoothLeService(null);
        }
    };
    private String sExist;
    private String sRescan;
    private String sOutOfTime;
    private String sScanFailed;
    private String sScanning;
    private String sConnectBreak;
    private String sReconnect;
    private String sBreadNotice;
    private String sConnecting;
    private String TAG = "mTag";
    private String sDiscovering;

    /**
     * Each action string here must also be added to the IntentFilter built in onCreate, or it
     * never arrives.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case "com.nokelock..ACTION_BLE_REAL_DATA":
                    if (intent.hasExtra("data")) {
                        String data = intent.getStringExtra("data");
                        // Replies are hex strings; parseData decrypts them with the intent key and
                        // may set token or post CLOSE_ACCOUNT.
                        parseData(data, key);
                    }
                    break;
                case "com.nokelock..ACTION_GATT_CONNECTED":
                    toast(R.string.bluetooth_connected);
                    alertDialog.dismiss();
                    // The loading dialog is reused: after a connection its text changes from
                    // scanning to discovering until services are found.
                    alertDialog.setDialogShowMessage(CloseAccountByBluetoothActivity.this,sDiscovering);
                    alertDialog.show();
                    if (connectBreakDialog != null) {
                        connectBreakDialog.dismiss();
                    }
                    break;
                case "com.nokelock..ACTION_GATT_DISCONNECTED":
                    // connectBreakDialog is dereferenced without a null check here, so this branch
                    // relies on initDialogs having run in onCreate.
                    if (!connectBreakDialog.isShowing()) {
                        connectBreakDialog.show();
                    }
                    break;
                case "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED":
                    toast(R.string.bluetooth_service_find);
                    alertDialog.dismiss();
                    if (connectBreakDialog != null) connectBreakDialog.dismiss();
                    if (outOfTimeDialog != null) outOfTimeDialog.dismiss();
                    // The token request is posted 500 ms later on the main-thread handler, and
                    // onDestroy removes it if the activity closes first.
                    handler.sendEmptyMessageDelayed(LockingActivity.GET_TOKEN, 500);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Plain request block written before any token exists; its bytes are sent as they stand.
     */
    private byte[] gettoken = new byte[]{0x06, 01, 01, 01, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity.canReceive = false;

        sExist = getString(R.string.bluetooth_txt_dialog_exist);
        sRescan = getString(R.string.bluetooth_txt_dialog_rescan);
        sOutOfTime = getString(R.string.bluetooth_txt_dialog_title_out_of_time);
        sScanFailed = getString(R.string.bluetooth_txt_out_of_time_notice);
        sScanning = getString(R.string.bluetooth_txt_scanning);

        sConnectBreak = getString(R.string.bluetooth_txt_dialog_connect_break);
        sReconnect = getString(R.string.bluetooth_txt_dialog_reconnect);
        sBreadNotice = getString(R.string.bluetooth_txt_dialog_connect_break_notice);

        sConnecting = getString(R.string.bluetooth_txt_process_connecting);

        sDiscovering = getString(R.string.bluetooth_txt_discovering);

        mACache=ACache.get(getApplicationContext());

        // The receiver is registered before the service is bound, so broadcasts caused by the
        // first scan are not missed; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.nokelock..ACTION_GATT_CONNECTED");
        filter.addAction("com.nokelock..ACTION_GATT_DISCONNECTED");
        filter.addAction("com.nokelock..ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.nokelock..ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.nokelock..ACTION_BLE_REAL_DATA");
        //注册广播接收器
        registerReceiver(broadcastReceiver, filter);
        Intent serviceIntent = new Intent(this, BluetoothLeService.class);
        bindService(serviceIntent,
                connection, BIND_AUTO_CREATE);
        initDialogs();
    }

    /**
     * Builds all four dialogs; the receiver, service callbacks and handler show and dismiss them
     * afterwards, so this must run before any Bluetooth event arrives.
     */
    void initDialogs() {
        outOfTimeDialog = new MyCustomDialog(this, new String[]{sExist, sRescan},
                sOutOfTime, sScanFailed, new MyCustomDialog.OnCustomDialogListener() {
            @Override
            public void back(View view) {
                // Exit finishes the activity; rescan fully closes and reinitialises the service
                // before scanning the same mac again.
                if (view.getId() == R.id.btn_canceld) finish();
                else if (view.getId() == R.id.btn_confirmd) {
                    if (TextUtils.isEmpty(mac)) return;
                    bluetoothService.close();
                    bluetoothService.initBluetooth(Build.VERSION.SDK_INT);
                    bluetoothService.setmBluetoothDeviceAddress(mac);
                    bluetoothService.startScan();
                    alertDialog.dismiss();
                    alertDialog.setDialogShowMessage(CloseAccountByBluetoothActivity.this, sScanning);
                    alertDialog.show();
                }
            }
        });
        outOfTimeDialog.setCancelable(true);
        outOfTimeDialog.setCanceledOnTouchOutside(true);
        connectBreakDialog =
                new MyCustomDialog(this, new String[]{sExist, sReconnect}, sConnectBreak, sBreadNotice,
                        new MyCustomDialog.OnCustomDialogListener() {
                            @Override
                            public void back(View view) {
                                if (view.getId() == R.id.btn_canceld) finish();
                                else if (view.getId() == R.id.btn_confirmd) {
                                    // Reconnect is the rescan path with one extra check: if the
                                    // adapter is off it asks to enable it, shows a toast and
                                    // returns without scanning, so the user must press again once
                                    // Bluetooth is on.
                                    if (TextUtils.isEmpty(mac)) return;
                                    bluetoothService.close();
                                    bluetoothService.initBluetooth(Build.VERSION.SDK_INT);

                                    if (!bluetoothService.getmBluetoothAdapter().isEnabled()) {
                                        bluetoothService.getmBluetoothAdapter().enable();
                                        toast("蓝牙未开启");
                                        return;
                                    }

                                    bluetoothService.setmBluetoothDeviceAddress(mac);
                                    bluetoothService.startScan();
                                    alertDialog.dismiss();
                                    alertDialog.setDialogShowMessage(CloseAccountByBluetoothActivity.this, sScanning);
                                    alertDialog.show();
                                }
                            }
                        });
        connectBreakDialog.setCancelable(true);
        connectBreakDialog.setCanceledOnTouchOutside(true);
        readyDialog = new MyCustomDialog(this, new String[]{getString(R.string.confirm),
                getString(R.string.close_account_by_bluetooth)},
                getString(R.string.bluetooth_service_connect_ready), getString(R.string.bluetooth_ready_notice),
                new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View view) {
                        // Only the confirm button acts: it sends the lock-state query, which is
                        // safe here because this dialog is shown only after parseData has set
                        // token.
                        if (view.getId() == R.id.btn_confirmd) {
                            //按钮2的点击事件
                            handler.sendEmptyMessage(LockingActivity.B_LOCK_STATE);
                            //check lock status
                        }
                    }
                });
        readyDialog.setCancelable(true);
        readyDialog.setCanceledOnTouchOutside(true);
        alertDialog = new CustomAlertDialog(this, getString(R.string.loading));
    }

    @Override
    public void onBackPressed() {
        // While the close-failed panel is visible, Back only hides it; otherwise the activity
        // finishes with RESULT_CANCELED.
        if (dialogLayout.getVisibility() == View.VISIBLE) {
            dialogLayout.setVisibility(View.GONE);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void back() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * AndroidAnnotations calls this once the layout is inflated; it stores the screen size used to
     * centre the failure panel and reads the intent extras.
     */
    @AfterViews
    void initUI() {
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_close_account_failed);
        tvAmount = (TextView) findViewById(R.id.tv_close_account_amount);
        findViewById(R.id.tv_known).setOnClickListener(this);
        buttonClose = (Button) findViewById(R.id.bt_close_account);
        relativeDialog = (RelativeLayout) findViewById(R.id.relativeLayout_dialog);
        WindowInfo windowInfo = SystemInfo.getInstance(getApplicationContext()).getWindowInfo();
        screenHeight=windowInfo.getHeight();
        screenWidth=windowInfo.getWidth();
        buttonClose.setOnClickListener(this);
        Intent intent = getIntent();
        // Any one of the six extras missing throws at once, so the launcher must supply all of
        // them.
        if (!intent.hasExtra(CamelBikeFragment.intentOrderNumber) || !intent.hasExtra(CamelBikeFragment.intentMac)
                || !intent.hasExtra(CamelBikeFragment.intentBikeNumber) || !intent.hasExtra(CamelBikeFragment.intentKey)
                || !intent.hasExtra(CamelBikeFragment.intentAmount) || !intent.hasExtra(CamelBikeFragment.intentUerId))
            throw new RuntimeException(logPath + "intent param is null ");
        tvAmount.setText(intent.getStringExtra(CamelBikeFragment.intentAmount));
        orderNumber = intent.getStringExtra(CamelBikeFragment.intentOrderNumber);
        mac = intent.getStringExtra(CamelBikeFragment.intentMac);
        bikeNumber=intent.getStringExtra(CamelBikeFragment.intentBikeNumber);
        key = intent.getByteArrayExtra(CamelBikeFragment.intentKey);
        userId = intent.getStringExtra(CamelBikeFragment.intentUerId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_close_account:
                // With a token, the button queries the lock state; without one, it starts a scan
                // unless one is already running, and it does not show the scanning dialog.
                if (token != null) {
                    handler.sendEmptyMessage(LockingActivity.B_LOCK_STATE);
                    return;
                }
                if (bluetoothService.isScanning()) return;
                bluetoothService.setmBluetoothDeviceAddress(mac);
                bluetoothService.startScan();
                break;
            case R.id.tv_known:
                dialogLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Created during construction on the main thread, so every message, including the delayed
     * GET_TOKEN, runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_ACCOUNT:
                    closeAccount();
                    break;
                case LockingActivity.GET_TOKEN:
                    if (bluetoothService != null) {
                        bluetoothService.writeCharacteristic(gettoken, key);
                    }
                    break;
                case LockingActivity.B_LOCK_STATE:
                    // Callers must have a token first; onClick and the ready dialog both send this
                    // only after token is set, and any other sender crashes here.
                    if (token == null)
                        throw new RuntimeException( "token == null cant check lock status " );
                    // The four token bytes fill positions 4 to 7 of the 16-byte block; for token
                    // {0x11,0x22,0x33,0x44} the block is 05 0E 01 01 11 22 33 44 followed by eight
                    // zeros.
                    byte[] closetoken = new byte[]{0x05, 14, 01, 01, token[0], token[1], token[2], token[3], 0, 0, 0, 0, 0, 0, 0, 0};
                    if (bluetoothService != null) {
                        // If the write fails, the connection is rebuilt from scratch and a scan
                        // starts, unless one is already running.
                        if (!bluetoothService.writeCharacteristic(closetoken, key)) {
                            bluetoothService.close();
                            bluetoothService.initBluetooth(Build.VERSION.SDK_INT);
                            bluetoothService.setmBluetoothDeviceAddress(mac);
                            if (!bluetoothService.isScanning()) {
                                bluetoothService.startScan();
                                alertDialog.setDialogShowMessage(CloseAccountByBluetoothActivity.this, sScanning);
                                alertDialog.show();
                            }
                        }
                    } else {
                        Log.w(TAG, "handleMessage: bluetooth service is ull");
                    }
                    break;

            }
        }
    };

    /**
     * Accepts an advertisement only with rssi at least -75 and manufacturer data (type 0xFF) whose
     * first two bytes are 1 and 2.
     */
    private boolean parseAdvData(int rssi, byte[] scanRecord) {
        if (rssi < -75) return false;
        byte[] returnedBytes = ParseLeAdvData.adv_report_parse((short) 0xFF, scanRecord);
        if (null != returnedBytes && returnedBytes.length >= 2) {
            if (returnedBytes[0] == 1 && returnedBytes[1] == 2)
                return true;

        }
        return false;
    }


    /**
     * Four bytes taken from the lock's token reply; null until then, and closeAccount refuses to
     * end the order while it is null or empty.
     */
    private byte[] token = null;

    @Override
    protected void onResume() {
        super.onResume();
        // The ride flag is rechecked on every resume, so an order already ended elsewhere closes
        // this screen.
        if (!CamelBikeFragment.isRiding) {
            finish();
        }
    }


    /**
     * Only the first 16 bytes are decrypted, and shorter or empty input is dropped; the hex result
     * is upper-cased so the prefix tests below match whatever case bytesToHexString returns.
     */
    private void parseData(String data, byte[] key) {
        if (TextUtils.isEmpty(data)) return;
        byte[] decode = HexUtils.hexStringToBytes(data);
        if (decode == null || decode.length < 16) return;
        byte[] needDecrypt = new byte[16];
        System.arraycopy(decode, 0, needDecrypt, 0, 16);
        byte[] decrypt = BluetoothLeService.Decrypt(needDecrypt, key);
        String value = HexUtils.bytesToHexString(decrypt);
        if (value == null) return;
        value=value.toUpperCase();

        if (value.startsWith("0602")) {
            if ((decrypt != null && decrypt.length == 16)) {
                // Token bytes are decrypted[3..6]: a block starting 06 02 04 11 22 33 44 gives
                // token {0x11,0x22,0x33,0x44}, replacing any earlier token.
                if (decrypt[0] == 06 && decrypt[1] == 02) {
                    token = new byte[4];
                    token[0] = decrypt[3];
                    token[1] = decrypt[4];
                    token[2] = decrypt[5];
                    token[3] = decrypt[6];
                    toast(R.string.bluetooth_service_connect_ready);
                    if (readyDialog != null) readyDialog.show();
                }
            }
        } else if (value.startsWith("050F")) {
            // Within the 050F replies, only the 050F0101 prefix ends the order; any other 050F
            // reply shows the close-failed panel instead.
            if (value.startsWith("050F0101")) {
                handler.sendEmptyMessage(CLOSE_ACCOUNT);
            } else {
                if (dialogLayout.getVisibility()!=View.VISIBLE){
                    if (param==null){
                        // Layout params are built once and cached in param; for a 1920-pixel
                        // screen and a 600-pixel panel, topMargin = 960 - 300 = 660, and width is
                        // centred the same way.
                        int height = (int) getResources().getDimension(R.dimen.close_count_failed_dialog_height);
                        int width=(int) getResources().getDimension(R.dimen.close_count_failed_dialog_width);
                        param=new LinearLayout.LayoutParams(width,height);
                        param.topMargin=screenHeight/2-height/2;
                        param.leftMargin=screenWidth/2-width/2;
                        relativeDialog.setLayoutParams(param);
                    }
                    dialogLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (value.startsWith("050801")) {
            // A 050801 prefix also posts CLOSE_ACCOUNT, through the same handler path as 050F0101.
            handler.sendEmptyMessage(CLOSE_ACCOUNT);
        }
    }


    int screenHeight;
    int screenWidth;
    LinearLayout.LayoutParams param=null;
    ACache mACache=null;
    /**
     * Teardown order: the receiver and binding go first so no more broadcasts or callbacks arrive,
     * the service is closed and detached from this activity, and pending handler messages are
     * dropped so a delayed GET_TOKEN cannot write to a closed service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        if (connection != null)
            unbindService(connection);
        if (bluetoothService != null) {
            bluetoothService.close();
            bluetoothService.setUnlockFailed(null);
            bluetoothService = null;
        }
        alertDialog.dismiss();
        alertDialog = null;
        outOfTimeDialog.dismiss();
        outOfTimeDialog = null;
        handler.removeCallbacksAndMessages(null);
        if (readyDialog != null) {
            readyDialog.dismiss();
            readyDialog = null;
        }
        if (connectBreakDialog != null) {
            connectBreakDialog.dismiss();
            connectBreakDialog = null;
        }
    }

    /**
     * Guards run in order: no token sends the user to LockingActivity_ (single-top) and finishes;
     * a ride that is no longer active finishes; a null delegate returns without a request and
     * without closing Bluetooth.
     */
    private void closeAccount() {
        if (token == null || token.length == 0) {
            toast(R.string.not_login);
            startActivity(new Intent(this, LockingActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return;
        }
        if (!CamelBikeFragment.isRiding){
            toast(R.string.not_riding);
            finish();
            return;
        }
        final HttpUIDelegate delegate = getHttpUIDelegate();
        if (delegate == null) return;
        // Missing position data is sent as 0.0 for both coordinates rather than blocking the
        // request.
        double latitude = CamelBikeFragment.myPosition == null ? 0.0 : CamelBikeFragment.myPosition.latitude,
                longitude = CamelBikeFragment.myPosition == null ? 0.0 : CamelBikeFragment.myPosition.longitude;
        // The request is asynchronous; the Bluetooth connection below is closed right after it is
        // issued, without waiting for the response.
        apiHelper.finishOrder(userId, orderNumber, bikeNumber, latitude, longitude,
                delegate, "结束订单中", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel baseDTOModel) {
                        super.onApiCallback(response, baseDTOModel);
                        delegate.end(response);
                        // A server error code shows its codeMsg and finishes with RESULT_CANCELED;
                        // a failed HTTP call shows a network or service error and leaves the
                        // screen open so the user can try again.
                        if (response.isSuccessful()) {
                            if (baseDTOModel == null) {
                                Log.e(TAG, logPath + "结束订单回调 data=null");
                                return;
                            }
                            if (Config.API_CODE_OK.equals(baseDTOModel.code)) {
                                // The local ride is cleared only once the server has ended it.
                                mACache.remove("denumber");
                                mACache.remove(Config.p2_LogId);
                                mACache.remove("KEY");
                                // Besides removing the cached order keys, the ride status is
                                // stored as "2" and LockingActivity's Bluetooth is closed before
                                // returning RESULT_OK.
                                mACache.put("riding_status","2");
                                LockingActivity.closeBluetooth();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                toast(baseDTOModel.codeMsg);
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        } else {
                            if (!NetUtil.isNetConnected(getApplicationContext())) {
                                toast(R.string.error_not_network);
                                return;
                            }
                            toast(R.string.error_service);
                        }
                    }
                });
        // 关闭蓝牙连接
        bluetoothService.close();
    }


    @Override
    public void scannerNull() {
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * A scan timeout swaps the loading dialog for the exit-or-rescan dialog.
     */
    @Override
    public void outOfTime() {
        if (outOfTimeDialog != null) outOfTimeDialog.show();
        if (alertDialog != null) alertDialog.dismiss();
    }

    @Override
    public void notDiscoverable() {
        toast(R.string.bluetooth_set_service_discoverable);
    }

    @Override
    public void findDevice() {
        toast(R.string.bluetooth_service_find_device);
        if (alertDialog != null) alertDialog.dismiss();
        if (bluetoothService != null) {
            bluetoothService.closeTempt();
            bluetoothService.connect(mac);
        }
    }

    @Override
    public void unlockFailed(int status, int newState) {

    }

}

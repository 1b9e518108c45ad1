/*
 * Drives one unlock attempt for a scanned lock. Bluetooth is tried first when the adapter is on,
 * with a network unlock as the fallback. A single main-thread Handler runs the Bluetooth path as
 * message steps: fetch the lock's MAC, password and key from the server, bind BluetoothLeService
 * and connect, get a 4-byte token, read the lock state, create a server order, then send the
 * encrypted unlock command and update the order. The lock's replies arrive as broadcasts and are
 * parsed in parseData. Shared flags keep the Bluetooth order (isCreateOrder, isDelingUnlocking)
 * and the network order (iscreateNOrder) apart. The network path polls the server's lock status
 * until it reports open or the tries run out.
 */
package com.obroro.xiaoyi.controller.lock;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.xiaoyi.App;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.bluetooth.BluetoothLeService;
import com.obroro.xiaoyi.controller.bluetooth.SampleGattAttributes;
import com.obroro.xiaoyi.controller.main.CamelBikeFragment;
import com.obroro.xiaoyi.controller.main.MainActivity;
import com.obroro.xiaoyi.controller.map.MyCustomDialog;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.UnlockHttpDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BOderModel;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.LockModel;
import com.obroro.xiaoyi.model.LockStatusModel;
import com.obroro.xiaoyi.model.MacModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.HexUtils;
import com.obroro.xiaoyi.util.StatusUtil;
import com.obroro.xiaoyi.util.StringUtils;
import com.obroro.xiaoyi.view.RingView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

//CHECKSTYLE:OFF
@EActivity(R.layout.activity_unlocking)
//CHECKSTYLE:ON
public class LockingActivity extends BaseBackActivity {
    private static final String TAG = "LockingActivity";
    /**
     * Message codes for the handler below. Values 0 to 3 are left free because count() posts its
     * countdown as bare 3, 2, 1, 0 messages.
     */
    private static final int UNLOCK_SUCESS = 10;
    public static final int CHECK_SERVICE = 11;
    public static final int GET_TOKEN = 12;
    private static final int BLUETOOTH_UNLOCK = 13;
    public static final int B_LOCK_STATE = 14;
    private static final int CHECK_BN_PERMISION = 15;
    private static final int UNLOCK_FAILED_TRUE = 16;
    private static final int CHECK_ENERGY = 17;
    public static final int GET_MAC = 17;
    private static final int CREATE_B_ORDER = 18;
    private static final int UPDATE_B_ORDER = 19;
    private static final int RESET = 20;
    private static final int UNLOCK = 21;
    private static final int START_TIME = 21;
    public static final int RECONECT = 22;
    public static final int B_LOCK_SUCESS = 23;
    private static final int INTERNET_UNLOCK = 24;
    private static final int CHECK_LOCK_NORESPONSE = 25;
    private static final int REMOVE_ORDER = 26;
    private static final int CHECK_TOKEN = 27;
    /**
     * Reassigned by requestPermission so that onRequestPermissionsResult can match the answer to
     * the last request.
     */
    private int REQUEST_CODE_PERMISSION = 0x99;
    private int record = 0;
    private ImageView ivLeftWheel;
    private ImageView ivRightWheel;
    private ACache mACache;
    @ViewById(R.id.tv_msg)
    TextView mTvMsg;
    @ViewById(R.id.tv_skip)
    TextView mTvSkip;
    private String logPath = "LockingActivity   ";
    /**
     * True once a Bluetooth order request has been sent from this screen; createOrder, unLocking
     * and unlockFaided() check it so no second order of either kind is started.
     */
    private boolean isCreateOrder = false;
    /**
     * True once the network unlock request has started; from then on connect, RECONECT,
     * createOrder and most lock replies stop acting on the Bluetooth path.
     */
    private boolean iscreateNOrder = false;
    /**
     * Set when the lock acknowledges the unlock command; the UNLOCK case checks it so the command
     * is not sent again.
     */
    private boolean isUnlockSucess = false;
    private int unlockFailedTimes = 0;
    /**
     * True after the GATT services of the current link are discovered; the CHECK_SERVICE watchdog
     * keeps reconnecting while it stays false.
     */
    private boolean isfind = false;
    /**
     * Lets the failure dialog appear at most once, whichever of the polling, no-response or
     * permission paths reaches it first.
     */
    private boolean isShownDialog = true;
    private RingView ringView;
    /**
     * Allows a single reset command per screen; a second RESET request removes the cached order
     * and fails instead.
     */
    private boolean isReseted = false;
    private boolean isPaused = false;
    /**
     * Makes sure only one CHECK_TOKEN retry chain is started, however many GET_TOKEN messages
     * arrive.
     */
    private boolean doGetToken = false;
    private boolean isShownUsed = false;
    MyCustomDialog unlockFieldDialog = null;
    UnlockHttpDelegate unlockHttpDelegate = null;

    private String url = null;
    /**
     * Number of CHECK_LOCK polls already sent; the handler stops at 14.
     */
    private int check_times = 0;
    //CHECKSTYLE:OFF
    private static final long CHECK_DELAY = 2000;
    /**
     * Polls are CHECK_DELAY (2000 ms) apart, so 14 polls cover about 28 seconds before the failure
     * text is shown.
     */
    public static final int CHECK_LOCK = 127;
    private static final long RECHECK = 3000;
    /**
     * Count of failed lock-status HTTP responses; checkLockStatus retries after 2 s up to 5 times.
     */
    private int no_response;
    //CHECKSTYLE:ON
    private Boolean isunlock = null;
    /**
     * Connection attempts made by the RECONECT loop; at 8 attempts, 3 s apart, roughly 24 s, it
     * gives up.
     */
    private int connectTimes = 0;
    /**
     * Ensures a "not yet open" status answer starts only one new CHECK_LOCK chain, since that
     * handler case already reschedules itself.
     */
    private boolean isResponseClosed;
    private MyCustomDialog chooseUnlockMethod;
    /**
     * Retries of the Bluetooth permission registration after client or HTTP errors, capped by a
     * resource integer.
     */
    private int checkBluetoothNetPermision = 0;
    private int gettoken_time = 0;
    private boolean isResetSucess = false;
    /**
     * Number of trailing characters of the scanned url that form the lock number, read from
     * resources in initUI.
     */
    private int lock_num_length;

    private MyCustomDialog canceBluetoothDialog = null;

    /**
     * Runs every step on the main thread, so the flags and byte arrays are touched only from here,
     * from the broadcast receiver and from the HTTP callbacks. Delayed self-posts form the retry
     * loops. removeCallbacksAndMessages(null), used in unlockFaided() and on GATT connect, cancels
     * every pending loop at once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Final tick of the countdown started by count(): message 0 arrives about 3 s
                // after the first tick and closes the screen.
                case 0:
                    finish();
                    break;
                case UNLOCK_SUCESS:
                    unlockSucess();
                    break;
                // Watchdog armed 3 s after a GATT connect. If services were not discovered by
                // then, it forces a reconnect check and re-arms itself every 2 s until
                // SERVICES_DISCOVERED removes it.
                case CHECK_SERVICE:
                    if(!isfind){
                        //还没有发现服务
                        handler.sendEmptyMessage(RECONECT);
                        handler.sendEmptyMessageDelayed(CHECK_SERVICE, 2000);
                    }
                    break;
                // The first RESET sends the reset command using the current token. Any later one
                // ends the attempt: the cached Bluetooth order is dropped and the failure UI is
                // shown with Bluetooth closed.
                case RESET:
                    if(!isReseted){
                        //没有发起过reset
                        isReseted = true;
                        reset(key);
                    }else{
                        //发起过reset，移除本地订单并提示开锁失败
                        handler.sendEmptyMessage(REMOVE_ORDER);
                        unlockFaided(true);
                    }
                    break;
                // Only asks the lock for a token when none is held; the token is cleared on every
                // connect and disconnect.
                case GET_TOKEN:
                    if(token == null){
                        //本地没有token，发起获取token指令
                        getToken(key);
                        // The first request also arms CHECK_TOKEN 3 s later to retry if no token
                        // reply was parsed.
                        if(!doGetToken){
                            handler.sendEmptyMessageDelayed(CHECK_TOKEN, 3000);
                            doGetToken = true;
                        }

                    }
                    break;
                case B_LOCK_STATE:
                    getLockState(key);
                    break;


                // Registers this user's Bluetooth permission for the scanned url with the server,
                // unless an earlier registration already succeeded.
                case CHECK_BN_PERMISION:
                    if(!canBluetoothUnlock){
                        //没有蓝牙开锁权限，打开蓝牙后，第一次连接蓝牙后注册蓝牙权限
                        getMacPermission(url);
                    }

                    break;

                case GET_MAC:
                    getMac();
                    break;

                case CREATE_B_ORDER:
                    createOrder();
                    break;

                case UPDATE_B_ORDER:
                    updateOrder();
                    break;

                case UNLOCK:
                    if(!isUnlockSucess){
                        unlock(paswd, key);
                    }
                    break;

                case UNLOCK_FAILED_TRUE:
                    unlockFaided(true);
                    break;

                // Network-path status poll. It stops quietly once isunlock is true. Otherwise it
                // queries the server, re-posts itself with the same lock number after 2 s and
                // counts the try. On the 15th arrival it shows the unlock_failed text, the
                // one-time dialog and the skip label.
                case CHECK_LOCK:
                    if(isunlock!=null&&isunlock){
                        //开锁成功
                        break;
                    }
                    if(check_times<14){
                        String number = (String) msg.obj;
                        checkLockStatus(number);
                        Message mssage = handler.obtainMessage();
                        mssage.what = CHECK_LOCK;
                        mssage.obj = msg.obj;
                        check_times++;
                        handler.sendMessageDelayed(mssage, CHECK_DELAY);
                    }else{
                        mTvMsg.setText(getString(R.string.unlock_failed));
                        if(isShownDialog){
                            showChooseDialog(getString(R.string.unlock_failed_not_sure));
                            isShownDialog = false;
                        }
                        mTvSkip.setVisibility(View.VISIBLE);
                    }

                    break;

                case B_LOCK_SUCESS:
                    lockSucess();
                    break;

                // Connection retry loop. A network order in progress ends it at once. Being
                // connected, or having 8 attempts, ends it through failure handling: with the full
                // failure UI on the Bluetooth-order path, otherwise with a switch to network
                // unlock. Else it attempts to connect again and re-posts itself after 3 s. The
                // GATT_CONNECTED broadcast clears the queue, which drops the pending retry before
                // it can fire.
                case RECONECT:
                    //连接锁的尝试次数是否达到上限，如果尝试到上限还没有开锁成功，开锁失败处理
                    if(iscreateNOrder)return;
                    if(isBConnected||connectTimes>=8){
                        //蓝牙已经连接成功 || 超过上限
                        if(isDelingUnlocking){
                            //网络开锁
                            unlockFaided(true);
                        }else{
                            unlockFaided();
                        }
                        return;
                    }
                    //没有成功，重新连接
                    connectTimes++;
                    connect(mac);
                    handler.sendEmptyMessageDelayed(RECONECT, 3000);

                    break;

                case INTERNET_UNLOCK:
                    unlockFaided();
                    break;
                // Clears the cached Bluetooth order id so later screens do not treat it as an open
                // ride.
                case REMOVE_ORDER:
                    String resetOrder = mACache.getAsString(Config.p2_LogId);
                    if(resetOrder!= null){
                        //移除本地单
                        Log.d("mTag",logPath+"移除蓝牙订单号");
                        mACache.remove(Config.p2_LogId);
                        break;
                    }
                    break;
                // Delayed retry after a failed status request; it skips the query if the lock has
                // already been reported open.
                case CHECK_LOCK_NORESPONSE:
                    if(isunlock!=null&&isunlock){
                        //开锁成功
                        break;
                    }
                    //服务器长时间没有回应
                    String num = (String) msg.obj;
                    checkLockStatus(num);
                    break;
                // Retries the token request every 2 s, up to 3 times. After that it fails the
                // Bluetooth order, or switches to network unlock when no Bluetooth order is in
                // progress.
                case CHECK_TOKEN:
                    if(token == null&&gettoken_time<3){
                        //本地没有token，再次获取
                        gettoken_time++;
                        handler.sendEmptyMessage(GET_TOKEN);
                        handler.sendEmptyMessageDelayed(CHECK_TOKEN, 2000);
                    }else if(token == null&&gettoken_time>=3){
                        if(isDelingUnlocking){
                            unlockFaided(true);
                        }else{
                            unLocking(url);
                        }

                    }

                    break;
                // Countdown ticks 3, 2 and 1 from count() land here and fill the skip label with
                // the seconds left.
                default:
                    mTvSkip.setText(msg.what + "秒后自动跳转");

            }
        }
    };


    /**
     * 开锁失败
     */
    private void unlockFaided(boolean showMsg){
        // With showMsg set, hides the progress ring, shows unlock_failed and starts the 3-second
        // countdown that closes the screen. Closing the Bluetooth service happens in every case,
        // so no link stays open after a failure.
        if(showMsg){
            ringView.setVisibility(View.GONE);
            mTvMsg.setText(getString(R.string.unlock_failed));
            count();
            mTvSkip.setVisibility(View.VISIBLE);
        }
        closeBluetooth();

    }

    /**
     * 检查开锁状态
     * @param denumber  锁号
     */

    private void checkLockStatus(final String denumber){
        // Asks the server for the lock's state. A status of 1 marks success: it caches the lock
        // number, sets riding_status to "1", posts UNLOCKING_SUCCESS, spins the wheels and counts
        // down. Any other status starts one more polling chain. Error codes show their message.
        // Null data re-polls right away. HTTP failures go to the 2-second no-response retries.
        apiHelper.checkLock(userId, denumber, getHttpUIDelegate(),"", new ApiCallback<LockStatusModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, LockStatusModel data) {
                super.onApiCallback(response, data);
                // Example: the first two failed HTTP answers raise no_response to 1 and 2 and
                // schedule CHECK_LOCK_NORESPONSE. The sixth failure finds no_response at 5 and
                // shows the failure text instead.
                if(response.isSuccessful()){
                    if(data!= null){
                        String code=data.code;
                        if(Config.API_CODE_OK.equals(code)){
                            if(data.getData().getR1_Status() == 1){
                                mTvMsg.setText("开锁成功");
                                isunlock = true;
                                mACache.put("denumber", denumber);
                                mACache.put("riding_status", "1");
                                EventUtil.post(UNLOCKING_SUCCESS);
                                wheelRotation();
                                ringView.setVisibility(View.GONE);
                                count();
                                mTvSkip.setVisibility(View.VISIBLE);
                            }else{
                                // After this flag is set, later "not open" answers add no chain,
                                // so the single CHECK_LOCK loop and its 14-poll limit remain the
                                // only driver.
                                if(!isResponseClosed){
                                    handler.obtainMessage(CHECK_LOCK, denumber).sendToTarget();
                                    isResponseClosed = true;
                                }

                            }
                        }else{
                            String message = data.codeMsg;
                            showChooseDialog(message);
                        }
                    }else{
                        handler.obtainMessage(CHECK_LOCK, denumber).sendToTarget();
                    }
                }else{
                    // These retries repeat a single query; unlike CHECK_LOCK they do not re-post
                    // themselves.
                    if(no_response<5){
                        //长时间没有响应，稍后再去查询
                        no_response++;
                        Message msg = handler.obtainMessage(CHECK_LOCK_NORESPONSE, denumber);
                        handler.sendMessageDelayed(msg, 2000);
                    }else{
                        mTvMsg.setText(R.string.unlock_failed);
                        if(isShownDialog){
                            showChooseDialog(getString(R.string.unlock_failed_not_sure));
                            isShownDialog = false;
                        }
                        mTvSkip.setVisibility(View.VISIBLE);
                    }

                }
            }

        });
    }

    /**
     * Failure dialog. Either button dismisses it and posts message 0, which finishes the activity.
     */
    private void showChooseDialog(String message) {
        unlockFieldDialog = new MyCustomDialog(this, new String[] { "取消", "确定" }, getString(R.string.unlock_failed), message, new MyCustomDialog.OnCustomDialogListener() {

            @Override
            public void back(View view) {
                if(unlockFieldDialog != null){
                    unlockFieldDialog.dismiss();
                }
                handler.sendEmptyMessage(0);

            }
        });
        unlockFieldDialog.show();
    }

    /**
     * Posts 3, 2, 1 and 0 to the handler from a background thread, one second apart, and sleeps
     * after each post. The handler shows the seconds left and finishes on 0. Each call starts its
     * own thread, so several calls interleave their ticks.
     */
    private void count() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 3; i >= 0; i--) {
                    handler.sendMessage(handler.obtainMessage(i));
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sets riding_status to "0" and removes the cached order id, key, MAC, lock number and book
     * flag. Later code then finds only values written during this attempt. It also hides the back
     * button and sets MainActivity.canReceive to false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mACache = ACache.get(this);

        mACache.put("riding_status","0");

        if(!TextUtils.isEmpty(mACache.getAsString(Config.p2_LogId))){
            mACache.remove(Config.p2_LogId);
            Log.w(TAG, "onCreate: remove order id when unlocking");
        }
        if(!TextUtils.isEmpty(mACache.getAsString("KEY"))){
            mACache.remove("KEY");
            Log.w(TAG, "onCreate: remove B_KEY when unlocking");
        }
        if(!TextUtils.isEmpty(mACache.getAsString("MAC"))){
            mACache.remove("MAC");
            Log.w(TAG, "onCreate: remove B_MAC when unlocking");
        }
        if(!TextUtils.isEmpty(mACache.getAsString("denumber"))){
            mACache.remove("denumber");
            Log.w(TAG, "onCreate: remove DENUMBER when unlocking");
        }
        if(!TextUtils.isEmpty(mACache.getAsString("book_flag"))){
            mACache.remove("book_flag");
            Log.w(TAG, "onCreate: remove BOOK_FLAG when unlocking");
        }
        backVisible = false;
        MainActivity.canReceive = false;
    }

    /**
     * Runs after the views are bound. It reads the scanned url, derives the lock number and builds
     * the unlock-method dialog. It then picks a path from the adapter state: on means Bluetooth,
     * off means ask the user, and no adapter at all means network unlock.
     */
    @SuppressWarnings("deprecation")
    @AfterViews
    void initUI() {

        ivLeftWheel = (ImageView) findViewById(R.id.iv_left_wheel);
        ivRightWheel = (ImageView) findViewById(R.id.iv_right_wheel);
        ringView = (RingView) findViewById(R.id.ringview);
        mACache = ACache.get(this);

        StatusUtil.setStatus(this, "#FFFFFF", true);

        // The url extra is required; it is read without a null check.
        url = getIntent().getStringExtra("url");

        lock_num_length = getResources().getInteger(R.integer.lock_num_length);
        // A url shorter than the lock-number length cannot hold a lock number, so the scan is
        // rejected before substring could throw.
        if(url.length()<lock_num_length){
            unlockFaided(true,getString(R.string.incorect_scan));
            return;
        }

        // Example: with a lock-number length of 9, a url ending in "123456789" gives
        // bluetoothLockNumber "123456789".
        bluetoothLockNumber = url.substring(url.length() - lock_num_length, url.length());
        // Its cancel button chooses network unlock. Its confirm button asks the system to enable
        // Bluetooth under REQUEST_ENABLE_BLUETOOTH, and onActivityResult starts Bluetooth init if
        // the user agrees.
        chooseUnlockMethod = new MyCustomDialog(this, new String[]{getString(R.string.net_work_unlock),getString(R.string.bluetooth_unlock)},
                getString(R.string.choose_unlock_method_title),
                getString(R.string.choose_unlock_method_content),
                new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View view) {
                        //取消按钮
                        if(view.getId() == R.id.btn_canceld){
                            unLocking(url);
                        }else if(view.getId() == R.id.btn_confirmd){
                            Intent enableBtIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent,
                                    REQUEST_ENABLE_BLUETOOTH);
                        }
                    }
                });
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(bluetoothAdapter != null&&bluetoothAdapter.isEnabled()){
            intiBlueTooth();
        }else if(bluetoothAdapter!=null){
            //蓝牙没打开
            showChooseDialog();
        }else{
            unLocking(url);
        }


    }

    private void showChooseDialog(){
        if(chooseUnlockMethod !=null){
            chooseUnlockMethod.show();
        }else{
            Log.w(TAG, "showChooseDialog: chooseUnlockMethod is null ");
        }
    }

    /**
     * True while the Bluetooth-order path owns the attempt. Timeouts and missing data then end in
     * unlockFaided(true) rather than a switch to network unlock.
     */
    private boolean isDelingUnlocking;

    /**
     * Network unlock. It returns at once if either kind of order is already underway, then sets
     * iscreateNOrder so the Bluetooth code stands down. Success, null data and HTTP failure all
     * start CHECK_LOCK polling on the lock number. Lack-of-money and already-ordered codes toast
     * and close. Other codes show their message and count down.
     */
    private void unLocking(String url){
        //如果 在做订单，或则创建网络订单生成到一半的，都不给网络开锁
        if(isCreateOrder||iscreateNOrder)return;
        iscreateNOrder = true;

        if(url.length()<lock_num_length){
            unlockFaided(true,getResources().getString(R.string.incorect_scan));
        }
        // Takes the same trailing lock-number slice as initUI.
        final String lockNumber = url.substring(url.length() - lock_num_length, url.length());

        // The delegate is built once with the handler and lock number and reused; onDestroy hides
        // its dialog.
        if(unlockHttpDelegate == null)unlockHttpDelegate = getUnlockHttpDelegate(handler,lockNumber);

        apiHelper.unlocking(userId, url, unlockHttpDelegate, "网络开锁中", new ApiCallback<LockModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, LockModel data) {
                if (response.isSuccessful()) {
                    if (data != null) {
                        if (data.code.equals(Config.API_CODE_OK)) {
                            handler.obtainMessage(CHECK_LOCK,lockNumber ).sendToTarget();
                        } else if (data.code.equals(Config.API_CODE_LACK_MONEY)){
                            toast(data.codeMsg);
                            finish();
                        }else if(Config.API_CODE_ORDERED.equals(data.code) ){
                            toast(data.codeMsg);
                            finish();
                        }else{
                            mTvMsg.setText(data.codeMsg);
                            count();
                            mTvSkip.setVisibility(View.VISIBLE);
                        }
                    }else{
                        handler.obtainMessage(CHECK_LOCK,lockNumber ).sendToTarget();
                    }
                }else{
                    handler.obtainMessage(CHECK_LOCK,lockNumber ).sendToTarget();
                }

            }
        });
    }

    private void unlockFaided(boolean showMsg,String msg){
        if(showMsg){
            mTvMsg.setText(msg);
            count();
            mTvSkip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swallows the back key on key-down, so the user cannot leave mid-unlock; onBackPressed is
     * also empty.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // 屏蔽返回键
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //蓝牙开锁  begin-------------------------------------------------------------------------------


    final int REQUEST_ENABLE_BLUETOOTH = 105;
    private boolean isHasBlueToothPermision = false;
    private boolean isBConnected = false;
    private String bluetoothLockNumber = null;
    private int get_mac_times = 0;
    /**
     * paswd and key come from getMac. unlock reads at least six password bytes, and key encrypts
     * every command written to the lock.
     */
    private byte[] paswd = null;
    private byte[] key = null;
    private boolean isScanning = false;
    /**
     * Null until unlockSucess sets it true; intiBlueTooth asks for the location permission only
     * while it is not true.
     */
    private Boolean unlockstate = null;
    /**
     * Server order id from createOrder. While it is null, updateOrder does nothing and a second
     * order answer is accepted.
     */
    private String orderNumber = null;
    private boolean isSucess = false;

    /**
     * Before Android M it checks the manifest Bluetooth permissions. From M on it checks only
     * coarse location, which BLE scanning needs at runtime.
     */
    private boolean checkBlueToothPermission() {
        PackageManager pk = getPackageManager();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            boolean hasPermission = (pk.checkPermission("android.permission.BLUETOOTH", getPackageName()) == PackageManager.PERMISSION_GRANTED)
                    && (pk.checkPermission("android.permission.BLUETOOTH_ADMIN", getPackageName()) == PackageManager.PERMISSION_GRANTED);
            return hasPermission ? true : false;
        } else {
            boolean hasPermission = pk.checkPermission(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    getPackageName()) == PackageManager.PERMISSION_GRANTED;
            return hasPermission ? true : false;
        }
    }

    /**
     * Queues permission registration and MAC lookup, binds the service and registers the GATT
     * broadcast filter. The registration must be done before any connect so the connection
     * broadcasts reach this screen.
     */
    private void intiBlueTooth() {

        initBLE();

        registerReceiver(broadcastReceiver, SampleGattAttributes
                .makeGattUpdateIntentFilter());

        if(unlockstate == null||!unlockstate){
            refreshDevice();
        }



    }

    /**
     * Enters the Bluetooth-order path: failures now end the attempt instead of switching to
     * network unlock. Clearing isSucess and posting RECONECT starts the connect loop.
     */
    private void unLocking(String mac,boolean isKnowMac){
        isDelingUnlocking = true;
        isSucess = false;
        handler.sendEmptyMessage(RECONECT);
    }

    /**
     * Connects only when no network order is in progress and no link is up. closeTempt runs on the
     * shared service before each connect.
     */
    private void connect(String mac){
        if(iscreateNOrder)return;
        if(isBConnected)return;
        BluetoothLeService service = App.getInstance().getBluetoothLeService();
        // Needs a bound service and a MAC that passes StringUtils.checkMac. Otherwise it switches
        // to network unlock, or fails outright on the order path. On the order path a null MAC
        // returns without any action.
        if(service!=null&&StringUtils.checkMac(mac)){
            //连接蓝牙
            service.closeTempt();
            service.connect(mac);
        }else{
            if(!isDelingUnlocking){
                unlockFaided();
            }else{

                if(mac == null){
                    return;
                }
                unlockFaided(true);
            }
        }
    }


    /**
     * Both messages are queued before bindService. They run after this method returns, so the
     * server lookups overlap with the service binding.
     */
    private void initBLE() {
        handler.sendEmptyMessage(CHECK_BN_PERMISION);

        handler.sendEmptyMessage(GET_MAC);

        bindService(new Intent(this, BluetoothLeService.class),
                connection, BIND_AUTO_CREATE);

    }

    /**
     * Binding publishes the service through App so every method here reaches it through
     * App.getInstance(). If initBluetooth fails, nothing is published and the later steps that
     * need the service take their fallbacks.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            App.getInstance().setBluetoothLeService(null);
        }

        //CHECKSTYLE:OFF
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            final BluetoothLeService mBluetoothLeService = ((BluetoothLeService.LocalBinder) binder)
                    .getService();
            if (mBluetoothLeService.initBluetooth(Build.VERSION.SDK_INT)) {
                App.getInstance().setBluetoothLeService(mBluetoothLeService);
            } else {
                return;
            }
            BluetoothAdapter adapter = mBluetoothLeService.getmBluetoothAdapter();

            // A disabled adapter is answered with an enable request under request code 1. In that
            // case the failure callbacks below are not registered on this binding.
            if (adapter != null && !adapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            } else {
                //注册开锁异常监听
                mBluetoothLeService.setUnlockFailed(new BluetoothLeService.IUnlockFailed() {

                    @Override
                    public void unlockFailed(int status, int newState) {
                        toast("蓝牙连接状态 status :" + status + " new State : " + newState);
                    }

                    // Scanner unavailable or scan timeout: the Bluetooth order fails if one is
                    // underway, otherwise the attempt switches to network unlock.
                    @Override
                    public void scannerNull() {
                        toast("扫描失败 scanner null,网络开锁");
                        if(isDelingUnlocking){
                            unlockFaided(true);
                        }else{
                            unLocking(url);
                        }
                    }

                    @Override
                    public void outOfTime() {
                        //扫描超时
                        toast("扫描超时，网络开锁");
                        if(isDelingUnlocking){
                            unlockFaided(true);
                        }else{
                            unLocking(url);
                        }




                    }

                    // The device was not seen while scanning. If the MAC is already known, it
                    // connects to it directly.
                    @Override
                    public void notDiscoverable() {
                        //查询不到
                        Log.w("mTag","蓝牙设备不可见");
                        if(!TextUtils.isEmpty(mac)){
                            mBluetoothLeService.closeTempt();
                            mBluetoothLeService.connect(mac);
                        }
                    }

                    // The device was found; the RECONECT loop performs the actual connect and its
                    // retries.
                    @Override
                    public void findDevice() {
                        //搜索到设备，开始连接
                        handler.sendEmptyMessage(RECONECT);
                    }
                });
            }
        }
    };



    /**
     * Set only by permissionSuccess for request 101.
     */
    boolean hasPermission = false;
    /**
     * Lock MAC from getMac. It stays null until that answer arrives, and connect and the service
     * callbacks check it first.
     */
    private String mac = null;

    /**
     * Request code 101 identifies the coarse-location request in permissionSuccess.
     */
    private void refreshDevice() {
        requestPermission(new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, 101);
    }

    /**
     * If everything is already granted, the success hook runs synchronously. Otherwise only the
     * missing permissions are requested and the answer arrives in onRequestPermissionsResult.
     */
    public void requestPermission(String[] permission, int requesCode) {
        REQUEST_CODE_PERMISSION = requesCode;
        if (checkPermissions(permission)) {
            permissionSuccess(REQUEST_CODE_PERMISSION);
        } else {
            List<String> needPermissions = getDeniedPermissions(permission);
            ActivityCompat.requestPermissions(this,
                    needPermissions.toArray(new String[needPermissions.size()]),
                    REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * A denial of any permission in the request shows the settings dialog, which lets the user
     * leave or go to app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                permissionSuccess(REQUEST_CODE_PERMISSION);
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
                //在这里弹出提示框
                showTipsDialog();
            }
        }
    }

    /**
     * Permissions requested at runtime exist only from Android M, so older versions always pass.
     */
    private boolean checkPermissions(String[] permissions) {
        // M以上版本才需要运行时权限申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {

            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Permissions that need a rationale are included even when granted, so they are asked again.
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * An empty result array, as when a request is interrupted, passes this loop as granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void permissionSuccess(int requestCode) {
        if(requestCode == 101){
            hasPermission = true;
        }
    }

    public void permissionFail(int requestCode) {
    }

    /**
     * Created once and reused. Cancel sets riding_status to "2" and closes the screen. Confirm
     * opens this app's settings page, which also closes the screen.
     */
    private void showTipsDialog() {
        if(canceBluetoothDialog == null){
            canceBluetoothDialog = new MyCustomDialog(this, new String[] { "取消", "确定" }, "提示信息", "当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。", new MyCustomDialog.OnCustomDialogListener() {

                @Override
                public void back(View view) {

                    switch (view.getId()) {
                        case R.id.btn_canceld:
                            mACache.put("riding_status", "2");
                            if(canceBluetoothDialog != null){
                                canceBluetoothDialog.dismiss();
                                canceBluetoothDialog = null;
                            }
                            finish();
                            break;
                        case R.id.btn_confirmd:
                            startAppSettings();
                            break;
                    }
                }
            });
        }
        canceBluetoothDialog.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens the system details page for this package.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }

    /**
     * Code 1 comes from the service-binding enable request: on OK it retries permission
     * registration. REQUEST_ENABLE_BLUETOOTH comes from the method dialog: on OK it starts
     * Bluetooth init. Cancelling either shows the settings dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                handler.sendEmptyMessage(CHECK_BN_PERMISION);
            }else if(resultCode == RESULT_CANCELED){
                showTipsDialog();
            }
        }else if(requestCode == REQUEST_ENABLE_BLUETOOTH){
            if (resultCode == RESULT_OK) {
                intiBlueTooth();
            }else if(resultCode == RESULT_CANCELED){
                showTipsDialog();
            }
        }
    }



    /**
     * Registers Bluetooth permission for this url. Success allows Bluetooth unlock and connects at
     * once if the MAC is known. Client errors, HTTP errors and empty data toast, then retry up to
     * a resource-defined count before posting INTERNET_UNLOCK, which switches to network unlock. A
     * null userId or url throws.
     */
    private void getMacPermission(String url) {
        if(userId !=null&&url!=null){
            apiHelper.getBlueToothPermision(userId, url, getHttpUIDelegate(),"" ,  new ApiCallback<BaseDTOModel>() {


                @Override
                protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                    super.onApiCallback(response, data);
                    if(response != null&&response.isSuccessful()&&data!= null&&Config.API_CODE_OK.equals(data.code)){
                        //注册蓝牙权限成功
                        canBluetoothUnlock = true;
                        if(!TextUtils.isEmpty(mac)){
                            if(App.getInstance().getBluetoothLeService()!=null){
                                App.getInstance().getBluetoothLeService().closeTempt();
                                App.getInstance().getBluetoothLeService().connect(mac);
                            }
                        }
                    }else{
                        if(response == null){
                            toast(R.string.error_client);
                        }else if(!response.isSuccessful()){
                            toast(R.string.request_fail);
                        }else{
                            if(data!=null){
                                String code = data.code;
                                // The "used" code is retried once after a resource-defined delay;
                                // a second occurrence shows the failure dialog. Any other server
                                // code shows the dialog right away.
                                if(Config.API_CODE_USED.equals(code)){
                                    //视为客户端异常，重试
                                    if(!isShownUsed){
                                        int delay = getResources().getInteger(R.integer.check_bluetooth_net_permision_used);
                                        handler.sendEmptyMessageDelayed(CHECK_BN_PERMISION, delay);
                                        isShownUsed = true;
                                    }else if(isShownDialog){
                                        showChooseDialog(data.codeMsg);
                                        isShownDialog = false;
                                    }
                                }else{
                                    if(isShownDialog){
                                        showChooseDialog(data.codeMsg);
                                        isShownDialog = false;
                                    }

                                }
                                // Server codes return here, so they do not use the counted retries
                                // below.
                                return;

                            }else{
                                toast(R.string.no_data);
                            }

                        }

                        int checktimes = getResources().getInteger(R.integer.check_bluetooth_net_permission_times);
                        if(checkBluetoothNetPermision<checktimes){
                            handler.sendEmptyMessage(CHECK_BN_PERMISION);
                            checkBluetoothNetPermision++;
                        }else{
                            handler.sendEmptyMessage(INTERNET_UNLOCK);
                        }
                    }
                }

            });

        }else{
            // Both values must be present before registration; a missing one stops the activity
            // with an exception.
            throw new RuntimeException("网络请求蓝牙权限，参数空指针");
        }

    }

    /**
     * Receives the lock's connection events and data from BluetoothLeService. The action names
     * must match the ones used by the filter from SampleGattAttributes.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {


            final String action = intent.getAction();

            switch (action) {
                // On connect, every queued step is dropped (unless a network order runs), which
                // cancels the RECONECT loop. The service watchdog is armed and the link state is
                // reset; a new token must be fetched on each link.
                case "com.nokelock..ACTION_GATT_CONNECTED":
                    //connected
                    if(!iscreateNOrder)handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(CHECK_SERVICE, 3000);
                    isBConnected = true;
                    isSucess = true;
                    isfind = false;
                    //连接上之后，就直接重置token
                    token = null;
                    break;
                // Every drop clears the token and discovery state, then goes through RECONECT.
                // That either reconnects or, once 8 tries are used, ends in failure handling.
                case "com.nokelock..ACTION_GATT_DISCONNECTED":
                    // disconnected
                    isBConnected = false;
                    isfind = false;
                    doGetToken = false;
                    token = null;
                    if(!isBConnected){

                        handler.sendEmptyMessage(RECONECT);
                    }

                    break;
                // Lock replies come as a hex string in the "data" extra and are decoded with the
                // key from getMac.
                case "com.nokelock..ACTION_BLE_REAL_DATA":
                    // real data
                    if (intent.hasExtra("data")) {

                        String data = intent.getStringExtra("data");
                        parseData(data, key);
                    }


                    break;
                // Characteristics are ready. A token request is queued 500 ms later if none is
                // held, and the watchdog is cancelled.
                case "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED":
                    // service discoverd
                    //发现特征服务了
                    isfind = true;
                    if(token == null){
                        handler.sendEmptyMessageDelayed(GET_TOKEN,500);
                    }
                    handler.removeMessages(CHECK_SERVICE);
                    break;
            }

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Pending handler messages are removed first, so no delayed retry or countdown runs on a
     * destroyed screen. Unregistering and unbinding are wrapped because on the network-only path
     * neither was ever done and both calls throw IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        try {
            if (broadcastReceiver != null && !broadcastReceiver.getDebugUnregister()){
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // did not register before hand
        }

        // Stops the wheel animations started by wheelRotation.
        ivLeftWheel.clearAnimation();
        ivRightWheel.clearAnimation();
        try {
            if(connection!=null)
                unbindService(connection);

        } catch (IllegalArgumentException e) {
            // did not register before hand
        }

        // Open dialogs are dismissed so none stays attached to the finished activity.
        if(canceBluetoothDialog!=null)
            canceBluetoothDialog.dismiss();
        if(unlockFieldDialog!=null)
            unlockFieldDialog.dismiss();
        if(unlockHttpDelegate!=null)unlockHttpDelegate.hideDialog(null, "");
        if(chooseUnlockMethod != null){
            chooseUnlockMethod.dismiss();
            chooseUnlockMethod = null;
        }
    }

    /**
     * Static so it can be called from anywhere; it closes the shared service's connection if a
     * service is bound.
     */
    public static void closeBluetooth() {
        BluetoothLeService service = App.getInstance().getBluetoothLeService();
        if(service != null){
            service.close();
        }
    }




    /**
     * Fetches the lock's MAC, password and key by lock number. It starts scanning at once if the
     * service is already bound. A server error switches to network unlock. Failed requests are
     * retried while no MAC is known; on the sixth failure the counter is cleared and it switches
     * to network unlock.
     */
    private void getMac(){
        // Both values must be set before the lookup; initUI sets the lock number, and a missing
        // one throws.
        if(userId == null||bluetoothLockNumber == null){
            throw new NullPointerException("null pointer when get mac");
        }
        apiHelper.getMac(userId, bluetoothLockNumber, getHttpUIDelegate(),"", new ApiCallback<MacModel>() {



            @Override
            protected void onApiCallback(HttpResponse response, MacModel data) {
                super.onApiCallback(response, data);
                if(response.isSuccessful()){
                    if(data == null)return;
                    if(Config.API_CODE_OK.equals(data.code)){


                        mac = data.getData().getMacaddress();
                        paswd = data.getData().getPass();
                        key = data.getData().getKey();
                        //如果服务开启了，直接扫描
                        if(App.getInstance().getBluetoothLeService() != null){
                            // The service scans for this address; its callbacks then report found,
                            // not discoverable, timeout or scanner missing.
                            App.getInstance().getBluetoothLeService().setmBluetoothDeviceAddress(mac);
                            App.getInstance().getBluetoothLeService().startScan();
                        }


                    }else{
                        //服务器错误，网络开锁
                        unlockFaided();
                    }
                }else{
                    //请求失败
                    if(get_mac_times<5){
                        if(TextUtils.isEmpty(mac)){
                            handler.sendEmptyMessage(GET_MAC);
                            get_mac_times++;
                        }
                    }else{
                        //超过5次请求，网络开锁
                        get_mac_times = 0;
                        unlockFaided();
                    }
                }

            }

        });
    }

    /**
     * Creates the Bluetooth order once the lock reports it may open. It stops if either order kind
     * has started or an order id is already cached. On success it caches the order, lock number
     * and key, then unlocks on a live link or restarts the connect loop. Every failure ends in
     * unlockFaided(true).
     */
    private void createOrder(){
        if(isCreateOrder||iscreateNOrder){
            return;
        }
        if(mACache.getAsString(Config.p2_LogId) != null){
            return;
        }
        // Set before the request, so lock-state replies that arrive while it runs cannot start a
        // second order.
        isCreateOrder = true;
        apiHelper.createBluetoothOrder(userId, bluetoothLockNumber, getHttpUIDelegate(),"", new ApiCallback<BOderModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, BOderModel data) {
                super.onApiCallback(response, data);
                if(response.isSuccessful()&&data!=null){
                    String code = data.code;
                    if(Config.API_CODE_OK.equals(code)){
                        //获取订单成功
                        if(orderNumber != null){
                            // Only the first order answer is kept; a later one is ignored.
                            Log.e("mTag", logPath + "order Number !=null ,有生成过一个订单");
                            return;
                        }
                        orderNumber = data.getData().getData();
                        mACache.put(Config.p2_LogId, orderNumber);
                        mACache.put("denumber",bluetoothLockNumber);
                        mACache.put("KEY",key);
                        if(orderNumber != null){
                            if(isBConnected){
                                unlock(paswd, key);
                            }else{
                                //蓝牙未连接，重新连接
                                unLocking(mac, true);

                            }
                        }else{
                            //null pointer
                            unlockFaided(true);
                        }
                    }else{
                        //获取订单失败
                        unlockFaided(true);
                    }
                }else{
                    unlockFaided(true);
                }
            }

        });
    }

    /**
     * Tells the server the Bluetooth unlock happened. Only an OK answer posts UNLOCK_SUCESS, so
     * the success screen waits for the server.
     */
    private void updateOrder(){
        if(orderNumber == null)return;
        apiHelper.updateBluetoothOrder(userId, orderNumber, bluetoothLockNumber, getHttpUIDelegate(),"", new ApiCallback<BaseDTOModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if(response.isSuccessful()&&data!=null){
                    String code = data.code;
                    if(Config.API_CODE_OK.equals(code)) handler.sendEmptyMessage(UNLOCK_SUCESS);
                }
            }

        });
    }

    /**
     * Completes the order with the last known map position from CamelBikeFragment. When no
     * position is known, 0.0, 0.0 is sent.
     */
    private void lockSucess(){
        double latPoint = 0.0;
        double lngPoint = 0.0;
        if (CamelBikeFragment.myPosition != null) {
            latPoint = CamelBikeFragment.myPosition.latitude;
            lngPoint = CamelBikeFragment.myPosition.longitude;
        }
        apiHelper.finishOrder(userId, orderNumber, bluetoothLockNumber, latPoint, lngPoint, getHttpUIDelegate(), "",new ApiCallback<BaseDTOModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if(response.isSuccessful()&&data!=null){
                    String code = data.code;
                    if(Config.API_CODE_OK.equals(code)){
                        //完成订单成功
                    }

                }
            }

        });
    }

    /**
     * Success UI for the Bluetooth path. It records the lock number, notifies listeners with
     * UNLOCKING_SUCCESS, starts the closing countdown and closes the link. It also sets
     * unlockstate so a later init does not ask for location again.
     */
    private void unlockSucess(){
        mTvMsg.setText("开锁成功");
        unlockstate = true;
        mACache.put("denumber", bluetoothLockNumber);
        EventUtil.post(UNLOCKING_SUCCESS);
        count();
        mTvSkip.setVisibility(View.VISIBLE);
        ringView.setVisibility(View.GONE);
        wheelRotation();
        closeBluetooth();
    }

    /**
     * Switch to network unlock. The whole handler queue is cleared first, so Bluetooth retries
     * cannot restart in parallel. If an order of either kind has already started, it stops there.
     */
    private void unlockFaided(){
        handler.removeCallbacksAndMessages(null);
        if(isCreateOrder||iscreateNOrder){
            return;
        }else{
            unLocking(url);
        }
    }

    //==============================================老锁========================================================================================

    public static final String UNLOCKING_SUCCESS = "unlocking_success";
    /**
     * Four-byte session token from the lock's token reply. Every command after it carries the
     * token, and it is cleared on connect and disconnect.
     */
    private byte[] token = null;

    /**
     * Fixed 16-byte token request; it is encrypted with the lock key when written.
     */
    byte[] gettoken = new byte[]{6,1,1,1,0,0,0,0,0,0,0,0,0,0,0,0};

    /**
     * Writes the token request. Without a bound service or a key, it fails the Bluetooth order or
     * switches to network unlock.
     */
    public void getToken(byte[] key){
        BluetoothLeService blueservice = App.getInstance().getBluetoothLeService();
        if(blueservice!= null&&key!=null){
            blueservice.writeCharacteristic(gettoken, key);
        }else{
            if(isDelingUnlocking){
                unlockFaided(true);
            }else{
                unlockFaided();

            }
        }
    }


    /**
     * Decodes a lock reply and branches on its hex prefix. Only the first 16 bytes are decrypted,
     * so the hex must hold at least 32 digits. Each branch posts the next handler step rather than
     * acting directly.
     */
    private void parseData(String data, byte[] dataKey) {
        byte[] result = HexUtils.hexStringToBytes(data);
        byte[] needDecrypt = new byte[16];
        //截取16位
        System.arraycopy(result, 0, needDecrypt, 0, 16);
        //解密之后
        byte[] temp = BluetoothLeService.Decrypt(needDecrypt, dataKey);
        // Every byte is two hex digits, so "0602" means temp[0] is 6 and temp[1] is 2. The
        // upper-case conversion lets the prefixes below be compared as written.
        String value = HexUtils.bytesToHexString(temp).toUpperCase();
        // Token reply: temp[3] to temp[6] become the token, then the lock state is requested.
        if(value.startsWith("0602")){
            //获取token
            if((temp!=null)&&(temp.length==16)){
                if(token == null)
                    token = new byte[4];
                if(temp[0]==6&&temp[1]==2){
                    token[0] = temp[3];
                    token[1] = temp[4];
                    token[2] = temp[5];
                    token[3] = temp[6];
                    handler.sendEmptyMessage(B_LOCK_STATE);
                }
            }
        }else if(value.startsWith("0202")){
            //开锁状态
            if(value.startsWith("020201ff")){
            }else{
                // Characters 6 to 8 of the hex are the fourth byte, temp[3].
                String  l = value.substring(6,8);
            }


        }else if(value.startsWith("0502")){
            //命令应答
            if(value.startsWith("05020101")){
                //命令执行失败，重置
                handler.sendEmptyMessage(RESET);
            }else{
                // Any command answer other than "05020101" is taken as an opened lock. On the
                // Bluetooth path the order, lock number, key and MAC are cached before the server
                // update is sent.
                isUnlockSucess = true;
                if(!iscreateNOrder){
                    mACache.put(Config.p2_LogId, orderNumber);
                    mACache.put("denumber", bluetoothLockNumber);
                    mACache.put("KEY", dataKey);
                    mACache.put("MAC", mac);
                    handler.sendEmptyMessage(UPDATE_B_ORDER);
                }
            }
        }else if(value.startsWith("050F")){
            //锁状态
            if(value.startsWith("050F0101")){
                // "050F0101" lets the unlock go ahead. If a Bluetooth order exists on the order
                // path, it unlocks directly. If no order of either kind exists, it creates the
                // Bluetooth order first. During a network order it only logs.
                if(isCreateOrder&&!iscreateNOrder&&isDelingUnlocking){
                    //已经创建过蓝牙订单，直接开锁
                    handler.sendEmptyMessage(UNLOCK);
                }else if(!isCreateOrder&&!iscreateNOrder){
                    //这个页面没有发过下单，创建蓝牙订单
                    handler.sendEmptyMessage(CREATE_B_ORDER);
                    handler.hasMessages(CREATE_B_ORDER);
                }else if(iscreateNOrder){
                    Log.d("mtag", logPath+"检测到网络开锁暂未成功");

                }
            }else{
                // Any other lock state asks for a reset, except while a network order runs.
                if(!iscreateNOrder)
                    handler.sendEmptyMessage(RESET);
            }
        }else if(value.startsWith("050D")){
            //重置应答
            if(value.startsWith("050D0101")){
                //删除本地订单
                handler.sendEmptyMessage(REMOVE_ORDER);

            }else{
                // A successful reset answer retries the unlock command right away.
                isResetSucess = true;
                handler.sendEmptyMessage(UNLOCK);
            }

        }else if(value.startsWith("0508")){
            //合盖
            if(value.startsWith("05080101")){
                //合盖失败
                //在这啥都不用处理，里面会处理异常
            }else{
                // Any lid answer except "05080101" completes the order with the server.
                handler.sendEmptyMessage(B_LOCK_SUCESS);
            }

        }else if(value.startsWith("0505")){
            //点亮front light
            if(value.startsWith("05050101")){
            }else{
            }
        }else if(value.startsWith("CB0503")){
            //验证密码
            BluetoothLeService blueservice = App.getInstance().getBluetoothLeService();
            // Password check: the six password bytes and the four token bytes are placed between
            // three command bytes and three zero bytes, and the block is encrypted with the
            // reply's key.
            if(blueservice!= null){
                // 发送给模块的数据
                /*                                  指令  密码                               token                       0 0 0*/
                byte[] sendDataBytes = new byte[] { 0x05, 0x04, 0x06, paswd[0], paswd[1],paswd[2], paswd[3], paswd[4], paswd[5], token[0], token[1], token[2], token[3], 0, 0, 0 };
                blueservice.writeCharacteristic(
                        sendDataBytes, dataKey);
            }
        }
    }



    /**
     * Set once the server accepts the Bluetooth permission registration; CHECK_BN_PERMISION is
     * skipped after that.
     */
    boolean canBluetoothUnlock = false;

    /**
     * Sends the encrypted unlock command. It needs the password and the key, and a token from the
     * current link. The block holds three command bytes, six password bytes, four token bytes and
     * three zeros, 16 bytes in all.
     */
    private void unlock(byte[] psw,byte[] key){
        if(psw == null|| key == null)return;
        // Just after a reconnect the new link has no token yet: the lock state that follows its
        // token unlocks, as on the Bluetooth order path.
        if(token == null){
            isDelingUnlocking = true;
            return;
        }
        // Without a bound service the Bluetooth order cannot go on and fails with the full failure
        // UI.
        BluetoothLeService blueservice = App.getInstance().getBluetoothLeService();
        if(blueservice!= null){
            // 发送给模块的数据
            /*                                  指令  密码                               token                       0 0 0*/
            sendDataBytes = new byte[] { 0x05, 0x01, 0x06, psw[0], psw[1],psw[2], psw[3], psw[4], psw[5], token[0], token[1], token[2], token[3], 0, 0, 0 };
            blueservice.writeCharacteristic(
                    sendDataBytes, key);
        }else{
            unlockFaided(true);
        }
    }



    /**
     * Asks the lock for its state. The block holds four command bytes, the four token bytes and
     * eight zeros. Reached after a token reply, so the token is set. A missing key or service ends
     * the attempt.
     */
    private void getLockState(byte[] key){
        if(key != null){
            BluetoothLeService blueservice = App.getInstance().getBluetoothLeService();
            if(blueservice!= null){
                // 发送给模块的数据
                /*                                  指令                token                       0 0 0*/
                sendDataBytes = new byte[] { 0x05, 0x0E, 0x01, 0x01, token[0], token[1],token[2], token[3], 0,  0, 0, 0, 0, 0, 0, 0 };
                blueservice.writeCharacteristic(
                        sendDataBytes, key);
                return;
            }
        }
        if(isDelingUnlocking){
            unlockFaided(true);
        }else{
            unlockFaided();
        }


    }

    private void getWordState(byte[] key){

    }

    //转圈
    private void wheelRotation(){
        // Does nothing if the wheel views are not bound yet, for example when success arrives
        // early.
        if(ivRightWheel==null||ivRightWheel==null)return;

        Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progressbar_rotate);
        ivLeftWheel.startAnimation(loadAnimation);//开始动画

        // Each wheel gets its own Animation instance so both rotate on their own.
        Animation loadAnimationRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progressbar_rotate);
        ivRightWheel.startAnimation(loadAnimationRight);//开始动画
    }

    /**
     * Last command block sent to the lock; unlock, getLockState and reset each overwrite it before
     * writing.
     */
    byte[] sendDataBytes = null; // 发送给模块的数据
    /**
     * Sends a reset command, laid out like the state request: command bytes, token, zero padding.
     * It is skipped without a key and not sent without a bound service.
     */
    private void reset(byte[] key){
        if(key == null)return;
        sendDataBytes = new byte[] { 0x05, 0x0C, 0x01, 0x01, token[0], token[1],token[2], token[3], 0,  0, 0, 0, 0, 0, 0, 0 };
        if(App.getInstance().getBluetoothLeService() != null){
            App.getInstance().getBluetoothLeService().writeCharacteristic(sendDataBytes, key);
        }
    }

    /**
     * Empty so the back button cannot interrupt an unlock in progress.
     */
    @Override
    public void onBackPressed() {
    }

}

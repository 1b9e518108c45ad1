/*
 * Main screen: a two-tab host, an ad picture pager, a search and message entry, and a Bluetooth
 * lock session kept alive for an order still held in the cache. After view injection, initUI posts
 * tab setup to baseHandler, asks for permissions and prepares the pager. In portrait, when the
 * "showpic" flag is "true", it also loads pictures and syncs ride state. onResume binds
 * BluetoothLeService and registers a GATT receiver whenever a user is logged in and an order id is
 * cached. The receiver drives handler (reconnect, token request) and parseData, which can end the
 * order through lockSucess. The cache keys, the static cityCode and canReceive carry shared state
 * between these paths and other screens.
 */
package com.obroro.xiaoyi.controller.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.bugly.beta.Beta;
import com.umeng.socialize.utils.ContextUtil;
import com.obroro.xiaoyi.App;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseFragmentActivity;
import com.obroro.xiaoyi.common.quickadapter.ViewPagerAdapter;
import com.obroro.xiaoyi.controller.address.SearchAcivity_;
import com.obroro.xiaoyi.controller.bluetooth.BluetoothLeService;
import com.obroro.xiaoyi.controller.bluetooth.SampleGattAttributes;
import com.obroro.xiaoyi.controller.lock.LockingActivity;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.controller.monthCard.BuyCardActivity_;
import com.obroro.xiaoyi.controller.my.MyCenterActivity_;
import com.obroro.xiaoyi.controller.my.MyMsgActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHttpCallbackWarpper;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.GetPicModel;
import com.obroro.xiaoyi.model.Pics;
import com.obroro.xiaoyi.model.PositionItem;
import com.obroro.xiaoyi.model.RidingModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.pref.UserPreferences;
import com.obroro.xiaoyi.util.DisplayUtil;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.HexUtils;
import com.obroro.xiaoyi.util.ImageLoaderManager;
import com.obroro.xiaoyi.util.MyFragmentTabHost;
import com.obroro.xiaoyi.util.NetUtil;
import com.obroro.xiaoyi.util.StatusUtil;
import com.obroro.xiaoyi.util.WindowInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements CamelBikeFragment.OnFragmentListener{
    /**
     * City code from the most recent one-shot location fix, sent to the search screen; empty
     * results are stored as null so that TextUtils.isEmpty checks treat both cases alike.
     */
    public static String cityCode;
    /**
     * INIT_TABHOST goes to baseHandler, GOTO_SERCH and RESET_CAN_GO to gotoSearchHandler, and
     * GET_TOKEN, UPDATE_ORDER and RECONECT to handler; each handler switches only on its own
     * codes, so equal values on different handlers never meet.
     */
    private static final int INIT_TABHOST = 11;
    private static final int GET_TOKEN = 0;
    private static final int GOTO_SERCH = 12;
    private static final int RESET_CAN_GO = 13;
    private static final int UPDATE_ORDER = 10;
    private static final int RECONECT = 12;
    /**
     * Static gate checked first in the GATT broadcast receiver; onResume sets it back to true
     * whenever it registers the receiver.
     */
    public static boolean canReceive = true;
    /**
     * Bottom tab bar; its visibility decides whether tab clicks act and whether back() animates it
     * in or out.
     */
    @ViewById(R.id.layout_tab_host)
    LinearLayout mLayTabHost;
    /**
     * Shown only while logged out, and opens the personal center like iv_my.
     */
    @ViewById(R.id.btn_explain)
    Button mBtnExplain;
    private View indicator;
    private MyFragmentTabHost mTabHost;
    /**
     * Message for handler: arg1 1 binds through the service already held by App, arg1 0 binds
     * through this activity.
     */
    private static final int BIND_B_SERVICE = 3;
    /**
     * Key/value cache shared with other screens, holding the order id, lock number, MAC, KEY,
     * riding_status and showpic.
     */
    private ACache mACache;
    /**
     * Result of the last bind request made under BIND_B_SERVICE.
     */
    boolean bindService = false;
    /**
     * Prefix added to debug log messages from this class.
     */
    private String logPath = "    MainActivity";
    /**
     * Throttle for opening the search screen: cleared when a search starts, set again by
     * RESET_CAN_GO after the can_go_delay integer resource.
     */
    private boolean can_go = true;
    /**
     * Created only when Config.showSerch is on, so every sender checks it for null first.
     */
    private Handler gotoSearchHandler = null;
    /**
     * Refreshed by checkLogin and initUI, cleared by the logout event, and required by the order
     * and ride-state requests.
     */
    private String userId=null;
    private boolean initFailed;

    private int currentIndex; // 当前页面

    /*******广告界面相关********/
    private List<View> webViewList = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * One entry per loaded picture, indexed by page position; the disabled dot marks the current
     * page.
     */
    private ImageView[] dots;
    private TextView tvLine;
    /**
     * tvLine becomes visible after pictures load only when this is true.
     */
    private boolean showLine=false;


    String address="";  //当前定位地址
    private boolean isShowPics=true; //判断是否要显示广告图
    private RelativeLayout vplayout; //放ViewPager的layout

    /**
     * Created in initUI; checkLogin reads it without a null check, so checkLogin must not run
     * before initUI.
     */
    UserPreferences userPreferences ;

    /**
     * Runs once the views are injected. The order matters: initViewPager must come before getPics,
     * because getPics fills viewPagerAdapter and shows vplayout and tvLine.
     */
    @AfterViews
    void initUI() {
            mACache = ACache.get(this);
            userPreferences = new UserPreferences(this);
            userId=userPreferences.userId().get();
            StatusUtil.setStatus(this, "#FFFFFF", true);
            // Posting defers tab setup to a later main-loop pass after initUI returns; onDestroy
            // removes a pending message so initTabHost never runs on a destroyed activity.
            baseHandler.sendEmptyMessage(INIT_TABHOST);

            // Requests any missing runtime permissions on API 23 and up.
            getPersimmions();
            Beta.checkUpgrade(false,false);
            initViewPager();
        //如果现在是横屏
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

        }
        else{
            // Pictures and the ride-state sync run only in portrait; a landscape start skips both.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            //避免旋转屏幕时 还显示广告图
            if ("true".equals(mACache.getAsString("showpic"))){

                // Runs only when the cache holds exactly "true". Writing "false" right after keeps
                // a recreated activity, such as after a rotation, from loading the pictures again.
                getPics();

                mACache.put("showpic","false");
             /*
             判断是否在骑行 没登录就不请求
              */
            if(checkLogin()){
                // Ride state is fetched only with an access token, since checkRideState needs a
                // user id.
                checkRideState();
            }

            }

        }
        }

        //如果不需要查询 则把搜索字样隐藏
        if(!Config.showSerch){
            findViewById(R.id.iv_search).setVisibility(View.GONE);
        }else {
            // Throttles opening search. GOTO_SERCH with can_go true clears the flag, starts
            // SearchAcivity_ with request code 1 and schedules RESET_CAN_GO after can_go_delay.
            // Any GOTO_SERCH that arrives before that reset does nothing.
            gotoSearchHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case GOTO_SERCH:
                            if(can_go) {
                                can_go = false;
                                Intent intent = new Intent(MainActivity.this, SearchAcivity_.class);
                                // The current address is sent only when the fragment has reported
                                // a non-empty one.
                                if (address != null && address.length() != 0) {
                                    intent.putExtra("mPos", address);
                                }

                                intent.putExtra("city", cityCode);
                                // Request code 1 is what onActivityResult matches to read the
                                // chosen PositionItem.
                                startActivityForResult(intent, 1);
                                sendEmptyMessageDelayed(RESET_CAN_GO, getResources().getInteger(R.integer.can_go_delay));
                            }
                            break;
                        case RESET_CAN_GO:
                            can_go = true;
                            break;
                    }
                }
            };

            // One-shot fix that fills cityCode in advance, so a later search tap can open at once
            // without locating first.
            locate(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    cityCode = aMapLocation.getCityCode();
                    if (TextUtils.isEmpty(cityCode)) {
                        cityCode = null;
                        Log.d("mTag", logPath + "cityCode isEmpty ");
                    }
                }
            }, this, true);
        }
        /*
        如果不显示消息中心则不显示
         */
        if(!Config.showMessageMain){
            // Config.showMessageMain off hides the message entry.
            findViewById(R.id.iv_message).setVisibility(View.GONE);
        }
    }


    /**
     * Clears the "showpic" key. initUI loads pictures only when the key reads "true", so a missing
     * key also keeps them hidden.
     */
    @Override
    public void onBackPressed() {
       super.onBackPressed();
        //清除广告图的显示标记
        mACache.remove("showpic");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a translucent pixel format on the activity window.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Adds the bike tab (index 0) and the personal tab (index 1), each with an inflated indicator
     * view. It then replaces their click listeners so that a tab switch happens only while the bar
     * is visible.
     */
    @SuppressWarnings("deprecation")
    private void initTabHost() {
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        indicator = getIndicatorView(getString(R.string.app_name), R.layout.camelbike_indicator);
        mTabHost.addTab(mTabHost.newTabSpec("camelbike").setIndicator(indicator), CamelBikeFragment.class, null);
        indicator = getIndicatorView(getString(R.string.my_qfq), R.layout.mycamel_indicator);
        mTabHost.addTab(mTabHost.newTabSpec("mycamel").setIndicator(indicator), MyCamelFragment.class, null);
        mTabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLayTabHost.getVisibility() == View.VISIBLE) {
                    mTabHost.setCurrentTab(0);
                }
            }
        });
        mTabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLayTabHost.getVisibility() == View.VISIBLE) {
                    mTabHost.setCurrentTab(1);
                }
            }
        });
    }
    /**
     * 绘制 TabHost.TabSpec
     * @param indicator 内容
     * @param id      布局样式
     * @return
     */
    private View getIndicatorView(String indicator, int id) {
        // Inflated with no parent; the tab widget attaches it when the spec is added.
        View view = getLayoutInflater().inflate(id, null);
        TextView tabText = (TextView) view.findViewById(R.id.tabText);
        tabText.setText(indicator);
        return view;
    }

   //设置隐藏底部导航栏
   @Override
    public void back(int type) {
        // Called by CamelBikeFragment to show or hide the bottom bar. Each case first checks the
        // current visibility, so a repeated SHOW or HIDE does not restart the slide animation.
        switch (type)
        {
            case CamelBikeFragment.SHOW:
                if(mLayTabHost.getVisibility()==View.GONE){
                    popShow(mLayTabHost);
                }

                break;
            case CamelBikeFragment.HIDE:
                if(mLayTabHost.getVisibility()==View.VISIBLE){
                    popDismiss(mLayTabHost);
                }

                break;
        }



    }
    //监听当前定位地址改变时返回的值
    @Override
    public void address(String address) {
        // Kept for the search screen, which receives it as the "mPos" extra.
        this.address=address;

    }
    @Override
    protected void onResume()
    {
        // Bluetooth setup runs only when the user is logged in and the cache still holds an order
        // id. The handler and receiver are created once and reused on later resumes. Binding goes
        // through BIND_B_SERVICE, using the service App already holds if there is one.
        super.onResume();
        if(checkLogin()){
            mBtnExplain.setVisibility(View.GONE);
            //有未结束的订单时重新连接蓝牙锁
            orderNumber = mACache.getAsString(Config.p2_LogId);
            if (orderNumber != null) {

            // defineBHandler must run before any message is sent below or by the receiver, because
            // both use handler directly.
            if (handler == null) {
                defineBHandler();
            }
            //注册广播
            if (broadcastReceiver == null) {
                definReceiver();
            }
            // MAC, lock number and order id come from the cache, where the unlocking flow stored
            // them.
            mac = mACache.getAsString("MAC");
            bluetoothLockNumber = mACache.getAsString("denumber");
            bluetoothService = App.getInstance().getBluetoothLeService();
        if (bluetoothService != null) handler.obtainMessage(BIND_B_SERVICE, 1, 0).sendToTarget();
        else handler.obtainMessage(BIND_B_SERVICE, 0, 0).sendToTarget();
            // The filter from SampleGattAttributes decides which GATT actions reach the receiver's
            // switch.
            registerReceiver(broadcastReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());
            canReceive = true;
            }
            }else{
            mBtnExplain.setVisibility(View.VISIBLE);
        }

            // Each resume gives the reconnect loop a fresh budget of five attempts.
            connectTimes = 0;
    }


    @Override
    protected void onDestroy() {
        // Tears down in order: pending messages on both handlers, the service binding, the shared
        // Bluetooth service, the receiver, and finally the riding_status marker.
        super.onDestroy();
        baseHandler.removeMessages(INIT_TABHOST);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        // unbindService throws IllegalArgumentException, a RuntimeException, if the connection is
        // not bound, so the call is guarded and connection is set to null after use.
        try {
            if (connection != null) {
                unbindService(connection);
                connection = null;
            }
        }catch (RuntimeException e){}
        BluetoothLeService service =  App.getInstance().getBluetoothLeService();
        if(service!=null){
            // Closes the service App holds and clears it, so the next onResume binds a new one.
            service.close();
            App.getInstance().setBluetoothLeService(null);
        }

        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        }catch (IllegalArgumentException  | NullPointerException e){}

        // Any riding_status other than "2" becomes "3" at shutdown, and "2" is removed.
        // checkRideState later posts the ride data when it finds "3" and the server reports status
        // 0.
        if (!"2".equals(mACache.getAsString("riding_status"))){
            mACache.put("riding_status","3");
        }else {
            mACache.remove("riding_status");
        }


        // Drops a pending RESET_CAN_GO so the handler holds no messages once the activity is gone.
        if(gotoSearchHandler!=null){
            gotoSearchHandler.removeCallbacksAndMessages(null);
            gotoSearchHandler=null;
        }




    }


    @Click({R.id.iv_my, R.id.iv_search,R.id.iv_message,R.id.btn_explain})
    void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_explain:
            case R.id.iv_my:
                startActivity(new Intent(MainActivity.this, MyCenterActivity_.class));

                break;
            case R.id.iv_search:

                // With no city code, search waits for a fresh fix and opens only if that fix
                // yields a non-empty code. Without a network it only shows a toast.
                if(TextUtils.isEmpty (cityCode)){
                        if(NetUtil.isNetConnected(this)){
                            locate(new AMapLocationListener() {
                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    cityCode = aMapLocation.getCityCode();
                                    if (TextUtils.isEmpty(cityCode)) {
                                        cityCode = null;
                                    } else {
                                        if(can_go) {

                                            if(gotoSearchHandler!=null)
                                            gotoSearchHandler.sendEmptyMessage(GOTO_SERCH);
                                        }
                                    }
                                }
                            }, this, true);
                        }else {
                            toast(getString(R.string.error_not_network));
                        }
                }else{
                    if(can_go) {
                        if(gotoSearchHandler!=null)
                        gotoSearchHandler.sendEmptyMessage(GOTO_SERCH);
                    }

                }



                break;
            case R.id.iv_message:
                // Opens messages when logged in and the login screen otherwise; SINGLE_TOP avoids
                // a duplicate on top.
                if (checkLogin()){
                    startActivity(new Intent(this, MyMsgActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }else {
                    startActivity(new Intent(this, LoginActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                break;
        }

    }

    /**
     * 检查是否有权限 以决定是否可以跨入下一界面
     * @return
     */
    public boolean checkVerify(){
        // Returns false with a toast when logged out. When logged in, it also returns false if the
        // cached "0" entry is "1" and refund_type is "1", "2" or "3". For example, state "1" with
        // refund_type "2" shows the second toast and returns false. Any other mix returns true.
        if(checkLogin()){
            String state=mACache.getAsString("0");
            String refund_type =mACache.getAsString("refund_type");
            if("1".equals(state)){
                if("1".equals(refund_type)){
                    toast("请完成押金认证");
                    return false;
                }else if("2".equals(refund_type)){
                    toast("请缴纳押金");
                    return false;
                }else if("3".equals(refund_type)){
                    toast("请缴纳押金");
                    return false;
                }
            }
        }else {
            toast("请登录后再试");
            return false;
        }
        return true;
    }

    /**
     * Login means a non-empty access token in UserPreferences. As a side effect it refreshes
     * userId and creates mACache if it is missing.
     */
    public boolean checkLogin() {

        if(mACache==null){
            mACache= ACache.get(this);
        }
        String accessToken = userPreferences.accessToken().get();
        userId=userPreferences.userId().get();
        return !TextUtils.isEmpty(accessToken);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from search (code 1) carrying a PositionItem with a non-empty address is posted
        // on EventBus for subscribers such as the map fragment.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            PositionItem item = (PositionItem) data.getSerializableExtra("item");
            if(item!=null){
                if (!TextUtils.isEmpty(item.getAddress())) {
                    EventBus.getDefault().post(item);
                }
            }
        }else if(requestCode==RequestBP){
            // The Bluetooth enable request is started only from the service connection, which is
            // bound only through handler, so handler exists here; RECONECT then tries to reach the
            // lock.
            handler.sendEmptyMessage(RECONECT);
        }
    }
    public void popShow(View v) {
        v.setVisibility(View.VISIBLE);

        // Starts the view above its place, offset by dip2px of its current height, and slides it
        // down over one second; fillAfter keeps the final position.
        TranslateAnimation t = new TranslateAnimation(0,0,-DisplayUtil.dip2px(this,v.getHeight()),0);
        t.setDuration(1000);
        t.setFillAfter(true);
        v.startAnimation(t);
    }
    public void popDismiss(final View v) {
        // The view becomes GONE only when the one-second slide ends, so back() sees it as VISIBLE
        // while the animation runs.
        final TranslateAnimation t = new TranslateAnimation(0,0,0,-DisplayUtil.dip2px(this,v.getHeight()));
        t.setDuration(1000);
        t.setFillAfter(true);
        v.startAnimation(t);
        t.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * Request code that onRequestPermissionsResult matches.
     */
    public static final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;
    @TargetApi(23)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            /***
             * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
             */
            // 定位精确位置
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            /*
             * 读写权限和电话状态权限非必要权限(建议授予)只会申请一次，用户同意或者禁止，只会弹一次
             */
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            // 读取电话状态权限
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }
    /**
     * 权限判断和申请
     *
     * @param permissionsList
     * @param permission
     * @return
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            // After an earlier denial the rationale check is true, so the permission is left out
            // of the batch and true is returned.
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            // An already granted permission also returns true.
            return true;
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        // Only a camera denial is acted on: it stores camera=false in the "userinfo" preferences
        // and shows a toast. Other results are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case SDK_PERMISSION_REQUEST:
                // permissions[i] and grantResults[i] describe the same request, so one index walks
                // both arrays.
                for (int i=0;i<grantResults.length;i++) {
                    if (Manifest.permission.CAMERA.equals(permissions[i])
                            && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        SharedPreferences pf =getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        pf.edit().putBoolean("camera",false).apply();
                        toast("照相机权限被拒绝");
                    }
                }
                break;
            default:
                break;
        }
    }



    /****************************广告界面相关*****************************/
    public void getPics() {
        // Fetches the ad pictures. Each picture becomes a clickable ImageView in the pager, after
        // which the dots are built and the overlay is shown.
        apiHelper.getPics(getHttpUIDelegate(), new ApiCallback<GetPicModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, GetPicModel model) {
                super.onApiCallback(response, model);
                if(response.isSuccessful()){
                    // A null model or a code other than API_CODE_OK leaves the overlay hidden.
                    if(model==null)return;
                    String code=model.code;
                    if(code.equals(Config.API_CODE_OK)){
                        String picString=model.getData();
                        if(picString.length()>0){
                            // Splits a JSON array string by hand. For "[{a},{b}]", the brackets
                            // are removed to give "{a},{b}", "},{" becomes "}&{", and splitting on
                            // "&" yields "{a}" and "{b}", each parsed as Pics.
                            picString=picString.substring(1,picString.length()-1);
                            picString=picString.replace("},{","}&{");
                            String picJsons[]=picString.split("&");
                            for(int i=0;i<picJsons.length;i++){
                                final Pics pics= JSON.parseObject(picJsons[i],Pics.class);
                                // Views are created with the application context from ContextUtil.
                                ImageView imageView=new ImageView(ContextUtil.getContext());
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String url= pics.getLink_url();
                                        // Link values that canSolve handles inside the app never
                                        // open a browser.
                                        if(!canSolve(url)){  //处理不了才去打开浏览器
                                            skipToWeb(url);
                                        }

                                    }
                                });
                                // The image loads into the view in the background; the view is
                                // added to the pager list right away.
                                ImageLoaderManager.setLoadBigImg(pics.getUrl(),imageView);
                                webViewList.add(imageView);
                            }
                            // initDots must follow setList, because it sizes the dots array from
                            // webViewList.
                            viewPagerAdapter.setList(webViewList);
                            initDots();

                        if(showLine)
                        tvLine.setVisibility(View.VISIBLE);

                            // Shows the overlay; tapping vplayout or the skip dot hides it again.
                            vplayout.setVisibility(View.VISIBLE);

                        }

                     }
                }
            }
        });
    }

    /**
     * 能否处理当前 意图
     * @param url 选中 图片的data
     * @return
     */
    boolean canSolve(String url){
        // Only one literal link value is handled: it opens the month-card purchase screen and
        // returns true. Every other value returns false.
        boolean solved=false;
        if("月卡图片".equals(url)){
            goBuyCard();
            solved=true;
        }
        return solved;
    }

    void goBuyCard(){
        startActivity(new Intent(this,BuyCardActivity_.class));
    }
    void skipToWeb(String url){

    // Empty links are ignored. The resolveActivity check starts the view intent only when some app
    // can handle the URI, which avoids ActivityNotFoundException.
    if(TextUtils.isEmpty(url)) return;
    Uri  uri=Uri.parse(url);

    Intent intent=new Intent(Intent.ACTION_VIEW,uri);
    if(intent.resolveActivity(getPackageManager())!=null)
    startActivity(intent);

    }
    /**
     * 广告和点点 初始化
     */
    private void initViewPager() {
        // Binds the overlay, the divider and the pager, sizes the pager, and attaches the adapter.
        // Pages stay empty until getPics fills the list.
        vplayout= (RelativeLayout) findViewById(R.id.layout_views);
        tvLine= (TextView) findViewById(R.id.tv_line);

        //触摸vplayout 时使其消失
        vplayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any tap on the overlay outside its children hides it.
                vplayout.setVisibility(View.GONE);
            }
        });
        viewPager= (ViewPager) vplayout.findViewById(R.id.vp_pics);
        viewPagerAdapter=new ViewPagerAdapter();
        int padding = DisplayUtil.dip2px(this,20);  //两边距20dip

        // Pager width is the screen width minus 20dip on each side, and height is width / 0.77. At
        // density 3 on a 1080 px screen, padding is 60, width is 960, and height is (int)(960 /
        // 0.77) = 1246.
        int screenWidth = new WindowInfo(this).getWidth()-padding*2;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 0.77));
        // -1 is RelativeLayout.TRUE, so the pager is centered in the overlay.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        viewPager.setLayoutParams(lp);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step when the user swipes.
                setCurDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * 设置当前的引导页
     */
    private void setCurDot(int positon) {
        // Ignores positions outside the loaded pictures and the current page. Moving from 0 to 2
        // disables dots[2], enables dots[0] and sets currentIndex to 2.
        if (positon < 0 || positon > webViewList.size() - 1
                || currentIndex == positon) {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
    }


    /**
     * 初始化引导界面的点点
     */
    LinearLayout ll;
    /**
     * Reuses the existing children of ll_indicator as dots instead of creating them. With five
     * children and three pictures, children 0 to 2 become dots and 3 and 4 are hidden. A dot whose
     * id is iv_skip closes the overlay instead of paging.
     */
    private void initDots() {
        ll = (LinearLayout) findViewById(R.id.ll_indicator);
        dots = new ImageView[webViewList.size()];

        // Init dots
        for (int i = 0; i < ll.getChildCount(); i++) {
            if(i<webViewList.size())
            {
                dots[i] = (ImageView) ll.getChildAt(i);
                dots[i].setEnabled(true);
                dots[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(v.getId()==R.id.iv_skip)
                        {
                            vplayout.setVisibility(View.GONE);
                            return;
                        }
                        // The tag set below holds the dot's index, which doubles as the page
                        // position.
                        int position = (Integer) v.getTag();
                        setCurView(position);
                        setCurDot(position);
                    }
                });
                dots[i].setTag(i);
            }else {
                ll.getChildAt(i).setVisibility(View.GONE);
            }


        }

        // The first page starts selected, shown by a disabled dot.
        currentIndex = 0;

        dots[currentIndex].setEnabled(false);
    }
    private void setCurView(int position) {
        // Out-of-range positions are ignored, so a stray tag cannot move the pager past its pages.
        if (position < 0 || position >= webViewList.size()) {
            return;
        }

        viewPager.setCurrentItem(position);
    }

    /****************************自助开锁界面相关*****************************/
    private static final int FINISH = 23;

    /**
     * Reconnect attempts since the last GATT connect, capped at 5 by RECONECT and reset by the
     * connected broadcast and by onResume.
     */
    private int connectTimes = 0;
    private BluetoothLeService bluetoothService;
    private Handler handler=null;
    /**
     * Four bytes copied from a decrypted token reply and placed in the lock-state command; the
     * logout event clears them.
     */
    private byte[] token = new byte[4];
    private String mac = null;
    private String bluetoothLockNumber = null;
    private String orderNumber = null;
    private BroadcastReceiver broadcastReceiver = null;
    /**
     * Last command built by getLockState.
     */
    private byte[] sendDataBytes = null;
    /**
     * Set by the connected and disconnected broadcasts, and cleared after the lock state that
     * finishes an order.
     */
    private boolean isconnected = false;
    /**
     * Milliseconds between reconnect attempts.
     */
    private long DELAY = 3000;
    /**
     * Request code for the Bluetooth enable prompt, matched in onActivityResult.
     */
    private int RequestBP = 2;
    /**
     * Runs the tab setup that initUI posts.
     */
    private Handler baseHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case INIT_TABHOST:
                    initTabHost();
                    break;
            }
        }
    };
    //绑定服务
    private ServiceConnection connection = new ServiceConnection() {
        // Stores the service in App only if initBluetooth succeeds for this SDK level. If the
        // adapter exists but is off, it asks the user to turn it on, and the result sends
        // RECONECT.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BluetoothLeService service = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (service.initBluetooth(Build.VERSION.SDK_INT)) {
                App.getInstance().setBluetoothLeService(service);
                BluetoothAdapter bluetoothAdapter = service.getmBluetoothAdapter();

                // 检查蓝牙是否可用.
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, RequestBP);
                    }
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
                // Clears App's reference so no code uses a service that is gone.
                App.getInstance().setBluetoothLeService(null);
        }
    };
    //蓝牙消息处理
    private void defineBHandler() {
        // Runs Bluetooth work on the main thread, because broadcasts and parseData only post codes
        // here. It handles order finish and update, the reconnect loop, the token request and
        // service binding.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FINISH:
                        lockSucess();
                        break;
                    case UPDATE_ORDER:
                        updateOrder();
                        break;
                    case RECONECT:
                        // Each RECONECT while disconnected and under five attempts reconnects to
                        // the cached MAC, counts the attempt and schedules the next in 3 s.
                        // Attempts then run at about 0, 3, 6, 9 and 12 s, and the sixth message
                        // stops the chain. With no service in App nothing is counted, so the chain
                        // keeps rescheduling until a service appears or the link connects.
                        if (!isconnected) {
                            if (connectTimes < 5) {
                                if (!isconnected) {
                                    BluetoothLeService service = App.getInstance().getBluetoothLeService();
                                    if (service != null) {
                                        service.closeTempt();
                                        service.connect(mac);
                                        connectTimes++;
                                    }
                                }
                            }else {
                                return;
                            }

                            handler.sendEmptyMessageDelayed(RECONECT, DELAY);
                        }

                        break;
                    case GET_TOKEN:
                        if(App.getInstance().getBluetoothLeService()!=null)
                            App.getInstance().getBluetoothLeService().writeCharacteristic(gettoken, mACache.getAsBinary("KEY"));
                        break;
                    case BIND_B_SERVICE:
                        // arg1 comes from onResume: 1 binds through the existing service's
                        // context, 0 through this activity; both use connection.
                        if(msg.arg1==1){
                            bindService = bluetoothService.bindService(new Intent(MainActivity.this, BluetoothLeService.class), connection, Context.BIND_AUTO_CREATE);
                        }
                        else {
                            bindService = bindService(new Intent(MainActivity.this, BluetoothLeService.class), connection, Context.BIND_AUTO_CREATE);
                        }
                        if (bindService) {
                            initFailed = true;
                        } else {
                            initFailed = true;
                        }
                        break;
                }
            }
        };
    }

    //已锁车，结束订单并清除本地订单信息
    private void lockSucess() {
        // Nothing is sent without user, lock number and order id. Coordinates fall back to 0,0
        // when the map fragment has no position.
        if(userId==null || bluetoothLockNumber==null || orderNumber==null ) return;
        double lat,lon;
        lat=CamelBikeFragment.myPosition==null?0:CamelBikeFragment.myPosition.latitude;
        lon=CamelBikeFragment.myPosition==null?0:CamelBikeFragment.myPosition.longitude;
        //结束订单
        apiHelper.finishOrder(userId, orderNumber, bluetoothLockNumber,lat,lon, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data == null) {
                        Log.e("mtag", logPath + "结束订单回调 data=null");
                        return;
                    }
                   // On API_CODE_OK the Bluetooth link is closed, the cached lock number, order id
                   // and KEY are removed, and riding_status becomes "2".
                   if (Config.API_CODE_OK.equals(data.code)) {
                       LockingActivity.closeBluetooth();
                       //删除SP中存的订单信息
                       mACache.remove("denumber");
                       mACache.remove(Config.p2_LogId);
                       mACache.remove("KEY");

                       mACache.put("riding_status","2");
                   }
                }
            }
        });
    }
    //更新蓝牙订单状态
    private void updateOrder() {
        // Re-reads order and lock number from the cache and falls back to the stored user id; it
        // sends nothing if any of them is missing.
        orderNumber = mACache.getAsString(Config.p2_LogId);
        if(userId==null) userId=userPreferences.userId().get();
        bluetoothLockNumber = mACache.getAsString("denumber");
        if(orderNumber==null || userId==null || bluetoothLockNumber==null) return;
        apiHelper.updateBluetoothOrder(userId, orderNumber, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data == null) {
                        Log.e("mtag", logPath + "更新订单成功 data=null");
                        return;
                    }
                    if (Config.API_CODE_OK.equals(data.code)) {
                        // Announces "unlocking_success" to subscribers once the server accepts the
                        // update.
                        EventUtil.post("unlocking_success");
                    }
                }
            }
        });
}
    private void getLockState() {
        // Builds a 16-byte command with the four token bytes at indices 4 to 7, encrypted by the
        // service with the cached KEY.
        sendDataBytes = new byte[]{0x05, 0x0E, 0x01, 0x01, token[0], token[1], token[2], token[3], 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        if (App.getInstance().getBluetoothLeService() != null) {
            App.getInstance().getBluetoothLeService().writeCharacteristic(sendDataBytes, mACache.getAsBinary("KEY"));
        }
    }
    /**
     * Fixed 16-byte request sent on GET_TOKEN; its reply is handled by the "0602" branch of
     * parseData.
     */
    private byte[] gettoken = {0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    //解密
    private void parseData(String hex, byte[] key) {
        // Converts the hex payload to bytes, decrypts the first 16-byte block with the key, and
        // turns it back into upper-case hex. It then branches on the first two bytes. For a block
        // starting 06 02, bytes 3 to 6 become the token and the lock state is requested next.
        if (hex == null || key == null) return;
        byte[] data = HexUtils.hexStringToBytes(hex);
        // Payloads shorter than one 16-byte block are ignored.
        if (data == null || data.length < 16) return;
        byte[] block = new byte[16];
        System.arraycopy(data, 0, block, 0, 16);
        byte[] decrypted = BluetoothLeService.Decrypt(block, key);
        String state = HexUtils.bytesToHexString(decrypted);
        if (state == null) return;
        state = state.toUpperCase();
        if (state.startsWith("0602")) {//请求并返回TOKEN
            if (decrypted != null && decrypted.length == 16 && decrypted[0] == 0x06 && decrypted[1] == 0x02) {
                token[0] = decrypted[3];
                token[1] = decrypted[4];
                token[2] = decrypted[5];
                token[3] = decrypted[6];
                getLockState();
            }
        } else if (state.startsWith("0508")) {//LockOC
            // For a "0508" reply whose next two bytes are not 01 01, the order is finished.
            if (!state.startsWith("05080101")) {
                // Finishing the order is requested only while an order id is still cached, so a
                // reply after the server has finished the order does nothing.
                if(mACache.getAsString(Config.p2_LogId)!=null)handler.sendEmptyMessage(FINISH);
             }
         } else if (state.startsWith("0502")) {
            if (!state.startsWith("05020101")) {
                mACache.getAsString(Config.p2_LogId);
            }
        }
        else if (state.startsWith("050F")) {
            // "050F0101" finishes the order only while riding_status is "1", and marks the link as
            // disconnected.
            if (state.startsWith("050F0101")) {
                String ridingStatus=mACache.getAsString("riding_status");
                if("1".equals(ridingStatus)){
                    handler.sendEmptyMessage(FINISH);
                    isconnected = false;
                }
            } else {
                String ridingStatus=mACache.getAsString("riding_status");
                if("0".equals(ridingStatus)){
                }
            }
        }
    }
    //解析发送收到的广播
    private void definReceiver() {
        // Receives GATT broadcasts and turns them into handler messages or parseData calls. Its
        // switch matches the action strings exactly.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With the static gate closed, every broadcast is dropped.
                if (!canReceive)return;
                String action = intent.getAction();
                switch (action) {
                    case "com.nokelock..ACTION_GATT_CONNECTED":

                        // A connection resets the attempt counter, so a later disconnect gets five
                        // new attempts.
                        isconnected = true;
                        connectTimes = 0;

                        break;
                    case "com.nokelock..ACTION_GATT_DISCONNECTED":

                        isconnected = false;
                        // A disconnect starts the reconnect chain at once.
                        handler.sendEmptyMessage(RECONECT);
                        break;
                    case "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED":

                        // The 500 ms delay lets service discovery settle before the token request
                        // is written.
                        handler.sendEmptyMessageDelayed(GET_TOKEN, 500);
                        break;

                    case "com.nokelock..ACTION_BLE_REAL_DATA":
                        if (intent.hasExtra("data")) {
                            String data = intent.getStringExtra("data");
                            // The cached KEY is passed on, and parseData returns early if either
                            // argument is null.
                            parseData(data, mACache.getAsBinary("KEY"));
                        }
                        break;
                }
            }
        };


    }

    //查询骑行状态并同步到本地缓存
    private void checkRideState() {
        // Syncs the server's riding status into riding_status. Status 0 sets it to "2", posting
        // the ride data first if the cache held "3". Status 1 sets it to "1", stores the bike
        // number as "denumber" and posts "unlocking_success". Either write is skipped when the
        // cache already holds that value. Other statuses change nothing.
        if(userId==null) return;
        if(!checkLogin()) return;
        apiHelper.getRiding(userId, getHttpUIDelegate(), "", new ApiCallback<RidingModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, RidingModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data == null) return;
                    if (Config.API_CODE_OK.equals(data.code)) {
                        if (data.getData() == null) return;
                        int status = data.getData().getR5_Status();
                        if (status == 0) {
                            if (!"2".equals(mACache.getAsString("riding_status"))) {
                                if ("3".equals(mACache.getAsString("riding_status"))) {
                                    EventUtil.post(data.getData());
                                }
                                mACache.put("riding_status", "2");
                            }
                        } else if (status == 1 && !"1".equals(mACache.getAsString("riding_status"))) {
                            mACache.put("riding_status", "1");
                            mACache.put("denumber", data.getData().getR6_BikeNo());
                            EventUtil.post("unlocking_success");
                        }
                    }
                }
            }
        });
    }

    //退出登录时清除用户信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveInfo(Object o) {
        // On the logout event the user id and token are cleared, so the order requests and lock
        // commands stop until the next login.
        if (ApiHttpCallbackWarpper.LOG_OUT_PARAM.equals(o)) {
            userId = null;
            token = new byte[4];
        }
    }

    //单次高精度定位
    public static void locate(AMapLocationListener listener, Context context, boolean cacheEnable) {
        // Creates a new client for each call and asks for a single high-accuracy fix. cacheEnable
        // lets a cached location answer, and the listener receives the result.
        AMapLocationClient client = new AMapLocationClient(context);
        client.setLocationListener(listener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setLocationCacheEnable(cacheEnable);
        client.setLocationOption(option);
        client.startLocation();
    }
}

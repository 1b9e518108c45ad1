/*
 * Runs the main map screen of a bike-sharing client on an AMap map. It follows the user's location
 * and loads nearby bikes around the settled map center. Tapping a bike fetches its price and a
 * walking route; from there the user can reserve it with a countdown, start a ride by scanning, or
 * settle a ride over Bluetooth. Location fixes, camera moves, marker clicks, route results and
 * EventBus events all read and write shared flags (isRiding, isRoute, isGetingBike, isRefresh,
 * isChecking) and the ACache keys "riding_status" and "book_flag", which decide the path taken.
 * Query positions pass through GCJ2WGS.delta before sending, and returned bike positions through
 * GCJ2WGS.gps84_To_Gcj02 before drawing.
 */
package com.obroro.xiaoyi.controller.main;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseFragment;
import com.obroro.xiaoyi.controller.callcenter.BugSubmitActivity_;
import com.obroro.xiaoyi.controller.callcenter.IllegallyParkActivity_;
import com.obroro.xiaoyi.controller.callcenter.UnlockingActivity_;
import com.obroro.xiaoyi.controller.callcenter.UserServiceActivity_;
import com.obroro.xiaoyi.controller.lock.CloseAccountByBluetoothActivity_;
import com.obroro.xiaoyi.controller.lock.RideFinishActivity;
import com.obroro.xiaoyi.controller.lock.RideFinishActivity_;
import com.obroro.xiaoyi.controller.lock.TimerService;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.controller.map.BikeManager;
import com.obroro.xiaoyi.controller.map.CustomAlertDialog;
import com.obroro.xiaoyi.controller.map.LocationTask;
import com.obroro.xiaoyi.controller.map.MyCustomDialog;
import com.obroro.xiaoyi.controller.map.OnLocationGetListener;
import com.obroro.xiaoyi.controller.map.RegeocodeTask;
import com.obroro.xiaoyi.controller.map.SensorEventHelper;
import com.obroro.xiaoyi.controller.map.ServiceDialog;
import com.obroro.xiaoyi.controller.map.WalkRouteOverlay;
import com.obroro.xiaoyi.controller.my.IdentityVerifyActivity_;
import com.obroro.xiaoyi.controller.wallet.MyWalletActivity_;
import com.obroro.xiaoyi.controller.wallet.RechargeActivity_;
import com.obroro.xiaoyi.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.ApiHttpCallbackWarpper;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.interfaces.INeedDeposit;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.Bike;
import com.obroro.xiaoyi.model.BookRoute;
import com.obroro.xiaoyi.model.CheckReserveModel;
import com.obroro.xiaoyi.model.MacModel;
import com.obroro.xiaoyi.model.NearbyBikeModel;
import com.obroro.xiaoyi.model.NeedDepositModel;
import com.obroro.xiaoyi.model.PositionEntity;
import com.obroro.xiaoyi.model.PositionItem;
import com.obroro.xiaoyi.model.PriceModel;
import com.obroro.xiaoyi.model.ReserveModel;
import com.obroro.xiaoyi.model.RidingModel;
import com.obroro.xiaoyi.model.UserStatusModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.AMapUtil;
import com.obroro.xiaoyi.util.DisplayUtil;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.GCJ2WGS;
import com.obroro.xiaoyi.util.NetUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CamelBikeFragment extends BaseFragment implements
        View.OnClickListener, OnLocationGetListener,
        AMap.OnMapLoadedListener, AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener,
        CountdownView.OnCountdownEndListener {
    /**
     * Meters a finished camera move must exceed before onCameraChangeFinish starts a refresh. That
     * test sits inside a 300 m test, so with this value of 100 the 300 m limit is the one that
     * decides.
     */
    private static final float DISTANCE_MOVE = 100f;
    private static final int GO_TO_RIDE_FINISH = 1;
    private static final String TAG = "CamelBikeFragment";

    /**
     * ARGB colors for the range circle drawn by addCircle: the stroke has alpha 180 of 255 and the
     * fill alpha 10, so the filled area stays faint over the map and its bike markers.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Titles given to the start pin and to the location and ride markers. Bike markers carry the
     * bike number as title instead, which onMarkerClick and getReserveMarkerNo read back.
     * onMarkerClick tells the pin and location marker apart by reference, not by title.
     */
    public static final String START_POSITION_MARKER_FLAG = "startposition";
    public static final String LOCATION_MARKER_FLAG = "mylocation";
    /**
     * EventBus payload that getRideError matches. Every String posted on the bus reaches both
     * getLockStatus and getRideError, and each one filters for its own value.
     */
    public static String RIDE_FINISH = "ride_finish";
    public static final int SHOW = 1;
    public static final int HIDE = 2;
    private static final int ZOOM = 15;
    public static int flag = 1;

    /**
     * Static, so the ride flag outlives a recreated fragment. getLockStatus, getRidingInfo and
     * checkRideState set it, and it gates back-key handling, marker clicks, refresh and
     * camera-driven bike loading.
     */
    public static boolean isRiding = false;//是否骑行
    /**
     * Radius in meters handed to addCircle. addCircle doubles it, so the drawn circle has a 2000 m
     * radius.
     */
    private static final double RADIUS = 1000;//1000米

    private AMap mAmap;
    private com.amap.api.maps.MapView mMapView;
    /**
     * Static last location fix, written by onLocationGet. It stays null until the first fix, and
     * the readers shown here (camera moves, the service dialog, onMapLoaded) check for null before
     * using it.
     */
    public static LatLng myPosition = null; //用户当前位置
    /**
     * Target of the walking route: a tapped bike or the reserved bike.
     */
    private LatLng mEndPosition;
    /**
     * Last settled camera center. It serves as both the route start and the center of nearby-bike
     * queries.
     */
    private LatLng mStartPosition;
    /**
     * mLocMarker marks the user while idle, and mRideMarker marks the user with a bike icon during
     * a ride. When a ride starts or ends, the code sets their visibility in opposite directions.
     */
    private Marker mLocMarker, mRideMarker;
    private SensorEventHelper mSensorHelper;
    private Circle mCircle;
    private BikeManager mBikeManager;
    /**
     * Start pin that addMarkersToMap keeps at the center of the map view. onWalkRouteSearched and
     * an unlock remove it and null the field; the next addMarkersToMap call outside route mode
     * creates it again.
     */
    private Marker mPositionMark;
    private ImageView mIvMyPosition, mIvRefresh, mIvService, mGift;
    private LinearLayout mLayScan, mLayReserve; //预约面板
    private CardView mLayPop; //泡泡面板
    private LinearLayout mLayCountDown;//倒计时面板
    private TextView mTvDistance, mTvTime, mTvReserveBike;//泡泡面板中控件
    TextView mTvAddress = null;
    private TextView mTvRideCost, mTvRideBike;//骑行中 预计费用 用车编号
    TextView tvThird = null;
    private RegeocodeTask mRegeocodeTask;
    private Button mBtnReserve, mBtnLogin;//泡泡中的登录按钮 预约按钮
    private CountdownView mCvCountdownView; //预约后的倒计时
    private ACache mAcache;
    /**
     * False until the first location fix. That fix creates mLocMarker, hands it to the sensor
     * helper and runs the first bike load.
     */
    private boolean mFirst = false;
    private List<Bike> gdList;
    private RelativeLayout layout_top = null;
    /**
     * Static icon descriptors shared by all nearby-bike loads. getNearbyBike creates them lazily
     * and passes them to getMarkOptionsList.
     */
    public static BitmapDescriptor bitmapDescriptorNormal, bitmapDescriptorGift, bitmapDescriptorLowPower;
    /**
     * Marker options from the last nearby-bike load that returned bikes. Each such load clears and
     * replaces them.
     */
    private ArrayList<MarkerOptions> optionList = null;
    private String logPath = "    CamelBikeFragment   ";

    /**
     * isRefresh spans from startRefresh until a nearby response arrives. isGetingBike blocks
     * overlapping nearby requests. refreshClicked and isCameraChange tell toastNoBike whether an
     * empty result deserves a toast. firstChange lets the first small camera move still load
     * bikes.
     */
    private boolean isRefresh = false;
    private boolean isGetingBike = false;
    private boolean refreshClicked = false;
    private boolean isCameraChange = false;
    private boolean firstChange = true;
    private boolean isreserving = false;

    private MyCustomDialog customDialogReserveLimit = null;
    /**
     * Request code for the Bluetooth settlement screen that getMac starts. onActivityResult
     * forwards that screen's result to requestCloseAccountResult.
     */
    public int requestCloseAccountCode = 15;
    private IRequestResult requestCloseAccountResult = null;
    private static final String ERROR_BLUETOOTH_NOT_OPEN = "请先打开蓝牙，进行蓝牙结算";
    private static final String ERROR_BIKENUM_NULL = "暂无法获取您的订单信息";
    private static final String ERROR_NOT_SUPPORT_BLUETOOTH = "您的手机不支持蓝牙，无法通过蓝牙结算";

    private boolean isGettingMac = false;
    /**
     * Extra keys for the settlement intent built in getMac. The receiving activity has to read its
     * extras with these same keys.
     */
    public static String intentOrderNumber = "1";//orderNumber
    public static String intentMac = "2";//mac
    public static String intentBikeNumber = "3";//bikeNumber
    public static String intentKey = "4";
    public static String intentAmount = "5";
    public static String intentUerId = "6";

    /**
     * Fires refresh_time after startRefresh. Clearing showRefresh ends the spinner's minimum
     * display time. The spinner stops here only if the nearby response has already come back
     * (isRefresh false); otherwise getNearbyBike's callback stops it. Delayed camera runnables
     * also run on this handler, which is why onDestroy clears it.
     */
    private Handler handlerRefresh = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showRefresh = false;
            if (!isRefresh){
                stopRefresh();
            }
        }
    };
    /**
     * True while the minimum display time that startRefresh gives the refresh spinner is still
     * running.
     */
    private boolean showRefresh;
    private boolean isclicked = false;
    /**
     * Releases the scan-button lock doubleClickDelay ms after a tap. With 1000 ms, a tap at 0 ms
     * sets isclicked, a second tap at 400 ms is ignored, and a tap at 1000 ms or later goes
     * through.
     */
    private Handler normalHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==preventDoubleClick){
                isclicked = false;
            }
        }
    };
    private final int preventDoubleClick = 0;
    private long doubleClickDelay = 1000;//双击间隔 毫秒
    /**
     * isExiting is set by the back key during a booking, so the confirm in showCancelDialog both
     * cancels the booking and finishes the activity.
     */
    private boolean isExiting = false;
    /**
     * Tells onDestroy whether state was saved since the last resume.
     */
    private boolean isSaveInstance = false;
    /**
     * moveToStartPosition clears this for 3 s. During that time, moveToMyPosition (called by
     * location fixes and by onResume's delayed runnable) does not pull the camera back to the
     * user.
     */
    private boolean canmove = true;
    private FrameLayout frameLayout = null;
    private RouteSearch mRouteSearch;
    /**
     * Last successful walking route. While it is non-null, several paths take it as a sign that a
     * route overlay may be on the map and remove that overlay.
     */
    private WalkRouteResult mWalkRouteResult;
    private TextView tvPrice = null;
    private TextView tvBaseTime = null;
    private TextView tvDestination = null;
    private WalkRouteOverlay walkRouteOverlay;
    /**
     * True while a walking route is drawn. During that time addMarkersToMap returns at once and
     * onCameraChangeFinish skips its reload.
     */
    private boolean isRoute = false;
    private View destinationLine = null;
    private View destinationLayout = null;

    private TextView riddingPopDistance = null;

    private OnFragmentListener mCallback;
    private LocationTask mLocationTask;
    private View view;

    private CustomAlertDialog customAlertDialog;
    private ServiceDialog dialog;
    private MyCustomDialog mDialog;

    ApiCallback<NeedDepositModel> needDepositModelApiCallback;
    String phoneNumber;
    String processGettingDepositInfo;
    long exitTime = 0;
    private Button goToDeposit = null;
    private View needDeposit = null;
    /**
     * Set from the server in isDepositNeeded. While true, needDeposit returns false whatever the
     * cached values are.
     */
    boolean noDepositNeeded = false;
    String getBikeNo = null;
    private boolean haGonFinish = false;
    /**
     * Order and bike number of the current ride, taken from a RidingModel event in getRidingInfo.
     * bluetoothClose and getMac need both before settling.
     */
    private String orderNumber = null;
    private String bikeNumber = null;

    /**
     * Tag values, compared with equals. mLayPop's tag says whether the shared panel is in riding
     * or reserve mode. mBtnReserve's tag tells onClick whether a tap settles over Bluetooth or
     * reserves.
     */
    private String BUTTON_BLUETOOTH_CLOSE = "0";
    private String LAYOUT_RIDING = "1";
    private String LAYOUT_RESERVE = "2";
    private String BUTTON_RESERVE = "3";
    private boolean isChecking = false;
    /**
     * Address of the latest location fix. It is written back into the panel when a bike is
     * reserved or a booking is shown.
     */
    String address = null;

    /**
     * The inflated view is kept in a field, so a recreated view hierarchy reuses the same map,
     * markers and listeners, and only the first call builds them. A View can have only one parent,
     * so it is detached from its old container before being returned; otherwise adding it again
     * would throw IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
        /**
         * 注意 ,如果view已经存在,就从它的父view中移除它
         */

        if(view == null) {
            processGettingDepositInfo = getString(R.string.process_getting_deposit_info);
            view = layoutInflater.inflate(R.layout.layout_camelbike, container, false);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvBaseTime = (TextView) view.findViewById(R.id.tv_base_time);
            tvDestination = (TextView) view.findViewById(R.id.tv_destination);
            destinationLine = view.findViewById(R.id.destination_line);
            destinationLayout = view.findViewById(R.id.layout_destination);
            frameLayout = (FrameLayout) view.findViewById(R.id.fragment_view);
            mAcache = ACache.get(getActivity());
            // The location task is created here, but it only starts locating in onResume.
            initLocation();
            initMap(savedInstanceState);
            mRegeocodeTask = new RegeocodeTask(getActivity());
            mRouteSearch = new RouteSearch(getActivity());
            mRouteSearch.setRouteSearchListener(this);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent!=null){
            parent.removeView(view);
        }

        // A live booking, as isBook judges it, is redrawn with the bike number that
        // onSaveInstanceState stored under "book_number". checkBook does nothing when that key is
        // absent.
        if(isBook()) {//如果有预约
            checkBook(mAcache.getAsString("book_number"));
        }
        return view;
    }


    /**
     * The MapView must receive onCreate with the saved state before getMap is used. Tilt, rotate
     * and zoom controls are turned off, and the fragment registers for map-loaded, camera and
     * marker-click callbacks.
     */
    private void initMap(Bundle savedInstanceState){
        mMapView =  (MapView) view.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState); // 此方法必须重写
        if(mAmap == null){
            mAmap = mMapView.getMap();
            mAmap.getUiSettings().setTiltGesturesEnabled(false);
            mAmap.getUiSettings().setZoomControlsEnabled(false);
            mAmap.getUiSettings().setRotateGesturesEnabled(false);
            mAmap.setOnMapLoadedListener(this);
            mAmap.setOnCameraChangeListener(this);
            mAmap.setOnMarkerClickListener(this);
        }

        // Registered here and again in each onResume. onDestroy unregisters it and drops the
        // reference.
        mSensorHelper = new SensorEventHelper(getActivity());
        mSensorHelper.registerSensorListener();
        // BikeManager owns the bike markers on this map, adding them through addBikeOptions and
        // removing them through clearBike.
        if (mBikeManager == null) {
            mBikeManager = new BikeManager(mAmap);
        }

        // 初始化控件
        mIvMyPosition = (ImageView) view.findViewById(R.id.iv_my_position);
        mIvRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
        mIvService = (ImageView) view.findViewById(R.id.iv_service);
        mGift = (ImageView) view.findViewById(R.id.iv_gift);
        mLayScan = (LinearLayout) view.findViewById(R.id.layout_scancode);
        mCvCountdownView = (CountdownView) view.findViewById(R.id.tv_countDown);
        mCvCountdownView.setOnCountdownEndListener(this);
        mIvService.setOnClickListener(this);
        mGift.setOnClickListener(this);
        mLayScan.setOnClickListener(this);
        mIvRefresh.setOnClickListener(this);
        mIvMyPosition.setOnClickListener(this);
        layout_top = (RelativeLayout) view.findViewById(R.id.layout_top);
        riddingPopDistance = (TextView)view.findViewById(R.id.textView4);
        // These read views from the inflated layout, and initRiding adds views to layout_top, so
        // they must run after the findViewById calls above.
        initDialog();
        initPop();
        initRiding();
    }

    /***
     * 初始化骑行中 控件
     */
    private void initRiding(){
        // The cost and bike-number TextViews are created in code and added to the top bar, aligned
        // to its end and its start. The null checks keep a second call from adding them twice.
        if (mTvRideCost == null){
            mTvRideCost = new TextView(getActivity());
            mTvRideCost.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            mTvRideCost.setLayoutParams(params);
            layout_top.addView(mTvRideCost);
        }
        if (mTvRideBike == null){
            mTvRideBike = new TextView(getActivity());
            mTvRideBike.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            mTvRideBike.setLayoutParams(params);
            layout_top.addView(mTvRideBike);
        }
        tvThird = (TextView) view.findViewById(R.id.tv_third);

    }

    /**
     * 泡泡框,预约
     */
    private void initPop() {
        // The panel found here serves both reserve mode and riding mode. popShow and showRiding
        // relabel its views and retag it.
        mLayPop = (CardView) view.findViewById(R.id.layout_pop);
        mTvAddress = (TextView) view.findViewById(R.id.tv_address);
        mTvDistance = (TextView) view.findViewById(R.id.tv_distance);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mTvReserveBike = (TextView) view.findViewById(R.id.tv_reserve_bike);
        mLayReserve = (LinearLayout) view.findViewById(R.id.layout_reserve);
        mLayCountDown = (LinearLayout) view.findViewById(R.id.layout_count_down);
        mBtnReserve = (Button) view.findViewById(R.id.btn_reserve);
        mBtnLogin = (Button) view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mBtnReserve.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel_book).setOnClickListener(this);
    }

    /**
     * 客服面板 弹框
     */
    private void initDialog() {
        // Bottom-sheet service menu. The illegal-parking and trouble reports open only once
        // myPosition is known, and they receive its latitude and longitude. Before the first fix,
        // those taps do nothing.
        dialog = new ServiceDialog(getActivity(), new ServiceDialog.OnClickDialogListener() {
            @Override
            public void back(View view) {
                switch (view.getId()) {
                    case R.id.layout_illegally_park:
                        if (myPosition != null) {
                            Intent intent = new Intent(getActivity(), IllegallyParkActivity_.class);
                            intent.putExtra("latitude", myPosition.latitude);
                            intent.putExtra("longitude", myPosition.longitude);
                            startActivity(intent);
                        }
                        break;
                    case R.id.layout_more:
                        startActivity(new Intent(getActivity(), UserServiceActivity_.class));
                        break;
                    case R.id.layout_trouble:
                        if (myPosition != null) {
                            Intent intent = new Intent(getActivity(), BugSubmitActivity_.class);
                            intent.putExtra("latitude", myPosition.latitude);
                            intent.putExtra("longitude", myPosition.longitude);
                            startActivity(intent);
                        }
                        break;
                    case R.id.layout_unlocking:
                        startActivity(new Intent(getActivity(), UnlockingActivity_.class));
                        break;
                }
            }
        });

        // The window is adjusted after construction: anchored at the bottom, full width, content
        // height and zero decor padding.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.popWindow_animation); // 添加动画
        window.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        dialog.setCancelable(true);
    }



    /**
     * Order on resume: the map first, then the login button, back-key handling, sensors and
     * location. Ride state is resynced with the server only when the user is logged in, the cache
     * holds no ride ("0" or absent) and no check is in flight. A ride or live booking returns
     * early and keeps its markers and route. Otherwise any old route is cleared, the camera
     * returns to the user after 2 s and the reserve panel hides.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume(); //此方法必须重写

        showLoginBtn();//显示登录按钮

        getFocus();//事件

        if(mSensorHelper == null){
            mSensorHelper = new SensorEventHelper(getActivity());
        }
        mSensorHelper.registerSensorListener();
        mLocationTask.startLocate();

        if (checkLogin()){
            String riding_status = mAcache.getAsString("riding_status");
            if ((riding_status == null || "0".equals(riding_status)) && !isChecking){//不在骑行，需要本地骑行状态与服务器同步骑行状态
                checkRideState();
            }
        }

        // Reset here and set by onSaveInstanceState, so onDestroy knows whether the booking's bike
        // number must be kept.
        isSaveInstance = false;//恢复 isSaveInstance 为 false

        if (isRiding) {
            return;
        }
        if(isBook()){//如果有预约
            return;
        }

        enableGoToDepotButton(); //可以去押金

        if (mAmap != null){
            if (mWalkRouteResult != null){//以前有路线规划结果
                walkRouteOverlay.removeFromMap();
                isRoute = false;//删除路线
                addMarkersToMap();//添加车标
            }

            // Delayed 2000 ms. If moveToStartPosition ran in the preceding 3 s, canmove is still
            // false and this move is skipped.
            handlerRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveToMyPosition();
                }
            }, 2000);

            cancelRoute();
        }
    }

    //图标变为可以点击
    void enableGoToDepotButton() {
        if(goToDeposit != null && !goToDeposit.isEnabled()) {
            goToDeposit.setEnabled(true);
        }
    }

    private void hideNeedDeposit() {
        if(needDeposit != null && needDeposit.getVisibility() == View.VISIBLE) {
            needDeposit.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cached user state under key "0" is "1" and the cached refund type is "1"
     * or "3". A refund type of "2", for example, gives false. A server answer of noDepositNeeded
     * overrides both.
     */
    private boolean needDeposit() {
        if(noDepositNeeded) {//外界指定是否需要押金
            return false;
        }
        return "1".equals(mAcache.getAsString("0"))&&("3".equals(mAcache.getAsString("refund_type"))||"1".equals(mAcache.getAsString("refund_type")));
    }

    /**
     * The callback is built once and reused. A logged-out user has userId and phoneNumber cleared
     * and no request is sent. Otherwise the request goes out only when both values are non-empty
     * and apiHelper implements INeedDeposit; if one is missing, that is logged instead.
     */
    public void isDepositNeeded() {
        if(phoneNumber==null)
            phoneNumber = userPreferences.mobileNo().get();
        if(needDepositModelApiCallback==null)
            needDepositModelApiCallback = new ApiCallback<NeedDepositModel>() {
                @Override
                protected void onApiCallback(HttpResponse httpResponse, final NeedDepositModel needDepositModel) {
                    super.onApiCallback(httpResponse, needDepositModel);
                    if(httpResponse.isSuccessful()) {
                        if (needDepositModel == null) {
                            return;
                        }
                        // Only API_CODE_OK is acted on, and only a true answer changes the view:
                        // it hides the deposit prompt, and nothing in this method shows it again.
                        switch (needDepositModel.code) {
                            case Config.API_CODE_OK:
                                noDepositNeeded = needDepositModel.isNoNeedDeposit();//不需要押金时隐藏
                                Log.i(TAG, "onApiCallback: noDepositNeeded ? "+noDepositNeeded);
                                if(noDepositNeeded) {
                                    hideNeedDeposit();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

        if(!checkLogin()) {
            userId = null;
            phoneNumber = null;
            return;
        }
        if(!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(phoneNumber)) {
            if(apiHelper!=null&&apiHelper instanceof INeedDeposit)
                apiHelper.checkNeedDeposit(userId, phoneNumber, processGettingDepositInfo, getHttpUIDelegate(), needDepositModelApiCallback);
        }else if(TextUtils.isEmpty(userId)){
            Log.e("mTag", getClass().getSimpleName()+"  user id is null  ");
        }else {
            Log.e("mTag",getClass().getSimpleName()+"     order number is null ");
        }
    }

    /**
     * Receives every object posted on the bus. The logout marker clears userId, and most requests
     * here return early while userId is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveInfo(Object arg) {
        if(ApiHttpCallbackWarpper.LOG_OUT_PARAM.equals(arg)){
            userId = null;
        }
    }

    /**
     * Reloads token and userId from preferences. Other methods read these fields, so they hold
     * whatever this method last loaded.
     */
    private void showLoginBtn(){
        token = userPreferences.accessToken().get();
        userId = userPreferences.userId().get();
        if (TextUtils.isEmpty(token)) {
            mBtnLogin.setVisibility(View.VISIBLE);
            mBtnReserve.setVisibility(View.GONE);
        }else {
            mBtnLogin.setVisibility(View.GONE);
            mBtnReserve.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置焦点，以处理事件
     */
    private void getFocus(){
        // Takes focus so the key listener receives the back key; only ACTION_UP counts, so one
        // press is handled once. While riding, a second press within 2 s finishes the activity.
        // While booked, the cancel dialog opens with isExiting set. With a route, the route is
        // removed and markers restored. Otherwise the same 2 s rule applies: presses at 0 and 1500
        // ms exit, presses at 0 and 2500 ms just toast twice.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isRiding){
                        if ((System.currentTimeMillis() - exitTime) > 2000) {
                            toast(getText(R.string.exit_hint).toString());
                            exitTime = System.currentTimeMillis();
                        } else {
                            getActivity().finish();
                        }
                        return true;
                    }else if (isBook()) {//预约不可退出
                        isExiting = true;
                        showCancelDialog();
                        return true;
                    }
                    if (mWalkRouteResult != null){//有路线
                        mWalkRouteResult = null;
                        walkRouteOverlay.removeFromMap();
                        isRoute = false;
                        addMarkersToMap();//添加车标和起点
                        moveToStartPosition();
                        cancelRoute();
                        return true;
                    }else if ((System.currentTimeMillis() - exitTime) > 2000) {
                        toast(getText(R.string.exit_hint).toString());
                        exitTime = System.currentTimeMillis();
                    } else {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;

            }

        });

    }

    /**
     * Handles only "unlocking_success". When not riding, it switches to ride mode: cancels any
     * booking, drops the route and bikes, shows the ride marker, hides the location marker and
     * circle, and removes the start pin. When already riding, it leaves ride mode and reloads
     * bikes if haGonFinish is set. Both branches clear bikes and connect to TimerService.
     * onMapLoaded also calls this directly with that string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLockStatus(String message) {
        if (message.equals("unlocking_success")) {
            if (!isRiding) {//骑行标志位
                if (isBook()) {//如果有预约
                    cancelBook();//取消预约
                }

                if (mWalkRouteResult != null){//以前有路线规划结果
                    walkRouteOverlay.removeFromMap();
                    isRoute = false;//删除路线
                }

                if (LAYOUT_RESERVE.equals(mLayPop.getTag())) {//泡泡在显示
                    mLayPop.clearAnimation();//消除动画
                }

                mBikeManager.clearBike();//消除车标
                if (mRideMarker != null) {
                    mRideMarker.setVisible(true);//显示骑行位置
                }
                if (mLocMarker != null) {
                    mLocMarker.setVisible(false);
                }

                if (mCircle != null) {
                    mCircle.setVisible(false);
                }

                if (mPositionMark != null) {
                    mPositionMark.remove();//起点Marker消失
                    mPositionMark = null;
                }
                isRiding = true;//骑行标志位
            } else {
                isRiding = false;
                if (haGonFinish && mStartPosition != null && !isGetingBike){
                    getNearbyBike(mStartPosition);
                }
            }
            mBikeManager.clearBike();               //清除所有自行车
            TimerService.getConnet(getActivity());  //启动计时服务
        }
    }

    /**
     * Status 1 means a ride is in progress: the order and bike numbers are kept, "riding_status"
     * becomes "1" and the panel shows the ride. Any other status ends the ride locally: the timer
     * service stops, the status becomes "2", the log id is dropped, bikes reload around the start
     * point, and the ride summary opens with FLAG_ACTIVITY_SINGLE_TOP.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRidingInfo(RidingModel.Data ride) {
        if (ride.getR5_Status() == 1) {//骑行中
            mAcache.put("riding_status", "1");
            orderNumber = ride.getR7_LogId();
            bikeNumber = ride.getR6_BikeNo();
            showRiding(ride);
            isRiding = true;
        } else {//无骑行
            isRiding = false;
            stopService();
            mAcache.put("riding_status", "2");
            mAcache.remove(Config.p2_LogId);
            hideRiding(); //隐藏骑行界面
            haGonFinish = true;//骑行已结束
            if (mStartPosition != null && !isGetingBike){//获取附近单车
                getNearbyBike(mStartPosition);
            }
            Intent intent = new Intent(getActivity(), RideFinishActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);//跳转到详情骑行页面
        }
    }

    /**
     * Handles only RIDE_FINISH. Removing "riding_status" returns the cache to the unknown state,
     * so the next onResume or scan tap asks the server again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRideError(String error) {
        if (!TextUtils.isEmpty(error)&& error.equals(RIDE_FINISH)) {
            mAcache.remove("riding_status");//骑行状态
            stopService();
            hideRiding();
            toast("骑行异常");
        }
    }


    /**
     * Refused while booked or riding. A chosen place becomes the new start point, and the camera
     * zooms to it at level 20. A null item recenters on the user instead and keeps the old start
     * point. Either way, bikes load around mStartPosition unless a load is already in flight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSelectItem(PositionItem item) {
        if(isBook()){
            toast("已有预约单车");
            return;
        }
        if (isRiding) {
            toast("骑行中");
            return;
        }

        if (mAmap != null){
            if (mWalkRouteResult != null){//以前有路线规划结果
                walkRouteOverlay.removeFromMap();
                isRoute = false;//删除路线
                addMarkersToMap();
            }
            // 将列表点击项 置为 起点
            if (item != null){
                addMarkersToMap(item.getLatitue(), item.getLongitude());
                mStartPosition = new LatLng(item.getLatitue(), item.getLongitude());
                moveToStartPosition(20);
            }else{
                moveToMyPosition();
            }
            cancelRoute();
            if(!isGetingBike){
                getNearbyBike(mStartPosition);
            }
        }
    }


    /**
     * 显示骑行数据
     */
    private void showRiding(RidingModel.Data data) {
        //添加骑行中的数据
        if (mTvRideCost != null && mTvRideCost.getVisibility() != View.VISIBLE){
            // Reuses the reserve panel for the ride: ride time in minutes (分), distance in
            // kilometers (千米) and saving in grams (克) take the places of price, distance and walk
            // time. The top bar shows the bike number and estimated cost. The reserve button is
            // retagged so onClick sends its taps to bluetoothClose.
            mTvRideCost.setVisibility(View.VISIBLE);
        }
        if (mTvRideBike != null && mTvRideBike.getVisibility() != View.VISIBLE){
            mTvRideBike.setVisibility(View.VISIBLE);
        }

        hideDestination();
        mTvAddress.setVisibility(View.GONE);
        layout_top.setBackgroundColor(getResources().getColor(R.color.app_style));
        tvBaseTime.setText(getString(R.string.ridding_pop_time));
        riddingPopDistance.setText(getString(R.string.ridding_pop_distance));
        tvThird.setText(getString(R.string.ridding_pop_save_c));

        tvPrice.setText(data.getR2_RideTime());
        tvPrice.append("分");
        mTvDistance.setText(data.getR1_Distance());
        mTvDistance.append("千米");
        mTvTime.setText(data.getR4_Save());
        mTvTime.append("克");

        mTvRideBike.setText("用车编号：");
        mTvRideBike.append(data.getR6_BikeNo());
        mTvRideCost.setText("预计费用 ：");
        mTvRideCost.append(data.getR3_RideCost());
        mTvRideCost.append(getString(R.string.yuan));

        if (mBtnReserve.getVisibility() != View.VISIBLE){
            mBtnReserve.setVisibility(View.VISIBLE);
        }

        mBtnReserve.setText(R.string.bluetooth_close);
        mBtnReserve.setTag(BUTTON_BLUETOOTH_CLOSE);
        if(!LAYOUT_RIDING.equals(mLayPop.getTag())){
            mLayPop.setTag(LAYOUT_RIDING);
        }
        mLayPop.setVisibility(View.VISIBLE);

    }

    /**
     * mRideMarker appears on the first location fix, mLocMarker on the first fix while not riding,
     * and mCircle on the first nearby response, so any of them may still be null. The
     * NullPointerException catch then skips the remaining steps.
     */
    private void hideRiding() {
        isRiding = false;
        if (LAYOUT_RIDING.equals(mLayPop.getTag())){
            mLayPop.setVisibility(View.GONE);
        }
        addMarkersToMap();
        try {
            mRideMarker.setVisible(false);
            mLocMarker.setVisible(true);
            mCircle.setVisible(true);
        }catch (NullPointerException e){

        }

    }

    /**
     * Tells TimerService to stop, and also stops the service intent through the activity.
     */
    public void stopService() {
        TimerService.stop(getActivity());
        Intent intent = new Intent(getActivity(), TimerService.class);
        getActivity().stopService(intent);
    }


    //获取附近单车
    private void getNearbyBike(final LatLng position) {
        // A null position does nothing, and the request also needs login, userId and a UI
        // delegate. isGetingBike is set before sending, so other callers skip while this request
        // is open; the callback clears it. Each call also refreshes the deposit detail with an
        // empty callback.
        if (position == null) {
            return;
        }
        // The query uses the converted coordinates. The unconverted position is kept for the range
        // circle, which is drawn in map coordinates.
        LatLng tragetLatlng = new GCJ2WGS().delta(position.latitude, position.longitude);
        HttpUIDelegate httpUIDelegate = getHttpUIDelegate();
        if(!checkLogin()||userId==null||httpUIDelegate==null) {
            return;
        }
        isGetingBike = true;
        // 每次刷新自行车时一并刷新押金状态，忽略返回结果
        apiHelper.getDepositDetail(userId, 1,getHttpUIDelegate(), "获取押金详情",new ApiCallback<>());
        apiHelper.getNearby(userId, tragetLatlng.latitude, tragetLatlng.longitude, getHttpUIDelegate(),
                "", new ApiCallback<NearbyBikeModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse httpResponse, NearbyBikeModel nearbyBikeModel) {
                        super.onApiCallback(httpResponse, nearbyBikeModel);
                        if (httpResponse.isSuccessful() && nearbyBikeModel != null) {
                            switch (nearbyBikeModel.code) {
                                case Config.API_CODE_OK:
                                    List<NearbyBikeModel.Data.R1_BikeList> bikeModelList = nearbyBikeModel.getData().getR1_BikeList();
                                    if (bikeModelList != null && bikeModelList.size() > 0) {
                                        if (mBikeManager == null) {
                                            break;
                                        }
                                        if (optionList != null) {
                                            optionList.clear();
                                        }
                                        // Each descriptor is created once and kept in a static
                                        // field. The loops below retry until getBitmap returns a
                                        // bitmap, and each pass replaces the field with a
                                        // descriptor freshly built from the resource.
                                        if (bitmapDescriptorNormal == null) {
                                            bitmapDescriptorNormal =
                                                    BitmapDescriptorFactory.fromResource(R.drawable.camel_bike);
                                        }

                                        Bitmap normal = null;
                                        while (normal == null) {
                                            normal = bitmapDescriptorNormal.getBitmap();
                                            bitmapDescriptorNormal =
                                                    BitmapDescriptorFactory.fromResource(R.drawable.camel_bike);
                                        }


                                        if (bitmapDescriptorGift == null) {
                                            bitmapDescriptorGift =
                                                    BitmapDescriptorFactory.fromResource(R.drawable.camel_bike_gift);
                                        }

                                        Bitmap gift = null;
                                        while (gift == null) {
                                            gift = bitmapDescriptorGift.getBitmap();
                                            bitmapDescriptorGift =
                                                    BitmapDescriptorFactory.fromResource(R.drawable.camel_bike_gift);
                                        }

                                        if (bitmapDescriptorLowPower == null) {
                                            bitmapDescriptorLowPower =
                                                    BitmapDescriptorFactory.fromResource(R.drawable.camel_bike_gift);
                                        }
                                        Bitmap lowPower = null;
                                        while (lowPower == null) {
                                            lowPower = bitmapDescriptorLowPower.getBitmap();
                                            bitmapDescriptorLowPower =
                                                    BitmapDescriptorFactory.fromResource(R.drawable.bike_low_power);
                                        }


                                        // The list has at least one entry here, so
                                        // getMarkOptionsList returns a list rather than null, less
                                        // any entries without a bike number.
                                        optionList = getMarkOptionsList(bikeModelList, bitmapDescriptorGift, bitmapDescriptorNormal, bitmapDescriptorLowPower);
                                        mBikeManager.addBikeOptions(optionList);
                                    } else {
                                        toastNoBike();
                                        mBikeManager.clearBike();
                                    }
                                    break;
                                default:
                                    toastNoBike();
                                    mBikeManager.clearBike();
                                    break;
                            }
                        }

                        // Runs after every response, failed ones included. The spinner stops
                        // unless its minimum display time is still running, the in-flight flag is
                        // cleared, and the range circle is created on first use or moved to the
                        // queried position.
                        isRefresh = false;
                        if (!showRefresh) {
                            stopRefresh();
                        }
                        isGetingBike = false;
                        if (mCircle == null) {
                            addCircle(position, RADIUS); //添加圆
                        } else {
                            mCircle.setCenter(position);
                            mCircle.setRadius(RADIUS);
                        }
                    }
                }

        );
    }

    /**
     * Builds Bike objects from the server list. Each position is converted with
     * GCJ2WGS.gps84_To_Gcj02, the gift flag is true for any hasGift other than "0", and
     * destination codes are mapped to names by getDestination.
     */
    private ArrayList<Bike> getBikeList(List<NearbyBikeModel.Data.R1_BikeList> bikeModelList) {
        ArrayList<Bike> gdList = new ArrayList<>();
        for (int i = 0; i < bikeModelList.size(); i++) {
            List<String> destination = getDestination(bikeModelList.get(i).getDestination());
            LatLng latLng = GCJ2WGS.gps84_To_Gcj02(bikeModelList.get(i).getLatitude(), bikeModelList.get(i).getLongitude());
            Bike bike = new Bike(bikeModelList.get(i).getBikeNo(), latLng, !bikeModelList.get(i).getHasGift().equals("0"), destination, bikeModelList.get(i).getPower());
            gdList.add(bike);
        }
        return gdList;
    }


    /**
     * Null or empty input gives null. Icon choice: a power below 20 takes the low-power icon
     * first; next, any hasGift other than "0" (null included) takes the gift icon; otherwise the
     * normal icon. A power that does not parse stays at 50, so it never counts as low. For
     * example, power "15" with hasGift "1" gives the low-power icon, and power "x" with hasGift
     * "1" gives the gift icon.
     */
    private static ArrayList<MarkerOptions> getMarkOptionsList(List<NearbyBikeModel.Data.R1_BikeList> bikeModelList,
                                                               BitmapDescriptor bitmapDescriptorGift,
                                                               BitmapDescriptor bitmapDescriptorNormal,
                                                               BitmapDescriptor bitmapDescriptorLowPower) {
        if (bikeModelList == null) {
            return null;
        }
        ArrayList<MarkerOptions> gdList = new ArrayList<>(bikeModelList.size());
        if (bikeModelList.size() <= 0){
            return null;
        }
        for (int i = 0; i < bikeModelList.size(); i++) {
            NearbyBikeModel.Data.R1_BikeList bike = bikeModelList.get(i);

            int power = 50;

            try {
                power = Integer.parseInt(bike.getPower());

            }catch (NumberFormatException e){
                Log.i(TAG, "getMarkOptionsList: ");
            }

            MarkerOptions markerOptions = new MarkerOptions();

            String bikeNo = bike.getBikeNo();

            markerOptions.title(bikeNo)
                    .icon(power<20?bitmapDescriptorLowPower: !"0".equals(bike.getHasGift()) ? bitmapDescriptorGift : bitmapDescriptorNormal)
                    .position(GCJ2WGS.gps84_To_Gcj02(bike.getLatitude(), bike.getLongitude()))
                    .setFlat(true).anchor(0.5f, 1.0f).infoWindowEnable(false);//设置不弹出气泡
            // Only gift bikes whose destination is not "0" get the destination codes as a snippet.
            // onMarkerClick shows the destination row only when a snippet exists.
            if (!"0".equals(bike.getHasGift()) && !"0".equals(bike.getDestination())) {
                markerOptions.snippet(bike.getDestination());
            }

            // Entries without a bike number are dropped, because onMarkerClick and
            // getReserveMarkerNo use the title as the bike number.
            if(bikeNo!=null)
                gdList.add(markerOptions);
            else Log.e("mtag","getMarkOptionsList bikeNumber == null ");
        }

        return gdList;
    }


    /**
     * Splits a comma list of codes and maps each code with getDes; for example, "1,3" gives bus
     * stop and school (公交站, 学校). A code outside 1 to 5 maps to an empty string, and a non-numeric
     * code makes Integer.parseInt throw NumberFormatException.
     */
    private List<String> getDestination(String destination) {
        List<String> list = new ArrayList<>();
        String des = "";
        if (destination.indexOf(",") == -1) {
            des = getDes(destination);
            list.add(des);
        } else {
            String[] strings = destination.split(",");
            for (int i = 0; i < strings.length; i++) {
                des = getDes(strings[i]);
                list.add(des);
            }
        }
        return list;
    }

    private String getDes(String destination) {
        String des = "";
        int i = Integer.parseInt(destination);
        switch (i) {
            case 1:
                des = "公交站";
                break;
            case 2:
                des = "地铁站";
                break;
            case 3:
                des = "学校";
                break;
            case 4:
                des = "医院";
                break;
            case 5:
                des = "银行";
                break;
        }
        return des;
    }

    /**
     * Registered here and unregistered in onDestroy, so bus events arrive for the fragment's whole
     * life, not only while it is visible.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventUtil.register(this);
    }

    /**
     * Location stops while the fragment is paused, and onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if(mLocationTask != null) {
            mLocationTask.stopLocate();
        }
    }

    /**
     * The shown bike number is saved under "book_number" only while a booking is live, and
     * onCreateView later passes it to checkBook. Setting isSaveInstance keeps onDestroy from
     * deleting it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mMapView.onSaveInstanceState(savedInstanceState);
        String bookNumber = mTvReserveBike.getText().toString();
        if (bookNumber != null && isBook()){
            mAcache.put("book_number", bookNumber);
        }
        isSaveInstance = true;
    }

    /**
     * Teardown order: the map is destroyed and cleared, then the sensor, timer service, location
     * client and bus subscription are released. Pending handler runnables are removed because they
     * would move the camera of a map that is now null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mAmap.clear();
        mAmap = null;
        if (mSensorHelper != null){
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        stopService();//停止计时服务
        mLocationTask.stopLocate();
        mLocationTask.onDestroy();// 销毁定位client及定位参数。
        mLocationTask = null;
        EventUtil.unregister(this);
        handlerRefresh.removeCallbacksAndMessages(null);

        // With no save since the last resume, this counts as a real close and the saved bike
        // number is removed. After a save, the number survives for the recreated fragment.
        if (!isSaveInstance){//保存状态 没调用
            if(mAcache.getAsString("book_number") != null){
                mAcache.remove("book_number");
            }
        }
        hideDialog();
        if (dialog !=null) dialog.dismiss();
        if (customDialogReserveLimit != null) customDialogReserveLimit.dismiss();
        if(mDialog!=null)
            mDialog.dismiss();

    }

    /**
     * 开启刷新周边车辆 (开启刷新动画，refresh_time 后停止； 刷新成功时停止）
     */
    private void startRefresh() {
        // The first call starts the spinner, schedules the end of its minimum display time, checks
        // the ride state and loads bikes around the start point. While a refresh is open, later
        // calls do nothing except one reload after a finished ride, which also clears haGonFinish.
        if (!isRefresh) {
            isRefresh = true;
            showRefresh = true;
            handlerRefresh.sendEmptyMessageDelayed(0, getResources().getInteger(R.integer.refresh_time));
            mIvRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progressbar_rotate));
            if (!isChecking) {
                checkRideState();//刷新时 检查骑行状态
            }
            if (mStartPosition != null && !isGetingBike){
                getNearbyBike(mStartPosition);
            }else {
                Log.e("mtag",logPath+"无法获取附近单车   mStartPosition!=null    ?   "+(mStartPosition == null ? false : true)+"    isGetingBike?   "+isGetingBike);
            }
        } else {
            if (haGonFinish){//骑行完毕
                if (mStartPosition != null && !isGetingBike){
                    getNearbyBike(mStartPosition);
                }
                haGonFinish = false;
            }

        }
    }

    private void stopRefresh() {
        mIvRefresh.clearAnimation();
    }



    private void addMarkersToMap() {
        // The 0,0 position is only a seed: the callee moves the pin to the view center by pixels
        // right afterwards.
        addMarkersToMap(0,0);
    }

    /**
     * 添加起点标志至地图
     */
    private void addMarkersToMap(double lat, double lon) {
        // Skipped while a route is drawn. The pin is created once and then held at the map view's
        // center by pixels, so it marks the camera target that onCameraChangeFinish stores as
        // mStartPosition. A z-index of 100 keeps it above the bike markers, and it takes no clicks
        // and shows no info window.
        if (isRoute){
            return;
        }
        //自定义起点标志
        if ( mPositionMark == null){
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.setFlat(true);//平贴
            markerOption.title(START_POSITION_MARKER_FLAG);
            markerOption.anchor(0.5f, 1.0f);
            markerOption.position(new LatLng(lat, lon));
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.location_start)));

            mPositionMark = mAmap.addMarker(markerOption);
        }
        mPositionMark.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        mPositionMark.setZIndex(100f);
        mPositionMark.setClickable(false);
        mPositionMark.setInfoWindowEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_service:  //客服面板
                if (checkLogin()) {
                    dialog.show();
                }else {
                    toast("请登录后再试");
                }
                break;
            case R.id.iv_gift:  //跳转到礼品
                gotoGift();
                break;
            // Refresh is refused while riding, while logged out (login opens instead) or while
            // booked. Any old route is removed and the camera returns to the last start point
            // before startRefresh runs. refreshClicked makes an empty result produce a toast.
            case R.id.iv_refresh: //刷新周边单车
                if (isRiding) {
                    toast(getString(R.string.riding));
                    return;
                }
                if (!checkLogin()) {//未登录
                    goToLogin(true);
                    return;
                }
                if (isBook()) {//有预约
                    toast(getString(R.string.cancel_reserve));
                    return;
                }
                if (mAmap != null){
                    if (mWalkRouteResult != null){//以前有路线规划结果
                        walkRouteOverlay.removeFromMap();
                        isRoute = false;//删除路线
                        addMarkersToMap();
                    }
                    moveToStartPosition();//移动到上次的起点
                    cancelRoute();
                }
                refreshClicked = true;
                startRefresh();//开启刷新
                break;
            case R.id.layout_scancode: //扫码
                // The lock blocks further taps for doubleClickDelay. A logged-out user gets the
                // login screen. Cached status "2" (no ride) runs checkCanUse; an absent or "0"
                // status asks the server and stops there; "1" shows a toast and reshows the ride
                // panel if it was hidden. A tap during the lock returns without action.
                if(!isclicked){
                    isclicked = true;
                    normalHandler.sendEmptyMessageDelayed(preventDoubleClick, doubleClickDelay);
                    if (TextUtils.isEmpty(token)) {// 未登录
                        startActivity(new Intent(getActivity(), LoginActivity_.class));
                        break;
                    }
                    if ("2".equals(mAcache.getAsString("riding_status"))) {// 无骑行记录(骑行状态 值为2时)
                        checkCanUse();//检查用户是否可以骑行
                        break;
                    }else {
                        String status = mAcache.getAsString("riding_status");//有骑行记录
                        if (status == null || "0".equals(status)){//状态未知
                            if (!isChecking){
                                checkRideState();
                            }
                            return;
                        }
                        else if ("1".equals(status)){
                            toast(getString(R.string.riding));
                            if(LAYOUT_RIDING.equals(mLayPop.getTag()) && mLayPop.getVisibility() != View.VISIBLE){
                                mLayPop.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    break;
                }
                return;
            case R.id.btn_reserve: //预约,或骑行中蓝牙关锁
                // In riding mode the button settles over Bluetooth. Otherwise a route must exist:
                // the bike at its target is looked up among the on-screen markers and, if found,
                // reserved with the route's start and end.
                if(BUTTON_BLUETOOTH_CLOSE.equals(v.getTag())){//蓝牙关锁
                    bluetoothClose();
                    return;
                }
                if (mWalkRouteResult != null){
                    LatLonPoint end = mWalkRouteResult.getTargetPos();
                    LatLonPoint start = mWalkRouteResult.getStartPos();
                    if (mAmap != null){
                        String bikeNumber = getReserveMarkerNo(end);
                        if (!TextUtils.isEmpty(bikeNumber)){
                            if (address != null){
                                mTvAddress.setText(address);
                            }
                            mTvReserveBike.setText(bikeNumber);
                            reserveBike(bikeNumber, start, end);//预约
                        }
                    }
                }

                break;
            case R.id.btn_login:  //登录
                startActivity(new Intent(getActivity(), LoginActivity_.class));
                break;
            case R.id.btn_cancel_book:
                // Each tap builds a new dialog that replaces mDialog. Only the confirm button
                // cancels the booking, and it does not finish the activity.
                mDialog = new MyCustomDialog(getActivity(), new String[]{"取消", "确定"},
                        "取消预定", "每天可预约3次，确认取消么？", new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View view) {
                        switch (view.getId()) {
                            case R.id.btn_confirmd:
                                cancelBook();
                                break;
                        }
                    }
                });
                mDialog.show();
                break;
            case R.id.iv_my_position://我的位置
                // Refused while booked. During a ride, the route is still removed but the start
                // pin is not restored.
                if (isBook()){
                    toast("请先取消预约");
                    return;
                }
                if (mAmap != null){
                    if (mWalkRouteResult != null){//以前有路线规划结果
                        walkRouteOverlay.removeFromMap();
                        isRoute = false;//删除路线
                        if (!isRiding){
                            addMarkersToMap();
                        }
                    }
                    moveToMyPosition();
                    cancelRoute();
                }
                break;
        }
    }

    /**
     * 蓝牙  关锁
     */
    private void bluetoothClose(){
        // Settlement starts only when the user is logged in and riding, both numbers are known,
        // and Bluetooth is present and enabled. Otherwise the first matching error is shown, in
        // this order: no adapter, adapter off, missing number. A missing number also reconnects to
        // TimerService. Other failures, such as not riding, show nothing.
        if(checkLogin()&&isRiding&&!TextUtils.isEmpty(bikeNumber)&&!TextUtils.isEmpty(orderNumber)
                &&BluetoothAdapter.getDefaultAdapter()!=null&&BluetoothAdapter.getDefaultAdapter().isEnabled()){
            getMac();
        }else if(BluetoothAdapter.getDefaultAdapter()==null){
            toast(ERROR_NOT_SUPPORT_BLUETOOTH);
        }else if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            toast(ERROR_BLUETOOTH_NOT_OPEN);
        }else if(bikeNumber==null|| orderNumber==null){
            toast(ERROR_BIKENUM_NULL);
            TimerService.getConnet(getActivity());
        }
    }

    /**
     * 确定是否能使用
     */
    private void checkCanUse(){
        // Requires userId, token and a UI delegate. The user state and refund type are cached
        // under "0" and "refund_type" only when the state differs from the cached one. State "1"
        // with refund "3", or state "3", may ride. State "1" with refund "1", or state "2", goes
        // to identity verification. Refund "2" blocks with a dialog, and any other state is shown
        // as a toast.
        HttpUIDelegate uiDelegate = getHttpUIDelegate();
        if (userId == null || uiDelegate == null || token == null){
            return;
        }
        apiHelper.getUserStatus(userId, uiDelegate, "", new ApiCallback<UserStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, UserStatusModel userStatusModel) {
                if (httpResponse.isSuccessful()){
                    if (userStatusModel == null) {
                        return ;
                    }
                    switch (userStatusModel.code) {
                        case Config.API_CODE_OK:
                            userStatusModel.getData().getR7_foregift();
                            String refund = userStatusModel.getData().getR2_RefundType();
                            String state = userStatusModel.getData().getR1_Status();
                            boolean canUse = false;
                            if (!state.equals(mAcache.getAsString("0"))) {
                                mAcache.put("0", state);//保存状态,推送用
                                if ("1".equals(state)) {
                                    mAcache.put("refund_type", refund);
                                } else {
                                    mAcache.remove("refund_type");
                                }
                            }
                            if ("1".equals(state)) {
                                if ("1".equals(refund)) {
                                    goToVerify();//去实名认证
                                } else if ("2".equals(refund)) {
                                    dialogMsg("退押金中不能用车");
                                } else if ("3".equals(refund)){
                                    canUse = true;
                                }
                            } else if ("2".equals(state)) {
                                goToVerify();//去实名认证
                            } else if ("3".equals(state)){
                                canUse = true;
                            } else toast("userState=" + state);
                            if (canUse) {
                                // A balance of 0 still opens the scanner, while -0.5 opens
                                // recharge instead. A non-numeric balance makes Float.parseFloat
                                // throw.
                                float balance = Float.parseFloat(userStatusModel.getData().getR3_Balance());
                                if (balance >= 0) {//跳转到扫码页
                                    // Any active booking is cancelled before scanning. exiting() is
                                    // true only after the back key was used during a booking, and
                                    // in that case the activity is finished afterwards.
                                    if(isBook()){//如果有预约
                                        cancelBook(exiting());//取消预约
                                    }
                                    if (LAYOUT_RESERVE.equals(mLayPop.getTag()) && mLayPop.getVisibility() == View.VISIBLE) {//泡泡在显示
                                        Log.e("mTag",logPath+"mLayReserve visible");
                                        mLayPop.setVisibility(View.GONE);//消除泡泡
                                    }
                                    goToScan();
                                } else {
                                    toast(getString(R.string.no_enouth_money));
                                    startActivity(new Intent(getActivity(), RechargeActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                }
                            }
                            break;
                        default:
                            toast(userStatusModel.codeMsg);
                            break;
                    }
                }
            }
        });
    }
    void goToVerify() {
        toast(R.string.no_veriyfy);
        startActivity(new Intent(getAppActivity(), IdentityVerifyActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }



    /**
     * Reports isExiting, which only the back-key handler sets.
     */
    private boolean exiting() {
        return isExiting;
    }

    /**
     * Built once and reused. Confirming cancels the booking and, when the back key opened the
     * dialog, finishes the activity.
     */
    private void showCancelDialog(){
        if (mDialog == null){
            mDialog = new MyCustomDialog(getActivity(), new String[]{"取消", "确定"},
                    "取消预定", "每天可预约3次，确认取消么？", new MyCustomDialog.OnCustomDialogListener() {
                @Override
                public void back(View view) {
                    switch (view.getId()) {
                        case R.id.btn_confirmd:
                            cancelBook(exiting());//取消预约
                            break;
                    }
                }
            });
        }
        mDialog.show();
    }

    /**
     * 跳转到扫码页
     */
    private void goToScan() {
        startActivity(new Intent(getActivity(), MipcaCaptureActivity.class).putExtra("source", "main"));
    }

    private void goToLogin(boolean flag) {
        Intent intent = new Intent(getAppActivity(), LoginActivity_.class);
        if(flag)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 查找车辆标记
     *
     * @param endPosition
     * @return
     */
    private String getReserveMarkerNo(LatLonPoint endPosition) {
        // Scans the markers on screen and returns the title of the first one whose position,
        // rounded to six decimals, equals the route target exactly. DecimalFormat rounds
        // half-even, so a latitude of 30.1234567 becomes 30.123457. No markers or no match gives
        // null, and onClick then reserves nothing.
        List<Marker> markerList = mAmap.getMapScreenMarkers();
        if (markerList == null || markerList.size() == 0) {
            return null;
        }
        for (Marker marker : markerList) {
            String lat = new DecimalFormat("#.000000").format(marker.getPosition().latitude);
            String lon = new DecimalFormat("#.000000").format(marker.getPosition().longitude);
            if (Double.valueOf(lat) == endPosition.getLatitude()
                    && Double.valueOf(lon) == endPosition.getLongitude()) {
                return marker.getTitle();
            }
        }
        return null;
    }

    /**
     * 预约
     */
    private void reserveBike(final String bikeNumber, final LatLonPoint startPosition, final LatLonPoint endPosition) {
        // Confirmation comes first. On confirm, the server returns the expiry in seconds. It is
        // stored in milliseconds, together with the route ends, as a BookRoute under "book_flag",
        // and the countdown runs for the time remaining. For example, an expiry of 1000 s with the
        // clock at 400000 ms gives a 600000 ms (10 minute) countdown.
        customDialogReserveLimit = new MyCustomDialog(getActivity(), new String[]{"取消", "确定"},
                "提示信息", getString(R.string.reserve_limit),
                new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View view) {
                        switch (view.getId()) {
                            case R.id.btn_confirmd:// 点击 确认
                                if (userId == null || bikeNumber == null || token == null) {
                                    return;
                                }
                                apiHelper.reserveBike(userId, bikeNumber, getHttpUIDelegate(), "预约中",
                                        new ApiCallback<ReserveModel>() {
                                            @Override
                                            protected void onApiCallback(HttpResponse httpResponse, ReserveModel reserveModel) {
                                                super.onApiCallback(httpResponse, reserveModel);
                                                if (httpResponse.isSuccessful()) {
                                                    if (reserveModel == null) {
                                                        return;
                                                    }
                                                    switch (reserveModel.code) {
                                                        case Config.API_CODE_OK:
                                                            if (reserveModel == null) return;
                                                            Long orderTime = reserveModel.getData().getR1_Timestamp();//订单过期时间
                                                            mAcache.put("book_flag", new BookRoute(bikeNumber, startPosition.getLatitude(), startPosition.getLongitude(),
                                                                    endPosition.getLatitude(), endPosition.getLongitude(), orderTime * 1000));
                                                            mCvCountdownView.start(orderTime * 1000 - System.currentTimeMillis());
                                                            mLayReserve.setVisibility(View.GONE);
                                                            mLayCountDown.setVisibility(View.VISIBLE);
                                                            break;
                                                        default:
                                                            toast(reserveModel.codeMsg);
                                                            break;
                                                    }
                                                }
                                            }
                                        });
                                break;
                            case R.id.btn_canceld: //点击 取消
                                customDialogReserveLimit.dismiss();
                                break;
                        }
                    }
                });
        customDialogReserveLimit.show();
    }

    /**
     * Called from onCreateView; location results arrive in onLocationGet.
     */
    private void initLocation() {
        mLocationTask = new LocationTask(getActivity());
        mLocationTask.setOnLocationGetListener(this);
    }

    private void cancelRoute() {
        // Hides the panel only in reserve mode and only when it is visible; the riding panel
        // stays.
        if (LAYOUT_RESERVE.equals(mLayPop.getTag()) && mLayPop.getVisibility() == View.VISIBLE) {//泡泡在显示
            popDismiss();
        }
    }

    private void cancelBook() {
        cancelBook(false);
    }

    /**
     * 取消预约
     * @param finish
     */
    private void cancelBook(final boolean finish) {
        // Does nothing while userId is null. With finish set, the response is not checked: the
        // countdown stops, the booking is removed and the activity finishes, unless it is already
        // destroyed. Without finish, the local booking is cleared only on API_CODE_OK, after which
        // the route is removed and the camera returns to the user.
        if(userId==null) return;
        apiHelper.cancelBook(userId, getHttpUIDelegate(), "加载中", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, BaseDTOModel baseDTOModel) {
                super.onApiCallback(httpResponse, baseDTOModel);
                if(finish) {
                    if(!getActivity().isDestroyed()) {
                        mCvCountdownView.stop();
                        mAcache.remove("book_flag");
                        getActivity().finish();
                    }
                    return;
                }else{
                    if (httpResponse.isSuccessful()) {
                        if (baseDTOModel == null) return;
                        switch (baseDTOModel.code) {
                            case Config.API_CODE_OK:
                                mCvCountdownView.stop();
                                mAcache.remove("book_flag");
                                mLayCountDown.setVisibility(View.GONE);
                                mLayReserve.setVisibility(View.VISIBLE);
                                if (mAmap != null){
                                    if (mWalkRouteResult != null){//以前有路线规划结果
                                        walkRouteOverlay.removeFromMap();
                                        isRoute = false;//删除路线
                                        isreserving = false;
                                        List<Marker> markerList = mAmap.getMapScreenMarkers();
                                        for (Marker marker: markerList){
                                            if(marker.getTitle().equals("起点")){
                                                mPositionMark = marker;
                                            }
                                        }
                                    }

                                    moveToMyPosition();
                                    cancelRoute();
                                }
                                break;
                            default:
                                toast(baseDTOModel.codeMsg);
                                break;
                        }
                    }
                }
            }
        });
    }


    /**
     * onLocationGet uses mCallback without a null check, so the host activity has to implement
     * OnFragmentListener. If the cast fails, mCallback stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            mCallback = (OnFragmentListener) context;
        }catch (Exception e){

        }
    }

    /**
     * On each fix, the address and position are stored and the address goes to the host, with 未知位置
     * (unknown location) for an empty one. The ride marker is made once, hidden. While riding, the
     * camera and ride marker follow the user and the start pin hides. Otherwise the first fix
     * creates the location marker, links it to the sensor helper and loads bikes unless booked.
     * Later fixes move the marker, recenter the camera and reload bikes unless a load is open.
     */
    @Override
    public void onLocationGet(PositionEntity position) {
        address = position.address;
        if (mTvAddress != null){
            mTvAddress.setText(address);
        }
        myPosition = new LatLng(position.latitue, position.longitude);
        mCallback.address(TextUtils.isEmpty(position.address)?"未知位置":position.address);
        if (mRideMarker == null){
            addRidingMarker(myPosition);
            mRideMarker.setVisible(false);
        }
        if (isRiding){
            moveToMyPosition();//将自己移动到车
            mRideMarker.setPosition(myPosition);
            mRideMarker.setVisible(true);
            if(mPositionMark != null && mPositionMark.isVisible())
                mPositionMark.setVisible(false);
        }else {
            if(mPositionMark != null && !mPositionMark.isVisible())
                mPositionMark.setVisible(true);
            if (!mFirst) {
                mFirst = true;
                addMarker(myPosition);
                mSensorHelper.setCurrentMarker(mLocMarker);
                if(isBook()){
                    return;
                }
                if(!isGetingBike) {
                    getNearbyBike(myPosition);
                }
            } else {
                if (mLocMarker != null) {
                    mLocMarker.setPosition(myPosition);
                    moveToMyPosition();
                }
                if(!isGetingBike) {
                    getNearbyBike(myPosition);
                }
            }
        }
    }

    public boolean isBook(){
        return isBook(mAcache,logPath);
    }

    /**
     * Reads the expiry stored under "book_flag", in any of four shapes, and reports a booking as
     * live while that expiry lies in the future. A BookRoute holds milliseconds, and a String is
     * parsed as milliseconds. A ReserveModel's timestamp is used as stored, and a
     * CheckReserveModel's seconds are multiplied by 1000. No entry, another type or an unparseable
     * string leaves 0, which reads as no booking.
     */
    public static boolean isBook(ACache cache,String logPath){
        Object o = cache.getAsObject("book_flag");
        long timeStamp = 0;
        if (o != null){
            if (o instanceof BookRoute) {
                BookRoute bookRoute = (BookRoute) o;
                timeStamp = bookRoute.getTimeStamp();
            }else if(o instanceof String){
                try{
                    timeStamp = Long.parseLong((String)o);
                }catch (NumberFormatException e){

                }
            }else if(o instanceof ReserveModel){
                timeStamp = ((ReserveModel)o).getData().getR1_Timestamp();
            }else if(o instanceof CheckReserveModel){
                timeStamp = ((CheckReserveModel)o).getData().getR4_Timestamp() * 1000;
            }
        }
        return timeStamp > System.currentTimeMillis();
    }
    /**
     * A null bike number means nothing was saved, so nothing is checked. Otherwise the server is
     * asked for the current booking. A live booking is cached as the whole CheckReserveModel and
     * drawn; an expired one or an error code restores the start pin.
     */
    private void checkBook(final String bikeNum){
        if(bikeNum==null){
            return;
        }
        String book = mAcache.getAsString("book_flag");
        if (book != null && (Object) book instanceof CheckReserveModel) {//预约了单车，即没取车
            showBookRoute((CheckReserveModel) (Object) book, bikeNum);
            Log.e("mtag",logPath+"! o instanceof BookRoute");
        }
        HttpUIDelegate uiDelegate = getHttpUIDelegate();
        if (userId == null || uiDelegate == null)return;
        apiHelper.checkReserve(userId, getHttpUIDelegate(), "", new ApiCallback<CheckReserveModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, final CheckReserveModel checkResModel){
                super.onApiCallback(httpResponse, checkResModel);
                if (httpResponse.isSuccessful()){
                    if (checkResModel == null) {
                        return;
                    }
                    switch (checkResModel.code) {
                        case Config.API_CODE_OK:
                            Long orderTime = checkResModel.getData().getR4_Timestamp();
                            if (orderTime * 1000 > System.currentTimeMillis()) {
                                mAcache.put("book_flag",checkResModel);
                                showBookRoute(checkResModel, bikeNum);
                            } else addMarkersToMap();
                            break;
                        default:
                            addMarkersToMap();
                            break;
                    }
                }
            }
        });
    }
    /**
     * Acts only while the booking is live. The target comes from the latitude and longitude
     * strings in the response, which Double.parseDouble must accept. The address is looked up, the
     * route searched again, the panel shown in reserve mode and the countdown started for the time
     * left.
     */
    private void showBookRoute(CheckReserveModel checkRes, String bikeNum){
        Long orderTime = checkRes.getData().getR4_Timestamp();
        if (orderTime * 1000 > System.currentTimeMillis()) {
            mEndPosition = new LatLng(Double.parseDouble(checkRes.getData().getR2_Latitude()), Double.parseDouble(checkRes.getData().getR3_Longitude()));
            mRegeocodeTask.search(mEndPosition.latitude, mEndPosition.longitude);
            if (mWalkRouteResult != null) {
                walkRouteOverlay.removeFromMap();
            }
            searchWalkResult();//重新规划路线
            if (mLayPop.getVisibility() != View.VISIBLE && LAYOUT_RESERVE.equals(mLayPop.getTag())) {//泡泡不在显示
                mLayPop.setVisibility(View.VISIBLE);//显示泡泡
            }

            if (mTvReserveBike != null && bikeNum != null) {
                mTvReserveBike.setText(bikeNum);
            }
            if (address != null) {
                mTvAddress.setText(address);
            }
            mCvCountdownView.start(orderTime * 1000 - System.currentTimeMillis());
            mLayReserve.setVisibility(View.GONE);
            mLayCountDown.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 根据位置，画一个圆形范围
     */
    private void addCircle(LatLng latLng, double radius) {
        // Doubles the given radius, so a RADIUS of 1000 m draws a circle with a 2000 m radius. The
        // circle is kept in mCircle and later moved rather than redrawn.
        if(latLng==null) return;

        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latLng);
        options.radius(radius * 2);
        mCircle = mAmap.addCircle(options);
    }

    /**
     * Created once and anchored at its center, so the dot sits on the fix; later fixes only move
     * it.
     */
    private void addMarker(LatLng latlng) {
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_map_gps);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.title(LOCATION_MARKER_FLAG);
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = mAmap.addMarker(options);
        mLocMarker.setInfoWindowEnable(false);
        mLocMarker.setClickable(false);
    }
    /**
     * Bike icon anchored at bottom center, so its lower tip points at the user during a ride. It
     * shares the location marker's title.
     */
    private void addRidingMarker(LatLng latlng) {
        BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.drawable.camel_bike);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.title(LOCATION_MARKER_FLAG);
        options.anchor(0.5f, 1.0f);
        options.position(latlng);
        mRideMarker = mAmap.addMarker(options);
        mRideMarker.setInfoWindowEnable(false);
        mRideMarker.setClickable(false);
    }

    /**
     * Loading dialog, made lazily and reused. onWalkRouteSearched and onDestroy dismiss it.
     */
    public void showDialog() {
        if (customAlertDialog == null) {
            customAlertDialog = new CustomAlertDialog(getActivity(), "加载中");
        }
        customAlertDialog.show();
    }

    public void hideDialog() {
        if (customAlertDialog != null) {
            customAlertDialog.dismiss();
        }
    }

    /**
     * 显示泡泡
     */
    public void popShow() {
        // Switches the panel to reserve mode: it retags the panel and the button, relabels
        // distance and walk time, shows the address, and hides the ride cost and bike number. The
        // panel then slides down into place from above over 1000 ms, and fillAfter keeps it at the
        // end position.
        if (!LAYOUT_RESERVE.equals(mLayPop.getTag())) {//骑行状态,预约泡泡
            mLayPop.setTag(LAYOUT_RESERVE);
            mBtnReserve.setText(getString(R.string.reserve_button));
            mBtnReserve.setTag(BUTTON_RESERVE);
        }
        if (mTvAddress.getVisibility() != View.VISIBLE){
            mTvAddress.setVisibility(View.VISIBLE);
        }
        riddingPopDistance.setText(getString(R.string.distance_start_location));
        tvThird.setText(R.string.walk_time);
        layout_top.setBackgroundResource(R.color.app_bg);
        if (mTvRideCost != null && mTvRideCost.getVisibility() == View.VISIBLE){
            mTvRideCost.setVisibility(View.GONE);
        }
        if (mTvRideBike != null && mTvRideBike.getVisibility() == View.VISIBLE){
            mTvRideBike.setVisibility(View.GONE);
        }
        if (mLayPop.getVisibility() != View.VISIBLE) {
            mLayPop.setVisibility(View.VISIBLE);
        } //显示泡泡
        TranslateAnimation animation = new TranslateAnimation(0.0f,
                0.0f, -DisplayUtil.dip2px(getActivity(), mLayPop.getHeight()), 0.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mLayPop.startAnimation(animation);
    }

    /**
     * 隐藏泡泡
     */
    public void popDismiss() {
        // Slides the panel up over 1000 ms and sets it GONE in onAnimationEnd. The listener is
        // attached after startAnimation but before the first frame is drawn, so its end callback
        // still runs.
        TranslateAnimation animation = new TranslateAnimation(0.0f,
                0.0f, 0.0f, -DisplayUtil.dip2px(getActivity(), mLayPop.getHeight()));
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mLayPop.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayPop.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void moveToStartPosition() {
        moveToStartPosition(ZOOM);
    }
    /**
     * Blocks moveToMyPosition for 3 s, even when mStartPosition is null and the camera stays put.
     * OnSelectItem passes zoom 20; the other callers pass ZOOM (15).
     */
    private void moveToStartPosition(int z) {
        canmove = false;
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                canmove= true;
            }
        }, 3000);
        if (mStartPosition != null) {
            mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(mStartPosition, z, 0, 0)));
        }
    }


    /**
     * Skipped while moveToStartPosition's 3 s block holds, or before the first fix.
     */
    private void moveToMyPosition(int z) {
        if(!canmove)
            return;
        if (myPosition != null) {
            mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(myPosition,
                            z, 0, 0)));
        }
    }

    private void moveToMyPosition(){
        moveToMyPosition(ZOOM);
    }

    /**
     * Reads the token fresh from preferences on each call, unlike the token field, which only
     * changes when showLoginBtn runs.
     */
    public boolean checkLogin() {
        return !TextUtils.isEmpty(userPreferences.accessToken().get());
    }

    @Override
    public void onRegecodeGet(PositionEntity positionEntity) {
        // Applies the address only when its coordinates equal mEndPosition exactly, so a lookup
        // for an earlier target that finishes late leaves the panel alone. An empty address shows
        // 未知位置.
        if (mEndPosition != null && positionEntity.latitue == mEndPosition.latitude &&
                positionEntity.longitude == mEndPosition.longitude) {

            if (!TextUtils.isEmpty(positionEntity.address))
                mTvAddress.setText(positionEntity.address);
            else mTvAddress.setText("未知位置");
        }
    }

    /**
     * Runs once the map is ready. Logged in with cached ride status "1", it enters ride mode the
     * way an unlock would; any other non-empty status loads bikes around the user. With no status,
     * a cached BookRoute that is still live restores the countdown and route from its stored ends,
     * an expired one restores the pin, and no cached booking asks the server. A logged-out user
     * gets the pin.
     */
    @Override
    public void onMapLoaded() {
        //地图加载完成，获取附近车辆
        if (checkLogin()){ //是否已经登录
            String riding_status = mAcache.getAsString("riding_status");//是否处于骑行状态
            if (!TextUtils.isEmpty(riding_status)){
                if (riding_status.equals("1")){
                    getLockStatus("unlocking_success");//骑行中
                }else {
                    if(myPosition != null){
                        getNearbyBike(myPosition);//获取 附近车辆
                    }else{
                        Log.e("mtag",logPath+"获取失败 position == null ");
                    }
                }
            }else {
                Object book = mAcache.getAsObject("book_flag");
                BookRoute bookRoute = book instanceof BookRoute ? (BookRoute) book : null;
                if (bookRoute != null){//预约了单车，即没取车
                    long orderTime = bookRoute.getTimeStamp();
                    if (orderTime > System.currentTimeMillis()) {
                        mCvCountdownView.start(bookRoute.getTimeStamp() - System.currentTimeMillis());
                        mStartPosition = new LatLng(bookRoute.getmStartlatitue(), bookRoute.getmStartlongitude());
                        mEndPosition = new LatLng(bookRoute.getmTargetlatitue(), bookRoute.getmTargetlongitude());
                        searchWalkResult();
                        showDialog();
                    } else {
                        addMarkersToMap();
                    }
                }else{
                    apiHelper.checkReserve(userId, getHttpUIDelegate(), "", new ApiCallback<CheckReserveModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse httpResponse, CheckReserveModel checkResModel) {
                            super.onApiCallback(httpResponse, checkResModel);
                            if (httpResponse.isSuccessful()){
                                if (checkResModel == null) {
                                    return ;
                                }
                                switch (checkResModel.code) {
                                    case Config.API_CODE_OK:
                                        Long orderTime = checkResModel.getData().getR4_Timestamp();
                                        if (orderTime * 1000 > System.currentTimeMillis()){
                                            // A live booking is stored as its expiry, a string of
                                            // milliseconds, which isBook parses.
                                            mAcache.put("book_flag", String.valueOf(orderTime * 1000));
                                            mEndPosition = new LatLng(Double.parseDouble(checkResModel.getData().getR2_Latitude()), Double.parseDouble(checkResModel.getData().getR3_Longitude()));
                                        }else {
                                            addMarkersToMap();
                                        }
                                        break;
                                    default:
                                        addMarkersToMap();
                                        break;
                                }
                            }
                        }
                    });
                }

            }
        }else {
            addMarkersToMap();
        }
    }


    /**
     * 开始搜索路径规划方案
     */
    public void searchWalkResult() {

        // Needs both ends. The search runs asynchronously, and its result arrives in
        // onWalkRouteSearched.
        if (mStartPosition == null) {
            return;
        }
        if (mEndPosition == null) {
            return;
        }

        final LatLonPoint mStartPoint =new LatLonPoint(mStartPosition.latitude, mStartPosition.longitude);
        final LatLonPoint mEndPoint = new LatLonPoint(mEndPosition.latitude, mEndPosition.longitude);


        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        mRouteSearch.calculateWalkRouteAsyn(query);
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // While the camera moves, a refresh whose minimum spin time has ended stops spinning, even
        // if its response is still open.
        if (isRefresh && !showRefresh) {
            stopRefresh();
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Outside a ride, the start pin goes back to the center. With a route or a ride, the new
        // center is ignored. Otherwise the distance from the last start point decides: a 450 m
        // move while logged in passes both 300 m and DISTANCE_MOVE and refreshes, while a 200 m
        // move reloads only if it is the first camera change. In both cases mStartPosition takes
        // the new target.
        float distance = 0;
        if (!isRiding){
            addMarkersToMap();//添加起点
        }
        if (isRoute || isRiding){
            return;
        }
        if (mStartPosition != null) {
            distance = AMapUtils.calculateLineDistance(cameraPosition.target, mStartPosition);//和上次摄像头位置相比较得到距离
        }
        mStartPosition = cameraPosition.target;

        if (distance > 300.0) {//移动 超过 300 米  刷新单车
            if (checkLogin()){
                if (distance > DISTANCE_MOVE){
                    isCameraChange = true;
                    startRefresh();
                }
            }
        }else if(firstChange){
            isCameraChange = true;
            firstChange = false;
            if(mStartPosition != null && !isGetingBike){//获取附近单车
                getNearbyBike(mStartPosition);
            }
        }
    }

    /**
     * Returning true consumes the click, so AMap skips its default marker handling; the pin and
     * location marker return false. Clicks are ignored while booked or riding. A price cached on
     * the marker is shown at once. Otherwise it is fetched (login required) and cached on the
     * marker once both price and base time arrive. The tapped bike then becomes the route end, its
     * address is looked up, and a walking route is searched behind a loading dialog.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (mAmap != null) {
            if(isBook()||isRiding){
                return true;
            }
            if (marker.equals(mPositionMark) || marker.equals(mLocMarker)){
                return false;
            }
            if (!TextUtils.isEmpty(marker.getSnippet())) {
                setDestination(marker.getSnippet());
            } else {
                hideDestination();
            }
            Object cached = marker.getObject();
            if(cached!=null&&cached instanceof PriceModel.Data) {//如果获取过价格
                PriceModel.Data data = (PriceModel.Data) cached;
                String price = data.getPrice();
                String base_time = data.getBasetime();
                tvPrice.setText(formatPrice(price));
                tvBaseTime.setText(formatBaseTime(base_time));
            }else{
                HttpUIDelegate uiDelegate = getHttpUIDelegate();
                final String bikeNum = marker.getTitle();
                // Bike markers built by getMarkOptionsList carry a title, because entries without
                // a bike number are dropped there.
                if(bikeNum==null){
                    throw new NullPointerException(getClass().getSimpleName()+" marker title == null ");
                }
                if (token == null || userId == null){
                    toast(getString(R.string.not_login));
                    goToLogin(true);
                    return true;
                }

                if(uiDelegate==null){
                    return true;
                }
                //获取价格
                IgetPriceCallBack back = new IgetPriceCallBack() {

                    @Override
                    public void onGetSucess(String price, String base_time) {
                        if(!isResumed()) {
                            if(tvPrice==null||tvBaseTime==null){
                                throw new NullPointerException("tvPrice "+tvPrice+" tvBaseTime "+tvBaseTime);
                            }
                            tvPrice.setText(price);
                            tvBaseTime.setText(base_time);
                        }
                    }

                    @Override
                    public ApiCallback<PriceModel> getCallBack() {
                        // The response is applied only while the fragment is resumed, and each
                        // field only when present. The marker keeps the model data only when both
                        // fields arrived, so after a partial answer the next tap fetches again.
                        return new ApiCallback<PriceModel>() {
                            @Override
                            public void onApiCallback(HttpResponse response, PriceModel model, boolean fromCache) {
                                super.onApiCallback(response, model, fromCache);
                                if (response.isSuccessful()) {
                                    if (model == null || model.getData() == null)
                                        return;
                                    if (isResumed()) {
                                        String price = model.getData().getPrice();
                                        if(price!=null)
                                            tvPrice.setText(formatPrice(price));
                                        String basetime = model.getData().getBasetime();
                                        if(basetime!=null)
                                            tvBaseTime.setText(formatBaseTime(basetime));
                                        if (price != null && basetime != null) {
                                            marker.setObject(model.getData());
                                        }
                                    }
                                }
                            }
                        };
                    }
                };
                getPrice(apiHelper, getActivity().getApplicationContext(), back, bikeNum, userId, uiDelegate);
            }
            mEndPosition = marker.getPosition();
            mRegeocodeTask.search(mEndPosition.latitude, mEndPosition.longitude);
            mRegeocodeTask.setOnLocationGetListener(this);

            if (mWalkRouteResult != null) {
                walkRouteOverlay.removeFromMap();
            }
            searchWalkResult();

            showDialog();

            return true;
        }
        return false;
    }

    /**
     * A comma list is mapped code by code with RideFinishActivity.getDes and joined with " | ":
     * "1,2" gives the first name, then " | ", then the second. A single value is shown as it is.
     * An empty snippet throws, and onMarkerClick calls this only with a non-empty one.
     */
    private void setDestination(String snippet) {
        String destination = "";
        if(TextUtils.isEmpty(snippet)){
            throw new RuntimeException("snippet is null ");
        }
        if(snippet.contains(",")){
            String codes[] = snippet.split(",");
            for(int i=0;i<codes.length;i++) {
                if(i!=codes.length-1)
                    destination+=RideFinishActivity.getDes(codes[i])+" | ";
                else
                    destination+=RideFinishActivity.getDes(codes[i]);
            }
        }else
            destination = snippet;
        tvDestination.setText(destination);
        if(destinationLine.getVisibility()!=View.VISIBLE) {
            destinationLine.setVisibility(View.VISIBLE);
        }
        if(destinationLayout.getVisibility()!=View.VISIBLE) {
            destinationLayout.setVisibility(View.VISIBLE);
        }
    }

    void hideDestination(){
        if(destinationLine.getVisibility()==View.VISIBLE) {
            destinationLine.setVisibility(View.GONE);
        }
        if(destinationLayout.getVisibility()==View.VISIBLE) {
            destinationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the yuan sign: "2" becomes "2元".
     */
    public static String formatPrice(String price){
        return price+"元";
    }

    /**
     * Wraps the minutes in a "per N minutes" phrase: "30" becomes "每30分钟".
     */
    public static String formatBaseTime(String base_time){
        return "每"+base_time+"分钟";
    }

    /**
     * Every argument is required, and any null throws NullPointerException before the request is
     * made. The response goes to the ApiCallback that the caller supplies through getCallBack.
     */
    public static void getPrice(ApiHelper apiHelper,Context context,IgetPriceCallBack callBack,String bikeNum,String usrId,HttpUIDelegate uiDelegate){
        if(apiHelper==null||context==null||callBack==null||bikeNum==null
                ||usrId==null||uiDelegate==null)
            throw new NullPointerException("获取价格和骑行时间 apiHelper==null||context==null||igetPriceCallBack==null||bikeNum==null||usrId==null||uiDelegate==null");
        apiHelper.getPriceAndBaseTime(usrId, bikeNum, uiDelegate, callBack.getCallBack());
    }

    /**
     * Price hook passed to getPrice. getCallBack supplies the ApiCallback that receives the
     * response, and onMarkerClick's version writes price and base time into the panel.
     */
    public interface IgetPriceCallBack{

        public void onGetSucess(String price,String base_time);

        public ApiCallback<PriceModel> getCallBack();

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
    /**
     * Every result removes the start pin and hides the loading dialog. On success with at least
     * one path, the first path is kept, its distance and duration are shown, and a new overlay is
     * drawn and zoomed to fit the upper part of the map. A live booking draws it with true and
     * shows the countdown; otherwise it draws with false and shows the reserve button. The panel
     * then opens in reserve mode. Other error codes leave the screen as it is.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
        if (mPositionMark != null){
            mPositionMark.remove();
            mPositionMark = null;
        }
        hideDialog();
        if (errorCode == AMapException.CODE_AMAP_SUCCESS){
            if (walkRouteResult != null && walkRouteResult.getPaths() != null && walkRouteResult.getPaths().size() > 0){
                mWalkRouteResult = walkRouteResult;
                isRoute = true;
                WalkPath walkPath = mWalkRouteResult.getPaths().get(0);

                int distance = (int) walkPath.getDistance();
                int duration = (int) walkPath.getDuration();
                String timeText = AMapUtil.getFriendlyTime(duration);
                String distanceText = AMapUtil.getFriendlyLength(distance);

                mTvTime.setText(timeText);
                mTvDistance.setText(distanceText);

                walkRouteOverlay = new WalkRouteOverlay(getActivity(), mAmap, walkPath,
                        mWalkRouteResult.getStartPos(),
                        mWalkRouteResult.getTargetPos()
                );
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.zoomToSpan(mMapView.getHeight() * 2/5);//缩放范围 (上面)
                if (isBook()){
                    walkRouteOverlay.addToMap(true);
                    mLayReserve.setVisibility(View.GONE);
                    mLayCountDown.setVisibility(View.VISIBLE);
                }else {
                    walkRouteOverlay.addToMap(false);
                    mLayCountDown.setVisibility(View.GONE);
                    mLayReserve.setVisibility(View.VISIBLE);
                }
                popShow();
            }else {
                toast("路线规划失败");
            }
        }
    }

    /**
     * Runs when the booking countdown reaches zero. The booking is dropped locally with no server
     * call, the reserve button returns, any route is removed and the start pin restored, and the
     * camera goes back to the user.
     */
    @Override
    public void onEnd(CountdownView cv) {
        toast("预约已自动取消");
        cv.stop();
        mAcache.remove("book_flag");
        mLayCountDown.setVisibility(View.GONE);
        mLayReserve.setVisibility(View.VISIBLE);

        if (mAmap != null){
            if (mWalkRouteResult != null){//以前有路线规划结果
                walkRouteOverlay.removeFromMap();
                isRoute = false;//删除路线
                //删除起点Marker
                List<Marker> markerList = mAmap.getMapScreenMarkers();
                for (Marker marker: markerList){
                    if(marker.getTitle().equals("起点")){
                        marker.remove();
                    }
                }
                addMarkersToMap();
            }
            moveToMyPosition();
            cancelRoute();
        }
    }

    /**
     * Host callbacks. This fragment calls address on each location fix; back is not called in this
     * fragment.
     */
    public interface OnFragmentListener {
        void back(int errorCode);
        void address(String address);
    }

    /**
     * Request code 1 triggers a single location fix and clears getBikeNo. The settlement code
     * forwards its result code when a handler is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            mLocationTask.startSingleLocate();
            getBikeNo = null;
        } else if (requestCode == requestCloseAccountCode && requestCloseAccountResult != null) {
            requestCloseAccountResult.onResult(resultCode);
        }
    }

    /**
     * 获取骑行情况，本地无骑行 则查找用户骑行状态
     */
    private void checkRideState(){
        // Set only after the checks below pass. It is cleared only by the response callback, and
        // while it is true other callers skip checkRideState.
        HttpUIDelegate delegate = getHttpUIDelegate();
        if (userId == null || delegate == null || token == null){
            return;
        }
        isChecking = true;//判断是否骑行
        apiHelper.getRiding(userId, delegate, "", new ApiCallback<RidingModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, RidingModel riding) {
                super.onApiCallback(httpResponse, riding);
                isChecking = false;
                if (httpResponse.isSuccessful()) {
                    if (riding == null) {
                        return;
                    }
                    switch (riding.code) {
                        case Config.API_CODE_OK:
                            // Compares the server's status with the cached one. Server 0 with
                            // cache "1" means the ride ended elsewhere: the pin returns, the log
                            // id is dropped and the summary opens, after which the cache becomes
                            // "2". Server 1 with any cache other than "1" enters ride mode and
                            // stores the bike number under "denumber". Matching states change
                            // nothing.
                            int status = riding.getData().getR5_Status();
                            String ridingStatus = mAcache.getAsString("riding_status");
                            if (status == 0){//未骑行
                                if (!"2".equals(mAcache.getAsString("riding_status"))) {
                                    if ("1".equals(ridingStatus)) {//无骑行，但本地标识 骑行,跳到结算界面
                                        addMarkersToMap();
                                        mAcache.remove(Config.p2_LogId);
                                        haGonFinish = true;
                                        startActivityForResult(new Intent(getActivity(), RideFinishActivity_.class).setFlags(Intent
                                                .FLAG_ACTIVITY_SINGLE_TOP), 3);
                                    }
                                    mAcache.put("riding_status", "2");//与服务器保持同步
                                }
                            } else if (status == 1){//骑行中
                                if (!"1".equals(mAcache.getAsString("riding_status"))) {//无骑行标记
                                    isRiding = true;
                                    mAcache.put("riding_status", "1");
                                    mAcache.put("denumber", riding.getData().getR6_BikeNo());
                                    showRiding(riding.getData());
                                }
                            }
                            break;
                        default:

                            break;
                    }
                }
            }
        });
    }

    /**
     * Toasts only for loads started by a refresh tap or a camera move, and consumes that one flag.
     * refreshClicked is checked first, so when both are set only it is cleared.
     */
    private void toastNoBike() {
        if (refreshClicked){
            toast(getString(R.string.no_bike));
            refreshClicked = false;
        }else if (isCameraChange){
            toast(getString(R.string.no_bike));
            isCameraChange = false;
        }
    }

    /**
     * Converts a point of the given source type into AMap's coordinate system using AMap's
     * CoordinateConverter.
     */
    private LatLng convert(LatLng source, CoordinateConverter.CoordType type) {
        CoordinateConverter converter = new CoordinateConverter(getContext());
        // 待转换坐标类型
        converter.from(type);
        // 待转换坐标点
        converter.coord(source);
        // 执行转换操作
        return converter.convert();
    }

    /**
     * Opens the wallet with FLAG_ACTIVITY_SINGLE_TOP. The user id and phone go along only when
     * set, and phoneNumber is set only by isDepositNeeded.
     */
    private void gotoGift() {
        Intent intent = new Intent(getActivity(), MyWalletActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra("user_id", userId);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            intent.putExtra("user_phone", phoneNumber);
        }
        startActivity(intent);
    }

    /**
     * 获取mac地址
     */
    private void getMac() {
        // A logged-out user is sent to login. The request needs userId, bikeNumber and a UI
        // delegate, and isGettingMac keeps a second request from starting until the first one
        // answers. A usable answer needs the order number, a MAC address, a 16-byte key and the
        // cost text. With Bluetooth on, it starts settlement under requestCloseAccountCode and
        // passes the whole text of mTvRideCost, label and currency unit included, as the amount.
        if (!NetUtil.isNetConnected(getActivity())) {
            toast(R.string.error_not_network);
        }
        if (TextUtils.isEmpty(token)) {
            toast(R.string.not_login);
            goToLogin(true);
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bikeNumber)) {
            return;
        }
        HttpUIDelegate delegate = getHttpUIDelegate();
        if (delegate == null) return;
        if(!isGettingMac) {
            isGettingMac = true;
            apiHelper.getMac(userId, bikeNumber, delegate, getString(R.string.getting_bike_info), new ApiCallback<MacModel>() {
                @Override
                protected void onApiCallback(HttpResponse httpResponse, MacModel mac) {
                    super.onApiCallback(httpResponse, mac);
                    isGettingMac = false;
                    if (httpResponse.isSuccessful()) {
                        if (mac == null) {
                            toast(R.string.error_service);
                            return;
                        }
                        switch (mac.code) {
                            case Config.API_CODE_OK:
                                String macaddress = mac.getData().getMacaddress();
                                byte[] key = mac.getData().getKey();
                                String ammount = mTvRideCost.getText().toString();
                                if(orderNumber==null||TextUtils.isEmpty(macaddress)||TextUtils.isEmpty(bikeNumber)||key.length!=16||TextUtils.isEmpty(ammount)) {
                                    return;
                                }
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                if(adapter==null){
                                    toast(R.string.not_support_bluetooth);
                                }else if(!adapter.isEnabled()){
                                    toast(R.string.bluetooth_not_open);
                                }else{
                                    if (requestCloseAccountResult == null){
                                        requestCloseAccountResult = new IRequestResult() {
                                            @Override
                                            public void onResult(int result) {

                                            }
                                        };
                                    }
                                    Intent closeAccountIntent = new Intent(getAppActivity(),
                                            CloseAccountByBluetoothActivity_.class);
                                    closeAccountIntent.putExtra(intentOrderNumber, orderNumber);
                                    closeAccountIntent.putExtra(intentMac, macaddress);
                                    closeAccountIntent.putExtra(intentBikeNumber, bikeNumber);
                                    closeAccountIntent.putExtra(intentKey, key);
                                    closeAccountIntent.putExtra(intentAmount, ammount);
                                    closeAccountIntent.putExtra(intentUerId, userId);

                                    startActivityForResult(closeAccountIntent, requestCloseAccountCode);
                                }
                                return;
                            default:
                                toast(mac.codeMsg);
                                return;
                        }
                    } else {
                        if (!NetUtil.isNetConnected(getActivity())) {
                            toast(R.string.error_not_network);
                        } else {
                            toast(R.string.error_service);
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the settlement screen's result code from onActivityResult.
     */
    private interface IRequestResult{
        void onResult(int resultCode);
    }
}

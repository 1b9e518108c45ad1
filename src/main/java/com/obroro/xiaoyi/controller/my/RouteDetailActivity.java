/*
 * Shows one finished ride: the serialized "detail" extra from the launching intent fills the text
 * fields, and its location list decides what the map shows. With two or more points the list goes
 * to the AMap trace client, whose callback draws the corrected polyline with start and end
 * markers. With one point a single marker is placed, and with no distance or no points the device
 * is located once and its position is marked instead. Alongside this the invitation code is
 * fetched, and getWeb builds the share link from it the first time a share target is tapped. Each
 * activity lifecycle call is passed on to the MapView.
 */
package com.obroro.xiaoyi.controller.my;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.map.LocationTask;
import com.obroro.xiaoyi.controller.map.OnLocationGetListener;
import com.obroro.xiaoyi.controller.map.ShareDialog;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.MyInvitationModel;
import com.obroro.xiaoyi.model.PositionEntity;
import com.obroro.xiaoyi.model.RouteDetailModel;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.ImageLoaderManager;
import com.obroro.xiaoyi.util.StatusUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 骑行路线
 */
public class RouteDetailActivity extends BaseBackActivity {

    private static final String TAG = "RouteDetailActivity";
    private CircleImageView mIvPhoto;
    private TextView mTvPhone, mTvBikeNo, mTvTime, mTvCost, mTvSave, mTvDistance, mTvShare;
    private Marker startMarker;
    private MapView mapView;
    private ACache mACache;
    private AMap mAMap;
    /**
     * Distance text from the detail record; the int parameter also named distance in the trace
     * callback's onFinished hides this field there.
     */
    private String distance = null;
    /**
     * Last fix from getCurrentPosition; both stay 0 until that one-shot location arrives.
     */
    double mlatitude = 0, mlongitude = 0;
    /**
     * Built once by getWeb and reused for every later share from this screen, so it keeps the
     * invitation code present at the first share.
     */
    private UMWeb web;
    /**
     * Shared by all four share targets; it only reports the outcome to the user by toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //分享开始
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            toast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            toast("分享失败了");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            toast("分享取消了");
        }
    };
    /**
     * Null until getInvitation's callback gets an OK response; once getWeb has run it holds the
     * URL-encoded form of the code.
     */
    private String invitation = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, which looks up its views by id.
        setContentView(R.layout.activity_routedetail);
        mACache = ACache.get(this);
        initUI(savedInstanceState);

    }

    void initUI(Bundle savedInstanceState) {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved bundle before getMap is used; the lifecycle
        // overrides below forward the remaining calls.
        mapView.onCreate(savedInstanceState);

        // The launching intent must carry a RouteDetailModel.Data under "detail"; every field
        // below is read from it without a null check.
        RouteDetailModel.Data data = (RouteDetailModel.Data) getIntent().getSerializableExtra("detail");
        String phone = data.getR1_Phone();//电话
        String bikeNo = data.getR2_biekNo();//车牌号
        String time = data.getR3_RideTime();//骑行时间
        String cost = data.getR4_Expense();//使用费用
        String save = data.getR6_Save();//节能
        distance = data.getR5_Distance();//距离
        mIvPhoto = (CircleImageView) findViewById(R.id.iv_photo);

        // The avatar comes from the "user_info" cache entry that VerifyFinishActivity writes; with
        // no entry or an empty URL the layout's default image stays.
        UserInfoModel.Data userData = (UserInfoModel.Data) mACache.getAsObject("user_info");
        if (userData != null) {
            String url = userData.getR1_User().getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                String newUrl = url.replaceAll("\\/", "/");
                ImageLoaderManager.setLoadPhoto(newUrl, mIvPhoto);
            }
        }
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvBikeNo = (TextView) findViewById(R.id.tv_bikeno);
        mTvTime = (TextView) findViewById(R.id.tv_ride_time);
        mTvCost = (TextView) findViewById(R.id.tv_ride_cost);
        mTvSave = (TextView) findViewById(R.id.tv_ride_save);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        // The activity itself is the listener; onClick acts only on the tv_share id.
        mTvShare.setOnClickListener(this);
        // setText ignores null or empty values, so a missing field keeps the layout's default
        // text.
        setText(mTvPhone, phone);
        setText(mTvBikeNo, bikeNo);
        setText(mTvTime, time);
        setText(mTvCost, cost);
        setText(mTvSave, save);
        setText(mTvDistance, distance);
        // The map is fetched and configured once; tilt, rotate and zoom buttons are turned off so
        // the route view stays flat and north-up.
        if (mAMap == null) {
            mAMap = mapView.getMap();
            mAMap.getUiSettings().setTiltGesturesEnabled(false);//关闭地图倾斜手势功能
            mAMap.getUiSettings().setZoomControlsEnabled(false);//关闭缩放按钮,地图上的+
            mAMap.getUiSettings().setRotateGesturesEnabled(false);//关闭地图旋转手势功能
        }


        // Any of these sends the screen to the current-position fallback: for example distance "0"
        // with twenty recorded points still shows no route, only a toast and the device's
        // position.
        if (distance == null || "".equals(distance) || "0".equals(distance)||data.getR7_Locations()==null||data.getR7_Locations().size()==0) {
            toast(getText(R.string.no_distance).toString());
            getCurrentPosition();
        } else {

            // A single point cannot form a line, so it gets a plain position marker and the camera
            // centres on it at zoom 15.
            if(data.getR7_Locations().size()==1){
                if(data.getR7_Locations().size()==1){
                    addNormalMarker(data.getR7_Locations().get(0).getLatitude(),data.getR7_Locations().get(0).getLongitude());
                }
            } else if (data.getR7_Locations().size() == 0) {
                toast(getText(R.string.get_rout_failed).toString());
                getCurrentPosition();
            } else {
                // Two or more points: the route goes through the trace client.
                RouteDetailModel.Data.R7_Locations start = data.getR7_Locations().get(0);
                LatLng startPoint = new LatLng(start.getLatitude(), start.getLongitude());
                // The camera moves to the first raw point straight away, at zoom 15; the points are
                // already in the map's coordinates (the location fixes sent while riding). The
                // corrected line arrives later, through the trace callback.
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 15));
                addRouteLine(data.getR7_Locations());
            }
        }


        // The invitation request runs whichever map branch was taken, so the code can be ready
        // before the user taps share.
        getInvitation();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; here only the share text opens the dialog.
        super.onClick(v);
        if (v.getId() == R.id.tv_share) {
            // The dialog passes back the tapped icon; each id maps to one platform, and all four
            // share the same UMWeb from getWeb.
            ShareDialog d = new ShareDialog(this, new ShareDialog.OnClickDialogListener() {
                @Override
                public void back(View v) {
                    // The link needs the invitation code, which may not have come yet or failed to come.
                    if (TextUtils.isEmpty(invitation)) {
                        toast(R.string.no_invitation_code);
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.iv_weixin:
                            new ShareAction(RouteDetailActivity.this).setPlatform(
                                    SHARE_MEDIA.WEIXIN)
                                    .withMedia(getWeb())
                                    .setCallback(umShareListener)
                                    .share();
                            break;
                        case R.id.iv_pengyou:
                            new ShareAction(RouteDetailActivity.this).setPlatform(
                                    SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withMedia(getWeb())
                                    .setCallback(umShareListener)
                                    .share();
                            break;
                        case R.id.iv_qq:
                            new ShareAction(RouteDetailActivity.this).setPlatform(
                                    SHARE_MEDIA.QQ)
                                    .withMedia(getWeb())
                                    .setCallback(umShareListener)
                                    .share();
                            break;
                        case R.id.iv_qq_zone:
                            new ShareAction(RouteDetailActivity.this).setPlatform(
                                    SHARE_MEDIA.QZONE)
                                    .withMedia(getWeb())
                                    .setCallback(umShareListener)
                                    .share();
                            break;
                    }
                }
            });

            // The dialog window is shaped as a bottom sheet: pinned to the bottom, full width,
            // content height, with the decor padding zeroed so it reaches both edges.
            Window window = d.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.popWindow_animation);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // 设置点击外围解散
            d.setCanceledOnTouchOutside(true);
            d.setCancelable(true);
            d.show();
        }
    }

    /**
     * Null views are skipped, and null or empty text leaves whatever the view already shows.
     */
    private void setText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    /**
     * Only latitude and longitude of each point are passed to the trace client; line id 0 marks
     * the full list, and the same type argument 1 is reused on the retry.
     */
    private void addRouteLine(final List<RouteDetailModel.Data.R7_Locations> locations) {
        final LBSTraceClient client = new LBSTraceClient(this.getApplicationContext());

        final List<TraceLocation> traceLocations = new ArrayList<TraceLocation>();// 轨迹坐标点

        for (int i = 0; i < locations.size(); i++) {
            TraceLocation loc = getTraceLocation(locations.get(i));
            traceLocations.add(loc);
        }

        client.queryProcessedTrace(0, traceLocations, 1, new TraceListener() {
            @Override
            public void onRequestFailed(int lineID, String errorInfo) {
                // 纠偏失败时只用首尾两点再查一次
                if (lineID == 0 && traceLocations.size() > 2) {
                    List<TraceLocation> some = new ArrayList<>(2);
                    some.add(traceLocations.get(0));
                    some.add(traceLocations.get(traceLocations.size() - 1));
                    client.queryProcessedTrace(1, some, 1, this);
                }
            }

            // Partial progress is ignored; the map changes only when the whole trace is finished.
            @Override
            public void onTraceProcessing(int arg0, int arg1, List<LatLng> arg2) {
            }

            // The first and last corrected points get the start and end markers and the full list
            // becomes the line; with one returned point both markers sit on it.
            @Override
            public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime) {

                addStartMarker(linepoints.get(0));
                addEndMarker(linepoints.get(linepoints.size() - 1));
                drawPolyline(linepoints);
            }
        });
    }

    private TraceLocation getTraceLocation(RouteDetailModel.Data.R7_Locations location) {
        // No speed, bearing or time is set, only position.
        TraceLocation loc = new TraceLocation();
        loc.setLatitude(location.getLatitude());
        loc.setLongitude(location.getLongitude());
        return loc;
    }

    private void drawPolyline(List<LatLng> traceList) {
        mAMap.addPolyline(new PolylineOptions().
                addAll(traceList).width(13).color(Color.parseColor("#537edc")));
    }

    /**
     * 把指定坐标系的坐标转换为地图坐标
     */
    private LatLng convert(LatLng sourceLatLng, CoordinateConverter.CoordType coord) {
        CoordinateConverter converter = new CoordinateConverter(this);
        // 待转换坐标类型
        converter.from(coord);
        // sourceLatLng待转换坐标点 LatLng类型
        converter.coord(sourceLatLng);
        // 执行转换操作
        return converter.convert();
    }

    /**
     * 添加起点图标。
     */
    protected void addStartMarker(LatLng startPoint) {

        // Start marker uses the start_position drawable with its info window disabled, so tapping
        // it shows no popup.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.start_position);
        startMarker = mAMap.addMarker(new MarkerOptions()
                .position(startPoint).icon(bitmapDescriptor)
                .infoWindowEnable(false).title("起点"));

    }

    /**
     * 添加终点图标。
     */
    protected void addEndMarker(LatLng endPoint) {
        // Same as the start marker but with the end_position drawable.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.end_position);
        startMarker = mAMap.addMarker(new MarkerOptions()
                .position(endPoint).icon(bitmapDescriptor)
                .infoWindowEnable(false).title("终点"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state saved here is what mapView.onCreate receives back in initUI after recreation.
        mapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The loading text shows through the HTTP UI delegate; on HTTP failure or a non-OK code
     * invitation stays null, so later share taps are refused with the no_invitation_code toast.
     */
    private void getInvitation() {
        apiHelper.myInvitation(userId, getHttpUIDelegate(), "加载中",
                new ApiCallback<MyInvitationModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse r, MyInvitationModel data) {
                        super.onApiCallback(r, data);
                        if (!r.isSuccessful()) {
                            return;
                        }
                        if (data.code.equals(Config.API_CODE_OK)) {
                            invitation = data.getData().getR1_Invitation();
                        }
                    }
                });
    }

    /**
     * Callers reach this only after checking that invitation is not empty. The code is URL-encoded
     * and appended as the code parameter, e.g. "a b" becomes "a+b"; since web is cached
     * afterwards, the encoding happens once.
     */
    public UMWeb getWeb() {
        if (web == null) {
            invitation = URLEncoder.encode(invitation);
            web = new UMWeb("http://app.example/index.php?s=/home/Notice/index.html&file=share_download&code=" + invitation);
            web.setTitle("好友邀请");//标题
            web.setThumb(new UMImage(this, R.mipmap.icon));  //缩略图
            web.setDescription("结伴骑行，相约旧识的路。");//描述
        }
        return web;
    }

    /**
     * Requests one location fix; only the coordinate callback is used, the reverse-geocode one is
     * left empty.
     */
    private void getCurrentPosition() {
        LocationTask locationTask = new LocationTask(getApplicationContext());
        locationTask.setOnLocationGetListener(new OnLocationGetListener() {
            @Override
            public void onLocationGet(PositionEntity positionEntity) {
                mlatitude = positionEntity.latitue;
                mlongitude = positionEntity.longitude;

                addNormalMarker(mlatitude, mlongitude);
            }

            @Override
            public void onRegecodeGet(PositionEntity positionEntity) {

            }
        });
        locationTask.startSingleLocate();
    }

    /**
     * 添加位置图标。
     */
    private void addNormalMarker(double latitude, double longitude) {
        // Moves the camera to the point at zoom 15 and adds the icon_position marker; used both
        // for a one-point ride and for the current-position fallback.
        LatLng startPoint = new LatLng(latitude, longitude);
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 15));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_position);
        startMarker = mAMap.addMarker(new MarkerOptions()
                .position(startPoint).icon(bitmapDescriptor)
                .infoWindowEnable(false).title("起点"));
    }
}

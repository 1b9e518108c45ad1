/*
 * Shows the end-of-trip summary and decides whether to offer a red-packet gift. After the views
 * are injected it sends two requests: ride-finish data, which fills the cost, time and balance
 * labels, and the invitation code, which becomes the web link the share dialog sends. When the
 * ride data carries a gift other than "0", a message delayed by one second runs an AMap POI search
 * around the returned position. If any POI is found, the gift layout appears; claiming it shows
 * the amount in a GiftDialog. The "riding_status" cache entry is set when POIs are found and
 * removed on claim, on an empty search and on leaving.
 */
package com.obroro.xiaoyi.controller.lock;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.main.CamelBikeFragment;
import com.obroro.xiaoyi.controller.main.MainActivity;
import com.obroro.xiaoyi.controller.map.ShareDialog;
import com.obroro.xiaoyi.controller.my.RouteDetailActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.DefaultHttpUIDelegate;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.MyInvitationModel;
import com.obroro.xiaoyi.model.RideFinishModel;
import com.obroro.xiaoyi.model.RouteDetailModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 行程结束
 */
@EActivity(R.layout.activity_ride_finish)
public class RideFinishActivity extends BaseBackActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Result code passed to setResult on both exit paths, the back key and the iv_back branch, so
     * the caller can tell this screen ended the trip flow.
     */
    public static final int RIDE_FINISH = 2;
    @ViewById(R.id.tv_ride_cost)
    TextView mTvCost;
    @ViewById(R.id.tv_ride_time)
    TextView mTvTime;
    @ViewById(R.id.tv_balance)
    TextView mTvBalance;
    @ViewById(R.id.layout_page)
    LinearLayout mLayPage;
    @ViewById(R.id.tv_coupon_used)
    TextView mTvCoupanUsed;
    /**
     * Looked up in initUI; showOpenGift and hidRedRedPackage toggle it, so it must be assigned
     * before any POI callback or click reaches them.
     */
    private RelativeLayout layoutRedPacakge = null;
    private String logPath = "    RideFinishActivity  ";
    /**
     * Progress UI for the ride-finish request; the old one is hidden before it is replaced, and
     * onDestroy hides whichever is current.
     */
    private DefaultHttpUIDelegate closingDelegate = null;
    /**
     * Assigned in getInvitation before its null checks, so onDestroy may hide it even when no
     * request was sent.
     */
    private HttpUIDelegate loadingDelegete = null;
    ShareDialog dialogShare = null;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there. Message 1 is
     * posted with a delay from getRideFinishInfo and reads desList, latLng and range, which must
     * be set first. Example: desList ["学校", "银行"] builds "学校|银行|", the trailing bar is dropped,
     * and "学校|银行" becomes the search type.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < desList.size(); i++) {
                    sb.append(desList.get(i)).append("|");
                }
                // An empty desList appends nothing, so no search runs; range must parse as an int
                // or Integer.valueOf throws.
                if (sb.length() >= 1) {
                    sb.deleteCharAt(sb.length() - 1);
                    doSearchQuery(sb.toString(), latLng, Integer.valueOf(range));
                }
            }
        }
    };
    private UMWeb web;
    private String routeId;
    private PoiSearch.SearchBound searchBound;
    private LatLonPoint latLng;
    private String range;
    private String gift = null;
    private List<String> desList;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Results add up across searches; cleared at the start of getRideFinishInfo and after a
     * successful claim, and its size alone decides whether the gift layout is shown.
     */
    ArrayList<PoiItem> poiList = new ArrayList<>();


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dismisses every dialog the activity still holds and drops the pending message 1, so no POI
     * search starts after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closingDelegate != null) {
            closingDelegate.hideDialog(null, getString(R.string.closing));
        }
        if (loadingDelegete != null) {
            loadingDelegete.hideDialog(null, getString(R.string.loading));
        }
        if (dialogShare != null) {
            dialogShare.dismiss();
        }
        hideRedPackageAmount();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * mACache must be set here, before any click, key press or callback uses it; the two requests
     * that follow run independently.
     */
    @AfterViews
    void initUI() {
        CamelBikeFragment.flag = 1;
        mACache = ACache.get(this);
        StatusUtil.setStatus(this, "#FFFFFF", true);
        TextView tvRedPakager = (TextView) findViewById(R.id.tv_red_package);
        tvRedPakager.setText(getString(R.string.ride_pacakge));
        layoutRedPacakge = (RelativeLayout) findViewById(R.id.layout_gift);
        getRideFinishInfo();
        getInvitation();
    }

    /**
     * 获取行程结束信息
     */
    private void getRideFinishInfo() {
        // Clears earlier results so only this request's search can make the gift layout appear.
        poiList.clear();
        if (closingDelegate != null) {
            closingDelegate.hideDialog(null, getString(R.string.closing));
        }
        closingDelegate = new DefaultHttpUIDelegate(this, toast);
        apiHelper.rideFinish(userId, closingDelegate, getString(R.string.closing), new ApiCallback<RideFinishModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, RideFinishModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful()) {
                    // A null model or a non-OK code leaves mLayPage without being made visible.
                    if (model == null) return;
                    if (model.code.equals(Config.API_CODE_OK)) {
                        String min = model.getData().getR2_RideTime();
                        String cost = model.getData().getR1_Amount();
                        String balance = model.getData().getR5_Balance();
                        String tickInfo = model.getData().getTickInfo();
                        routeId = model.getData().getR3_RouteId();
                        if (cost != null)
                            mTvCost.setText(cost);
                        // Time and balance get units appended as they arrive, while cost is
                        // written only when non-null.
                        mTvTime.setText(min + "分");
                        mTvBalance.setText(balance + "元");

                        if (tickInfo != null)
                            mTvCoupanUsed.setText(getText(R.string.coupon_used).toString());

                        gift = model.getData().getR4_Gift();
                        // Any value other than "0", null included, starts the check. latLng, range
                        // and desList are stored in fields because the delayed handler reads them
                        // one second later.
                        if (!"0".equals(gift)) {
                            double lat = model.getData().getR6_Position().getLatitude();
                            double lng = model.getData().getR6_Position().getLongitude();
                            range = model.getData().getR8_Range();
                            latLng = new LatLonPoint(lat, lng);
                            desList = getDestination(model.getData().getR7_Destination());
                            handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
                        }
                        // The page is shown only after a response with the OK code.
                        mLayPage.setVisibility(View.VISIBLE);

                    } else {

                        toast(model.codeMsg);
                    }
                }
            }
        });
    }

    /**
     * Switches the status bar to the drawer colour and shows the gift layout if it is not already
     * visible; only onPoiSearched calls this.
     */
    private void showOpenGift() {
        StatusUtil.setStatus(this, getResources().getColor(R.color.drawer_bg), true);
        if (layoutRedPacakge.getVisibility() != View.VISIBLE) {
            layoutRedPacakge.setVisibility(View.VISIBLE);
        }
    }

    private ACache mACache;

    /**
     * Dispatches the injected clicks after the base class has handled the view.
     */
    @Override
    @Click({R.id.bt_open, R.id.layout_route, R.id.hide_red_package, R.id.tv_share})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.hide_red_package:
                hidRedRedPackage();
                break;
            case R.id.iv_back:
                mACache.remove("riding_status");
                setResult(RIDE_FINISH);
                finish();
                break;
            case R.id.bt_open:
                getGift();
                break;
            case R.id.layout_route:
                if (!TextUtils.isEmpty(routeId))
                    getRouteDetail(routeId);
                break;
            case R.id.tv_share:
                // The share dialog is built once and reused. Each platform button does nothing
                // while web is null, that is until the invitation request has returned a non-empty
                // code.
                if (dialogShare == null) {
                    dialogShare = new ShareDialog(this, new ShareDialog.OnClickDialogListener() {
                        @Override
                        public void back(View view) {
                            switch (view.getId()) {
                                case R.id.iv_weixin:
                                    if (web == null) return;
                                    new ShareAction(RideFinishActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).
                                            withMedia(web)
                                            .setCallback(umShareListener).share();
                                    break;
                                case R.id.iv_pengyou:
                                    if (web == null) return;
                                    new ShareAction(RideFinishActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).
                                            withMedia(web)
                                            .setCallback(umShareListener).share();
                                    break;
                                case R.id.iv_qq:
                                    if (web == null) return;
                                    new ShareAction(RideFinishActivity.this).setPlatform(SHARE_MEDIA.QQ).
                                            withMedia(web)
                                            .setCallback(umShareListener).share();
                                    break;
                                case R.id.iv_qq_zone:
                                    if (web == null) return;
                                    new ShareAction(RideFinishActivity.this).setPlatform(SHARE_MEDIA.QZONE).
                                            withMedia(web)
                                            .setCallback(umShareListener).share();
                                    break;
                            }

                        }
                    });
                    // Docks the dialog at the bottom edge, full width and wrapping its height,
                    // with no decor padding.
                    final Window dialogWindow = dialogShare.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.setWindowAnimations(R.style.popWindow_animation);
                    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    dialogWindow.setAttributes(lp);
                    dialogShare.setCanceledOnTouchOutside(true);
                    dialogShare.setCancelable(true);

                }
                dialogShare.show();
                break;
        }

    }

    //隐藏红包
    private void hidRedRedPackage() {
        layoutRedPacakge.setVisibility(View.GONE);
    }

    /**
     * On an OK response this clears poiList and the "riding_status" entry, hides the gift layout
     * and shows the amount. A failed or non-OK response changes nothing here.
     */
    private void getGift() {
        apiHelper.getGift(userId,
                getHttpUIDelegate(), "领取中",
                new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);
                        if (response.isSuccessful() && data != null) {
                            if (data.code.equals(Config.API_CODE_OK)) {
                                //领取成功
                                toast("领取成功");
                                poiList.clear();
                                mACache.remove("riding_status");
                                hidRedRedPackage();
                                showRedPackageAmount();
                            }
                        }
                    }
                });
    }

    /**
     * Held so hideRedPackageAmount and onDestroy can dismiss it.
     */
    private GiftDialog giftDialog = null;

    /**
     * Shows the gift string from the ride-finish response; the dialog's callback with type 2
     * dismisses it and clears the field.
     */
    private void showRedPackageAmount() {
        giftDialog = new GiftDialog(this, gift, new GiftDialog.OnCustomDialogListener() {
            @Override
            public void back(int typ) {
                if (typ==2){
                    hideRedPackageAmount();
                }
            }
        });
        giftDialog.show();
    }
    /**
     * Does nothing when no dialog is held, so onDestroy can call it without a check.
     */
    private void hideRedPackageAmount() {
        if (giftDialog!=null){
            giftDialog.dismiss();
            giftDialog=null;
        }
    }

    /**
     * 将逗号分隔的目的地类型编号转换为 poi 搜索关键字列表
     *
     * @param destination
     * @return
     */
    private List<String> getDestination(String destination) {

        // Example: "1,3" gives ["公交站", "学校"], "2" gives ["地铁站"], and null gives an empty list, so
        // the handler runs no search.
        List<String> des = new ArrayList<>();
        if (destination == null) {
            return des;
        }
        if (!destination.contains(",")) {
            des.add(getDes(destination));
        } else {
            String temp[] = destination.split(",");
            for (String s : temp) {
                des.add(getDes(s));
            }
        }
        return des;

    }

    /**
     * Maps codes 1 to 5 to the keywords bus stop, subway station, school, hospital and bank; any
     * other integer keeps the empty keyword. The input must parse as an int or parseInt throws.
     */
    public static String getDes(String vlueType) {
        String keyword = "";
        switch (Integer.parseInt(vlueType)) {
            case 1:
                keyword = "公交站";
                break;
            case 2:
                keyword = "地铁站";
                break;
            case 3:
                keyword = "学校";
                break;
            case 4:
                keyword = "医院";
                break;
            case 5:
                keyword = "银行";
                break;

        }
        return keyword;
    }


    /**
     * 开始进行poi搜索
     */
    private void doSearchQuery(String destiantion, LatLonPoint point, int range) {

        // A null city code is replaced by an empty string before the query is built.
        String city = MainActivity.cityCode;
        if (city == null) {
            city = "";
        }
        // The keyword is empty and the joined destinations go in as the POI type, so the search
        // matches by category; only the first page of ten is fetched.
        query = new PoiSearch.Query("", destiantion, city);
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        poiSearch = new PoiSearch(this, query);

        poiSearch.setOnPoiSearchListener(this);
        // Without a point no bound is set and the search is not limited by distance.
        if (point != null) {
            searchBound = new PoiSearch.SearchBound(point, range);//设置搜索区域为以point点为圆心，其周围range米范围
            poiSearch.setBound(searchBound);
        }
        poiSearch.searchPOIAsyn();

    }

    /**
     * Acts only when rcode is 1000 and a result exists. A match caches "riding_status" as "2"; a
     * search that leaves poiList empty removes the entry instead.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {
        if (rcode == 1000) {
            if (poiResult != null) {
                ArrayList<PoiItem> pioiResultList = poiResult.getPois();
                poiList.addAll(pioiResultList);
                if (poiList.size() > 0) {
                    showOpenGift();
                    mACache.put("riding_status", "2");
                } else {
                    mACache.remove("riding_status");
                }
            }
        }

    }

    /**
     * Needed by OnPoiSearchListener; single-item searches are never started here.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * On an OK response with data, opens RouteDetailActivity with the detail under the "detail"
     * extra; a non-OK code only shows a toast.
     */
    private void getRouteDetail(String routeId) {

        apiHelper.getRouteDetail(userId, routeId,
                getHttpUIDelegate(), "加载中",
                new ApiCallback<RouteDetailModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, RouteDetailModel data) {
                        super.onApiCallback(response, data);
                        if (response.isSuccessful()) {
                            if (data == null) return;
                            if (data.code.equals(Config.API_CODE_OK)) {
                                RouteDetailModel.Data detail = data.getData();
                                if (detail != null) {
                                    Intent intent = new Intent(RideFinishActivity.this, RouteDetailActivity.class);
                                    intent.putExtra("detail", detail);
                                    startActivity(intent);
                                }

                            } else {
                                toast("获取行程详情失败");
                            }
                        }
                    }
                });

    }

    /**
     * Reports each share outcome with a toast; the start event is ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast("分享失败了");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast("分享取消了");
        }
    };

    /**
     * The back key clears "riding_status", sets RIDE_FINISH and finishes, as the iv_back branch
     * does; returning true keeps the default back handling from running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mACache.remove("riding_status");
            setResult(RIDE_FINISH);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Sends no request when the user id, delegate or token is missing, which leaves web null and
     * the share buttons inactive.
     */
    private void getInvitation() {
        loadingDelegete = getHttpUIDelegate();
        if (userId == null || loadingDelegete == null || token == null) {
            return;
        }

        apiHelper.myInvitation(userId,
                loadingDelegete, getString(R.string.loading),
                new ApiCallback<MyInvitationModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, MyInvitationModel data) {
                        super.onApiCallback(response, data);
                        if (response.isSuccessful()) {
                            if (data == null) return;
                            if (data.code.equals(Config.API_CODE_OK)) {
                                // Assigned only after an OK response; until then the share dialog
                                // can open but sends nothing.
                                web = getWeb(data.getData().getR1_Invitation());
                            }
                        }
                    }
                });
    }

    /**
     * URL-encodes the invitation code and appends it as the code query parameter. An empty or null
     * code returns null, which the share buttons treat as nothing to share.
     */
    public UMWeb getWeb(String number) {
        if (TextUtils.isEmpty(number))
            return null;
        String code = URLEncoder.encode(number);
        String url = "http://share.example/index.php?s=/home/Notice/index.html&file=share_download&code=" + code;
        UMWeb web = new UMWeb(url);
        web.setTitle("好友邀请");
        web.setThumb(new UMImage(this, R.mipmap.icon));  //缩略图
        web.setDescription("结伴骑行，相约旧识的路。");//描述
        return web;
    }

}

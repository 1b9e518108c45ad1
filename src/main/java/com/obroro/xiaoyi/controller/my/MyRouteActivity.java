/*
 * Shows the signed-in user's ride history as a paged list, with pull-to-refresh and load-more.
 * getMyRoute fetches page 1 and builds a fresh adapter, and onLoadMoreRequested appends later
 * pages to it. Both pass raw rows through getRouteList, which turns them into display-ready Route
 * items. setPageInfo keeps the paging fields in step with the latest server page, and those fields
 * decide whether another page is requested. Tapping a row fetches that route's detail and opens
 * RouteDetailActivity with it.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.common.quickadapter.BaseRvViewHolder;
import com.obroro.xiaoyi.common.quickadapter.CustomLoadMoreView;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.MyRouteModel;
import com.obroro.xiaoyi.model.Page;
import com.obroro.xiaoyi.model.Route;
import com.obroro.xiaoyi.model.RouteDetailModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_route)
public class MyRouteActivity extends BaseBackActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MyRouteActivity";
    private ACache mACache;

    /**
     * Raw rows of the first page only; pages added by load-more are not appended here.
     */
    private List<MyRouteModel.Data.R1_RoutesList> mList = null;

    @ViewById(R.id.rv_route)
    RecyclerView mRvRoute;

    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    private RouteAdapter mAdapter;

    /**
     * Paging state copied from the most recent page response. mCurrentPage and mTotalPage gate
     * load-more, and mToTalCount and mPageSize decide whether load-more is enabled at all.
     */
    private int mCurrentPage;
    private int mTotalPage;
    private int mToTalCount;
    private int mPageSize;

    @AfterViews
    void initUI() {
        mACache = ACache.get(this);
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mSwipeRefresh.setOnRefreshListener(this);
        getMyRoute();
        mRvRoute.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Items are the Route objects built by getRouteList, so the cast matches the
                // adapter's data type.
                Route route = (Route) baseQuickAdapter.getItem(i);
                getRouteDetail(route.getRouteId());
            }
        });
    }

    /**
     * Fetches one route's detail, shown with a loading label, and opens the detail screen only
     * when the API code is OK and the payload's data is non-null. Any other code only shows a
     * toast.
     */
    private void getRouteDetail(String routeId) {
        if (!checkLogin()) {
            return;
        }
        apiHelper.getRouteDetail(userId, routeId, getHttpUIDelegate(), "加载中", new ApiCallback<RouteDetailModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, RouteDetailModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        Log.d(TAG, "点击单项后的结果为：" + data.getData().getR1_Phone() + " "
                                + data.getData().getR2_biekNo() + " " + data.getData().getR3_RideTime() + " "
                                + data.getData().getR4_Expense() + " " + data.getData().getR5_Distance() + " "
                                + data.getData().getR6_Save() + " ");
                        RouteDetailModel.Data detail = data.getData();
                        if (detail!=null){
                            Intent intent = new Intent(MyRouteActivity.this,RouteDetailActivity.class);
                            // The whole detail object goes into the intent under the key "detail",
                            // which RouteDetailActivity reads.
                            intent.putExtra("detail",detail);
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
     * Always requests page 1. Each successful call replaces the layout manager and the adapter, so
     * a refresh discards any pages loaded earlier rather than merging with them.
     */
    private void getMyRoute() {
        if (!checkLogin()) {
            return;
        }
        apiHelper.getMyRoute(userId, 1, getHttpUIDelegate(), "加载中", new ApiCallback<MyRouteModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyRouteModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        setPageInfo(data.getData().getPage());
                        mList = data.getData().getR1_RoutesList();
                        ArrayList<Route> routList = getRouteList(mList);
                        mRvRoute.setLayoutManager(new LinearLayoutManager(MyRouteActivity.this));
                        mAdapter = new RouteAdapter(R.layout.layout_route_item, routList);
                        mAdapter.setOnLoadMoreListener(MyRouteActivity.this);
                        // Load-more is only offered when more rows exist than fit on one page. For
                        // example, a total count of 25 with a page size of 10 enables it, while 8
                        // with 10 leaves it off.
                        mAdapter.setEnableLoadMore(mToTalCount>mPageSize);
                        mAdapter.setLoadMoreView(new CustomLoadMoreView());
                        // The empty view appears when the first page has no rows, including when
                        // the row list is null, since getRouteList returns an empty list then.
                        mAdapter.setEmptyView(getEmptyView("暂无行程记录"));
                        mRvRoute.setAdapter(mAdapter);

                    }

                }
            }
        });
    }

    private View getEmptyView(String title) {
        // The RecyclerView's parent is passed so the inflated root gets proper layout params.
        // Attaching is left to the adapter, hence attachToRoot is false.
        View view = getLayoutInflater().inflate(R.layout.layout_credit_empty_view, (ViewGroup) mRvRoute.getParent(), false);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        ImageView ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.no_riding);
        tvMsg.setText(title);
        return view;
    }

    /**
     * A null list gives an empty one. Start and end times are epoch seconds. Cost is the count of
     * started billing units times the unit price. Ride time is rounded up to whole minutes.
     */
    private ArrayList<Route> getRouteList(List<MyRouteModel.Data.R1_RoutesList> list) {
        String endTime;
        String startTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ArrayList<Route> routeList = new ArrayList<>();
        // The null check sits in the loop condition, so a null list simply produces zero
        // iterations.
        for (int i = 0; list != null && i < list.size(); i++) {
            startTime = list.get(i).getStartTime();
            endTime = list.get(i).getEndTime();
            long timestampStart = 0;
            long timestampEnd = 0;
            // On a parse failure, whichever timestamp was not yet parsed stays 0, and the row is
            // still built from those values.
            try {
                timestampStart = Long.parseLong(startTime);
                timestampEnd = Long.parseLong(endTime);
            } catch (NumberFormatException e) {
                Log.i(TAG, "getRouteList: " + e.getMessage());
            }
            // Seconds are multiplied by 1000 because Date takes milliseconds.
            Date startData = new Date(timestampStart * 1000);
            String formatTime = simpleDateFormat.format(startData);
            long rideTime = timestampEnd - timestampStart;
            int baseTime = list.get(i).getR2_BaseTime();
            int timeNum = 0;
            // A base time of 0 leaves timeNum at 0 and so gives a cost of 0, which avoids dividing
            // by zero.
            if (baseTime != 0) {
                timeNum = (int) rideTime / baseTime;
            }
            int rideSeconds = (int) rideTime;
            if (baseTime != 0 && rideSeconds % baseTime != 0) {
                ++timeNum;
            }
            // Example: start 1000, end 1150, base time 60 and unit price 2. Ride time is 150, 150
            // / 60 gives 2, and the remainder 30 bumps it to 3, so the cost is 6.0, shown as
            // "6.0元".
            double cost = (double) list.get(i).getR3_Perpice() * timeNum;

            // Same example: 150 / 60 gives 2, and the remainder 30 makes it 3 minutes.
            int rideTimes = rideSeconds / 60;
            if (rideSeconds % 60 != 0) {
                ++rideTimes;
            }
            Route route = new Route(list.get(i).getRouteId(), list.get(i).getBikeNo(), formatTime, rideTimes + "分钟", cost + "元");
            routeList.add(route);
        }
        return routeList;
    }

    /**
     * Copies all four paging fields from the server page, so mCurrentPage advances only from what
     * the server reports, not by local counting.
     */
    private void setPageInfo(Page page) {
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
    }

    /**
     * Called by the adapter when the list scrolls to its end. If pages remain, it requests
     * mCurrentPage + 1. It reports loadMoreComplete when rows arrive, and loadMoreFail when the
     * list is empty, the code is not OK or the HTTP call fails.
     */
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is switched off while load-more starts. It is switched back on as soon
        // as the request is issued, not when the response arrives.
        mSwipeRefresh.setEnabled(false);
        if (mCurrentPage < mTotalPage) {
            apiHelper.getMyRoute(userId, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<MyRouteModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, MyRouteModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful()) {

                        if (data.code.equals(Config.API_CODE_OK)) {
                            setPageInfo(data.getData().getPage());
                            List<MyRouteModel.Data.R1_RoutesList> list = data.getData().getR1_RoutesList();
                            ArrayList<Route> routList = getRouteList(list);
                            if (list != null && list.size() > 0) {
                                mAdapter.addData(routList);
                                mAdapter.loadMoreComplete();
                            } else {
                                mAdapter.loadMoreFail();
                            }

                        } else {
                            mAdapter.loadMoreFail();
                        }
                    } else {
                        mAdapter.loadMoreFail();
                    }
                }
            });
            mSwipeRefresh.setEnabled(true);
        } else {
            // When no pages remain, the end-of-list footer is shown after a delay of 1000 ms
            // rather than at once.
            mRvRoute.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);
            mSwipeRefresh.setEnabled(true);
        }

    }

    /**
     * Reloads from page 1, which rebuilds the adapter. The spinner is cleared right after the
     * request is issued, not when the response arrives.
     */
    @Override
    public void onRefresh() {
        getMyRoute();
        mSwipeRefresh.setRefreshing(false);
    }

    /**
     * Binds each Route's bike number, start time, ride time and cost strings to the row layout. It
     * overrides createBaseViewHolder so rows use BaseRvViewHolder and its chained setText.
     */
    public class RouteAdapter extends BaseQuickAdapter<Route, BaseRvViewHolder> {

        public RouteAdapter(int layoutResId, List<Route> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseRvViewHolder createBaseViewHolder(View view) {
            return new BaseRvViewHolder(view);
        }

        @Override
        protected void convert(BaseRvViewHolder helper, Route item) {
            helper.setText(R.id.tv_bikeno, item.getBikeNo())
                    .setText(R.id.tv_starttime, item.getStartTime())
                    .setText(R.id.tv_ride_time, item.getRideTime())
                    .setText(R.id.tv_cost, item.getCost());
        }
    }
}

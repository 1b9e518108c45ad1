/*
 * Shows the signed-in user's coupons in a paged list with pull-to-refresh, and lets the user trade
 * an invitation code for a coupon. getMyCoupon loads page 1 and builds a new adapter.
 * onLoadMoreRequested appends later pages to that adapter, so it relies on one earlier successful
 * load. Every successful page answer goes through setPageInfo, which updates the shared paging
 * counters, stores the total count in the cache and sets the activity result. A successful
 * exchange reloads page 1 so the new coupon shows up.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.common.quickadapter.CustomLoadMoreView;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.MyCouponModel;
import com.obroro.xiaoyi.model.Page;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.NetUtil;
import com.obroro.xiaoyi.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_coupon)
public class MyCouponActivity extends BaseBackActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {


    @ViewById(R.id.et_invitation)
    EditText mEtInvite;

    @ViewById(R.id.btn_exchange)
    Button mBtnExChange;

    @ViewById(R.id.rv_coupon)
    RecyclerView mRvCoupon;

    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Formats coupon end times in CouponAdapter.convert; it is created in initUI, before any
     * request is sent.
     */
    private SimpleDateFormat sdf;
    /**
     * The paging fields below hold the values from the last successful page answer and stay 0
     * until the first one arrives.
     */
    private int mPageSize;
    private CouponAdapter mAdapter;
    private int mCurrentPage;
    private int mTotalPage;
    private int mToTalCount;
    private ACache mACache;

    @AfterViews
    void initUI() {
        // White status bar. The boolean asks for dark status-bar icons so they stay readable on
        // white.
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mACache = ACache.get(this);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Swaps the button background depending on whether the field holds text; the button stays
        // clickable either way, so onClick checks for an empty code again.
        mEtInvite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String invitation = charSequence.toString();
                if (!TextUtils.isEmpty(invitation)) {
                    mBtnExChange.setBackgroundResource(R.drawable.shape_coupon_right);
                } else {
                    mBtnExChange.setBackgroundResource(R.drawable.shape_coupon_right_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mBtnExChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!NetUtil.isNetConnected(getApplicationContext()))
                {
                    toast(getString(R.string.error_not_network));
                    return;
                }
                final String invitation = mEtInvite.getText().toString();
                if (TextUtils.isEmpty(invitation)) {
                    toast("邀请码不能为空");
                    return;
                }

                // On code OK the field is cleared and page 1 is reloaded, rebuilding the list; any
                // other code shows the server's codeMsg.
                apiHelper.exchangeCoupon(userId, invitation, getHttpUIDelegate(), getString(R.string.exchanging), new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);
                        if(response.isSuccessful())
                        {
                            if(data.code.equals(Config.API_CODE_OK))
                            {
                                toast("兑换成功");
                                mEtInvite.setText("");
                                if(NetUtil.isNetConnected(getApplicationContext()))
                                {
                                    getMyCoupon();
                                }
                                else
                                {
                                    toast(getString(R.string.error_not_network));
                                }
                            }
                            else
                            {
                                toast(data.codeMsg);
                            }

                        }
                    }
                });
            }
        });
        // Without a network no request is made, so no adapter is set and not even the empty view
        // shows until a refresh.
        if(NetUtil.isNetConnected(getApplicationContext()))
        {
            getMyCoupon();
        }

    }

    private void getMyCoupon() {
        // Loading requires both a non-empty token and a userId. Otherwise the call returns
        // silently, stopping the refresh spinner.
        if(!checkLogin()){
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        if(null==userId){
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Always asks for page 1 with an empty loading message; later pages come only through
        // onLoadMoreRequested.
        apiHelper.myCoupon(userId,1, getHttpUIDelegate(), "", new ApiCallback<MyCouponModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyCouponModel data) {
                super.onApiCallback(response, data);
                // Stops the refresh spinner after every answer, an empty one too.
                mSwipeRefreshLayout.setRefreshing(false);
                if(response.isSuccessful()){
                    if(null==data){
                        return;
                    }
                    if(data.code.equals(Config.API_CODE_OK))
                    {

                        // Must run before setEnableLoadMore below, which reads mToTalCount and
                        // mPageSize from it.
                        setPageInfo(data.getData().getPage());
                        // A new layout manager and adapter on each load make a refresh replace the
                        // list instead of adding to it.
                        mRvCoupon.setLayoutManager(new LinearLayoutManager(MyCouponActivity.this));
                        List<MyCouponModel.Data.R1_CouponList> list = data.getData().getR1_CouponList();
                        mAdapter = new CouponAdapter(R.layout.layout_coupon_item, list);
                        mAdapter.setOnLoadMoreListener(MyCouponActivity.this);
                        // Paging is on only when more items exist than fit on one page: total 25
                        // with page size 10 turns it on, total 8 turns it off.
                        mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
                        mAdapter.setEmptyView(getEmptyView("暂无优惠券记录"));
                        mAdapter.setLoadMoreView(new CustomLoadMoreView());
                        mRvCoupon.setAdapter(mAdapter);
                    }
                    else
                    {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }
    @Override
    protected boolean checkLogin(){
        if(TextUtils.isEmpty(token)){
            return false;
        }
        return true;
    }
    /**
     * Also runs for every appended page, so the cached "coupon_size" and the result extra always
     * show the latest total. With a total of 3, the caller receives the extra "count" as "3张".
     */
    private void setPageInfo(Page page) {
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
        mACache.put("coupon_size", ""+mToTalCount);
        setResult(RESULT_OK, new Intent().putExtra("count", mToTalCount+"张"));
    }

    private View getEmptyView(String msg) {
        // The parent is passed only for layout parameters; attachToRoot is false because the
        // adapter places the view itself.
        View view = getLayoutInflater().inflate(R.layout.layout_credit_empty_view, (ViewGroup) mRvCoupon.getParent(), false);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        ImageView ivMsg = (ImageView) view.findViewById(R.id.iv_empty);
        ivMsg.setImageResource(R.drawable.no_coupon);
        tvMsg.setText(msg);
        return view;
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is switched off while this method runs and switched back on once the
        // request has been sent, before its answer arrives.
        mSwipeRefreshLayout.setEnabled(false);
        // A next page is fetched only while pages remain: current page 2 of 3 asks for page 3,
        // while page 3 of 3 goes to the else branch.
        if (mCurrentPage < mTotalPage) {
            apiHelper.myCoupon(userId,mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<MyCouponModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, MyCouponModel data) {
                    super.onApiCallback(response, data);
                    if(response.isSuccessful())
                    {
                        if(data.code.equals(Config.API_CODE_OK))
                        {

                            setPageInfo(data.getData().getPage());
                            List<MyCouponModel.Data.R1_CouponList> list = data.getData().getR1_CouponList();
                            // A page with no items is handled like a failed load.
                            if (list != null && list.size() > 0) {
                                mAdapter.addData(list);
                                mAdapter.loadMoreComplete();
                            } else {
                                mAdapter.loadMoreFail();
                            }
                        }
                        else
                        {
                            mAdapter.loadMoreFail();
                        }
                    }
                    else
                    {
                        mAdapter.loadMoreFail();
                    }

                }
            });
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            // Ending the load-more footer is posted one second later instead of being done at
            // once.
            mRvCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        getMyCoupon();
    }


    /**
     * Binds each coupon's amount and end time into layout_coupon_item.
     */
    private class CouponAdapter extends BaseQuickAdapter<MyCouponModel.Data.R1_CouponList, BaseViewHolder> {

        public CouponAdapter(int layoutResId, List<MyCouponModel.Data.R1_CouponList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, MyCouponModel.Data.R1_CouponList r1_couponList) {
            // Keeps only the whole-number part of freeTime: "12.50" parses to 12.5, which becomes
            // "12.5" and is cut to "12"; "5" becomes "5.0" and then "5".
            String freeTime = String.valueOf(Double.parseDouble(r1_couponList.getFreeTime()));
            // endTime is read as seconds and multiplied by 1000 because Date takes milliseconds.
            baseViewHolder.setText(R.id.tv_freetime, freeTime.substring(0,freeTime.indexOf(".")
                    )).setText(R.id.tv_endtime, "有效期至：" + sdf.format(new Date(Long.parseLong(r1_couponList.getEndTime()) * 1000L)));
        }
    }
}

/*
 * Shows one paged list of wallet records: expense detail when type is 0 and pay detail otherwise,
 * fetched through a lazily built ApiHelper and shown by RefundDetailAdapter. onCreateView asks for
 * page 1, the load-more listener asks for the page after mCurrentPage, and pull-to-refresh asks
 * for page 1 again with "refresh". Each successful, non-empty response updates the page counters
 * through setPageInfo and passes its rows to addList, which builds the adapter on the first rows
 * and later appends or replaces them. The handler finishes load-more only once the RecyclerView is
 * idle and not in layout. setType must come before onCreateView.
 */
package com.obroro.xiaoyi.controller.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseFragment;
import com.obroro.xiaoyi.common.recyclerview.VerticalSpaceDecoration;
import com.obroro.xiaoyi.controller.wallet.RefundDetailActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.ExpenseModel;
import com.obroro.xiaoyi.model.PayModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金明细
 */

public class WalletDetailFragment extends BaseFragment {

    /**
     * Inflated once and kept, so a later onCreateView reuses the same view, list and refresh
     * layout instead of inflating again.
     */
    private View view = null;
    private String TAG = "mTag WalletDetail ";
    /**
     * 0 selects expense detail, and any other value selects pay detail for refresh and load-more.
     * The first load runs only for 0 or 1.
     */
    private int type = 0;
    private ACache acache = null;
    private List<Object> dataList = null;
    private RecyclerView mRvDetail;
    /**
     * Stays null until the first non-empty page arrives, which is why every use is null-checked.
     */
    private RefundDetailActivity.RefundDetailAdapter adapter = null;
    /**
     * Server-reported paging state, overwritten by setPageInfo on each non-empty page;
     * mCurrentPage and mTotalPage decide whether load-more requests another page.
     */
    private int mCurrentPage;
    private int mTotalPage;
    private int mToTalCount;
    private int mPageSize;
    private ApiHelper apiHelper = null;
    private SwipeRefreshLayout mSwipeRefresh;


    /**
     * Pull-to-refresh is switched off while a page loads and back on when a non-empty page
     * arrives. Example: with mCurrentPage 2 and mTotalPage 3 it asks for page 3; with both at 3 it
     * shows the all-loaded toast and posts message 1.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            mSwipeRefresh.setEnabled(false);
            if (mCurrentPage < mTotalPage) {
                if (type == 0){
                    getExpenseDetail(getActivity(), mCurrentPage + 1, "more");
                }else {
                    getPayDetail(getActivity(), mCurrentPage + 1, "more");
                }
            } else {
                toast("已加载完所有数据");
                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Message 0 ends the current load-more, and message 1 also turns load-more off. While the list
     * scrolls or computes layout, the message is reposted after 1000 ms, so the adapter changes
     * wait until the list is idle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (adapter != null) {
                        if (mRvDetail.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || mRvDetail.isComputingLayout()) {
                            this.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }
                    break;
                case 1:
                    if (adapter != null) {
                        if (mRvDetail.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || mRvDetail.isComputingLayout()) {
                            this.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            adapter.loadMoreComplete();
                            adapter.setEnableLoadMore(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reloads page 1, and "refresh" replaces the rows with it. The spinner is hidden at once
     * without waiting for the response.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Any type other than 0 refreshes the pay list.
            if (type ==0){
                getExpenseDetail(getActivity(), 1, "refresh");
            }else {
                getPayDetail(getActivity(), 1, "refresh");
            }

            mSwipeRefresh.setRefreshing(false);
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.layout_detail, container, false);
            mRvDetail = (RecyclerView) view.findViewById(R.id.fragment_detail);
            mRvDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

            });
            // The spacing decoration is added only for type 0 and only when the view is first
            // inflated, so it is never added twice.
            if (type == 0){
                mRvDetail.addItemDecoration(new VerticalSpaceDecoration(DisplayUtil.dip2px(getContext(), 15.6f)));
            }
            mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.fragment_refresh);
        }
        // Refresh stays disabled until a request returns a non-empty page, so pull-to-refresh
        // cannot start before the first rows exist.
        mSwipeRefresh.setOnRefreshListener(refreshListener);
        mSwipeRefresh.setEnabled(false);

        // The page counter is set to 1 right after the asynchronous request starts; setPageInfo
        // later replaces it with the server's page index.
        if (type == 0){
            getExpenseDetail(getActivity(), 1, "first");
            mCurrentPage = 1;
        }else if (type ==1 ){
            getPayDetail(getActivity(), 1, "first");
            mCurrentPage = 1;
        }

        return view;
    }

    /**
     * Must be set before onCreateView, which reads type to pick the first request and the
     * decoration.
     */
    public void setType(int type) {
        this.type = type;
    }

    // get ACache
    public void getACache(Context context) {
        acache = ACache.get(context);
    }

    /**
     * Gets the ACache for the attaching context each time the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getACache(context);
    }

    private void getPayDetail(Context context, int page, final String loadType) {
        // Without a token and user id no request is made and no callback runs.
        if (token == null || userId == null) {
            return;
        }
        // One ApiHelper is built on first use and reused for both request kinds.
        if (apiHelper == null) {
            apiHelper = new ApiHelper(context);
        }
        apiHelper.getPayDetail(userId, page, getHttpUIDelegate(), getString(R.string.getting_pay_detail), new ApiCallback<PayModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, PayModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful()) {
                    if (model != null) {
                        if (Config.API_CODE_OK.equals(model.code)) {
                            // Only a non-empty row list is used; an empty or missing list falls
                            // through to the end-of-load handling below.
                            if (model.getData() != null && model.getData().getR1_DetailList() != null && model.getData().getR1_DetailList().size() > 0) {
                                // Rows are copied into a presized List<Object> because addList and
                                // the adapter take untyped rows.
                                List<Object> dataList = new ArrayList<>(model.getData().getR1_DetailList().size());
                                for (PayModel.Data.R1DetailListBean bean : model.getData().getR1_DetailList()) {
                                    dataList.add(bean);
                                }
                                setPageInfo(model.getData().getPage());
                                addList(R.layout.refund_item, dataList, getActivity(), loadType);
                                // When the list is idle and not computing layout, load-more is
                                // finished right away instead of through the handler.
                                if (mRvDetail.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mRvDetail.isComputingLayout()) {
                                    if (adapter != null) {
                                        adapter.loadMoreComplete();
                                    }
                                }
                                // Re-enables pull-to-refresh, which the load-more listener and
                                // onCreateView turned off.
                                mSwipeRefresh.setEnabled(true);
                                return;
                            }
                        } else {
                            // Server rejections are shown as a toast, and the load-more state is
                            // then ended through the handler.
                            toast(model.codeMsg);
                        }
                    }
                    // Reached for non-success codes and empty pages.
                    if (adapter != null) {
                        handler.sendEmptyMessage(0);
                    }
                } else if (adapter != null) {
                    // A failed HTTP response shows the failed row, whose tap asks again.
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Copies the four page counters from a pay response, and the bean must be non-null. Example:
     * pageIndex 2 and totalPage 5 make the next load-more ask for page 3.
     */
    public void setPageInfo(PayModel.Data.PageBean pageInfo) {
        mCurrentPage = pageInfo.getPageIndex();
        mTotalPage = pageInfo.getTotalPage();
        mToTalCount = pageInfo.getTotalCount();
        mPageSize = pageInfo.getPageSize();
    }

    /**
     * The first call with rows creates the adapter with layoutId, so later calls cannot change the
     * item layout. A null or empty list, or a detached fragment, changes nothing.
     */
    void addList(int layoutId, List<Object> dataList, Context context, String loadType) {
        if (adapter == null && getActivity() != null && dataList != null && dataList.size() > 0) {
            mRvDetail.setLayoutManager(new LinearLayoutManager(context));
            adapter = new RefundDetailActivity.RefundDetailAdapter(layoutId, dataList);
            adapter.setOnLoadMoreListener(loadMoreListener);
            // Load-more starts enabled only when more rows exist than fit on one page: totalCount
            // 25 with pageSize 10 enables it, while totalCount 8 does not.
            adapter.setEnableLoadMore(mToTalCount > mPageSize);
            mRvDetail.setAdapter(adapter);
        }else if(getActivity() != null && dataList != null && dataList.size() > 0) {
            // Both "first" and "more" append the rows; only "refresh" replaces them with page 1.
            if (!"refresh".equals(loadType)) {
                adapter.addData(dataList);
                adapter.loadMoreComplete();
            } else {
                adapter.setNewData(dataList);
                adapter.loadMoreComplete();
            }
        }
    }

    /**
     * 获取支出列表
     */
    private void getExpenseDetail(Context context, int page, final String loadType) {
        // Mirrors getPayDetail for expense rows, shown with the expense item layout; the early
        // return skips the request when token or user id is missing.
        if (token == null || userId == null) {
            return;
        }
        if (apiHelper == null) {
            apiHelper = new ApiHelper(context);
        }
        apiHelper.getExpenseDetail(userId, page, getHttpUIDelegate(), getString(R.string.getting_expense), new ApiCallback<ExpenseModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, ExpenseModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful()) {
                    // Unlike the pay request, a successful response with no model returns without
                    // posting the handler message.
                    if (model == null) {
                        return;
                    }
                    if (Config.API_CODE_OK.equals(model.code)) {
                        if (model.getData() != null && model.getData().getR1_DetailList() != null && model.getData().getR1_DetailList().size() > 0) {
                            List<Object> dataList = new ArrayList<>(model.getData().getR1_DetailList().size());
                            for (ExpenseModel.Data.R1DetailListBean bean : model.getData().getR1_DetailList()) {
                                dataList.add(bean);
                            }
                            setPageInfo(model.getData().getPage());

                            addList(R.layout.expense_item, dataList, getActivity(), loadType);
                            if (mRvDetail.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mRvDetail.isComputingLayout()) {
                                if (adapter != null) {
                                    adapter.loadMoreComplete();
                                }
                            }
                            mSwipeRefresh.setEnabled(true);
                            return;
                        }
                    } else {
                        toast(model.codeMsg);
                    }
                } else if (adapter != null) {
                    // As for the pay request, a failed HTTP response shows the failed row.
                    adapter.loadMoreFail();
                    return;
                }
                // Reached for non-OK codes and empty pages; message 0 ends the load-more through
                // the handler.
                if (adapter != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Same copying as the pay overload, for expense page beans; it also expects a non-null bean.
     */
    private void setPageInfo(ExpenseModel.Data.PageBean pageInfo) {
        mCurrentPage = pageInfo.getPageIndex();
        mTotalPage = pageInfo.getTotalPage();
        mToTalCount = pageInfo.getTotalCount();
        mPageSize = pageInfo.getPageSize();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

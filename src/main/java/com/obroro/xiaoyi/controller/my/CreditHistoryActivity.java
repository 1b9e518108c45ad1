/*
 * Shows a paged list of credit score records: every record, or only negative ones when the
 * launching intent carries a non-empty "tag" extra. initUI picks the request type and title, then
 * getCreditHistory loads page 1 and builds a new adapter. onLoadMoreRequested fetches the
 * following page and appends it, and onRefresh loads page 1 again. The paging fields are shared by
 * the first-load and load-more callbacks, and each successful response overwrites them through
 * setPageInfo.
 */
package com.obroro.xiaoyi.controller.my;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.common.quickadapter.CustomLoadMoreView;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.CreditHistoryModel;
import com.obroro.xiaoyi.model.Page;
import com.obroro.xiaoyi.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_credit_history)
public class CreditHistoryActivity extends BaseBackActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    //全部信用记录
    private static final String ALL_HISTORY = "0";
    //负面信用记录
    private static final String NEGATIVE_HISTORY = "1";

    @ViewById(R.id.rv_credit_history)
    RecyclerView mRvHistory;
    @ViewById(R.id.tv_credit_title)
    TextView mTvTitle;
    @ViewById(R.id.SwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    private HistoryAdapter mAdapter;
    /**
     * Page index from the last successful response; load-more asks for mCurrentPage + 1 and stops
     * once this reaches mTotalPage.
     */
    private int mCurrentPage;
    private int mTotalPage;
    private int mToTalCount;
    private int mPageSize;

    private String type;   //接口传进的参数，0:信用评分历史  1:负面信用评分历史

    /**
     * Created in initUI, which runs before any network response can build the adapter, so it is
     * ready before the first row is bound.
     */
    private SimpleDateFormat sdf;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mSwipeRefresh.setOnRefreshListener(this);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Any non-empty extra selects negative history; a missing or empty extra selects all
        // history.
        String tag = getIntent().getStringExtra("tag");
        if (TextUtils.isEmpty(tag)) {
            type = ALL_HISTORY;
            mTvTitle.setText("我的信用历史");
        } else {
            type = NEGATIVE_HISTORY;
            mTvTitle.setText("我的负面信用");
        }
        getCreditHistory();
    }


    /**
     * Always requests page 1 and, on success, installs a new layout manager and adapter, so a
     * refresh drops pages appended earlier instead of adding to them. On HTTP failure or a non-OK
     * code, the current list stays as it is.
     */
    private void getCreditHistory() {
        apiHelper.myCreditHistory(userId, type, 1, getHttpUIDelegate(), "", new ApiCallback<CreditHistoryModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CreditHistoryModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data.code.equals(Config.API_CODE_OK)) {
                    setPageInfo(data.getData().getPage());
                    mRvHistory.setLayoutManager(new LinearLayoutManager(CreditHistoryActivity.this));
                    mAdapter = new HistoryAdapter(R.layout.layout_credit_item, data.getData().getR1_CreditList());
                    mAdapter.setOnLoadMoreListener(CreditHistoryActivity.this);
                    // Load-more is offered only when the records span more than one page: 25
                    // records with a page size of 10 enables it, 8 records does not.
                    mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
                    mAdapter.setEmptyView(getEmptyView("暂无信用历史记录"));
                    mAdapter.setLoadMoreView(new CustomLoadMoreView());
                    mRvHistory.setAdapter(mAdapter);
                }
            }
        });
    }

    /**
     * Both the first load and every load-more call this, so the next page number and the end check
     * always follow the server's latest page data.
     */
    private void setPageInfo(Page page) {
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
    }

    private View getEmptyView(String text) {
        View emptyView = getLayoutInflater().inflate(R.layout.layout_credit_empty_view, (ViewGroup) mRvHistory.getParent(), false);
        TextView tvMsg = emptyView.findViewById(R.id.tv_msg);
        tvMsg.setText(text);
        return emptyView;
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is switched off as load-more begins and switched back on in both
        // branches below.
        mSwipeRefresh.setEnabled(false);
        // Example: after page 2 of 3, page 3 is requested; once page 3 is loaded, mCurrentPage
        // equals mTotalPage and the else branch ends loading.
        if (mCurrentPage < mTotalPage) {
            apiHelper.myCreditHistory(userId, type, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<CreditHistoryModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, CreditHistoryModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful()) {
                        if (data.code.equals(Config.API_CODE_OK)) {
                            setPageInfo(data.getData().getPage());
                            List<CreditHistoryModel.Data.R1_CreditList> list = data.getData().getR1_CreditList();
                            // A page that arrives empty is treated like a failure, so the adapter
                            // shows its fail state instead of appending nothing.
                            if (list != null && list.size() > 0) {
                                mAdapter.addData(list);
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
            // The end-of-list state is posted through the RecyclerView's handler and shown after
            // 1000 ms.
            mRvHistory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);
            mSwipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        getCreditHistory();
        mSwipeRefresh.setRefreshing(false);
    }

    /**
     * Binds one credit record per row, using the activity's shared date format.
     */
    private class HistoryAdapter extends BaseQuickAdapter<CreditHistoryModel.Data.R1_CreditList, BaseViewHolder> {
        public HistoryAdapter(int layoutResId, List<CreditHistoryModel.Data.R1_CreditList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, CreditHistoryModel.Data.R1_CreditList credit) {
            baseViewHolder.setText(R.id.tv_remark, credit.getRemark())
                    .setText(R.id.tv_time, sdf.format(new Date(Long.parseLong(credit.getTime()) * 1000)));
            // Type "1" is shown as a gain with "+". Any other type is shown with "-" in front of
            // the same score value.
            if (credit.getType().equals("1")) {
                baseViewHolder.setText(R.id.tv_score, "+" + credit.getScorc());
            } else {
                baseViewHolder.setText(R.id.tv_score, "-" + credit.getScorc());
            }
        }
    }
}

/*
 * Lists stored history addresses ten at a time, and the adapter's load-more callback appends later
 * pages taken from HistoryPositionUtil. Each row has a delete icon that removes the record from
 * both the list and storage. mCurrentPage records the last page that was appended. The home and
 * company buttons only show a toast.
 */
package com.obroro.xiaoyi.controller.address;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.model.Position;
import com.obroro.xiaoyi.model.PositionItem;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_usedaddress)
public class UsedAddressActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    UsedAddressAdapter mAdapter;
    @ViewById(R.id.rv_address)
    RecyclerView mRvAddress;
    @ViewById(R.id.tv_compay)
    TextView mTvCompany;
    @ViewById(R.id.tv_address)
    TextView mTvAddress;
    /**
     * Page 1 is loaded in initUI, and this value goes up only when a later page actually delivers
     * rows.
     */
    private int mCurrentPage = 1;

    @AfterViews
    void initUI() {
        // The full list is read here only to decide whether load-more should be enabled. When
        // storage is empty, mList is null and the empty view is shown instead.
        List<PositionItem> allList = Position.listAll(PositionItem.class);
        final List<PositionItem> mList = HistoryPositionUtil.getHistoryPosition(1);
        mRvAddress.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UsedAddressAdapter(R.layout.usedaddress_item, mList);
        mAdapter.setOnLoadMoreListener(this);
        // Load-more is offered only when the records exceed one page.
        mAdapter.setEnableLoadMore(allList.size() > HistoryPositionUtil.pageSize);
        mAdapter.setEmptyView(getEmptyView(mRvAddress,"暂无历史记录"));//添加空布局
        mRvAddress.setAdapter(mAdapter);
        mRvAddress.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                PositionItem item = (PositionItem) adapter.getItem(position);
                toast("latitue:" + item.latitue + "longitude:" + item.longitude + "address:" + item.address);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                if (view.getId() == R.id.iv_delete) {
                    PositionItem item = (PositionItem) adapter.getItem(position);
                    // The row is removed from the adapter first, and then its stored record is
                    // deleted.
                    adapter.remove(position);
                    item.delete();
                }
            }
        });
    }

    private View getEmptyView(RecyclerView mRecyclerView,String msg) {
        // The RecyclerView's parent is passed in only for layout parameters; attachToRoot is
        // false, so the adapter decides where the view goes.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        TextView mTvMsg = (TextView) emptyView.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(msg)) {
            mTvMsg.setText(msg);
        }
        return emptyView;
    }

    @Click(R.id.tv_my_home)
    void chooseHome() {
        toast("家");

    }

    @Click(R.id.tv_compay)
    void chooseCompany() {
        toast("公司");
    }

    @Override
    public void onLoadMoreRequested() {
        // The next page is read at once, but the adapter is updated 1.5 seconds later on the
        // view's message queue. With 23 records, the first call appends 10 rows and sets the page
        // to 2. The second call appends 3 rows and sets it to 3, and the third gets an empty page
        // and ends loading.
        final List<PositionItem> mList = HistoryPositionUtil.getHistoryPosition(mCurrentPage + 1);
        if (mList != null && mList.size() > 0) {
            mRvAddress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentPage++;
                    mAdapter.addData(mList);
                    mAdapter.loadMoreComplete();
                }
            }, 1500);
        } else {
            // An empty or null page calls loadMoreEnd, which stops further load-more requests.
            mRvAddress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1500);
        }
    }

    public class UsedAddressAdapter extends BaseQuickAdapter<PositionItem, BaseViewHolder> {

        public UsedAddressAdapter(@LayoutRes int layoutResId, @Nullable List<PositionItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PositionItem positionItem) {
            // addOnClickListener routes taps on the delete icon to onItemChildClick, which handles
            // the delete.
            helper.setText(R.id.tv_name, positionItem.getName()).addOnClickListener(R.id.iv_delete).setText(R.id
                    .tv_address, positionItem.getAddress());
        }
    }
}

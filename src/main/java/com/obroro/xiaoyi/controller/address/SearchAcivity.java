/*
 * Lets the user pick a place for the current city, starting with the stored history list. Typing
 * replaces that list with AMap input tips, and the keyboard search key runs a POI keyword search
 * instead. Both kinds of result become PositionItem rows in one shared SearchAdapter. Tapping a
 * row stores it in history if it is new, then returns it to the caller as the "item" extra with
 * RESULT_OK. The "city" intent extra limits every query, and the activity finishes when that extra
 * is absent.
 */
package com.obroro.xiaoyi.controller.address;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.model.Position;
import com.obroro.xiaoyi.model.PositionItem;
import com.obroro.xiaoyi.util.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchAcivity extends BaseActivity implements TextWatcher, Inputtips.InputtipsListener,
        TextView.OnEditorActionListener, PoiSearch.OnPoiSearchListener {
    @ViewById(R.id.et_search)
    EditText mEtSearch;
    @ViewById(R.id.iv_clear)
    ImageView mIvClear;
    @ViewById(R.id.tv_my_address)
    TextView mTvAddress;
    private LinearLayoutManager mLayoutManager;
    @ViewById(R.id.rv_search)
    RecyclerView mRvSearch;
    private SearchAdapter mAdapter;
    /**
     * Filled from the "city" extra in getData and passed to both the input-tip query and the POI
     * query, each with its city limit switched on.
     */
    private String city = null;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private int currentPage;
    private HistoryAdapter mHistoryAdapter;


    /**
     * getData runs first so that city is set before any listener can start a query. Its finish()
     * call does not stop the rest of this method from running.
     */
    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        getData();
        String mPos = getIntent().getStringExtra("mPos");
        if (!TextUtils.isEmpty(mPos)) {
            mTvAddress.setText(mPos);
        }
        mEtSearch.addTextChangedListener(this);
        mEtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEtSearch.setOnEditorActionListener(this);
        // The listener is attached to the RecyclerView rather than to one adapter. The same
        // handler therefore serves the history list and the search results, whichever adapter is
        // attached at the time.
        mRvSearch.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                PositionItem item = (PositionItem) adapter.getItem(position);
                // The pick is stored before returning, so it appears on the history screens next
                // time.
                saveDB(item);
                Intent intent = new Intent();
                intent.putExtra("item", item);
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        initHistory();
    }

    /**
     * Shows at most the first ten history records. The clear-history footer is added only when at
     * least one record exists.
     */
    private void initHistory() {
        Position.listAll(PositionItem.class);
        List<PositionItem> mList = HistoryPositionUtil.getHistoryPosition(1);
        mRvSearch.setLayoutManager(new LinearLayoutManager(this));
        mHistoryAdapter = new HistoryAdapter(R.layout.hitsory_item, mList);
        if (mList != null && mList.size() > 0) {
            mHistoryAdapter.addFooterView(getFooter());
        }
        mRvSearch.setAdapter(mHistoryAdapter);
    }

    private View getFooter() {
        View footer = getLayoutInflater().inflate(R.layout.footer_view, null);
        TextView mTvClean = (TextView) footer.findViewById(R.id.iv_clean_history);
        mTvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After everything is deleted, page 1 reloads as null because storage is empty.
                // Removing the footer hides the clear button along with the list.
                PositionItem.deleteAll(PositionItem.class);
                List<PositionItem> mList = HistoryPositionUtil.getHistoryPosition(1);
                mHistoryAdapter.setNewData(mList);
                mHistoryAdapter.removeAllFooterView();
            }
        });
        return footer;
    }

    @Click({R.id.iv_clear, R.id.tv_cancel, R.id.tv_used_address})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_used_address:
                // UsedAddressActivity_ is the subclass that AndroidAnnotations generates for the
                // annotated UsedAddressActivity.
                startActivity(new Intent(this, UsedAddressActivity_.class));
                break;
            case R.id.iv_clear:
                // Clearing the text also fires onTextChanged, which returns early on empty text,
                // and afterTextChanged, which hides the clear icon.
                mEtSearch.setText("");
                mIvClear.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty or whitespace-only text sends no request, so the list keeps whatever it was
        // showing before.
        String newText = s.toString().trim();
        if (TextUtils.isEmpty(newText)) {
            return;
        }
        // Every text change starts a new asynchronous request, and each answer comes back through
        // onGetInputtips.
        InputtipsQuery inputquery = new InputtipsQuery(newText, city);
        inputquery.setCityLimit(true);//限制在当前城市
        Inputtips inputTips = new Inputtips(SearchAcivity.this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            mIvClear.setVisibility(View.GONE);
        } else {
            mIvClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Failure codes and null tip lists leave the current list untouched.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (tipList != null) {
                ArrayList<PositionItem> mList = getPositionByInput(tipList);
                // The first successful answer swaps the history adapter for a new SearchAdapter.
                // Later answers only replace its data, so the history list does not return while
                // this screen stays open.
                if (mAdapter == null) {
                    mLayoutManager = new LinearLayoutManager(this);
                    mRvSearch.setLayoutManager(mLayoutManager);
                    mAdapter = new SearchAdapter(R.layout.search_item, mList);
                    mRvSearch.setAdapter(mAdapter);
                } else {
                    mAdapter.setNewData(mList);
                }
            }
        }
    }

    /**
     * Tips without a point are skipped. The fifth constructor argument here is the tip's adcode,
     * whereas getPositionBySearch puts the city name in that position.
     */
    private ArrayList<PositionItem> getPositionByInput(List<Tip> tipList) {
        ArrayList<PositionItem> mList = new ArrayList<>();
        for (Tip item : tipList) {
            if (item.getPoint() != null) {
                PositionItem positionItem = new PositionItem(item.getPoint().getLatitude(),
                        item.getPoint().getLongitude(), item.getName(), item.getAddress(), item.getAdcode());
                mList.add(positionItem);
            }
        }
        return mList;

    }

    /**
     * Records are matched on the name and address pair. A place with the same name and address but
     * different coordinates is not stored again.
     */
    private void saveDB(PositionItem item) {
        List<PositionItem> mList = PositionItem.find(PositionItem.class, "name = ? and address = ?", item.name, item
                .address);
        // A record counts as already stored when the lookup returns a non-empty list.
        boolean isExist = (mList != null);
        isExist &= (mList.size() > 0);
        if (isExist) {
            return;
        } else {
            item.save();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) mEtSearch.getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);
            String key = mEtSearch.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                toast("请输入关键字");
            } else {
                doSearchQuery(key);
            }
            return true;
        }
        return false;
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String key) {
        // Each new keyword search starts at page 0 with at most 20 results per page, limited to
        // the current city. Results arrive in onPoiSearched.
        currentPage = 0;
        query = new PoiSearch.Query(key, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
        // 设置每页最多返回多少条poiitem
        query.setPageSize(20);
        // 设置查第一页
        query.setPageNum(currentPage);
        query.setCityLimit(true);

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null) {
                ArrayList<PositionItem> mList = getPositionBySearch(result.getPois());
                // A search can run before any input tip has created the adapter, so one is created
                // here if needed. Unlike input tips, an empty result does not replace the rows
                // already shown.
                if (mAdapter == null) {
                    mRvSearch.setLayoutManager(new LinearLayoutManager(this));
                    mAdapter = new SearchAdapter(R.layout.search_item, mList);
                    mRvSearch.setAdapter(mAdapter);
                }
                if (mList != null && mList.size() > 0) {
                    mAdapter.setNewData(mList);
                }

            }
        }
    }

    // 只保留有地址的条目，没有则返回null
    ArrayList<PositionItem> getRightData(ArrayList<PositionItem> list) {
        ArrayList<PositionItem> mList = null;
        if (list != null && list.size() > 0) {
            for (PositionItem item : list) {
                if (TextUtils.isEmpty(item.getAddress())) {
                    continue;
                }
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.add(item);
            }
            return mList;
        }
        return null;
    }

    /**
     * POIs with an empty district name are skipped. Each remaining POI maps its title to the name,
     * its district name to the address, and its city name to the last constructor argument.
     */
    private ArrayList<PositionItem> getPositionBySearch(ArrayList<PoiItem> items) {
        ArrayList<PositionItem> positionItems = new ArrayList<>();
        for (PoiItem item : items) {
            if (TextUtils.isEmpty(item.getAdName())) {
                continue;
            }
            PositionItem positionItem = new PositionItem(item.getLatLonPoint().getLatitude(),
                    item.getLatLonPoint().getLongitude(), item.getTitle(), item.getAdName(), item.getCityName());
            positionItems.add(positionItem);
        }
        return positionItems;
    }

    /**
     * When the "city" extra is missing, city stays null while the activity finishes.
     */
    public void getData() {
        if (getIntent().hasExtra("city")) {
            city = getIntent().getStringExtra("city");
        } else {
            finish();
        }
    }

    /**
     * Binds each result's name and address to the search_item row.
     */
    private class SearchAdapter extends BaseQuickAdapter<PositionItem, BaseViewHolder> {

        public SearchAdapter(@LayoutRes int layoutResId, @Nullable List<PositionItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PositionItem item) {
            helper.setText(R.id.tv_name, item.getName()).setText(R.id.tv_address, item.getAddress());
        }
    }

    /**
     * Binds the same two fields as SearchAdapter, but into the hitsory_item row layout.
     */
    private class HistoryAdapter extends BaseQuickAdapter<PositionItem, BaseViewHolder> {

        public HistoryAdapter(@LayoutRes int layoutResId, @Nullable List<PositionItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PositionItem positionItem) {
            helper.setText(R.id.tv_name, positionItem.getName()).setText(R.id.tv_address, positionItem.getAddress());
        }
    }
}

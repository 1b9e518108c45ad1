/*
 * Shows the user's month-card records as a paged list with a remaining-days label, and lets the
 * user buy a card or open one record. initUi builds the list and requests page 1. Load-more, a
 * successful purchase result and a MONTH_CARD_CHANGE bus event all go through getCardRecord, which
 * shares currentIndex, haveDays and isDayChange. Page 1 replaces the list and saves the day count;
 * later pages are appended. On back, the result code tells the caller whether the day count
 * changed while this screen was open.
 */
package com.obroro.xiaoyi.controller.monthCard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.common.quickadapter.CustomLoadMoreView;
import com.obroro.xiaoyi.controller.monthCard.model.CardRecordModel;
import com.obroro.xiaoyi.controller.monthCard.view.CardListAdapter;
import com.obroro.xiaoyi.controller.monthCard.view.CardListDecorator;
import com.obroro.xiaoyi.controller.monthCard.view.DayLeftHelper;
import com.obroro.xiaoyi.controller.monthCard.view.NoRecordText;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.StatusUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
@EActivity(R.layout.activity_card_list)
public class CardListActivity extends BaseBackActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Bit set of screens just launched: bit 1 for the buy screen and bit 2 for a record. A bit is
     * set at launch and cleared in onPause, so a second tap before this screen pauses is ignored.
     * For example, after one buy tap isClick is 1, and 1 & 1 equals 1, so the next tap returns
     * early.
     */
    int isClick = 0;
    final int isBtnBuy = 1;
    final int isItemClick = 2;
    @ViewById(R.id.btn_buy)
    View btnBuy;
    @ViewById(R.id.rv_card_list)
    RecyclerView rvCardList;
    @ViewById(R.id.day_left_show)
    TextView tvDayLeftShow;

    private DayLeftHelper.DayLeftShow dayLeftShow;
    final int requestBuy = 6;
    /**
     * 1-based number of the last requested page. Load-more raises it before the request, and a
     * failed load-more lowers it back.
     */
    private int currentIndex;
    CardListAdapter adapter;
    /**
     * Remaining days from the latest page-1 response; -1 until the first one arrives.
     */
    private int haveDays = -1;
    /**
     * Set once a page-1 reload reports a day count different from an earlier known one, and it
     * stays set; back() turns it into RESULT_OK.
     */
    boolean isDayChange;

    MonthCardSaver monthInfoSaver;

    final String TAG = CardListActivity.class.getSimpleName();

    @Click(R.id.btn_buy)
    public void click(View view) {
        if (view.getId() == R.id.btn_buy) {
            if ((isClick & isBtnBuy) == isBtnBuy) return;
            isClick |= isBtnBuy;
            Intent intent = new Intent(this, BuyCardActivity_.class);
            // A count of -1, meaning no page-1 response yet, is sent as 0.
            intent.putExtra(BuyCardActivity.KEY_DAY_LEFT, haveDays >= 0 ? haveDays : 0);
            startActivityForResult(intent, requestBuy);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventUtil.register(this);
        // Created here, before the @AfterViews request in initUi can reach the saveMonthCard call
        // in its callback.
        monthInfoSaver = new MonthInfoSaver(userPreferences);

    }

    @AfterViews
    void initUi() {
        StatusUtil.setStatus(this, Color.WHITE, true);
        dayLeftShow = new DayLeftHelper.DayLeftShow(tvDayLeftShow);
        dayLeftShow.optimize(R.string.various_day_left, 0);
        // Must run before getCardRecord, which uses adapter even on its not-logged-in path.
        showEmptyView();
        currentIndex = 1;
        getCardRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // XOR clears just the bit that was set, for example 3 ^ 1 leaves 2; the bit check first
        // keeps an unset bit from being turned on.
        if ((isClick & isBtnBuy) == isBtnBuy) {
            isClick ^= isBtnBuy;

        }
        if ((isClick & isItemClick) == isItemClick) {
            isClick ^= isItemClick;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtil.unregister(this);
    }

    public void getCardRecord() {
        // Without a login no request is sent and load-more is switched off.
        if (!checkLogin()) {
            adapter.setEnableLoadMore(false);
            disableRefresh();
            return;
        }
        disableRefresh();
        apiHelper.getCardRecord(userId, String.valueOf(currentIndex), getHttpUIDelegate(), "正在获取卡列表", new ApiCallback<CardRecordModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CardRecordModel model) {
                super.onApiCallback(response, model);

                boolean isSuccess = false;
                // A do-while(false) block that break can leave at the first failed check. Each
                // check has already shown its own message by then, and isSuccess is still false.
                do {

                    if (!response.isSuccessful()) {
                        toast(R.string.load_failed);
                        break;
                    }

                    if (model == null) {
                        toast(R.string.load_failed);
                        break;
                    }

                    if (!Config.API_CODE_OK.equals(model.code)) {
                        dialogMsg(model.codeMsg);
                        break;
                    }
                    //获取到了数据
                    if (currentIndex == 1) {

                        // For example, a page-1 reload that moves the count from 5 to 35 sets
                        // isDayChange. The first load, with beforeDay still -1, does not.
                        int beforeDay = haveDays;
                        haveDays = model.getData().getR2_Haveday();
                        if (!isDayChange && beforeDay != -1 && beforeDay != haveDays) {
                            isDayChange = true;
                        }

                        dayLeftShow.optimize(R.string.various_day_left, haveDays);

                        //保存到本地
                        monthInfoSaver.saveMonthCard(haveDays);
                    }

                    List<CardRecordModel.DataBean.RecordBean> list =
                            model.getData().getR1_RoutesList();
                    if (list != null && list.size() > 0) {
                        // The page index the server reports replaces the requested one.
                        currentIndex = model.getData().getPage().getPageIndex();
                        if (currentIndex == 1) {
                            adapter.setNewData(list);
                        } else {
                            adapter.addData(list);
                        }
                        // For example, page 2 of 3 keeps load-more on, ready for page 3; page 3 of
                        // 3 turns it off.
                        if (currentIndex < model.getData().getPage().getTotalPage()) {
                            adapter.setEnableLoadMore(true);
                            adapter.loadMoreComplete();
                        } else {
                            adapter.setEnableLoadMore(false);
                        }
                    } else {
                        // An empty page ends paging; on page 1 it also clears the list, so the
                        // empty view shows.
                        adapter.setEnableLoadMore(false);
                        if (currentIndex == 1) {
                            adapter.setNewData(null);
                        }

                    }

                    isSuccess = true;

                } while (false);

                if (!isSuccess) {
                    // A failed load-more undoes the increment from onLoadMoreRequested and shows
                    // the failed row, whose tap retries the same page; page 1 never goes below 1.
                    if (currentIndex > 1) {
                        currentIndex--;
                        adapter.loadMoreFail();
                    }
                }
                // Runs on every outcome, after the disableRefresh call made before the request.
                enableRefresh();
            }
        });
    }

    /*需要在每次数据更新之后启动刷新*/
    protected void enableRefresh() {

    }

    /*本次数据更新的时候需要禁用刷新*/
    protected void disableRefresh() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Restarts at page 1 so the list and the remaining-days count reflect the new card.
        if (requestCode == requestBuy && resultCode == RESULT_OK) {
            currentIndex = 1;
            getCardRecord();

        }

    }

    @Override
    protected void back() {
        // RESULT_OK tells the caller that the day count changed during this visit.
        setResult(isDayChange ? RESULT_OK : RESULT_CANCELED);
        super.back();
    }

    /*初始化列表和空记录视图*/
    private void showEmptyView() {
        rvCardList.setLayoutManager(new LinearLayoutManager(this));
        rvCardList.addItemDecoration(new CardListDecorator());

        adapter = new CardListAdapter(null, this);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Load-more stays off until a page-1 response reports more pages.
        adapter.setEnableLoadMore(false);
        adapter.setEmptyView(getEmptyView());
        adapter.setOnLoadMoreListener(this);

        adapter.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(v);
            }
        });

        rvCardList.setAdapter(adapter);
    }

    /*当前卡发生改变的时候需要重新获取数据*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(String info) {
        // Delivered on the main thread, and received only between register in onCreate and
        // unregister in onDestroy.
        if (MonthCardEvenBus.MONTH_CARD_CHANGE.equals(info)) {
            currentIndex = 1;
            getCardRecord();
        }
    }


    private void itemClick(View view) {
        if (view == null) {
            return;
        }
        // A view that is not laid out in the list gives a negative position and is ignored; the
        // position indexes straight into the adapter's data.
        int pos = rvCardList.getChildLayoutPosition(view);
        if (pos >= 0) {
            CardRecordModel.DataBean.RecordBean model =
                    adapter.getData().get(pos);

            Log.i(TAG, "onTouchEvent: item ");
            // The same double-tap guard as the buy button, using bit 2.
            if ((isClick & isItemClick) == isItemClick) {
                Log.w(TAG, "onTouchEvent: double click");
                return;
            }
            isClick |= isItemClick;
            Intent intent = new Intent(this, CardBagActivity_.class);
            Bundle bundle = new Bundle();
            // The record's day and timeDay values go under the keys day and dayLeft inside one
            // bundle.
            bundle.putInt("day", model.getDay());
            bundle.putInt("dayLeft", model.getTimeDay());
            intent.putExtra(CardBagActivity.keyCardSituation, bundle);
            startActivity(intent);

        }
    }

    private View getEmptyView() {
        TextView tvNoRecord = new TextView(this);
        tvNoRecord.setText(R.string.no_record);

        NoRecordText noRecordText = new NoRecordText(tvNoRecord);
        noRecordText.optimize();
        noRecordText.setImage(R.drawable.card_no_record, (int) getResources().getDimension(R.dimen.block_margin));

        LinearLayout linearLayout = new LinearLayout(this);
        // MATCH_PARENT for width and height, so the centred text sits in the middle of the
        // list area.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(tvNoRecord);
        return linearLayout;
    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for the next page; if that load fails, the callback brings currentIndex back down.
        currentIndex++;
        getCardRecord();
    }
}

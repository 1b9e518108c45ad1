/*
 * Shows the user's wallet history as two WalletDetailFragment instances, expense and pay, and
 * switches between them with a radio group. Each fragment is created and added the first time its
 * button is chosen. After that it is shown or hidden in one transaction, while the matching child
 * of layoutFragment (0 for expense, 1 for pay) has its visibility set. The pay fragment is set to
 * type 1 before it is added. Also included are a row adapter that maps payment codes to channel
 * labels, a helper that turns second timestamps into date text, and fields that hold paging
 * values.
 */
package com.obroro.xiaoyi.controller.wallet;

import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseFragmentActivity;
import com.obroro.xiaoyi.common.quickadapter.BaseRvViewHolder;
import com.obroro.xiaoyi.controller.Fragment.WalletDetailFragment;
import com.obroro.xiaoyi.model.Page;
import com.obroro.xiaoyi.model.WalletDetailModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.MyFragmentTabHost;
import com.obroro.xiaoyi.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_wallet_detail)
public class WalletDetailActivity extends BaseFragmentActivity {
    private ACache mACache;

    /**
     * The paging fields below are set only by setPageInfo.
     */
    private int mCurrentPage;

    private int mTotalPage;

    private int mToTalCount;

    private int mPageSize;

    private FragmentManager manager;

    private MyFragmentTabHost tabHost = null;

    private LinearLayout layoutFragment = null;

    private WalletDetailFragment expenseFragment = null;

    private WalletDetailFragment payFragment = null;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mACache = ACache.get(this);
        layoutFragment = (LinearLayout) findViewById(R.id.layout_manage);
        final RadioGroup rb = (RadioGroup) findViewById(R.id.rb);
        rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Compares the checked id with the id of the first child.
                int firstId = radioGroup.getChildAt(0).getId();
                // The first button brings up the expense list, any other the pay list.
                if (firstId != checkedId) {
                    showPayFragment();
                } else {
                    showExpenseFragment();
                }
            }

        });
        // Selects the first button, so the expense list shows first.
        rb.check(rb.getChildAt(0).getId());

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示消费
     */
    void showExpenseFragment() {
        // The FragmentManager is fetched once and reused by both show methods.
        if (manager == null) {
            manager = this.getSupportFragmentManager();
        }

        FragmentTransaction transaction = manager.beginTransaction();

        // Hides the other fragment only if it has already been created.
        if (payFragment != null) {
            layoutFragment.getChildAt(1).setVisibility(View.GONE);
            transaction.hide(payFragment);
        }

        // On first creation the fragment is added to real_content with tag "0" and is visible once
        // added. Child 0 keeps its layout visibility on that call.
        if (expenseFragment == null) {
            expenseFragment = new WalletDetailFragment();
            transaction.add(R.id.real_content, expenseFragment, "0");

        } else {
            layoutFragment.getChildAt(0).setVisibility(View.VISIBLE);
            transaction.show(expenseFragment);
        }

        // Unlike commit(), this does not throw IllegalStateException after the activity state is
        // saved, though the change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示充值
     */
    void showPayFragment() {
        if (manager == null) {
            manager = this.getSupportFragmentManager();
        }

        FragmentTransaction transaction = manager.beginTransaction();

        if (expenseFragment != null) {
            layoutFragment.getChildAt(0).setVisibility(View.GONE);
            transaction.hide(expenseFragment);
        }

        if (payFragment == null) {
            // Type 1 marks this instance as the pay list. It is set before add so the fragment has
            // it when attached.
            payFragment = new WalletDetailFragment();
            payFragment.setType(1);
            // The pay fragment goes into pay_layout with tag "1", a different container from the
            // expense fragment.
            transaction.add(R.id.pay_layout, payFragment, "1");

        } else {
            layoutFragment.getChildAt(1).setVisibility(View.VISIBLE);
            transaction.show(payFragment);
        }


        transaction.commitAllowingStateLoss();
    }

    /**
     * Rewrites each payTime in place, from seconds to "yyyy-MM-dd hh:mm" text, and returns the
     * same list. It must run only once per list, because formatted text fails Long.valueOf with
     * NumberFormatException on a second pass.
     */
    private List<WalletDetailModel.Data.R1_DetailList> setNewData(List<WalletDetailModel.Data.R1_DetailList> listBeen) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        String payTime;
        for (WalletDetailModel.Data.R1_DetailList r1_detailList : listBeen) {
            payTime = sdf.format(new Date(Long.valueOf(r1_detailList.getPayTime()).longValue() * 1000));
            r1_detailList.setPayTime(payTime);
        }

        return listBeen;
    }

    /**
     * Uses BaseRvViewHolder, which createBaseViewHolder supplies, so setText calls can be chained.
     */
    public class WalletAdapter extends BaseQuickAdapter<WalletDetailModel.Data.R1_DetailList, BaseRvViewHolder> {
        public WalletAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseRvViewHolder createBaseViewHolder(View view) {
            return new BaseRvViewHolder(view);
        }

        @Override
        protected void convert(BaseRvViewHolder baseRvViewHolder, WalletDetailModel.Data.R1_DetailList r1_detailList) {
            baseRvViewHolder.setText(R.id.tv_amount, "¥ " + r1_detailList.getAmount())
                    .setText(R.id.tv_pay_item, r1_detailList.getPayItem())
                    .setText(R.id.tv_paytime, r1_detailList.getPayTime());
            // An item whose payItem contains the expense word shows the wallet-balance label,
            // whatever its payment code. A null payItem throws NullPointerException.
            if (r1_detailList.getPayItem().contains("消费")) {
                baseRvViewHolder.setText(R.id.tv_payment, "钱包余额");
            } else {
                // Payment codes "0" and "3" both show WeChat. Codes other than 0 to 3 set nothing
                // and leave tv_payment as it was.
                if (r1_detailList.getPayment().equals("3") || r1_detailList.getPayment().equals("0")) {
                    baseRvViewHolder.setText(R.id.tv_payment, "微信");
                }
                if (r1_detailList.getPayment().equals("1")) {
                    baseRvViewHolder.setText(R.id.tv_payment, "支付宝");
                }
                if (r1_detailList.getPayment().equals("2")) {
                    baseRvViewHolder.setText(R.id.tv_payment, "系统");
                }
            }
        }
    }

    /**
     * Copies the page index, total pages, total count and page size from the given Page.
     */
    private void setPageInfo(Page page) {
        this.mCurrentPage = page.getPageIndex();
        this.mTotalPage = page.getTotalPage();
        this.mToTalCount = page.getTotalCount();
        this.mPageSize = page.getPageSize();
    }
}

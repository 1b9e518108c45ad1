/*
 * Lets the user top up a balance: it loads preset amounts from the server into a two-column grid,
 * shows the current balance, and turns the chosen or typed amount into an order. A grid tap
 * toggles items in list and locks or unlocks the amount field. The pay button reads that checked
 * state, falls back to the typed text, then calls createOrder with the payment code taken from
 * isAlipay. The order response hands the order info to wxpay or alipay, and after aliPaySuccess
 * the order is checked and the result page opened. Network callbacks reach the views through
 * handler messages, and isPaying with the button messages blocks a second order while one is
 * pending.
 */
package com.obroro.xiaoyi.controller.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.PayActivity;
import com.obroro.xiaoyi.common.recyclerview.SpaceItemDecoration;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.ApiHelper;
import com.obroro.xiaoyi.http.DefaultHttpUIDelegate;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.CreateOrderModel;
import com.obroro.xiaoyi.model.OrderInfoModel;
import com.obroro.xiaoyi.model.RechargeModel;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.DisplayUtil;
import com.obroro.xiaoyi.util.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 充值页面
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_recharge)
public class RechargeActivity extends PayActivity implements View.OnFocusChangeListener {
    /**
     * Intent extra key; when a caller sets a float under it, getAmount shows that value instead of
     * fetching the balance.
     */
    public static String AMOUNT = "amount";
    /**
     * Message code telling handler to copy amount into rechargeTvAmount; it must stay distinct
     * from ENABLE_PAY_BUTTON (1) and DISABLE_PAY_BUTTON (2).
     */
    private static final int SET_AMOUNT = 0;
    TextView rechargeTvAmount = null;

    /**
     * Set from each successful createOrder response; getOrderInfo returns early while it is null.
     */
    private String orderNo;
    // 判断是否选中了支付宝--默认false（微信）
    public boolean isAlipay = false;
    /**
     * Preset amounts backing the grid; it starts empty and is replaced by the server list in
     * getRechargeInfo, and clearChecked, hasChecked and getChecked all scan this field.
     */
    ArrayList<RechargeModel.RechargeItem> list = new ArrayList<>(4);
    private DefaultHttpUIDelegate amountsDelegate = null;
    private String amountsMessage = "";

    @ViewById(R.id.iv_check_alipay)
    ImageView mIvAlipay;
    @ViewById(R.id.iv_check_weixin)
    ImageView mIvWeixin;
    @ViewById(R.id.et_amount)
    EditText mEtAmount;
    @ViewById(R.id.rv_check)
    RecyclerView mRvCheck;

    private AmountAdapter mAdapter;
    private ACache mACache;

    /**
     * 支付成功
     */
    @Override
    protected void aliPaySuccess() {
        // Confirms the order number saved by Pay with the server before any result page is shown.
        getOrderInfo();
    }

    /**
     * 支付失败
     *
     * @param resultStatus
     */
    @Override
    protected void aliPayFailed(String resultStatus) {
        toast("支付失败");
    }

    /**
     * 调用API 获取订单信息
     */
    private void getOrderInfo() {
        // Without a user, an order number from Pay or a UI delegate there is nothing to query, so
        // the call is skipped without a message.
        if (userId == null || orderNo == null || getHttpUIDelegate() == null)
            return;

        apiHelper.checkOrder(userId, orderNo, getHttpUIDelegate(), "查询中", new ApiCallback<OrderInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, OrderInfoModel data) {
                super.onApiCallback(response, data);
                // Only an OK code opens the result page with the order data and closes this
                // screen; any other answer leaves the user here.
                if (response.isSuccessful() && data.code.equals(Config.API_CODE_OK)) {
                    Intent intent = new Intent(RechargeActivity.this, PayResultActivity_.class);
                    intent.putExtra("orderInfo", data.getData());
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    private String logPath = "    RechargeActivity    ";

    /**
     * Balance parsed from the user info; null until that response arrives, and getAmount only
     * honours the intent extra while it is still null.
     */
    private Float amount = null;
    /**
     * Kept in a field so onDestroy can hide the dialog of the balance request.
     */
    private HttpUIDelegate delegate = null;

    @AfterViews
    void initUi() {
        // The cache must exist before any callback here runs, since getAmount and Pay write to it.
        mACache = ACache.get(this);
        mEtAmount.setOnFocusChangeListener(this);
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mRvCheck.setLayoutManager(new GridLayoutManager(this, 2));
        mRvCheck.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(this, 10)));
        // The adapter starts on the empty list; initAmount swaps in server data once it arrives.
        mAdapter = new AmountAdapter(R.layout.amount_item, list);
        mRvCheck.setAdapter(mAdapter);
        mRvCheck.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                RechargeModel.RechargeItem item = (RechargeModel.RechargeItem) adapter.getItem(position);
                // Tapping a checked item again unchecks it; the pay button reads what is checked.
                payAmount = item.getRenum();
                clearChecked(payAmount);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Built on the application context and kept in a field so onDestroy can hide its dialog.
        if (amountsDelegate == null)
            amountsDelegate = new DefaultHttpUIDelegate(getApplicationContext(), toast);
        getRechargeInfo(apiHelper, amountsDelegate);
        // getAmount may write to rechargeTvAmount at once, so this lookup must come before the
        // call.
        rechargeTvAmount = (TextView) findViewById(R.id.recharge_tv_amount);
        getAmount();
        // btPay stays null until here; the handler checks for null before enabling or disabling
        // it.
        btPay = (Button) findViewById(R.id.btn_pay);
    }

    /**
     * 获取金额
     */
    private void getAmount() {
        // A caller-supplied amount wins over the server balance. Example: an extra of 25.5 shows
        // 25.5 followed by the yuan string and no request is made; a missing extra or the default
        // -1 falls through to the fetch.
        if (amount == null && getIntent().hasExtra(AMOUNT)) {
            float amountExtra = 0;
            try {
                amountExtra = getIntent().getFloatExtra(AMOUNT, -1);
            } catch (NumberFormatException e) {
            }

            if (amountExtra != -1) {
                rechargeTvAmount.setText(amountExtra + getString(R.string.yuan));
                return;
            }
        }

        // Falls back to the stored preference when userId has not been set yet.
        if (userId == null)
            userId = userPreferences.userId().get();

        if (delegate == null)
            delegate = getHttpUIDelegate();

        if (userId == null || token == null || delegate == null)
            return;

        apiHelper.getUserInfo(userId, delegate, getString(R.string.geting_amount), new ApiCallback<UserInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserInfoModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data == null)
                        return;

                    if (data.code.equals(Config.API_CODE_OK)) {
                        UserInfoModel.Data userInfo = data.getData();
                        if (userInfo == null) {
                            return;
                        }
                        // The full user record is cached under user_info whenever the code is OK,
                        // even if the balance field is absent.
                        mACache.put("user_info", userInfo);
                        String r2Money = userInfo.getR2_Money();
                        if (r2Money != null) {
                            try {
                                // The parsed balance is stored in amount and the text is set by
                                // the handler's SET_AMOUNT case rather than here.
                                amount = Float.parseFloat(r2Money);
                                handler.sendEmptyMessage(SET_AMOUNT);
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either delegate may still show a progress dialog if its request is pending, so each is
        // hidden as the activity ends.
        if (amountsDelegate != null)
            amountsDelegate.hideDialog(null, amountsMessage);
        if (delegate != null)
            delegate.hideDialog(null, getString(R.string.geting_amount));
    }


    /**
     * 获取充值信息
     *
     * @param apiHelper
     * @param amountsDelegate
     */
    private void getRechargeInfo(ApiHelper apiHelper,
                                 DefaultHttpUIDelegate amountsDelegate) {
        if (apiHelper == null || amountsDelegate == null)
            return;
        apiHelper.getRechargeAmounts(amountsDelegate, new ApiCallback<RechargeModel>(

        ) {
            @Override
            protected void onApiCallback(HttpResponse response,
                                         RechargeModel data) {
                super.onApiCallback(response, data);
                if (!response.isSuccessful()) {
                    toast(getString(R.string.erro_onrespond));
                    return;
                }
                if (data == null)
                    return;

                // The field itself is replaced, so clearChecked, hasChecked and getChecked work on
                // the server's items from now on.
                list = data.getData();
                initAmount(list);
            }
        });
        // Clears any queued handler messages right after the request is sent, including a pending
        // SET_AMOUNT or button message.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 显示充值初始金额列表
     *
     * @param data
     */
    private void initAmount(ArrayList<RechargeModel.RechargeItem> data) {
        if (data == null)
            return;
        mAdapter.setNewData(data);
    }

    /**
     * 点击时设置选中的
     *
     * @param amount 点击的金额
     */
    private void clearChecked(float amount) {
        // Every item whose amount differs from the tapped one is unchecked, and matching items
        // flip. With items 10, 20 and 50 and none checked, tapping 20 checks it and locks the
        // field; tapping 20 again unchecks it and re-enables typing; tapping 50 while 20 is
        // checked unchecks 20 and checks 50.
        for (int i = 0; i < list.size(); i++) {
            if (amount == list.get(i).getRenum()) {
                if (list.get(i).isCheck()) {
                    list.get(i).setCheck(false);
                    setEditable(true);
                } else {
                    list.get(i).setCheck(true);
                    setEditable(false);
                }
            } else {
                list.get(i).setCheck(false);
            }
        }
    }

    /**
     * 是否有选中的
     *
     * @return 有返回true
     */
    private boolean hasChecked() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回当前选中的金额
     *
     * @return
     */
    private float getChecked() {
        // Returns the first checked item's amount, or 0 when nothing is checked.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck()) {
                return list.get(i).getRenum();
            }
        }
        return 0;
    }

    /**
     * 获取支付方式 "1"支付宝 "3"微信
     *
     * @return
     */
    private String getPayment() {
        // isAlipay starts false, so "3" is sent until the user picks the other layout.
        if (isAlipay) {
            return "1";
        } else {
            return "3";
        }
    }

    @Override
    @Click({R.id.layout_alipay, R.id.layout_weixin})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_weixin:
                // Images change only when the choice actually changes, so a second tap on the
                // selected row does nothing; oval_2 marks the chosen method and check_off the
                // other.
                if (isAlipay) {
                    mIvAlipay.setImageResource(R.drawable.check_off);
                    mIvWeixin.setImageResource(R.drawable.oval_2);
                    isAlipay = false;
                }
                break;
            case R.id.layout_alipay:
                if (!isAlipay) {
                    mIvAlipay.setImageResource(R.drawable.oval_2);
                    mIvWeixin.setImageResource(R.drawable.check_off);
                    isAlipay = true;
                }
                break;
        }
    }

    /**
     * Handler message codes; they must differ from SET_AMOUNT (0).
     */
    final private int ENABLE_PAY_BUTTON = 1;
    final private int DISABLE_PAY_BUTTON = 2;
    private float payAmount = 0;
    /**
     * True while a createOrder request is in flight; Pay returns early while it is set, so
     * repeated taps create one order.
     */
    private boolean isPaying = false;
    private Button btPay = null;

    /**
     * 充值页面的支付按钮点击事件
     *
     * @param view
     */
    @Click({R.id.iv_back, R.id.btn_pay})
    void Click(View view) {
        switch (view.getId()) {


            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_pay:
                // A checked amount is paid, else the typed one. Zero, a negative value or text
                // that is no number is rejected before any order is created.
                payAmount = getChecked();
                if (!hasChecked()) {
                    try {
                        payAmount = Float.parseFloat(mEtAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        payAmount = 0;
                    }
                }
                if (payAmount <= 0) {
                    toast("请选择或输入支付金额");
                    return;
                }
                // The amount travels as float text: a typed 30 becomes 30.0 and is sent as "30.0".
                Pay(payAmount + "", getPayment());
                break;
        }
    }

    /**
     * @param amout   支付金额
     * @param payment 支付方式 "1" 支付宝 "3" 微信
     */
    private void Pay(String amout, String payment) {
        if (userId == null || amout == null || payment == null)
            return;

        if (getHttpUIDelegate() == null)
            return;

        if (isPaying)
            return;

        // The button is disabled through the handler before the request starts.
        handler.sendEmptyMessage(DISABLE_PAY_BUTTON);
        isPaying = true;
        apiHelper.createOrder(userId, amout, 1, payment, "", getHttpUIDelegate(), "", new ApiCallback<CreateOrderModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CreateOrderModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data != null && data.code.equals(Config.API_CODE_OK)) {
                        orderNo = data.getData().getR2_OrderNo();
                        // getPayment() is read again when the response arrives, so the branch
                        // follows the method selected at that moment; the "3" branch also caches
                        // the order number under wx_order_no.
                        if (getPayment().equals("3")){
                            mACache.put("wx_order_no", data.getData().getR2_OrderNo());
                            wxpay(data.getData().getR1_OrderInfo()); // 微信支付
                        }
                        if (getPayment().equals("1")){
                            alipay(data.getData().getR1_OrderInfo()); // 支付宝
                        }
                    }
                }
                // Runs after every response, with or without a body, re-enabling payment.
                isPaying = false;
                handler.sendEmptyMessage(ENABLE_PAY_BUTTON);
            }
        });

    }

    /**
     * 设置EditText 是否可编辑
     *
     * @param editable boolean
     */
    private void setEditable(boolean editable) {
        // Making the field focusable again and requesting focus lets the user type at once; while
        // it is locked, an item is checked, so btn_pay ignores the typed text anyway.
        if (editable) {
            mEtAmount.setFocusableInTouchMode(true);
            mEtAmount.setFocusable(true);
            mEtAmount.requestFocus();
        } else {
            mEtAmount.setFocusable(false);
            mEtAmount.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {//当输入框获取焦点时字体变深色
        if (hasFocus) {
            mEtAmount.setTextColor(Color.parseColor("#333333"));
        } else {
            mEtAmount.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread, where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_AMOUNT:
                    rechargeTvAmount
                            .setText(String.valueOf(amount) + getString(R.string.yuan));
                    break;
                case ENABLE_PAY_BUTTON:
                    if (btPay != null) {
                        btPay.setEnabled(true);
                    }
                    break;
                case DISABLE_PAY_BUTTON:
                    if (btPay != null && btPay.isEnabled()) {
                        btPay.setEnabled(false);
                    }
                    break;

            }
        }

        ;
    };

    /**
     * Binds each preset to a grid cell; the checked flag lives on the item, so
     * notifyDataSetChanged after clearChecked redraws the choice.
     */
    public class AmountAdapter extends BaseQuickAdapter<RechargeModel.RechargeItem, BaseViewHolder> {

        public AmountAdapter(int layoutResId, List<RechargeModel.RechargeItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RechargeModel.RechargeItem item) {
            helper.setText(R.id.tv_amount, item.getRenum() + getString(R.string.yuan));
            // A gift line appears only for positive gifts: renum 100 with giftnum 10 shows 100
            // plus the yuan string, and the gift string with 10 and yuan; giftnum 0 clears the
            // label so a recycled cell keeps no old text.
            if (item.getGiftnum() <= 0) {
                helper.setText(R.id.tv_gift_amount, "");
            } else {
                helper.setText(R.id.tv_gift_amount, getString(R.string.gift) + item.getGiftnum() + getString(R.string.yuan));
            }

            if (item.isCheck()) {
                helper
                        .setTextColor(R.id.tv_amount, getResources().getColor(R.color.amount_checked))
                        .setBackgroundRes(R.id.layout_amout_item, R.drawable.shape_amount_item_checked);
            } else {
                helper.setTextColor(R.id.tv_amount, getResources().getColor(R.color.amount_unchecked))
                        .setBackgroundRes(R.id.layout_amout_item, R.drawable.shape_amount_item);
            }
        }
    }

}

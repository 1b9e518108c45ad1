/*
 * Shows the user's wallet balance with accumulated recharge, gift and spending totals, and opens
 * the recharge screen when the account status allows it. initUI requests the user status from the
 * server, and the callback fills the text views, works out canPay and cant_pay from the status and
 * refund type, then enables the pay button. A click on that button checks login, canPay and the
 * riding flag before starting RechargeActivity_ for a result, and a RESULT_OK from it triggers a
 * fresh status request. On back, setResult hands the latest balance and status to the caller.
 */
package com.obroro.xiaoyi.controller.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.controller.main.CamelBikeFragment;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.UserStatusModel;
import com.obroro.xiaoyi.pref.ACache;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Des: 余额支付与充值
 */
@EActivity(R.layout.activity_balance)
@SuppressLint("Registered")
public class BalanceActivity extends BaseBackActivity {

    /**
     * 没有缴纳的押金，充值余额完成后，可以直接进行押金支付
     */
    public static String keyNoDeedDeposit = "keyNoDeedDeposit";
    /**
     * Must be assigned before getUserStatus runs, because getUserStatus returns early while it is
     * null; the callback writes the status under key "0" and the refund type under "refund_type".
     */
    private ACache cache = null;
    private String TAG = "mTag BalanceActivity ";
    private TextView balanceValue = null;
    private TextView payValue = null;
    private TextView giftValue = null;
    private TextView expenseValue = null;
    /**
     * Disabled from initUI until the first successful status response reaches enableButton.
     */
    private Button btPay = null;
    //是否从押金进行的充值
    boolean noNeedDeposit = false;
    //是否可以进行充值，默认为不行
    private boolean canPay = false;
    // 用户的状态
    private String status = null;
    // 认证状态
    private String refundType = null;
    // 如果不能进行充值，就会提示为什么
    private String cant_pay = "您不能充值";
    /**
     * Latest balance string from the server; stays null, and is returned as null by setResult, if
     * no status response has arrived.
     */
    private String balance = null;
    //累积充值
    private String allCharge = null;
    //累积赠送
    private String allGive = null;
    //累积消费
    private String allUse = null;

    /**
     * Carries the delayed login navigation; onDestroy removes its pending callbacks.
     */
    private Handler handler = new Handler();

    @AfterViews
    void initUI() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.center_status_bar), 0);
        // The cache is set before the status request because getUserStatus checks it and would
        // otherwise do nothing.
        cache = ACache.get(this);

        // token is inherited from BaseBackActivity; with an empty token no request is sent and the
        // pay button stays disabled.
        if (!TextUtils.isEmpty(token)) {
            getUserStatus();
        }

        // Defaults to false when the starting intent carries no such extra.
        noNeedDeposit = getIntent().getBooleanExtra(keyNoDeedDeposit, false);

        balanceValue = (TextView) findViewById(R.id.tv_balance_value);
        payValue = (TextView) findViewById(R.id.tv_pay_value);
        giftValue = (TextView) findViewById(R.id.tv_gift_value);
        expenseValue = (TextView) findViewById(R.id.tv_expense_value);
        btPay = (Button) findViewById(R.id.balance_pay);
        btPay.setOnClickListener(this);
        // Enabled only after the server reply, so a click cannot act on the default canPay = false
        // before the status is known.
        btPay.setEnabled(false);
        findViewById(R.id.tv_detail).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.balance_pay:
                //进行登录判断
                if (!checkLogin()) {
                    goToLogin();
                    return;
                }
                clickButton();
                break;
            case R.id.tv_detail:

                if (!checkLogin()) {
                    goToLogin();
                    return;
                }
                goToDetail();
                break;
        }
    }


    @Override
    protected void back() {
        // setResult must run before finish so that the caller receives the updated balance and
        // status.
        setResult();
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }

    /**
     * 在从押金页面跳转而来的此页面的情况下，点击返回时，判定是否有更新值
     */
    void setResult() {
        // For example, after a response with status "1" and refund type "2", the result holds
        // balance, status "1" and refund_type "2"; for status "3", refund_type is left out.
        Intent intent = new Intent().putExtra("balance", balance).putExtra("status", status);
        if ("1".equals(status)) {
            intent.putExtra("refund_type", refundType);
        }
        setResult(Activity.RESULT_OK, intent);
    }

    private void goToDetail() {
        startActivity(new Intent(this, WalletDetailActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending login Runnable so it cannot start LoginActivity_ after this screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Request code matched in onActivityResult to refresh the status after a recharge.
     */
    private int INTENT_PAY = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the recharge screen causes a refresh; a cancelled recharge leaves
        // the shown values as they are.
        if (requestCode == INTENT_PAY && resultCode == Activity.RESULT_OK) {
            getUserStatus();
        }
    }

    void getUserStatus() {
        // Both the token and the cache are required; either being null skips the request silently.
        if (token == null || cache == null) return;
        apiHelper.getUserStatus(userId, getHttpUIDelegate(), getString(R.string.query_balance), new ApiCallback<UserStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserStatusModel resp) {
                super.onApiCallback(response, resp);
                if (response.isSuccessful() && resp != null) {
                    if (Config.API_CODE_OK.equals(resp.code)) {
                        if (resp.getData() != null) {
                            String status = resp.getData().getR1_Status();
                            // The cache entry under "0" is rewritten only when the status differs
                            // from the last one held in the field.
                            if (!status.equals(BalanceActivity.this.status)) {
                                BalanceActivity.this.status = status;
                                cache.put("0", status);
                            }
                            balance = resp.getData().getR3_Balance();
                            //累积充值
                            if (!TextUtils.isEmpty(resp.getData().getR4_AllRecharge())) {
                                allCharge = resp.getData().getR4_AllRecharge();
                            } else {
                                // An empty or null total from the server is shown as "0.00".
                                allCharge = "0.00";
                            }
                            //累积赠送
                            if (!TextUtils.isEmpty(resp.getData().getR5_AllGive())) {
                                allGive = resp.getData().getR5_AllGive();
                            } else {
                                allGive = "0.00";
                            }
                            //累积消费
                            if (!TextUtils.isEmpty(resp.getData().getR6_AllUse())) {
                                allUse = resp.getData().getR6_AllUse();
                            } else {
                                allUse = "0.00";
                            }
                            // showText skips any null argument, so a null balance leaves the
                            // previous text in place.
                            showText(allCharge, allGive, allUse, balance);
                            // 判定是否可以进行充值
                            switch (status) {
                                // The switch uses the freshly read status; a value other than "1",
                                // "2" or "3", or a null refund type under "1", leaves canPay and
                                // cant_pay as they were.
                                case "1":
                                    refundType = resp.getData().getR2_RefundType();
                                    if (refundType != null) {
                                        cache.put("refund_type", refundType);
                                        switch (refundType) {
                                            // For example, status "1" with refund type "2" or "3"
                                            // sets canPay true, while refund type "1" sets it
                                            // false with the no_veriyfy message.
                                            case "1":
                                                // 认证中
                                                canPay = false;
                                                cant_pay = getString(R.string.no_veriyfy);
                                                break;
                                            case "2":
                                                // 认证成功，处于退款过程
                                                canPay = true;
                                                break;
                                            case "3":
                                                // 认证失败
                                                canPay = true;
                                                break;
                                        }
                                    }
                                    break;
                                case "2":
                                    // 有押金，但是没有余额
                                    // 不能充值
                                    canPay = false;
                                    cant_pay = getString(R.string.no_veriyfy);
                                    break;
                                case "3":
                                    // 正常使用
                                    canPay = true;
                                    break;
                            }
                            // The button is enabled after every handled success, even when canPay
                            // is false; clickButton then shows cant_pay in a dialog instead of
                            // paying.
                            enableButton();
                        }
                    } else {
                        // A non-OK API code shows the server's message and leaves the button state
                        // unchanged.
                        toast(resp.codeMsg);
                    }

                }
            }
        });
    }

    /**
     * 加载充值金额与余额
     */
    private void showText(String payText, String giftText, String expenseText, String balanceText) {
        if (balanceText != null) {
            balanceValue.setText(balanceText);
        }
        if (payText != null) {
            payValue.setText(payText);
        }
        if (giftText != null) {
            giftValue.setText(giftText);
        }
        if (expenseText != null) {
            expenseValue.setText(expenseText);
        }

    }

    private void enableButton() {
        btPay.setEnabled(true);
    }

    void clickButton() {
        // 判定是否可以进行充值，如果可以，就付款，如果不可以，就提示相关信息
        if (!checkLogin()) {
            // Clearing the credentials makes later getUserStatus calls return early.
            token = null;
            userId = null;
            return;
        }
        if (canPay) {
            // 判定是否正在骑行中，如果是，就不能充值
            if (CamelBikeFragment.isRiding) {
                toast(R.string.cant_pay_during_riding);
            } else {
                goToPay();
            }
        } else
            dialogMsg(cant_pay);
    }

    private void goToLogin() {
        toast(R.string.not_login);
        // The toast is shown first, and the login screen starts on a later pass of the main loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(BalanceActivity.this, LoginActivity_.class).setFlags(Intent
                        .FLAG_ACTIVITY_SINGLE_TOP));
            }
        }, 0);
    }

    /**
     * 前往充值
     */
    void goToPay() {
        // The result comes back in onActivityResult under INTENT_PAY.
        startActivityForResult(new Intent(BalanceActivity.this, RechargeActivity_.class), INTENT_PAY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInfo(String key) {
        // Any EventBus String starting with "LOG_OUT" drops the credentials; the shown values and
        // canPay are kept.
        if (key != null && key.startsWith("LOG_OUT")) {
            token = null;
            userId = null;
        }
    }

}

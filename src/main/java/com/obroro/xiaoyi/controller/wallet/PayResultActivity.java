/*
 * Shows the outcome of a payment: success or failure, channel, purpose, amount and time. It builds
 * these either from a serialized order under "orderInfo" or from a result bundle under
 * PayCardActivity.keyResult, and initUI picks the source once. Both paths set payType, which
 * back() uses to choose where to go. For "1" it returns to the wallet; for "3" it runs a status
 * query whose callback caches the status under "0" and opens a verification screen; for "11" it
 * finishes, and any other value is only logged.
 */
package com.obroro.xiaoyi.controller.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.monthCard.PayCardActivity;
import com.obroro.xiaoyi.controller.my.IdentityVerifyActivity_;
import com.obroro.xiaoyi.controller.my.VerifyFinishActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.OrderInfoModel;
import com.obroro.xiaoyi.model.UserStatusModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_payresult)
public class PayResultActivity extends BaseBackActivity {

    @ViewById(R.id.tv_payment)
    TextView mTvPayment;
    @ViewById(R.id.tv_type)
    TextView mTvType;
    @ViewById(R.id.tv_amount)
    TextView mTvAmount;
    @ViewById(R.id.tv_paytime)
    TextView mTvPayTime;
    @ViewById(R.id.iv_pay)
    ImageView ivPay;

    @ViewById(R.id.tv_payresult)
    TextView tvPayResult;
    private OrderInfoModel.Data orderInfo;
    private ACache mACache;
    /**
     * Set by getModel or getBundle; back() dispatches on it.
     */
    private String payType;

    private String logPath = " PayResultActivity  ";
    /**
     * "HH" counts hours 0–23, so five past midnight prints as 00:05:00.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), false);
        mACache = ACache.get(this);
        if (getIntent().hasExtra("orderInfo")) {
            getModel();
        } else {
            getBundle();
        }

    }

    private void getBundle() {
        // The bundle uses one-letter keys: "r" for success (treated as success when absent), "w"
        // for channel, "t" for type, "p" for amount.
        if (getIntent().hasExtra(PayCardActivity.keyResult)) {
            Bundle result = getIntent().getBundleExtra(PayCardActivity.keyResult);
            boolean success = result.getBoolean("r", true);
            if (success) {
                tvPayResult.setText("支付成功");
                ivPay.setImageResource(R.drawable.pay_success);
            } else {
                tvPayResult.setText("支付失败");
                ivPay.setImageResource(R.drawable.pay_fail);
            }

            result.getString("o", null);
            // A missing amount shows "¥0.0", a missing mode shows as Alipay ("1"), and a missing
            // type leaves the type label as laid out.
            String payAmount = result.getString("p", "0.0");

            String payMode = result.getString("w", "1");

            payType = result.getString("t", "");
            showPayWay(payMode);
            showPayType(payType);

            showPayAmount(payAmount);

            // The bundle carries no payment time, so the current time is shown instead.
            showPayTime(System.currentTimeMillis());
        }
    }

    /**
     * Only "1" and "3" have labels; any other mode leaves the layout text.
     */
    private void showPayWay(String payMode) {
        if ("1".equals(payMode)) {
            mTvPayment.setText("支付宝");
        } else if ("3".equals(payMode)) {
            mTvPayment.setText("微信");
        }
    }

    /**
     * Independent checks rather than else-if; since the values differ at most one matches. An
     * empty or unknown type leaves the label as laid out.
     */
    private void showPayType(String payType) {
        if (payType.equals("1")) {
            mTvType.setText("充值");
        }
        if (payType.equals("3")) {
            mTvType.setText("押金支付");
        }
        if (payType.equals("7")) {
            mTvType.setText("领养单车");
        }
        if (payType.equals("11")) {
            mTvType.setText(R.string.type_card);
        }
    }

    private void showPayAmount(String payAmount) {
        // The amount string is shown as given, with no rounding: "12.5" becomes "¥12.5".
        mTvAmount.setText(String.format("¥%s", payAmount));
    }

    private void showPayTime(long timeMills) {
        mTvPayTime.setText(sdf.format(new Date(timeMills)));

    }

    /**
     * The order path always shows the channel label for mode "1". The pay time is in epoch
     * seconds, so it is multiplied by 1000 before formatting.
     */
    private void getModel() {
        orderInfo = (OrderInfoModel.Data) getIntent().getSerializableExtra("orderInfo");
        mTvPayment.setText("支付宝");
        showPayAmount(orderInfo.getP2_Amount());
        payType = orderInfo.getP3_PayType();
        showPayType(payType);
        String time = orderInfo.getP4_PayTime();
        long timeMills = Long.valueOf(time) * 1000;// 支付时间
        showPayTime(timeMills);

    }

    @Override
    @Click({R.id.btn_confirm})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_confirm:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing wallet in the task, so back
     * lands on the wallet instead of stacking a new one. The user id is passed so the wallet's
     * initUI uses it.
     */
    @Override
    protected void back() {
        if (payType.equals("1")) {
            Intent intent = new Intent(this, MyWalletActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!TextUtils.isEmpty((userId))) {
                intent.putExtra("user_id", userId);
            }
            startActivity(intent);

            finish();
        } else if (payType.equals("3")) {
            // This branch does not finish by itself; the screen closes only when the callback
            // receives status "3" or "2".
            getUserStatus(userId);
        } else if (payType.equals("11")) {
            finish();
        } else {
            Log.e("mtag", logPath + payType);
        }
    }

    private void getUserStatus(String userId) {
        String message = "查询中";
        apiHelper.getUserStatus(userId, getHttpUIDelegate(), message, new ApiCallback<UserStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserStatusModel data) {
                super.onApiCallback(response, data);
                if (!response.isSuccessful()) {
                    return;
                }

                // Status "3" opens the verify-finish screen and "2" the identity-verify screen,
                // each after caching the status under "0"; any other status leaves this screen
                // open.
                if (data.code.equals(Config.API_CODE_OK)) {
                    if (data.getData().getR1_Status().equals("3")) {
                        mACache.put("0", "3");
                        startActivity(new Intent(PayResultActivity.this, VerifyFinishActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                    if (data.getData().getR1_Status().equals("2")) {
                        mACache.put("0", "2");
                        startActivity(new Intent(PayResultActivity.this, IdentityVerifyActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }
            }
        });
    }

}

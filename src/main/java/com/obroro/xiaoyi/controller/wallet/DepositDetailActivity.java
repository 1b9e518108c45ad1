/*
 * Shows the paid deposit and offers a refund of it, reusing the balance layout with its balance
 * row and pay button hidden and a button built in code in their place. getUserStatus reads the
 * status, refund type and deposit from the server and sets the three flags canRefund, canPay and
 * canCancel, which then drive the button's text and enabled state in enableButton. A click on the
 * button checks login, the flags and the local riding flag, then asks the server whether a ride is
 * active, and only then shows a confirmation dialog whose confirm button calls refund. A
 * successful refund writes status and refund type to the cache, disables the button and opens
 * RefundActivity_ for a result, and a RESULT_OK from it fetches the status again. Once a refund
 * has been attempted, back navigation returns the deposit amount to the caller.
 */
package com.obroro.xiaoyi.controller.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.controller.main.CamelBikeFragment;
import com.obroro.xiaoyi.controller.map.MyCustomDialog;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.RidingModel;
import com.obroro.xiaoyi.model.UserStatusModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.DisplayUtil;
import com.obroro.xiaoyi.util.WindowInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Des: 押金设置
 */
@EActivity(R.layout.activity_balance)
@SuppressLint("Registered")
public class DepositDetailActivity extends BaseBackActivity {


    /**
     * Created by initButton and added to layout_balance; it is the only action control on this
     * screen, since balance_pay is hidden.
     */
    private Button button = null;
    /**
     * Shares the keys "0" (status), "refund_type" and "foregift" with other screens.
     */
    private ACache acache = null;
    /**
     * Read from the cache in initUI only when a token exists.
     */
    private String deposit = null;
    private String status = null;
    private String balance = null;
    private String refundType = null;
    private TextView depositValue = null;
    /**
     * Kept so that a previous dialog can be dismissed before a new one is shown, and so that
     * onDestroy can dismiss it.
     */
    private MyCustomDialog refundDialog = null;
    private String TAG = "mTag DepositActivity ";
    //是否可以进行退款操作
    boolean canRefund = false;
    //是否可以进行支付
    boolean canPay = false;
    //是否可以进行取消
    boolean canCancel = false;
    //不能进行操作的原因
    String cant = "不能进行押金操作";
    //已经支付的押金
    String depositPaid;
    //是直接缴纳保证金
    boolean noDepositNeeded = false;
    /**
     * A RESULT_OK for INTENT_GO_TO_DEPOSIT or INTENT_GO_TO_REFUND_FINISH triggers a status refresh in
     * onActivityResult.
     */
    private int INTENT_GO_TO_REFUND_FINISH = 0;
    private int INTENT_GO_TO_DEPOSIT = 1;
    // 是否点击过按钮，有过任何的操作
    boolean isSetResult = false;

    /**
     * Used only to post the login navigation in goToLogin.
     */
    private Handler handler = new Handler();

    @AfterViews
    void initUI() {
        // The cache must be set before getUserStatus, which writes status and refund type into it.
        acache = ACache.get(this);
        if (token != null) {
            deposit = acache.getAsString("foregift");
            getUserStatus();
        }

        depositValue = (TextView) findViewById(R.id.tv_balance_value);
        // The shared layout's balance row and its pay button are hidden; the deposit value reuses
        // tv_balance_value.
        findViewById(R.id.balance_layout).setVisibility(View.GONE);
        findViewById(R.id.balance_pay).setVisibility(View.GONE);
        View bg = findViewById(R.id.balance_bg);
        bg.setBackgroundResource(R.drawable.yajin_bg);

        // MATCH_PARENT by WRAP_CONTENT lets the background view size itself to its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        bg.setLayoutParams(params);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.deposit_detail));
        ((TextView) findViewById(R.id.tv_detail)).setText(getString(R.string.refund_detail));
        ((TextView) findViewById(R.id.value_unit)).setText(getString(R.string.deposit_unit));
        // The button is built after the layout changes so that it is appended at the end of
        // layout_balance.
        initButton();
    }

    void initButton() {
        button = new Button(this);
        button.setBackground(getResources().getDrawable(R.drawable.shape_refund_button));
        WindowInfo info = new WindowInfo(this);
        // Width is the window width minus 30dp, height 42.2dp, both converted to pixels by
        // DisplayUtil.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(info.getWidth() - DisplayUtil.dip2px(this, 30),
                DisplayUtil.dip2px(this, 42.2f));
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setText("退押金");
        button.setTextColor(getResources().getColor(R.color.center_status_bar));
        button.setTextSize(13.44f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
        // Starts disabled; enableButton enables it only when canRefund is set.
        button.setEnabled(false);
        // The button was just disabled, so this picks amount_unchecked.
        button.setTextColor(button.isEnabled() ? getResources().getColor(R.color.center_status_bar) : getResources()
                .getColor(R.color.amount_unchecked));
        ((LinearLayout) findViewById(R.id.layout_balance)).addView(button);
    }


    /**
     * Only tv_detail is bound here; the code-built button has its own listener.
     */
    @Click({R.id.tv_detail})
    void Click(View view) {
        switch (view.getId()) {
            case R.id.tv_detail:
                if (!checkLogin()) {
                    goToLogin();
                    return;
                }
                onDetailClick();
                break;
        }
    }

    @Override
    protected void back() {
        // A result is returned only after refund has been called at least once; otherwise the
        // caller gets no result data from this screen.
        if (isSetResult) {
            setResult();
        }
        finish();
    }

    void setResult() {
        // For example, after a successful refund all three flags are false, so "foregift" is
        // returned as "0.00"; with canRefund true and depositPaid "99.00", "99.00" is returned,
        // and with an empty depositPaid no result is set.
        if (!canCancel && !canRefund) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("foregift", "0.00"));
        } else {
            if (!TextUtils.isEmpty(depositPaid))
                setResult(Activity.RESULT_OK, new Intent().putExtra("foregift", depositPaid));
        }
    }

    @Override
    public void onBackPressed() {
        if (isSetResult) {
            setResult();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code refreshes the status and the button, but only on RESULT_OK.
        if ((requestCode == INTENT_GO_TO_DEPOSIT || requestCode == INTENT_GO_TO_REFUND_FINISH) && resultCode == Activity.RESULT_OK) {
            getUserStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the activity.
        clearDialog();
    }

    private void clearDialog() {
        if (refundDialog != null) {
            refundDialog.dismiss();
            refundDialog = null;
        }
    }

    private void onDetailClick() {
        startActivity(new Intent(this, RefundDetailActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }


    /**
     * 退押金与取消退押金操作
     */
    private void onButtonClick() {
        // Login is checked before the flags, so a logged-out user is sent to login whatever the
        // flags hold.
        if (!checkLogin()) {
            goToLogin();
            return;
        }
        // Checks run in this order: canCancel, canPay, the local riding flag, and only then the
        // server-side riding query.
        if (canCancel) {
            toast("请勿取消退款");
        } else if (canPay) {
            toast("骑行无需押金");
        } else if (CamelBikeFragment.isRiding) {
            toast(R.string.cant_refound_during_riding);
        } else {//可以进行退款操作
            if (canRefund) {
                // 查看骑行状态，这里为双保险
                checkRidingStatus(new ApiCallback<RidingModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, RidingModel resp) {
                        super.onApiCallback(response, resp);
                        if (response.isSuccessful() && resp != null) {
                            // A ride status of 0 allows the refund dialog, 1 shows the riding
                            // message, and any other value does nothing.
                            if (resp.getData().getR5_Status() == 0) {
                                // 没有骑行中的单车
                                if (canRefund) {
                                    // 弹出对话框，进行退款操作
                                    if (refundDialog != null) {
                                        // canRefund is checked again because a status refresh or a
                                        // logout event can clear it while the riding request is
                                        // pending.
                                        refundDialog.dismiss();
                                        refundDialog = null;
                                    }
                                    // The confirmation dialog shows a cancel and a refund button,
                                    // and only the confirm button's id leads to refund.
                                    refundDialog = new MyCustomDialog(DepositDetailActivity.this, new String[]{"取消",
                                            "退押金"}, "温馨提示", "押金退还时间为1-7个工作日，是否要退押金？", new MyCustomDialog
                                            .OnCustomDialogListener() {
                                        @Override
                                        public void back(View view) {
                                            switch (view.getId()) {
                                                // Any other view id passes through this listener
                                                // without action.
                                                case R.id.btn_confirmd:
                                                    // 提交到服务器，之后将按钮显示为取消退款
                                                    refund();
                                                    break;
                                            }
                                        }
                                    });
                                    refundDialog.show();
                                }
                            } else if (resp.getData().getR5_Status() == 1) {
                                // 正在骑行中
                                toast(R.string.cant_refound_during_riding);
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * 请求服务器，退押金，提交成功之后，将按钮置为取消退款，同时告知用户，押金退款过程在审核，另外，将是否能够退款置为false
     */
    private void refund() {
        // No request without credentials, and in that case isSetResult also stays unchanged.
        if (token == null || userId == null) return;
        // Set before the request, so back navigation returns a result even if the refund fails on
        // the server.
        isSetResult = true;
        apiHelper.refund(userId, getHttpUIDelegate(), getString(R.string.refounding), new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel resp) {
                super.onApiCallback(response, resp);
                if (response.isSuccessful()) {
                    // A successful HTTP reply with no body is ignored, and a failed HTTP reply
                    // shows no message here.
                    if (resp == null) return;
                    if (Config.API_CODE_OK.equals(resp.code)) {
                        // 退款成功，在此设置，退款已提交
                        acache.put("0", String.valueOf(1));
                        acache.put("refund_type", String.valueOf(2));
                        // Runs only when the server returns Config.API_CODE_OK.
                        finishRefund();
                    } else {
                        toast(resp.codeMsg);
                    }
                }
            }
        });

    }

    /**
     * 退押金成功后片段
     */
    private void finishRefund() {
        // With all flags false, enableButton takes its last branch and shows the cancel-refund
        // text with the button disabled.
        canRefund = false;
        canPay = false;
        canCancel = false;
        enableButton();
        toast("退押金申请完成");
        // Repeats the disabling done by enableButton so the button cannot send a second refund.
        button.setEnabled(false);
        // A RESULT_OK from the refund screen brings a status refresh through onActivityResult.
        startActivityForResult(new Intent(this, RefundActivity_.class), INTENT_GO_TO_REFUND_FINISH);

    }

    /**
     * 查看骑行状态
     */
    private void checkRidingStatus(ApiCallback<RidingModel> callback) {
        // When either credential is missing the callback is never called, so onButtonClick shows
        // nothing.
        if (token == null || userId == null) return;
        apiHelper.getRiding(userId, getHttpUIDelegate(), getString(R.string.checking_riding), callback);
    }

    private void haveCanceled() {
        // Sets the flags so that enableButton would show the enabled refund button.
        canRefund = true;
        canCancel = false;
        canPay = false;
    }

    /**
     * 判定是否可以进行退押金操作
     */
    void getUserStatus() {
        // Unlike BalanceActivity, this check requires userId rather than the cache.
        if (token == null || userId == null) return;
        apiHelper.getUserStatus(userId, getHttpUIDelegate(), getString(R.string.query_balance), new ApiCallback<UserStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserStatusModel resp) {
                super.onApiCallback(response, resp);
                if (response.isSuccessful() && resp != null) {
                    if (Config.API_CODE_OK.equals(resp.code)) {
                        if (resp.getData() != null) {
                            String status = resp.getData().getR1_Status();
                            // The cache entry under "0" is written only when the status changes.
                            if (!status.equals(DepositDetailActivity.this.status)) {
                                acache.put("0", status);
                                DepositDetailActivity.this.status = status;
                            }
                            balance = resp.getData().getR3_Balance();
                            // The paid deposit is used both for the displayed value and for the
                            // canRefund decision under status "3".
                            depositPaid = resp.getData().getR7_foregift();
                            // 判定是否可以进行操作
                            switch (status) {
                                // An unknown status, or a null or unknown refund type under "1",
                                // leaves the flags and cant as they were.
                                case "1":
                                    // 认证中，或者是正在进行退款操作中
                                    refundType = resp.getData().getR2_RefundType();
                                    if (refundType != null) {
                                        acache.put("refund_type", refundType);
                                        switch (refundType) {
                                            case "1":
                                                // 认证中
                                                canRefund = false;
                                                canPay = true;
                                                canCancel = false;
                                                cant = getString(R.string.no_verify);
                                                break;
                                            case "2":
                                                // 认证成功，处于押金退款过程
                                                canPay = false;
                                                canCancel = false;
                                                canRefund = false;
                                                cant = null;
                                                break;
                                            case "3":
                                                // 认证失败，可以进行缴纳押金行为
                                                canPay = true;
                                                canCancel = false;
                                                canRefund = false;
                                                break;
                                        }
                                    }
                                    break;
                                case "2":
                                    // 有押金，但是没有余额
                                    // 不能充值，不能退款,不能取消退款
                                    canPay = false;
                                    canRefund = false;
                                    canCancel = false;
                                    cant = getString(R.string.no_veriyfy);
                                    break;
                                case "3":
                                    // 正常使用
                                    canPay = false;
                                    // For example, depositPaid "99.00" parses to 99.0, so
                                    // canRefund is true and the button offers a refund; "0.00",
                                    // empty or null gives canRefund false and canPay true, and the
                                    // button shows the pay-deposit text disabled.
                                    canRefund = !TextUtils.isEmpty(depositPaid) && Double.parseDouble(depositPaid) != 0;
                                    if (!canRefund) {
                                        canPay = true;
                                    }
                                    canCancel = false;
                                    break;
                            }
                            // The displayed value is updated before the button so both reflect the
                            // same response.
                            setDeposit();
                            enableButton();
                        }
                    } else {
                        toast(resp.codeMsg);
                    }

                }
            }
        });
    }

    /**
     * 设置押金
     */
    private void setDeposit() {
        // An empty or null deposit is shown as "0.00".
        if (!TextUtils.isEmpty(depositPaid)) {
            depositValue.setText(depositPaid);
        } else {
            depositValue.setText("0.00");
        }
    }

    /**
     * 判定是否可以进行操作
     */
    private void enableButton() {
        // Guards against a call made before initButton has created the button.
        if (button != null) {
            // When canPay is set the button only shows the pay-deposit text and stays disabled, so
            // the deposit cannot be paid from this screen.
            if (canPay) {
                button.setText(getString(R.string.tv_pay_deposite));
                button.setEnabled(false);
                button.setTextColor(button.isEnabled() ? getResources().getColor(R.color.center_status_bar) :
                        getResources().getColor(R.color.amount_unchecked));
            } else if (canRefund) {
                // 可以进行押金退款操作
                button.setText(getString(R.string.tv_refound_deposite));
                // Enables the button only when it is currently disabled; if it is already enabled,
                // its text color is left as it is.
                if (!button.isEnabled()) {
                    button.setEnabled(true);
                    button.setTextColor(button.isEnabled() ? getResources().getColor(R.color.center_status_bar) :
                            getResources().getColor(R.color.amount_unchecked));
                }
            } else if (canCancel) {
                // 可以取消退款
                button.setText(getString(R.string.tv_cancke_refound));
                button.setEnabled(false);
                button.setTextColor(button.isEnabled() ? getResources().getColor(R.color.center_status_bar) :
                        getResources().getColor(R.color.amount_unchecked));
            } else {
                // Apart from the canRefund branch, every branch leaves the button disabled; this
                // one uses the same text as the canCancel branch.
                button.setText(getString(R.string.tv_cancke_refound));
                button.setEnabled(false);
                button.setTextColor(button.isEnabled() ? getResources().getColor(R.color.center_status_bar) :
                        getResources().getColor(R.color.amount_unchecked));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInfo(String key) {
        // Resets the credentials and all three flags, but does not update the button, which keeps
        // its current state until another status request succeeds.
        if (key != null && key.startsWith("LOG_OUT")) {
            token = null;
            userId = null;
            canPay = false;
            canRefund = false;
            canCancel = false;
            cant = getString(R.string.not_login);
        }
    }


    private void goToLogin() {
        toast(R.string.not_login);
        // The toast is shown first, and the login screen starts on a later pass of the main loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(DepositDetailActivity.this, LoginActivity_.class).setFlags(Intent
                        .FLAG_ACTIVITY_SINGLE_TOP));
            }
        }, 0);
    }

}

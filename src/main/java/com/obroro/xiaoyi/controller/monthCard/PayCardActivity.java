/*
 * Runs a month-card payment screen docked at the bottom of the window. It needs price, description
 * and order id extras plus a logged-in user. Picking a radio option creates a server order for
 * card type 11, then pays through Alipay on a worker thread or through the inherited WeChat flow.
 * The Alipay result reaches the main thread through handler. On success the result screen opens,
 * and getCardInfo decides whether to finish with RESULT_OK and the remaining days or with
 * RESULT_CANCELED.
 */
package com.obroro.xiaoyi.controller.monthCard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.PayActivity;
import com.obroro.xiaoyi.controller.monthCard.model.CardInfoModel;
import com.obroro.xiaoyi.controller.wallet.PayResultActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.AlipayResultModel;
import com.obroro.xiaoyi.model.CreateOrderModel;
import com.obroro.xiaoyi.pref.ACache;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@SuppressLint("Registered")
@EActivity(R.layout.activity_pay_card)
public class PayCardActivity extends PayActivity {

    /**
     * Intent extra keys for the price, description and order id; keyResult names the bundle extra
     * passed to the result screen.
     */
    public static String keyPrice = "0";
    public static String keyDescription = "1";
    public static String keyOrderId = "2";
    public static String keyResult = "0";
    /**
     * Message code the Alipay worker uses to hand its result to handler.
     */
    final int whatOrderResult = 100;
    /**
     * Filled by weChatPay or aliPay once an order exists. Keys u, o, p, w and t hold the user id,
     * order id, price, pay way and type, and r holds the success flag.
     */
    Bundle bundle;
    RadioGroup rgPayWay;

    @Override
    public void onAttachedToWindow() {
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // Moves the attached window to the bottom end corner of the screen.
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        getWindowManager().updateViewLayout(view, lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @AfterViews
    void initUi() {
        initId();
        setTitle("");
        Intent intent = getIntent();
        // If any extra is missing no listener is set, so picking a payment option does nothing.
        if (intent.hasExtra(keyPrice) && intent.hasExtra(keyDescription)
                && intent.hasExtra(keyOrderId)) {
            final String price = intent.getStringExtra(keyPrice);
            final String description = intent.getStringExtra(keyDescription);
            final String orderId = intent.getStringExtra(keyOrderId);

            String accessToken = userPreferences.accessToken().get();
            // With no access token or no user id, the option group is disabled and gets no
            // listener.
            if (TextUtils.isEmpty(accessToken)) {
                rgPayWay.setEnabled(false);
                return;
            }
            final String userId = userPreferences.userId().get();
            if (TextUtils.isEmpty(userId)) {
                rgPayWay.setEnabled(false);
                return;
            }
            rgPayWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Child 0 pays with Alipay; any other child takes the WeChat path.
                    if (checkedId == rgPayWay.getChildAt(0).getId()) {//支付宝
                        aliPay(userId, orderId, price);
                    } else {//微信

                        weChatPay(userId, orderId, price);
                    }
                }
            });

        }
    }


    private final String TAG = PayCardActivity.class.getSimpleName();

    void initId() {
        rgPayWay = (RadioGroup) findViewById(R.id.rb_method);
    }

    /**
     * Adds the success flag to the bundle that weChatPay or aliPay filled and opens the result
     * screen. It then asks the server for the card state, which decides how this screen finishes.
     */
    protected void onSuccess() {
        bundle.putBoolean("r", true);
        startActivity(new Intent(this, PayResultActivity_.class).putExtra(keyResult, bundle));
        getCardInfo(userId);

    }

    /**
     * Shows the result screen with a failed flag and closes with RESULT_CANCELED.
     */
    protected void onFailed() {
        Log.i(TAG, "onFailed: ");
        bundle.putBoolean("r", false);
        startActivity(new Intent(this, PayResultActivity_.class).putExtra(keyResult, bundle));
        setResult(RESULT_CANCELED);
        finish();
    }


    private void weChatPay(final String userId, final String orderId, final String price) {
        // Pay way "3" is sent for WeChat; aliPay sends "1".
        createOrder(userId, orderId, price, "3", new IGetOrderSuccess() {
            @Override
            public void getOrderSuccess(String orderInfo, String orderNo) {
                bundle = new Bundle();
                bundle.putString("u", userId);
                bundle.putString("o", orderId);
                bundle.putString("p", price);
                bundle.putString("w", "3");
                bundle.putString("t", "11");
                // WXPayEntryActivity confirms the order under this key, as for a recharge.
                ACache.get(PayCardActivity.this).put("wx_order_no", orderNo);
                // Hands the server's order info to the inherited WeChat payment flow.
                wxpay(orderInfo);
            }
        });


    }

    private void aliPay(final String userId, final String orderId, final String price) {
        createOrder(userId, orderId, price, "1", new IGetOrderSuccess() {
            @Override
            public void getOrderSuccess(final String orderInfo, String orderNo) {
                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and
                // posts its outcome to handler instead of touching the UI here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> payResult = new PayTask(PayCardActivity.this).payV2
                                (orderInfo, true);
                        AlipayResultModel resultModel = new AlipayResultModel(payResult);

                        Message message = handler.obtainMessage(whatOrderResult);
                        bundle = new Bundle();
                        bundle.putString("u", userId);
                        bundle.putString("o", orderId);
                        bundle.putString("p", price);
                        bundle.putString("w", "1");
                        bundle.putString("t", "11");//月卡的类型为11
                        // A result status equal to "9000" sets the success flag; any other status,
                        // including a missing one, counts as failure.
                        if ("9000".equals(resultModel.getResultStatus())) {
                            bundle.putBoolean("r", true);

                        } else {
                            bundle.putBoolean("r", false);

                        }

                        message.setData(bundle);
                        message.sendToTarget();
                    }
                }).start();


            }
        });


    }

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

        }
    };


    /**
     * Created with the activity on the main thread, so the UI work for the Alipay result runs
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == whatOrderResult) {
                Bundle b = msg.getData();
                // On success, opens the result screen with the worker's bundle and fetches the
                // card state for the user id it carries; on failure, goes through onFailed.
                if (b.getBoolean("r")) {
                    startActivity(new Intent(PayCardActivity.this, PayResultActivity_.class)
                            .putExtra(keyResult, b));
                    getCardInfo(b.getString("u"));
                } else {
                    onFailed();
                }

            }
        }
    };

    interface IGetOrderSuccess {
        void getOrderSuccess(String orderInfo, String orderNo);
    }

    void createOrder(String userId, String orderId, String price, String payWay,
                     final IGetOrderSuccess callback) {
        // If any argument is empty, no request is sent and nothing is shown.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payWay)
                || TextUtils.isEmpty(price)) return;
        // Disabled before the request so a further option change cannot start a second order.
        rgPayWay.setEnabled(false);
        // Card type 11 is fixed here, and orderId must parse as an int before the request is
        // built.
        apiHelper.createOrder(userId, price, 11, payWay, Integer.parseInt(orderId),
                getHttpUIDelegate(), getString(R.string.creating_order), new ApiCallback<CreateOrderModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, CreateOrderModel model) {
                        super.onApiCallback(response, model);
                        // The callback fires only for an HTTP success with a non-null model and
                        // the OK code. A non-OK code shows the server's message; other outcomes do
                        // nothing more.
                        if (response.isSuccessful()) {
                            if (model == null) return;
                            if (Config.API_CODE_OK.equals(model.code)) {
                                callback.getOrderSuccess(model.getData().getR1_OrderInfo(),
                                        model.getData().getR2_OrderNo());

                            } else {
                                dialogMsg(model.codeMsg);
                            }
                        }
                    }
                });
    }

    private void getCardInfo(String userId) {
        if (TextUtils.isEmpty(userId)) return;
        apiHelper.getCardInfo(userId, getHttpUIDelegate(), "", new ApiCallback<CardInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CardInfoModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful()) {
                    if (model == null) return;
                    if (Config.API_CODE_OK.equals(model.getCode())) {
                        // Status 1 goes on to the day count; any other status closes with
                        // RESULT_CANCELED.
                        if (1 == model.getData().getStatus()) {
                            String endDate = model.getData().getInfo().getCardend();
                            long currentSecond = System.currentTimeMillis() / 1000;
                            String beginDate = model.getData().getInfo().getCardstart();
                            // Card start and end are in seconds, and counting begins at the later
                            // of now and the start. For example, a start in the past and an end
                            // 10.5 days from now give 907200 seconds, which floors to 10 days.
                            if (currentSecond <= Long.parseLong(beginDate)) {
                                currentSecond = Long.parseLong(beginDate);
                            }
                            long time = Long.parseLong(endDate) - currentSecond;
                            int dayLeft = (int) (time / 3600 / 24);
                            // A count of 0 or less sets no result and leaves the screen open;
                            // unlike MonthInfoSaver.calculateDay, no extra day is added.
                            if (dayLeft > 0) {
                                // The remaining days travel under
                                // CardBagActivity.keyCardSituation.
                                setResult(RESULT_OK, new Intent().putExtra(CardBagActivity.keyCardSituation, dayLeft));
                                finish();
                            }

                        } else {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                }
            }
        });
    }
}

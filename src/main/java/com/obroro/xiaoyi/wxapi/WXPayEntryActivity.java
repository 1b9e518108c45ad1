/*
 * Shows the result of a WeChat Pay request and routes the user onward. onCreate and onNewIntent
 * pass the launching intent to IWXAPI.handleIntent, which calls onResp. On a successful pay
 * response the pending order number is taken from ACache under "wx_order_no" and checked with the
 * server. The reply fills the detail panel and sets payType, which back() later uses to pick the
 * next screen. For pay type "3", back() first queries the account status, and the cache key "0"
 * carries a marker between successive status replies.
 */
package com.obroro.xiaoyi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.monthCard.CardListActivity_;
import com.obroro.xiaoyi.controller.monthCard.MonthCardEvenBus;
import com.obroro.xiaoyi.controller.my.IdentityVerifyActivity_;
import com.obroro.xiaoyi.controller.my.VerifyFinishActivity_;
import com.obroro.xiaoyi.controller.wallet.MyWalletActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.OrderInfoModel;
import com.obroro.xiaoyi.model.UserStatusModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WXPayEntryActivity extends BaseBackActivity implements
		IWXAPIEventHandler,MonthCardEvenBus {
	private TextView mTvType, mTvAmount, mTvPayTime, mTvPayment,
			mTVPayResult;
    private ImageView mIvBack, mIvPay;
    private Button mBtnConfirm;
    private LinearLayout mLayMsg;
	private static final String TAG = "WXPayEntryActivity";

	/**
	 * Created in onCreate and reused by onNewIntent, so every delivered intent reaches onResp
	 * through the same handler.
	 */
	private IWXAPI api;
	/**
	 * payType stays null until an order check succeeds, and back() relies on that null to simply
	 * finish.
	 */
	private String orderNo, payType,userId;
	/**
	 * Assigned only in onResp on a successful payment; getUserStatus reads it afterwards.
	 */
	private ACache mACache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), false);
		initView();

		api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id));

		// handleIntent parses the result WeChat put in the intent and calls back onReq or onResp
		// on this activity.
		api.handleIntent(getIntent(), this);
	}

    private void initView(){
        mTvType = (TextView) findViewById(R.id.tv_type);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvAmount = (TextView) findViewById(R.id.tv_amount);
        mTvPayTime = (TextView) findViewById(R.id.tv_paytime);
        mTvPayment = (TextView) findViewById(R.id.tv_payment);
        mLayMsg = (LinearLayout)findViewById(R.id.layout_msg);
        mIvPay = (ImageView)findViewById(R.id.iv_pay);
        mTVPayResult = (TextView)findViewById(R.id.tv_payresult);
        mBtnConfirm = (Button)findViewById(R.id.btn_confirm);

        // Both clicks go to onClick, which lets the base class handle them first; the confirm
        // button then routes through back().
        mIvBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

	/**
	 * Routes by the pay type from the order check: "1" returns to the wallet, "3" defers to an
	 * account status query, "11" returns to the card list, and any other non-null value leaves
	 * this screen open.
	 */
	@Override
	protected void back() {
		if (payType != null) {
            if(payType.equals("1")){
                Intent intent = new Intent(this, MyWalletActivity_.class);
                // CLEAR_TOP reuses an existing wallet instance and drops the screens above it, so
                // the payment screens are not left on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!TextUtils.isEmpty(userId)) {
                    intent.putExtra("user_id", userId);//返回钱包带入userid
                }
                startActivity(intent);
                finish();
            }
            // This branch does not finish here; getUserStatus picks the next screen once the
            // server replies.
            if(payType.equals("3")){
                //查询用户账户状态
                getUserStatus(userId);
            }
            if(payType.equals("11")){
                //返回月卡列表
                Intent intent = new Intent(this, CardListActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Posted after starting the card list so listeners can refresh after the card
                // purchase.
                EventUtil.post("MONTH_CARD_CHANGE");
                finish();
            }
		} else {
			finish();
		}
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.btn_confirm){
            back();
        }
    }

    //通过userid查询用户状态
    private void getUserStatus(final String userId){
        // The "0" cache key records the last status seen: status "2" sets it to 2, status "1" sets
        // it to 1, and a later status "3" moves either one to 3 and picks the next screen from the
        // earlier value.
        apiHelper.getUserStatus(userId, getHttpUIDelegate(), "查询中", new ApiCallback<UserStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserStatusModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals(Config.API_CODE_OK)) {
                        Log.d(TAG,"status:"+data.getData().getR1_Status());

                        if(data.getData().getR1_Status().equals("3")) {
                            if (mACache.getAsString("0").equals("2")) {
                                mACache.put("0", "3");
                                startActivity(new Intent(WXPayEntryActivity.this, VerifyFinishActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                            // The branch above has already rewritten "0" to "3", so this check
                            // cannot also fire on the same reply; a stored "2" therefore leads
                            // only to the verify-finish screen.
                            if (mACache.getAsString("0").equals("1")) {
                                mACache.put("0", "3");
                                mACache.remove("refund_type");//清除退款提示标示
                                startActivity(new Intent(WXPayEntryActivity.this, MyWalletActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        }
                        // This is a separate if, not else-if, so a status "3" reply also passes
                        // through here without matching.
                        if(data.getData().getR1_Status().equals("2")){
                            mACache.put("0", "2");
                            startActivity(new Intent(WXPayEntryActivity.this, IdentityVerifyActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }else if ("1".equals(data.getData().getR1_Status())) {//支付失败，记录退款类型
                            // Stays on this screen and shows the failure text with the server
                            // message and refund type appended.
                            mACache.put("0", "1");
                            mACache.put("refund_type",data.getData().getR2_RefundType());
                            mLayMsg.setVisibility(View.GONE);
                            mIvPay.setImageResource(R.drawable.pay_fail);
                            mTVPayResult.setText("支付失败"+data.codeMsg+data.getData().getR2_RefundType());
                        }
                    }
                }
            }
        });
    }

    /**
     * When this activity is reused, a new WeChat result arrives here; setIntent keeps getIntent()
     * current before the intent is handled.
     */
    @Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored; this screen only reacts to responses.
	 */
	@Override
	public void onReq(final BaseReq baseReq) {
	}

	@Override
	public void onResp(final BaseResp resp) {
		Log.i("Debug", "onPayFinish, errCode = " + resp.errCode);

		// Only payment responses count; all other types are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.i("Debug", "getType= " + resp.getType());


            Log.d(TAG,"resp.errCode:"+String.valueOf(resp.errCode));
            Log.d(TAG,"errcode"+String.valueOf(resp.errCode));
			// confirm order
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cache and user id are fetched only on success; the failure branch does not
                // touch them.
                mACache = ACache.get(this);
				userId = userPreferences.userId().get();
				orderNo = mACache.getAsString("wx_order_no");
				Log.i("Debug", String.valueOf(orderNo));
				// The order number is removed before the check, so a repeated callback for the
				// same payment does not query it again; with no stored number, the layout is left
				// as inflated.
				if (!TextUtils.isEmpty(orderNo)) {
					mACache.remove("wx_order_no");
					apiHelper.checkOrder(userId, orderNo, getHttpUIDelegate(), "加载中", new ApiCallback<OrderInfoModel>() {
						@Override
						protected void onApiCallback(final HttpResponse response, final OrderInfoModel data) {
							super.onApiCallback(response, data);
							if (response.isSuccessful()) {
								if(data.code.equals(Config.API_CODE_OK)){
                                    mLayMsg.setVisibility(View.VISIBLE);
                                    // An unmatched pay type leaves the type label unchanged, but
                                    // amount, payment and time are still filled.
                                    payType = data.getData().getP3_PayType();
                                    if(payType.equals("1")) {
                                        mTvType.setText("充值");
                                     }
                                    if(payType.equals("3")) {
                                        mTvType.setText("押金支付");
                                    }
                                    if(payType.equals("11")){
                                        mTvType.setText(R.string.type_card);
                                    }
                                    mTvPayment.setText("微信");
                                    mTvAmount.setText("¥"+data.getData().getP2_Amount());
                                    String time = data.getData().getP4_PayTime();
                                    //时间戳转换成时间
                                    Long currenttime = Long.valueOf(time);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // The server time is in seconds; multiplying by 1000 gives the
                                    // milliseconds Date expects, so 90 becomes 90000 ms.
                                    String formattedTime = sdf.format(new Date(currenttime*1000L));
                                    mTvPayTime.setText(formattedTime);
								}else{
                                    // A non-OK code or a failed request hides the detail panel and
                                    // leaves payType null, so back() just finishes.
                                    mLayMsg.setVisibility(View.GONE);
                                }
							}else{
                                mLayMsg.setVisibility(View.GONE);
                            }
						}
					});
				}
			} else {
                // The WeChat error text is shown only when present; the failure image and label
                // are set either way.
                if(resp.errStr != null && !resp.errStr.isEmpty()){
                    toast(resp.errStr);
                }
				mLayMsg.setVisibility(View.GONE);
                mIvPay.setImageResource(R.drawable.pay_fail);
                mTVPayResult.setText("支付失败");
			}
		}
	}
}

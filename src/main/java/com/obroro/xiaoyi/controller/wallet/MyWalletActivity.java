/*
 * Shows the wallet screen: balance, coupon count, deposit amount or refund state, and remaining
 * month-card days. Values come first from ACache and preferences, then are refreshed from the API.
 * initUI runs once after views bind: it fills what is cached and requests what is missing, and
 * onResume re-queries user status whenever a token exists. The status callback writes status,
 * refund type and the user_info balance back to the cache, so the next launch starts from newer
 * values. Taps open the balance, coupon, deposit and card-list screens for a result, and
 * onActivityResult patches the shown values from what they return.
 */
package com.obroro.xiaoyi.controller.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.monthCard.CardListActivity_;
import com.obroro.xiaoyi.controller.monthCard.MonthInfoSaver;
import com.obroro.xiaoyi.controller.monthCard.model.CardInfoModel;
import com.obroro.xiaoyi.controller.my.MyCouponActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.HttpUIDelegate;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.NeedDepositModel;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.model.UserStatusModel;
import com.obroro.xiaoyi.pref.ACache;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("Registered")
@EActivity(R.layout.activity_mywallet)
public class MyWalletActivity extends BaseBackActivity {
    @ViewById(R.id.card_status)
    TextView tvCardStatus;
	@ViewById(R.id.tv_balance)
	TextView mTvBalance;
	@ViewById(R.id.layout_deposit)
	View viewLayoutDeposit;

	/**
	 * Set only by the user-status callback. The deposit row is made visible wherever this parses
	 * to a number above zero.
	 */
	String depositPaid;
	TextView mCouponCount = null;
	TextView mTvRefund = null;

	private ACache mACache;
	private String mForegift;
	private String userPhone;
	/**
	 * Last known status, refund type and balance; onActivityResult compares returned extras
	 * against them so only changed values are redrawn.
	 */
	private String status = null;
	private String refundType = null;
	private boolean canrefound = false;
	private String balance = null;
	/**
	 * Request code 0x10 (16), distinct from the 1, 2 and 3 codes below, so onActivityResult can
	 * tell a deposit result apart.
	 */
	private int PAY_DEPOSITE = 0x10;
	private String logPath = "  MyWalletAcitvity";

	/**
	 * Created in initUI before getMonthDays is read; the card-info callback also saves through it,
	 * so it must exist before that request is sent.
	 */
	private MonthInfoSaver monthInfoHelper;

	@AfterViews
	void initUI() {

		StatusBarUtil.setColor(MyWalletActivity.this, Color.WHITE);
		mTvRefund = (TextView) findViewById(R.id.deposit_amount);
				mACache = ACache.get(this);
		createMonthSaver();


		// A saved count skips the network; -1 means nothing is saved yet, and only then is card
		// info requested.
		int monthDays = monthInfoHelper.getMonthDays();
		if (monthDays != -1) {
			showMonthCardDays(monthDays);
		} else {
			getMonthCardDays();
		}

		// An extra from the caller wins, and preferences fill in when it is absent or empty.
		// userId must be resolved here because getUserStatus below uses it.
		Intent intent = getIntent();
		if (intent.hasExtra("user_id")) {
			userId = intent.getStringExtra("user_id");
		}
		if (TextUtils.isEmpty(userId)) {
			userId = userPreferences.userId().get();
		}

		if (intent.hasExtra("user_phone")) {
			userPhone = intent.getStringExtra("user_phone");
		}
		if (TextUtils.isEmpty(userPhone)) {
			userPhone = userPreferences.mobileNo().get();
		}

		// Asynchronous: the cached status and refund type read just below are earlier values,
		// which the callback replaces when it succeeds.
		getUserStatus(userId);

		// Key "0" holds the user status string; getUserStatus, refund and PayResultActivity write
		// the same key.
		status = mACache.getAsString("0");
		mForegift = mACache.getAsString("foregift");
		refundType = mACache.getAsString("refund_type");

		mCouponCount = (TextView) findViewById(R.id.tv_coupon_count);

		// A cached count of "3" shows as "3张"; with nothing cached the layout text stays.
		String couponsize = mACache.getAsString("coupon_size");
		if (!TextUtils.isEmpty(couponsize)) {
			mCouponCount.setText(couponsize);
			mCouponCount.append("张");
		}

		// Balance is taken from the cached user_info object. If the object or its money is null,
		// getUserInfo(1) fetches it and its callback fills the text; an empty but non-null value
		// shows nothing and fetches nothing.
		UserInfoModel.Data userInfo = (UserInfoModel.Data) mACache.getAsObject("user_info");
		if ((null != userInfo) && (userInfo.getR2_Money() != null)) {
			if (!TextUtils.isEmpty(userInfo.getR2_Money())) {
				mTvBalance.setText(userInfo.getR2_Money());
				mTvBalance.append(getString(R.string.yuan));
			}
		} else {
			getUserInfo(1);

		}

		if (checkLogin()) {
		    checkNoNeedDeposit();
        }

	}

	private void createMonthSaver() {
		monthInfoHelper = new MonthInfoSaver(userPreferences);
	}

	/**
	 * Needs a logged-in user. With card status 1 the days run from cardstart to cardend, or from
	 * now to cardend when only the end is present; both are epoch seconds, multiplied by 1000 into
	 * milliseconds, so "1700000000" becomes 1700000000000. With neither bound present, days stays
	 * 0. Any other status shows and saves 0, which displays "no month card".
	 */
	private void getMonthCardDays() {
		if (!checkLogin()) {
		    return;
        }

		apiHelper.getCardInfo(userId, getHttpUIDelegate(),"",new ApiCallback<CardInfoModel>() {
			@Override
			protected void onApiCallback(HttpResponse response, CardInfoModel data) {
				super.onApiCallback(response, data);
				if (response.isSuccessful() &&data!=null&& data.getCode().equals(Config.API_CODE_OK)) {
					int days=0;
					if(data.getData().getStatus()==1){
						if(!TextUtils.isEmpty(data.getData().getInfo().getCardstart())&&!TextUtils.isEmpty(data.getData().getInfo().getCardend())){
							days= MonthInfoSaver.calculateDay(Long.parseLong(data.getData().getInfo().getCardstart())*1000,Long.parseLong(data.getData().getInfo().getCardend())*1000);
						}else if(!TextUtils.isEmpty(data.getData().getInfo().getCardend())){
							days= MonthInfoSaver.calculateDay(System.currentTimeMillis(),Long.parseLong(data.getData().getInfo().getCardend())*1000);
						}
                        showMonthCardDays(days);
                        monthInfoHelper.saveMonthCard(days);
					}else{
                        showMonthCardDays(0);
                        monthInfoHelper.saveMonthCard(0);
					}

				}
			}
		});
	}

	void showMonthCardDays(int days) {
		// 0, and the -1 of no saved day count, are treated as "no month card". Any other number is
		// formatted into the remaining-days text.
		if (days <= 0) {
			tvCardStatus.setText(R.string.no_month_card);
		} else {
			tvCardStatus.setText(String.format("剩下(%s)天免费时间", days));
		}
	}

    /**
     * False until a successful deposit check. goToBalance and the user-status callback both read
     * it, so what they see depends on whether that response has arrived yet.
     */
    boolean noNeedDeposit = false;

    /**
     * Both userId and userPhone are required; userId is tested first, so when both are missing
     * only the user-id warning is logged.
     */
    void checkNoNeedDeposit() {
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPhone)){
            if (TextUtils.isEmpty(userId)) {
                Log.w(EventBus.TAG, "checkNoNeedDeposit: user id is null ");
            } else {
                Log.w(EventBus.TAG, "checkNoNeedDeposit: user phone is null");
            }
            return;
        }

		apiHelper.checkNeedDeposit(userId, userPhone, getString(R.string.process_getting_deposit_info), getHttpUIDelegate(), new ApiCallback<NeedDepositModel>() {
		    @Override
		    protected void onApiCallback(HttpResponse response, NeedDepositModel data) {
	            super.onApiCallback(response, data);
	            if (!response.isSuccessful()) {
	                return;
	            }

	            if (data == null) {
	                return;
	            }

                if (Config.API_CODE_OK.equals(data.code)) {
					noNeedDeposit = data.isNoNeedDeposit();
					// depositPaid comes from the user-status response; if that has not arrived yet
					// it is still null and the row is left as is.
					if(!TextUtils.isEmpty(depositPaid)&&Double.parseDouble(depositPaid)>0){
						viewLayoutDeposit.setVisibility(View.VISIBLE);
					}
                } else {
                    toast(data.codeMsg);
                }
		    }
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// userId was resolved in initUI, so returning from another screen refreshes the balance
		// and deposit state.
		if (!TextUtils.isEmpty(token)) {
			getUserStatus(userId);
		}
	}

	@Override
	@Click({R.id.layout_balance, R.id.layout_coupon, R.id.layout_deposit, R.id.layout_month_card})
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.layout_deposit:
                goToDeposit();
				break;
			case R.id.layout_balance:
				goToBalance();
				break;
			case R.id.layout_coupon:
                startActivityForResult(new Intent(this, MyCouponActivity_.class), INTENT_GO_TO_COUPON);
				break;
			case R.id.layout_month_card:
				// Bit 1 of isClick is set on the first tap, and further taps return early until
				// onPause clears it, so quick repeated taps open the card list only once.
				if((isClick&isMonthCardClick)==isMonthCardClick){
					return;
				}
				isClick|=isMonthCardClick;
				startActivityForResult(new Intent(this,CardListActivity_.class), INTENT_GO_TO_CARDBAG);
				break;
			default:
				break;
		}
	}
	final boolean showLog=false;
	int isClick=0;
	final int isMonthCardClick=1;
	@Override
	protected void onPause() {
		super.onPause();
		// The bit is cleared only when set, because XOR would otherwise switch it on.
		if((isClick&isMonthCardClick)==isMonthCardClick){
			isClick^=isMonthCardClick;
		}
	}

	private int INTENT_GO_TO_BALANCE = 1;

	/**
	 * 跳转到余额详情页面
	 */
	private void goToBalance() {
		Intent balanceIntent = new Intent(this, BalanceActivity_.class);
		// Passes the current noNeedDeposit flag under BalanceActivity's key; if the deposit check
		// has not returned it is still false.
		balanceIntent.putExtra(BalanceActivity.keyNoDeedDeposit, noNeedDeposit);
		startActivityForResult(balanceIntent, INTENT_GO_TO_BALANCE);
	}

    private void goToDeposit() {
        startActivityForResult(new Intent(this, DepositDetailActivity_.class), PAY_DEPOSITE);
    }

	/**
	 * 查询用户状态
	 * 
	 * @param userId
	 */
	private void getUserStatus(String userId) {
		// Nothing is requested without both a token and a user id.
		if (token != null && userId != null) {
			String message = "查询中";
			apiHelper.getUserStatus(userId, getHttpUIDelegate(), message, new ApiCallback<UserStatusModel>() {
				@SuppressLint("DefaultLocale")
				@Override
				protected void onApiCallback(HttpResponse response, UserStatusModel model) {
					super.onApiCallback(response, model);
					if (!response.isSuccessful()) {
						return;
					}

					if (model == null) {
						return;
					}

					if (model.code.equals(Config.API_CODE_OK)) {
						status = model.getData().getR1_Status();
						refundType = model.getData().getR2_RefundType();
						balance = model.getData().getR3_Balance();
						depositPaid=model.getData().getR7_foregift();
						// A non-numeric balance leaves canrefound as it was; the
						// NumberFormatException is swallowed.
						try{
						    if (Float.parseFloat(balance) >= 0) {
						        canrefound = true;
						    } else {
						        canrefound = false;
						    }
                        } catch (NumberFormatException e) {
                        }

						// Writes back the status and, when user_info is cached, its balance, so
						// the next initUI shows this balance without a fetch.
						mACache.put("0", status);
						UserInfoModel.Data user = (UserInfoModel.Data) mACache.getAsObject("user_info");
						if (null != user) {
							user.setR2_Money(balance);
							mACache.put("user_info", user);
						}

						mTvBalance.setText(balance);
						mTvBalance.append(getString(R.string.yuan));

						if (!TextUtils.isEmpty(depositPaid) && Double.parseDouble(depositPaid) > 0) {
							viewLayoutDeposit.setVisibility(View.VISIBLE);
						}

						// For status "3" or "2" the cached refund type is dropped and the deposit
						// amount is shown. Otherwise the refund type is cached and picks the
						// label: "2" shows the amount, "3" the returned text, "1" the not-verified
						// text, and "0" leaves the label unchanged.
						if (status.equals("3") || status.equals("2")) {
							mACache.remove(KEY_REFUND_TYPE);
							mTvRefund.setText(model.getData().getR7_foregift());
							mTvRefund.append(getString(R.string.yuan));
						} else {
						    if (noNeedDeposit) {
						        // This runs after the row may have been made visible just above,
						        // so noNeedDeposit overrides a positive deposit; INVISIBLE keeps
						        // the row's space in the layout.
						        viewLayoutDeposit.setVisibility(View.INVISIBLE);
                            }
							mACache.put(KEY_REFUND_TYPE, refundType);
							if ("2".equals(refundType)) {
								mTvRefund.setText(model.getData().getR7_foregift());
								mTvRefund.append(getString(R.string.yuan));
							} else if ("3".equals(refundType)) {
								mTvRefund.setText(getString(R.string.deposit_return));
							} else if ("1".equals(refundType)) {
								mTvRefund.setText(getString(R.string.no_verify));
							} else if ("0".equals(refundType)) {
							}
						}
					}
				}
			});
		}
	}

	/**
	 * On success it only updates the cache, setting status "1" and refund type "2", which initUI
	 * reads on the next launch; the visible labels are not changed here.
	 */
	private void refund() {
		if (getHttpUIDelegate() != null && userId != null) {
			String message = "申请退款中";
			apiHelper.refund(userId, getHttpUIDelegate(), message, new ApiCallback<BaseDTOModel>() {
				@Override
				protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
					super.onApiCallback(response, model);
					if (!response.isSuccessful()) {
						return;
					}

					if (model == null) {
						return;
					}

					if (model.code.equals(Config.API_CODE_OK)) {
						toast("退款申请成功");
						mACache.put("0", "1");
						mACache.put(KEY_REFUND_TYPE, "2");
					} else {
						toast(model.codeMsg);
					}
				}
			});
		}
	}

	/**
	 * Same string as the literal read in initUI, so both paths use the same cache entry.
	 */
	private static final String KEY_REFUND_TYPE = "refund_type";
	private int INTENT_GO_TO_COUPON = 2;
	private int INTENT_GO_TO_CARDBAG = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAY_DEPOSITE && resultCode == RESULT_OK && data.hasExtra("foregift")) {
			mTvRefund.setText(data.getStringExtra("foregift"));
			mTvRefund.append(getString(R.string.yuan));
        } else if (requestCode == INTENT_GO_TO_COUPON && resultCode == RESULT_OK) {


			String couponCount = data.getStringExtra("count");
			if (!TextUtils.isEmpty(couponCount)) {
				setCouponCount(couponCount);
			}
		} else if (requestCode == INTENT_GO_TO_BALANCE && resultCode == RESULT_OK) {
			// Balance is redrawn only when it differs from the held value. A refund_type extra is
			// considered only when a status extra is also present, so a result carrying
			// refund_type alone is ignored.
			if (data == null) {
			    return;
            }

			if (data.hasExtra("balance")) {
				if (balance == null || !balance.equals(data.getStringExtra("balance"))) {
					balance = data.getStringExtra("balance");
					setBalance(balance);
				}
			}
			if (data.hasExtra("status")) {
				if (status == null || !status.equals(data.getStringExtra("status"))) {
					status = data.getStringExtra("status");
				}
				if (data.hasExtra("refund_type")) {
					if (refundType == null || !refundType.equals(data.getStringExtra("refund_type"))) {
						refundType = data.getStringExtra("refund_type");
						setRefundType(refundType);
					}
				}
			}
		}else if(requestCode==INTENT_GO_TO_CARDBAG&&resultCode==RESULT_OK){


			// Re-reads the saved day count rather than querying the server; -1 or 0 shows "no
			// month card".
			showMonthCardDays(monthInfoHelper.getMonthDays());
		}
	}

	/**
	 * Only "3" changes the label; any other value leaves the current text.
	 */
	private void setRefundType(String refundType) {
		if ("3".equals(refundType)) {
			mTvRefund.setText(getString(R.string.deposit_return));
		}
	}

	private void setBalance(String balance) {
		mTvBalance.setText(balance);
		mTvBalance.append(getString(R.string.yuan));
	}

	private void setCouponCount(String couponCount) {
		if (!TextUtils.isEmpty(couponCount)) {
			mCouponCount.setText(couponCount);
		}

	}

	@SuppressLint("DefaultLocale")
	private void getUserInfo(final int type) {

		HttpUIDelegate httpUIDelegate = getHttpUIDelegate();
		if (userId == null || httpUIDelegate == null || token == null) {
			return;
		}

		apiHelper.getUserInfo(userId, getHttpUIDelegate(), "", new ApiCallback<UserInfoModel>() {
			@Override
			protected void onApiCallback(HttpResponse response, UserInfoModel model) {
				super.onApiCallback(response, model);
				if (!response.isSuccessful()) {
					return;
				}

				if (model == null) {
					return;
				}

				if (model.code.equals(Config.API_CODE_OK)) {
					UserInfoModel.Data data = model.getData();
					// The whole object is cached so initUI can show the balance next time without
					// this request.
					mACache.put("user_info", data);
					String balance = data.getR2_Money();
					if (type == 1) {
						if (!TextUtils.isEmpty(data.getR2_Money())) {
							mTvBalance.setText(data.getR2_Money());
							mTvBalance.append(getString(R.string.yuan));
							if (Float.parseFloat(balance) >= 0) {
								canrefound = true;
							} else {
								canrefound = false;
							}
						}
					}
				}
			}
		});
	}

}

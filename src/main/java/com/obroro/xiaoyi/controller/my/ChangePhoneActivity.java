/*
 * Lets the user move their account to a new mobile number in two steps. Tapping tv_verify checks
 * the number, signs it with a timestamp, requests an SMS code and starts a 60-second countdown
 * that keeps the button disabled. Tapping btn_sure validates all four fields and submits the
 * change. The countdown thread reaches the button only through mHandler messages, whose what field
 * carries the seconds left.
 */
package com.obroro.xiaoyi.controller.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.MD5;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseBackActivity {

    @ViewById(R.id.et_name)
    EditText mEtName;
    @ViewById(R.id.et_idcard)
    EditText mEtIdCard;
    @ViewById(R.id.et_phone)
    EditText mEtPhone;
    @ViewById(R.id.et_code)
    EditText mEtCode;
    @ViewById(R.id.tv_verify)
    TextView mTvVerify;
    @ViewById(R.id.btn_sure)
    Button mBtnSure;

    /**
     * The handler is created on the main thread, so messages from the countdown thread are handled
     * where views may be touched. A what of 60 disables the button, 0 restores its resend state,
     * and each value in between shows the remaining seconds in grey.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 60:
                    mTvVerify.setEnabled(false);
                    break;
                case 0:
                    mTvVerify.setText("重新发送");
                    mTvVerify.setBackgroundResource(R.drawable.shape_4);
                    mTvVerify.setTextColor(Color.parseColor("#FFFFFF"));
                    mTvVerify.setEnabled(true);
                    break;
                default:
                    mTvVerify.setText(msg.what + "s后重发");
                    mTvVerify.setBackgroundResource(R.drawable.shape_7);
                    mTvVerify.setTextColor(Color.parseColor("#b0b0b0"));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ACache mACache;

    @AfterViews
    void initUI() {
        mACache = ACache.get(this);
        StatusUtil.setStatus(this, "#FFFFFF", true);
    }

    @Override
    @Click({R.id.tv_verify, R.id.btn_sure})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_verify:
                final String phone = mEtPhone.getText().toString();
                // Only emptiness and an exact length of 11 are checked, not the characters
                // themselves.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    toast("请输入正确的手机号");
                } else {
                    // The signature comes from the current millisecond timestamp: r3 is its last
                    // digit and r4 its third-to-last. A timestamp ending in 789 gives r3 "9" and
                    // r4 "7", so the hash input is phone + "97".
                    String accessTimes = String.valueOf(System.currentTimeMillis());
                    String r3 = String.valueOf(accessTimes.charAt(accessTimes.length() - 1));
                    String r4 = String.valueOf(accessTimes.charAt(accessTimes.length() - 3));
                    String rsp = MD5.md5Php(phone + r3 + r4);
                    apiHelper.sendCode(phone, accessTimes, rsp, getHttpUIDelegate(), "正在获取", new ApiCallback<BaseDTOModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                            super.onApiCallback(response, model);
                            if (response.isSuccessful()) {
                                // The countdown starts only when the code equals API_CODE_OK; an
                                // unsuccessful HTTP response produces no toast in this method.
                                if (model.code.equals(Config.API_CODE_OK)) {
                                    toast(model.codeMsg);
                                    count();
                                } else {
                                    toast("获取验证码失败");
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.btn_sure:
                final String newPhone = mEtPhone.getText().toString();
                String name = mEtName.getText().toString();
                String idCard = mEtIdCard.getText().toString();
                String phoneCode = mEtCode.getText().toString();
                // The checks run in order and only the first failing one is reported: first
                // emptiness of name, ID card, phone and code, then the 11-character phone and
                // 6-character code lengths.
                if (TextUtils.isEmpty(name)) {
                    toast("用户名不能为空");
                } else if (TextUtils.isEmpty(idCard)) {
                    toast("身份证号不能为空");
                } else if (TextUtils.isEmpty(newPhone)) {
                    toast("请输入手机号");
                } else if (TextUtils.isEmpty(phoneCode)) {
                    toast("请输入验证码");
                } else if (newPhone.length() != 11) {
                    toast("请输入正确的手机号");
                } else if (phoneCode.length() != 6) {
                    toast("请输入正确的验证码");
                } else {
                    // newPhone is final because the callback reads it after the request completes,
                    // to store it in userPreferences.
                    apiHelper.changePhone(userId, newPhone, idCard, phoneCode, getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                            super.onApiCallback(response, model);
                            // On success the new number is stored as the user's phone, and the
                            // caller receives RESULT_OK with an empty intent.
                            if (response.isSuccessful() && model.code.equals(Config.API_CODE_OK)) {
                                userPreferences.mobileNo().put(newPhone);
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
                break;
        }
    }

    private void count() {
        // Disabling the button here, before the thread starts, blocks a second tap in the gap
        // before the first message arrives.
        mTvVerify.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends 61 messages, from 60 down to 0, one second apart, so the button unlocks
                // about 60 seconds after the code is sent.
                int i = 60;
                while (i >= 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(i--));
                    // An interrupted sleep is only printed, and the loop keeps counting.
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}

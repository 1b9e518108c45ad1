/*
 * Phone-number login screen that asks for an SMS code and signs the user in. The text watchers on
 * both fields only restyle the buttons and enable the verify button; they do not block input.
 * Tapping the verify button signs the phone number with a timestamp and requests a code. On
 * success, count() starts a worker thread that feeds a 60-to-0 countdown into mHandler, which
 * relabels the verify button on the UI thread. The next button checks lengths and calls Login,
 * which stores the returned ids in preferences and ACache, posts the data on EventBus and closes
 * the screen.
 */
package com.obroro.xiaoyi.controller.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.controller.my.UserGuideActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.LoginModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.MD5;
import com.obroro.xiaoyi.util.StatusUtil;
import com.obroro.xiaoyi.util.StringUtils;
import com.obroro.xiaoyi.util.VerUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 手机号获取验证码,登陆
 */
@EActivity(R.layout.activity_phoneno)
public class LoginActivity extends BaseActivity {
    @ViewById(R.id.et_phone)
    EditText mEtPhone;
    @ViewById(R.id.et_code)
    EditText mEtCode;
    @ViewById(R.id.tv_verify)
    TextView mTvVerify;
    @ViewById(R.id.button_next)
    Button mLayNext;
    private ACache mACache;


    /**
     * Opens UserGuideActivity_ with a notice page URL built from the given file key, plus a title
     * extra.
     */
    private void skipToWeb(String file,String title){
        Intent intent = new Intent(this , UserGuideActivity_.class);
        intent.putExtra("url","http://app.example/index.php?s=/home/Notice/index.html&file="+file);
        intent.putExtra("title",title);
        startActivity(intent);
    }


    @Click(R.id.tv_user_treay)
    void userTreay() {
        skipToWeb("user_agr", getString(R.string.user_treay));
    }

    @AfterViews
    void initUI() {
        // The verify button starts disabled; the phone watcher enables it only once an 11-digit
        // number passes StringUtils.checkMobileNO.
        mTvVerify.setBackgroundResource(R.drawable.shape_4_unable);
        mTvVerify.setEnabled(false);
        mACache= ACache.get(this);

        // If a non-empty token is already present, the screen closes at once and no listeners are
        // attached.
        if (this.token != null && token.length() > 0) {
            finish();
            return;
        }

        StatusUtil.setStatus(this, "#f5f5f5", true);
        //code监听
        mEtCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String code = s.toString();
                // The next button looks active only when the code has exactly 6 characters and the
                // phone has exactly 11. The watchers only change its background, so the click
                // handler repeats these checks.
                if (code.length() == 6) {
                    String phone = mEtPhone.getText().toString();
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        mLayNext.setBackgroundResource(R.drawable.shape_4);
                    } else {
                        mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
                    }
                } else {
                    mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // Clearing the field greys the button even if the onTextChanged branch ran first.
                if (TextUtils.isEmpty(code)) {
                    mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
                }
            }
        });
        //phone监听
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String phone = s.toString();
                // Below or above 11 characters the verify button is disabled, so a code can only
                // be requested for a full-length number.
                if (phone.length() == 11) {
                    String code = mEtCode.getText().toString();
                    if (StringUtils.checkMobileNO(phone)) {
                        mTvVerify.setBackgroundResource(R.drawable.shape_4);
                        mTvVerify.setEnabled(true);
                    } else {
                        // An 11-digit number that fails checkMobileNO shows an error toast and
                        // disables both buttons.
                        toast(getString(R.string.err_phone));
                        mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
                        mTvVerify.setBackgroundResource(R.drawable.shape_4_unable);
                        mTvVerify.setEnabled(false);
                    }
                    // Re-evaluates the next button here as well, because the user may finish the
                    // phone after typing the code.
                    if (TextUtils.isEmpty(code) || code.length() != 6) {
                        mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
                    } else {
                        mLayNext.setBackgroundResource(R.drawable.shape_4);
                    }
                } else {
                    mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
                    mTvVerify.setBackgroundResource(R.drawable.shape_4_unable);
                    mTvVerify.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
                }

            }
        });
    }

    @Click(value = {R.id.iv_back,R.id.tv_verify, R.id.button_next})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_verify:
                // Disabled right away so repeated taps don't send several requests while one is
                // pending. Failure paths in the callback turn it back on.
                mTvVerify.setBackgroundResource(R.drawable.shape_4_unable);
                mTvVerify.setEnabled(false);
                final String phone = mEtPhone.getText().toString();
                // Checks the phone again, because the button state may not match the current text.
                if (TextUtils.isEmpty(phone) || phone.length() != 11 || !StringUtils.checkMobileNO(phone)) {
                    toast("请输入正确的手机号");
                } else {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // The signature is md5Php over the phone plus the last and third-from-last
                    // digits of the millisecond timestamp. For example, a timestamp ending in
                    // "456" appends '6' then '4', giving md5Php(phone + "64"). The same timestamp
                    // string goes with the request.
                    String md5 = MD5.md5Php( phone + String.valueOf(timestamp.charAt(timestamp.length() -1 )) + String.valueOf(timestamp.charAt(timestamp.length() -3 )));
                    apiHelper.sendCode(phone , timestamp, md5,
                            getHttpUIDelegate(), getString(R.string.geting_verify),
                            new ApiCallback<BaseDTOModel>() {

                                @Override
                                protected void onApiCallback(HttpResponse response, BaseDTOModel baseReq) {
                                    super.onApiCallback(response, baseReq);

                                    if (response.isSuccessful()) {
                                        // With a null body the method returns early, so the verify
                                        // button stays disabled.
                                        if (baseReq == null) {
                                            return;
                                        }
                                        // On the OK code the countdown takes over re-enabling the
                                        // button, hence the early return before the retry lines
                                        // below.
                                        if (baseReq.code.equals(Config.API_CODE_OK)) {
                                            toast(R.string.verify_sucess);
                                            count();
                                            return;
                                        } else {
                                            toast(baseReq.codeMsg);
                                        }
                                    }
                                    // The code was not sent: the button comes back for a retry.
                                    mTvVerify.setBackgroundResource(R.drawable.shape_4);
                                    mTvVerify.setEnabled(true);
                                }
                            });

                }
                break;
            case R.id.button_next:
                // Checked in order: empty phone, empty code, phone length not 11, code length not
                // 6. The first failure shows its toast and stops.
                String phone2 = mEtPhone.getText().toString();
                String code = mEtCode.getText().toString();
                if (TextUtils.isEmpty(phone2)) {
                    toast("请输入手机号");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    toast("请输入验证码");
                    return;
                } else if (phone2.length() != 11) {
                    toast("请输入正确的手机号");
                    return;
                } else if (code.length() != 6) {
                    toast("请输入正确的验证码");
                    return;
                } else {
                    Login(phone2, code);
                }


                break;
        }

    }



    private String logPath = "    LoginActivity   ";

    //登陆操作
    private void Login(final String phone, String code) {
        // If the app version, device model or either argument is null, no request is sent and no
        // message is shown.
        String appVer = VerUtil.getVer(this);
        String appDevice = android.os.Build.MODEL;
        int sdkVer = android.os.Build.VERSION.SDK_INT;
        if (phone != null && code != null && appVer != null && appDevice != null) {

            apiHelper.Login(phone, code, appVer, appDevice,
                    0, String.valueOf(sdkVer),
                    getHttpUIDelegate(), "登录中",
                    new ApiCallback<LoginModel>() {

                        @Override
                        protected void onApiCallback(HttpResponse response, LoginModel baseReq) {

                            super.onApiCallback(response, baseReq);

                            if (response.isSuccessful()) {

                                if (baseReq == null) {
                                    return;
                                }
                                // Only an OK code persists the session; any other code just shows
                                // codeMsg, and an unsuccessful HTTP response shows nothing.
                                if (baseReq.code.equals(Config.API_CODE_OK)) {

                                    userPreferences.mobileNo().put(phone);
                                    userPreferences.userId().put(baseReq.getData().getR1_UserId());
                                    userPreferences.accessToken().put(baseReq.getData().getR2_AccessToken());
                                    // Certification is cached under the key "0" and the foregift
                                    // value as a string under "foregift", for other screens to
                                    // read from ACache.
                                    mACache.put("0", baseReq.getData().getR3_Certification());
                                    mACache.put("foregift", String.valueOf(baseReq.getData().getR4_Foregift()));

                                    toast("登陆成功");
                                    // Posts the login data on the default EventBus so subscribers
                                    // can refresh, then closes the login screen.
                                    EventBus.getDefault().post(baseReq.getData());
                                    finish();
                                } else {
                                    toast(baseReq.codeMsg);
                                }
                            }
                        }

                    });

        }
    }

    /**
     * msg.what carries the seconds left. 60 keeps the button disabled, 59 down to 1 show the
     * countdown text in grey, and 0 restores "重新发送" and re-enables the button.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mTvVerify.setText("重新发送");
                    mTvVerify.setBackgroundResource(R.drawable.shape_4);
                    mTvVerify.setTextColor(Color.parseColor("#FFFFFF"));
                    mTvVerify.setEnabled(true);
                    break;
                case 60:
                    mTvVerify.setEnabled(false);
                    break;
                default:
                    mTvVerify.setText(msg.what + "s" + "后重发");
                    mTvVerify.setBackgroundResource(R.drawable.shape_7);
                    mTvVerify.setTextColor(Color.parseColor("#b0b0b0"));
                    break;


            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * A background thread sends 61 messages, what = 60 down to 0, about one second apart. View
     * changes stay in mHandler, because the thread must not touch views itself.
     */
    private void count() {
        mTvVerify.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i >= 0; i--) {

                    mHandler.sendMessage(mHandler.obtainMessage(i));

                    try {

                        // Sleep failures are only printed, so an interruption shortens that step
                        // but the loop continues to 0.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

}

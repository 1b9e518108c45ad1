/*
 * Real-name verification form. On confirm, a trailing lowercase x in the ID number is made
 * uppercase, the number is checked with StringUtils.checkIdCard, a non-empty name is required, and
 * the user must be logged in. The name and ID are then sent to the server. On success, the
 * returned certification value is cached and VerifyFinishActivity_ replaces this screen.
 */
package com.obroro.xiaoyi.controller.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.AlipayModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;
import com.obroro.xiaoyi.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 实名认证界面
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_identity)
public class IdentityVerifyActivity extends BaseBackActivity {
    private String logPath = "    IdentityVerifyActivity  ";

    @ViewById(R.id.et_realname)
    EditText mEtRealName;
    @ViewById(R.id.et_idcard)
    EditText mEtIdCard;

    private ACache mACache;

    @AfterViews
    void initUI() {
        mACache = ACache.get(this);
        StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), false);
    }

    @Click(R.id.btn_confirm)
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_confirm) {
            String realName = mEtRealName.getText().toString();
            String idCard = mEtIdCard.getText().toString();
            // Only a trailing x triggers the conversion, e.g. "...123x" becomes "...123X", so the
            // check sees the uppercase check digit.
            if (idCard.endsWith("x")) {
                idCard = idCard.replace('x', 'X');
            }
            //校验身份证号码
            if (!StringUtils.checkIdCard(idCard)) {
                // The ID check runs before the name check, so an invalid ID number is reported and
                // cleared even when the name is also empty.
                toast(R.string.incorrect_idcard);
                mEtIdCard.setText("");
                return;
            } else if (TextUtils.isEmpty(realName)) {
                toast(R.string.not_complete);
                return;
            }
            // Either value missing counts as logged out; the request is not sent and the login
            // screen opens instead.
            if (userId == null || token == null) {
                toast(R.string.not_login);
                gotoLogin();
                return;
            }
            apiHelper.getIdVerify(userId, realName, idCard, getHttpUIDelegate(), "认证中", new ApiCallback<AlipayModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, AlipayModel data) {
                    super.onApiCallback(response, data);
                    // Only a successful response with the OK code moves on; a non-OK code shows
                    // the server's message and keeps the form open.
                    if (response.isSuccessful()) {
                        if (data.code.equals(Config.API_CODE_OK)) {
                            String certification = data.getData().getR1_Certification();
                            // The certification string is stored under cache key "0" before this
                            // activity finishes.
                            mACache.put("0", certification);
                            startActivity(new Intent(IdentityVerifyActivity.this, VerifyFinishActivity_.class));
                            finish();
                        } else {
                            toast(data.codeMsg);
                        }
                    }
                }
            });
        }
    }


    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity_.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses a login activity already at the top of the stack instead
        // of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}

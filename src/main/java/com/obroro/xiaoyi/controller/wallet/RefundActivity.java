/*
 * Shows a pending refund and lets the user cancel it or open its details. The cancel button sends
 * cancelRefund for the current user. On an OK code it caches a marker, returns RESULT_OK to the
 * caller and closes; otherwise it shows the server's message.
 */
package com.obroro.xiaoyi.controller.wallet;

import android.content.Intent;
import android.view.View;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_refund)
public class RefundActivity extends BaseActivity {

    private ACache mACache;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mACache = ACache.get(this);
        findViewById(R.id.tv_check_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_SINGLE_TOP reuses the detail screen if it is already on top
                // instead of stacking another copy.
                startActivity(new Intent(RefundActivity.this, RefundDetailActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });
    }

    @Click({R.id.iv_back, R.id.btn_cancel_refund})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_cancel_refund:
                // Nothing blocks repeated taps here, so each tap sends its own request while the
                // delegate shows the loading text.
                apiHelper.cancelRefund(userId, getHttpUIDelegate(),
                        "取消中", new ApiCallback<BaseDTOModel>() {
                            @Override
                            protected void onApiCallback(
                                    HttpResponse response, BaseDTOModel data) {
                                super.onApiCallback(response, data);
                                if (response.isSuccessful()) {
                                    // Only code "10000" counts as cancelled. Other codes show the
                                    // server message and keep the page open. A failed HTTP
                                    // response or an empty body does nothing here.
                                    if (data == null) {
                                        return;
                                    }
                                    if (data.code.equals(Config.API_CODE_OK)) {
                                        toast("取消成功");
                                        // Written before setResult and finish, so the cache entry
                                        // exists by the time the caller receives RESULT_OK.
                                        mACache.put("0", "3");
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        toast(data.codeMsg);
                                    }
                                }
                            }

                        });
                break;
        }
    }
}

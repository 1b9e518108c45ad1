/*
 * A screen shown once identity verification is done: on opening it re-fetches the user's profile
 * when a user id is known and caches it under "user_info", the entry RouteDetailActivity reads for
 * the avatar. The completion button returns to MainActivity_, clearing the screens above it, and
 * closes this one.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.main.MainActivity_;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.model.UserInfoModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 验证资料
 */
@EActivity(R.layout.activity_verify)
public class VerifyFinishActivity extends BaseBackActivity {

    private ACache mACache;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#ff5d4d", false);
        mACache = ACache.get(this);
        if (!TextUtils.isEmpty(userId)) {
            getUserInfo(userId);
        }
    }

    /**
     * Overrides the base click handler and is also bound to btn_complete by the annotation, so the
     * base class still sees other clicks.
     */
    @Override
    @Click(R.id.btn_complete)
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_complete) {//完成
            // CLEAR_TOP closes the screens above an existing MainActivity_ in the task, so back
            // does not return to the verification flow.
            startActivity(new Intent(this, MainActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    private void getUserInfo(String userId) {
        // The loading text "获取中" shows through the HTTP UI delegate; an HTTP failure or non-OK
        // code leaves the cached "user_info" unchanged.
        apiHelper.getUserInfo(userId, getHttpUIDelegate(), "获取中",
                new ApiCallback<UserInfoModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse r, UserInfoModel data) {
                        super.onApiCallback(r, data);
                        if (!r.isSuccessful()) {
                            return;
                        }
                        if (data.code.equals(Config.API_CODE_OK)) {
                            UserInfoModel.Data userData = data.getData();
                            mACache.put("user_info", userData);
                        }
                    }
                });
    }
}

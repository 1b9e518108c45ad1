/*
 * A settings screen wired through AndroidAnnotations, where the layout, the version text view and
 * one click handler for all rows are bound by annotations. initUI shows the app name with its
 * version and prepares a callback that clears the monthly-card preference. Rows open agreement
 * pages in UserGuideActivity_ through skipToWeb, start a Bugly upgrade check, or show confirmation
 * dialogs for calling customer service or logging out. Logout goes to the server first, and only
 * an OK code clears the stored identity and cached user data, posts the logout event and closes
 * the screen.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.controller.map.MyCustomDialog;
import com.obroro.xiaoyi.http.ApiCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.interfaces.IRemove;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.EventUtil;
import com.obroro.xiaoyi.util.StatusUtil;
import com.obroro.xiaoyi.util.VerUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActiviy extends BaseActivity {

    @ViewById(R.id.tv_app_ver)
    TextView mTvAppVer;
    private MyCustomDialog mDialog;
    private ACache mACache;
    /**
     * Event value posted through EventUtil after a successful logout.
     */
    private String LOG_OUT = "LOG_OUT_MANUAL";
    /**
     * Set in initUI; LogOut calls it to drop the "monthCard" preference.
     */
    private IRemove remove;

    @AfterViews
    void initUI() {
        mACache = ACache.get(this);
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mTvAppVer.setText(getString(R.string.english_name) + " " + VerUtil.getVer(this));
        remove = new IRemove() {
            @Override
            public void removeMontCard() {
                userPreferences.getSharedPreferences().edit().remove("monthCard").apply();
            }
        };
    }

    @Click({R.id.iv_back, R.id.layout_use_treaty, R.id.layout_appver, R.id.layout_about_camel, R.id.layout_recharge, R.id.layout_cash, R.id.layout_contact_us, R.id.btn_logout})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.layout_use_treaty://使用条款
                skipToWeb("user_agr", getText(R.string.user_treay).toString());
                break;
            case R.id.layout_appver://版本信息
                // Asks Bugly to check for a newer version.
                Beta.checkUpgrade();
                break;
            case R.id.layout_about_camel://关于骆驼
                skipToWeb("about_camel", getText(R.string.about_camel).toString());
                break;
            case R.id.layout_recharge://充值协议
                skipToWeb("recharge_agreement", getText(R.string.pay_treay).toString());
                break;
            case R.id.layout_cash://押金说明
                skipToWeb("deposit_fare", getText(R.string.deposite_introduce).toString());
                break;
            case R.id.layout_contact_us://联系我们
                // Only the confirm button acts; ACTION_DIAL opens the dialer with the service
                // number filled in and leaves placing the call to the user.
                mDialog = new MyCustomDialog(SettingActiviy.this, new String[]{"取消", "确定"}, "联系我们",
                        "确定拨打客服电话: " + getString(R.string.service_phone), new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View v) {
                        switch (v.getId()) {
                            case R.id.btn_confirmd:
                                Intent dial = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + getString(R.string.service_phone));
                                dial.setData(data);
                                startActivity(dial);
                                break;
                        }
                    }
                });
                mDialog.show();
                break;
            case R.id.btn_logout://退出
                // Logout is refused only to a signed-in user whose cached "riding_status" is "1", a
                // ride under way.
                if (!TextUtils.isEmpty(token) && "1".equals(mACache.getAsString("riding_status"))) {
                    toast("当前无法退出");
                    return;
                }
                // Logout needs confirmation; the server call happens only after the confirm
                // button.
                mDialog = new MyCustomDialog(SettingActiviy.this, new String[]{"取消", "确定"}, "退出登录",
                        "确认退出登陆么？", new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View v) {
                        switch (v.getId()) {
                            case R.id.btn_confirmd:
                                LogOut();
                                break;
                        }
                    }
                });
                mDialog.show();
                break;
        }
    }

    private void LogOut() {
        // With no user id there is nothing to log out, and no request is sent.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        apiHelper.LogOut(userId, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse r, BaseDTOModel data) {
                super.onApiCallback(r, data);
                if (!r.isSuccessful()) {
                    return;
                }
                // Local state is cleared only after the server accepts; user id, mobile number,
                // token, month card and cached "user_info", "0" and "coupon_size" entries are
                // removed before the event is posted.
                if (data.code.equals(Config.API_CODE_OK)) {
                    userPreferences.userId().remove();
                    userPreferences.mobileNo().remove();
                    userPreferences.accessToken().remove();
                    remove.removeMontCard();
                    mACache.remove("user_info");
                    mACache.remove("0");
                    mACache.remove("coupon_size");
                    EventUtil.post(LOG_OUT);
                    finish();
                    toast("退出成功");
                } else {
                    // A non-OK code keeps the user signed in; an HTTP failure returns earlier with
                    // no message here.
                    toast("退出失败");
                }
            }
        });
    }

    private void skipToWeb(String file, String title) {
        // The file name picks which page the notice URL shows, and title is passed for the web
        // screen's header.
        Intent i = new Intent(this, UserGuideActivity_.class);
        i.putExtra("url", "http://app.example/index.php?s=/home/Notice/index.html&file=" + file);
        i.putExtra("title", title);
        startActivity(i);
    }
}

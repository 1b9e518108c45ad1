/*
 * A help-topics screen. Once the layout is bound it gives the status bar a white background, and
 * one click handler routes the back button to finish() and each topic row to a toast showing that
 * topic's title; no row opens any further content.
 */
package com.obroro.xiaoyi.controller.callcenter;

import android.view.View;

import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseActivity;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 *
 * 常见问题页面
 */

@EActivity(R.layout.activity_allquestion)
public class AllQuestionActivity extends BaseActivity {

    @AfterViews
    void initUI() {
        // This runs from @AfterViews, after the layout has been inflated and bound to the
        // activity, so the status bar is styled only once the views exist.
        StatusUtil.setStatus(this, "#FFFFFF", true);
    }

    /**
     * An id has to appear both in this annotation and in the switch: an id listed only here falls
     * into the empty default branch, and a case for an id missing here is never reached.
     */
    @Click({R.id.iv_back, R.id.layout_login, R.id.layout_about_terrace, R.id.layout_about_bike,
            R.id.layout_bike_return, R.id.layout_car_fare, R.id.layout_unlocking})
    void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_login:
                toast("注册与账号");
                break;
            case R.id.layout_about_terrace:
                toast("关于平台");
                break;
            case R.id.layout_about_bike:
                toast("关于单车");
                break;
            case R.id.layout_bike_return:
                toast("还车相关");
                break;
            case R.id.layout_car_fare:
                toast("车费与押金");
                break;
            case R.id.layout_unlocking:
                toast("预约与开关锁");
                break;
            default:break;
        }
    }
}

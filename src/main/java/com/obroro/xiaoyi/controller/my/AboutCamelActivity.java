/*
 * Shows its layout as a static page and, once the views are bound, calls StatusUtil.setStatus with
 * a white colour.
 */
package com.obroro.xiaoyi.controller.my;

import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_about_camel)
public class AboutCamelActivity extends BaseBackActivity {

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
    }
}

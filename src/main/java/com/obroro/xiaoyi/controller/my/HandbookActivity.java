/*
 * Shows the handbook screen with a white status bar. A tap on the all-questions entry opens
 * AllQuestionActivity_ after the base class has handled the click first.
 */
package com.obroro.xiaoyi.controller.my;

import android.content.Intent;
import android.view.View;

import com.obroro.xiaoyi.R;
import com.obroro.xiaoyi.common.BaseBackActivity;
import com.obroro.xiaoyi.controller.callcenter.AllQuestionActivity_;
import com.obroro.xiaoyi.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_handbook)
public class HandbookActivity extends BaseBackActivity {


    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
    }

    @Click(R.id.layout_allquestion)
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the all-questions entry starts a new screen here; other views get just the base
        // class handling.
        if (view.getId() == R.id.layout_allquestion) {
            startActivity(new Intent(this, AllQuestionActivity_.class));
        }

    }
}

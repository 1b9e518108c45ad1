/*
 * Adds back navigation on top of BaseActivity. The R.id.iv_back view and the system back key both
 * go through back(), which finishes the activity with its exit transition.
 */
package com.obroro.xiaoyi.common;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.obroro.xiaoyi.R;

public class BaseBackActivity extends BaseActivity implements View.OnClickListener {
    View iv_back;
    /**
     * Only the layout-id setContentView reads this flag, and it must be set before that call to
     * hide the back view.
     */
    protected boolean backVisible = true;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        iv_back = findViewById_(R.id.iv_back);
        if (!backVisible && iv_back != null)
            iv_back.setVisibility(View.GONE);
        if (iv_back != null)
            iv_back.setOnClickListener(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        iv_back = findViewById_(R.id.iv_back);
        if (iv_back != null)
            iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back)
            back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The single override point for both back paths; the default finishes the activity and runs
     * any shared-element return transition.
     */
    protected void back() {
        ActivityCompat.finishAfterTransition(this);
    }
}

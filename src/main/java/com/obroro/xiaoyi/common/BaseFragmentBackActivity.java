/*
 * Adds an R.id.ib_back button that finishes the activity with its exit transition. It is wired in
 * both setContentView overloads and found through BaseFragmentActivity.findViewById_.
 */
package com.obroro.xiaoyi.common;

import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;

import com.obroro.xiaoyi.R;

public class BaseFragmentBackActivity extends BaseFragmentActivity implements View.OnClickListener {
    ImageButton ib_back;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The cast requires the view with this id to be an ImageButton; a layout without the id
        // leaves the button null and unwired.
        ib_back = (ImageButton) findViewById_(R.id.ib_back);
        if (ib_back != null)
            ib_back.setOnClickListener(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ib_back = (ImageButton) findViewById_(R.id.ib_back);
        if (ib_back != null)
            ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The system back key is not overridden here, so only this button uses
        // finishAfterTransition.
        if (v.getId() == R.id.ib_back)
            ActivityCompat.finishAfterTransition(this);
    }
}

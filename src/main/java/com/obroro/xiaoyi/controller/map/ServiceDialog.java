/*
 * Shows a service menu of four rows and hands the chosen row back to the caller. onCreate inflates
 * the layout, and initView registers this object on each row. Any row click dismisses the dialog
 * first and then passes the clicked view to OnClickDialogListener.back. The caller decides what to
 * do from the view's id.
 */
package com.obroro.xiaoyi.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obroro.xiaoyi.R;

public class ServiceDialog extends Dialog implements View.OnClickListener{
    private LinearLayout mLayUnlock, mLayTrouble, mLayPark, mLayMore;
    private OnClickDialogListener onClickDialogListener;

    public ServiceDialog(Context context, OnClickDialogListener onClickDialogListener) {
        super(context, R.style.custom_dialog);
        this.onClickDialogListener = onClickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_popup_window);
        initView();
    }

    private void initView() {
        mLayUnlock = (LinearLayout) findViewById(R.id.layout_unlocking);
        mLayTrouble = (LinearLayout) findViewById(R.id.layout_trouble);
        mLayPark = (LinearLayout) findViewById(R.id.layout_illegally_park);
        mLayMore = (LinearLayout) findViewById(R.id.layout_more);
        mLayUnlock.setOnClickListener(this);
        mLayTrouble.setOnClickListener(this);
        mLayPark.setOnClickListener(this);
        mLayMore.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every case is identical, so the caller, not this switch, tells the rows apart.
        switch (v.getId()) {
            case R.id.layout_unlocking:
                dismiss();
                onClickDialogListener.back(v);
                break;
            case R.id.layout_trouble:
                dismiss();
                onClickDialogListener.back(v);
                break;
            case R.id.layout_illegally_park:
                dismiss();
                onClickDialogListener.back(v);
                break;
            case R.id.layout_more:
                dismiss();
                onClickDialogListener.back(v);
                break;

        }
    }


    /**
     * Receives the clicked row after the dialog has already been dismissed.
     */
    public interface OnClickDialogListener{
       public void back(View view);
    }
}

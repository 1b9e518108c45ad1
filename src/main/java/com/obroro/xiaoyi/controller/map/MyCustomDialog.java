/*
 * A confirm dialog with a title, text and button labels supplied by the caller. The constructor
 * only stores these values; onCreate inflates the layout and initView copies them into the views.
 * A click on either button reports the clicked view to the OnCustomDialogListener and then
 * dismisses. The back key does not close it.
 */
package com.obroro.xiaoyi.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obroro.xiaoyi.R;

public class MyCustomDialog extends Dialog implements View.OnClickListener{
    private Button mBtnCancel, mBtnConfirm;
    private TextView mTvTitle, mContentTx;
    private OnCustomDialogListener customDialogListener;
    private String[] button;
    private String content, title;
    public static final int CONFIRMD = 1;
    public static final int CANCEL = 2;

    public MyCustomDialog(Context context, String[] button, String title, String content, OnCustomDialogListener customDialogListener) {
        super(context, R.style.custom_dialog_no_exist);
        this.customDialogListener = customDialogListener;
        this.button = button;
        this.content = content;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_dialog);
        initView();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mContentTx = (TextView) findViewById(R.id.content_tx);
        mBtnCancel = (Button) findViewById(R.id.btn_canceld);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirmd);
        mTvTitle.setText(title);
        mContentTx.setText(content);
        // With two or more labels, button[0] goes on cancel and button[1] on confirm, and any
        // extra entries are ignored. With one label, only confirm is shown. An empty array leaves
        // both buttons as the layout defines them.
        if (button.length > 1){
            mBtnConfirm.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnCancel.setText(button[0]);
            mBtnConfirm.setText(button[1]);
        }
        if (button.length == 1){
            mBtnConfirm.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.GONE);
            mBtnConfirm.setText(button[0]);
        }
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Both buttons act the same; the listener tells them apart by the view's id.
        switch (view.getId()){
            case R.id.btn_canceld:
                customDialogListener.back(view);
                dismiss();
                break;
            case R.id.btn_confirmd:
                customDialogListener.back(view);
                dismiss();
                break;
        }
    }

    /**
     * Left empty so the back key does not dismiss the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    public interface OnCustomDialogListener{
        public void back(View view);
    }
}

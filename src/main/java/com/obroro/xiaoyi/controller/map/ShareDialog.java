/*
 * Shows four share targets and reports which one was tapped. onCreate inflates the layout, and
 * initView registers this object on the four icons. A tap dismisses the dialog before passing the
 * tapped view to OnClickDialogListener.back, which picks the action by view id.
 */
package com.obroro.xiaoyi.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obroro.xiaoyi.R;

public class ShareDialog extends Dialog implements View.OnClickListener{
    private LinearLayout mLayUnlock, mLayTrouble, mLayPark, mLayMore;
    private OnClickDialogListener onClickDialogListener;

    public ShareDialog(Context context, OnClickDialogListener onClickDialogListener) {
        super(context, R.style.custom_dialog);
        this.onClickDialogListener = onClickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_popup_window);
        initView();
    }

    private void initView() {
        // The icons are looked up and wired directly, without storing them in fields.
        findViewById(R.id.iv_weixin).setOnClickListener(this);//微信
        findViewById(R.id.iv_pengyou).setOnClickListener(this);//朋友圈
        findViewById(R.id.iv_qq).setOnClickListener(this);//qq
        findViewById(R.id.iv_qq_zone).setOnClickListener(this);//qq空间
    }


    @Override
    public void onClick(View v) {
        // All four cases behave the same; only the view passed on differs.
        switch (v.getId()) {
            case R.id.iv_weixin:
                dismiss();
                onClickDialogListener.back(v);
                break;
            case R.id.iv_pengyou:
                dismiss();
                onClickDialogListener.back(v);
                break;
            case R.id.iv_qq:
                dismiss();
                onClickDialogListener.back(v);
                break;
            case R.id.iv_qq_zone:
                dismiss();
                onClickDialogListener.back(v);
                break;

        }
    }


    /**
     * A separate type from ServiceDialog's interface of the same shape, so a caller implements
     * each one on its own.
     */
    public interface OnClickDialogListener{
       public void back(View view);
    }
}

/*
 * The amount is passed in at construction and placed in the layout in onCreate, which runs when
 * the dialog is first shown; the close button is the only view wired to a click.
 */
package com.obroro.xiaoyi.controller.lock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obroro.xiaoyi.R;

/**
 * Shows the amount of the red packet just claimed. Its close button reports type 2 to the
 * listener, which dismisses the dialog.
 */
public class GiftDialog extends Dialog implements View.OnClickListener {
    private String gift;
    /**
     * Must not be null: onClick calls it without a check.
     */
    private OnCustomDialogListener customDialogListener;

    public GiftDialog(Context context, String gift, OnCustomDialogListener customDialogListener) {
        super(context, R.style.custom_dialog);
        this.gift = gift;
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);
        TextView tvAmount = (TextView) findViewById(R.id.tv_gift_dialog_amount);
        // With a null or empty amount the layout's own text stays; otherwise the suffix is
        // appended, e.g. "5" shows as "5元".
        if (!TextUtils.isEmpty(gift)) {
            tvAmount.setText(gift + "元");
        }
        findViewById(R.id.btn_gift_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        customDialogListener.back(2);
    }

    public interface OnCustomDialogListener {
        void back(int typ);
    }
}

package com.obroro.xiaoyi.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obroro.xiaoyi.R;

/**
 * Loading dialog: a spinner over a short message. Touching outside does not close it.
 */
public class CustomAlertDialog extends Dialog {
    private TextView mTvMessage;

    public CustomAlertDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);
        mTvMessage = (TextView) view.findViewById(R.id.tv_custom_alert_message);
        mTvMessage.setText(message);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    /**
     * Changes the message; the dialog keeps its state, so callers show it again themselves.
     */
    public void setDialogShowMessage(Context context, String message) {
        mTvMessage.setText(message);
    }
}

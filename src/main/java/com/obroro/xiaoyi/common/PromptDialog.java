/*
 * Single-button message dialog built from a fixed layout and style. setMessage and setConfirmClick
 * return the dialog itself so calls can be chained before show(). The confirm button either calls
 * the supplied listener or, when none is set, simply dismisses the dialog.
 */
package com.obroro.xiaoyi.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obroro.xiaoyi.R;

/**
 * @Description: 对话框类
 */
public class PromptDialog extends Dialog {

    TextView tv_message;
    Button bt_confirm;
    DialogInterface.OnClickListener clickListener;

    public PromptDialog(Context context) {
        // The content view is set in the constructor, so tv_message and bt_confirm exist before
        // any setter is called.
        super(context, R.style.ThemeHoloLightDialogAlert_Custom);
        setContentView(R.layout.n_dialog_prompt);

        tv_message = (TextView) findViewById(R.id.tv_message);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        // When a listener is set, it replaces the default dismiss and receives 0 as the button
        // index, so it must close the dialog itself if that is wanted.
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PromptDialog.this.clickListener != null) {
                    PromptDialog.this.clickListener.onClick(PromptDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });
    }

    public PromptDialog setMessage(String message) {
        this.tv_message.setText(message);
        return this;
    }

    /**
     * Passing null restores the default behaviour, where the confirm button simply dismisses the
     * dialog.
     */
    public PromptDialog setConfirmClick(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

}

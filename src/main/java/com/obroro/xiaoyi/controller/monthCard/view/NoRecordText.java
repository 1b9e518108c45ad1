/*
 * Styles an empty-state TextView: optimize sets 15sp text in text_color1, and setImage puts a
 * drawable above the text at its intrinsic size, with padding between them, centred horizontally.
 */
package com.obroro.xiaoyi.controller.monthCard.view;

import android.view.Gravity;
import android.widget.TextView;

import com.obroro.xiaoyi.R;

public class NoRecordText {
    TextView textView;
    public NoRecordText(TextView textView){
        this.textView=textView;
    }
    public void optimize(){
        textView.setTextSize(15f);
        textView.setTextColor(textView.getResources().getColor(R.color.text_color1));
    }

    public void setImage(int res,int padding){
        textView.setCompoundDrawablesWithIntrinsicBounds(null,textView.getResources().getDrawable(res),null,null);
        textView.setCompoundDrawablePadding(padding);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}

package com.obroro.xiaoyi.common.quickadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Holder for plain RecyclerView adapters: finds the item's views by id and sets their content.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = (TextView) itemView.findViewById(viewId);
        view.setText(text);
        return this;
    }
}

/*
 * Divider decoration whose item width and height hooks both return 1, leaving all other divider
 * behavior to DividerItemDecoration.
 */
package com.obroro.xiaoyi.common.recyclerview;

import android.content.Context;

public class DividerLineItemDecoration extends DividerItemDecoration {
    public DividerLineItemDecoration(Context context) {
        super(context);
    }

    @Override
    protected int getItemWidth() {
        return 1;
    }

    @Override
    protected int getItemHeight() {
        return 1;
    }
}

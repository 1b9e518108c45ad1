package com.obroro.xiaoyi.common.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given space above every row of a vertical list.
 */
public class VerticalSpaceDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public VerticalSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
    }
}

/*
 * Reads the divider once from the theme; getItemOffsets reserves the strips that the subclass
 * sizes ask for, and onDraw paints the drawable into them, so both methods depend on those sizes
 * staying the same.
 */
package com.obroro.xiaoyi.common.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below and to the right of every item; subclasses give the
 * divider's thickness: getItemHeight below an item, getItemWidth to its right.
 */
public abstract class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // Null when the theme defines no list divider; the space is still reserved, but onDraw
        // draws nothing.
        divider = a.getDrawable(0);
        a.recycle();
    }

    protected abstract int getItemWidth();

    protected abstract int getItemHeight();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, getItemWidth(), getItemHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The bottom strip reaches getItemWidth past the right edge to fill the corner, e.g.
            // child left 0, right 100, bottom 50 with width 2 and height 1 gives (0, 50, 102, 51),
            // and the side strip is (100, top, 102, 50).
            divider.setBounds(left, bottom, right + getItemWidth(), bottom + getItemHeight());
            divider.draw(c);
            divider.setBounds(right, top, right + getItemWidth(), bottom);
            divider.draw(c);
        }
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x's item click listener: an item touch listener that turns a tap on a row into a click.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A tap (down and up within the touch slop) on a data row calls onSimpleItemClick with the row's position
 * in the adapter's data; a tap on a child view that the row named with addOnClickListener calls
 * onItemChildClick instead. Taps on the empty, footer and load-more rows are no item clicks.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    public static String TAG = "OnItemClickListener";
    private float downX, downY;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
            if (Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop) {
                tap(rv, (int) e.getX(), (int) e.getY());
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void tap(RecyclerView rv, int x, int y) {
        View row = rv.findChildViewUnder(x, y);
        if (row == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        int position = holder.getLayoutPosition();
        if (!(holder instanceof BaseViewHolder) || position < 0 || position >= adapter.getData().size()) {
            return;
        }
        Rect rect = new Rect();
        for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
            View child = ((BaseViewHolder) holder).getView(id);
            if (child != null && child.isShown()) {
                child.getDrawingRect(rect);
                rv.offsetDescendantRectToMyCoords(child, rect);
                if (rect.contains(x, y)) {
                    onItemChildClick(adapter, child, position);
                    return;
                }
            }
        }
        onSimpleItemClick(adapter, row, position);
    }
}

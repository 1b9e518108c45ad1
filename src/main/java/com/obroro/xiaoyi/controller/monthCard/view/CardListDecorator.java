package com.obroro.xiaoyi.controller.monthCard.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obroro.xiaoyi.R;

/**
 * Cards are narrower than the list by the horizontal margin on each side (see CardListAdapter);
 * this shifts them in by one margin so they sit centred. Full-width rows (the empty view, the
 * load-more row) stay where they are. Every row gets the vertical margin above it.
 */
public class CardListDecorator extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (view.getLayoutParams().width > 0) {
            outRect.left = parent.getResources().getDimensionPixelSize(R.dimen.horizontal_margin);
        }
        outRect.top = parent.getResources().getDimensionPixelSize(R.dimen.vertical_margin);
    }
}

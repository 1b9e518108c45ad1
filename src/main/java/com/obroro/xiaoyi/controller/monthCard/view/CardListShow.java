/*
 * Computes card dimensions from the screen width, which is read once at construction: the width is
 * the screen minus both margins, and the height is a fraction of that width.
 */
package com.obroro.xiaoyi.controller.monthCard.view;

import android.content.Context;

import com.obroro.xiaoyi.util.WindowInfo;

public class CardListShow {
    Context context;
    int screenWidth;
    public CardListShow(Context context){
        this.context=context;
        WindowInfo windowInfo=new WindowInfo(context);
        screenWidth= windowInfo.getWidth();
    }

    /**
     *
     * @param ratio 卡的高度与宽度的比例,设为-1时默认为0.466
     * @return w,h
     */
    public int[] calculateCardSize(int horizontalMargin, float ratio){
        int w,h;
        w=screenWidth-horizontalMargin*2;
        if (ratio==-1){
            ratio=0.466f;
        }
        // For example, a screen of 1080 with margin 30 and ratio -1 gives w 1020 and h (int)475.32
        // = 475.
        h=(int)(w*ratio);
        return new int[]{w,h};
    }
}

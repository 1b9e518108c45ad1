/*
 * Reads the screen's width and height in pixels once, from the display metrics at construction;
 * later size or rotation changes do not reach the stored values.
 */
package com.obroro.xiaoyi.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class WindowInfo {

    private final int width;
    private final int height;

    public WindowInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Fills a pill shape across its bounds in one paint color: two half-circles, each with a diameter
 * equal to the bounds height, cap a rectangle between them. The three shapes are worked out in
 * draw while the rebuild flag is set, and onBoundsChange sets that flag.
 */
package com.obroro.xiaoyi.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class OvalDrawable extends Drawable
{
    private RectF centerRect;
    private RectF leftRect;
    private boolean mRebuildRects;
    private final Paint mPaint;
    private RectF rightRect;

    public OvalDrawable()
    {
        this(0);
    }

    /**
     * The paint color carries its own alpha, so the default color 0 draws nothing visible, and a
     * later setColor replaces any alpha set through setAlpha.
     */
    public OvalDrawable(int color)
    {
        this.mRebuildRects = true;
        this.mPaint = new Paint();
        this.mPaint.setColor(color);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setAntiAlias(true);
    }

    public void draw(Canvas canvas)
    {
        if (this.mRebuildRects)
        {
            Rect bounds = getBounds();
            int r = bounds.bottom - bounds.top;
            // Example: bounds 0,0,100,40 give a left square 0..40, a right square 60..100 and a
            // center strip 20..80; r / 2 is integer division, so an odd height rounds down.
            this.leftRect = new RectF(bounds.left, bounds.top, bounds.left + r, bounds.top + r);
            this.rightRect = new RectF(bounds.right - r, bounds.top, bounds.right, r + bounds.top);
            float left = bounds.left + r / 2;
            float top = bounds.top;
            float right = bounds.right - r / 2;
            float bottom = bounds.bottom;
            this.centerRect = new RectF(left, top, right, bottom);
        }
        // Android measures angles clockwise from the right, so starting at 90 with a 180 sweep
        // fills the left half of the left square, and starting at -90 fills the right half of the
        // right square.
        canvas.drawArc(this.leftRect, 90.0F, 180.0F, true, this.mPaint);
        canvas.drawRect(this.centerRect, this.mPaint);
        canvas.drawArc(this.rightRect, -90.0F, 180.0F, true, this.mPaint);
    }

    public int getAlpha()
    {
        return this.mPaint.getAlpha();
    }

    public int getColor()
    {
        return this.mPaint.getColor();
    }

    public int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }

    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        this.mRebuildRects = true;
    }

    public void setAlpha(int alpha)
    {
        this.mPaint.setAlpha(alpha);
    }

    public void setColor(int color)
    {
        this.mPaint.setColor(color);
    }

    public void setColorFilter(ColorFilter cf)
    {
    }
}

/*
 * Lets a vertical drag resize an outside panel through the ScrollBridge callbacks instead of
 * passing the drag to the children, and on release animates the panel to its minimum or maximum
 * height. dispatchTouchEvent sees each event first and records in mTouchMode who owns the gesture.
 * While resizing, it writes heights through setDelegateHeight, and each write requests layout.
 * onMeasure and onLayout then make the first child taller by the amount the bridge sits above its
 * minimum and shift it up by the same amount. All other children are measured normally and placed
 * at the top-left corner.
 */
package com.obroro.xiaoyi.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * y 轴区域响应 为控制拖拽区域
 * */
public class ScrollExpansionBridgeView extends ViewGroup
{
    /**
     * Null until setBridge is called; without it, touches pass straight through and the first
     * child is laid out normally.
     */
    ScrollBridge mBridge;
    TimeInterpolator mInterpolator;
    private int mLastMotionX;
    private int mLastMotionY;
    int mMaximumVelocity;
    int mMinimumVelocity;
    private ValueAnimator mScrollAnim;
    /**
     * The y at which an upward drag took over from the children, used on release to give them a
     * final move at that spot.
     */
    private int mSubLastMotionY;
    // 0: idle, 1: touch left to children, 2: children scroll, 3: dragging resizes the bridge
    int mTouchMode;
    int mTouchSlop;
    VelocityTracker mVelocityTracker;
    private int mActivePointerId = -1;
    
    /**
     * Height source and target for the panel being resized. Drag writes through setHeight stay
     * between getMinHeight and getMaxHeight, and canScrollVertically(-1) is asked whether the
     * content can still scroll toward its top.
     */
    public static interface ScrollBridge
    {
        public abstract int getCurrHeight();

        public abstract int getMaxHeight();

        public abstract int getMinHeight();

        public abstract boolean canScrollVertically(int direction);

        public abstract void setHeight(int height);
    }

    public ScrollExpansionBridgeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        this.mInterpolator = new AccelerateDecelerateInterpolator(context, attrs);
        setFocusable(true);
        // Children get focus before this view.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The paging slop is the distance the finger must travel before a drag is classified as
        // horizontal or vertical.
        this.mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        this.mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        this.mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Runs before the children see an event, so it can withhold, reshape or cancel what they
     * receive. Mode 3 consumes the event; every other mode falls through to the normal dispatch at
     * the end.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if ((getChildCount() == 0) || (this.mBridge == null))
            return super.dispatchTouchEvent(ev);
        initVelocityTrackerIfNotExists();
        this.mVelocityTracker.addMovement(ev);
        switch (MotionEvent.ACTION_MASK & ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            int x = (int)ev.getX();
            int y = (int)ev.getY();
            this.mLastMotionX = x;
            this.mLastMotionY = y;
            this.mActivePointerId = ev.getPointerId(0);
            // Clearing throws away the sample added above, so the down event is added again to
            // start a fresh velocity history.
            initOrResetVelocityTracker();
            this.mVelocityTracker.addMovement(ev);
            this.mTouchMode = 0;
            // A touch during a settle animation catches the panel where it is. The listeners come
            // off before cancel so no later frame rewrites the height, and mode 3 keeps this down
            // from reaching the children.
            if (animIsRunning())
            {
                this.mScrollAnim.removeAllUpdateListeners();
                this.mScrollAnim.cancel();
                this.mScrollAnim = null;
                this.mTouchMode = 3;
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            if (this.mTouchMode == 3)
            {
                VelocityTracker velocityTracker = this.mVelocityTracker;
                // Velocity is in pixels per second, capped at the system maximum. A positive value
                // means the finger moved down, which closes the panel; upward motion opens it.
                velocityTracker.computeCurrentVelocity(1000, this.mMaximumVelocity);
                int initialVelocity = (int)velocityTracker.getYVelocity(this.mActivePointerId);
                if (Math.abs(initialVelocity) > this.mMinimumVelocity)
                {
                    if (initialVelocity > 0)
                        fling(this.mBridge.getMinHeight());
                    else
                        fling(this.mBridge.getMaxHeight());
                }
                else
                {
                    toNearbyView();
                }
                // The event is moved to mSubLastMotionY and sent as a move and then a cancel, so
                // the children end their gesture at the takeover point instead of where the finger
                // lifted.
                int activePointerIndex = ev.findPointerIndex(this.mActivePointerId);
                if (activePointerIndex != -1)
                {
                    int y = (int)ev.getY(activePointerIndex);
                    ev.offsetLocation(0.0F, this.mSubLastMotionY - y);
                }
                else
                {
                    ev.offsetLocation(0.0F, this.mSubLastMotionY - ev.getY());
                }
                ev.setAction(MotionEvent.ACTION_MOVE);
                super.dispatchTouchEvent(ev);
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                recycleVelocityTracker();
                this.mActivePointerId = -1;
                this.mTouchMode = 0;
                return true;
            }
            this.mTouchMode = 0;
            break;
        case MotionEvent.ACTION_MOVE:
        {
            int activePointerIndex = ev.findPointerIndex(this.mActivePointerId);
            if (activePointerIndex == -1)
                break;
            int x = (int)ev.getX(activePointerIndex);
            int y = (int)ev.getY(activePointerIndex);
            int deltaX = x - this.mLastMotionX;
            int deltaY = y - this.mLastMotionY;
            // Last motion is not updated while idle, so these deltas are measured from the down
            // point until the slop is crossed; a drag that is mostly horizontal stays in mode 1
            // and goes to the children.
            if ((this.mTouchMode == 0) && ((Math.abs(deltaX) > this.mTouchSlop) || (Math.abs(deltaY) > this.mTouchSlop)))
            {
                this.mTouchMode = 1;
                if (Math.abs(deltaX) < Math.abs(deltaY))
                {
                    if (deltaY > 0)
                    {
                        // A downward drag takes over only if it started at or above getHeight()
                        // minus the maximum height. For example, with a 1000 px view and a 400 px
                        // maximum, starts at y 600 or less qualify.
                        if (this.mLastMotionY <= getHeight() - this.mBridge.getMaxHeight())
                        {
                            this.mTouchMode = 3;
                            // Shifting by -deltaY gives the children a move at the start position,
                            // and the cancel then ends their gesture before resizing begins.
                            ev.offsetLocation(0.0F, -deltaY);
                            super.dispatchTouchEvent(ev);
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);
                        }
                    }
                    else if (this.mBridge.getCurrHeight() <= this.mBridge.getMinHeight())
                    {
                        // An upward drag takes over only when the panel is at or below its
                        // minimum, where dragging up makes it grow.
                        this.mTouchMode = 3;
                        ev.offsetLocation(0.0F, -deltaY);
                        super.dispatchTouchEvent(ev);
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        this.mSubLastMotionY = y - deltaY;
                    }
                    else
                    {
                        this.mTouchMode = 1;
                    }
                }
            }
            if (this.mTouchMode == 1)
            {
                this.mLastMotionX = x;
                this.mLastMotionY = y;
                break;
            }
            // Mode 2 begins after a drag pushes the panel below its minimum, and last motion is
            // not updated in it. Resizing resumes when a downward drag meets content already at
            // its top, or when an upward drag finds the panel still at its minimum.
            if (this.mTouchMode == 2)
            {
                if (deltaY > 0)
                {
                    if (!this.mBridge.canScrollVertically(-1))
                    {
                        this.mTouchMode = 3;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                    }
                }
                else if (this.mBridge.getCurrHeight() <= this.mBridge.getMinHeight())
                {
                    this.mTouchMode = 3;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                }
            }
            if (this.mTouchMode == 3)
            {
                this.mLastMotionX = x;
                this.mLastMotionY = y;
                // Dragging down lowers the height and dragging up raises it; for example, a height
                // of 300 with a 40 px upward move gives 340.
                int height = this.mBridge.getCurrHeight() - deltaY;
                if (height < this.mBridge.getMinHeight())
                {
                    // Below the minimum the height is clamped, and further motion goes to the
                    // children in mode 2.
                    setDelegateHeight(this.mBridge.getMinHeight());
                    this.mTouchMode = 2;
                }
                else if (height > this.mBridge.getMaxHeight())
                {
                    setDelegateHeight(this.mBridge.getMaxHeight());
                    this.mTouchMode = 0;
                    // Above the maximum the height is clamped and the children receive this event
                    // as a fresh down, so they start a new gesture from this point.
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    super.dispatchTouchEvent(ev);
                }
                else
                {
                    setDelegateHeight(height);
                }
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
            if (this.mTouchMode == 3)
            {
                // Only the state is reset here; because the mode is back to 0, the cancel then
                // falls through to the children.
                this.mActivePointerId = -1;
                this.mTouchMode = 0;
                recycleVelocityTracker();
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        {
            int index = ev.getActionIndex();
            this.mLastMotionX = (int)ev.getX(index);
            this.mLastMotionY = (int)ev.getY(index);
            // The newest pointer takes over, and last motion moves to its position so the next
            // delta does not jump.
            this.mActivePointerId = ev.getPointerId(index);
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            break;
        default:
            break;
        }
        if (this.mTouchMode == 3)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    private void toNearbyView()
    {
        // Settles toward the closer end, with ties going to the minimum. With a minimum of 100 and
        // a maximum of 500, a height of 300 goes to 100 and 301 goes to 500.
        if (this.mBridge.getCurrHeight() - this.mBridge.getMinHeight() > this.mBridge.getMaxHeight() - this.mBridge.getCurrHeight())
            fling(this.mBridge.getMaxHeight());
        else
            fling(this.mBridge.getMinHeight());
    }

    /**
     * Animates from the current height to toHeight over 300 ms with the interpolator and writes
     * each frame through setDelegateHeight; any running animation is cancelled first.
     */
    private void fling(int toHeight)
    {
        if ((this.mScrollAnim != null) && (this.mScrollAnim.isRunning()))
            this.mScrollAnim.cancel();
        this.mScrollAnim = ValueAnimator.ofInt(this.mBridge.getCurrHeight(), toHeight);
        this.mScrollAnim.setInterpolator(this.mInterpolator);
        this.mScrollAnim.setDuration(300L);
        this.mScrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int height = ((Integer)animation.getAnimatedValue()).intValue();
                ScrollExpansionBridgeView.this.setDelegateHeight(height);
            }
        });
        this.mScrollAnim.start();
    }

    private boolean animIsRunning()
    {
        if (this.mScrollAnim == null)
            return false;
        return this.mScrollAnim.isRunning();
    }

    private void cancelAnim()
    {
        if ((this.mScrollAnim != null) && (this.mScrollAnim.isRunning()))
            this.mScrollAnim.cancel();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0)
            return;
        if (this.mBridge != null)
        {
            View view = getChildAt(0);
            // Example: an 800 px container with the bridge 200 px above its minimum measures the
            // first child as 1000 px tall.
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(
                    getMeasuredHeight() + this.mBridge.getCurrHeight() - this.mBridge.getMinHeight(),
                    View.MeasureSpec.EXACTLY);
            view.measure(widthMeasureSpec, childHeightSpec);
        }
        else
        {
            measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
        }
        int len = getChildCount();
        for (int i = 1; i < len; i++)
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (getChildCount() == 0)
            return;
        View view = getChildAt(0);
        if (this.mBridge != null)
        {
            // Shifting up by the same amount as the extra height keeps the first child's bottom
            // edge at the container's measured height; in the example above, the child spans -200
            // to 800.
            int top = this.mBridge.getCurrHeight() - this.mBridge.getMinHeight();
            view.layout(0, -top, view.getMeasuredWidth(), view.getMeasuredHeight() - top);
        }
        else
        {
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Each later child sits at the top-left at its measured size, on top of the first.
        int len = getChildCount();
        for (int i = 1; i < len; i++)
        {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    private void initVelocityTrackerIfNotExists()
    {
        if (this.mVelocityTracker == null)
            this.mVelocityTracker = VelocityTracker.obtain();
    }

    private void initOrResetVelocityTracker()
    {
        if (this.mVelocityTracker == null)
        {
            this.mVelocityTracker = VelocityTracker.obtain();
            return;
        }
        this.mVelocityTracker.clear();
    }

    private void recycleVelocityTracker()
    {
        if (this.mVelocityTracker != null)
        {
            this.mVelocityTracker.recycle();
            this.mVelocityTracker = null;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev)
    {
        // The index bits in the action name the pointer that lifted. If it was the followed
        // pointer, the other of the first two pointers takes over and the velocity history
        // restarts.
        int pointerIndex = (MotionEvent.ACTION_POINTER_INDEX_MASK & ev.getAction()) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == this.mActivePointerId)
        {
            int newPointerIndex;
            if (pointerIndex == 0)
                newPointerIndex = 1;
            else
                newPointerIndex = 0;
            this.mLastMotionX = ((int)ev.getX(newPointerIndex));
            this.mLastMotionY = ((int)ev.getY(newPointerIndex));
            this.mActivePointerId = ev.getPointerId(newPointerIndex);
            if (this.mVelocityTracker != null)
                this.mVelocityTracker.clear();
        }
    }

    public void setBridge(ScrollBridge bridge)
    {
        this.mBridge = bridge;
        requestLayout();
    }

    /**
     * Layout reads the bridge's current height, so every height write must be followed by
     * requestLayout.
     */
    private void setDelegateHeight(int height)
    {
        this.mBridge.setHeight(height);
        requestLayout();
    }

    public void open()
    {
        open(true);
    }

    /**
     * Does nothing without a bridge or when the panel is already at its maximum. With scroll set
     * it animates there; otherwise any running animation is cancelled and the height jumps
     * straight to the maximum.
     */
    public void open(boolean scroll)
    {
        if (this.mBridge == null)
            return;
        if (this.mBridge.getMaxHeight() != this.mBridge.getCurrHeight())
        {
            if (scroll)
            {
                fling(this.mBridge.getMaxHeight());
                return;
            }
            cancelAnim();
            setDelegateHeight(this.mBridge.getMaxHeight());
        }
    }

    public void close()
    {
        close(true);
    }

    /**
     * Same as open, but for the minimum height.
     */
    public void close(boolean scroll)
    {
        if (this.mBridge == null)
            return;
        if (this.mBridge.getMinHeight() != this.mBridge.getCurrHeight())
        {
            if (scroll)
            {
                fling(this.mBridge.getMinHeight());
                return;
            }
            cancelAnim();
            setDelegateHeight(this.mBridge.getMinHeight());
        }
    }

    /**
     * False without a bridge; true only when the current height equals the minimum exactly.
     */
    public boolean isClose()
    {
        if (this.mBridge == null)
            return false;
        return this.mBridge.getMinHeight() == this.mBridge.getCurrHeight();
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if ((this.mScrollAnim != null) && (this.mScrollAnim.isRunning()))
        {
            // end jumps the animation to its final value and reports it to the listener, so the
            // panel still lands on its target height.
            this.mScrollAnim.end();
            this.mScrollAnim = null;
        }
    }
}

package com.zenriro.sfcti.android.ui.compat;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Row-sized copy of the support DrawerLayout. The first child is the content and the second the
 * drawer, which slides in from the start edge over the content. Unlike the support class it takes
 * its height from the content, so it can be a list or grid row. There is only the start drawer,
 * so the gravity arguments are not read.
 */
public class DrawerLayout extends FrameLayout {

    private static final Logger logger = LoggerFactory.getLogger(DrawerLayout.class.getSimpleName());

    private final Dragger leftDragger = new Dragger();
    private final ViewDragHelper dragger;
    private final int peekSize;
    private DrawerLayout$DrawerListener listener;
    /** 0 when closed, 1 when fully open; onLayout places the drawer by it. */
    private float offset;
    private boolean opened;
    private boolean peekEnabled = true;
    private boolean peeking;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragger = ViewDragHelper.create(this, 1f, leftDragger);
        dragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        peekSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setDrawerListener(DrawerLayout$DrawerListener listener) {
        this.listener = listener;
    }

    /** When enabled, a touch on the drag edge slides the closed drawer out a little. */
    public void setPeekEnabled(boolean enabled) {
        peekEnabled = enabled;
    }

    public Dragger getLeftDragger() {
        return leftDragger;
    }

    /** Whether the drawer is fully open. */
    public boolean isDrawerOpen(int gravity) {
        return opened;
    }

    /** Opens the drawer at once, so that what it shows can be pointed at straight away. */
    public void openDrawer(int gravity) {
        dragger.abort();
        offset = 1;
        requestLayout();
        if (!opened) {
            opened = true;
            if (listener != null) {
                listener.onDrawerOpened(drawer());
            }
        }
    }

    /** Closes the drawer, animated. */
    public void closeDrawer(int gravity) {
        slideTo(-drawer().getWidth());
    }

    /** Closes all drawers. */
    public void closeDrawers() {
        closeDrawer(Gravity.START);
    }

    private View drawer() {
        return getChildAt(1);
    }

    private void slideTo(int left) {
        if (dragger.smoothSlideViewTo(drawer(), left, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        if (dragger.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        int width = resolveSize(content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The drawer always spans the row's full height.
        View drawer = drawer();
        drawer.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
                drawer.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        int top = getPaddingTop() + lp.topMargin;
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        View drawer = drawer();
        int width = drawer.getMeasuredWidth();
        int drawerLeft = Math.round(width * (offset - 1));
        drawer.layout(drawerLeft, 0, drawerLeft + width, drawer.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        endPeek(ev);
        return dragger.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragger.processTouchEvent(ev);
        endPeek(ev);
        return true;
    }

    /** A peek that did not turn into a drag closes when the touch ends. */
    private void endPeek(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (peeking && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            peeking = false;
            closeDrawers();
        }
    }

    /**
     * The drag callback of the start drawer. It also holds the drag edge size.
     */
    public class Dragger extends ViewDragHelper.Callback {

        /**
         * Sets the drag edge size in pixels. A size wider than the row lets a swipe that starts
         * anywhere on it drag the drawer. ViewDragHelper has no setter, so the field is set
         * directly; if that fails the default edge stays.
         */
        public void setEdgeSize(int size) {
            try {
                Field field = ViewDragHelper.class.getDeclaredField("mEdgeSize");
                field.setAccessible(true);
                field.setInt(dragger, size);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                logger.warn("cannot set the edge size", e);
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == drawer();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child == drawer() ? child.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(-child.getWidth(), Math.min(left, 0));
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            if (peekEnabled && !opened) {
                peeking = true;
                slideTo(peekSize - drawer().getWidth());
            }
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragger.captureChildView(drawer(), pointerId);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            peeking = false;
            // Keeps the list from taking over the gesture as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            offset = (float) (left + changedView.getWidth()) / changedView.getWidth();
            if (listener != null) {
                listener.onDrawerSlide(changedView, offset);
            }
            invalidate();
        }

        /** A fling decides the direction; otherwise the drawer settles on the nearer side. */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open = xvel > 0 || (xvel == 0 && offset > 0.5f);
            dragger.settleCapturedViewAt(open ? 0 : -releasedChild.getWidth(), 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && opened != (offset == 1)) {
                opened = offset == 1;
                if (listener != null) {
                    if (opened) {
                        listener.onDrawerOpened(drawer());
                    } else {
                        listener.onDrawerClosed(drawer());
                    }
                }
            }
            if (listener != null) {
                listener.onDrawerStateChanged(state);
            }
        }
    }
}

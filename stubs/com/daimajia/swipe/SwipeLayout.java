/*
 * Replacement for daimajia's AndroidSwipeLayout SwipeLayout (not served): a working row that
 * slides its surface (the last child) sideways to show the actions under it (the first child).
 * A horizontal drag opens it, the next one closes it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mOpen;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void open() {
        View surface = getSurfaceView();
        View bottom = getChildCount() > 1 ? getChildAt(0) : null;
        if (surface != null && bottom != null) {
            // slides away from the side the actions sit on
            boolean actionsOnLeft = bottom.getLeft() + bottom.getWidth() / 2 < getWidth() / 2;
            surface.setTranslationX(actionsOnLeft ? bottom.getWidth() : -bottom.getWidth());
            mOpen = true;
        }
    }

    public void close() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(0);
        }
        mOpen = false;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - mDownX;
                if (mDragging || Math.abs(dx) > mTouchSlop) {
                    if (mOpen) {
                        close();
                    } else {
                        open();
                    }
                    mDragging = false;
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }
}

/*
 * Replacement for daimajia's AndroidSwipeLayout SwipeLayout (not served): a working row that
 * slides its surface (the last child) sideways to show the actions under it (the first child).
 * A horizontal drag opens it, the next one closes it; a tap clicks
 * the row (its own click listener, else the list item).
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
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

    /** The actions stay hidden (and untouchable) under the surface until the row opens. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.setVisibility(INVISIBLE);
        }
    }

    private void open() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface != null && bottom != null) {
            bottom.setVisibility(VISIBLE);
            // slides away from the side the actions sit on
            boolean actionsOnLeft = bottom.getLeft() + bottom.getWidth() / 2 < getWidth() / 2;
            surface.setTranslationX(actionsOnLeft ? bottom.getWidth() : -bottom.getWidth());
            mOpen = true;
        }
    }

    public void close() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface != null) {
            surface.setTranslationX(0);
        }
        if (bottom != null) {
            bottom.setVisibility(INVISIBLE);
        }
        mOpen = false;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void clickAsItem() {
        if (!hasOnClickListeners() && getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) getParent();
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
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
                boolean sideways = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
                if (mDragging || sideways) {
                    if (mOpen) {
                        close();
                    } else {
                        open();
                    }
                    mDragging = false;
                    return true;
                }
                // a tap: the row of a list is clicked as the list's item
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    clickAsItem();
                }
                return true;
            default:
                return true;
        }
    }
}

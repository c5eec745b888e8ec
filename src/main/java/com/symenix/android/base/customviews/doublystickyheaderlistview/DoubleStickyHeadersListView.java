package com.symenix.android.base.customviews.doublystickyheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header (level 0 row of a DoubleStickHeadersListAdapter) of the section
 * at the top pinned above the rows; the next header pushes it up as it arrives.
 */
public class DoubleStickyHeadersListView extends ListView {

    private View mPinnedView;
    private int mPinnedPosition = -1;

    public DoubleStickyHeadersListView(Context context) {
        super(context);
    }

    public DoubleStickyHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleStickyHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof DoubleStickHeadersListAdapter) || getChildCount() == 0) {
            return;
        }
        DoubleStickHeadersListAdapter headers = (DoubleStickHeadersListAdapter) adapter;
        int first = getFirstVisiblePosition();
        if (first >= adapter.getCount()) {
            return;
        }

        // The header of the first visible row's section.
        int headerPos = first;
        while (headerPos >= 0 && headers.getHeaderLevel(headerPos) != 0) {
            headerPos--;
        }
        // Nothing to pin when there is no header, or the header row itself sits at the top.
        if (headerPos < 0 || (headerPos == first && getChildAt(0).getTop() >= 0)) {
            return;
        }

        mPinnedView = adapter.getView(headerPos, (headerPos == mPinnedPosition) ? mPinnedView : null, this);
        mPinnedPosition = headerPos;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mPinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());

        // The next visible header pushes the pinned one up.
        int offset = 0;
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (headers.getHeaderLevel(first + i) == 0) {
                int top = getChildAt(i).getTop();
                if (top < mPinnedView.getMeasuredHeight()) {
                    offset = top - mPinnedView.getMeasuredHeight();
                }
                break;
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mPinnedView.draw(canvas);
        canvas.restore();
    }
}

/*
 * Replacement for TutorialView's overlay view (library not served): working. Dims the screen with
 * the tutorial colour, leaves the surrounded view's rectangle clear, shows the info layout beside
 * it and closes on a tap.
 */
package com.braunster.tutorialview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braunster.tutorialview.object.Tutorial;

public class TutorialView extends FrameLayout {

    public interface OnTutorialClosedListener {
        void onClosed();
    }

    private Tutorial mTutorial;
    private OnTutorialClosedListener mClosedListener;
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TutorialView(Context context) {
        this(context, null);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTutorial();
            }
        });
    }

    public void setOnTutorialClosedListener(OnTutorialClosedListener listener) {
        mClosedListener = listener;
    }

    public void show(Tutorial tutorial) {
        mTutorial = tutorial;
        removeAllViews();
        if (tutorial.getInfoLayoutId() != 0) {
            View info = LayoutInflater.from(getContext()).inflate(tutorial.getInfoLayoutId(), this, false);
            setTextColor(info, tutorial.getTextColor());
            addView(info, infoLayoutParams(tutorial));
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    public boolean isShowing() {
        return mTutorial != null && getVisibility() == VISIBLE;
    }

    public void closeTutorial() {
        mTutorial = null;
        setVisibility(GONE);
        if (mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    private LayoutParams infoLayoutParams(Tutorial tutorial) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int[] rect = tutorial.getViewRect();
        if (rect == null) {
            params.gravity = Gravity.CENTER;
            return params;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        switch (tutorial.getInfoTextPosition()) {
            case 1: // left of the view
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.rightMargin = screenWidth - rect[0];
                params.topMargin = rect[1];
                break;
            case 2: // below the view
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.topMargin = rect[1] + rect[3];
                break;
            case 3: // above the view
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.bottomMargin = screenHeight - rect[1];
                break;
            default: // right of the view
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.leftMargin = rect[0] + rect[2];
                params.topMargin = rect[1];
                break;
        }
        return params;
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTutorial == null) {
            return;
        }
        canvas.drawColor(mTutorial.getBackgroundColor());
        int[] rect = mTutorial.getViewRect();
        if (rect != null) {
            int[] own = new int[2];
            getLocationOnScreen(own);
            float cx = rect[0] - own[0] + rect[2] / 2f;
            float cy = rect[1] - own[1] + rect[3] / 2f;
            canvas.drawCircle(cx, cy, Math.max(rect[2], rect[3]) / 2f + 8, mClearPaint);
        }
    }
}

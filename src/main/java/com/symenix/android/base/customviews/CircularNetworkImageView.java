/*
 * Clips the image to a circle centred in the view, with a diameter equal to the shorter side. The
 * path is rebuilt on each draw, so it follows size changes.
 */
package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image shown as a circle: the drawing is clipped to the largest circle centred in the
 * view.
 */
public class CircularNetworkImageView extends NetworkImageView
{
    /**
     * Reused across draws so onDraw allocates no new Path.
     */
    private final Path mClipPath = new Path();

    public CircularNetworkImageView(Context context)
    {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();

        // Before layout the view has no size, so it draws without clipping.
        if (width == 0 || height == 0)
        {
            super.onDraw(canvas);
            return;
        }

        mClipPath.reset();
        // Example: a 200×100 view gets a circle centred at (100, 50) with radius 50.
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);

        // Save and restore keep the clip from affecting anything drawn after this view.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}

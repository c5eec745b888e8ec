package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fills its width and crops from the bottom, so the top of the image stays in view
 * (MATRIX scale type).
 */
public class TopAlignedImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();

    public TopAlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getScaleType() == ScaleType.MATRIX) {
            // Scale to cover the view, anchored at the top left
            float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
            mMatrix.setScale(scale, scale);
            setImageMatrix(mMatrix);
        }
        super.onDraw(canvas);
    }
}

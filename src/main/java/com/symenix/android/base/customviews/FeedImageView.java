package com.symenix.android.base.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image of a feed row. Its height is the configured image height when that is positive,
 * else the row width times the image's aspect ratio (height / width). The padding differs while
 * the loading image shows and once the real image is in.
 */
public class FeedImageView extends NetworkImageView {

    private int mImageHeight;
    private float mAspectRatio;
    private int[] mLoadingPadding = new int[4];
    private int[] mImagePadding = new int[4];

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A fixed height in pixels; 0 or less means the height follows the aspect ratio. */
    public void setImageHeight(int height) {
        mImageHeight = height;
        requestLayout();
    }

    /** Height / width of the image to show; used when no fixed height is set. */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setLoadingImagePadding(int left, int top, int right, int bottom) {
        mLoadingPadding = new int[]{left, top, right, bottom};
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        mImagePadding = new int[]{left, top, right, bottom};
    }

    @Override
    public void setImageResource(int resId) {
        setPadding(mLoadingPadding[0], mLoadingPadding[1], mLoadingPadding[2], mLoadingPadding[3]);
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setPadding(mImagePadding[0], mImagePadding[1], mImagePadding[2], mImagePadding[3]);
        super.setImageBitmap(bm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (mImageHeight > 0) {
            setMeasuredDimension(width, mImageHeight);
        } else if (mAspectRatio > 0) {
            setMeasuredDimension(width, (int) (width * mAspectRatio));
        }
    }
}

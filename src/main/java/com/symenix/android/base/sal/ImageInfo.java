package com.symenix.android.base.sal;

import java.io.Serializable;

/**
 * An image of a feed item as the server sends it: path (relative to the image base url, or
 * absolute), credit line and height / width ratio.
 */
public class ImageInfo implements Serializable
{
    public String path;
    public String credit;
    public float aspectRatio;

    public String getPath()
    {
        return path;
    }
}

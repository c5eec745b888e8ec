package com.symenix.android.base.config;

/**
 * Base of the JSON screen configs loaded through ConfigLoader; "type" picks the variant of the
 * screen.
 */
public class BaseConfig
{
    protected int type;

    public int getType()
    {
        return type;
    }
}

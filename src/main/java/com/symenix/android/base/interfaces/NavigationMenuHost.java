package com.symenix.android.base.interfaces;

/**
 * Implemented by the activity that hosts the navigation drawer fragment.
 */
public interface NavigationMenuHost
{
    NavigationMenuHelper getHelper();
}

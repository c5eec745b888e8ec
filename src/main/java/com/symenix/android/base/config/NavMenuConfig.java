package com.symenix.android.base.config;

import com.symenix.android.base.helper.NavMenuItem;

/**
 * Navigation menu configuration (raw left_nav_config or the "NavMenuConfig" preference), read by Gson.
 */
public class NavMenuConfig
{
    private NavMenuItem[] menuItems;

    public NavMenuItem[] getMenuItems()
    {
        return menuItems;
    }
}

package com.symenix.android.base.interfaces;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

import com.symenix.android.base.helper.NavMenuItem;

import java.util.List;

/**
 * NavMenuFragment calls loadMenuConfig once its activity is created. It calls getMenuItems each
 * time the drawer opens, so item changes show on the next open.
 */
public interface NavigationMenuHelper {
    void loadMenuConfig(Context activityContext);

    void handleItemClick(Context activityContext, NavMenuItem menuItem);

    void drawerClosed(Context activityContext, NavMenuItem topMenuItem);

    void setDrawerLayout(DrawerLayout drawer);

    /**
     * The helper owns the expanded flag for the dynamic category. The fragment does not keep it.
     */
    public void setDynamicCategoryExpanded(boolean expanded);
    public boolean isDynamicCategoryExpanded();

    /**
     * Note that implementors of this interface need not have dynamic nav items
     */
    public List<String> getDynamicDisplayTitles();

    /**
     * fetch all currently configured navigation menu items.
     *
     * implementor of this interface MUST populate nav menu items after
     * loadMenuConfig is called. Also, implementor is free to decide from where
     * theses nav menu items are loaded/come.
     *
     * @param context context of the calling activity
     * @return list of derived menu items
     */
    public List<NavMenuItem> getMenuItems(Context context);
}

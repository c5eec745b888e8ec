/*
 * Builds the navigation drawer's item list and opens the screen for a tapped item. loadMenuConfig
 * must run first; until then getMenuItems returns an empty list. getMenuItems keeps the config's
 * items whose visible_states include the current login state. When a drawer is set and open,
 * handleItemClick only closes it, and the item launches when drawerClosed is called with it. The
 * expanded flag of the dynamic sports category is kept in preferences, and getDynamicDisplayTitles
 * supplies that category's titles.
 */
package com.melvoto.android.core.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;

import com.symenix.android.base.adapter.NavMenuListAdapter;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.NavMenuConfigLoader;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.olemiss.Categories;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's navigation menu: items from NavMenuConfigLoader (stored config or raw left_nav_config).
 * A tapped item closes the drawer and its screen opens once the drawer has closed: a web link in
 * WebViewActivity, otherwise its target "<scheme>://<host>[/...]" (a bare host gets the app scheme),
 * through the landing page first when the item or its screen is login gated.
 */
public class NavigationMenuHelperImpl implements NavigationMenuHelper
{
    /**
     * NavMenuItem.visible_states values, one per AuthManager login state (0, 1, 2).
     */
    private static final String[] LOGIN_STATE_NAMES = {"loggedout", "loggedin", "anonymous"};

    /**
     * Preference file that holds the expanded flag of the dynamic category.
     */
    private static final String PREF_FILE = "NavMenuConfig";

    /**
     * Null until loadMenuConfig runs.
     */
    private NavMenuConfig mConfig;
    private DrawerLayout mDrawerLayout;
    private final String mLogTag = "NAV_MENU_HELPER";

    @Override
    public void loadMenuConfig(Context activityContext)
    {
        // Each call replaces the previous config.
        mConfig = NavMenuConfigLoader.loadNavMenuConfig(activityContext);
    }

    @Override
    public List<NavMenuItem> getMenuItems(Context context)
    {
        List<NavMenuItem> items = new ArrayList<NavMenuItem>();
        // An unloaded config or one without items gives an empty list, never null.
        if (mConfig == null || mConfig.getMenuItems() == null)
            return items;

        // The login state is read once, so every item is filtered against the same state.
        String state = getLoginStateName();
        for (NavMenuItem item : mConfig.getMenuItems())
        {
            // Null entries in the config array are skipped.
            if (item != null && isVisible(item, state))
                items.add(item);
        }
        return items;
    }

    /**
     * With the drawer open nothing launches here, so the tap only opens a screen if drawerClosed
     * later receives the same item.
     */
    @Override
    public void handleItemClick(Context activityContext, NavMenuItem menuItem)
    {
        // The screen opens from drawerClosed; without a drawer it opens at once.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else
            launchItem(activityContext, menuItem);
    }

    @Override
    public void drawerClosed(Context activityContext, NavMenuItem topMenuItem)
    {
        // launchItem ignores a null item, so a close with no item chosen opens nothing.
        launchItem(activityContext, topMenuItem);
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawer)
    {
        mDrawerLayout = drawer;
    }

    /**
     * Kept in preferences, so the host's helper and the adapter's helper share it.
     */
    @Override
    public void setDynamicCategoryExpanded(boolean expanded)
    {
        // Stored as a Boolean under the adapter's key.
        PreferencesManager.Instance.storeKeyValue(Boolean.class, PREF_FILE,
            NavMenuListAdapter.PREF_SCHEDULE_LIST_STATUS, expanded);
    }

    @Override
    public boolean isDynamicCategoryExpanded()
    {
        Boolean expanded = PreferencesManager.Instance.retrieveValue(Boolean.class, PREF_FILE,
            NavMenuListAdapter.PREF_SCHEDULE_LIST_STATUS, false);
        // The null check guards the unboxing; a missing value reads as false.
        return expanded != null && expanded;
    }

    /**
     * The display titles of the sports categories.
     */
    @Override
    public List<String> getDynamicDisplayTitles()
    {
        List<String> titles = new ArrayList<String>();
        // Null categories and empty titles are skipped; the rest keep their order.
        ArrayList<Categories> categories = SportSelectionManager.Instance.getSportsWithCategories();
        if (categories != null)
        {
            for (Categories category : categories)
            {
                if (category != null && !TextUtils.isEmpty(category.getDisplayTitle()))
                    titles.add(category.getDisplayTitle());
            }
        }
        return titles;
    }

    private void launchItem(Context context, NavMenuItem item)
    {
        // A null item or context is a no-op.
        if (item == null || context == null)
            return;

        Intent intent;
        // A weblink takes priority over a target when both are set.
        if (!TextUtils.isEmpty(item.weblink))
        {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("WEBLINK", item.weblink);
            // An empty webtitle falls back to the item's title.
            intent.putExtra("TITLE", TextUtils.isEmpty(item.webtitle) ? item.title : item.webtitle);
        }
        else if (!TextUtils.isEmpty(item.target))
        {
            // Example: target "scores/live" becomes "<scheme>://scores/live", while a target
            // already holding "://" is used as it stands.
            String target = item.target.contains("://") ? item.target
                : CoreApplication.getInstance().getAppScheme() + "://" + item.target;
            Uri uri = Uri.parse(target);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricts resolution to this app's own activities.
            intent.setPackage(context.getPackageName());
            // An existing instance of the screen is reused and the screens above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The lookup key is host plus path; "<scheme>://scores/live" gives host "scores" and
            // path "/live", so the key is "scores/live".
            Class launchClass = CoreApplication.getInstance().getLaunchActivityFromUriPath(
                uri.getHost() + (uri.getPath() == null ? "" : uri.getPath()));
            // A target no screen declares in the manifest goes to the app's class for its path.
            if (launchClass != null && intent.resolveActivity(context.getPackageManager()) == null)
                intent.setClass(context, launchClass);

            // Either the item's own flag or its screen's class can require login.
            boolean loginGated = item.loginGate
                || CoreApplication.getInstance().isActivityLoginGated(launchClass);
            // State 1 is "loggedin" in LOGIN_STATE_NAMES, so logged-out and anonymous users both
            // go through the landing page.
            if (loginGated && AuthManager.Instance.getLoginState() != 1)
            {
                Intent landing = new Intent(context, CoreApplication.getInstance().getLandingActivity());
                // The screen to open after sign-in travels as "nextintent", the same extra
                // BaseActivity's force-auth receiver forwards.
                landing.putExtra("nextintent", intent);
                intent = landing;
            }
        }
        else
        {
            // An item with neither weblink nor target only logs and opens nothing.
            Logger.d(mLogTag, "Menu item has no target: " + item.title);
            return;
        }

        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            // A target that resolves to no screen is logged instead of crashing the tap.
            Logger.e(mLogTag, "Error - no screen for menu item " + item.title + ": " + intent);
        }
    }

    private boolean isVisible(NavMenuItem item, String state)
    {
        // An item with no visible_states shows in every login state.
        if (item.visible_states == null || item.visible_states.length == 0)
            return true;

        for (String visibleState : item.visible_states)
        {
            // The match ignores case, so "LoggedIn" matches "loggedin".
            if (state.equalsIgnoreCase(visibleState))
                return true;
        }
        return false;
    }

    private String getLoginStateName()
    {
        int state = AuthManager.Instance.getLoginState();
        // An out-of-range state such as -1 or 3 is treated as "loggedout".
        return (state >= 0 && state < LOGIN_STATE_NAMES.length) ? LOGIN_STATE_NAMES[state] : LOGIN_STATE_NAMES[0];
    }
}

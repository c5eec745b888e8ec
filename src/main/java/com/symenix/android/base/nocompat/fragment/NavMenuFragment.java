package com.symenix.android.base.nocompat.fragment;

import android.app.ActionBar;
import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.symenix.android.base.R;
import com.symenix.android.base.adapter.NavMenuListAdapter;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.NavigationMenuHost;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;

/**
 * Navigation drawer menu fragment. The menu items are supplied by the
 * NavigationMenuHelper provided by the host activity (a NavigationMenuHost).
 */
public class NavMenuFragment extends ListFragment implements View.OnClickListener {

    /*
    *****************************************
    *               Variables               *
    *****************************************/

    // Objects and variables global to the fragment.
    private NavigationMenuHelper mHelper;
    private NavMenuListAdapter mListAdapter;

    // Nav drawer variables
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerListener;

    // Logging
    private final String mLogTag;


    /*
    *****************************************
    *      Constructors and Overrides       *
    *****************************************/

    public NavMenuFragment() {
        // mDrawerListener and mListAdapter stay null until onActivityCreated sets up the drawer
        // and the menu.
        mHelper = null;
        mLogTag = "NAVIGATION_MENU_FRAGMENT";
        mDrawerLayout = null;
    }

    /**
     * Each row view's tag is its NavMenuListAdapter.ViewHolder, which holds the row's NavMenuItem.
     */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (mHelper != null) {
            mHelper.handleItemClick(getActivity(), ((NavMenuListAdapter.ViewHolder) view.getTag()).item);
        }
    }

    /**
     * Setup the navigation drawer and menu once the host activity is created.
     *
     * @param saved Bundle containing any previous configurations.
     */
    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);

        // If the host activity is not a NavigationMenuHost, the cast throws. Drawer and menu setup
        // are then both skipped, leaving no toggle and no adapter.
        try {
            // Get the NavigationMenuHelper from Activity
            // Will cause exception if not implemented
            mHelper = ((NavigationMenuHost) getActivity()).getHelper();
            // A host may return a null helper. The drawer and the empty list are still set up, but
            // no items are ever added.
            if (mHelper != null) {
                mHelper.loadMenuConfig(getActivity());
            }

            // Initialize the Action Bar Nav drawer so that it toggles when
            // the action bar icon is clicked.
            setupNavigationDrawer();

            // Setup the Nav drawer items
            setupMenu();
        } catch (ClassCastException ex) {
            mHelper = null;
            Logger.w(mLogTag, "Host Activity must implement NavigationMenuHelper to use the Navigation Menu Fragment");
        }
    }

    /**
     * If the navigation drawer can handle the event received, do
     * so and skip further processing.
     *
     * @param menuItem System MenuItem being propagated down to the fragments.
     * @return bool to indicate that no further processing should occur.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean returnVal;

        // Only an item the toggle used (the home icon) stops here; any other goes on to super.
        if (mDrawerListener != null && mDrawerListener.onOptionsItemSelected(menuItem)) {
            returnVal = true;
        } else {
            returnVal = super.onOptionsItemSelected(menuItem);
        }

        return returnVal;
    }

    @Override
    public void onClick(View view) {
        // This is the same tag contract as onListItemClick. The adapter gets this fragment as its
        // click listener in setupMenu.
        if (mHelper != null) {
            mHelper.handleItemClick(getActivity(), (NavMenuItem) view.getTag());
        }
    }


    /*
    *****************************************
    *              Menu Items               *
    *****************************************/

    /**
     * Setup the Navigation bar and the drawer.
     */
    private void setupNavigationDrawer() {
        ActionBar actionBar = null;

        // getActivity is null once the fragment is detached. The isAdded check keeps the action
        // bar lookup from using it.
        if (isAdded()) {
            actionBar = getActivity().getActionBar();
        }

        if (actionBar != null) {
            // Override the default App Icon behavior
            // from NavUp to just Expand/Collapse the Drawer
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Get reference to the drawer layout
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // The helper gets the same drawer layout that is later given to the list adapter.
        if (mHelper != null) {
            // Set the drawer layout in helper
            mHelper.setDrawerLayout(mDrawerLayout);
        }

        // Create the drawer listener used to control the
        // native, on-screen slider menu drawer
        mDrawerListener = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.open_menu,
                R.string.close_menu) {

            // Process menu after drawer closes
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Drawer callbacks can arrive after the fragment is detached, and then getActivity
                // would be null.
                if (isAdded()) {
                    // Ensure action-bar reflects correct items on close
                    getActivity().invalidateOptionsMenu();
                }
            }

            // Process menu after drawer opens
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);

                // The menu is repopulated on every open, not at setup, so the list is empty until
                // the drawer is first opened.
                if (isAdded()) {
                    getActivity().invalidateOptionsMenu();
                }

                // Populate the Items
                populateMenu();
            }
        };

        // Remove the dividers (gray lines) from the menu list view. If they're desired
        // create them manually and insert them where they're needed.
        getListView().setDivider(null);
        // A null divider with height 0 removes the list's default lines. Any separators must come
        // from divider-style menu items.
        getListView().setDividerHeight(0);

        // Setup the event listener
        mDrawerLayout.setDrawerListener(mDrawerListener);

        // Sync the Action-Bar on create
        mDrawerListener.syncState();
    }

    /**
     * Initialize the empty navigation drawer for use.
     */
    private void setupMenu() {
        ListView listView = getListView();
        if (listView != null) {
            // Hide the scroll bars of the menu list
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);

            //in some devices, menu auto scrolls when drawer is opened. this stops that
            if(Config.Instance.getConfigBoolVal(ConfigValue.GridNavbarNotScroll)) {
                // Only when config flag 1016 is set, every scroll event issues a zero-distance
                // smooth scroll. This stops the list from moving by itself as the drawer opens.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        view.smoothScrollBy(0, 0);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        view.smoothScrollBy(0, 0);
                    }
                });
            }
        }

        // The adapter starts empty. This fragment is its click listener, so taps on rows reach
        // onClick.
        mListAdapter = new NavMenuListAdapter(getActivity(), new ArrayList<NavMenuItem>(), this);

        setListAdapter(mListAdapter);

        // Set the drawer layout on the list-adapter
        mListAdapter.setDrawerLayout(mDrawerLayout);
    }

    /**
     * Populate the Menu List View with the Menu Items supplied by the helper.
     */
    private void populateMenu() {
        // Clearing first keeps repeated opens from duplicating items. With a null helper, each
        // open leaves the list empty.
        mListAdapter.clear();
        if (mHelper != null) {
            mListAdapter.addAll(mHelper.getMenuItems(getActivity()));
        }

        mListAdapter.notifyDataSetChanged();
    }
}

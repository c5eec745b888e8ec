/*
 * Fills a navigation drawer's list from a helper that the host activity provides, and hands item
 * clicks back to that helper. In onActivityCreated the fragment gets the helper, has it load its
 * menu config, wires the drawer toggle and then fills the list. A clicked item is kept in
 * nextLaunch until the drawer finishes closing, and then passed to the helper's drawerClosed. List
 * rows and the child views that route their clicks to onClick both lead into the same
 * handleItemClick.
 */
package com.symenix.android.base.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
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

public class NavigationMenuFragment extends ListFragment implements View.OnClickListener {

    private NavigationMenuHelper mHelper = null;

    private DrawerLayout mDrawerLayout = null;
    private ActionBarDrawerToggle mDrawerListener;
    private NavMenuListAdapter mListAdapter;
    private final String mLogTag = "NAVIGATION_MENU_FRAGMENT";
    /**
     * Set on each click and cleared once the drawer close has been reported. This lets the helper
     * act on the selection only after the drawer has finished closing.
     */
    public NavMenuItem nextLaunch;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (null != mHelper) {
            // The row view's tag must be the adapter's ViewHolder, and its item field supplies the
            // selected entry.
            NavMenuListAdapter.ViewHolder holder = (NavMenuListAdapter.ViewHolder) v.getTag();
            nextLaunch = holder.item;
            mHelper.handleItemClick(getActivity(), nextLaunch) ;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If the host activity does not implement NavigationMenuHost, the cast throws, the
            // catch clears mHelper, and the drawer and menu setup below are skipped.
            mHelper = ((NavigationMenuHost) getActivity()).getHelper();
            if (mHelper != null)
                mHelper.loadMenuConfig(getActivity());
            // The drawer is set up first so that mDrawerLayout exists before setupMenu hands it to
            // the adapter. The helper's config is loaded before setupMenu because populateMenu
            // asks the helper for its items.
            setupNavigationDrawer();
            setupMenu();
        } catch (ClassCastException ex) {
            mHelper = null;
            Logger.w(mLogTag, "Host Activity must implement NavigationMenuHelper to use the Navigation Menu Fragment");
        }
    }

    private void setupNavigationDrawer() {
        ActionBar actionBar = null;
        if (isAdded()) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The host layout must contain R.id.drawer_layout; otherwise mDrawerLayout is null when
        // setDrawerListener is called below.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (mHelper != null)
            mHelper.setDrawerLayout(mDrawerLayout);
        mDrawerListener = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.open_menu, R.string.close_menu) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (isAdded()) {
                    ActivityCompat.invalidateOptionsMenu(getActivity());
                    if (nextLaunch != null)
                    {
                        // Reports the selected item once the drawer is fully closed. Clearing
                        // nextLaunch afterwards stops the next close from repeating the launch.
                        mHelper.drawerClosed(getActivity(), nextLaunch);
                        nextLaunch = null;
                    }
                }
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    ActivityCompat.invalidateOptionsMenu(getActivity()); // creates call to onPrepareOptionsMenu
                }
            }
        };
        this.getListView().setDivider(null);
        this.getListView().setDividerHeight(0);
        // A boolean resource decides whether the default list selector is replaced with
        // nav_list_selector.
        if( getResources().getBoolean(R.bool.nav_menu_selector_alter_required) ) {
            this.getListView().setSelector(R.drawable.nav_list_selector);
        }
        mDrawerLayout.setDrawerListener(mDrawerListener);
        // syncState brings the toggle's indicator into line with whether the drawer is currently
        // open or closed.
        mDrawerListener.syncState();
    }

    private void setupMenu() {
        final ListView lv = this.getListView();
        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setHorizontalScrollBarEnabled(false);
            // When this flag is on, every scroll callback issues a counter-scroll, so the list
            // stays in place instead of moving with the user.
            if (Config.Instance.getConfigBoolVal(ConfigValue.GridNavbarNotScroll)){
                lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            absListView.scrollListBy(0);
                        else
                            absListView.smoothScrollBy(-100, -100);
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        absListView.smoothScrollBy(-100, -100);
                    }
                });
            }
        }
        // The adapter starts empty and receives this fragment as its click listener, so clicks it
        // routes arrive in onClick; populateMenu then fills it.
        mListAdapter = new NavMenuListAdapter(getActivity(), new ArrayList<NavMenuItem>(), this);
        this.setListAdapter(mListAdapter);
        mListAdapter.setDrawerLayout(mDrawerLayout);
        populateMenu();
    }

    private void populateMenu() {
        // Clearing before adding means that calling this again replaces the items rather than
        // appending duplicates. With no helper, the list stays empty.
        mListAdapter.clear();
        if (mHelper != null)
            mListAdapter.addAll(mHelper.getMenuItems(getActivity()));
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Once the toggle exists, every menu item is forwarded to it and reported as handled,
        // whatever the toggle itself returns.
        if (mDrawerListener != null) {
            mDrawerListener.onOptionsItemSelected(item);
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (null != mHelper) {
            // The clicked view's tag must be a NavMenuItem, or the cast throws ClassCastException.
            nextLaunch = (NavMenuItem)v.getTag();
            mHelper.handleItemClick(getActivity(), nextLaunch) ;
        }
    }
}

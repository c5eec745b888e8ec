/*
 * Builds the rows of a navigation drawer list from NavMenuItem objects, choosing a layout for each
 * item style and recycling rows by view type. Tiled rows are inflated fresh on every call, while
 * other rows reuse convertView with a ViewHolder stored in its tag. A collapsable-list row holds a
 * child container that gets a divider plus one sub-row per entry of mCollapsibleItems, and its
 * expanded state is read from and written back to the shared NavigationMenuHelper. Tile and
 * branding-icon clicks go to the listener passed in, while sub-item clicks go to the helper, with
 * the item also recorded on the fragment when the listener is one.
 */
package com.symenix.android.base.adapter;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.fragment.NavigationMenuFragment;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.helper.NavMenuItem.NavMenuItemStyle;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;

import java.util.List;

public class NavMenuListAdapter extends ArrayAdapter<NavMenuItem> {

    public static final String PREF_SCHEDULE_LIST_STATUS = "pref_schedule_list_status";

    private View.OnClickListener mClickListener;
    private DrawerLayout drawerLayout;
    /**
     * Taken from the application at construction; it holds the expanded state of the collapsable
     * row and handles sub-item clicks.
     */
    private final NavigationMenuHelper menuHelper;
    /**
     * Set only when the click listener is a NavigationMenuFragment; otherwise null, and sub-item
     * clicks then skip recording nextLaunch.
     */
    private NavigationMenuFragment fragment;

    /**
     * Shared by every collapsable row; null means nothing is loaded yet or there is nothing to
     * show, and entry i is bound to child i + 1 of the container.
     */
    private NavMenuItem[] mCollapsibleItems;

    /**
     * The resource id 0 passed to super is never used to inflate, because every row inflates its
     * own layout; the context must be an Activity, since its layout inflater is fetched by casting
     * getContext().
     */
    public NavMenuListAdapter(Activity context, List<NavMenuItem> items, View.OnClickListener listener) {
        super(context, 0, items);

        mClickListener = listener;
        menuHelper = BaseApplication.theInstance().getNavigationMenuHelper();

        if (listener instanceof NavigationMenuFragment) {
            fragment = (NavigationMenuFragment) listener;
        }
    }

    /**
     * Until this is called, taps on collapsable sub-items do nothing.
     */
    public void setDrawerLayout(DrawerLayout layout) {
        drawerLayout = layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return buildItemView(position, convertView, parent);
    }

    /**
     * Using the style ordinal as the view type means a recycled convertView always comes from the
     * same style's layout, so its ViewHolder fields match; the ordinals fall in the range counted
     * by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getStyle().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return NavMenuItem.NavMenuItemStyle.values().length;
    }

    private View buildItemView(final int position, View convertView, ViewGroup parent) {

        final NavMenuItem item = getItem(position);
        final NavMenuItemStyle itemStyle = item.getStyle();

        // Tiled rows skip recycling and the holder entirely and are rebuilt on every call.
        if (itemStyle == NavMenuItemStyle.TiledItem) {
            return buildTileView(item.getTiles());
        }

        final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        ViewHolder holder;

        // A recycled view carries the holder attached at the end of the previous call.
        holder = (convertView == null) ? new ViewHolder() : (ViewHolder) convertView.getTag();

        if (convertView == null) {
            convertView = inflater.inflate(getLayoutForStyle(item.getStyle()), null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.image);

            if (itemStyle == NavMenuItemStyle.BrandingHeader) {
                holder.tvSubTitle = (TextView) convertView.findViewById(R.id.sub_title);
                holder.ivIcon2 = (ImageView) convertView.findViewById(R.id.image2);
            } else if (itemStyle == NavMenuItemStyle.CollapsableList) {
                holder.viewChildren = convertView.findViewById(R.id.childViews);

                // Sub-items are loaded on the first inflation of a collapsable row, and loading is
                // retried if the earlier attempt left the array null.
                if (mCollapsibleItems == null) {
                    loadCollapsibleSubItems(item);
                }

                // When the helper remembers the row as expanded, the sub-rows are created here so
                // the binding step below finds children to fill; a recycled row keeps whatever
                // children it already has.
                if (menuHelper.isDynamicCategoryExpanded()) {
                    createSubItems(mCollapsibleItems == null ? 0 : mCollapsibleItems.length, inflater, (LinearLayout) holder.viewChildren);
                }
            }
        }

        final View itemView = convertView;

        WidgetHelper.setSafeText(holder.tvTitle, item.title);
        if (holder.ivIcon != null) {
            holder.ivIcon.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), item.imageResId));
        }

        // Footers have their click handlers cleared so a recycled view does not keep a listener
        // from an earlier item.
        if (item.isFooter()) {
            convertView.setClickable(false);
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
        } else if (itemStyle == NavMenuItemStyle.BrandingHeader) {
            WidgetHelper.setSafeText(holder.tvSubTitle, item.subtitle);
            if (holder.ivIcon2 != null) {
                holder.ivIcon2.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), item.imageResId2));

                // The item is stored in the tag so the shared listener can tell which entry was
                // tapped.
                holder.ivIcon2.setTag(item);
                convertView.setClickable(true);
                holder.ivIcon2.setClickable(true);
                holder.ivIcon2.setOnClickListener(mClickListener);
            }
        } else if (item.iscollapsableItem()) {
            final ViewGroup rootView = (ViewGroup) holder.viewChildren;
            final ImageView indicatorImage = (ImageView) convertView.findViewById(R.id.collapsableIndicatorImage);

            if (menuHelper.isDynamicCategoryExpanded()) {
                if (indicatorImage != null) {
                    indicatorImage.setSelected(true);
                }

                bindCollapsibleItems(rootView);
            }

            // The indicator's selected state acts as the open flag: closing removes every child,
            // divider included, and opening rebuilds and rebinds the sub-rows. The new state is
            // then stored in both the indicator and the helper so later getView calls build the
            // row the same way.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isOpen = indicatorImage.isSelected();

                    if (isOpen) {
                        rootView.removeAllViews();
                    } else {
                        createSubItems(mCollapsibleItems == null ? 0 : mCollapsibleItems.length, inflater, (LinearLayout) rootView);
                        bindCollapsibleItems(rootView);
                    }

                    indicatorImage.setSelected(!isOpen);
                    menuHelper.setDynamicCategoryExpanded(!isOpen);
                }
            });
        }

        holder.item = item;
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Shows at most two tiles. With one tile the second cell is hidden, with none both cells are
     * hidden, and entries past index 1 are ignored, so three tiles display as two.
     */
    private View buildTileView(NavMenuItem[] tiles) {
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        View view = inflater.inflate(R.layout.nav_menu_tiled_item, null);

        View cell1 = view.findViewById(R.id.llContent);
        View cell2 = view.findViewById(R.id.llContent2);

        if (tiles == null || tiles.length == 0) {
            cell1.setVisibility(View.GONE);
            cell2.setVisibility(View.GONE);
        } else {
            WidgetHelper.setSafeText((TextView) view.findViewById(R.id.title), tiles[0].title);
            cell1.setTag(tiles[0]);
            cell1.setClickable(true);
            cell1.setOnClickListener(mClickListener);

            ImageView iv = (ImageView) view.findViewById(R.id.image);
            if (iv != null) {
                iv.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), tiles[0].imageResId));
            }

            if (tiles.length == 1) {
                cell2.setVisibility(View.GONE);
            } else {
                cell2.setTag(tiles[1]);
                cell2.setClickable(true);
                cell2.setOnClickListener(mClickListener);

                WidgetHelper.setSafeText((TextView) view.findViewById(R.id.title2), tiles[1].title);

                ImageView iv2 = (ImageView) view.findViewById(R.id.image2);
                if (iv2 != null) {
                    iv2.setImageResource(WidgetHelper.getResourceIdentifierFromStr(getContext(), tiles[1].imageResId));
                }
            }
        }

        return view;
    }

    /**
     * The container is cleared first so repeated calls do not stack rows. It is then filled with a
     * leading divider and itemCount sub-rows; for example, 3 gives 4 children.
     */
    private void createSubItems(int itemCount, LayoutInflater inflater, LinearLayout parentView) {
        View childView;
        SubViewHolder vh;
        parentView.removeAllViews();
        parentView.addView(inflater.inflate(R.layout.nav_menu_simple_item_divider, null));

        for (int index = 0; index < itemCount; index++) {
            childView = inflater.inflate(R.layout.nav_menu_collapsable_list_item, null);
            vh = new SubViewHolder();

            childView.setTag(vh);
            vh.tvTitle = (TextView) childView.findViewById(R.id.title);

            // The first sub-row hides its own divider because the leading divider already
            // separates it from the header.
            if (index == 0) {
                childView.findViewById(R.id.dividerView).setVisibility(View.GONE);
            }

            parentView.addView(childView);
        }
    }

    /**
     * Binds by position, so it depends on the child layout built by createSubItems. Children
     * without a holder, past the end of the array, or matching a null entry are left unbound.
     */
    private void bindCollapsibleItems(ViewGroup parentView) {
        if (mCollapsibleItems == null) {
            return;
        }

        // Child 0 is the divider; sub items start at index 1.
        for (int index = 1; index < parentView.getChildCount(); index++) {
            View childView = parentView.getChildAt(index);

            SubViewHolder holder = childView == null ? null : (SubViewHolder) childView.getTag();

            if (holder == null || mCollapsibleItems.length <= (index - 1) || mCollapsibleItems[index - 1] == null) {
                continue;
            }

            final NavMenuItem item = mCollapsibleItems[index - 1];
            WidgetHelper.setSafeText(holder.tvTitle, item.title);

            // The item is captured per row so each sub-row dispatches its own entry.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The helper receives the drawer before handling the click, and nothing
                    // happens while no drawer has been set.
                    if (drawerLayout != null) {

                        if (fragment != null) {
                            fragment.nextLaunch = item;
                        }

                        if (menuHelper != null) {
                            menuHelper.setDrawerLayout(drawerLayout);
                            menuHelper.handleItemClick(getContext(), item);
                        }
                    }
                }
            });
        }
    }

    /**
     * The parent's own tiles take priority; dynamic categories are used only when
     * FavouriteSportSupported is true, and otherwise the array stays null and no sub-rows are
     * created.
     */
    private void loadCollapsibleSubItems(NavMenuItem parentItem) {
        mCollapsibleItems = null;

        if (parentItem.getTiles() != null && parentItem.getTiles().length > 0) {
            mCollapsibleItems = parentItem.getTiles();
        } else if (Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
            mCollapsibleItems = getMenuItemsFromCategories();
        }
    }

    /**
     * Each display title becomes an item whose target is the app scheme, then the base string
     * resource, then the title, so an empty title yields only scheme plus base. Returns null when
     * there is no helper or the list is empty.
     */
    private NavMenuItem[] getMenuItemsFromCategories() {
        List<String> categories = menuHelper == null ? null : menuHelper.getDynamicDisplayTitles();
        NavMenuItem[] items = null;

        if (categories != null && categories.size() > 0) {
            items = new NavMenuItem[categories.size()];

            for (int index = 0; index < categories.size(); index++) {
                items[index] = new NavMenuItem();
                items[index].title = categories.get(index);
                items[index].target = Config.Instance.getConfigStrVal(ConfigValue.AppScheme) + getContext().getString(R.string.nav_menu_collapsable_target_base) +
                        (TextUtils.isEmpty(categories.get(index)) ? "" : categories.get(index));
            }

        }

        return items;
    }

    /**
     * Any style not listed maps to 0; TiledItem is listed but never reaches this method, because
     * tiled rows take their own path.
     */
    private int getLayoutForStyle(NavMenuItemStyle style) {
        int styleResId;
        switch (style) {
            case BrandingHeader:
                styleResId = R.layout.nav_menu_branding_header;
                break;
            case HighlightedHeader:
                styleResId = R.layout.nav_menu_uber_header_item;
                break;
            case ImageButton:
                styleResId = R.layout.nav_menu_button_item;
                break;
            case LargeHeader:
                styleResId = R.layout.nav_menu_large_header_item;
                break;
            case SimpleFooter:
                styleResId = R.layout.nav_menu_simple_footer;
                break;
            case SimpleHeader:
                styleResId = R.layout.nav_menu_simple_header_item;
                break;
            case SimpleHeaderDivider:
                styleResId = R.layout.nav_menu_simple_header_divider;
                break;
            case SimpleItem:
                styleResId = R.layout.nav_menu_simple_item;
                break;
            case SimpleItemDivider:
                styleResId = R.layout.nav_menu_simple_item_divider;
                break;
            case TiledItem:
                styleResId = R.layout.nav_menu_tiled_item;
                break;
            case CollapsableList:
                styleResId = R.layout.nav_menu_collapsable_list;
                break;
            default:
                styleResId = 0;
                break;
        }

        return styleResId;
    }

    /**
     * Holds the title view of one sub-row; it is attached as the sub-row's tag and read back when
     * binding.
     */
    private class SubViewHolder {
        TextView tvTitle;
    }

    /**
     * Caches a row's child views so a recycled row needs no new lookups; tvSubTitle, ivIcon2 and
     * viewChildren are looked up only for the styles that use them.
     */
    public static class ViewHolder {
        /**
         * Refreshed on every getView call, so it always names the item the row currently shows.
         */
        public NavMenuItem item;
        ImageView ivIcon;

        TextView tvTitle;
        TextView tvSubTitle;
        ImageView ivIcon2;
        View viewChildren;
    }
}

package com.symenix.android.events.fragment.cuisine;

import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.ui.ModelType;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.events.bll.EventsFeedManager;

/**
 * The cuisine feed (restaurants, chefs, recipes) as a feed list with its own refresh interval
 * (config 212); the screen takes the title of the navigation item that opened it. A chef's row
 * shows the chef's image and opens the chef (ChefFragment) in place of the feed, back returns to
 * the feed.
 */
public class CuisineFragment extends ListGridFragmentFragment {

    private static final String ARG_TITLE_ID = "titleResId";

    public CuisineFragment() {
    }

    public CuisineFragment(int titleResId) {
        // Kept in the arguments too, so a re-created fragment keeps its title.
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleResId);
        setArguments(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        int titleResId = getArguments() == null ? 0 : getArguments().getInt(ARG_TITLE_ID);
        if (titleResId != 0) {
            getActivity().setTitle(titleResId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder.getModelType() == ModelType.Chef) {
            Bundle args = new Bundle();
            args.putParcelable("parceldata", new Gson().fromJson(holder.getJson(), Chef.class));
            ChefFragment chef = new ChefFragment();
            chef.setArguments(args);

            getFragmentManager().beginTransaction()
                    .replace(((View) getView().getParent()).getId(), chef)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected CursorAdapter getListAdapter() {
        return new TeamInfoJsonCursorAdapter(getActivity(), null, 0) {
            @Override
            protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder vh, boolean evenBlock, int id) {
                if (vh.getModelType() != ModelType.Chef) {
                    return super.bindModelDefinitionSpecificFields(view, vh, evenBlock, id);
                }
                hideTwitterInstaBlock(view);
                return bindDisplayImage(vh);
            }
        };
    }

    @Override
    public EventsFeedManager getFeedManager() {
        return EventsFeedManager.getCuisineInstance();
    }

    @Override
    public int getLoaderId() {
        return 106;
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.CuisineFeed;
    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        int interval = Config.Instance.getConfigIntVal(212);
        return interval > 0 ? interval : super.getFeedAutoRefreshInterval();
    }
}

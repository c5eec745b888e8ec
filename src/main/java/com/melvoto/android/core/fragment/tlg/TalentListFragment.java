/*
 * Shows the roster of the sport stored in the settings as a list backed by the feed table.
 * onCreate reads the selected category and pushes it into the RosterManager singleton;
 * onActivityCreated then starts the cursor loader and calls forceRefresh. The loader queries
 * ListProvider for rows of the roster group and that category, and RosterAdapter turns each row's
 * stored JSON into a name, a jersey and position line, a photo and a tap that opens the athlete.
 */
package com.melvoto.android.core.fragment.tlg;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.RosterManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.olemiss.TeamInfoRosterFragment;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

/**
 * The roster of the selected sport: RosterManager loads the "person" feed into the list table,
 * and this list shows it by jersey number, then name. A tap opens the athlete.
 */
public class TalentListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids are scoped to this fragment's LoaderManager, so this value only has to be unique
     * among its own loaders.
     */
    private static final int LOADER_ID = 7301;
    private ListView mListView;
    private RosterAdapter mAdapter;
    /**
     * Filters the query on feed_sort_number_1, the column where ListProvider keeps the category.
     */
    private int mCategoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sport picked in the drop-downs (SpinnerFragment keeps it in the settings)
        String ids = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_ids", (String) null);
        // An unset setting (parseInt of null throws) or a non-numeric one falls back to category
        // 0, which the query then matches as it stands.
        try {
            mCategoryId = Integer.parseInt(ids);
        } catch (Exception e) {
            mCategoryId = 0;
        }
        String code = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_code", "");
        // Done in onCreate so the category and code are set on RosterManager before
        // onActivityCreated calls forceRefresh.
        RosterManager.getInstance().setCategoryId(mCategoryId);
        RosterManager.getInstance().setCategoryName(code == null ? "" : code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        // The error view shows whenever the adapter has no rows, including before the first load
        // finishes.
        mListView.setEmptyView(view.findViewById(R.id.tvError));
        mAdapter = new RosterAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // TeamAppProvider registers the loader's cursor on the list URI, so rows later written
        // through the provider arrive here again as a new cursor in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        RosterManager.getInstance().forceRefresh();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by feed_sort_number_2 then feed_sort_text_1, that is by jersey number and then by
        // name.
        return new CursorLoader(getActivity(), ListProvider.getContentUri(), null,
                "group_type = ? AND feed_sort_number_1 = ?",
                new String[]{String.valueOf(RosterManager.getInstance().getFeedGroupType().getValue()), String.valueOf(mCategoryId)},
                "feed_sort_number_2 ASC, feed_sort_text_1 ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open; the loader owns and closes it.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
    }

    private static class RosterAdapter extends CursorAdapter {

        RosterAdapter(Context context) {
            // Starts without a cursor and with no auto-requery flags; every cursor comes from the
            // loader.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.feed_swipable_block, parent, false);
            view.findViewById(R.id.icon).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // The raw JSON is kept for the click handler, which passes it on to the detail screen
            // unparsed.
            final String json = cursor.getString(cursor.getColumnIndex("json"));
            TalentPojo talent = new Gson().fromJson(json, TalentPojo.class);

            // A tap on the row opens the athlete
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeamInfoRosterFragment.startProfileDetailActivity(json, context);
                }
            });

            // Joins the two title parts with a space, or shows whichever one is present.
            String name = TextUtils.isEmpty(talent.getTitle1()) ? "" : talent.getTitle1();
            if (!TextUtils.isEmpty(talent.getTitle2())) {
                name = TextUtils.isEmpty(name) ? talent.getTitle2() : name + " " + talent.getTitle2();
            }
            ((TextView) view.findViewById(R.id.title1)).setText(name);

            // E.g. jersey "23" and position "QB" give "#23 QB"; without a jersey only "QB" shows.
            String detail = TextUtils.isEmpty(talent.getJerseyNumber()) ? "" : "#" + talent.getJerseyNumber();
            if (!TextUtils.isEmpty(talent.getPosition())) {
                detail = TextUtils.isEmpty(detail) ? talent.getPosition() : detail + " " + talent.getPosition();
            }
            ((TextView) view.findViewById(R.id.title2)).setText(detail);

            // A talent without a display image passes a null path to getDensitySpecUrl; a failure
            // here is printed and leaves the text already set on the row.
            try {
                ImageManager.Instance.setNetworkViewImage(ImageManager.Instance.getDensitySpecUrl(
                        talent.getDisplayImage() == null ? null : talent.getDisplayImage().getPath()),
                        (NetworkImageView) view.findViewById(R.id.mainCircularImage),
                        R.drawable.profile_default_thumb, R.drawable.profile_default_thumb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

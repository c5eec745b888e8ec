/*
 * Abstract detail pager whose subclasses supply the layout choice, ad slot, fragment, provider
 * table and parse class. onCreate reads the id list and start index from the intent, clamps the
 * index and attaches an adapter. The adapter builds a fresh fragment for each page and fills it
 * from a provider query, so stored data is read again whenever a page is recreated. A page-change
 * listener keeps mSelectedIndex in step with the pager for getSelectedBlockID. Ads are registered
 * in onResume when config value 501 is true and unregistered in every onPause.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.gson.GsonBuilder;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.Logger;

/**
 * A pager over stored items (detail screens): extras "data" (int[] item ids), "data2" (the index
 * to open) and "data3" (int[] group types of the items). Each page is getNewFragment() with the
 * item, read from the provider of getFragmentLoaderID() and parsed from its json into
 * getClassName(cursor), in its arguments as "parceldata".
 */
public abstract class SliderActivity extends BaseActivity {

    /**
     * Tag for exceptions logged while reading or parsing a stored item.
     */
    private final String mLogTag = "SLIDER";

    /**
     * Item ids in page order; null gives a pager with no pages.
     */
    protected int[] mObjectIDArr;
    /**
     * Starts as the clamped start index, then follows each page selection.
     */
    protected int mSelectedIndex;
    /**
     * Null or empty means the query does not filter on group_type.
     */
    protected int[] mGroupTypes;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mObjectIDArr = intent.getIntArrayExtra("data");
        mSelectedIndex = intent.getIntExtra("data2", 0);
        mGroupTypes = intent.getIntArrayExtra("data3");
        // Any start index outside the id range falls back to the first page. For example, 5 ids
        // with data2 = 7 opens page 0; missing ids also give 0.
        if (mObjectIDArr == null || mSelectedIndex < 0 || mSelectedIndex >= mObjectIDArr.length) {
            mSelectedIndex = 0;
        }

        // The navigation menu wins over the Up button; when the subclass wants neither, the plain
        // layout is used.
        if (hasNavMenu()) {
            setContentViewWithNavigationMenu(R.layout.activity_slider);
        } else if (hasNavUpButton()) {
            setContentViewWithUp(R.layout.activity_slider);
        } else {
            setContentView(R.layout.activity_slider);
        }

        mPager = (ViewPager) findViewById(R.id.sliderPager);
        mPager.setAdapter(new SliderAdapter());
        // Set before the listener is added; mSelectedIndex already holds this value.
        mPager.setCurrentItem(mSelectedIndex);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSelectedIndex = position;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration depends on config value 501, while onPause unregisters every time.
        if (Config.Instance.getConfigBoolVal(501)) {
            registerForAds(getAdDestination(), getAdPosition());
        }
    }

    @Override
    protected void onPause() {
        unregisterFromAds();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up with a non-empty deep link is handled here. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance of the target in the task, and this screen finishes.
        String upUri = getUpIntentUri();
        if (item.getItemId() == android.R.id.home && !TextUtils.isEmpty(upUri)) {
            Intent up = new Intent(Intent.ACTION_VIEW, Uri.parse(upUri));
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(up);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return the id of the item shown; 0 when there is none.
     */
    public int getSelectedBlockID() {
        // When ids exist, onCreate has clamped mSelectedIndex into range, so the lookup stays in
        // bounds.
        return mObjectIDArr == null || mObjectIDArr.length == 0 ? 0 : mObjectIDArr[mSelectedIndex];
    }

    /**
     * @return the deep link the Up button opens; null to go back instead.
     */
    protected String getUpIntentUri() {
        // The default null leaves Up to the base class.
        return null;
    }

    protected abstract StatsBaseFragment.LoaderID getFragmentLoaderID();

    protected abstract AdDestination getAdDestination();

    protected abstract AdPosition getAdPosition();

    protected abstract boolean hasNavMenu();

    protected abstract boolean hasNavUpButton();

    protected abstract Fragment getNewFragment();

    /**
     * The class the row's json is parsed into; it must be Parcelable. The cursor is positioned on
     * the matched row with columns _id, json, group_type and feed_item_id.
     */
    protected abstract Class getClassName(Cursor cursor);

    /**
     * @return the stored item with the id, parsed; null when it is not stored.
     */
    private Parcelable getObjectFromDB(int id) {
        // For example, id 42 with group types {3, 5} gives "feed_item_id = ? AND group_type IN
        // (?,?)" with args "42", "3", "5".
        StringBuilder selection = new StringBuilder("feed_item_id = ?");
        // One slot for the id plus one per group type, matching the placeholders appended below.
        String[] args = new String[1 + (mGroupTypes == null ? 0 : mGroupTypes.length)];
        args[0] = String.valueOf(id);
        if (mGroupTypes != null && mGroupTypes.length > 0) {
            selection.append(" AND group_type IN (");
            for (int i = 0; i < mGroupTypes.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
                args[i + 1] = String.valueOf(mGroupTypes[i]);
            }
            selection.append(")");
        }

        Parcelable result = null;
        Cursor cursor = getContentResolver().query(TeamAppProvider.getContentUri(getFragmentLoaderID()),
                new String[]{"_id", "json", "group_type", "feed_item_id"}, selection.toString(), args, null);
        try {
            // If several rows match, only the first is used.
            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                // A parse error or a failed cast is caught below and logged, and the page gets no
                // item.
                result = (Parcelable) new GsonBuilder().create().fromJson(json, getClassName(cursor));
            }
        } catch (Exception ex) {
            Logger.logException(mLogTag, ex);
        } finally {
            // Closed in finally, so an exception while parsing still releases the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private class SliderAdapter extends FragmentStatePagerAdapter {

        SliderAdapter() {
            // A state pager adapter destroys off-screen fragments and calls getItem again when a
            // page returns, which repeats the query.
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Arguments the subclass already set on the fragment are kept, and the item is added
            // to them.
            Fragment fragment = getNewFragment();
            Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            Parcelable item = getObjectFromDB(mObjectIDArr[position]);
            // When nothing is stored for the id, the fragment gets no "parceldata" entry.
            if (item != null) {
                args.putParcelable("parceldata", item);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Page count follows the id array; a null array gives zero pages.
            return mObjectIDArr == null ? 0 : mObjectIDArr.length;
        }
    }
}

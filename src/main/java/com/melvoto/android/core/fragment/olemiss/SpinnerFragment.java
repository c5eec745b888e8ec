/*
 * Shows two linked dropdowns, a sport category and its subcategories, built from the categories
 * the sport selection manager reads from the database. Choosing a category parses that category's
 * JSON into subcategories sorted by sort order and stores its title, ids and codes in the
 * "Settings" preferences. Choosing a subcategory tells the host activity which content to load and
 * records analytics. A local "sports_category_updated" broadcast only sets a flag, so the
 * dropdowns are rebuilt on the next onStart, and the last category and subcategory titles are used
 * to restore the selection after each rebuild.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.SubCategories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpinnerFragment extends Fragment {
    /**
     * Host activity to notify of subcategory choices; null when the activity does not implement
     * SpinnerHost, and then no callback is made.
     */
    private SpinnerHost mSpinnerHost;
    /**
     * Preference keys, all written under the "Settings" group; the last category title is also
     * read back to restore the selection and to build analytics names.
     */
    public static final String PREF_LAST_CATEGORY_SELECTED = "pref_last_category_selected";
    public static final String PREF_SELECTED_CATEGORY_IDS = "pref_selected_category_ids";
    public static final String PREF_SELECTED_CATEGORY_CODE = "pref_selected_category_code";
    public static final String PREF_SELECTED_FEED_NAME = "pref_selected_feed_name";
    private RelativeLayout main_Layout;
    private Spinner mCategorySpinner;
    private Spinner mSubCategorySpinner;
    ArrayList<Categories> categoriesList;
    private SportsReceiver mSportsReceiver;
    /**
     * Set by the broadcast receiver and cleared in onStart once the dropdowns have been rebuilt.
     */
    private boolean sportsUpdated = false;
    private static final String TAG = SpinnerFragment.class.getName();

    /**
     * Parsed subcategories of the current category, in the same order as subCategorySpinnerData,
     * so a spinner position indexes both arrays.
     */
    private SubCategories[] subCategoryArray = null;
    private String subCategorySpinnerData[];
    /**
     * Either one category's id and code, or comma-joined lists when MY_SPORTS is chosen; the
     * analytics code in the subcategory listener reads categoryCode.
     */
    private String categoryId = null;
    private String categoryCode = null;

    /**
     * Title of the last chosen subcategory, compared case-insensitively to restore it when a
     * category is reselected; setSportsSubCategory can preset it.
     */
    private String teamInfoPreviousSubCategory = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it listens for the
        // fragment's whole life, even while stopped.
        mSportsReceiver = new SportsReceiver();
        registerReceivers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spinner, container, false);
        main_Layout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCategorySpinner = (Spinner) getView().findViewById(R.id.spinner_category);
        mSubCategorySpinner = (Spinner) getView().findViewById(R.id.spinner_subcategory);
        // When an update broadcast has already arrived, onStart runs right after this and rebuilds
        // the dropdowns, so building here as well would repeat the work.
        if (!sportsUpdated) {
            setNewsFeedDropDown();
        }
        // On API 16 to 20 the popup background of both spinners is made transparent.
        if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 16) {
            mCategorySpinner.setPopupBackgroundResource(R.color.transparent);
            mSubCategorySpinner.setPopupBackgroundResource(R.color.transparent);
        }
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            //Disables spliting of views sequence/eg. Spinner
            ViewGroup group = (ViewGroup) getView().findViewById(R.id.spinner_parent);
            group.setMotionEventSplittingEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the flag before rebuilding means one broadcast causes one rebuild, however many
        // arrive while the fragment is stopped.
        if (sportsUpdated) {
            sportsUpdated = false;
            setNewsFeedDropDown();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // A failed cast is logged rather than thrown, so the fragment can still be attached to an
        // activity that does not implement SpinnerHost.
        try {
            mSpinnerHost = (SpinnerHost) activity;
        } catch (ClassCastException e) {
            mSpinnerHost = null;
            Logger.w(TAG, "Host Activity must implement spinnerHost to use the spinnerHost");
        }
        super.onAttach(activity);
    }


    /**
     * Works only after onCreateView has set main_Layout. GONE also removes the layout's space,
     * unlike INVISIBLE.
     */
    public void setVisibility(boolean visible) {
        if (visible)
            main_Layout.setVisibility(View.VISIBLE);
        else
            main_Layout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds both spinners from the database and restores the last choice. Its setSelection
     * calls trigger the category listener, which fills the subcategory spinner, whose listener
     * then notifies the host.
     */
    private void setNewsFeedDropDown() {

        // Populate spinners here
        categoriesList = SportSelectionManager.Instance.getAllSportsCategoriesFromDb();

        // A null or empty list hides the whole spinner block in the else branch below.
        if (categoriesList != null && categoriesList.size() != 0) {
            // Shown again when a rebuild finds categories after an empty one hid it
            getView().findViewById(R.id.spinner_parent).setVisibility(View.VISIBLE);
            ArrayList<Categories> selectedSports = new ArrayList<>();

            //Create a list with selected sports only.
            //If List size == 0, then remove MY_SPORTS from the category list
            int i = 0;
            for (i = 0; i < categoriesList.size(); i++) {
                Categories aSport = categoriesList.get(i);
                if (aSport.isSelected()) {
                    selectedSports.add(aSport);
                }
            }

            // With no sport selected the first category whose string id is MY_SPORTS is removed,
            // so the dropdown never offers an empty personal list.
            if (selectedSports == null || selectedSports.size() == 0) {
                //Remove MY_SPORTS from the category list
                for (i = 0; i < categoriesList.size(); i++) {
                    if (!TextUtils.isEmpty(categoriesList.get(i).getStringId()) && categoriesList.get(i).getStringId().equalsIgnoreCase("MY_SPORTS")) {
                        categoriesList.remove(i);
                        break;
                    }
                }
            }

            final int prevSelCat = getLastSelectedCategoryIndex(categoriesList);

            // The listeners from an earlier build are detached before the adapter is replaced, so
            // only the listeners created below react to the new list.
            mCategorySpinner.setOnItemSelectedListener(null);
            mSubCategorySpinner.setOnItemSelectedListener(null);

            mCategorySpinner.setAdapter(new CategoriesAdapter(getActivity(), R.layout.spinner_adapter, categoriesList));
            mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Selection callbacks can arrive after the fragment has left its activity;
                    // without an activity there is no context for the adapter, so the event is
                    // ignored.
                    if (getActivity() != null) {
                        Categories category = (Categories) mCategorySpinner.getSelectedItem();

                        // Reset first so a category without JSON, or with JSON that parses to
                        // null, leaves no subcategories from the previous category behind.
                        subCategoryArray = null;

                        if (category != null && !TextUtils.isEmpty(category.getJson())) {
                            subCategoryArray = new Gson().fromJson(category.getJson(), SubCategories[].class);
                            if (subCategoryArray != null) {
                                subCategoryArray = getSortedSubCategories(subCategoryArray);
                            }
                        }

                        // A category with no subcategories leaves the subcategory spinner, ids and
                        // preferences unchanged.
                        if (subCategoryArray != null && subCategoryArray.length > 0) {
                            subCategorySpinnerData = new String[subCategoryArray.length];
                            for (int i = 0; i < subCategoryArray.length; i++) {
                                subCategorySpinnerData[i] = subCategoryArray[i].getDisplayTitle();
                            }
                            mSubCategorySpinner.setAdapter(new SubCategoriesAdapter(getActivity(), R.layout.spinner_adapter, subCategorySpinnerData));
                            // With a single subcategory the spinner is disabled, because there is
                            // nothing else to choose.
                            mSubCategorySpinner.setEnabled(subCategorySpinnerData != null && subCategorySpinnerData.length > 1);
                            // For MY_SPORTS the stored ids and codes cover every selected sport,
                            // e.g. ids 3 and 7 give "3,7"; for any other category they are that
                            // category's own id and code.
                            if ("MY_SPORTS".equalsIgnoreCase(category.getStringId())) {
                                categoryId = getCsvOfSelectedSports(selectedSports);
                                categoryCode = getCsvOfSelectedCategoryCodes(selectedSports);
                            } else {
                                categoryId = String.valueOf(category.getCategoryId());
                                categoryCode = String.valueOf(category.getCategoryCode());
                            }
                            //Save the current category name for Analytics in onSubCategory select
                            PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                                    PREF_LAST_CATEGORY_SELECTED, category.getDisplayTitle());
                            PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                                    PREF_SELECTED_CATEGORY_IDS, categoryId);
                            PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                                    PREF_SELECTED_CATEGORY_CODE, categoryCode);
                            // Restores the previously chosen subcategory by title, ignoring case.
                            // With no match, the adapter's first entry stays selected. This comes
                            // after the ids and codes are stored, which the subcategory listener reads.
                            if (!TextUtils.isEmpty(teamInfoPreviousSubCategory)) {
                                for (int i = 0; i < subCategorySpinnerData.length; i++) {
                                    if (subCategorySpinnerData[i].compareToIgnoreCase(teamInfoPreviousSubCategory) == 0) {
                                        mSubCategorySpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            // The position passed here indexes subCategoryArray, which was filled in the same
            // order as the adapter's titles.
            mSubCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //Track the current navigation page if the setting is switched ON

                    if (subCategoryArray != null && subCategoryArray[position] != null) {
                        // Remembered so the same subcategory title is restored when the category
                        // changes or the dropdowns are rebuilt.
                        teamInfoPreviousSubCategory = mSubCategorySpinner.getItemAtPosition(position).toString();
                        PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                                PREF_SELECTED_FEED_NAME, subCategoryArray[position].getFeedName());
                        if (mSpinnerHost != null) {
                            // The host receives a null title, then the subcategory's content
                            // value, string id and isApi flag.
                            mSpinnerHost.onSpinnerClicked(null, subCategoryArray[position].getContentValue(),
                                    subCategoryArray[position].getStringId(), subCategoryArray[position].getIsApi());
                        }

                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                            //Track the current category name selected
                            String savedCategoryNameForAnalytics = PreferencesManager.Instance.retrieveValue(String.class, "Settings"
                                    , PREF_LAST_CATEGORY_SELECTED, null);

                            Map<AnalyticsEventProperty, String> params = new HashMap<>();
                            // The event value joins the FILTER event name, the saved category
                            // title in upper case with spaces turned into underscores, and the
                            // subcategory string id; "Mens Basketball" with id NEWS gives FILTER's
                            // name followed by "_MENS_BASKETBALL_NEWS".
                            params.put(AnalyticsEventProperty.app,
                                    AnalyticsEvent.FILTER.toString() + "_"
                                            + (savedCategoryNameForAnalytics == null ? "" : savedCategoryNameForAnalytics.toUpperCase().replace(' ', '_'))
                                            + "_" + subCategoryArray[position].getStringId());
                            // Subcategories whose string id is SCHEDULE are recorded under the
                            // Schedule event, and all others under mobile_apps.
                            if (subCategoryArray[position].getStringId().equalsIgnoreCase("SCHEDULE")) {
                                AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.Schedule.toString(), params);
                            } else {
                                AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), params);
                            }
                            String newSubCat = teamInfoPreviousSubCategory;
                            // Underscores in the code become spaces, e.g. "ALL_SPORTS" becomes
                            // "ALL SPORTS", which matches "all sports" ignoring case and so gives
                            // action "Filter by Sport" with an empty label.
                            String cat = categoryCode.contains("_") ? categoryCode.replace("_", " ") : categoryCode;
                            // A subcategory titled "team" is reported to Google analytics as
                            // "Roster".
                            if (teamInfoPreviousSubCategory.equalsIgnoreCase("team")) {
                                newSubCat = "Roster";
                            }

                            AnalyticsManager.Instance.trackGoogleEvent("Sports", cat.equalsIgnoreCase("all sports")?"Filter by Sport":"Filter by Section", newSubCat,0, cat.equalsIgnoreCase("all sports")? ""  : cat);

                            // The screen name is the category with its first letter in upper case,
                            // a dash and the subcategory, e.g. "football" and "News" give
                            // "Football - News".
                            AnalyticsManager.Instance.trackGoogleScreenView(cat.substring(0, 1).toUpperCase()
                                    + cat.substring(1) + " - " + newSubCat, getActivity());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            // Priority is the saved category title, then index 0 when no sport is selected
            // (MY_SPORTS was removed), and otherwise index 1.
            if (prevSelCat != -1) {
                mCategorySpinner.setSelection(prevSelCat);
            } else if (selectedSports == null || selectedSports.size() == 0) {
                mCategorySpinner.setSelection(0);
            } else {
                mCategorySpinner.setSelection(1);
            }

        } else {
            //Hide the spinner view
            getView().findViewById(R.id.spinner_parent).setVisibility(View.GONE);
        }

    }

    /**
     * Reselects the saved category, then the remembered subcategory, or the first subcategory when
     * showDefault is true. Expects subCategorySpinnerData to have been filled by an earlier
     * category selection.
     */
    public void setSelectedDropDowns(boolean showDefault) {
        mCategorySpinner.setSelection(getLastSelectedCategoryIndex(categoriesList));
        if (!showDefault) {
            for (int i = 0; i < subCategorySpinnerData.length; i++) {
                if (subCategorySpinnerData[i].compareToIgnoreCase(teamInfoPreviousSubCategory) == 0) {
                    mSubCategorySpinner.setSelection(i);
                    break;
                }
            }
        } else {
            mSubCategorySpinner.setSelection(0);
        }

    }

    /**
     * Finds display titles for a category code and subcategory string id among the spinner's
     * current items, both compared ignoring case. Returns {categoryTitle, subCategoryTitle}, with
     * null for anything not found.
     */
    public String[] getTitlesFromCategoryCodes(String categoryCode, String subCategoryStringId) {

        String[] titles = {null, null};

        if (!TextUtils.isEmpty(categoryCode) && mCategorySpinner != null) {

            int count = mCategorySpinner.getCount();

            for (int position = 0; position < count; position++) {

                Categories category = (Categories) mCategorySpinner.getItemAtPosition(position);

                // Only the first category with a matching code is examined; the method returns
                // after it even when no subcategory matches.
                if (category.getCategoryCode() != null && categoryCode.equalsIgnoreCase(category.getCategoryCode())) {
                    titles[0] = category.getDisplayTitle();

                    if (!TextUtils.isEmpty(category.getJson())) {
                        // JSON that fails to parse is logged, and the category title already found
                        // is still returned.
                        try {
                            SubCategories[] arr = new Gson().fromJson(category.getJson(), SubCategories[].class);
                            if (arr != null) {
                                for (SubCategories subCategory : arr) {
                                    if (subCategory.getStringId() != null && subCategoryStringId.equalsIgnoreCase(subCategory.getStringId())) {
                                        titles[1] = subCategory.getDisplayTitle();
                                        return titles;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    return titles;
                }
            }
        }

        return titles;
    }

    /**
     * Adapter for the category spinner. The closed spinner shows a left arrow, and in the open
     * list the first row has a down arrow and the last row has no divider.
     */
    public class CategoriesAdapter extends ArrayAdapter<Categories> {
        public CategoriesAdapter(Context ctx, int txtViewResourceId, ArrayList<Categories> objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = getCustomView(position, convertView, parent);
            if (position == 0) {
                TextView txt = (TextView) view.findViewById(R.id.spinner_txt);
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_downarrow, 0);
            }
            int totalItems = getCount();
            if (position == totalItems - 1) {
                view.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = getCustomView(pos, convertView, parent);
            TextView txt = (TextView) view.findViewById(R.id.spinner_txt);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_leftarrow, 0);
            view.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
            return view;
        }

        /**
         * Inflates a new row on every call and ignores convertView, so the arrow and divider
         * changes made for one position never carry over to another.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_adapter, parent, false);
            TextView txt = (TextView) mySpinner.findViewById(R.id.spinner_txt);
            txt.setText(this.getItem(position).getDisplayTitle());
            return mySpinner;
        }
    }

    /**
     * Same layout as the category adapter, except that arrows are shown only when there is more
     * than one subcategory, which matches when the spinner is enabled.
     */
    public class SubCategoriesAdapter extends ArrayAdapter<String> {
        public SubCategoriesAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = getCustomView(position, convertView, parent);
            if (position == 0 && getCount() > 1) {
                TextView txt = (TextView) view.findViewById(R.id.spinner_txt);
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_downarrow, 0);
            }
            if (position == getCount() - 1) {
                view.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            View view = getCustomView(pos, convertView, parent);
            TextView txt = (TextView) view.findViewById(R.id.spinner_txt);
            if (getCount() > 1) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_leftarrow, 0);
            }
            view.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
            return view;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_adapter, parent, false);
            TextView txt = (TextView) mySpinner.findViewById(R.id.spinner_txt);
            txt.setText(this.getItem(position));
            return mySpinner;
        }

    }

    /**
     * Returns the index of the first category whose display title matches the saved title ignoring
     * case, or -1 when no title is saved, the list is null or empty, or nothing matches.
     */
    private int getLastSelectedCategoryIndex(ArrayList<Categories> categorySpinnerList) {
        //Read the last selected category name
        String savedCategoryName = PreferencesManager.Instance.retrieveValue(String.class, "Settings"
                , PREF_LAST_CATEGORY_SELECTED, null);

        int i = -1;

        if (!TextUtils.isEmpty(savedCategoryName) && categorySpinnerList != null && categorySpinnerList.size() > 0) {
            for (int pos = 0; pos < categorySpinnerList.size(); pos++) {
                if (categorySpinnerList.get(pos).getDisplayTitle().compareToIgnoreCase(savedCategoryName) == 0) {
                    i = pos;
                    break;
                }

            }
        }

        return i;
    }

    /**
     * Sorts by ascending sort order; with orders 5 and 2 the comparator returns 3, so the item
     * with order 2 comes first. Arrays.asList sorts the passed array in place, and toArray then
     * returns a copy of it.
     */
    private SubCategories[] getSortedSubCategories(SubCategories subCategoryArray[]) {
        if (subCategoryArray != null && subCategoryArray.length > 0) {
            List<SubCategories> list = Arrays.asList(subCategoryArray);
            if (list != null) {
                Collections.sort(list, new Comparator<SubCategories>() {
                    @Override
                    public int compare(SubCategories p1, SubCategories p2) {
                        return p1.getSortOrder() - p2.getSortOrder();
                    }
                });
            }
            return list.toArray(new SubCategories[list.size()]);
        }
        return subCategoryArray;
    }

    /**
     * Joins the category ids with commas and drops the trailing comma; an empty or null list gives
     * "".
     */
    private String getCsvOfSelectedSports(ArrayList<Categories> sports) {
        String ids = "";
        if (sports != null && sports.size() > 0) {
            for (int i = 0; i < sports.size(); i++) {
                ids += sports.get(i).getCategoryId() + ",";
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * Same joining as getCsvOfSelectedSports, but using the category codes.
     */
    private String getCsvOfSelectedCategoryCodes(ArrayList<Categories> sports) {
        String ids = "";
        if (sports != null && sports.size() > 0) {
            for (int i = 0; i < sports.size(); i++) {
                ids += sports.get(i).getCategoryCode() + ",";
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * Must be implemented by the host activity to receive subcategory selections; onAttach checks
     * for it.
     */
    public interface SpinnerHost {
        public void onSpinnerClicked(String title, String nodeId, String feedName, int isApi);
    }

    /**
     * Empty or null input is ignored, so the remembered subcategory stays as it was.
     */
    public void setSportsSubCategory(String subCategory) {
        if (!TextUtils.isEmpty(subCategory))
            teamInfoPreviousSubCategory = subCategory;

    }

    /**
     * Any failure during registration is swallowed, and the fragment then runs without update
     * notifications.
     */
    protected void registerReceivers() {
        try {
            IntentFilter intents = new IntentFilter();
            intents.addAction("sports_category_updated");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSportsReceiver, intents);
        } catch (Exception e) {

        }

    }

    protected void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSportsReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Only records that an update happened; the rebuild waits for onStart, when the fragment's
     * views are on screen.
     */
    private class SportsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("sports_category_updated".equals(action)) {
                sportsUpdated = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }
}

/*
 * Lists the user's favorite athletes grouped under sport headers, optionally limited to categories
 * given in the arguments as one id or ids joined by commas. On each resume, a background thread
 * reads the favorites, drops those outside the filter and groups the rest by category id. It then
 * orders the groups by SportSelectionManager's sport list and each group by name, and flattens
 * everything into one list of header strings and TalentPojo rows, which the UI thread hands to
 * MyFavoritesAdapter. Tapping a row opens the profile. Tapping its icon asks for confirmation,
 * then removes the favorite and prunes the shared list in place. On pause, favorites are pushed to
 * the server on another thread.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.olemiss.Categories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FavoritesListFragment extends Fragment
{
    private static final String TAG = FavoritesListFragment.class.getName();
    /**
     * Argument key for the category filter, a single id or ids joined by commas, such as 3,7.
     */
    public static final String INTENT_CATEGORIES = "intent_categories";
    private ListView mListView;
    private MyFavoritesAdapter mAdapter;
    /**
     * Null means every category is shown; otherwise this holds the raw filter string that
     * setFavoriteData splits on commas.
     */
    private String categoryId = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        try {
            if(getArguments() != null && getArguments().containsKey(INTENT_CATEGORIES)) {
                categoryId = getArguments().getString(INTENT_CATEGORIES);
            }
            try{
                // With no filter argument, categoryId is null and contains throws, which the inner
                // catch prints, so the filter stays null. A single non-numeric value is caught the
                // same way and kept unchanged. A single id that maps to ALL_SPORTS clears the
                // filter.
                if(!categoryId.contains(",")) {
                    int cat = Integer.parseInt(categoryId);
                    String catTitle = SportSelectionManager.Instance.getStringIdFromCategoryId(cat);
                    if(catTitle.equalsIgnoreCase("ALL_SPORTS")) {
                        categoryId = null;
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        catch (Exception e){
        }

        //Analytics recording
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            // When analytics are enabled, one mobile_apps event with app set to APP_FAVORITES is
            // recorded each time the fragment is created.
            Map<AnalyticsEventProperty, String> eventProperties = new HashMap<AnalyticsEventProperty, String>();
            eventProperties.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_FAVORITES.toString());
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), eventProperties);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_schedule_list, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);
        View view = getView();

        // setFavoriteData's UI callback uses mListView, which is already set because onResume
        // always follows onActivityCreated.
        mListView = (ListView) view.findViewById(R.id.listView);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The list is reloaded on every resume, and a new adapter replaces the old one each time.
        setFavoriteData();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Runs on every pause; the sync runs on its own thread, and its response is only logged.
        syncFavorites();
    }

    /**
     * Static, so the thread holds no reference to the fragment; any exception from the sync is
     * printed and dropped.
     */
    private static void  syncFavorites(){
        Thread thread = new Thread() {
            @Override
            public void run()  {

                try{
                    ServiceResponse response = FavoriteManager.Instance.syncFavouritesToServer();
                    Log.d(TAG, "run(): response = " + response);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void setFavoriteData()
    {
        Thread thread = new Thread() {
            @Override
            public void run()  {


                // An insertion-ordered map from category id to that category's favorites, keyed in
                // the order favorites arrive.
                final Map<Integer, ArrayList<TalentPojo>> listData = new LinkedHashMap<Integer, ArrayList<TalentPojo>>();
                // The flat rows for the adapter: a header string followed by that category's
                // TalentPojo items, one group after another.
                final ArrayList<Object> playerData = new ArrayList<Object>() ;

                // If FavoriteManager returns null, playerData stays empty and the empty view is
                // shown.
                ArrayList<TalentPojo> favorites =  FavoriteManager.Instance.getFavoriteData();
                if(favorites != null) {

                    ArrayList<Integer> idsList = null;
                    // A filter of 3,7 becomes the id list [3, 7]; with no filter the list stays
                    // null and no favorite is removed.
                    if(categoryId != null) {
                        String[] csv = categoryId.split(",");
                        idsList = new ArrayList<>();
                        for(int i=0; i< csv.length; i++) {
                            idsList.add(Integer.parseInt(csv[i]));
                        }
                    }
                    Iterator<TalentPojo> it = favorites.iterator();
                    while(it.hasNext()){
                        TalentPojo data = it.next();
                        // Keeps only favorites whose category id appears in the filter list.
                        if(idsList != null && !idsList.contains(data.getCategoryId())) {
                            it.remove();
                        }
                    }
                    //get formated categoryID and Data
                    for (TalentPojo data : favorites) {
                        // Favorites in category 0 get an empty sport name.
                        if(data.getCategoryId() == 0){
                            data.setSport("");
                        }
                        ArrayList<TalentPojo> categoryFavorites ;
                        // Favorites in categories 7, 3 and 7 give the keys 7 then 3, with two
                        // items under 7.
                        if(listData.containsKey(data.getCategoryId())) {
                            categoryFavorites = listData.get(data.getCategoryId());
                        }
                        else {
                            categoryFavorites = new ArrayList<TalentPojo>();
                            listData.put(data.getCategoryId(), categoryFavorites);
                        }
                        categoryFavorites.add(data);
                    }
                    //get list for all category
                    ArrayList<Categories> sortedCategories =  SportSelectionManager.Instance.getSportsWithCategories();
                    // Without the sport list nothing is added to playerData, so the empty view
                    // shows even when favorites exist.
                    if(sortedCategories != null)
                    {
                        //sort categories according to display order
                        HashMap<Integer, String> idTitleMap = new HashMap<Integer, String>();
                        // Rebuilt in the sport list's order; only categories that have favorites
                        // get an entry, titled by getDisplayTitle.
                        Map<Integer, ArrayList<TalentPojo>> finalAtheleteList = new LinkedHashMap<Integer, ArrayList<TalentPojo>>();
                        int key;

                        for (int i = 0; i < sortedCategories.size(); i++) {
                            //get data
                            if(listData.containsKey(sortedCategories.get(i).getCategoryId())) {
                                idTitleMap.put(sortedCategories.get(i).getCategoryId(), sortedCategories.get(i).getDisplayTitle());
                                finalAtheleteList.put(sortedCategories.get(i).getCategoryId(), listData.get(sortedCategories.get(i).getCategoryId()));
                            }
                        }
                        //for unwanted category
                        if (categoryId == null) {
                            // With no filter, favorites in categories missing from the sport list
                            // are kept as well, in untitled groups under negative keys placed
                            // after all known sports. Because key starts at -4 and entries go
                            // under key - 4, the first leftover group gets -8, the next -9, and so
                            // on. With a filter, such groups are dropped.
                            for (int i = 0; i < sortedCategories.size(); i++) {
                                listData.remove(sortedCategories.get(i).getCategoryId());
                            }
                            if (listData.size() > 0) {
                                key = -4;
                                Iterator<Integer> iterator = listData.keySet().iterator();
                                while (iterator.hasNext()) {
                                    Integer data = iterator.next();
                                    idTitleMap.put(key - 4, "");
                                    finalAtheleteList.put(key - 4, listData.get(data));
                                    key--;
                                }

                            }
                        }
                        // Flattening happens in map order: each header title comes first, then its
                        // sorted athletes.
                        Iterator<Integer> iterator = finalAtheleteList.keySet().iterator();
                        int i;
                        while (iterator.hasNext()) {
                            Integer data = iterator.next();
                            // The header is the stored title string; leftover groups contribute an
                            // empty string.
                            playerData.add(idTitleMap.get(data));
                            final ArrayList<TalentPojo> athletes = finalAtheleteList.get(data);
                            //sort data according to title
                            if (athletes != null) {
                                // Sorts by title1 and title2 joined with a space, using
                                // case-sensitive String order, so "Ann Lee" comes before "ann Bo"
                                // because uppercase letters sort first.
                                Collections.sort(athletes, new Comparator<TalentPojo>() {
                                    @Override
                                    public int compare(TalentPojo talentPojo, TalentPojo talentPojo2) {
                                        String playerNameStr1 = "";
                                        String playerNameStr2 = "";
                                        if (!TextUtils.isEmpty(talentPojo.getTitle1())) {
                                            playerNameStr1 += talentPojo.getTitle1();
                                        }
                                        if (!TextUtils.isEmpty(talentPojo.getTitle2())) {
                                            playerNameStr1 += " " + talentPojo.getTitle2();
                                        }
                                        if (!TextUtils.isEmpty(talentPojo2.getTitle1())) {
                                            playerNameStr2 += talentPojo2.getTitle1();
                                        }
                                        if (!TextUtils.isEmpty(talentPojo2.getTitle2())) {
                                            playerNameStr2 += " " + talentPojo2.getTitle2();
                                        }

                                        return playerNameStr1.compareTo(playerNameStr2);
                                    }
                                });
                            }
                            for (i = 0; i < athletes.size(); i++) {
                                playerData.add(athletes.get(i));
                            }
                        }
                    }
                }

                // Skipped once the fragment is detached; playerData is complete by now and is read
                // on the UI thread.
                if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is gone when the fragment was replaced meanwhile
                        if(getView() != null){
                        // The adapter is backed directly by playerData, the same list that
                        // dialogFavoriteRemove later edits in place.
                        mAdapter = new MyFavoritesAdapter(getActivity(), playerData);
                        mListView.setAdapter(mAdapter);

                        if (playerData == null || playerData.size() == 0) {
                            // The tvError view stands in for the list when there are no rows.
                            mListView.setEmptyView(getView().findViewById(R.id.tvError));
                        }
                        }
                    }
                });
                    }
            }
        };
        thread.start();
    }



    /**
     * Header rows use headerTitle and athlete rows use the other fields; getView fills them with
     * findViewById on every bind, not once at inflation.
     */
    public static class ViewHolder
    {
         public TextView headerTitle;

        public NetworkImageView playerThumb;
        public ImageView favoriteImage;
        public TextView playerName;
        public TextView description;


    }

    /**
     * Shows two row types from one mixed list: a String becomes a header row and a TalentPojo
     * becomes an athlete row.
     */
    public class MyFavoritesAdapter extends BaseAdapter    {

        private Context context;
        /**
         * The list passed to the constructor is stored as-is, so in-place removals show after
         * notifyDataSetChanged.
         */
        private ArrayList<Object> personArray;
        private LayoutInflater inflater;

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_DIVIDER = 1;
        /**
         * Default Constructor
         *
         * @param context
         */
        public MyFavoritesAdapter(Context context, ArrayList<Object> playerData) {

            this.personArray = playerData;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Returns number of rows in the favorites list
         */
        @Override
        public int getCount() {
            return personArray.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int i) {
            // A null entry reads as an empty string, so it is treated as a header row.
            return (personArray ==null || personArray.get(i) == null ) ? "" : personArray.get(i);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            //get item type

            final Object o = getItem(position);
            // Anything that is not a TalentPojo, meaning a header string, counts as a divider.
            return o instanceof TalentPojo ? TYPE_ITEM : TYPE_DIVIDER;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so the list does not treat them as selectable or
            // clickable.
            return getItemViewType(position) == TYPE_ITEM;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            int type = getItemViewType(position);

            // Because getViewTypeCount is 2, the ListView hands back a recycled view of the same
            // type, so inflation only happens for fresh rows.
            if (convertView == null)
            {
                holder = new ViewHolder();


                switch (type) {
                    case TYPE_ITEM:
                        //type item
                        convertView = inflater.inflate(R.layout.feed_swipable_block, parent, false);
                        break;
                    case TYPE_DIVIDER:
                        //type divider
                        convertView = inflater.inflate(R.layout.row_swipeable_header, parent, false);
                        break;
                }

                convertView.setTag(holder);

            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            switch (type)    {

                case TYPE_ITEM:
                    //fill item data
                    final TalentPojo playerData = (TalentPojo) getItem(position);


                    holder.playerThumb = (NetworkImageView) convertView.findViewById(R.id.mainCircularImage);
                    holder.favoriteImage = (ImageView) convertView.findViewById(R.id.icon);
                    holder.playerName = (TextView) convertView.findViewById(R.id.title1);
                    holder.description = (TextView) convertView.findViewById(R.id.title2);

                    String playerNameStr = "";

                    if (!TextUtils.isEmpty(playerData.getTitle1())) {
                        playerNameStr += playerData.getTitle1();
                    }
                    if (!TextUtils.isEmpty(playerData.getTitle2())) {
                        playerNameStr += " " + playerData.getTitle2();
                    }
                    holder.playerName.setText(playerNameStr);

                    String playerDescriptionStr = "";

                    // The description joins the jersey, position and category: jersey 12, position
                    // QB and category Football give "#12 QB | Football", while a category alone
                    // gives "Football".
                    if (holder.description != null && !TextUtils.isEmpty(playerData.getJerseyNumber())) {
                        playerDescriptionStr += "#" + playerData.getJerseyNumber();
                    }
                    if (holder.description != null && !TextUtils.isEmpty(playerData.getPosition())) {
                        playerDescriptionStr += " " + playerData.getPosition();
                    }
                    if (!TextUtils.isEmpty(playerData.getCategory()))
                    {
                        if (!TextUtils.isEmpty(playerDescriptionStr))
                        {
                        	playerDescriptionStr += " | ";
                        }
                        playerDescriptionStr += playerData.getCategory();
                    }
                    // An empty description hides the second line instead of leaving a blank gap.
                    if (TextUtils.isEmpty(playerDescriptionStr)) {
                        holder.description.setVisibility(View.GONE);
                    }
                    else {
                        holder.description.setVisibility(View.VISIBLE);
                    }
                    holder.description.setText(playerDescriptionStr);
                    if(holder.playerThumb != null)
                    {
                        try
                        {
                            holder.playerThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // Loads the density-specific URL for the display image path, passing
                            // null when there is no image; both drawable arguments are
                            // profile_default_thumb.
                            ImageManager.Instance.setNetworkViewImage(ImageManager.Instance.getDensitySpecUrl(playerData.getDisplayImage() == null ? null : playerData.getDisplayImage().getPath()), holder.playerThumb, R.drawable.profile_default_thumb, R.drawable.profile_default_thumb);

                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    // Listeners are reattached on every bind so a recycled row acts on its current
                    // item and position.
                    holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogFavoriteRemove(personArray,playerData,position);
                        }
                    });

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Gson gson = new Gson();
                            // The tapped item is serialized to JSON with Gson and passed as a
                            // string to TeamInfoRosterFragment.startProfileDetailActivity.
                            String data = gson.toJson(getItem(position));
                            if (data != null) {

                                TeamInfoRosterFragment.startProfileDetailActivity(data, context);
                            }

                        }
                    });
                    break;
                case TYPE_DIVIDER:

                    convertView.setOnClickListener(null);
                    holder.headerTitle = (TextView) convertView.findViewById(R.id.tvTopRow);
                    // The header text is the stored title string, and untitled groups show an
                    // empty header.
                    holder.headerTitle.setText(getItem(position).toString());
                    break;
            }

            return convertView;
        }
    }
    /**
     * Shows a confirmation dialog; only the Positive button leads to removal.
     */
    private void dialogFavoriteRemove( final ArrayList<Object>  personArray,TalentPojo playerData,int position ){
        ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton errorDialogButton) {
                if (errorDialogButton == ErrorDialog.ErrorDialogButton.Positive) {
                    // The server removal comes first, and the list changes only when
                    // removeFromFavorite returns true; position is the adapter index captured when
                    // the row was bound.
                    if (personArray != null && playerData != null) {
                        //remove data from server
                        if (FavoriteManager.Instance.removeFromFavorite(playerData.getId())){
                            //remove from list
                            personArray.remove(position);

                            //check if category is empty then also remove it
                            int count = 0;
                            // Looks for any remaining athlete in the same category; count ends at
                            // 0 or 1 because the loop stops at the first match.
                            for(int i=0;i< personArray.size();i++){
                                if(personArray.get(i) instanceof TalentPojo){
                                    TalentPojo data = (TalentPojo) personArray.get(i);
                                    if(data.getCategoryId() == playerData.getCategoryId()){
                                            count ++;
                                        break;
                                    }
                                }
                            }
                                if (count == 0){

                                    // When none are left, List.remove(Object) drops the first
                                    // element equal to the category's display title from
                                    // SportSelectionManager.
                                    personArray.remove(SportSelectionManager.Instance.getDisplayTitleFromCategoryId(playerData.getCategoryId()));
                                }
                            //updated adapter
                            if (mAdapter != null) {mAdapter.notifyDataSetChanged();}
                            // With every row gone, the tvError view is shown in place of the list.
                            if (personArray == null || personArray.size() == 0) {
                                mListView.setEmptyView(getView().findViewById(R.id.tvError));
                            }
                        }
                    }
                }
            }
        });
        // The dialog title is null; the message and both button labels come from string resources.
        errorDlg.setValues(null, this.getString(R.string.remove_from_favirout_description_text), this.getString(R.string.remove_from_favirout_ok), this.getString(R.string.remove_from_favirout_cancel));
        errorDlg.show();
    }
}

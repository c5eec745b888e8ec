/*
 * Onboarding and settings screen where the user picks favourite sports from a list. onCreate
 * starts getSports, which reads sports from SportSelectionManager on a background thread and
 * fetches them from the server when none come back. Either way, updateSportsToDb then saves any
 * fetched data, merges the user's server-side favourites and calls showSportsList to bind the
 * adapter. Taps flip each Categories item's selected flag and record the item in tempSportList.
 * Continue writes those items to the database and syncs them to the server on background threads.
 * The INTENT_FROM_SETTINGS flag switches Back, Skip and Continue between simply finishing and the
 * onboarding flow that logs out or opens the main screen.
 */
package com.melvoto.android.core.activity.olemiss;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SportsSelectionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SportsSelectionActivity.class.getName();
    private ListView sportsList;
    /**
     * Sports shown in the list. It is reassigned on background threads in getSports and
     * updateSportsToDb and read on the UI thread.
     */
    private ArrayList<Categories> sportList;
    private SportListAdapter sportListAdapter;
    /**
     * Intent extra key. A true value means the screen was opened from settings, and each button
     * then just finishes.
     */
    public static final String INTENT_FROM_SETTINGS = "intent_from_setting";
    private boolean isFromSettings = false;
    private View mProgress;
    private Button continueButton;
    private TextView skipText;
    private ImageButton btnBack;

    /**
     * Items toggled since the last save, held at most once each. onPause and Continue read it, and
     * saveTempSportOnContinueClicked empties it.
     */
    private ArrayList<Categories> tempSportList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_selection_activity);

        if (getIntent().getExtras() != null) {
            isFromSettings = getIntent().getExtras().getBoolean(INTENT_FROM_SETTINGS, false);
        }
        sportsList = (ListView) findViewById(R.id.sportsList);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        skipText = (TextView) findViewById(R.id.skipText);
        skipText.setOnClickListener(this);

        continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(this);

        mProgress = findViewById(R.id.pbProgressStatus);
        // Hidden for a signed-in user; outside settings, Back logs out and returns to sign-in.
        if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_USER) {
            btnBack.setVisibility(View.GONE);
        }
        tempSportList = new ArrayList<Categories>();
        getSports();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The Continue path empties this list only on its background thread after the database
        // writes, so the outcome of this check depends on how far that thread has got.
        if (tempSportList != null && tempSportList.size() > 0) {
            ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), FeedManager.FeedGroupType.None, -1);
        }
        // Runs on every pause, whatever the temp list holds.
        SportSelectionManager.Instance.clearCategories();
    }

    /**
     * Starts the sync on its own thread without waiting for it; failures are only printed and
     * nothing is reported to the UI.
     */
    private void synchronizeSportsToServer() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ServiceResponse response = SportSelectionManager.Instance.syncFavouriteSportsToServer();
                    Log.d(TAG, "run(): response = " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void onBackPressedHandle() {

        AuthManager.Instance.logoutUserInternal();

    }


    /**
     * Returns null, not an empty list, when there is no list or no item is selected.
     */
    private ArrayList<Categories> getSelectedSports() {
        ArrayList<Categories> selectedSports = null;
        if (sportList != null && sportList.size() > 0) {
            for (Categories sportsBean : sportList) {
                if (sportsBean.isSelected()) {
                    if (selectedSports == null) {
                        selectedSports = new ArrayList<Categories>();
                    }
                    selectedSports.add(sportsBean);
                }
            }
        }
        return selectedSports;
    }


    /**
     * Stops at the first selected item.
     */
    private boolean isAnySportSelected() {
        boolean isSportSelected = false;
        if (sportList != null && sportList.size() > 0) {
            for (Categories sportsBean : sportList) {
                if (sportsBean.isSelected()) {
                    isSportSelected = true;
                    break;
                }
            }
        }
        return isSportSelected;
    }

    private void updateUiOnSportsSelection() {

        // Outside settings, Continue is usable only while at least one sport is selected; when
        // disabled it is drawn at 30% opacity.
        if (isAnySportSelected()) {
            continueButton.setAlpha(1);
            continueButton.setEnabled(true);
        } else {
            continueButton.setAlpha(.3f);
            continueButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            // From settings Back just closes; in onboarding it logs out and opens the sign-in
            // landing screen.
            if (isFromSettings) {
                finish();
            } else {
                onBackPressedHandle();
                // close current activity
                Intent intent = new Intent(SportsSelectionActivity.this, SignInLandingActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (view.getId() == R.id.skipText) {
            // Skip from settings discards toggles without saving. In onboarding it starts a sync
            // and opens the main screen, but it never writes tempSportList to the database.
            if (isFromSettings) {
                finish();
            } else {
                synchronizeSportsToServer();
                openNewsActivity();
            }

        } else if (view.getId() == R.id.continueButton) {
            // Continue starts the save off the main thread and leaves the screen at once, without
            // waiting for the save to finish.
            if (tempSportList != null) {

                if (!tempSportList.isEmpty()) {
                    saveTempSportOnContinueClicked();
                }
            }

            if (isFromSettings) {
                finish();
            } else {
                openNewsActivity();
            }
        }
    }


    /**
     * When allSports is non-null (freshly fetched), it is stored first in a background AsyncTask.
     * The user's favourite ids are then fetched and applied, and the list is re-read.
     * onPostExecute binds the list on the UI thread. Passing null only refreshes favourites over
     * the sports already stored.
     */
    private void updateSportsToDb(final ArrayList<Categories> allSports) {
        new AsyncTask<Void, Void, Void>() {

            int numberOfFavSports = 0;

            @Override
            protected void onPreExecute() {
                mProgress.setVisibility(View.VISIBLE);

            }

            @Override
            protected Void doInBackground(Void... data) {

                if (allSports != null) {
                    SportSelectionManager.Instance.saveSportsToDb(allSports);
                }
                // A failure while fetching favourites is printed, and showSportsList still binds
                // whatever the manager returns.
                try {
                    String favIds = null;
                    PropertyBagResponse favSports = SportSelectionManager.Instance.getUserFavoriteSports();
                    // A null favourites response skips the merge and leaves sportList as it was.
                    if (favSports != null) {
                        favIds = favSports.getValue();
                        numberOfFavSports = SportSelectionManager.Instance.updateUserFavouriteSports(favIds);
                        sportList = SportSelectionManager.Instance.getSportsWithCategories();
                    }
                    Log.d(TAG, "doInBackground(): favSports" + favSports);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void data) {
                showSportsList();
            }
        }.execute();
    }


    /**
     * Re-reads the manager's current sports, binds them and installs the tap handler. It then
     * hides the progress indicator and enables Skip once at least one sport exists.
     */
    private void showSportsList() {
        sportList = SportSelectionManager.Instance.getSportsWithCategories();
        sportListAdapter = new SportListAdapter(SportsSelectionActivity.this, sportList);
        sportsList.setAdapter(sportListAdapter);
        sportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is the adapter's own object, so flipping its flag changes what
                // getView draws.
                Categories bean = (Categories) parent.getItemAtPosition(position);
                if (bean != null) {
                    View selectionImg = view.findViewById(R.id.selectedSportImage);
                    if (bean.isSelected()) {
                        bean.setIsSelected(false);
                        selectionImg.setVisibility(View.INVISIBLE);
                    } else {

                        //analytics integration for Categories selection
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported) == true) {
                            // Analytics fire only when an item is selected, never when it is
                            // deselected.
                            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                            map.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_CHOOSE_FAVORITE_SPORT.toString());
                            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), map);

                            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Choose Favorite Sports", sportList.get(position).getDisplayTitle(), 0, String.valueOf(sportList.get(position).getCategoryId()));
                        }


                        bean.setIsSelected(true);
                        selectionImg.setVisibility(View.VISIBLE);
                    }

                    // Redraws rows through getView, which sets the final checkmark and overlay
                    // state from the flag and replaces the visibility set just above.
                    sportListAdapter.notifyDataSetChanged();

                    // updating temp list as well
                    tempSportList.remove(bean);
                    // Removing before adding moves the item to the end and keeps one entry per
                    // item, however many times it is toggled.
                    tempSportList.add(bean);


                    // From settings, any toggle enables Continue, even one that leaves nothing
                    // selected, so an emptied selection can still be saved.
                    if (isFromSettings) {
                        if (!continueButton.isEnabled()) {
                            continueButton.setEnabled(true);
                            continueButton.setAlpha(1);
                        }
                    } else {
                        updateUiOnSportsSelection();
                    }
                }
            }
        });

        mProgress.setVisibility(View.GONE);
        if (sportList != null && sportList.size() > 0) {
            skipText.setEnabled(true);
        }

    }


    /**
     * On a new thread, writes each toggled item's selection status to the database. It starts the
     * server sync only after those writes and then empties the temp list.
     */
    private void saveTempSportOnContinueClicked() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (tempSportList != null) {
                    for (Categories bean : tempSportList) {
                        SportSelectionManager.Instance.updateSportSelectionStatusInDb(bean);
                    }
                    // call on background thread
                    synchronizeSportsToServer();
                    tempSportList.clear();
                }

            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Analytics Integrations for Screen View
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported) == true) {
            AnalyticsManager.Instance.trackGoogleScreenView("Your Favorite Sports", this);
        }
    }


    /**
     * Shows progress and disables Skip, then reads stored sports off the main thread. An empty
     * result triggers a server fetch posted to the UI thread; otherwise updateSportsToDb(null)
     * only refreshes favourites.
     */
    private void getSports() {
        mProgress.setVisibility(View.VISIBLE);
        skipText.setEnabled(false);
        Thread thread = new Thread() {
            @Override
            public void run() {
                sportList = SportSelectionManager.Instance.getSportsWithCategories();
                // check whether sports are synchronized in DB or no
                if (sportList == null || sportList.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OperationListener opListener = new OperationListener() {

                                @Override
                                public void onOperationComplete(int errorCode, String errorMsg) {
                                    mProgress.setVisibility(View.GONE);
                                    // Error code 0 means success. Only the spinner and Skip change
                                    // here, because the list itself is bound by respListener
                                    // through updateSportsToDb.
                                    if (errorCode == 0) {
                                        mProgress.setVisibility(View.GONE);
                                        skipText.setEnabled(true);
                                    } else {
                                        // Any other code ends onboarding through criticalExit,
                                        // unless the screen is already closing.
                                        if (!isFinishing()) {
                                            criticalExit(R.string.pick_favourite_sport, errorMsg);
                                            mProgress.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            };

                            Response.Listener<CategoryData> respListener = new Response.Listener<CategoryData>() {

                                @Override
                                public void onResponse(CategoryData response) {

                                    // A response without categories is handled like a failure.
                                    if (response == null || response.getCategories() == null) {
                                        if (!isFinishing()) {
                                            criticalExit(R.string.pick_favourite_sport, "No sports returned from server");
                                            mProgress.setVisibility(View.GONE);
                                        }

                                    } else {
                                        updateSportsToDb(response.getCategories());
                                        skipText.setEnabled(true);
                                    }
                                }
                            };
                            SportSelectionManager.Instance.getAllSportsFromServer(opListener, respListener);
                            mProgress.setVisibility(View.VISIBLE);
                            skipText.setEnabled(false);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSportsToDb(null);
                        }
                    });
                }
            }
        };

        thread.start();
    }

    /**
     * Called in case of critical error, which means that we should not allow the user to continue into the
     * app. Shows an error dialog; once it is dismissed the user is logged out and this screen is closed.
     */
    private void criticalExit(int titleResId, String message) {

        // Both isFinishing checks keep the dialog from being shown over a closing screen.
        if (!isFinishing()) {
            ErrorDialog errorDlg = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                    // Dismissing with any button logs out and closes the screen, so the user
                    // cannot continue past this error.
                    AuthManager.Instance.logoutUserInternal();
                    finish();
                }
            });

            String msg = message;
            // A null or empty message falls back to the generic unexpected-error text.
            if (TextUtils.isEmpty(msg))
                msg = getString(R.string.unexpected_error_msg);

            errorDlg.setValues(titleResId, msg);
            if (!isFinishing())
                errorDlg.show();
        }
    }

    /**
     * Opens the application's main screen and closes this one.
     */
    private void openNewsActivity() {
        // The target screen class comes from CoreApplication.getMainActivity().
        Intent launchIntent = new Intent(this, CoreApplication.getInstance().getMainActivity());
        startActivity(launchIntent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        finish();
    }

    private class SportListAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater inflater;
        ArrayList<Categories> sportData;

        public SportListAdapter(Context ctx, ArrayList<Categories> sportData) {
            this.context = ctx;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.sportData = sportData;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list instead of failing.
            return (null != sportData ? sportData.size() : 0);
        }

        @Override
        public Categories getItem(int position) {
            return sportData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through the Holder tag and styles each row from its selected flag.
         * Selected rows hide selectedSportImage, show the overlay in the selected colour and draw
         * the name at full opacity. Unselected rows show selectedSportImage, hide the overlay and
         * draw the name at half opacity.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder = null;
            View rowView = view;

            if (rowView == null) {
                holder = new Holder();
                rowView = inflater.inflate(R.layout.sports_selection_adapter, null);
                holder.sportName = (TextView) rowView.findViewById(R.id.sportName);
                holder.sportImage = (NetworkImageView) rowView.findViewById(R.id.sportImage);
                holder.selectSportImage = (ImageView) rowView.findViewById(R.id.selectedSportImage);
                holder.overlay = (ImageView) rowView.findViewById(R.id.overlay);
                rowView.setTag(holder);
            } else {
                holder = (Holder) rowView.getTag();
            }

            Categories data = sportData.get(position);
            holder.sportName.setText(data.getDisplayTitle());
            holder.selectSportImage.setVisibility(data.isSelected() ? View.GONE : View.VISIBLE);
            holder.overlay.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
            holder.overlay.setBackgroundColor(data.isSelected() ? context.getResources().getColor(R.color.categories_list_overlay_selected_state_color) : context.getResources().getColor(R.color.categories_list_overlay_unselected_state_color));

            holder.sportName.setAlpha(data.isSelected() ? 1.0f : 0.5f);

            try {
                // The image name is built as name.type, so "soccer" and "png" give "soccer.png".
                // That name goes through getOlemissDensitySpecUrl and is appended to the base, and
                // an empty Android image name passes "". Any failure is printed and the row is
                // still returned; fav_sport_default is passed for both drawable arguments.
                String imageUrl = data.getCategoryImageBase() + ImageManager.Instance.getOlemissDensitySpecUrl(TextUtils.isEmpty(data.getCategoryImageAndroid()) ? "" : data.getCategoryImageAndroid() + "." + data.getContentImageType(), SportsSelectionActivity.this);
                ImageManager.Instance.setNetworkViewImage(TextUtils.isEmpty(imageUrl) ? "" : imageUrl, holder.sportImage, R.drawable.fav_sport_default, R.drawable.fav_sport_default);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return rowView;
        }

        /**
         * Caches the row's child views, so findViewById runs only when a row is first inflated.
         */
        public class Holder {
            TextView sportName;
            NetworkImageView sportImage;
            ImageView overlay;
            ImageView selectSportImage;
        }
    }
}

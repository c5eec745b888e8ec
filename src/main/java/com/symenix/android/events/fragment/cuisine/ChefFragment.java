/*
 * Shows one chef passed in the fragment arguments: onCreate reads the parcelled chef, and
 * onCreateView fills the image and text views, records a view analytics event and reads whether
 * the chef is in the user's My Shows list. That status field decides which add or remove menu item
 * onCreateOptionsMenu keeps. Picking one calls addToMyShows, which updates the list, stores the
 * new status and invalidates the menu so it is rebuilt. Anonymous users who add a chef get a
 * one-time prompt whose positive button asks for a forced login that then continues to My Shows.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Restaurant;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Name: ChefFragment
 * Description: Displays details of a chef
 */
public class ChefFragment extends Fragment {

    /**
     * Chef from the arguments. It stays null when absent or unparcelable, which leaves the layout
     * unfilled and hides both My Shows actions.
     */
    private Chef mChef;
    /**
     * My Shows status: -1 unknown (no chef or view not yet built), 0 not added, 1 added. It is set
     * in onCreateView and after each successful add or remove.
     */
    private int mAddToMyShowsStatus = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args !=null) {
            try {
                // Read under the "parceldata" key. Any failure is only logged, leaving mChef null.
                mChef = args.getParcelable("parceldata");
            } catch (Exception ex) {
                Logger.e("Error obtaining chef object from the parcel.");
            }
        }

        // Without this the host never calls onCreateOptionsMenu, so no add or remove action would
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // The shared designer menu is inflated in full and pruned. The calendar item is removed in
        // every state.
        inflater.inflate(R.menu.designer_menu, menu);
        menu.removeItem(R.id.designer_calendar);
        // For example, status 1 keeps only the remove item, status 0 only the add item, and -1
        // neither.
        if (mAddToMyShowsStatus == -1) {
            menu.removeItem(R.id.designer_Remove);
            menu.removeItem(R.id.designer_add);
        } else if (mAddToMyShowsStatus == 0) {           // Not added
            menu.removeItem(R.id.designer_Remove);
        } else {                                 // Added
            menu.removeItem(R.id.designer_add);
        }
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Both items route to addToMyShows with a flag. The returned value is still the superclass
        // result.
        if (item.getItemId() == R.id.designer_add) {
            addToMyShows(true);
        } else if (item.getItemId() == R.id.designer_Remove) {
            addToMyShows(false);
        }
        return super.onOptionsItemSelected(item);
    }

    //--- UI Management --------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //----------------------------------
        // set layout
        //----------------------------------
        View view = inflater.inflate(R.layout.fragment_chef, container, false);

        //----------------------------------
        // set UI
        //----------------------------------
        if (mChef != null) {
            // my shows
            mAddToMyShowsStatus = (UserManager.Instance.isAddedToMyShows(mChef.getId())) ? 1 : 0;

            // image
            NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imgImage);
            if (networkImageView != null) {
                // get detail image
                String url = mChef.getDetailedImageUrl();
                // test for valid url
                try {
                    // The URL is built only to check that the string parses, and the object is
                    // discarded.
                    new URL(url);
                } catch (MalformedURLException ex) {
                    // An unparseable detail URL is swapped for a fixed, well-formed URL string so
                    // the image loader still gets a parseable address.
                    url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                }
                // The default chef drawable is passed for both drawable arguments.
                ImageManager.Instance.setNetworkViewImage(url, networkImageView, R.drawable.ic_default_chef_detail, R.drawable.ic_default_chef_detail);
            }

            // text
            WidgetHelper.setSafeText((TextView) view.findViewById(R.id.title), mChef.getTitle());
            // The chef's restaurants are shown as the single string from Restaurant.getCSV.
            WidgetHelper.setSafeText((TextView) view.findViewById(R.id.restaurant), Restaurant.getCSV(mChef.getRestaurants()));
            WidgetHelper.setSafeText((TextView) view.findViewById(R.id.detail), mChef.getDescription());

            // record event
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported) ) {
                Map<AnalyticsEventProperty, String> eventProperties = new HashMap<>();
                // The title is added only when non-empty. Otherwise the event is recorded with an
                // empty property map.
                if (!TextUtils.isEmpty(mChef.getTitle())) eventProperties.put(AnalyticsEventProperty.itemName, mChef.getTitle());
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_CHEF, eventProperties);
            }
        }

        return view;
    }

    //--- Helper Methods -------------------------------------------------------------------------
    private void addToMyShows(boolean add) {
        // An id of 0 is treated like a missing chef: nothing changes and an error is logged.
        if (mChef != null && mChef.getId() != 0) {
            if (add) {
                // Status and prompt follow only when UserManager reports success. On failure the
                // status and menu keep their old state.
                if (UserManager.Instance.addToMyShows(mChef.getId())) {
                    mAddToMyShowsStatus = 1;

                    if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_ANONYMOUS) {
                        // The RunOnce flag limits the login prompt to one showing.
                        if (!RunOnce.MyShowLoginPrompt.hasRun()) {
                            // show dialog
                            ErrorDialog errDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                                @Override
                                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                    // The flag is set on any dismissal, so cancelling also stops
                                    // later prompts.
                                    RunOnce.MyShowLoginPrompt.setHasRun();
                                    if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                        Intent destinationIntent = new Intent(Intent.ACTION_VIEW);
                                        destinationIntent.setData(Uri.parse(String.format("%s://myshows", CoreApplication.getInstance().getAppScheme())));
                                        destinationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        destinationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                        // The destination travels as the "nextintent" extra of a
                                        // local force-auth broadcast.
                                        Intent forceAuthIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                                        forceAuthIntent.putExtra("nextintent", destinationIntent);
                                        CoreApplication.getInstance().localBroadcast(forceAuthIntent);
                                    }
                                }
                            });
                            errDlg.setValues(getString(R.string.my_shows_login_prompt_title),
                                    getString(R.string.my_shows_login_prompt_text),
                                    getString(R.string.my_shows_login_prompt_ok_button_text),
                                    getString(R.string.my_shows_login_prompt_cancel_button_text));
                            errDlg.show();
                        }
                    }
                }
            } else {
                if (UserManager.Instance.removeFromMyShows(mChef.getId())) {
                    mAddToMyShowsStatus = 0;
                }
            }

            // getActivity is null once detached, hence the isAdded guard. The rebuild reruns
            // onCreateOptionsMenu with the new status.
            if (isAdded()) {
                getActivity().invalidateOptionsMenu();
            }
        } else {
            Logger.e("Error - Invalid event object.");
        }
    }
}

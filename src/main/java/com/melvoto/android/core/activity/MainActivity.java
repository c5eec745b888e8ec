/*
 * onCreate and onNewIntent turn the launching intent into a fragment id through
 * getFragmentIDFromIntent and getFragmentIDFromHostData. showFragmentForIntent then builds that
 * fragment (falling back to home), sets the title and the banner area, and replaces the content
 * under CONTENT_FRAGMENT_TAG. For the sports feed, schedule and roster it also rebuilds the
 * SpinnerFragment drop-downs, whose picks come back through onSpinnerClicked. The chosen sport is
 * kept in the "Settings" preferences, which selectSportsCategory writes and getSectionTitle reads.
 * mCurrentFragmentID tracks the screen shown and survives recreation through the saved state.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.DoverNewsFeedFragment;
import com.melvoto.android.core.fragment.ListenLiveFragment;
import com.melvoto.android.core.fragment.SocialFeedFragment;
import com.melvoto.android.core.fragment.appetize.MyWalletFragment;
import com.melvoto.android.core.fragment.olemiss.FavoritesListFragment;
import com.melvoto.android.core.fragment.olemiss.OlemissFeedFragment;
import com.melvoto.android.core.fragment.olemiss.ScheduleOlemissListFragment;
import com.melvoto.android.core.fragment.olemiss.ScoreCardFragment;
import com.melvoto.android.core.fragment.olemiss.SpinnerFragment;
import com.melvoto.android.core.fragment.tlg.TalentListFragment;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.SubCategories;

import java.util.ArrayList;

/**
 * The app's main screen after startup: the navigation drawer and one content fragment chosen by
 * the host of the launching URI ("<scheme>://home", "<scheme>://social", ...; no URI means home).
 * The launching extras (parceldata/data/data2 of a deep link) go to the fragment as arguments. With
 * the sports categories (Config 2000) the scoreboard drawer sits at the bottom; it runs the startup
 * tasks once its coach mark is done, otherwise they run when the screen is first created.
 */
public class MainActivity extends LoginHelperActivity implements SpinnerFragment.SpinnerHost
{
    /**
     * getFragmentFromID returns a fragment for these eight ids only.
     */
    public static final int FRAGMENT_ID_HOME = 1;
    public static final int FRAGMENT_ID_SOCIAL = 2;
    public static final int FRAGMENT_ID_LISTEN_LIVE = 3;
    public static final int FRAGMENT_ID_SCHEDULE = 4;
    public static final int FRAGMENT_ID_FAVORITES = 5;
    public static final int FRAGMENT_ID_WALLET = 8;
    public static final int FRAGMENT_ID_ROSTER = 9;
    public static final int FRAGMENT_ID_SPORTS_FEED = 10;

    // Screens of the events app (EventsMainActivity builds their fragments).
    public static final int FRAGMENT_ID_CUISINE = 6;
    /**
     * getFragmentFromID here gives null for these ids, and getFragmentIDFromHostData maps a host
     * to each of them except FRAGMENT_ID_EVENT_LIST.
     */
    public static final int FRAGMENT_ID_EVENT_SCHEDULE_FEED = 7;
    public static final int FRAGMENT_ID_MAP = 12;
    public static final int FRAGMENT_ID_SCHEDULE_LIST = 14;
    public static final int FRAGMENT_ID_EXHIBITORS = 17;
    public static final int FRAGMENT_ID_EVENT_FEED_LIST = 18;
    public static final int FRAGMENT_ID_MY_PLANNER = 19;
    public static final int FRAGMENT_ID_MY_PLANNER_WINTER = 20;
    public static final int FRAGMENT_ID_MAP_WW = 21;
    public static final int FRAGMENT_ID_NEWS = 22;
    public static final int FRAGMENT_ID_EVENT_LIST = 28;

    /**
     * The tags let onNewIntent, onBackPressed and showSportsSpinners find the fragments again,
     * including after the fragment manager restored them on recreation.
     */
    private static final String CONTENT_FRAGMENT_TAG = "main_content";
    private static final String SCOREBOARD_FRAGMENT_TAG = "main_scoreboard";
    private static final String SPINNER_FRAGMENT_TAG = "main_spinner";
    private static final String STATE_FRAGMENT_ID = "fragment_id";

    /**
     * 0 matches no screen id; the field stays 0 until a fragment is shown, and it is restored from
     * STATE_FRAGMENT_ID on recreation.
     */
    private int mCurrentFragmentID = 0;
    /**
     * Guards doStartupTask within one instance; the RunOnce flags decide whether each task has
     * already run before.
     */
    private boolean mStartupTaskDone = false;
    private final String mLogTag = "MAIN_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationMenu(R.layout.activity_main);

        boolean scoreboard = Config.Instance.getConfigBoolVal(2000);
        // GONE when Config 2000 is off, so the empty container takes no space.
        findViewById(R.id.scoreboard_container).setVisibility(scoreboard ? View.VISIBLE : View.GONE);

        // Only a fresh start adds fragments; on recreation the fragment manager restores the
        // scoreboard, content and drop-downs, and adding them again would stack duplicates.
        if (savedInstanceState == null)
        {
            if (scoreboard)
            {
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.scoreboard_container, new ScoreCardFragment(), SCOREBOARD_FRAGMENT_TAG)
                    .commit();
            }
            showFragmentForIntent(getIntent());

            if (!scoreboard)
                doStartupTask();
        }
        else
        {
            mCurrentFragmentID = savedInstanceState.getInt(STATE_FRAGMENT_ID, 0);
            // The banner area is a view, not a fragment, so its state is recomputed for the
            // restored screen.
            validateDfpAdsArea(mCurrentFragmentID);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_FRAGMENT_ID, mCurrentFragmentID);
    }

    /**
     * A link to the screen already shown goes to its fragment; any other link swaps the fragment.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this link instead of the one that first
        // started the activity.
        setIntent(intent);

        Fragment current = getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAG);
        // On the same screen, e.g. a "social" link while social is shown, the link goes to the
        // fragment, which keeps its state; a content fragment that is not a BaseFragment is always
        // replaced.
        if (current instanceof BaseFragment && getFragmentIDFromIntent(intent) == mCurrentFragmentID)
            ((BaseFragment) current).onActivityNewIntent(intent);
        else
            showFragmentForIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        Fragment scoreboard = getSupportFragmentManager().findFragmentByTag(SCOREBOARD_FRAGMENT_TAG);
        // When closeScoreboardDrawer returns true, the back press is consumed; only otherwise does
        // the normal back handling run.
        if (scoreboard instanceof ScoreCardFragment && scoreboard.isAdded()
            && ((ScoreCardFragment) scoreboard).closeScoreboardDrawer())
            return;

        super.onBackPressed();
    }

    /**
     * Work that waits for the main screen: the interstitial ad once per sign-in, and the
     * notifications and location permission prompts once.
     */
    public void doStartupTask()
    {
        // Later calls on the same instance do nothing.
        if (mStartupTaskDone)
            return;
        mStartupTaskDone = true;

        if (CoreApplication.getInstance().isDFPAdSupported() && !RunOnce.InterStitialAdShown.hasRun())
        {
            CoreApplication.getInstance().getDFPHelper().bindMainInterstitialAd();
            // Marked right after the binding is requested, not when the ad is displayed.
            RunOnce.InterStitialAdShown.setHasRun();
        }

        // Once: asks whether to receive notifications; yes subscribes to the default push tags.
        if (CoreApplication.getInstance().isPushNotificationsSupported() && !RunOnce.NotificationsPrompt.hasRun())
        {
            ErrorDialog prompt = new ErrorDialog(this, new ErrorDialog.ErrorDialogListener()
            {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked)
                {
                    // The flag is set only when the prompt is dismissed, with either button, so a
                    // prompt that is never dismissed appears again on a later doStartupTask.
                    RunOnce.NotificationsPrompt.setHasRun();
                    if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive)
                        CoreApplication.getInstance().getPushNotificationHelper().addAllTags(MainActivity.this);
                }
            });
            prompt.setValues(R.string.notifications_prompt_title, R.string.notifications_prompt_text,
                R.string.notifications_prompt_yes, R.string.notifications_prompt_no);
            prompt.show();
        }

        if (Config.Instance.getConfigBoolVal(1008) && !RunOnce.GeoLocationsPrompt.hasRun())
        {
            // Marked before the request, so the permission is asked here once whatever the user
            // answers.
            RunOnce.GeoLocationsPrompt.setHasRun();
            PermissionHelper.Instance.onRequestLocationPermission(this, true);
        }
    }

    /**
     * Maps a deep-link host to a fragment id; unknown hosts give the home screen.
     */
    protected int getFragmentIDFromHostData(String hostData)
    {
        // Lowercased first, so "Social" and "SOCIAL" match too; a null host would throw here,
        // which getFragmentIDFromIntent avoids by passing "home".
        String host = hostData.toLowerCase();
        switch (host)
        {
            case "social":
                return FRAGMENT_ID_SOCIAL;
            case "listenlive":
                return FRAGMENT_ID_LISTEN_LIVE;
            case "schedule":
                return FRAGMENT_ID_SCHEDULE;
            case "favorites":
                return FRAGMENT_ID_FAVORITES;
            case "wallet":
            case "myrewards":
                return FRAGMENT_ID_WALLET;
            case "roster":
                return FRAGMENT_ID_ROSTER;
            case "sports":
                return FRAGMENT_ID_SPORTS_FEED;
            case "cuisine":
                return FRAGMENT_ID_CUISINE;
            case "eventschedulefeed":
                return FRAGMENT_ID_EVENT_SCHEDULE_FEED;
            case "map":
                return FRAGMENT_ID_MAP;
            case "schedulelist":
                return FRAGMENT_ID_SCHEDULE_LIST;
            case "exhibitors":
                return FRAGMENT_ID_EXHIBITORS;
            case "eventfeedlist":
                return FRAGMENT_ID_EVENT_FEED_LIST;
            case "myplanner":
            case "myshows":
                return FRAGMENT_ID_MY_PLANNER;
            case "myplannerwinter":
                return FRAGMENT_ID_MY_PLANNER_WINTER;
            case "mapww":
                return FRAGMENT_ID_MAP_WW;
            case "news":
                return FRAGMENT_ID_NEWS;
            case "home":
            default:
                return FRAGMENT_ID_HOME;
        }
    }

    /**
     * The fragment for an id, or null for an id this screen has no fragment for.
     */
    protected Fragment getFragmentFromID(int fragmentID, int fragmentTitleID)
    {
        // Called for every id, including those that return null, so the banner area follows the
        // requested id until the fallback in showFragmentForIntent calls this again for home.
        validateDfpAdsArea(fragmentID);

        Fragment fragment;
        switch (fragmentID)
        {
            case FRAGMENT_ID_HOME:
                fragment = new DoverNewsFeedFragment();
                break;
            case FRAGMENT_ID_SOCIAL:
                fragment = new SocialFeedFragment();
                break;
            case FRAGMENT_ID_LISTEN_LIVE:
                fragment = new ListenLiveFragment();
                break;
            case FRAGMENT_ID_SCHEDULE:
                fragment = new ScheduleOlemissListFragment();
                break;
            case FRAGMENT_ID_FAVORITES:
                fragment = new FavoritesListFragment();
                break;
            case FRAGMENT_ID_WALLET:
                fragment = new MyWalletFragment();
                break;
            case FRAGMENT_ID_ROSTER:
                fragment = new TalentListFragment();
                break;
            case FRAGMENT_ID_SPORTS_FEED:
                fragment = new OlemissFeedFragment();
                break;
            // Ids of other screens (the events ids above, or 0) give null, and
            // showFragmentForIntent then falls back to home.
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Shows the DFP banner area, with an ad, only for the fragments DFP is configured for.
     */
    protected void validateDfpAdsArea(int fragmentID)
    {
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.dfp_ad_layout);
        // Layouts without the banner area skip all of this.
        if (adLayout == null)
            return;

        if (CoreApplication.getInstance().isDFPAdSupported()
            && CoreApplication.getInstance().getDFPHelper().requireDfpInFragment(fragmentID))
        {
            adLayout.setVisibility(View.VISIBLE);
            CoreApplication.getInstance().getDFPHelper().bindMainActivityDFPAd(adLayout);
        }
        else
        {
            // Hiding also removes the bound ad view, so no ad stays behind in the hidden area.
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    private int getFragmentIDFromIntent(Intent intent)
    {
        Uri data = intent == null ? null : intent.getData();
        String host = data == null ? null : data.getHost();
        // A missing intent, URI or host, or an empty host, counts as "home"; e.g.
        // "<scheme>://Wallet/x" gives the host "Wallet" and FRAGMENT_ID_WALLET.
        return getFragmentIDFromHostData(TextUtils.isEmpty(host) ? "home" : host);
    }

    private void showFragmentForIntent(Intent intent)
    {
        int fragmentID = getFragmentIDFromIntent(intent);
        int titleID = getFragmentTitleID(fragmentID);
        Fragment fragment = getFragmentFromID(fragmentID, titleID);

        // Example: a "map" link gives id 12, which this screen has no fragment for, so home is
        // built and its id and title are used instead.
        if (fragment == null)
        {
            Logger.w(mLogTag, "No screen for fragment id " + fragmentID + ", showing home.");
            fragmentID = FRAGMENT_ID_HOME;
            titleID = getFragmentTitleID(fragmentID);
            fragment = getFragmentFromID(fragmentID, titleID);
        }

        // The extras are copied into a new Bundle; a fragment that already has arguments keeps
        // them.
        if (fragment.getArguments() == null && intent != null && intent.getExtras() != null)
            fragment.setArguments(new Bundle(intent.getExtras()));

        // Set before the transaction, so onSaveInstanceState and onNewIntent already see the new
        // screen.
        mCurrentFragmentID = fragmentID;
        setTitle(titleID);

        // "<scheme>://sports/<category title>" (a sports item of the menu) selects that category.
        String category = (fragmentID == FRAGMENT_ID_SPORTS_FEED && intent != null && intent.getData() != null)
            ? intent.getData().getLastPathSegment() : null;
        // Runs before the content and the drop-downs are built. Example: ".../sports/Football"
        // stores Football when such a category exists and titles the screen "Football"; an unknown
        // segment keeps the sports title.
        if (selectSportsCategory(category))
            setTitle(category);

        getSupportFragmentManager().beginTransaction()
            .replace(R.id.main_fragment_container, fragment, CONTENT_FRAGMENT_TAG)
            .commit();
        // The sports feed gets the NEWS section, the schedule SCHEDULE and the roster TEAM; every
        // other screen hides the drop-downs and removes them.
        showSportsSpinners(fragmentID == FRAGMENT_ID_SPORTS_FEED || fragmentID == FRAGMENT_ID_SCHEDULE
            || fragmentID == FRAGMENT_ID_ROSTER, fragmentID == FRAGMENT_ID_SCHEDULE ? "SCHEDULE"
            : fragmentID == FRAGMENT_ID_ROSTER ? "TEAM" : "NEWS");
    }

    /**
     * The sports screens get the category and section drop-downs above their content, new for each
     * screen and set to its section (sectionStringId), so their first selection keeps this screen.
     */
    private void showSportsSpinners(boolean show, String sectionStringId)
    {
        findViewById(R.id.spinner_container).setVisibility(show ? View.VISIBLE : View.GONE);
        Fragment spinner = getSupportFragmentManager().findFragmentByTag(SPINNER_FRAGMENT_TAG);
        // Removing first keeps at most one drop-down fragment in the container.
        if (spinner != null)
            getSupportFragmentManager().beginTransaction().remove(spinner).commit();
        if (show)
        {
            SpinnerFragment sections = new SpinnerFragment();
            // Only the news section (false) leaves the chosen sport as it is.
            sections.setSportsSubCategory(getSectionTitle(sectionStringId, !"NEWS".equals(sectionStringId)));
            getSupportFragmentManager().beginTransaction()
                .add(R.id.spinner_container, sections, SPINNER_FRAGMENT_TAG)
                .commit();
        }
    }

    /**
     * The display title of the sports section with this string id (NEWS, SCHEDULE, TEAM), or null.
     * The schedule and the roster (needsSport) need a sport with that section: when the category
     * chosen last has none, the first of the user's sports that has it, else the first sport that
     * has it, is chosen in its place, so the drop-downs open on that section.
     */
    private String getSectionTitle(String stringId, boolean needsSport)
    {
        String saved = PreferencesManager.Instance.retrieveValue(String.class, "Settings",
            SpinnerFragment.PREF_LAST_CATEGORY_SELECTED, null);
        Categories sport = null;
        String title = null;
        ArrayList<Categories> categories = SportSelectionManager.Instance.getAllSportsCategoriesFromDb();
        // A missing category list, or a category without section JSON, contributes nothing, and
        // the title then stays null.
        for (Categories category : categories == null ? new ArrayList<Categories>() : categories)
        {
            SubCategories[] sections = TextUtils.isEmpty(category.getJson()) ? null
                : new Gson().fromJson(category.getJson(), SubCategories[].class);
            for (SubCategories section : sections == null ? new SubCategories[0] : sections)
            {
                // Strict > keeps the earlier category in list order when ranks are equal. Example:
                // saved "Baseball" has no SCHEDULE section, while "Soccer" (one of the user's
                // sports) and "Golf" do; Soccer ranks 1 against Golf's 0, so Soccer's title is
                // returned.
                if (stringId.equalsIgnoreCase(section.getStringId())
                    && (sport == null || getSportRank(category, saved) > getSportRank(sport, saved)))
                {
                    sport = category;
                    title = section.getDisplayTitle();
                }
            }
        }
        // Stored only for schedule and roster, and only when the winner is not already the saved
        // category, so the preferences point at the sport whose section was found.
        if (needsSport && sport != null && !sport.getDisplayTitle().equals(saved))
            selectSportsCategory(sport.getDisplayTitle());
        return title;
    }

    /** 2 for the category chosen last, 1 for one of the user's sports, else 0. */
    private static int getSportRank(Categories category, String saved)
    {
        return category.getDisplayTitle().equals(saved) ? 2 : category.isSelected() ? 1 : 0;
    }

    /**
     * A section picked in the drop-downs (its choice is already in the preferences): the news,
     * schedule or team section of the chosen sport replaces the content.
     */
    @Override
    public void onSpinnerClicked(String title, String nodeId, String feedName, int isApi)
    {
        // Any feed name other than SCHEDULE or TEAM, compared ignoring case, opens the sports
        // feed.
        int fragmentID = "SCHEDULE".equalsIgnoreCase(feedName) ? FRAGMENT_ID_SCHEDULE
            : "TEAM".equalsIgnoreCase(feedName) ? FRAGMENT_ID_ROSTER : FRAGMENT_ID_SPORTS_FEED;
        mCurrentFragmentID = fragmentID;
        setTitle(getFragmentTitleID(fragmentID));
        // The drop-downs stay in place, keeping the user's pick, and the new fragment gets no
        // intent extras.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.main_fragment_container, getFragmentFromID(fragmentID, getFragmentTitleID(fragmentID)),
                CONTENT_FRAGMENT_TAG)
            .commit();
    }

    /**
     * Stores the category with this display title as the selected one (as the sports drop-down
     * does), so the sports feed shows it. False when there is no such category.
     */
    private boolean selectSportsCategory(String displayTitle)
    {
        // A null or empty title, e.g. a sports link without a path segment, selects nothing.
        if (TextUtils.isEmpty(displayTitle))
            return false;

        ArrayList<Categories> categories = SportSelectionManager.Instance.getAllSportsCategoriesFromDb();
        if (categories == null)
            return false;

        for (Categories category : categories)
        {
            // Matching is exact and case-sensitive on the display title, and the first match wins.
            if (category != null && displayTitle.equals(category.getDisplayTitle()))
            {
                // The three keys are written together: the title, then its category id and its
                // category code as strings.
                PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                    SpinnerFragment.PREF_LAST_CATEGORY_SELECTED, category.getDisplayTitle());
                PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                    SpinnerFragment.PREF_SELECTED_CATEGORY_IDS, String.valueOf(category.getCategoryId()));
                PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                    SpinnerFragment.PREF_SELECTED_CATEGORY_CODE, String.valueOf(category.getCategoryCode()));
                return true;
            }
        }
        return false;
    }

    private int getFragmentTitleID(int fragmentID)
    {
        switch (fragmentID)
        {
            case FRAGMENT_ID_SOCIAL:
                return R.string.main_title_social;
            case FRAGMENT_ID_LISTEN_LIVE:
                return R.string.main_title_listen_live;
            case FRAGMENT_ID_SCHEDULE:
            case FRAGMENT_ID_SCHEDULE_LIST:
            case FRAGMENT_ID_EVENT_SCHEDULE_FEED:
                return R.string.main_title_schedule;
            case FRAGMENT_ID_FAVORITES:
                return R.string.main_title_favorites;
            case FRAGMENT_ID_WALLET:
                return R.string.main_title_wallet;
            case FRAGMENT_ID_ROSTER:
                return R.string.main_title_roster;
            case FRAGMENT_ID_SPORTS_FEED:
                return R.string.main_title_sports;
            case FRAGMENT_ID_CUISINE:
                return R.string.main_title_cuisine;
            case FRAGMENT_ID_MAP:
            case FRAGMENT_ID_MAP_WW:
                return R.string.main_title_map;
            case FRAGMENT_ID_EXHIBITORS:
                return R.string.main_title_exhibitors;
            case FRAGMENT_ID_EVENT_FEED_LIST:
            case FRAGMENT_ID_EVENT_LIST:
                return R.string.main_title_events;
            case FRAGMENT_ID_MY_PLANNER:
            case FRAGMENT_ID_MY_PLANNER_WINTER:
                return R.string.main_title_my_planner;
            // Home, news and any id without a title of its own show the home title.
            case FRAGMENT_ID_HOME:
            case FRAGMENT_ID_NEWS:
            default:
                return R.string.main_title_home;
        }
    }
}

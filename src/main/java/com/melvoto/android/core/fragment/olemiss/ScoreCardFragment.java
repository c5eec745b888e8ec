/*
 * Shows a sliding drawer of game score cards in a ViewPager and keeps them current from local
 * storage and periodic network polls. A background task merges V2 and V3 scoreboards, then saves
 * them with a default page index, while a CursorLoader reads the stored JSON rows back and builds
 * or refreshes the pager adapter. Once the first load finishes, a repeating timer fetches current
 * games and merges changed scores, states and seen flags into the adapter's list. It can open the
 * drawer for an unseen game, and it writes the result back on a new thread. A second timer redraws
 * the cards when the visible future game is within six hours of its start. The fragment also runs
 * a first-launch coach-mark tutorial and binds the live-audio service, asking for overlay
 * permission where the platform requires it.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.android.volley.Response;
import com.braunster.tutorialview.object.TutorialBuilder;
import com.braunster.tutorialview.object.TutorialIntentBuilder;
import com.braunster.tutorialview.view.TutorialView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.DateTimeHelper;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.adapter.olemiss.ScoreBoardPagerAdapter;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Data;
import com.melvoto.android.core.sal.olemiss.GameScoreList;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;
import com.melvoto.android.core.services.AudioStreamService;
import com.melvoto.android.core.utils.ListenLiveSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description This fragment contains Footer Score card.
 */
public class ScoreCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = ScoreCardFragment.class.getSimpleName();
    /**
     * 21,600,000 ms; futureGameStartTimer compares the time left before a future game's start
     * against this limit.
     */
    public static final long COUNT_DOWN_TIMER_LIMIT = 1000 * 60 * 60 * 6; // 6 hours
    /**
     * Action of the local broadcast sent from manageScoreBoardData each time a matched game's data
     * is replaced.
     */
    public static final String INTENT_SCOREBOARD_UPDATE = "scoreboard_update";
    private SlidingDrawer slidingDrawer;
    private ScoreBoardPagerAdapter mScoreBoardPagerAdapter;
    private ViewPager mViewPager;
    private String mStreamTitle, mStreamDetail;
    private ImageView mSlideView;
    private static final String FeedScreenCoachMark = "FeedScreenCoachMark";
    private TutorialView tutorialView;
    /**
     * Preferences key, in the Settings group, for the default page index that ScoreGetAsyncTask
     * stores and onLoadFinished reads once, when it first creates the adapter.
     */
    private final String PREF_SELECTED_INDEX = "selected_index";
    /**
     * Request code that ties the tutorial activity's result back to onActivityResult, which then
     * marks the coach mark as shown.
     */
    private static final int TUTORIAL_REQUEST = 1991;
    /**
     * Set by ScoreGetAsyncTask from whether each source returned games. The current-game timer
     * polls the V2-then-V3 chain when the first is set, and V3 alone when only the second is.
     */
    private boolean isCurrentGameRequiredV2 = false, isCurrentGameRequiredV3 = false;
    private boolean isShowingerrorDlg;
    private ImageView loadingImageView;
    /**
     * Set only in onLoadFinished after the adapter exists. The current-game timer does nothing
     * until then, which keeps manageScoreBoardData from running without an adapter.
     */
    private boolean isScoreboardLoaded = false;
    /**
     * Stream address handed to the audio service in initializeAudioStream; set through
     * setListenLiveURL.
     */
    private String listenLiveURL;
    private Timer mSecondsUpdateTimer;
    /**
     * Created in futureGameStartTimer, and cancelled either by its own task or in onStop.
     */
    private Timer mFutureGameTimer;
    private Timer mCurrentGameUpdateTimer;
    /**
     * Game on the selected page, set in onPageSelected. The drawer listeners tag their analytics
     * events with its sport type and skip those events while it is null.
     */
    private Games game;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.scoreboard_dropdown_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create audio service intent to maintain audio service
        ListenLiveSingleton.getInstance().audioServiceIntent = new Intent(getActivity(), AudioStreamService.class);

        loadingImageView = (ImageView) getView().findViewById(R.id.loading_imageview);
        slidingDrawer = (SlidingDrawer) getView().findViewById(R.id.slidingDrawer);
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        tutorialView = (TutorialView) getView().findViewById(R.id.tutorial_view);
        mSlideView = (ImageView) getView().findViewById(R.id.imageView);

        // Create loader to fetch score card data
        LoaderManager loaderMgr = getActivity()
                .getSupportLoaderManager();
        // The same LoaderID is used for the provider URI in onCreateLoader. On first init this
        // leads to onLoadFinished with whatever scoreboard rows the provider holds.
        loaderMgr.initLoader(StatsBaseFragment.LoaderID.ScoreBoard.getValue(), null, this);

        // Refreshes the stored scoreboard in the background; see ScoreGetAsyncTask.
        getScoreBoard();

        // Startup tasks run here only when the coach mark was already shown. Otherwise
        // showOverlayTutorial queues the tutorial, and onActivityResult runs the tasks once the
        // tutorial returns.
        if(showOverlayTutorial())
            doRequiredStartupTasks();

        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                // Toggled with the drawer state; the close listener sets it back to false.
                slidingDrawer.setClickable(true);
                // Each opening starts a fresh background fetch of the scoreboard.
                getScoreBoard();

                // Both analytics events are sent only when config enables analytics. The Google
                // event also needs a selected game with a sport type.
                if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                    Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                    map.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_SCOREBOARD.toString());
                    AnalyticsManager.Instance.recordFlurryAnalytics(
                            AnalyticsEvent.mobile_apps.toString(), map);

                    if ((game != null) && (game.getSportType() != null)) {
                        AnalyticsManager.Instance.trackGoogleEvent("Scoreboard", "Expand", " Tap to open up scoreboard", 0, game.getSportType());
                    }
                }
            }
        });

        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                    if ((game != null) && (game.getSportType() != null)) {
                        AnalyticsManager.Instance.trackGoogleEvent("Scoreboard", "Collapse", " Tap to close the scoreboard", 0, game.getSportType());
                    }
                }
                slidingDrawer.setClickable(false);
            }
        });


        setPageChangeListener();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Rows come back in descending sort_order, that is in the saved order; the adapter then
        // reverses them, also when the games' own sort orders are equal.
        return new CursorLoader(getActivity(), TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard), null, null, null, "sort_order DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves the pager and the loading image as they are.
        if(cursor!=null && cursor.getCount()>0){
            ArrayList<Games> games = new ArrayList<>();
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                // Each row holds one game as JSON in its json column. Every row is parsed with a
                // new Gson instance.
                String json = cursor.getString(cursor.getColumnIndex("json"));
                Gson gson = new Gson();
                Games game = gson.fromJson(json, Games.class);
                games.add(game);
                cursor.moveToNext();
            }

            if(mScoreBoardPagerAdapter == null) {
                mScoreBoardPagerAdapter = new ScoreBoardPagerAdapter(getActivity(), games,this);
                mViewPager.setAdapter(mScoreBoardPagerAdapter);
                // The stored index counts from the other end of the list, so it is mirrored. With
                // 5 games and a stored index of 1, the pager opens on item 5 - 1 - 1 = 3; an index
                // of 0 opens the last item.
                int index = PreferencesManager.Instance.retrieveValue(Integer.class, "Settings", PREF_SELECTED_INDEX, 0);
                mViewPager.setCurrentItem(games.size()-index-1);
            }
            else{
                // Later loads reuse the adapter and hand it the new list, without applying the
                // stored index again.
                mScoreBoardPagerAdapter.updateScoreboard(games);

            }

            // Unblocks the current-game timer; see isScoreboardLoaded.
            isScoreboardLoaded = true;
            loadingImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private boolean showOverlayTutorial(){
        // The preference becomes true once the tutorial has returned a result. The default of
        // false means the tutorial has not been shown yet.
        boolean showCoachMark = PreferencesManager.Instance.retrieveValue(Boolean.class, "Settings", FeedScreenCoachMark, false);
        if (!showCoachMark) {
            // The delayed run checks the activity again because it may have finished during the
            // 300 ms wait.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()!=null && !getActivity().isFinishing())
                        initOverlayTutorial();
                }
            }, 300);
        }
        // Returns the value read before scheduling, so it is false on the first run even though
        // the tutorial is queued.
        return showCoachMark;
    }

    private void initOverlayTutorial() {
        TutorialIntentBuilder builder = new TutorialIntentBuilder(getActivity());
        builder.changeSystemUiColor(true);

        TutorialBuilder tBuilder = new TutorialBuilder();
        tBuilder
                .setViewToSurround(mSlideView)
                .setBackgroundColor(getResources().getColor(R.color.showcase_bg_color))
                .setTutorialTextColor(getResources().getColor(R.color.showcase_textColor))
                .setTutorialInfoLayoutId(R.layout.showcase_discription_text)
                .setTutorialInfoTextPosition(3);
        builder.setTutorial(tBuilder.build());


        // This field starts as true and is not reassigned here, so the tutorial's result reaches
        // onActivityResult under TUTORIAL_REQUEST.
        if (startTutorialForResult) {
            startActivityForResult(builder.getIntent(), TUTORIAL_REQUEST);
        } else {
            startActivity(builder.getIntent());
        }
        // Both directions of the activity switch use R.anim.dummy.
        getActivity().overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    private boolean startTutorialForResult = true;

    private void getScoreBoard(){

        // A new task instance is created on each call because an AsyncTask can execute only once.
        new ScoreGetAsyncTask().execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, so backing out of the tutorial also marks it as shown and runs
        // the startup tasks.
        if(requestCode == TUTORIAL_REQUEST) {
            PreferencesManager.Instance.storeKeyValue(Boolean.class, "Settings", FeedScreenCoachMark, true);
            doRequiredStartupTasks();
        }

        // This code is reached only after registerToLiveAudio opens the overlay settings screen,
        // which it does only on Android M and later, where Settings.canDrawOverlays exists. The
        // audio icon is interactive only if the permission was granted.
        if(requestCode == DRAW_PERMISSION_INTENT_CODE){
            if (android.provider.Settings.canDrawOverlays(getActivity()))
                initializeAudioStream(true);
            else
                initializeAudioStream(false);
        }
    }

    public void onBackPressed() {
        // An open tutorial takes the back press first; otherwise the whole host activity finishes.
        if(tutorialView.isShowing())
            tutorialView.closeTutorial();
        else{
            getActivity().finish();
        }
    }

    /**
     * @return true if slide is open so it was closed and false if the slide was close an no animation was made
     */
    public boolean closeScoreboardDrawer() {
        // If it already open we will close it
        if(slidingDrawer.isOpened()) {
            slidingDrawer.close();
            return true;
        }

        return false;
    }



    private void getCurrentScoreBoardV2(){

        // The listener ignores results, so a failed fetch leaves the cards unchanged until the
        // next timer tick.
        final OperationListener listener = new OperationListener() {
            @Override
            public void onOperationComplete(int resultVal, String resultDesc) {
            }
        };
        Response.Listener<GameScoreList> responseListener = new Response.Listener<GameScoreList>() {
            @Override
            public void onResponse(final GameScoreList scoreList) {
                // A successful V2 reply is not applied directly. Its data is passed on so that the
                // V3 current game can be appended before merging.
                if(scoreList!=null && scoreList.getIsSuccess()){
                    // Fetch the current game and merge it with these games
                    getCurrentScoreBoardV3(scoreList.getData());
                }else{
                    listener.onOperationComplete(12, "Failed to get current scoreboard data");
                }
            }
        };

        ScoreBoardManager.Instance.getCurrentSportsScoreboard(listener,responseListener);
    }

    private void getCurrentScoreBoardV3(final Data v2Response){

        // As in the V2 step, failures only reach a listener that ignores them.
        final OperationListener listener = new OperationListener() {
            @Override
            public void onOperationComplete(int resultVal, String resultDesc) {
            }
        };
        Response.Listener<GameDataBaseV3> responseListener = new Response.Listener<GameDataBaseV3>() {
            @Override
            public void onResponse(final GameDataBaseV3 res) {
                // Nothing is merged once the fragment is detached, because getActivity returns
                // null then.
                if (res != null && res.isSuccess() && getActivity() !=null) {
                    ArrayList<Games> games = new ArrayList<>();

                    // v2Response is null when the timer calls this for V3 alone, so only the
                    // converted current game is merged.
                    if(v2Response != null && v2Response.getGames() != null){
                        games.addAll(v2Response.getGames());
                    }
                    if (res != null && res.getData() != null) {
                        // The V3 schedule entry is converted into the Games type, so both sources
                        // merge through one path.
                        games.add(ScoreBoardManager.Instance.convertScheduleCurrentGameToGameObj(res.getData()));
                    }

                    manageScoreBoardData(games);

                }else{
                    listener.onOperationComplete(12, "Failed to get current scoreboard data");
                }
            }
        };

        ScoreBoardManager.Instance.getCurrentSportsScoreboardV3(listener,responseListener);
    }

    /**
     * Merges freshly fetched games into the adapter's list by id, so the adapter must already
     * exist. A matched game replaces its entry when any compared field differs, and a game with no
     * match is appended. The whole incoming list is then written to storage on a worker thread.
     */
    private void manageScoreBoardData(final ArrayList<Games> respGames){

        final ArrayList<Games> currentGames;
        // A null or empty reply returns without touching the adapter or storage.
        if(respGames!=null && respGames.size()>0){
            currentGames = respGames;

            if(currentGames != null) {

                ArrayList<Games> adapterGames = mScoreBoardPagerAdapter.getGames();

                if(adapterGames != null) {
                    for (int i = 0; i < currentGames.size(); i++) {
                        // The flags are reset for each incoming game.
                        boolean isGameExist = false, isGameDataChanges = false, isGamePositionChanged = false;

                        // Ids are compared ignoring case, and empty ids never match, so an
                        // incoming game without an id is always appended as new.
                        for (int j = 0; j < adapterGames.size(); j++) {

                            // If both ids are same
                            if (!TextUtils.isEmpty(currentGames.get(i).getId()) && !TextUtils.isEmpty(adapterGames.get(j).getId()) && currentGames.get(i).getId().equalsIgnoreCase(adapterGames.get(j).getId())) {

                                // Set as game exists
                                isGameExist = true;
                                // Keep the seen status of the game already shown in the adapter
                                currentGames.get(i).setSeen(adapterGames.get(j).isSeen());

                                // Check whether the game state has changed
                                if(!isEqual(currentGames.get(i).getGameState(), adapterGames.get(j).getGameState())){
                                    // The field checks below only ever raise this flag and never
                                    // clear it, so a single difference is enough to replace the
                                    // entry.
                                    isGameDataChanges = true;
                                }
                                // If current game state is not changed, than by default it will be considered as already set the seen status.
                                else{
                                    // With the state unchanged, any entry after the first takes
                                    // the seen flag of the first incoming game, replacing the
                                    // value just copied from the adapter.
                                    if(i != 0)
                                        currentGames.get(i).setSeen(currentGames.get(0).isSeen());
                                }

                                // Check the Period(1st Qtr/Half Time/2nd Qtr)
                                if(!isEqual(currentGames.get(i).getPeriod(), adapterGames.get(j).getPeriod())){
                                    isGameDataChanges = true;
                                }

                                // Check the Period Time Left (e.g. 14:31 left in 2nd Qtr)
                                if(!isEqual(currentGames.get(i).getPeriodTime(), adapterGames.get(j).getPeriodTime())){
                                    isGameDataChanges = true;
                                }

                                // Check start time (e.g. if some time is updated in API than it should be in the POJO)
                                if(!isEqual(currentGames.get(i).getStartTime(), adapterGames.get(j).getStartTime())){
                                    isGameDataChanges = true;
                                }

                                // Check the record of the Home Team(e.g. 3-5)
                                if(currentGames.get(i).getHomeTeam() != null && adapterGames.get(j).getHomeTeam() != null) {
                                    // The team checks run only when both sides have that team; a
                                    // team missing on one side does not count as a change.
                                    if(!isEqual(currentGames.get(i).getHomeTeam().getWLRecord(), adapterGames.get(j).getHomeTeam().getWLRecord())){
                                        isGameDataChanges = true;
                                    }

                                    // Check the home team score e.g. (RCB:40). We only check the score not the name. As it we store when sync happens
                                    if(!isEqual(currentGames.get(i).getHomeTeam().getScore(), adapterGames.get(j).getHomeTeam().getScore())){
                                        isGameDataChanges = true;
                                    }

                                }

                                // Check the score and record of the Visitor Team
                                if(currentGames.get(i).getVisTeam() != null && adapterGames.get(j).getVisTeam() != null) {
                                    // Check the visitor team score e.g. (CSK:30). We only check the score not the name. As it we store when sync happens
                                    if(!isEqual(currentGames.get(i).getVisTeam().getScore(), adapterGames.get(j).getVisTeam().getScore())){
                                        isGameDataChanges = true;
                                    }

                                    if(!isEqual(currentGames.get(i).getVisTeam().getWLRecord(), adapterGames.get(j).getVisTeam().getWLRecord())){
                                        isGameDataChanges = true;
                                    }
                                }

                                // If the game has not been seen yet, mark it as seen and open the slider
                                if(!currentGames.get(i).isSeen() && !slidingDrawer.isOpened()){
                                    // This runs only while the drawer is closed. The game is
                                    // marked seen in both lists and the drawer is opened for it.
                                    adapterGames.get(j).setSeen(true);
                                    currentGames.get(i).setSeen(true);
                                    slidingDrawer.open();
                                    // The pager position must change if the game state changed
                                    if(!TextUtils.isEmpty(currentGames.get(i).getGameState()) && !TextUtils.isEmpty(adapterGames.get(j).getGameState())
                                            && !currentGames.get(i).getGameState().equalsIgnoreCase(adapterGames.get(j).getGameState())){
                                        // The pager moves only on a real state change; an empty
                                        // state on either side counts as no change.
                                        isGamePositionChanged = true;
                                    }else{
                                        // This also resets a value set by an earlier matching
                                        // entry for the same incoming game.
                                        isGamePositionChanged = false;
                                    }
                                }

                                // Now replace the old game data with new data
                                if(isGameDataChanges){
                                    // 1. Remove the old game object from the list
                                    adapterGames.remove(j);
                                    // 2 Add new game object in the list
                                    adapterGames.add(j,currentGames.get(i));

                                    // Move the pager to the updated game
                                    if(isGamePositionChanged){
                                        // The adapter's list is already in pager order.
                                        mViewPager.setCurrentItem(adapterGames.indexOf(currentGames.get(i)));
                                    }

                                    // Update list with updated object
                                    sortAndUpdateAdapter(mScoreBoardPagerAdapter, adapterGames);

                                    // sortAndUpdateAdapter has just reversed adapterGames in
                                    // place, so the loop over j continues in the reversed order.
                                    // The broadcast needs a context and is skipped once the
                                    // fragment is detached.
                                    if(getActivity()!=null)
                                    {
                                        // Broadcast that the scoreboard was updated
                                     LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ScoreCardFragment.INTENT_SCOREBOARD_UPDATE));
                                     }

                                }

                            }
                        }

                        // Check to ensure that if different game exists than add it also in the adapter
                        if(!isGameExist){
                            // Add item at the end
                            adapterGames.add(currentGames.get(i));
                            // Update list with updated object
                            sortAndUpdateAdapter(mScoreBoardPagerAdapter, adapterGames);
                        }


                    }
                }
                // Finally update the storage with updated score records
                new Thread(){
                    // Writes the incoming list, with the seen flags set above, off the main
                    // thread. The thread is not joined, so the next timer tick may begin before
                    // the write ends.
                    public void run(){
                        ScoreBoardManager.Instance.updateScoreToDb(currentGames);
                    }
                }.start();
            }
        }
    }

    /**
     * Case-insensitive string equality in which null and empty count as the same value.
     * isEqual(null, "") and isEqual("Final", "FINAL") are true, and isEqual("", "0") is false. The
     * middle test returns false when exactly one side is empty, so equalsIgnoreCase is reached
     * only with both sides non-empty.
     */
    private boolean isEqual(String str1, String str2){
        return (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) ||
                ((((!TextUtils.isEmpty(str1)) && (TextUtils.isEmpty(str2)) ) || ((TextUtils.isEmpty(str1)) && (!TextUtils.isEmpty(str2)) ) )? false : str1.equalsIgnoreCase(str2));
    }


    /**
     * Update the adapter with the given list
     * @param adapter
     * @param listToSort
     */
    private void sortAndUpdateAdapter(final ScoreBoardPagerAdapter adapter, ArrayList<Games> listToSort){
        // The list is in pager order; updateScoreboard sorts and reverses the saved order
        Collections.reverse(listToSort);
        // Collections.reverse works in place, so the caller's list object is left reversed after
        // this call.
        adapter.updateScoreboard(listToSort);
    }

    /**
     * Restarts the repeating current-game poll. Any earlier timer is cancelled first, so calling
     * this on every onResume leaves one poll timer.
     */
    private void updateCurrentGameTimer(){
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks before the first load do nothing. The fetch itself is started on the UI
                // thread.
                if(isScoreboardLoaded){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // V2 takes precedence because its chain appends the V3 current game
                            // anyway; with neither flag set, nothing is fetched.
                            if(isCurrentGameRequiredV2){
                                getCurrentScoreBoardV2();
                            }else if(isCurrentGameRequiredV3){
                                getCurrentScoreBoardV3(null);
                            }
                        }
                    });
                }

            }
        };
        if (mCurrentGameUpdateTimer != null) {
            mCurrentGameUpdateTimer.cancel();
            mCurrentGameUpdateTimer = null;
        }

        if (mCurrentGameUpdateTimer == null) {
            mCurrentGameUpdateTimer = new Timer();
        }
        // The resource value is in seconds, and values of zero or below fall back to 10. With a
        // resource of 30, the first run comes after 1 s and then every 30,000 ms.
        int intervalInSeconds = getContext().getResources().getInteger(R.integer.score_board_update_interval);
        if(intervalInSeconds <= 0){
            intervalInSeconds = 10;
        }

       mCurrentGameUpdateTimer.schedule(timerTask, 1000, intervalInSeconds * 1000);
    }

    /**
     * Checks every 10 s, starting after 10 s, whether the game on the visible page is near its
     * start. Once a future game is within COUNT_DOWN_TIMER_LIMIT, it redraws the cards once and
     * cancels itself; onResume creates the timer again.
     */
    private void futureGameStartTimer(){
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(mScoreBoardPagerAdapter != null){
                    Games game = mScoreBoardPagerAdapter.getItemAtIndex(mViewPager.getCurrentItem());

                    if(game != null){
                        try{
                            // valueOf throws for a null or unknown state name. The catch below
                            // absorbs that, so such a game is skipped on this tick.
                            ScoreBoardManager.GameStatus gameStatus = ScoreBoardManager.GameStatus.valueOf(game.getGameState());
                            if(gameStatus == ScoreBoardManager.GameStatus.FUTURE){
                                Date date = DateTimeHelper.getDate(game.getStartTime());
                                if(date != null) {
                                    long milliseconds = date.getTime();
                                    // Example: a start 5 hours away gives 18,000,000 ms, within
                                    // the 21,600,000 ms limit, so the cards redraw. A start 7
                                    // hours away waits for a later tick, and a start already past
                                    // does nothing.
                                    long timeDiff = milliseconds - DateTimeHelper.getRightNowTime();
                                    if(timeDiff > 0) {
                                        if (timeDiff <= COUNT_DOWN_TIMER_LIMIT) { // Less than 6 hours to start the game
                                            notifyAdapterInMainThread();
                                            // Cancelling from inside its own task stops later
                                            // ticks. The field is cleared so that
                                            // futureGameStartTimer builds a new timer next time.
                                            if (mFutureGameTimer != null) {
                                                mFutureGameTimer.cancel();
                                                mFutureGameTimer = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Only a missing timer is recreated; an existing one receives this task in addition to any
        // it already holds.
        if (mFutureGameTimer == null) {
            mFutureGameTimer = new Timer();
        }

        mFutureGameTimer.schedule(timerTask, 10000, 10*1000);

    }

    /**
     * Posts the redraw to the UI thread, which lets timer tasks call it. It does nothing while
     * detached or before the adapter exists.
     */
    public void notifyAdapterInMainThread(){
        if(getActivity() != null){
            if(mScoreBoardPagerAdapter != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mScoreBoardPagerAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onStop, so it reacts only while the fragment is
     * started.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean playAndPauseCase = intent.getBooleanExtra("com.symenix.audioservice.action.play_and_pause_case", false);

            // Not a play/pause request: stop and unbind the audio service
            if (!playAndPauseCase) {
                // Stopping and unbinding need both the intent and the connection kept in
                // ListenLiveSingleton. Exceptions from either call are ignored.
                if (ListenLiveSingleton.getInstance().audioServiceIntent != null && ListenLiveSingleton.getInstance().audioServiceConnection != null) {
                    try {
                        CoreApplication.getInstance().stopService(ListenLiveSingleton.getInstance().audioServiceIntent);
                        CoreApplication.getInstance().unbindService(ListenLiveSingleton.getInstance().audioServiceConnection);
                    } catch (Exception e) {

                    }
                }

                // Reset the audioService in the application
                if (CoreApplication.getInstance().audioService != null) {
                    // The application's service reference is cleared whether or not the stop
                    // succeeded.
                    CoreApplication.getInstance().audioService = null;
                }
            }

            // The cards are redrawn after every processed request, as long as the adapter holds
            // games.
            if (mScoreBoardPagerAdapter != null && mScoreBoardPagerAdapter.getGames().size() > 0) {
                mScoreBoardPagerAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onStop() {
        // Unregistered through the application context, matching the registration in onResume.
        LocalBroadcastManager.getInstance(CoreApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        super.onStop();

        // Only the future-game timer stops here. The current-game timer keeps running until
        // onDestroy cancels it or the next onResume replaces it.
        if (mFutureGameTimer != null) {
            mFutureGameTimer.cancel();
            mFutureGameTimer = null;
        }

        // The adapter runs a timer of its own, which is stopped here.
        if (mScoreBoardPagerAdapter != null) {
            mScoreBoardPagerAdapter.stopTimer();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both timers start on every resume, possibly before onLoadFinished has run; the
        // isScoreboardLoaded check in the current-game task covers that case.
        futureGameStartTimer();
        updateCurrentGameTimer();
        if (mScoreBoardPagerAdapter != null) {
            mScoreBoardPagerAdapter.notifyDataSetChanged();
        }

        // Listens for the audio service's processed-request action; see mMessageReceiver.
        LocalBroadcastManager.getInstance(CoreApplication.getInstance()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.symenix.audioservice.action.REQUEST_PROCESSED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current-game timer outlives onStop, so it is cancelled here.
        if(mCurrentGameUpdateTimer != null){
            mCurrentGameUpdateTimer.cancel();
            mCurrentGameUpdateTimer = null;
        }
    }

    /**
     * Rebuilds the stored scoreboard off the main thread. It gathers V2 games when config enables
     * them, plus V3 football games, and sets the flags that choose the poll path. It carries seen
     * flags over for live games, then stores the default index and saves the list. It does not
     * touch the UI; onLoadFinished builds the pager from the provider's rows.
     */
    private class ScoreGetAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... inout) {

            ArrayList<Games> games;
            ArrayList<Games> scoreBoardV2List = null;
            if(Config.Instance.getConfigBoolVal(ConfigValue.V2ScoreSupported)){
                scoreBoardV2List = ScoreBoardManager.Instance.getScoreBoard();
            }
            ArrayList<Games> scoreBoardV3List = ScoreBoardManager.Instance.getFootballScores();
            ArrayList<Games> dataList = new ArrayList<>();
            if(scoreBoardV2List != null && scoreBoardV2List.size() > 0){
                dataList.addAll(scoreBoardV2List);
                // These flags are written on this worker thread and read by the timer's UI-thread
                // runnable.
                isCurrentGameRequiredV2 = true;
            }else{
                isCurrentGameRequiredV2 = false;
            }

            if(scoreBoardV3List != null && scoreBoardV3List.size() > 0){
                dataList.addAll(scoreBoardV3List);
                isCurrentGameRequiredV3 = true;
            }else{
                isCurrentGameRequiredV3 = false;
            }

            // Sort the scoreboard
            dataList = ScoreBoardManager.Instance.sortScorecard(dataList);
            dataList = ScoreBoardManager.Instance.sortScorecard(dataList);
            // The adapter's current list supplies the seen flags. On the first run there is no
            // adapter, so nothing is carried over.
            if(mScoreBoardPagerAdapter!=null)
                games = mScoreBoardPagerAdapter.getGames();
            else
                games= null;

            // Keep the seen status of games that were already live
            if(games != null) {
                // Only games in the CURRENT state pass on their seen flag, matched to new games by
                // id ignoring case. Other new games keep the seen flag the fetch produced.
                for (int i = 0; i < games.size(); i++) {
                    // Compared by name, so a null or unknown state counts as not current.
                    if(ScoreBoardManager.GameStatus.CURRENT.getValue().equals(games.get(i).getGameState())){
                        for (int j = 0; j < dataList.size(); j++) {
                            if (!TextUtils.isEmpty(dataList.get(j).getId())  && !TextUtils.isEmpty(games.get(i).getId()) && dataList.get(j).getId().equalsIgnoreCase(games.get(i).getId())) {
                                dataList.get(j).setSeen(games.get(i).isSeen());
                            }
                        }
                    }

                }
            }

            // The index is computed on the final sorted list. onLoadFinished mirrors it against
            // the list size when it first builds the adapter.
            PreferencesManager.Instance.storeKeyValue(Integer.class, "Settings", PREF_SELECTED_INDEX, ScoreBoardManager.Instance.getDefaultIndex(dataList));
            // The list is saved after its seen flags have been carried over.
            ScoreBoardManager.Instance.saveScoreToDb(dataList);
            return null;
        }


    }

    /**
     * The host activity must be a MainActivity, or the cast fails.
     */
    private void doRequiredStartupTasks() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).doStartupTask();
        }
    }

    private void setPageChangeListener(){
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in the field, whose sport tags the drawer's open and close events
                game = mScoreBoardPagerAdapter.getItemAtIndex(mViewPager.getCurrentItem());

                // If drawer is open than only we will set the seen status of the game.
                // Else no need to update the status of the game as we want the auto open
                if(slidingDrawer != null && slidingDrawer.isOpened()
                        && game != null && !TextUtils.isEmpty(game.getGameState()) && ScoreBoardManager.GameStatus.CURRENT.getValue().equals(game.getGameState())){
                    // Only the first visit to a live game while the drawer is open marks it seen,
                    // saves that by id and redraws. While the drawer is closed the game stays
                    // unseen, so manageScoreBoardData can still open the drawer for it.
                    if(!game.isSeen()){
                        game.setSeen(true);
                        ScoreBoardManager.Instance.updateSeenStatusOfCurrentGame(game.getId());
                        notifyAdapterInMainThread();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows a fixed network-error dialog with no listener. It needs an attached activity, since
     * both getString and the dialog use it.
     */
    public void networkErrorDialog(){
        int title = R.string.startup_network_error_title;
        String msg = getString(R.string.startup_network_error);

        ErrorDialog errorDlg = new ErrorDialog(getActivity(),null);
        errorDlg.setValues(title,msg);
        errorDlg.show();
    }

    public void setListenLiveURL(String url) {
        listenLiveURL = url;
    }

    /**
     * Only stored; initializeAudioStream uses the stream_name resource and an empty detail.
     */
    public void setStreamTitle(String title, String detail) {
        mStreamTitle = title;
        mStreamDetail = detail;
    }

    /**
     * Creates the service connection kept in ListenLiveSingleton, then starts and binds the audio
     * service. It must follow onActivityCreated, which creates the service intent that
     * bindLiveAudioService sets an action on.
     */
    public void registerToLiveAudio() {
        ListenLiveSingleton.getInstance().audioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AudioStreamService.AudioStreamServiceBinder binder = (AudioStreamService.AudioStreamServiceBinder) service;
                CoreApplication.getInstance().audioService = binder.getService();

                // From Android M onward the overlay permission is requested before the stream
                // starts. The stream is then set up from onActivityResult, interactive only if the
                // user granted the permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!android.provider.Settings.canDrawOverlays(getActivity())) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(intent, DRAW_PERMISSION_INTENT_CODE);
                    } else {
                        initializeAudioStream(true);
                    }
                } else {
                    initializeAudioStream(true);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so that the application no longer holds a disconnected service.
                CoreApplication.getInstance().audioService = null;
            }
        };
        bindLiveAudioService();
    }

    private void bindLiveAudioService() {
        // Calling startService before bindService keeps the service running after it is unbound.
        // Both calls go through the application context, so they do not depend on this fragment's
        // activity.
        ListenLiveSingleton.getInstance().audioServiceIntent.setAction("com.symenix.audioservice.action.startforeground");
        CoreApplication.getInstance().startService(ListenLiveSingleton.getInstance().audioServiceIntent);
        CoreApplication.getInstance().bindService(ListenLiveSingleton.getInstance().audioServiceIntent,
                ListenLiveSingleton.getInstance().audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Request code matched in onActivityResult for the overlay-permission settings screen.
     */
    final int DRAW_PERMISSION_INTENT_CODE = 4280;

    /**
     * Needs CoreApplication's audioService, which onServiceConnected sets. The flag records
     * whether the overlay permission was available.
     */
    private void initializeAudioStream(boolean isInteractive) {
        CoreApplication.getInstance().audioService.setAudioStreamURL(listenLiveURL, CoreApplication.getInstance());
        CoreApplication.getInstance().audioService.setAudioStreamTitles(getResources().getString(R.string.stream_name), "");
        CoreApplication.getInstance().audioService.isAudioIconInteractive = isInteractive;
        CoreApplication.getInstance().audioService.initAudioStream();
    }

}

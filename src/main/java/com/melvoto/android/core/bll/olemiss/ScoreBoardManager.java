/*
 * Fetches scoreboard and schedule data from a stats service, turns schedule blocks into lists of
 * Games, and stores those games in a content provider table. Each fetch method builds a URL from a
 * string resource and the configured StatSvcUrl base, then posts the request with ServiceHelper
 * and hands the result to the caller's listeners. getScoreBoard and getFootballScores wrap those
 * asynchronous calls with a CountDownLatch, so the calling thread blocks until the response
 * listener or the error listener counts the latch down. saveScoreToDb replaces the whole table,
 * updateScoreToDb rewrites rows matched by id, and updateSeenStatusOfCurrentGame flags one row on
 * a background thread.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.olemiss.GameData;
import com.melvoto.android.core.sal.olemiss.GameScoreList;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Schedule;
import com.melvoto.android.core.sal.olemiss.ScheduleBlockData;
import com.melvoto.android.core.sal.olemiss.Team;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

public enum ScoreBoardManager {

    /**
     * The single constant gives callers one shared instance, and it keeps no mutable fields of its
     * own.
     */
    Instance;
    private static final String TAG = ScoreBoardManager.class.getName();

    /**
     * These names are written to the game_state column. The save methods read them back with
     * valueOf, which is case-sensitive and throws IllegalArgumentException for any other string,
     * or NullPointerException for null, while getDefaultIndex compares them ignoring case.
     */
    public enum GameStatus {

        PAST("PAST"),
        CURRENT("CURRENT"),
        FUTURE("FUTURE");
        private String value;

        GameStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void getAllSportsScoreboard(OperationListener opListener,
                                       Response.Listener<GameScoreList> respListener) {

        // The "%s" is prepended to the resource text, so the service base URL always comes first
        // and is the only format argument supplied.
        String url = String.format("%s" + CoreApplication.getInstance().getString(R.string.scorecard_url),
                Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl));
        try {
            // A MalformedURLException from either call is caught here and only printed, and no
            // listener is called from this method in that case.
            ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
            ServiceHelper.invokePostAPI(url, true, null, null, GameScoreList.class, respListener,
                    ServiceHelper.getErrorListener(opListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    public void getAllSportsScoreboardV3(OperationListener opListener,
                                         Response.Listener<ScheduleBlockData> respListener) {

        // This resource is formatted with three arguments in order: the base URL, the literal
        // "cfb" and Boolean false.
        String url = String.format(CoreApplication.getInstance().getString(R.string.schedule_url_v3),
                Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl),
                "cfb", Boolean.valueOf(false));

        try {
            ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
            ServiceHelper.invokePostAPI(url, true, null, null, ScheduleBlockData.class, respListener,
                    ServiceHelper.getErrorListener(opListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    public void getCurrentSportsScoreboard(OperationListener opListener,
                                           Response.Listener<GameScoreList> respListener) {

        String url = String.format(CoreApplication.getInstance().getString(R.string.current_scorecard_url),
                Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl));
        try {
            ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
            ServiceHelper.invokePostAPI(url, true, null, null, GameScoreList.class, respListener,
                    ServiceHelper.getErrorListener(opListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    public void getCurrentSportsScoreboardV3(OperationListener opListener,
                                             Response.Listener<GameDataBaseV3> respListener) {

        // This resource takes two arguments: the base URL and the literal "cfb".
        String url = String.format(CoreApplication.getInstance().getString(R.string.current_scorecard_url_v3),
                Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl),
                "cfb");
        try {
            ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
            ServiceHelper.invokePostAPI(url, true, null, null, GameDataBaseV3.class, respListener,
                    ServiceHelper.getErrorListener(opListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     * Does nothing but log a warning when the list is null or empty, so an empty response never
     * clears the stored scoreboard.
     */
    public void saveScoreToDb(ArrayList<Games> scores) {
        if (scores != null && scores.size() > 0) {
            // Create an array of content values to insert MULTIPLE ROWS AT ONCE
            ContentValues[] sportsContent = new ContentValues[scores.size()];
            for (int i = 0; i < scores.size(); i++) {
                Games aScoreData = scores.get(i);
                // Each game is serialized whole with Gson, so the json column holds the full
                // object and the other columns are only the fields used for querying and ordering.
                String json = new Gson().toJson(aScoreData, Games.class);
                aScoreData.setJson(json);

                sportsContent[i] = new ContentValues();
                sportsContent[i].put("id", aScoreData.getId());
                sportsContent[i].put("game_state", aScoreData.getGameState());
                sportsContent[i].put("sport_type", aScoreData.getSportType());
                sportsContent[i].put("start_time", aScoreData.getStartTime());
                // sort_order counts down from the end of the list. For three games, index 0 gets
                // 2, index 1 gets 1 and index 2 gets 0, so an ascending sort on this column
                // reverses the saved order.
                sportsContent[i].put("sort_order", sportsContent.length - i - 1);

                // seen_status is written only for the CURRENT game, so PAST and FUTURE rows get no
                // value for it from this method.
                if (ScoreBoardManager.GameStatus.valueOf(aScoreData.getGameState()) == ScoreBoardManager.GameStatus.CURRENT) {
                    sportsContent[i].put("seen_status", aScoreData.isSeen() ? 1 : 0);
                }

                sportsContent[i].put("json", aScoreData.getJson());
            }

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

            // Delete all rows, then insert
            int deletedRows = resolver.delete(uri, null, null);
            Log.d(TAG, "saveScoreToDb(): Number of deleted rows are " + deletedRows);


            int createdRows = resolver.bulkInsert(uri, sportsContent);
            Log.d(TAG, "saveScoreToDb(): Number of Newly created rows are " + createdRows);
        } else {
            Log.w(TAG, "saveScoreToDb(): Score board is empty or null");
        }
    }

    //Update previous records method
    public void updateScoreToDb(ArrayList<Games> scores) {
        if (scores != null && scores.size() > 0) {
            ContentValues[] sportsContent = new ContentValues[scores.size()];
            int rowUpdated = 0;

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

            for (int i = 0; i < scores.size(); i++) {
                Games aScoreData = scores.get(i);
                String json = new Gson().toJson(aScoreData, Games.class);
                aScoreData.setJson(json);

                sportsContent[i] = new ContentValues();
                sportsContent[i].put("game_state", aScoreData.getGameState());
                sportsContent[i].put("sport_type", aScoreData.getSportType());
                sportsContent[i].put("start_time", aScoreData.getStartTime());

                if (ScoreBoardManager.GameStatus.valueOf(aScoreData.getGameState()) == ScoreBoardManager.GameStatus.CURRENT) {
                    sportsContent[i].put("seen_status", aScoreData.isSeen() ? 1 : 0);
                }

                sportsContent[i].put("json", aScoreData.getJson());

                // Each game is a separate update with "id = ?" as the selection, and the per-call
                // counts are summed for the log line.
                rowUpdated += resolver.update(uri, sportsContent[i],
                        String.format("%s = ?", "id"),
                        new String[]{aScoreData.getId()});
            }

            Log.d(TAG, "updateScoreToDb(): Number of updated rows are " + rowUpdated);
        } else {
            Log.w(TAG, "updateScoreToDb(): Score board is empty or null");
        }
    }

    /**
     * Blocks the calling thread until the schedule request finishes, then returns the converted
     * games in past, current, future order, or an empty list on failure.
     */
    public ArrayList<Games> getFootballScores() {

        ArrayList<Games> scoresData = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);

        OperationListener opListener = new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                // The latch starts at 1, so whichever listener fires first releases the waiting
                // thread.
                latch.countDown();
            }
        };

        // scoresData is reassigned further down, so it is not effectively final, and the anonymous
        // listener captures this final alias of the same list instead.
        final ArrayList<Games> list = scoresData;

        Response.Listener<ScheduleBlockData> respListener = new Response.Listener<ScheduleBlockData>() {
            @Override
            public void onResponse(ScheduleBlockData response) {
                if (response != null) {
                    ArrayList<Games> convertedList = convertScheduleToGameArrObj(response);
                    if (convertedList != null && convertedList.size() > 0) {
                        list.addAll(convertedList);
                    }
                } else {
                    // A null response goes through opListener, which counts the latch down. The
                    // countDown that follows has no further effect once the count is zero.
                    opListener.onOperationComplete(ServiceHelper.ERROR_SERVER_DATA,
                            "Failed to get scoreboard data");
                }

                latch.countDown();
            }
        };

        ScoreBoardManager.Instance.getAllSportsScoreboardV3(opListener, respListener);

        try {
            // If the wait is interrupted, the stack trace is printed and whatever the list holds
            // at that moment is returned.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (scoresData == null) {
            scoresData = new ArrayList<Games>();
        }

        return scoresData;
    }

    /**
     * Same blocking pattern as getFootballScores, but it uses the older scorecard endpoint and
     * takes the games list straight from the response with no conversion.
     */
    public ArrayList<Games> getScoreBoard() {

        final CountDownLatch latch = new CountDownLatch(1);
        ArrayList<Games> scores = new ArrayList<>();

        OperationListener opListener = new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                latch.countDown();
            }
        };

        final ArrayList<Games> list = scores;

        Response.Listener<GameScoreList> respListener = new Response.Listener<GameScoreList>() {
            @Override
            public void onResponse(GameScoreList response) {
                // Data is accepted only when the response reports success and the data and games
                // objects are both non-null. Anything else is routed to the error path.
                if (response != null && response.getIsSuccess()
                        && response.getData() != null && response.getData().getGames() != null) {
                    list.addAll(response.getData().getGames());
                } else {
                    opListener.onOperationComplete(ServiceHelper.ERROR_SERVER_DATA,
                            "Failed to get scoreboard data");
                }

                latch.countDown();
            }
        };

        ScoreBoardManager.Instance.getAllSportsScoreboard(opListener, respListener);

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (scores == null) {
            scores = new ArrayList<Games>();
        }

        return scores;
    }


    /**
     * Output order follows the block: all past games, then the current game if present, then
     * future games. getDefaultIndex depends on that order to find the first game that has not
     * finished.
     */
    private ArrayList<Games> convertScheduleToGameArrObj(ScheduleBlockData data) {
        ArrayList<Games> games = new ArrayList<>();

        if (data != null && data.data != null && data.data.getSchedule() != null) {

            //Schedule block data will have past games, current game and future games
            Schedule schedule = data.data.getSchedule();

            ArrayList<GameData> pastGames = schedule.getPastGames();
            if (pastGames != null) {
                for (int i = 0; i < pastGames.size(); i++) {
                    //Game object will have game_state as PAST
                    games.add(convertSchedulePastGameToGameObj(pastGames.get(i)));
                }
            }

            GameData currentGame = schedule.getCurrentGame();
            if (currentGame != null) {
                //Game object will have game_state as CURRENT
                games.add(convertScheduleCurrentGameToGameObj(schedule.getCurrentGame()));
            }

            ArrayList<GameData> futureGames = schedule.getFutureGame();
            if (futureGames != null) {
                for (int i = 0; i < futureGames.size(); i++) {
                    //Game object will have game_state as FUTURE
                    games.add(convertScheduleFutureGameToGameObj(futureGames.get(i)));
                }
            }

        }
        return games;
    }

    private Games convertSchedulePastGameToGameObj(GameData gameData) {
        Games game = null;
        if (gameData != null) {

            // The conversion comes from GameData itself, and only the state is overwritten to
            // PAST.
            game = gameData.convertToGameObject();
            game.setGameState(GameStatus.PAST.getValue());

        }
        return game;
    }

    public Games convertScheduleCurrentGameToGameObj(GameData gameData) {
        Games game = null;
        if (gameData != null) {
            game = gameData.convertToGameObject();
            game.setGameState(GameStatus.CURRENT.getValue());
        }
        return game;
    }

    /**
     * Future games are copied field by field rather than through convertToGameObject, so only the
     * schedule fields and the opponent are filled in.
     */
    private Games convertScheduleFutureGameToGameObj(GameData gameData) {
        Games game = null;
        if (gameData != null) {
            game = new Games();
            // The boolean home flag is stored as the string "true" or "false".
            game.setIsHomeField(String.valueOf(gameData.isHomeGame()));
            game.setVenue(gameData.getVenue());
            game.setStartTime(gameData.getStartTime());
            game.setUtcStartTime(gameData.getUtcStartTime());
            game.setSportName(gameData.getSportName());
            game.setSportType(gameData.getSportType());

            // The opponent is the visiting team for home games, otherwise the home team
            Team team = new Team();
            team.setMascot(gameData.getOpponentMascot());
            team.setName(gameData.getOpponentName());
            team.setLogo(gameData.getOpponentLogoUrl());

            // Only one side of the matchup is set. On a home game the opponent becomes the
            // visiting team and the home team stays unset, and on an away game it is the other way
            // round.
            if (gameData.isHomeGame()) {
                game.setVisTeam(team);
            } else {
                game.setHomeTeam(team);
            }

            game.setGameState(GameStatus.FUTURE.getValue());
        }
        return game;
    }


    /**
     * Sorts the given list in place by ascending getSortOrder and returns that same list, so the
     * caller's list is reordered too. A null list throws from Collections.sort.
     */
    public ArrayList<Games> sortScorecard(ArrayList<Games> dataList) {
        Collections.sort(dataList, new Comparator<Games>() {

            @Override
            public int compare(Games lhs, Games rhs) {
                return lhs.getSortOrder() < rhs.getSortOrder() ? -1
                        : lhs.getSortOrder() > rhs.getSortOrder() ? 1 : 0;
            }
        });
        return dataList;
    }

    /**
     * Returns at once. The update runs on a new thread, and a null or empty id is ignored inside
     * that thread, not here.
     */
    public void updateSeenStatusOfCurrentGame(final String gameId) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(gameId)) {
                    Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);
                    ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

                    ContentValues cv = new ContentValues();
                    // Only seen_status is changed. It is set to 1 whatever the row's game state
                    // is.
                    cv.put("seen_status", 1);

                    resolver.update(uri, cv,
                            String.format("%s = ?", "id"),
                            new String[]{gameId});
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Returns the index of the first CURRENT or FUTURE game, comparing case-insensitively, or 0
     * when the list is null, empty or holds only past games. For example, with three PAST games
     * followed by a CURRENT one, the result is 3.
     */
    public int getDefaultIndex(ArrayList<Games> games) {

        if (games != null && games.size() > 0) {
            for (int i = 0; i < games.size(); i++) {
                if (games.get(i).getGameState().equalsIgnoreCase(GameStatus.CURRENT.getValue())
                        || games.get(i).getGameState().equalsIgnoreCase(GameStatus.FUTURE.getValue())) {

                    return i;
                }
            }
        }

        return 0;
    }

}

/*
 * Shows a team schedule as one RecyclerView list that mixes date section headers, finished-game
 * rows and upcoming-game rows. The fragment reads the selected category from preferences, hands it
 * to StatsManager and starts a loader for the schedule request. Results come back through
 * updateUI, which passes non-null data to dataChanged. dataChanged flattens past games and then
 * future games into one list, adds a header row wherever DateTimeHelper returns a new section
 * date, and tags every row with a GameStatusType that the adapter maps to a row layout. Tapping a
 * past row opens its box score, and the buy button on a future row opens the ticket link through
 * the app's browser scheme.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.DateTimeHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.ViewBoxScoreActivity;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.olemiss.GameData;
import com.melvoto.android.core.sal.olemiss.Schedule;
import com.melvoto.android.core.sal.olemiss.ScheduleData;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class ScheduleOlemissListFragment extends StatsBaseFragment<ScheduleData> {

    private ScheduleAdapter adapterSchedule;
    /**
     * This is the same list instance the adapter holds (passed in onCreateView). dataChanged
     * clears and refills it in place, so it must never be reassigned.
     */
    private ArrayList<GameData> listData;
    private RecyclerView recyclerView;
    private Timer mCurrentGameUpdateTimer;
    /**
     * Read once per view creation. It keys the loader request and decides the baseball/softball
     * flag sent to the box score screen.
     */
    private String categorySelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the rows survive view recreation and the
        // new adapter wraps the existing data.
        listData = new ArrayList<GameData>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_olemiss, container, false);
        // An empty string is used when no category has been stored.
        categorySelected = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_code", "");
        // onCreateView runs before onActivityCreated, so StatsManager already has the category
        // when the loader is started.
        StatsManager.Instance.setCategory(categorySelected);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapterSchedule = new ScheduleAdapter(getActivity(), listData);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapterSchedule);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Drops any loader with this ID held by the activity's loader manager before initLoader is
        // called, so an older schedule loader is not reused.
        getActivity().getSupportLoaderManager().destroyLoader(LoaderID.ScheduleOlemiss.getValue());
        initLoader(LoaderID.ScheduleOlemiss.getValue(), StatsRequestType.ScheduleOlemiss, categorySelected,
                false, 0);
        StatsManager.Instance.nudgeRefresh(StatsRequestType.ScheduleOlemiss, categorySelected);
    }

    /**
     * Counts null results. The first null raises it to 1, which passes the check below and
     * restarts the loader once. Any later null leaves the list as it is.
     */
    int counter = 0;
    @Override
    protected void updateUI(ScheduleData gameList) {
        if (gameList != null) {
            // The stored schedule comes first, then the refreshed one replaces it
            dataChanged(gameList);
        } else {
            // A null activity means the fragment is detached, so no retry is attempted.
            Activity activity = getActivity();
            if (activity != null) {
                counter++;
                if (counter < 2) {
                    getLoaderManager().restartLoader(LoaderID.ScheduleOlemiss.getValue(), null, this);
                }
            }
        }
    }

    /**
     * Rebuilds the rows from the schedule in order: past games, then future games, each preceded
     * by a header row when a new date section starts. A null dataList or schedule changes nothing.
     * A schedule with no games also keeps the old rows, because listData is only replaced when the
     * new list is non-empty.
     */
    public void dataChanged(ScheduleData dataList) {
        if (dataList != null && dataList.getSchedule() != null) {
            // date of the previous row, used to decide whether a new section header is needed
            String previousDate = null;
            // The rows are built into a separate list first, so the adapter's list is swapped in
            // one step and never seen half-built.
            ArrayList<GameData> sublist = new ArrayList<>();
            Schedule schedule = dataList.getSchedule();
            if (schedule.getPastGames() != null) {
                ArrayList<GameData> pastList = dataList.getSchedule().getPastGames();

                for (int i = 0; i < pastList.size(); i++) {
                    String currentDate = "";
                    // The UTC start time is preferred. The plain start time is the fallback, with
                    // an empty string when that is missing too. A non-empty result from
                    // DateTimeHelper becomes the header text.
                    if (!TextUtils.isEmpty(pastList.get(i).getUtcStartTime())) {
                        currentDate = DateTimeHelper.getSectionHeaderDateForSchedule(previousDate, pastList.get(i).getUtcStartTime());
                    } else {
                        currentDate = DateTimeHelper.getSectionHeaderDateForScheduleUsingStartTime(previousDate, TextUtils.isEmpty(pastList.get(i).getStartTime()) ? "" : pastList.get(i).getStartTime());
                    }
                    if (!TextUtils.isEmpty(currentDate)) {
                        GameData headerRow = new GameData();
                        headerRow.setHeaderText(currentDate);
                        // NoGame is the status that getItemViewType maps to the header layout.
                        headerRow.setGameStatusType(GameStatusType.NoGame);
                        sublist.add(headerRow);
                    }

                    // Every past game is marked Final on the feed object itself, which sends it to
                    // the past-row layout.
                    pastList.get(i).setGameStatusType(GameStatusType.Final);
                    sublist.add(pastList.get(i));

                    // previousDate is taken from the same field chosen for this row, so the next
                    // comparison gets a value in the same form.
                    if (TextUtils.isEmpty(pastList.get(i).getUtcStartTime())) {
                        previousDate = TextUtils.isEmpty(pastList.get(i).getStartTime()) ? "" : pastList.get(i).getStartTime();
                    } else {
                        previousDate = pastList.get(i).getUtcStartTime();
                    }
                }
            }
            // Declared outside the block so the scroll step at the end can find the first future
            // game.
            ArrayList<GameData> futureList = null;
            if (schedule.getFutureGame() != null) {
                futureList = schedule.getFutureGame();

                for (int i = 0; i < futureList.size(); i++) {
                    String month = futureList.get(i).getMonth();
                    try {
                        if (month.length() > 3) {
                            month = month.substring(0, 3);
                        }
                    } catch (Exception ex) {
                    }

                    String currentFormattedDate;
                    // A start time containing "TBD" is used in place of the UTC time.
                    if (futureList.get(i).getStartTime()!=null && futureList.get(i).getStartTime().contains("TBD")) {
                        currentFormattedDate = futureList.get(i).getStartTime();
                    } else {
                        currentFormattedDate = futureList.get(i).getUtcStartTime();
                    }

                    // A missing value becomes "", so the replace calls below cannot throw.
                    if (currentFormattedDate==null) {
                        currentFormattedDate = "";
                    }

                    // previousDate carries over from the past-game loop, so the first future game
                    // is compared against the last past game. "TBD" is swapped for "00:00:00 AM"
                    // so the helper receives a full time string.
                    String currentDate = DateTimeHelper.getSectionHeaderDateForSchedule(previousDate, currentFormattedDate.replace("TBD", "00:00:00 AM"));

                    previousDate = currentFormattedDate.replace("TBD", "00:00:00 AM");
                    if (!TextUtils.isEmpty(currentDate)) {
                        GameData headerRow = new GameData();
                        headerRow.setHeaderText(currentDate);
                        headerRow.setGameStatusType(GameStatusType.NoGame);
                        sublist.add(headerRow);
                    }

                    futureList.get(i).setGameStatusType(GameStatusType.Future);
                    sublist.add(futureList.get(i));
                }
            }
            if (sublist != null && sublist.size() > 0) {
                adapterSchedule.setLogoImage(TextUtils.isEmpty(dataList.getLogoUrl()) ? "" : dataList.getLogoUrl());

                // The list is refilled in place and then fully redrawn, because the adapter holds
                // this same list.
                listData.clear();
                listData.addAll(sublist);
                adapterSchedule.notifyDataSetChanged();
                if (futureList != null && futureList.size() > 0) {
                    // The first future game object was added to listData itself, so indexOf finds
                    // its row. For example, 10 past games each under their own header fill rows
                    // 0-19, so the first future game sits at 20, or at 21 if it gets a new header.
                    // Scrolling there brings the next upcoming game into view.
                    int index = listData.indexOf(futureList.get(0));
                    if (index > -1) {
                        recyclerView.scrollToPosition(index);
                    }
                }
            }
        }
    }


    /**
     * Schedule Adapter rendering .
     */
    private class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM_FUTURE = 1;
        private static final int TYPE_ITEM_PAST = 2;
        /**
         * The fragment's listData, shared rather than copied.
         */
        private ArrayList<GameData> list;
        private String logoImage;
        private Activity activity;

        /**
         * These formatters use the default locale and the formatter's default time zone. They turn
         * the device-time Date into the separate texts shown on a future row.
         */
        private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
        private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        private SimpleDateFormat dateFormat = new SimpleDateFormat("d");
        private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

        public ScheduleAdapter(Activity activity, ArrayList<GameData> sublist) {
            list = sublist;
            this.activity = activity;
        }

        public void setLogoImage(String logoImage) {
            this.logoImage = logoImage;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            switch (viewType) {
                case TYPE_HEADER:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule_header, parent, false);
                    break;
                case TYPE_ITEM_FUTURE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule_future, parent, false);
                    break;
                case TYPE_ITEM_PAST:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule_past, parent, false);
                    break;
                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule_past, parent, false);
                    break;
            }
            // The view type is passed on so the holder looks up only the views that exist in this
            // layout.
            return new ViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Dispatch uses the holder's type, which was chosen by getItemViewType for this
            // position.
            switch (holder.getItemViewType()) {
                case TYPE_HEADER:
                    configureHeader(holder, position);
                    break;
                case TYPE_ITEM_FUTURE:
                    configureFutureGames(holder, position);
                    break;
                case TYPE_ITEM_PAST:
                    configurePastCurrentGames(holder, position);
                    break;
                default:
                    break;
            }
        }

        /**
         * When the UTC time converts, the day, month, day number, year and time on the GameData
         * are overwritten in device time. If it does not convert, the feed's own values are shown.
         * futureWeekdayText shows the weekday ("Sat"), futureMonthDayText the month and day
         * ("Sep 7"), and futureTimeText the time.
         */
        private void configureFutureGames(ViewHolder holder, int position) {
            final GameData gameData = getItem(position);
            // If the UTC time does not convert, the fields keep the feed's values.
            Date date= DateTimeHelper.convertUtcToDeviceTimeZone(gameData.getUtcStartTime());
            if (date!=null){
                String day = dayFormat.format(date);
                String month = monthFormat.format(date);
                String d = dateFormat.format(date);
                String y = yearFormat.format(date);
                String t = timeFormat.format(date);


                // The converted values are written back onto the shared GameData, so they stay on
                // the object after this bind.
                gameData.setDay(day);
                gameData.setMonth(month);
                gameData.setDayNum(d);
                gameData.setYear(y);
                gameData.setTime(t);
            }

            ImageManager.Instance.setNetworkViewImage(gameData.getOpponentLogoUrl(), holder.futureImageView, R.drawable.teamlogo_default_gray, R.drawable.teamlogo_default_gray);
            holder.futureWeekdayText.setText(String.format("%s", TextUtils.isEmpty(gameData.getDay()) ? "" : gameData.getDay()));
            // The day number is joined with a leading space only when present, so "Sep" and "7"
            // give "Sep 7", and a missing day gives just "Sep".
            holder.futureMonthDayText.setText(String.format("%s%s", TextUtils.isEmpty(gameData.getMonth()) ? "" : gameData.getMonth(), TextUtils.isEmpty(gameData.getDayNum()) ? "" : " " + gameData.getDayNum()));
            // A "TBD" start time overrides any converted time.
            if (gameData.getStartTime()!=null&&gameData.getStartTime().contains("TBD")) {
                holder.futureTimeText.setText("TBD");
            } else {
                holder.futureTimeText.setText(TextUtils.isEmpty(gameData.getTime()) ? " " : gameData.getTime());
            }
            // A home game shows "VS" and an away game shows "@".
            holder.futureGameVsText.setText(gameData.isHomeGame() ? "VS" : "@");
            holder.futureGameLocText.setText(TextUtils.isEmpty(gameData.getOpponentName()) ? "" : gameData.getOpponentName());
            holder.futureGameTypeText.setText(TextUtils.isEmpty(gameData.getOpponentMascot()) ? "" : gameData.getOpponentMascot());
            holder.futureGameStadiumText.setText(TextUtils.isEmpty(gameData.getVenue()) ? "" : gameData.getVenue());
            // The buy button is hidden when the game has no ticket URL.
            holder.imageButtonBuy.setVisibility(TextUtils.isEmpty(gameData.getTicketUrl()) ? View.GONE : View.VISIBLE);

            // The listener is set again on every bind, so a recycled holder always opens the URL
            // of the game now bound to it.
            holder.imageButtonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics events are only recorded when the config enables analytics.
                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                        AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_SCHEDULE_BUY.toString(), null);
                        AnalyticsManager.Instance.trackGoogleEvent("Schedule", "Buy Tickets",String.valueOf(gameData.getId()),0 ,gameData.getSportType());
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Builds a "<scheme>://browser" URI from the configured app scheme. WEBLINK
                    // carries the ticket URL and TITLE the page title for the activity that
                    // handles that URI.
                    i.setData(Uri.parse(String.format("%s://browser", Config.Instance.getConfigStrVal(ConfigValue.AppScheme))));
                    i.putExtra("WEBLINK", gameData.getTicketUrl());
                    i.putExtra("TITLE", getResources().getString(R.string.title_browser_buy_tickets));
                    startActivity(i);
                }
            });
        }

        /**
         * Binds a finished or started game: the visitor logo on the left, the home logo on the
         * right, and the score as "visitor - home" with "0" for a missing team or score. For
         * example, a visitor score of "3" and no home score give "3 - 0".
         */
        private void configurePastCurrentGames(ViewHolder holder, int position) {
            final GameData gameData = getItem(position);
            ImageManager.Instance.setNetworkViewImage(gameData.getVisTeam() != null ? gameData.getVisTeam().getLogo() : "", holder.pastLeftImageView, R.drawable.teamlogo_default_gray, R.drawable.teamlogo_default_gray);
            ImageManager.Instance.setNetworkViewImage(gameData.getHomeTeam() != null ? gameData.getHomeTeam().getLogo() : "", holder.pastRightImageView, R.drawable.teamlogo_default_gray, R.drawable.teamlogo_default_gray);
            holder.pastGameScoreText.setText(String.format("%s - %s", gameData.getVisTeam() == null ? "0" : TextUtils.isEmpty(gameData.getVisTeam().getScore()) ? "0" : gameData.getVisTeam().getScore(), gameData.getHomeTeam() == null ? "0" : TextUtils.isEmpty(gameData.getHomeTeam().getScore()) ? "0" : gameData.getHomeTeam().getScore()));
            // The date text comes from the first source that applies: a "TBD" start time (read as
            // "00:00:00 AM"), then the UTC time, then the plain start time. For a HasStarted game,
            // "Final" is stripped from the helper's text.
            if (gameData.getStartTime() != null && gameData.getStartTime().contains("TBD")) {
                holder.pastGameDateText.setText(TextUtils.isEmpty(gameData.getStartTime()) ? "" : gameData.getGameStatusType() == GameStatusType.HasStarted ? "" + DateTimeHelper.getPastGameString(gameData.getStartTime().replace("TBD", "00:00:00 AM")).replaceAll("Final", "") : DateTimeHelper.getPastGameString(gameData.getStartTime().replace("TBD", "00:00:00 AM")));
            }else if (!TextUtils.isEmpty(gameData.getUtcStartTime())) {
                holder.pastGameDateText.setText(TextUtils.isEmpty(gameData.getUtcStartTime()) ? "" : gameData.getGameStatusType() == GameStatusType.HasStarted ? "" + DateTimeHelper.getPastGameString(gameData.getUtcStartTime()).replaceAll("Final", "") : DateTimeHelper.getPastGameString(gameData.getUtcStartTime()));
            } else {
                holder.pastGameDateText.setText(TextUtils.isEmpty(gameData.getStartTime()) ? "" : gameData.getGameStatusType() == GameStatusType.HasStarted ? "" + DateTimeHelper.getPastGameString(gameData.getStartTime()).replaceAll("Final", "") : DateTimeHelper.getPastGameString(gameData.getStartTime()));
            }

            // The whole GameData is passed as a Serializable extra for the box score screen.
            holder.pastMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ViewBoxScoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ViewBoxScoreFragment.EXTRA_GAME_DATA, gameData);
                    // The category is compared without case. A null category never sets the flag.
                    if(categorySelected!=null && (categorySelected.equalsIgnoreCase(ViewBoxScoreFragment.BASEBALL)||categorySelected.equalsIgnoreCase(ViewBoxScoreFragment.SOFTBALL))){
                        intent.putExtra(ViewBoxScoreFragment.INTENT_IS_BASE_SOFT_BALL,true);
                    }

                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        }

        private void configureHeader(ViewHolder holder, int position) {
            GameData gameData = getItem(position);
            holder.headerTimeText.setText(gameData.getHeaderText());
        }

        public GameData getItem(int position) {
            return list.get(position);
        }

        /**
         * Final and HasStarted use the past layout, and Future uses the future layout. NoGame,
         * null and any other status fall through to the header layout.
         */
        @Override
        public int getItemViewType(int position) {
            GameData gameData = getItem(position);
            GameStatusType gameType = gameData.getGameStatusType();

            if (gameType == GameStatusType.Final || gameType == GameStatusType.HasStarted) {
                return TYPE_ITEM_PAST;
            } else if (gameType == GameStatusType.Future) {
                return TYPE_ITEM_FUTURE;
            } else if (gameType == GameStatusType.NoGame) {
                return TYPE_HEADER;
            } else {
                return TYPE_HEADER;
            }

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return list != null ? list.size() : 0;
        }


        /**
         * View holder class
         * **/
        class ViewHolder extends RecyclerView.ViewHolder {

            // future schedules
            public NetworkImageView futureImageView;
            public TextView futureWeekdayText, futureMonthDayText, futureTimeText,
                    futureGameLocText, futureGameTypeText, futureGameVsText, futureGameStadiumText;
            public ImageButton imageButtonBuy;

            // past schedules
            public NetworkImageView pastLeftImageView, pastRightImageView;
            public TextView pastGameScoreText, pastGameDateText;
            public View pastMainLayout;

            public TextView headerTimeText;

            /**
             * Only the views of the given layout are looked up, so fields for the other types stay
             * null. Binding must therefore use the holder's own type. The header and future
             * layouts both have an R.id.gameTime view, and the future row's single opponent logo
             * is R.id.imgRightTeam.
             */
            public ViewHolder(View v, int viewtype) {
                super(v);
                switch (viewtype) {
                    case TYPE_HEADER:
                        headerTimeText = (TextView) v.findViewById(R.id.gameTime);
                        break;
                    case TYPE_ITEM_FUTURE:
                        futureImageView = (NetworkImageView) v.findViewById(R.id.imgRightTeam);
                        futureWeekdayText = (TextView) v.findViewById(R.id.line1);
                        futureMonthDayText = (TextView) v.findViewById(R.id.line2);
                        futureTimeText = (TextView) v.findViewById(R.id.line3);
                        futureGameLocText = (TextView) v.findViewById(R.id.gameLoc);
                        futureGameTypeText = (TextView) v.findViewById(R.id.gameTime);
                        futureGameVsText = (TextView) v.findViewById(R.id.vsText);
                        futureGameStadiumText = (TextView) v.findViewById(R.id.gameStadium);
                        imageButtonBuy = (ImageButton) v.findViewById(R.id.btnBuy);
                        break;
                    case TYPE_ITEM_PAST:
                        pastLeftImageView = (NetworkImageView) v.findViewById(R.id.imgLeftTeam);
                        pastRightImageView = (NetworkImageView) v.findViewById(R.id.imgRightTeam);
                        pastGameScoreText = (TextView) v.findViewById(R.id.gameState);
                        pastGameDateText = (TextView) v.findViewById(R.id.gameStatusStr);
                        pastMainLayout = v.findViewById(R.id.past_main_layout);
                        break;
                }
            }
        }

    }
}

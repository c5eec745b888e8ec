/*
 * Shows a screen of live audio streams drawn from a feed and lets the user start playback of the
 * current one. Feed JSON is parsed off the main thread into stream entries, grouped under month
 * headers by getFinalList, and the first entry is pulled out into a header card with a listen
 * button, while the rest fill the sectioned list adapter. The button starts, toggles or replaces
 * playback through an audio service whose binder, intent and connection are shared through the
 * application object and a singleton. A local broadcast receiver and updateListenBtn keep the
 * button label in sync with that shared playback state. On API 23 and up, overlay permission is
 * asked for before the stream starts, and a deep link containing a stream segment auto-presses the
 * button once data arrives.
 */
package com.melvoto.android.core.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickHeadersListAdapter;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;
import com.melvoto.android.core.services.AudioStreamService;
import com.melvoto.android.core.ui.ModelType;
import com.melvoto.android.core.utils.ListenLiveSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Handles the 'ListenLive' screen.
 */
public class ListenLiveFragment extends ListGridFragmentFragment {
    /**
     * Sectioned adapter created in onActivityCreated, once an activity exists for its inflater;
     * onDataParsed fills it with month header strings and stream entries.
     */
    private ListenLiveAdapter mListenLiveAdapter;
    /**
     * Request code for the overlay permission screen; onActivityResult matches on it to know when
     * to start the stream.
     */
    final int DRAW_PERMISSION_INTENT_CODE = 4280;
    //vars for running ListenLiveData
    private TextView txtListenBtn;
    /**
     * Stream URL, title and detail of the header entry, kept from the last bindHeaderInfo and read
     * later by initializeAudioStream and updateListenBtn; an empty value in a new bind keeps the
     * previous one.
     */
    private String listenLiveURL = "";
    private String mStreamTitle = "";
    private String mStreamDetail = "";
    /**
     * Set by handleDeepLinks and consumed by the next bindHeaderInfo, which clears it and presses
     * the listen button for the user.
     */
    private boolean isDataFromDeepLink = false;

    /**
     * Formats shared with the inner adapter and the helper methods; timeFormat gives 12-hour time
     * with AM/PM, dateFormat the day of month without padding.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    private SimpleDateFormat monthFormatNotification = new SimpleDateFormat("MMM");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View resultView = inflater.inflate(R.layout.fragment_listen_live, container, false);
        // Starts the feed loader under this screen's id with the fragment as callbacks; parsed
        // results reach updateListWithNewData.
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
        return resultView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //For creating Service to play live audio
        ListenLiveSingleton.getInstance().audioServiceIntent = new Intent(getActivity(), AudioStreamService.class);

        // The list view only exists once onCreateView has inflated the layout, so the adapter is
        // attached here rather than earlier.
        mListView = ((ListView) getView().findViewById(R.id.listView));

        mListenLiveAdapter = new ListenLiveAdapter();
        mListView.setAdapter(mListenLiveAdapter);

        mFeedManager.invalidateRefresh();

        // The spinner stays until onDataParsed gets data or one of the feed completion hooks
        // further down hides it.
        showProgressAnimation(true);
        bindDfpAd(); //binding DFP Ad
        //For Handling deep linking
        handleDeepLinks(getActivity().getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the audio service's request-processed broadcasts so the button follows
        // playback changes made outside this screen; unregistered in onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.symenix.audioservice.action.REQUEST_PROCESSED"));
        // txtListenBtn stays null until bindHeaderInfo has run once, so the refresh is skipped
        // before the first data bind.
        if (txtListenBtn != null) {
            updateListenBtn();
        }
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
        // A new intent on the hosting activity can carry a stream deep link, which is flagged the
        // same way as at creation.
        super.onActivityNewIntent(intent);
        //For Handling deep linking
        handleDeepLinks(intent);

    }

    @Override
    protected void onNewFeedContent() {
        super.onNewFeedContent();
    }

    // This list has no in-feed ad rows (its ad is the DFP banner), so there is nothing to rotate.
    @Override
    protected void onAdsUpdated() {
    }

    @Override
    protected void onRotateInFeedAd() {
    }

    @Override
    public ListenLiveManager getFeedManager() {
        return ListenLiveManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.ListenLive.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.ListenLive;
    }


    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

    @Override
    protected void updateListWithNewData(final ModelType modelType, final FeedManager.FeedGroupType groupType, final String[] jsonArr) {
        // JSON is parsed on a background thread; only onPostExecute touches fragment state, on the
        // main thread.
        new AsyncTask<Integer, Integer, ListenLiveData[]>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ListenLiveData[] doInBackground(Integer... params) {
                ListenLiveData[] newData = null;

                // Null or empty input gives a null result, which onDataParsed ignores, leaving the
                // list as it was.
                if (jsonArr == null || jsonArr.length == 0) {
                    return newData;
                }

                newData = new ListenLiveData[jsonArr.length];
                for (int i = 0; i < jsonArr.length; i++) {
                    try {
                        // A malformed entry is logged and its slot left null; getFinalList later
                        // skips null slots, so one bad entry does not drop the rest.
                        newData[i] = createModelFromJson(modelType, groupType, jsonArr[i]);
                    } catch (JsonSyntaxException jse) {
                        Logger.logException(mLogTag, jse);
                    }
                }

                return newData;
            }

            @Override
            protected void onPostExecute(ListenLiveData[] result) {
                mData = result;
                // Clearing the updating flag before onDataParsed lets a later feed update start
                // even if binding fails.
                mUpdating = false;
                onDataParsed();
            }
        }.execute(0);
    }

    @Override
    protected ProgressDialog createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// no dimming behind the dialog
        // The loading text is only set below API 21; from 21 on the dialog shows the bare spinner.
        if (Build.VERSION.SDK_INT < 21) {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }
        mProgressDialog.setCancelable(true);
        // Transparent window background and no dimming leave only the spinner visible over the
        // screen.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return mProgressDialog;
    }

    @Override
    protected ListenLiveData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
        // Throws JsonSyntaxException on malformed JSON, which the parsing loop catches per entry.
        return new Gson().fromJson(json, ListenLiveData.class);
    }


    protected void onDataParsed() {
        // Nothing happens when the fragment is detached or the parse produced no entries; the
        // spinner is then left to the feed completion hooks.
        if ((getActivity() != null) && (mData != null) && mData.length > 0) {
            ListenLiveData[] listenLiveData = (ListenLiveData[]) mData;
            showProgressAnimation(false);
            // Copied into a mutable list because getFinalList and the removal below change it.
            ArrayList<ListenLiveData> listData = new ArrayList<ListenLiveData>(Arrays.asList(listenLiveData));
            ArrayList<Object> finalList = getFinalList(listData);
            if (finalList != null && finalList.size() > 0) {
                // The first stream entry becomes the header card and is removed from the rows; a
                // month header before it stays. For ["MONTH", A, B], A goes to the card and the
                // list shows ["MONTH", B].
                for (int i = 0; i < finalList.size(); i++) {
                    if (finalList.get(i) instanceof ListenLiveData) {
                        bindHeaderInfo((ListenLiveData) finalList.get(i));
                        finalList.remove(finalList.get(i));
                        break;
                    }
                }
            }
            mListenLiveAdapter.setListData(finalList);
        }
    }

    /**
     * @param data this method is used to bind header info like current listen live game and upcoming games info
     */
    private void bindHeaderInfo(final ListenLiveData data) {
        // Views are looked up on each bind; txtListenBtn is kept as a field so updateListenBtn and
        // the receiver can reach it later.
        NetworkImageView imgTeamLogo = (NetworkImageView) getView().findViewById(R.id.img_team_logo);
        TextView txtTeamsName = (TextView) getView().findViewById(R.id.tv_teams_name);
        TextView txtFutureGame = (TextView) getView().findViewById(R.id.tv_future_game_title);
        txtListenBtn = (TextView) getView().findViewById(R.id.txt_Listen_Btn);

        if (data != null) {
            // game title
            if (!TextUtils.isEmpty(data.getTitle())) {
                txtTeamsName.setVisibility(View.VISIBLE);
                txtTeamsName.setText(data.getTitle());
            } else {
                txtTeamsName.setVisibility(View.GONE);
            }
            // game Logo
            if (!TextUtils.isEmpty(data.getDisplayImageFile())) {
                // Both the error and fallback images are the default logo, so a failed download
                // still shows a logo.
                try {
                    ImageManager.Instance.setNetworkViewImage(data.getDisplayImageFile(),
                            imgTeamLogo,
                            R.drawable.listen_live_logo_default,
                            R.drawable.listen_live_logo_default);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    //Fall back to a junk URL so the default image gets shown
                    ImageManager.Instance.setNetworkViewImage("http://asdfdaksjfdsf", imgTeamLogo,
                            R.drawable.listen_live_logo_default, R.drawable.listen_live_logo_default);
                }
            } else {
                //Junk URL so the default image gets shown
                ImageManager.Instance.setNetworkViewImage("http://asdfdaksjfdsf", imgTeamLogo,
                        R.drawable.listen_live_logo_default, R.drawable.listen_live_logo_default);
            }
            //For Setting upcoming games listen info and hiding listen game button
            if (!TextUtils.isEmpty(getFutureText(data.getEventStartTime()))) {
                // getFutureText is non-empty only when the start time lies ahead, so an upcoming
                // game shows its start text and hides the listen button.
                txtFutureGame.setVisibility(View.VISIBLE);
                txtFutureGame.setText(getFutureText(data.getEventStartTime()));
                txtListenBtn.setVisibility(View.GONE);
            } else {
                txtFutureGame.setVisibility(View.GONE);
                // A current game shows the button only when it has a stream URL to play.
                txtListenBtn.setVisibility(TextUtils.isEmpty(data.getStreamUrl()) ? View.GONE : View.VISIBLE);
            }

            // listenLiveURL is what updateListenBtn compares with the running stream and what
            // initializeAudioStream hands to the service.
            if (!TextUtils.isEmpty(data.getStreamUrl())) {
                //For updating listen button state when user comming Back to Listenlive again
                //Getting listen live URL
                listenLiveURL = data.getStreamUrl();

            }

            if (!TextUtils.isEmpty(data.getTitle())) {
                // For getting stream titles
                mStreamTitle = data.getTitle();
            }

            // The detail text is day, short month and time, used as the second title line of the
            // playing stream.
            if (!TextUtils.isEmpty(getStreamDetail(data.getEventStartTime()))) {
                mStreamDetail = getStreamDetail(data.getEventStartTime());
            }


            // Called after the URL is stored, so a stream already playing for this URL shows as
            // "Playing" right away.
            updateListenBtn();

            //For Playing Audio Stream From Deep Links
            if (isDataFromDeepLink) {
                // Cleared before the click so a later rebind after a feed refresh does not start
                // playback again.
                isDataFromDeepLink = false;
                clickListenLiveBtn(data);
            }

            //For Playing audio on listen live button click
            txtListenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener keeps this bind's entry, so a tap always acts on the entry
                    // shown in the card.
                    clickListenLiveBtn(data);
                }
            });
        }
    }


    private void clickListenLiveBtn(ListenLiveData data) {
        // A selected button means "Playing"; tapping it again does nothing in this method.
        if (!txtListenBtn.isSelected()) {
            //Checking Internet connection
            if (!NetworkChangeReceiver.isNetworkAvailable(getActivity())) {
                // With no network, the button stays unselected and only the error dialog is shown.
                networkErrorDialog();
            } else {
                // The button is switched to "Playing" before the service is reached, so the label
                // changes at once.
                txtListenBtn.setSelected(true);
                txtListenBtn.setText("Playing");
                boolean isSameUrl = false;

                // Same URL means the tapped entry is the stream the application last recorded as
                // running; a null on either side counts as different.
                if (data.getStreamUrl() != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL() != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL().equals(data.getStreamUrl())) {
                    isSameUrl = true;
                } else {
                    isSameUrl = false;
                }


                if (CoreApplication.getInstance().audioService != null) {
                    // For the same stream the running service only toggles play and pause, and no
                    // new binding is made below.
                    if (isSameUrl) {
                        //same stream: toggle playback
                        CoreApplication.getInstance().audioService.playOrPauseAudio();
                    } else {
                        // A different stream first stops the old audio, stops and unbinds the old
                        // service when a connection exists, and asks for the floating icon to be
                        // removed.
                        CoreApplication.getInstance().audioService.stopAudioStream();
                        if (ListenLiveSingleton.getInstance().audioServiceIntent != null && ListenLiveSingleton.getInstance().audioServiceConnection != null) {
                            CoreApplication.getInstance().stopService(ListenLiveSingleton.getInstance().audioServiceIntent);
                            CoreApplication.getInstance().unbindService(ListenLiveSingleton.getInstance().audioServiceConnection);
                        }
                        // Sent as a global broadcast through the application, unlike the local
                        // broadcasts this fragment receives.
                        CoreApplication.getInstance().sendBroadcast(new Intent("com.symenix.audioservice.action.removefloatingicon"));
                    }
                }
                //For handling play/pause state
                ListenLiveBroadcastData listenLiveBroadcastData = new ListenLiveBroadcastData();
                // The new playing state is saved on the application so updateListenBtn and later
                // visits to this screen can see which URL is running.
                listenLiveBroadcastData.setCurrentGameStatus(true);
                listenLiveBroadcastData.setRunningGameId(TextUtils.isEmpty(String.valueOf(data.getId())) ? "" : String.valueOf(data.getId()));
                listenLiveBroadcastData.setRunningStreamingURL(data.getStreamUrl());
                CoreApplication.getInstance().setListenLiveData(listenLiveBroadcastData);
                // Only a changed stream gets a new service connection; registerToLiveAudio then
                // starts and binds the service.
                if (!isSameUrl) {
                    //to create audio Stream and set URL
                    registerToLiveAudio();
                }

            }
        }
    }

    private class ListenLiveHolder {
        /**
         * View holder kept as the row tag; header rows fill only txvHeader, data rows the other
         * three.
         */
        TextView txvGameDate, txvTeamsTitle, txvGameTime, txvHeader;
    }

    @Override
    public void networkErrorDialog() {
        int titleResId = R.string.startup_network_error_title;
        String message = getString(R.string.startup_network_error);
        // Shown by clickListenLiveBtn when no network is available.
        ErrorDialog errorDlg = new ErrorDialog(getActivity(), null);
        errorDlg.setValues(titleResId, message);
        errorDlg.show();
    }

    /**
     * List adapter with two row kinds, String month headers and stream entries, in the order
     * getFinalList builds.
     */
    public class ListenLiveAdapter extends BaseAdapter implements DoubleStickHeadersListAdapter {

        private LayoutInflater inflater = getActivity().getLayoutInflater();
        private ArrayList<Object> mDataList = new ArrayList<Object>();
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_DATA_ROW = 1;
        private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

        public void setListData(ArrayList<Object> pDataList) {
            // The list is replaced, not copied, and may be null, which getCount treats as empty.
            mDataList = pDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);
            final ListenLiveHolder h;
            // Rows are reused per view type; getViewTypeCount returns 2, so a recycled view always
            // matches the holder layout it was made for.
            if (convertView == null) {
                h = new ListenLiveHolder();
                switch (viewType) {
                    case TYPE_HEADER:
                        // Inflated without a parent, so the list sets the row layout params.
                        convertView = inflater.inflate(R.layout.row_listen_live_header, null, false);
                        h.txvHeader = (TextView) convertView.findViewById(R.id.txv_month_header);
                        break;
                    case TYPE_DATA_ROW:
                        convertView = inflater.inflate(R.layout.row_listen_live_item, null, false);
                        h.txvGameDate = (TextView) convertView.findViewById(R.id.txv_date);
                        h.txvTeamsTitle = (TextView) convertView.findViewById(R.id.tv_teams_name);
                        h.txvGameTime = (TextView) convertView.findViewById(R.id.tv_time);
                        break;
                }
                convertView.setTag(h);
            } else {
                h = (ListenLiveHolder) convertView.getTag();
            }

            switch (viewType) {
                case TYPE_HEADER:
                    // The instanceof checks guard the casts; getItemViewType already sends Strings
                    // here and everything else to data rows.
                    if (getItem(position) instanceof String) {
                        final String headerText = (String) getItem(position);
                        h.txvHeader.setText(TextUtils.isEmpty(headerText) ? "" : headerText);
                    }
                    break;
                case TYPE_DATA_ROW:
                    if (getItem(position) instanceof ListenLiveData) {
                        final ListenLiveData data = (ListenLiveData) getItem(position);
                        // The date cell shows the uppercase short weekday, a line break and the
                        // day of month, or nothing if the start time does not convert.
                        h.txvGameDate.setText(TextUtils.isEmpty(getGameDate(data.getEventStartTime())) ? "" : getGameDate(data.getEventStartTime()));
                        if (!TextUtils.isEmpty(data.getTitle())) {
                            h.txvTeamsTitle.setVisibility(View.VISIBLE);
                            h.txvTeamsTitle.setText(data.getTitle());
                        } else {
                            h.txvTeamsTitle.setVisibility(View.GONE);
                        }
                        // Both times give "start - end" with the device time zone, a start alone
                        // gives "start" with the zone, and no start hides the line.
                        if (!TextUtils.isEmpty(data.getEventStartTime()) && !TextUtils.isEmpty(data.getEventEndTime())) {
                            h.txvGameTime.setVisibility(View.VISIBLE);
                            h.txvGameTime.setText(getGameTime(data.getEventStartTime()) + " - " + getGameTime(data.getEventEndTime()) + " " + DateTimeHelper.getDeviceTimezoneString());
                        } else if (!TextUtils.isEmpty(data.getEventStartTime())) {
                            h.txvGameTime.setVisibility(View.VISIBLE);
                            h.txvGameTime.setText(getGameTime(data.getEventStartTime()) + " " + DateTimeHelper.getDeviceTimezoneString());
                        } else {
                            h.txvGameTime.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            return convertView;
        }


        private String getGameDate(String eventStartTime) {
            // Converts the UTC start string to device time; null means it could not be converted
            // and the cell stays empty.
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(eventStartTime);
            if (date != null) {
                try {
                    String day = dayFormat.format(date);
                    String d = dateFormat.format(date);
                    return day.toUpperCase() + System.getProperty("line.separator") + d;
                } catch (Exception e) {
                    return "";
                }
            } else {
                return "";
            }
        }

        private String getGameTime(String time) {
            String s;
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(time);
            if (date != null) {
                // Uppercased 12-hour time, so the AM/PM marker is always capitals; an
                // unconvertible time gives an empty string.
                s = timeFormat.format(date).toUpperCase();
            } else {
                s = "";
            }
            return s;
        }

        @Override
        public int getHeaderLevel(int position) {
            // Headers have level 0 and stream rows level 1, the same values as the view types.
            return getItemViewType(position);
        }

        @Override
        public int getItemViewType(int position) {
            final Object data = getItem(position);
            // Any non-String item, including a stream entry, is a data row.
            return (data instanceof String) ? TYPE_HEADER : TYPE_DATA_ROW;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

    /**
     * Returns null for null or empty input. Entries with a start time are kept in input order,
     * with a month header inserted wherever the helper returns text for the previous and current
     * start. Entries without a start time go into one trailing group under an empty header.
     * Null entries (feed entries that failed to parse) are left out.
     */
    public ArrayList<Object> getFinalList(ArrayList<ListenLiveData> listenLiveDataList) {
        // Stays null for a null or empty input list, which onDataParsed checks before using it.
        ArrayList<Object> dataList = null;
        if (listenLiveDataList != null && listenLiveDataList.size() > 0) {
            dataList = new ArrayList<Object>();
            // Collects entries with no start time behind a single empty header; it is only added
            // to the end of the list if it holds at least one entry.
            ArrayList<Object> blankHeader = new ArrayList<Object>();
            // The start of the last dated entry; the helper compares it with the current one to
            // decide whether a new section starts.
            String previousDate = null;
            for (int i = 0; i < listenLiveDataList.size(); i++) {
                if (listenLiveDataList.get(i) == null)
                    continue;
                String currentFormattedDate = listenLiveDataList.get(i).getEventStartTime();

                // For example [A dated, B undated, C dated] with header text returned only for A
                // gives [header, A, C, "", B].
                if (TextUtils.isEmpty(currentFormattedDate)) {
                    if (blankHeader.isEmpty())
                        blankHeader.add("");
                    blankHeader.add(listenLiveDataList.get(i));
                } else {
                    // previousDate is updated even when no header is produced, so each comparison
                    // uses the entry directly before.
                    String headerText = DateTimeHelper.getSectionHeaderDateForSchedule(previousDate, currentFormattedDate);
                    previousDate = currentFormattedDate;

                    if (!TextUtils.isEmpty(headerText)) {
                        // The helper's text must parse as full month name and year; only the month
                        // name is kept and uppercased for the header row.
                        SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
                        SimpleDateFormat desFormat = new SimpleDateFormat("MMMM");


                        String output = null;
                        try {
                            output = desFormat.format(formatter.parse(headerText)).toUpperCase();
                            dataList.add(output);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    dataList.add(listenLiveDataList.get(i));
                }
            }
            if (blankHeader.size() > 1) {
                dataList.addAll(blankHeader);
            }
        }
        return dataList;
    }


    /**
     * Builds day of month, short month, a slash and the time, in device time; null or
     * unconvertible input gives an empty string.
     */
    private String getStreamDetail(String startTime) {
        if (startTime != null) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(startTime);
            if (date != null) {
                try {
                    return dateFormat.format(date) + " " + monthFormatNotification.format(date) + " / " + timeFormat.format(date);
                } catch (Exception e) {

                }
            }
        }
        return "";
    }

    private String getFutureText(String startTime) {

        if (startTime != null) {
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(startTime);
            // Local format of month/day/year without padding; it hides the dateFormat field within
            // this method.
            SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");
            if (date != null) {


                try {
                    String time = timeFormat.format(date);
                    String formattedDate = dateFormat.format(date);
                    // A start time now or in the past gives an empty string, which tells
                    // bindHeaderInfo the game is current and the listen button may show.
                    if (date.getTime() > System.currentTimeMillis()) {

                        return "Next stream starts " + formattedDate + " at " + time.toUpperCase() + " " + DateTimeHelper.getDeviceTimezoneString();
                    }
                } catch (Exception e) {

                }
            }
        }

        return "";
    }


    @Override
    protected String getFeedSortColumns() {
        // Sort clause for the feed query: by the first date column, then the first text column.
        return "feed_sort_date_1_ms, feed_sort_text_1 ASC";
    }

    @Override
    protected void onFeedUpdateError() {
        super.onFeedUpdateError();
        // An error hides the spinner, since onDataParsed will not run for that update.
        showProgressAnimation(false);
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        // Page updates leave the spinner as it is, unlike the background, manual and invalidate
        // completions below.
        super.onPageFeedUpdateComplete();

    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();
        showProgressAnimation(false);
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();
        showProgressAnimation(false);
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();
        showProgressAnimation(false);
    }

    private void bindDfpAd() {
        // The banner ad is only bound when the application reports support for it.
        if (CoreApplication.getInstance().isDFPAdSupported()) {
            CoreApplication.getInstance().getDFPHelper().bindListenActivityDFPAd((LinearLayout) getView().findViewById(R.id.adParentLayout));
        }
    }

    private void registerToLiveAudio() {
        // The connection is kept in the singleton so later clicks and the broadcast receiver can
        // unbind it after this fragment is gone.
        ListenLiveSingleton.getInstance().audioServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // cast the IBinder and get the service instance
                AudioStreamService.AudioStreamServiceBinder binder = (AudioStreamService.AudioStreamServiceBinder) service;
                // Stored on the application so later clicks on any screen reach the same running
                // service.
                CoreApplication.getInstance().audioService = binder.getService();

                /*
                    On API level >= 23 the floating window permission is requested first if it has not been
                    granted yet; the stream is then initialized from onActivityResult.
                    Otherwise the stream is initialized right away.
                */

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Playback waits for the settings screen to return; onActivityResult then
                    // starts the stream with or without an interactive icon.
                    if (!Settings.canDrawOverlays(getActivity())) {
                        // User has not enabled floating window permission
                        // Launch double check permission window
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(intent, DRAW_PERMISSION_INTENT_CODE);
                    } else {
                        //User has enabled floating window permission
                        //Set the physical device to play audio
                        initializeAudioStream(true);
                    }
                } else {
                    //User is using non marshmallow device
                    //Set the physical device to play audio
                    initializeAudioStream(true);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so clickListenLiveBtn treats the service as gone and does not call into
                // it.
                CoreApplication.getInstance().audioService = null;
            }
        };
        bindLiveAudioService();
    }


    private void bindLiveAudioService() {
        // The start-foreground action is put on the shared intent before each start.
        ListenLiveSingleton.getInstance().audioServiceIntent.setAction("com.symenix.audioservice.action.startforeground");
        // The service is started and bound; being started keeps it alive after the connection is
        // unbound, until stopService is called.
        CoreApplication.getInstance().startService(ListenLiveSingleton.getInstance().audioServiceIntent);
        CoreApplication.getInstance().bindService(ListenLiveSingleton.getInstance().audioServiceIntent, ListenLiveSingleton.getInstance().audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initializeAudioStream(boolean isInteractive) {

        // Needs the service set in onServiceConnected; the URL and titles come from the last
        // bindHeaderInfo, and initAudioStream runs only after all of them are set.
        CoreApplication.getInstance().audioService.setAudioStreamURL(listenLiveURL, getActivity());
        CoreApplication.getInstance().audioService.setAudioStreamTitles(mStreamTitle, mStreamDetail);
        CoreApplication.getInstance().audioService.isAudioIconInteractive = isInteractive;
        CoreApplication.getInstance().audioService.initAudioStream();
    }

    private void handleDeepLinks(Intent intent) {
        try {
            IntentUri intentUri = new IntentUri(intent);
            // Only a URI launch whose path contains "stream" sets the flag; failures are logged
            // and leave the flag as it was.
            if (intentUri != null && intentUri.toString() != null && intentUri.launchedByUri() && intentUri.containsSegment("stream")) {
                isDataFromDeepLink = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Override to respond to results coming back from child intents
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only reached after the permission screen, which is launched on API 23 and up, so
        // canDrawOverlays is available here.
        if (requestCode == DRAW_PERMISSION_INTENT_CODE) {
            // The stream starts either way; the permission only decides whether the floating audio
            // icon reacts to touch.
            if (Settings.canDrawOverlays(getActivity())) {
                // isAudioIconInteractive set to true as user has approved floating window permission
                initializeAudioStream(true);
            } else {
                // isAudioIconInteractive set to false as user has not approved floating window permission
                initializeAudioStream(false);
            }
        }
    }


    private void updateListenBtn() {
        // "Playing" only when the shared state marks a game as current and its running URL equals
        // this screen's stream URL; any null gives "Listen Live".
        if (CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus() && listenLiveURL != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL() != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL().equals(listenLiveURL)) {
            txtListenBtn.setSelected(true);
            txtListenBtn.setText("Playing");
        } else {
            txtListenBtn.setSelected(false);
            txtListenBtn.setText("Listen Live");
        }
    }


    //For updating listen button when user comming Back to Listen Live Screen
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("com.symenix.audioservice.action.RUNNING_STREAM_URL");
            // A missing extra counts as false, so such broadcasts are handled as the end of
            // playback.
            boolean playAndPausecase = intent.getBooleanExtra("com.symenix.audioservice.action.play_and_pause_case", false);

            // Outside play/pause broadcasts, the service is stopped, unbound and dropped, so the
            // next tap binds a fresh one.
            if (!playAndPausecase) {
                if (ListenLiveSingleton.getInstance().audioServiceIntent != null && ListenLiveSingleton.getInstance().audioServiceConnection != null) {
                    //To remove hanging service
                    try {
                        // Errors are ignored because the service may already be stopped or
                        // unbound, in which case unbindService throws.
                        CoreApplication.getInstance().stopService(ListenLiveSingleton.getInstance().audioServiceIntent);
                        CoreApplication.getInstance().unbindService(ListenLiveSingleton.getInstance().audioServiceConnection);
                    } catch (Exception ex) {

                    }
                }
                if (CoreApplication.getInstance().audioService != null) {

                    CoreApplication.getInstance().audioService = null;

                }
            }


            // The button exists only after the first header bind; it is then refreshed from the
            // shared playback state.
            if (txtListenBtn != null) {
                updateListenBtn();
            }

        }
    };

}

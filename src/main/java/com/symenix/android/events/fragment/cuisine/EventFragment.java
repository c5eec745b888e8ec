/*
 * Shows the details of one event in a fragment and offers action-bar actions for it. onCreate
 * takes the Event from the arguments under "parceldata", and onCreateView falls back to a
 * content-provider lookup by id when that failed. displayEvent then fills the views, starts a
 * background map-pin lookup and works out the my-shows status. It calls invalidateOptionsMenu so
 * that onCreateOptionsMenu runs again and removes the items that do not apply. Menu choices lead
 * to the calendar intent, add/remove from my shows, or the ticket web view. The map button field
 * is set in displayEvent before the lookup task starts, and the task's result later reveals that
 * button.
 */
package com.symenix.android.events.fragment.cuisine;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.MapPin;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig;
import com.symenix.android.events.R;
import com.symenix.android.events.bll.MapManager;
import com.google.gson.GsonBuilder;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.feed.MapFeedBlock;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.melvoto.android.core.sal.feed.cuisine.Event;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EventFragment extends Fragment
{
  private Context mContext;
  private Event mEvent;
  /**
   * Compared with the event id in displayEvent, so VIEW_EVENT analytics fire only for the selected
   * event; it stays 0 unless setSelectedBlockID is called before onCreateView.
   */
  private int mSelectedBlockID;

  /**
   * Static, so the first instance loads it and every later instance in the process reuses the same
   * config.
   */
  private static ScheduleFeedListFragmentConfig mConfig = null;
  /**
   * -1 means not yet known and hides both add and remove, 0 means not in my shows (add is shown),
   * and 1 means added (remove is shown).
   */
  private int mAddToMyShowsStatus = -1;
  private Button mapButton;
  private MapPin[] mPins = null;
  /**
   * Opened by the map button; it is replaced by the looked-up details URL, and the button stays
   * hidden until that happens.
   */
  private String mMapLocationUrl = "http://maps.google.com";
  /**
   * Stays -1 unless the parcel yields an event; onCreateView uses it as the key for the database
   * fallback.
   */
  private int mObjectID = -1;


  public void setSelectedBlockID(int selectedBlockID){
    mSelectedBlockID = selectedBlockID;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    mContext = getActivity();
    if ( args != null ) {
      // If the arguments hold no parcel, getId throws on a null mEvent; the catch logs it and
      // leaves mEvent null and mObjectID at -1.
      try {
        mEvent = args.getParcelable("parceldata");
        mObjectID = mEvent.getId();
      } catch (Exception ex){
        Logger.e("Error obtaining event object from the parcel.");
      }

    }

    // Loaded only while the static field is still null, so later fragments skip the raw-resource
    // parse.
    if (mConfig == null) {
      mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_feed_list_config, ScheduleFeedListFragmentConfig.class);
    }

    // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
    // fragment.
    setHasOptionsMenu(true);

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.designer_menu, menu);

    // On the first pass the status is still -1, so both my-shows items are removed; displayEvent
    // sets 0 or 1 and invalidates the menu to rebuild it.
    if (mAddToMyShowsStatus == -1)
    {
      menu.removeItem(R.id.designer_Remove);
      menu.removeItem(R.id.designer_add);
    }
    else if (mAddToMyShowsStatus == 0)
    {
      menu.removeItem(R.id.designer_Remove);
    }
    else
    {
      menu.removeItem(R.id.designer_add);
    }

    // The calendar action needs at least one of the start or end times; it is removed when both
    // are null.
    if (mEvent == null || (mEvent.getEventStarttime() == null && mEvent.getEventEndtime() == null))
    {
      menu.removeItem(R.id.designer_calendar);
    }

    if (mEvent == null || TextUtils.isEmpty(mEvent.getBuyticketurl())){
      menu.removeItem(R.id.designer_ticket);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.designer_calendar)
    {
      addToCalendar();
    }
    else if (item.getItemId() == R.id.designer_add)
    {
      addToMyShows(true);
    }
    else if (item.getItemId() == R.id.designer_Remove)
    {
      addToMyShows(false);
    }
    else if ( item.getItemId() == R.id.designer_ticket){

      // Checks again before launching, because the event or its URL may have changed since the
      // menu was built.
      if ( mEvent!=null && !TextUtils.isEmpty(mEvent.getBuyticketurl() ) ) {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("WEBLINK", mEvent.getBuyticketurl());
        i.putExtra("TITLE", getActivity().getString(R.string.action_ticket));
        getActivity().startActivity(i);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
          Map<AnalyticsEventProperty,String> map = new HashMap<AnalyticsEventProperty, String>();
          if ( mEvent!=null) {
            map.put(AnalyticsEventProperty.type, mEvent.getTitle());
          }
          AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_CLICK_BUY_TICKETS, map);
        }
      }
    }
    // Every branch falls through to the superclass, so the return value always comes from there.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = getLayoutForFragment(inflater, container);
    // Used when the parcel gave no event, for example when onCreate's try failed.
    if (mEvent == null){
      mEvent = getObjectFromDB(mObjectID);
    }
    if ( mEvent != null ) {
      displayEvent(view);
    }
    return view;
  }

  /**
   * Protected so subclasses can swap in a different layout; displayEvent expects it to contain a
   * view with id mapButton.
   */
  protected View getLayoutForFragment(LayoutInflater inflater, ViewGroup container)
  {
    return inflater.inflate(R.layout.fragment_dover_event, container, false);
  }


  /**
   * Queries the event group for one feed item id and builds the Event from the first row's JSON.
   * For eventID 42 the selection reads "group_type=<event group value> AND feed_item_id=42". A
   * null cursor or bad JSON throws inside the try, is logged, and the method returns null.
   */
  public Event getObjectFromDB(int eventID) {
    Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Event);
    ContentResolver resolver =  CoreApplication.getInstance().getApplicationContext().getContentResolver();
    String[] projection = {"_id", "json", "feed_item_date_1_ms", "feed_item_date_2_ms"};
    String selection = String.format("%s=%d AND %s=%d", "group_type", FeedManager.FeedGroupType.Event.getValue(), "feed_item_id", eventID);
    Cursor cursor = resolver.query(uri, projection, selection, null, null);

    Event event = null;
    try {
      if (cursor.moveToFirst()) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        event = new GsonBuilder().create().fromJson(json, Event.class);
        if (event != null) {
          // A stored millisecond value of 0 means no date, so the time parsed from the JSON is
          // kept; any nonzero value overrides it.
          long ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));
          if (ms != 0) {
            event.setEventStartTime(new Date(ms));
          }
          ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_2_ms"));
          if (ms != 0) {
            event.setEventEndTime(new Date(ms));
          }
        }
      }
    } catch (Exception ex) {
      Logger.logException(ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return event;
  }

  private void displayEvent (View view)
  {
    //  image
    NetworkImageView netImageView = (NetworkImageView)view.findViewById(R.id.imgImage);
    if ( netImageView != null )
    {
      String imgUrl = mEvent.getDetailedImageUrl();
      try {
        // The URL is built only to validate the string; a malformed one is swapped for an address
        // that cannot load, so ImageManager shows its error drawable.
        imgUrl = ImageManager.Instance.getDensitySpecificUrl(imgUrl);
        URL url = new URL(imgUrl);
      } catch (MalformedURLException ex) {
        //  load a fake url so that an error image can be shown
        imgUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
      } catch (IOException ex) {
        Logger.logException(ex);
      }

      // The same drawable serves as both the placeholder and the error image.
      ImageManager.Instance.setNetworkViewImage(imgUrl, netImageView, R.drawable.ic_default_event_detail, R.drawable.ic_default_event_detail);
    }

    //  set map button
    mapButton = (Button)view.findViewById(R.id.mapButton);
    mapButton.setText(getString(R.string.Map));
    mapButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
          AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_BUTTON_EVENT_MAP);
        }
        openMapWebView(mMapLocationUrl);
      }
    });
    // Starts hidden; showMapButton makes it visible once the pin lookup returns a details URL.
    mapButton.setVisibility(View.GONE);

    // Its return value is ignored; the call only matters for the background lookup it may start.
    extractMapPinId();

    //  designer
    String line;
    // Personalities take precedence, and the comma-separated chef list is used only when that
    // field is empty.
    if (TextUtils.isEmpty(mEvent.getPersonalities()))
    {
      line = Chef.getCSV(mEvent.getChefs());
    }
    else
    {
      line = mEvent.getPersonalities();
    }

    //  title
    WidgetHelper.setVisibleText(view, R.id.title, mEvent.getTitle());

    // Location text comes either from the location or the category field,
    // depending on the fragment config type.
    if(mConfig != null) {
      // Config types 8 and 9 show the category in the location slot; any other type, or a missing
      // config, shows the event location.
      switch (mConfig.getType()) {
        case 8:
        case 9:{
          //  location string <- Category field.
          WidgetHelper.setVisibleText(view, R.id.location, mEvent.getCategory());
          break;
        }
        default: {
          WidgetHelper.setVisibleText(view, R.id.location, getLocationString(mEvent));
        }
      }
    }
    else{
      WidgetHelper.setVisibleText(view, R.id.location, getLocationString(mEvent));
    }

    //  session
    EventDetailDateFormatConfig eventConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
    // The configured formats are used only when the file loads and all three strings are
    // non-empty; otherwise the long default format is used.
    if ( eventConfig!=null && !TextUtils.isEmpty( eventConfig.getFormat1() ) && !TextUtils.isEmpty( eventConfig.getFormat2() ) && !TextUtils.isEmpty( eventConfig.getSeparator() ) ) {

      boolean sameDay = true;
      // If either time is null, format throws and the empty catch keeps sameDay true.
      try {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String startDay = df.format(mEvent.getEventStarttime());
        String endDay = df.format(mEvent.getEventEndtime());
        sameDay = startDay.equals(endDay);
      }
      catch (Exception ex)
      {
      }

      // When start and end format to the same yyyyMMdd string, the end is shown with format2;
      // otherwise both ends use format1.
      String format2 = sameDay ? eventConfig.getFormat2() : eventConfig.getFormat1();
      String sessionstring = DateTimeHelper.getEventScheduleTime( mEvent.getEventStarttime(), mEvent.getEventEndtime(), eventConfig.getFormat1(), format2, eventConfig.getSeparator() );
      // uppercase the am/pm markers
      sessionstring = sessionstring.replace ("am", "AM");
      sessionstring = sessionstring.replace ("pm", "PM");

      WidgetHelper.setVisibleText (view, R.id.session, sessionstring);
    }
    else {
      String sessionstring = DateTimeHelper.getEventScheduleTimeStrLong(mEvent.getEventStarttime(), mEvent.getEventEndtime());
      WidgetHelper.setVisibleText (view, R.id.session, sessionstring);
    }
    
    WidgetHelper.setVisibleText(view, R.id.description, mEvent.getDescription());

    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
      Map<AnalyticsEventProperty, String> map = new HashMap<>();
      if (mEvent != null && !TextUtils.isEmpty(mEvent.getTitle())) {
        map.put(AnalyticsEventProperty.itemName, mEvent.getTitle());
      }
      // Only the event whose id matches mSelectedBlockID records a view, even though every
      // displayed event builds the property map.
      if (mEvent.getId() == mSelectedBlockID) {
        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_EVENT, map);
      }
    }

    // add to my shows status
    if (mEvent != null)
    {
      // isAdded guards the call because getActivity returns null once the fragment is detached.
      mAddToMyShowsStatus = UserManager.Instance.isAddedToMyShows(mEvent.getId()) ? 1 : 0;
      if (isAdded()) {
        getActivity().invalidateOptionsMenu();
      }
    }
  }

  protected String getLocationString(Event event) {
    // Returns "" for a null event so setVisibleText receives a string.
    return event == null ? "" : event.getLocation();
  }

  protected String getEventScheduleTimestamp(Event event) {
    // Reads the times from mEvent, not from the event argument.
    return DateTimeHelper.getEventScheduleTimeStrLong(mEvent.getEventStarttime(), mEvent.getEventEndtime());
  }

  private void addToCalendar()
  {
    if(mEvent != null)
    {
      Date eventStart = mEvent.getEventStarttime();
      Date eventEnd = mEvent.getEventEndtime();
      String title = mEvent.getTitle();
      String address = mEvent.getAddress();
      Intent intent = null;
      // API 14 and later use the CalendarContract insert intent with busy availability. Older
      // versions use ACTION_EDIT with the legacy extra names and send no location.
      if (Build.VERSION.SDK_INT >= 14)
      {
        intent = new Intent(Intent.ACTION_INSERT)
          .setData(CalendarContract.Events.CONTENT_URI)
          .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        if (eventStart != null)
        {
          intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart.getTime());
        }
        if (eventEnd != null)
        {
          intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd.getTime());
        }
        // getString needs an attached fragment, so the title is left out when the fragment is
        // detached.
        if (!TextUtils.isEmpty(title) && isAdded())
        {
          intent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
        }
        if (!TextUtils.isEmpty(address))
        {
          intent.putExtra(CalendarContract.Events.EVENT_LOCATION, address);
        }
      }
      else
      {
        intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        if (eventStart != null)
        {
          intent.putExtra("beginTime", eventStart.getTime());
        }
        if (eventEnd != null)
        {
          intent.putExtra("endTime", eventEnd.getTime());
        }
        if (!TextUtils.isEmpty(title) && isAdded())
        {
          intent.putExtra("title", String.format(getString(R.string.add_to_calendar_title), title));
        }
      }
      // Recorded before the launch, so the action is counted even when no calendar app handles the
      // intent.
      if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
      }
      // With no app to handle the intent, the user sees a toast instead of a crash, shown only
      // while the fragment is still attached.
      try {
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
      }
      catch (ActivityNotFoundException ex)
      {
        if (isAdded()) {
          Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  private void addToMyShows(boolean bAdd)
  {
    // An id of 0 is treated as invalid along with a null event, and nothing changes in that case.
    if(mEvent == null || mEvent.getId() == 0)
    {
      Logger.e("Error - Invalid event object.");
    }
    else
    {
      if (bAdd)
      {
        // The status changes only when UserManager reports success; the menu is rebuilt either
        // way.
        if (UserManager.Instance.addToMyShows(mEvent.getId()))
        {
          mAddToMyShowsStatus = 1;

          // show a dialog asking the user to login
          if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_ANONYMOUS && !RunOnce.MyShowLoginPrompt.hasRun())
          {
            ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener()
            {
              @Override
              public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked)
              {
                RunOnce.MyShowLoginPrompt.setHasRun();

                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive)
                {
                  // build the intent that opens my shows after login
                  Intent nextIntent = new Intent(Intent.ACTION_VIEW);
                  // A deep link of the form "<app scheme>://myshows"; CLEAR_TOP with SINGLE_TOP
                  // reuses an existing instance of the target activity.
                  nextIntent.setData(Uri.parse(String.format("%s://myshows", CoreApplication.getInstance().getAppScheme())));
                  nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


                  // request the login
                  Intent forceAuthIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                  // The login request goes out as a local broadcast with the follow-up intent
                  // under "nextintent".
                  forceAuthIntent.putExtra("nextintent", nextIntent);
                  CoreApplication.getInstance().localBroadcast(forceAuthIntent);
                }
              }
            });

            errorDlg.setValues
              (
                getString(R.string.my_shows_login_prompt_title),
                getString(R.string.my_shows_login_prompt_text),
                getString(R.string.my_shows_login_prompt_ok_button_text),
                getString(R.string.my_shows_login_prompt_cancel_button_text)
              );

            errorDlg.show();
          }
        }
      }
      else
      {
        if (UserManager.Instance.removeFromMyShows(mEvent.getId()))
        {
          mAddToMyShowsStatus = 0;
        }
      }
      if (isAdded()) {
        getActivity().invalidateOptionsMenu();
      }
    }
  }

  public void openMapWebView(String url) {
    Intent i = new Intent(getActivity(), WebViewActivity.class);
    i.putExtra("WEBLINK", url);
    i.putExtra("TITLE", getString(R.string.Map));
    // pass the parent activity name to the web view
    i.putExtra("parentactivity", getActivity().getClass().getName());
    startActivity(i);
    TransitionHelper.Instance.activitySlideRightToLeft(EventFragment.this.getActivity());

    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
      AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MAP);
    }
  }

  /**
   * Only the first pin is looked up. The lookup runs only when its id is positive, and the method
   * returns -1 when the event has no pins.
   */
  private int extractMapPinId(){
    int pinId = -1;
    mPins = mEvent.getMapPins();
    if ( mPins!=null && mPins.length > 0) {
      pinId = mPins[0].getId();
    }
    if (pinId > 0) {
      new RetrieveMapUrlTask().execute(pinId);
    }
    return pinId;
  }

  /**
   * Runs on the main thread from onPostExecute. A lookup that gave no details leaves the button
   * hidden.
   */
  private void showMapButton(String url){
    if (url == null) {
      return;
    }
    // Stored so that the click listener set in displayEvent opens this URL instead of the default.
    mMapLocationUrl = url;
    mapButton.setVisibility(View.VISIBLE);
  }

  /**
   * Takes one pin id, fetches its details URL off the main thread, and passes the result to
   * showMapButton on the main thread.
   */
  private class RetrieveMapUrlTask extends AsyncTask<Integer,Integer,String>{

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Integer... params) {
      String url = null;
      // Returns null when MapManager finds nothing, which keeps the map button hidden.
      MapFeedBlock resp = MapManager.Instance.getMapPinInfo(params[0]);
      if ( resp!=null ) {
        url = resp.detailsURL;
      }
      return url;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String url) {
      showMapButton(url);
    }
  }

}

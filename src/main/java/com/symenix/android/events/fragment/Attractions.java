/*
 * Shows the detail screen for one business feed block. onCreate takes the block, or only its id,
 * from the arguments. onCreateView loads the block's JSON from the content provider when no parcel
 * was given, then displayObject fills in the texts, image, booking button, planner icon and map
 * button. Coordinates come from the block itself or, failing that, from its first map pin;
 * RetrieveMapUrlTask fetches that pin in the background and writes mLat and mLongitude. The
 * planner icon's click handler calls addToMyShows, then reads the outcome that method left in
 * mAddToMyPlannerStatus.
 */
package com.symenix.android.events.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.MapPin;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.winterwonderland.MapActivity;
import com.symenix.android.events.bll.MapManager;
import com.google.gson.Gson;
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
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.feed.MapFeedBlock;
import com.melvoto.android.core.ui.ModelType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Attractions extends Fragment
{
  /**
   * Set from the parcelled arguments in onCreate, or loaded from the database in onCreateView;
   * displayObject, extractMapPinId and addToMyShows all read this field directly.
   */
  private BusinessFeedBlock mBlockObject;
  /**
   * Chooses both the provider URI and the group type in getObjectFromDB; it stays null when there
   * are no arguments, which selects the non-Attraction branches.
   */
  private ModelType mModelType;
  /**
   * Key for the database lookup, and passed to MapActivity as the "id" extra.
   */
  private int mObjectID;
  private MapPin [] mMapPins;
  /**
   * -1 means unknown, 0 not in the planner, 1 in the planner; addToMyShows changes it only when
   * UserManager reports success, which is how the click handler spots a failed add.
   */
  private int   mAddToMyPlannerStatus = -1;
  /**
   * A value of 0.0 in either coordinate counts as no location and keeps the map button hidden, so
   * a real zero latitude or longitude is treated the same way.
   */
  private double mLat = 0.0;
  private double mLongitude = 0.0;

  TextView mViewOnMap;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null)
    {
      try
      {
        mModelType = ModelType.fromViewType(args.getInt("data"));
        if (args.containsKey("parceldata"))
        {
          mBlockObject = args.getParcelable("parceldata");
          // If the parcel holds no block, the exception lands in the catch below and mObjectID
          // stays 0.
          mObjectID = mBlockObject.getId();
        }
        else
        {
          // force loading from the DB
          mObjectID = args.getInt("data2");
        }
        String title = args.getString("TITLE");
        if (title != null)
          getActivity().setTitle(title);
      }
      catch(Exception e)
      {
        Logger.e("Error obtaining detail object from the parcel.");
      }
    }
    // Registers this fragment as a contributor to the options menu.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

    // Reset on every view creation so displayObject recomputes the status from UserManager.
    mAddToMyPlannerStatus = -1;

    View rootView = layoutInflater.inflate(R.layout.activity_attraction, container, false);

    // Falls back to the stored JSON by id; if that also yields null, the inflated layout is
    // returned unfilled.
    if (mBlockObject == null)
      mBlockObject = getObjectFromDB(mObjectID);

    if (mBlockObject != null)
      displayObject(rootView, mBlockObject);

    return rootView;
  }

  /**
   * Reads coordinates from mBlockObject but everything else from block; onCreateView passes the
   * same object for both.
   */
  private void displayObject(View rootView, final FeedBlockDataEx block)
  {
    if (!TextUtils.isEmpty(mBlockObject.getLat()) && !TextUtils.isEmpty(mBlockObject.getLongitude()))
    {
      // Double.parseDouble throws NumberFormatException on non-numeric text, and nothing here
      // catches it.
      mLat = Double.parseDouble(mBlockObject.getLat());
      mLongitude = Double.parseDouble(mBlockObject.getLongitude());
    }
    else
    {
      // Starts the asynchronous pin lookup; mLat and mLongitude remain 0.0 until it finishes, so
      // the map button starts hidden.
      extractMapPinId();
    }

    mViewOnMap  = (TextView)rootView.findViewById(R.id.view_on_map_button);
    // Shown at once for coordinates stored on the block; otherwise RetrieveMapUrlTask.onPostExecute
    // makes it visible.
    mViewOnMap.setVisibility(mLat != 0.0 && mLongitude != 0.0 ? View.VISIBLE : View.GONE);
    TextView bookNow  = (TextView)rootView.findViewById(R.id.book_now_button);
    TextView hoursOfOperation  = (TextView)rootView.findViewById(R.id.hours_of_operation);
    hoursOfOperation.setVisibility(View.GONE);
    LinearLayout buttonLayout = (LinearLayout)rootView.findViewById(R.id.buttonLayouts);

    final ImageView icon = (ImageView)rootView.findViewById(R.id.icon);
    icon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Perform action on click
        icon.setSelected(!icon.isSelected());  // Toggle state on click
        // The toggle runs first, so the new selection state decides between add and remove.
        if (icon.isSelected())
        {
          addToMyShows(true);
          // A failed add leaves the icon as it was, with no toast.
          if (mAddToMyPlannerStatus != 1) {
            icon.setSelected(false);
            return;
          }
          Toast.makeText(getActivity(), "Added To My Planner", Toast.LENGTH_SHORT).show();
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_MY_SHOWS);
            }
        }
        else
        {
          addToMyShows(false);
          Toast.makeText(getActivity(), "Removed From My Planner", Toast.LENGTH_SHORT).show();
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_REMOVE_FROM_MY_SHOWS);
            }
        }
      }
    });

    // The icon's selection is made to match the stored membership: unselected for 0, selected for
    // 1.
    mAddToMyPlannerStatus = UserManager.Instance.isAddedToMyShows(block.getId()) ? 1 : 0;
    if (mAddToMyPlannerStatus != -1)
    {
      if (mAddToMyPlannerStatus == 0)
      {
        icon.setVisibility(View.VISIBLE);
        icon.setSelected(icon.isSelected() ? false : true);
        icon.setSelected(false);
      }
      else if (mAddToMyPlannerStatus == 1)
      {
        icon.setVisibility(View.VISIBLE);
        icon.setSelected(true);
        icon.setSelected(icon.isSelected());
      }
    }

    mViewOnMap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // MapActivity receives the coordinates, title and id under the keys "lat", "long", "name"
        // and "id".
        Intent myIntent = new Intent(getActivity(), MapActivity.class);
        myIntent.putExtra("lat", mLat);
        myIntent.putExtra("long", mLongitude);
        myIntent.putExtra("name", block.getTitle());
        myIntent.putExtra("id", mObjectID);
        getActivity().startActivity(myIntent);
        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

      }
    });

    // The booking button appears only when the ticket URL is non-empty and contains "hpww" in any
    // letter case; otherwise it is hidden.
    if (!TextUtils.isEmpty(block.getBuyticketurl()) && block.getBuyticketurl().toLowerCase().contains("hpww"))
    {
      bookNow.setVisibility(View.VISIBLE);
      bookNow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          Intent i = new Intent(getActivity(), WebViewActivity.class);
          i.putExtra("WEBLINK", block.getBuyticketurl());
          i.putExtra("TITLE",   getString(R.string.book_now));
          // The host activity's class name is passed under "parentactivity".
          i.putExtra("parentactivity", getActivity().getClass().getName());
          startActivity(i);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_CLICK_BUY_TICKETS);
            }
        }
      });
    }
    else
    {
      bookNow.setVisibility(View.GONE);
    }
    hoursOfOperation.setVisibility(View.GONE);
    WidgetHelper.setSafeText((TextView)rootView.findViewById(R.id.title), block.getTitle());
    WidgetHelper.setSafeText((TextView)rootView.findViewById(R.id.subTitle), block.getSubtitle());
    WidgetHelper.setSafeText((TextView)rootView.findViewById(R.id.description), block.getDescription());
    // Null-checked, so a layout without mainImage skips image loading.
    NetworkImageView netImageView = (NetworkImageView)rootView.findViewById(R.id.mainImage);
    if (netImageView != null)
    {
      String imgUrl = block.getDetailedImageUrl();
      try {
        new URL(imgUrl);
      } catch (IOException exception) {

      }
      // A malformed URL is replaced with a fixed fallback string before loading; ic_default_chef
      // is passed as both drawable arguments.
      try {
        new URL(imgUrl);
      } catch (MalformedURLException e) {
        imgUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
      }
      ImageManager.Instance.setNetworkViewImage(imgUrl, netImageView, R.drawable.ic_default_chef, R.drawable.ic_default_chef);
    }
  }

  /**
   * Fetches map-pin data off the UI thread into resp and returns null. onPostExecute then runs on
   * the UI thread, updates the coordinates and sets the map button's visibility.
   */
  private class RetrieveMapUrlTask  extends AsyncTask<Integer, Integer, String>
  {
    MapFeedBlock resp;
    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected String doInBackground(Integer... params)
    {
      // params[0] is the pin id from extractMapPinId.
      resp = MapManager.Instance.getMapPinInfo(params[0]);
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
    }

    @Override
    protected void onPostExecute(String url)
    {
      // Only non-empty strings are parsed; otherwise the earlier coordinates, normally 0.0, stay
      // and the button remains hidden.
      if (resp != null && resp.getLat() != null && resp.getLongitude() != null &&
        !resp.getLat().equals("") && !resp.getLongitude().equals(""))
      {
        mLat = Double.parseDouble(resp.getLat());
        mLongitude = Double.parseDouble(resp.getLongitude());
      }

      if (mLat != 0.0 && mLongitude != 0.0)
        mViewOnMap.setVisibility(View.VISIBLE);
      else
        mViewOnMap.setVisibility(View.GONE);

    }
  } // private class RetrieveMapUrlTask  extends AsyncTask<Integer, Integer, String>

  /**
   * Uses only the first pin. An id of 0 or below, or an empty or null pin array, starts no task
   * and returns -1 or that id; the caller ignores the result.
   */
  private int extractMapPinId()
  {
    int pinId = -1;
    mMapPins = mBlockObject.getMapPins();
    if (mMapPins != null && mMapPins.length > 0)
      pinId = mMapPins[0].getId();
    if (pinId > 0)
      new RetrieveMapUrlTask().execute(pinId);
    return pinId;
  }
  /**
   * Does nothing except log an error unless the block exists with a nonzero id. On success it
   * updates mAddToMyPlannerStatus and refreshes the options menu.
   */
  private void addToMyShows(boolean add)
  {
    if (mBlockObject != null && mBlockObject.getId() != 0)
    {
      if (add)
      {
        if (UserManager.Instance.addToMyShows(mBlockObject.getId()))
        {
          mAddToMyPlannerStatus = 1;
          // An anonymous user is prompted at most once; RunOnce is marked on dismissal whichever
          // button was pressed.
          if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_ANONYMOUS &&
            !RunOnce.MyShowLoginPrompt.hasRun())
          {
            final ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
              @Override
              public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                RunOnce.MyShowLoginPrompt.setHasRun();
                if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                  Intent nextIntent = new Intent(Intent.ACTION_VIEW);
                  nextIntent.setData(Uri.parse(String.format("%s://myshows",
                    CoreApplication.getInstance().getAppScheme())));
                  Intent forceAuthIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                  forceAuthIntent.putExtra("nextintent", nextIntent);
                  CoreApplication.getInstance().localBroadcast(forceAuthIntent);
                }
              }
            });

            errorDlg.setValues(getString(R.string.my_shows_login_prompt_title), getString(R.string.my_shows_login_prompt_text),
              getString(R.string.my_shows_login_prompt_ok_button_text), getString(R.string.my_shows_login_prompt_cancel_button_text));
            errorDlg.show();
          }
        }
      }
      else
      {
        if (UserManager.Instance.removeFromMyShows(mBlockObject.getId()))
          mAddToMyPlannerStatus = 0;
      }
      // isAdded guards against getActivity returning null while detached.
      if (isAdded())
        getActivity().invalidateOptionsMenu();
    }
    else
      Logger.e("Error - Invalid designer object.");
  }

  private BusinessFeedBlock getObjectFromDB(int attractionID)
  {
    BusinessFeedBlock obj = null;

    // ModelType.Attraction picks the DesignerEvent URI and the Attraction group; any other model
    // type, including null, picks Designer and Restaurant.
    android.net.Uri uri = TeamAppProvider.getContentUri(mModelType != null && mModelType == ModelType.Attraction ? StatsBaseFragment.LoaderID.DesignerEvent : StatsBaseFragment.LoaderID.Designer);
    ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
    String projection[] = new String[] {
      "_id",
      "json",
      "feed_item_date_1_ms",
      "feed_item_date_2_ms",
      "feed_sort_text_1",
      "feed_sort_text_2"
    };

    // For item id 42 this yields "group_type=<group value> AND feed_item_id=42".
    String where = String.format("%s=%d AND %s=%d",
      "group_type", mModelType != null && mModelType == ModelType.Attraction ? FeedManager.FeedGroupType.Attraction.getValue() : FeedManager.FeedGroupType.Restaurant.getValue(),
      "feed_item_id", attractionID);

    String sortOrder = null;
    Cursor cursor = resolver.query(uri, projection, where, null, sortOrder);
    try
    {
      // Only the first matching row is parsed. Any exception, including a null cursor, is logged
      // and null is returned.
      if (cursor.moveToFirst())
      {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        Gson gson = new GsonBuilder().create();
        obj = gson.fromJson(json, BusinessFeedBlock.class);
      }
    }
    catch(Exception e)
    {
      Logger.logException(e);
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return obj;
  }

}

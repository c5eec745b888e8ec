/*
 * Supplies the pages of a scoreboard ViewPager, one page per game. The constructor and
 * updateScoreboard sort the list with ScoreBoardManager and then reverse it, so page n shows
 * games.get(n). instantiateItem picks a layout and its content from the game's state. Past and
 * current games show teams, scores and a period or date line. Future games get their own layout
 * with either a calendar date or a live countdown. Because getItemPosition returns POSITION_NONE,
 * each notifyDataSetChanged call rebuilds every page, which is how score updates, notification
 * toggles and listen-live changes reach the screen.
 */
package com.melvoto.android.core.adapter.olemiss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.olemiss.ViewBoxScoreActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.fragment.olemiss.ScoreCardFragment;
import com.melvoto.android.core.fragment.olemiss.ViewBoxScoreFragment;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Team;
import com.melvoto.android.core.utils.ListenLiveSingleton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The adapter has one refreshTimer/timerRunnable pair for all of its pages, so at most one
 * countdown runs at a time, and scheduling a new one cancels the previous one.
 */
public class ScoreBoardPagerAdapter extends PagerAdapter {

	public static final int progressBarColor = -1;
	private static final String TAG = ScoreBoardPagerAdapter.class.getName();
	/**
	 * Activity used to inflate pages, start the box-score and settings activities, show the
	 * notification dialog and check network state.
	 */
	private Activity mContext;
	/**
	 * Sorted then reversed game list, and the list that getCount, instantiateItem and
	 * getItemAtIndex index by page position.
	 */
	private ArrayList<Games> games;
	private LayoutInflater mLayoutInflater;
	/**
	 * Non-null only while a countdown is scheduled; cancelTimerIfExist sets it back to null, and
	 * scheduleSecondsTimer and cancelTimerIfExist test it for null to find out whether a timer
	 * exists.
	 */
	private Handler refreshTimer;
	private Runnable timerRunnable;
	/**
	 * Owning fragment, called back for the network error dialog, the listen-live URL and
	 * live-audio registration.
	 */
	private ScoreCardFragment mFragment;

	/**
	 * sortScorecard's result is reversed in place, so the order shown is the opposite of the
	 * manager's sort order; if sortScorecard returns null, the reversal is skipped and games stays
	 * null.
	 */
	public ScoreBoardPagerAdapter(Activity context, ArrayList<Games> games,
			ScoreCardFragment fragment) {

		this.mContext = context;
		this.games = ScoreBoardManager.Instance.sortScorecard(games);
		if (this.games != null) {
			Collections.reverse(this.games);
		}
		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mFragment = fragment;
	}

	@Override
	public int getCount() {
		// Counts the games list directly, so the list must be non-null before the pager asks for
		// its count.
		return games.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the inflated root views themselves, so identity comparison is enough; the cast
		// requires every page root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	/**
	 * Builds one page: it inflates a layout, fills a fresh ViewHolder, sets texts and images by
	 * game state, attaches listeners, then adds the view to the container and returns it as the
	 * page key. A new ViewHolder and new views are made on every call, so nothing is reused
	 * between pages.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The holder only groups view references for this call and for the anonymous listeners
		// created below; it is not stored on the view.
		final ViewHolder holder = new ViewHolder();
		View itemView = mLayoutInflater.inflate(
				R.layout.layout_scoreboard_item, container, false);
		holder.llwithThreeBtn = (LinearLayout) itemView
				.findViewById(R.id.ll_bottom_with_threeButtons);
		holder.llwithTwoBtn = (LinearLayout) itemView
				.findViewById(R.id.ll_bottom_with_twoButtons);
		holder.sportsNameTextView = (TextView) itemView
				.findViewById(R.id.txt_game);
		holder.notificationSwitchBtn = (CheckBox) itemView
				.findViewById(R.id.mSwitch);
		holder.notificationTxt = (TextView) itemView
				.findViewById(R.id.txt_notification);
		holder.listenLiveTextViewWithTwoBtn = (TextView) itemView
				.findViewById(R.id.txtListenLiveWithTwoButtons);
		holder.viewBoxScoreTextViewWithTwoBtn = (TextView) itemView
				.findViewById(R.id.txtViewBoxScoreWithTwoButtons);
		holder.watchTextViewWithThreeBtn = (TextView) itemView
				.findViewById(R.id.txtWatch);
		holder.listenTextViewWithThreeBtn = (TextView) itemView
				.findViewById(R.id.txtListen);
		holder.viewBoxScoreTextViewWithThreeBtn = (TextView) itemView
				.findViewById(R.id.txtViewBoxScore);
		holder.scoreBoardTeamALogo = (NetworkImageView) itemView
				.findViewById(R.id.logo_teamA);
		holder.teamAScoreText = 	(TextView) itemView
				.findViewById(R.id.txt_score_teamA);
		holder.teamScoreTextDivider = (TextView) itemView
				.findViewById(R.id.textView_score_divider);
		holder.teamBScoreText = 	(TextView) itemView
				.findViewById(R.id.txt_score_teamB);
		holder.scoreBoardTeamBLogo = (NetworkImageView) itemView
				.findViewById(R.id.logo_teamB);
		holder.teamAText1 = 	(TextView) itemView.findViewById(R.id.teamA_text1);
		holder.stadiumText1 = (TextView) itemView.findViewById(R.id.match_type_text1);
		holder.teamBText1 = (TextView) itemView.findViewById(R.id.teamB_text1);
		holder.teamAText2 = (TextView) itemView.findViewById(R.id.teamA_text2);
		holder.stadiumText2 = (TextView) itemView.findViewById(R.id.match_type_text2);
		holder.teamBText2 = (TextView) itemView.findViewById(R.id.teamB_text2);
		holder.teamAText3 = (TextView) itemView.findViewById(R.id.teamA_text3);
		holder.teamBText3 = (TextView) itemView.findViewById(R.id.teamB_text3);
		// Visiting team data fills the "teamA" views and home team data fills the "teamB" views
		// throughout this method.
		final Games aGame = games.get(position);
		final Team homeTeam = aGame.getHomeTeam();
		final Team visTeam = aGame.getVisTeam();
	    // Enum valueOf needs the state string to match a GameStatus constant name exactly,
	    // including case; any other value makes it throw IllegalArgumentException.
	    ScoreBoardManager.GameStatus gameStatus = ScoreBoardManager.GameStatus.valueOf(aGame.getGameState());
		holder.sportsLogoImageView = (ImageView) itemView
				.findViewById(R.id.team_imageView);
		// Past games show the two-button row and current games show the three-button row, which is
		// where the listen-live button sits.
		if(gameStatus == ScoreBoardManager.GameStatus.PAST){			
			holder.llwithThreeBtn.setVisibility(View.GONE);
			holder.llwithTwoBtn.setVisibility(View.VISIBLE);
		}
		else if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
			holder.llwithThreeBtn.setVisibility(View.VISIBLE);
			holder.llwithTwoBtn.setVisibility(View.GONE);
		
		} else if(gameStatus == ScoreBoardManager.GameStatus.FUTURE){
			// Future games replace itemView with a separate layout, so every holder field used for
			// that layout is looked up again from the new view.
			itemView = mLayoutInflater.inflate(
					R.layout.layout_scoreboard_future_game_item, container,
					false);
			holder.futureVsText = (TextView) itemView
					.findViewById(R.id.opposite_teamText);
			holder.futureGameLogo = (NetworkImageView) itemView
					.findViewById(R.id.team_imageView_future);
			holder.futureGameState = (TextView) itemView
					.findViewById(R.id.team_state);
			holder.futureGameName = (TextView) itemView
					.findViewById(R.id.team_state1);
			holder.futureGameStadiumName = (TextView) itemView
					.findViewById(R.id.text_statium);
			holder.futureGameTimeInHrs = (TextView) itemView
					.findViewById(R.id.time_hrs);
			holder.futureGameTimeInMinutes = (TextView) itemView
					.findViewById(R.id.time_minuts);
			holder.txtTimePrefix = (TextView) itemView
					.findViewById(R.id.hours_text);
			holder.txtTimeSuffix = (TextView) itemView
					.findViewById(R.id.min_text);
			holder.sportsNameTextView = (TextView) itemView
					.findViewById(R.id.txt_game);
			holder.notificationSwitchBtn = (CheckBox) itemView
					.findViewById(R.id.mSwitch);
			holder.notificationTxt = (TextView) itemView
					.findViewById(R.id.txt_notification);
			holder.listenLiveTextViewWithTwoBtn = (TextView) itemView
					.findViewById(R.id.txtListenLiveWithTwoButtons);
			holder.viewBoxScoreTextViewWithTwoBtn = (TextView) itemView
					.findViewById(R.id.txtViewBoxScoreWithTwoButtons);
			holder.watchTextViewWithThreeBtn = (TextView) itemView
					.findViewById(R.id.txtWatch);
			holder.listenTextViewWithThreeBtn = (TextView) itemView
					.findViewById(R.id.txtListen);
			holder.viewBoxScoreTextViewWithThreeBtn = (TextView) itemView
					.findViewById(R.id.txtViewBoxScore);
			holder.teamInfoLayoutRow2 = itemView.findViewById(R.id.team_info_layout_row2);
			holder.teamInfoLayoutRow1 = itemView.findViewById(R.id.team_info_layout_row1);
			
			// This is the LayoutParams object of row 1 itself, so the addRule calls below change
			// where row 1 is placed, next to either the date block or the countdown row.
			holder.layoutParam = (RelativeLayout.LayoutParams) holder.teamInfoLayoutRow1.getLayoutParams();
			
			holder.dateLayout = itemView.findViewById(R.id.date_layout);
			holder.dayOfWeek = (TextView) itemView.findViewById(R.id.day_of_week);
			holder.monthAndDay = (TextView) itemView.findViewById(R.id.month_and_day);
			holder.time = (TextView) itemView.findViewById(R.id.time);
			
			holder.llwithThreeBtn.setVisibility(View.GONE);
			holder.llwithTwoBtn.setVisibility(View.VISIBLE);			
			if (aGame!=null && aGame.getVenue()!=null) {
				holder.futureGameStadiumName.setText(aGame.getVenue());
			}
			
			// Only the exact texts "true" and "false" (in any case) choose an opponent; any other
			// value leaves the opponent name, mascot and logo views as inflated.
			if (aGame!=null && !TextUtils.isEmpty(aGame.getIsHomeField())) {
				if (aGame.getIsHomeField().equalsIgnoreCase("true")) {
					// At home the opponent is the visiting team and the line reads "VS"; away, it
					// reads "@" and the home team is shown.
					holder.futureVsText.setText("VS");
					if (visTeam != null) {
						holder.futureGameState.setText(TextUtils.isEmpty(visTeam.getName()) ? "" : visTeam.getName() );
						holder.futureGameName.setText(TextUtils.isEmpty(visTeam.getMascot()) ? "" : visTeam.getMascot());
						if (holder.futureGameLogo!=null) {
							ImageManager.Instance.setNetworkViewImage(visTeam.getLogo(), holder.futureGameLogo, R.drawable.teamlogo_default,
							R.drawable.teamlogo_default);
						}
					}						
				} else if(aGame.getIsHomeField().equalsIgnoreCase("false")){
					holder.futureVsText.setText("@");
					if (homeTeam != null) {
						holder.futureGameState.setText(TextUtils.isEmpty(homeTeam.getName()) ? "" : homeTeam.getName() );
						holder.futureGameName.setText(TextUtils.isEmpty(homeTeam.getMascot()) ? "" : homeTeam.getMascot());
						if (holder.futureGameLogo!=null) {
							ImageManager.Instance.setNetworkViewImage(homeTeam.getLogo(), holder.futureGameLogo, R.drawable.teamlogo_default,
							R.drawable.teamlogo_default);
						}
					}	
				}				
			}		
		}
		
		 if(holder.sportsNameTextView!=null && aGame.getSportName()!=null){
			 holder.sportsNameTextView.setText(aGame.getSportName());	  	  
		 }
			 
		 if(holder.stadiumText1!=null && aGame.getVenue()!=null){
			 holder.stadiumText1.setText(aGame.getVenue());	 
		 }
		 
         // Name and mascot are set when non-null, even if empty, while the win-loss record needs a
         // non-empty value and is wrapped in parentheses, for example "12-3" becomes "(12-3)".
         if(homeTeam!=null) {
			 if(holder.teamBText1!=null && homeTeam.getName()!=null){
				 holder.teamBText1.setText(homeTeam.getName());	  	  
			 }
			 
			 if(holder.teamBText2!=null && homeTeam.getMascot()!=null ){
				 holder.teamBText2.setText(homeTeam.getMascot());  
			 }
			 if(holder.teamBText3!=null && !TextUtils.isEmpty(homeTeam.getWLRecord())){
				 holder.teamBText3.setText("(" + homeTeam.getWLRecord() + ")");  
			 }
     	 }

         if(visTeam!=null) {
			 if(holder.teamAText1!=null && visTeam.getName()!=null){
				 holder.teamAText1.setText(visTeam.getName());	  	  
			 }
			 
			 if(holder.teamAText2!=null && visTeam.getMascot()!=null){
				 holder.teamAText2.setText(visTeam.getMascot());  
			 }
             if(holder.teamAText3!=null && !TextUtils.isEmpty(visTeam.getWLRecord())){
                 holder.teamAText3.setText("(" + visTeam.getWLRecord() + ")");  
             }
     	 }
         
         // set the score info if game status is past game or current
         if(gameStatus != ScoreBoardManager.GameStatus.FUTURE){
        	 // Scores are written only when all three score views and both teams exist; an empty
        	 // score leaves that view's layout text in place.
        	 if(holder.teamScoreTextDivider!=null && 
        			 holder.teamAScoreText!=null && holder.teamBScoreText!=null && homeTeam!=null && visTeam!=null){
        		 
        		 if(!TextUtils.isEmpty(homeTeam.getScore())){
        			 holder.teamBScoreText.setText(homeTeam.getScore());
        		 }		         		 
        		 if(!TextUtils.isEmpty(visTeam.getScore())){
        			 holder.teamAScoreText.setText(visTeam.getScore());
        		 }
        	 }
         }
         
				         
	
		// The button views are looked up again from the future layout, so the listener code below
		// binds to views that are actually displayed.
		if (gameStatus == ScoreBoardManager.GameStatus.FUTURE) {
			holder.sportsLogoImageView = (ImageView) itemView
					.findViewById(R.id.team_imageView);
			holder.sportsNameTextView = (TextView) itemView
					.findViewById(R.id.txt_game);
			holder.notificationSwitchBtn = (CheckBox) itemView
					.findViewById(R.id.mSwitch);
			holder.notificationTxt = (TextView) itemView
					.findViewById(R.id.txt_notification);
			holder.listenLiveTextViewWithTwoBtn = (TextView) itemView
					.findViewById(R.id.txtListenLiveWithTwoButtons);
			holder.viewBoxScoreTextViewWithTwoBtn = (TextView) itemView
					.findViewById(R.id.txtViewBoxScoreWithTwoButtons);
			holder.watchTextViewWithThreeBtn = (TextView) itemView
					.findViewById(R.id.txtWatch);
			holder.listenTextViewWithThreeBtn = (TextView) itemView
					.findViewById(R.id.txtListen);
			holder.viewBoxScoreTextViewWithThreeBtn = (TextView) itemView
					.findViewById(R.id.txtViewBoxScore);
			
			// rightNow and date are compared below to choose among three displays: a date with the
			// time as TBD, a date with a clock time, or a countdown.
			long rightNow = System.currentTimeMillis();
			Date date = DateTimeHelper.convertUtcToDeviceTimeZone(aGame.getUtcStartTime());
			
			// the start time may hold "TBD" in place of the time part; it is replaced
			// with "00:00:00 AM" to parse the date, and the time is shown as TBD
			if (aGame.getStartTime().contains("TBD") && DateTimeHelper.isFutureDate(aGame.getStartTime().replace("TBD", ""))) {
				// A TBD game has no countdown, so any running countdown timer is stopped before
				// the date block is shown.
				cancelTimerIfExist();

				holder.dateLayout.setVisibility(View.VISIBLE);
				holder.teamInfoLayoutRow2.setVisibility(View.GONE);
				
				// Row 1 is placed to the left of the date block, and the countdown row is hidden.
				holder.layoutParam.addRule(RelativeLayout.LEFT_OF, holder.dateLayout.getId());
				
				// If parsing fails, startDate stays null; the day name is then not set, and the
				// month-day format fails inside its own catch, so both views keep their layout
				// text.
				Date startDate = null;
				try {
					startDate = DateTimeHelper.getDate(aGame.getStartTime().replace("TBD", "00:00:00 AM"));
					DateFormat df = new SimpleDateFormat("EEEE");
					String dayOfWeek = df.format(startDate);
					holder.dayOfWeek.setText(dayOfWeek);
				} catch (Exception e) {

				}
				
				// "MMM d" gives, for example, "Oct 5"; the time view is then set to "TBD" in place
				// of a clock time.
				try {
					DateFormat df = new SimpleDateFormat("MMM d");
					String monthDay = df.format(startDate);
					holder.monthAndDay.setText(monthDay);
				} catch (Exception e) {

				}
				
				try {
					holder.time.setText("TBD");
				} catch (Exception e) {

				}
				
			} else if (date != null && date.getTime() - rightNow > 21600000) {
				// 21600000 ms is 6 × 60 × 60 × 1000, so a start time more than six hours away
				// shows a calendar date and clock time instead of a countdown.
				cancelTimerIfExist();
				
				holder.dateLayout.setVisibility(View.VISIBLE);
				holder.teamInfoLayoutRow2.setVisibility(View.GONE);
				
				holder.layoutParam.addRule(RelativeLayout.LEFT_OF, holder.dateLayout.getId());
				
				try {
					DateFormat df = new SimpleDateFormat("EEEE");
					String dayOfWeek = df.format(date);
					holder.dayOfWeek.setText(dayOfWeek);
				} catch (Exception e) {

				}
				
				try {
					DateFormat df = new SimpleDateFormat("MMM d");
					String monthDay = df.format(date);
					holder.monthAndDay.setText(monthDay);
				} catch (Exception e) {

				}
				
				// Whole hours drop the minutes: 19:00 shows "7 PM" and 19:30 shows "7:30 PM", each
				// followed by a space and the device time zone string.
				try {		
					int minutes = date.getMinutes();
					String deviceTimeZoneId = DateTimeHelper.getDeviceTimezoneString();
					if (minutes == 0) {
						DateFormat df = new SimpleDateFormat("h a");
						holder.time.setText(df.format(date) + " " + deviceTimeZoneId);
					} else {
						DateFormat df = new SimpleDateFormat("h:mm a");
						holder.time.setText(df.format(date) + " " + deviceTimeZoneId);
					}					
				} catch (Exception e) {

				}
			} else {
				// This branch is also taken when the converted date is null.
				holder.dateLayout.setVisibility(View.GONE);
				
				// The countdown array puts the hours value in arr[0] with its label in arr[1], and
				// the minutes value in arr[2] with its label in arr[3]; the timer fills the same
				// slots each second.
				String arr[] = DateTimeHelper.getFutureGameInDateTimeString(aGame.getUtcStartTime());
				holder.teamInfoLayoutRow2.setVisibility(View.VISIBLE);
				holder.futureGameTimeInHrs.setText(String.valueOf(arr[0]));
				holder.futureGameTimeInMinutes.setText(String.valueOf(arr[2]));
				holder.txtTimePrefix.setText(arr[1]);
				holder.txtTimeSuffix.setText(arr[3]);
				
				holder.layoutParam.addRule(RelativeLayout.LEFT_OF, holder.teamInfoLayoutRow2.getId());
				
				// When both values read "00", no countdown is left to run, so the timer is
				// cancelled instead of scheduled; otherwise this page takes over the adapter's
				// single timer.
				if (arr[0].equalsIgnoreCase("00")
						&& arr[2].equalsIgnoreCase("00")) {
					cancelTimerIfExist();
				} else {
					scheduleSecondsTimer(holder.futureGameTimeInHrs,
							holder.futureGameTimeInMinutes,
							holder.txtTimePrefix,
							holder.txtTimeSuffix,
							aGame.getUtcStartTime());
				}
			}
			
		}
		
		if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
			// current period and period time
			if (holder.stadiumText2 != null && !TextUtils.isEmpty(aGame.getPeriod())) 
			{
					// Period and clock are joined with " | ", for example "3rd" and "5:12" give
					// "3rd | 5:12"; without a clock only the period is shown.
					String prd = aGame.getPeriod();
					if (!TextUtils.isEmpty(aGame.getPeriodTime())) {
						prd = prd + " | " + aGame.getPeriodTime();
					}
					holder.stadiumText2.setText(prd);				
			}
			
		}
		// display the past game date
		if (gameStatus == ScoreBoardManager.GameStatus.PAST && holder.stadiumText2 != null) 
		{
			// Past games use the same second line to show their date, built from the UTC start
			// time.
			holder.stadiumText2.setText(DateTimeHelper
					.getPastGameString(aGame.getUtcStartTime()));
			

		}


		if(holder.sportsLogoImageView!=null){
			// Sport types are matched case-insensitively; any type other than baseball, softball
			// or football, including an empty one, keeps the basketball icon.
			int	logo = R.drawable.icon_basket_ball;
			if(!TextUtils.isEmpty(aGame.getSportType())){
				 if(aGame.getSportType().equalsIgnoreCase(ViewHolder.BASEBALL) ||
						 aGame.getSportType().equalsIgnoreCase(ViewHolder.SOFTBALL)){
					 logo = R.drawable.icon_base_ball;
				 }else if(!TextUtils.isEmpty(aGame.getSportType()) && aGame.getSportType().equalsIgnoreCase(ViewHolder.FOOTBALL)){
					 logo = R.drawable.icon_football;
				 }
			}
			
			// sport logo    
			holder.sportsLogoImageView.setImageResource(logo);
		}
		
		

		try {	
			if(holder.scoreBoardTeamBLogo!=null && 
					gameStatus != ScoreBoardManager.GameStatus.FUTURE){
				// Team logos are loaded only for past and current games; for a null team, the
				// literal string shown is passed in place of a logo URL.
				ImageManager.Instance.setNetworkViewImage(homeTeam == null ? "urlfromsevernull" : 
					homeTeam.getLogo(), holder.scoreBoardTeamBLogo, R.drawable.teamlogo_default,
						R.drawable.teamlogo_default);
						
			}
			if(holder.scoreBoardTeamALogo!=null && gameStatus != ScoreBoardManager.GameStatus.FUTURE){
				ImageManager.Instance.setNetworkViewImage( visTeam == null ? "urlfromsevernull" : 
					visTeam.getLogo(), holder.scoreBoardTeamALogo, R.drawable.teamlogo_default,
						R.drawable.teamlogo_default);					
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		
		// notification switch state and handling
		if (holder.notificationSwitchBtn != null) {
			// The switch's first state comes from the push helper's switch items for the tag group
			// matching this game's sport type; when no group is found, the switch keeps its layout
			// default.
			PushNotificationHelper pushNotificationHelper = BaseApplication
					.theInstance().getPushNotificationHelper();
			NotificationTagGroup group = pushNotificationHelper
					.getComplexNotificationTagGroupById(
							PushNotificationHelper.NotificationType.RemoteConfig,
							aGame.getSportType());
			if (group != null) {
				List<SwitchItem> itemList = pushNotificationHelper
						.getSwitchItemsForGroup(group);
				if (itemList != null && itemList.size() > 0) {
					// The first item with state 1 checks the switch and ends the loop; each
					// earlier item unchecks it and logs an "Off" event. For example, states [0, 0,
					// 1] log two Off events and one On event and leave the switch checked. These
					// events are logged each time the page is built, not only when the user
					// toggles.
					for (int i = 0; i < itemList.size(); i++) {
						if (itemList.get(i).state == 1) {
							if (Config.Instance
									.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
								AnalyticsManager.Instance.trackGoogleEvent(
										"Scoreboard", "Notifications On",
										group.getGroupTitle(), 1,
										group.getGroupID());
							}
							holder.notificationSwitchBtn.setChecked(true);
							break;
						} else {
							if (Config.Instance
									.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
								AnalyticsManager.Instance.trackGoogleEvent(
										"Scoreboard", "Notifications Off",
										group.getGroupTitle(), 0,
										group.getGroupID());
							}
							holder.notificationSwitchBtn.setChecked(false);

						}
					}
				} else {
					holder.notificationSwitchBtn.setChecked(false);
				}
			}

			// The listener is attached after setChecked above, so setting the first state does not
			// trigger a tag change.
			holder.notificationSwitchBtn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							PushNotificationHelper pushNotificationHelper = BaseApplication
									.theInstance().getPushNotificationHelper();
							NotificationTagGroup group = pushNotificationHelper
									.getComplexNotificationTagGroupById(
											PushNotificationHelper.NotificationType.RemoteConfig,
											aGame.getSportType());
							if (group != null) {
								// The switch is disabled while tags change and enabled again
								// afterwards; when the item list is empty, no tags change.
								holder.notificationSwitchBtn.setEnabled(false);
								// Every item's strVal is collected, so one toggle adds or removes
								// the tags for the whole sport group.
								HashSet<String> set = new HashSet<String>();
								List<SwitchItem> itemList = pushNotificationHelper
										.getSwitchItemsForGroup(group);
								if (itemList != null && itemList.size() > 0) {
									for (int i = 0; i < itemList.size(); i++) {
										SwitchItem item = itemList.get(i);
										set.add(item.strVal);
									}
									// Turning notifications on adds the tags and shows the
									// confirmation dialog; turning them off only removes the tags.
									if (isChecked) {
										pushNotificationHelper.addTags(set);
										
										dialogNotificationSwitch(aGame
												.getSportName());
										
										// With POSITION_NONE, this rebuilds every page, and each
										// rebuilt switch reads its state from the helper again.
										notifyDataSetChanged();

									} else {										
										pushNotificationHelper.removeTags(set);
										
										notifyDataSetChanged();
									}
								}
								holder.notificationSwitchBtn.setEnabled(true);
							}

						}
					});
		}
		
		
		// set onClick listener for view box score button in two buttons
		if(holder.viewBoxScoreTextViewWithTwoBtn!=null){			
			// Both box-score buttons open the same activity; a listener is attached only when the
			// view exists in the inflated layout.
			holder.viewBoxScoreTextViewWithTwoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(aGame.getId(), aGame.getSportType());				
				}
			});
		}

		// set onClick listener for view box score button in three buttons
		if(holder.viewBoxScoreTextViewWithThreeBtn!=null){
			holder.viewBoxScoreTextViewWithThreeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(aGame.getId(), aGame.getSportType());				
				}
			});
		}
		
		
		
		
		if (holder.listenTextViewWithThreeBtn != null) {
			if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
				// Listen live appears only for current games with a non-empty stream URL for the
				// sport type; otherwise the button is hidden.
				final String listenLiveUrl = SportSelectionManager.Instance.getListenLiveURL(aGame.getSportType());
			 if (TextUtils.isEmpty(listenLiveUrl)) {
					holder.listenTextViewWithThreeBtn.setVisibility(View.GONE);

				} else {
					holder.listenTextViewWithThreeBtn.setVisibility(View.VISIBLE);
					
					/** Set selected true if there is audio streaming running for this game*/
					if (CoreApplication.getInstance().getListenLiveData()
							.isCurrentGameStatus()
							&& listenLiveUrl != null
							&& CoreApplication.getInstance().getListenLiveData()
									.getRunningStreamingURL() != null
							&& CoreApplication.getInstance().getListenLiveData()
									.getRunningStreamingURL()
									.equals(listenLiveUrl)) {
						// The button shows "Playing" only when the app's listen-live data marks a
						// current game and its running stream URL equals this sport's URL.
						holder.listenTextViewWithThreeBtn.setSelected(true);
						holder.listenTextViewWithThreeBtn.setText("Playing");
					} else {
						holder.listenTextViewWithThreeBtn.setSelected(false);
						holder.listenTextViewWithThreeBtn.setText("Listen Live");
					}
					
					
					holder.listenTextViewWithThreeBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Clicks on a button already marked Playing do nothing; the button
							// stops being selected only when a later rebuild finds another stream
							// running.
							if(!holder.listenTextViewWithThreeBtn.isSelected()){
							
								// Without a network, the fragment shows its error dialog and the
								// button stays unselected.
								if (!NetworkChangeReceiver.isNetworkAvailable(mContext)) {
									mFragment.networkErrorDialog();

								} else {
									holder.listenTextViewWithThreeBtn.setSelected(true);									
									
									// isSameStreaming is true when the stream already running uses
									// this sport's URL.
									boolean isSameStreaming = false;
									if (listenLiveUrl != null
											&& CoreApplication.getInstance()
													.getListenLiveData()
													.getRunningStreamingURL() != null
											&& CoreApplication
													.getInstance()
													.getListenLiveData()
													.getRunningStreamingURL()
													.equals(listenLiveUrl)) {
										isSameStreaming = true;
									} else {
										isSameStreaming = false;
									}
									// For the same stream, the running service toggles play and
									// pause; for a different stream, the current stream stops
									// first. The service is then stopped, unbound, and a broadcast
									// asks for the floating icon to be removed, but only when both
									// the intent and the connection exist.
									if (CoreApplication.getInstance().audioService != null) {
										if (isSameStreaming) {
											CoreApplication.getInstance().audioService.playOrPauseAudio();
										} else {
											CoreApplication.getInstance().audioService.stopAudioStream();
											if (ListenLiveSingleton.getInstance().audioServiceIntent != null
													&& ListenLiveSingleton
															.getInstance().audioServiceConnection != null) {
												CoreApplication
														.getInstance()
														.stopService(
																ListenLiveSingleton
																		.getInstance().audioServiceIntent);
												CoreApplication
														.getInstance()
														.unbindService(
																ListenLiveSingleton
																		.getInstance().audioServiceConnection);
												CoreApplication
														.getInstance()
														.sendBroadcast(
																new Intent(
																		"com.symenix.audioservice.action.removefloatingicon"));
											}
										}
									}
								
									// New listen-live data records this game and URL as the
									// running stream; later page builds compare against it to show
									// "Playing".
									ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();
									listenLiveData.setCurrentGameStatus(true);
									listenLiveData.setRunningGameId(aGame.getId());
									listenLiveData.setRunningStreamingURL(listenLiveUrl);
									
									mFragment.setListenLiveURL(listenLiveUrl);
									CoreApplication.getInstance().setListenLiveData(listenLiveData);
									
									// Live-audio registration is requested only for a new stream;
									// a toggle of the same stream reuses the existing
									// registration.
									if(!isSameStreaming)
										mFragment.registerToLiveAudio();
									
									holder.listenTextViewWithThreeBtn.setText("Playing");
									// The rebuild updates every other page's listen button against
									// the new running URL.
									notifyDataSetChanged();
								}
							}
						}
					});
				}
		}
		}
		

		// The view returned here is the page key that isViewFromObject compares and destroyItem
		// removes, so both must get this same view.
		container.addView(itemView);
		return itemView;
	}
	
	/**
	 * Every page is treated as changed, so notifyDataSetChanged destroys and re-instantiates all
	 * pages rather than keeping stale views.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * The object is the view returned by instantiateItem, so removing it takes the page off the
	 * pager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
	
	/**
	 * An out-of-range index, or a null list, makes the swallowed exception return null, so callers
	 * must handle a null game.
	 */
	public Games getItemAtIndex(int index) {
		Games game = null;
		try {
			game = this.games.get(index);
		} catch (Exception e) {
			
		}
		return game;
	}
	
	/**
	 * Uses the same sort-then-reverse order as the constructor, then rebuilds all pages; unlike
	 * the constructor, the reversal here is not guarded against a null sort result.
	 */
	public void updateScoreboard(ArrayList<Games> games) {
		this.games = ScoreBoardManager.Instance
				.sortScorecard(games);
		Collections.reverse(this.games);
		notifyDataSetChanged();

	}
	
	/**
	 * Returns the adapter's own list reference, so changes by a caller alter what the pages show
	 * after the next rebuild.
	 */
	public ArrayList<Games> getGames(){
		return games;
	}

	/**
	 * View references for one page build, shared with that page's listeners. Fields for the layout
	 * not in use stay null or point at the unused inflated view, which is why callers check for
	 * null.
	 */
	private class ViewHolder {
		private TextView notificationTxt;

		private LinearLayout llwithTwoBtn;
		private LinearLayout llwithThreeBtn;
		private TextView listenLiveTextViewWithTwoBtn;
		private TextView viewBoxScoreTextViewWithTwoBtn;
		private TextView watchTextViewWithThreeBtn;
		private TextView listenTextViewWithThreeBtn;
		private TextView viewBoxScoreTextViewWithThreeBtn;
		private CheckBox notificationSwitchBtn;
		private NetworkImageView scoreBoardTeamBLogo;
		private TextView teamBScoreText;
		private TextView teamAScoreText;
		private TextView teamScoreTextDivider;
		private NetworkImageView scoreBoardTeamALogo;
		private ImageView sportsLogoImageView;
		private TextView sportsNameTextView;
		private TextView teamAText1;
		private TextView stadiumText1;
		private TextView teamAText2;
		private TextView teamAText3;
		private TextView teamBText1;
		private TextView teamBText2;
		private TextView teamBText3;
		private TextView stadiumText2;
		
		// for future games
		private TextView futureVsText;
		private NetworkImageView  futureGameLogo;
		private TextView futureGameState;
		private TextView futureGameName;
		private TextView futureGameStadiumName;
		private TextView futureGameTimeInHrs;
		private TextView futureGameTimeInMinutes;
		private TextView txtTimePrefix;
		private TextView txtTimeSuffix;
		
		private View teamInfoLayoutRow2;
		private View teamInfoLayoutRow1;
		
		private RelativeLayout.LayoutParams layoutParam;
		
		private View dateLayout;
		private TextView dayOfWeek;
		private TextView monthAndDay;
		private TextView time;
		
		// sports type names
		private final static String BASEBALL = "BASEBALL";
		private final static String SOFTBALL ="SOFTBALL";
		private final static String FOOTBALL = "FOOTBALL";
		
	}
	/**
	 * Shows a dialog with the sport name formatted into the description text and two buttons; only
	 * a dismissal reported as Negative opens SettingsActivity.
	 */
	private void dialogNotificationSwitch(String sport){
		 ErrorDialog errorDlg = new ErrorDialog(mContext,
				 new ErrorDialog.ErrorDialogListener() {
					 @Override
					 public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
						 if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative)
							 mContext.startActivity(
										new Intent(mContext,
												SettingsActivity.class));

					 }
				 });

		 errorDlg.setFont(null, "Roboto-Medium.ttf",
				 "Roboto-Medium.ttf");
		 errorDlg.setValues(
				 null,
				 String.format(
						 mContext.getString(R.string.scoreboard_notification_description_text),
						 sport), mContext.getString(R.string.scoreboard_notification_ok),
				 mContext.getString(R.string.scoreboard_notification_setting));
		 errorDlg.show();					
					
	}
	private void getImage(){
	}

	
	/**
	 * Opens the box score for a game id; the baseball/softball flag is added only for those two
	 * types (case-insensitive) and is absent for every other type, including a null one.
	 */
	private void startActivity(String gameId, String sportType){
		final Intent intent = new Intent(mContext, ViewBoxScoreActivity.class);
		intent.putExtra(ViewBoxScoreFragment.INTENT_GAME_ID, gameId);
		if(sportType!=null && (sportType.equalsIgnoreCase(ViewBoxScoreFragment.BASEBALL) ||
				sportType.equalsIgnoreCase(ViewBoxScoreFragment.SOFTBALL))){
			intent.putExtra(ViewBoxScoreFragment.INTENT_IS_BASE_SOFT_BALL, true);
		}
		mContext.startActivity(intent);
		
	}
	
	
	/**
	 * Stop the timer on the scorecard.
	 */
	public void stopTimer(){
		cancelTimerIfExist();
	}
	
	/**
	 * Runs on the Looper of the thread that calls it, because a Handler made with no arguments
	 * binds to the current thread's Looper; the first tick comes one second after scheduling,
	 * since instantiateItem has already filled in the first values.
	 */
	private void scheduleSecondsTimer(final TextView futureGameTimeInHrs, final TextView futureGameTimeInMinutes, 
			final TextView txtTimePrefix,final TextView txtTimeSuffix, final String startTime) {
		// Replacing a running countdown first removes its pending tick, so two runnables never
		// update views at the same time.
		if (refreshTimer != null) {
			cancelTimerIfExist();
		}
		refreshTimer = new Handler();
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				// The next tick is posted before this one finishes, so stopping must remove that
				// pending post; the cancel call below does this when both values reach "00".
				refreshTimer.postDelayed(this, 1000); // run every second
				String[] arr = DateTimeHelper.getFutureGameInDateTimeString(startTime);
				futureGameTimeInHrs.setText(String.valueOf(arr[0]));
				futureGameTimeInMinutes.setText(String.valueOf(arr[2]));
				
				txtTimePrefix.setText(arr[1]);
				txtTimeSuffix.setText(arr[3]);
				futureGameTimeInHrs.invalidate();
				// At zero hours and zero minutes, the countdown stops and the last values stay on
				// screen.
				if(arr[0].equalsIgnoreCase("00") && arr[2].equalsIgnoreCase("00")){
					cancelTimerIfExist();
				}
			}
		};
		refreshTimer.postDelayed(timerRunnable, 1000);
	}

	/**
	 * Removes any pending tick and clears both fields, so calling it again, or with no timer
	 * scheduled, changes nothing.
	 */
	private void cancelTimerIfExist() {
		if (refreshTimer != null) {
			if (timerRunnable != null) {
				refreshTimer.removeCallbacks(timerRunnable);
			}
			timerRunnable = null;
			refreshTimer = null;
		}
	}

}

/*
 * Holds the fixed set of event identifiers passed to AnalyticsManager.recordEvent, which turns
 * each one into the event name sent to the analytics services by calling toString() and appending
 * an optional suffix. Most constants keep the default toString(), so the constant name is sent
 * exactly as written, case included. Six constants override toString(). Five of them look up a
 * string resource through BaseApplication.theInstance(), so they can only be rendered after the
 * application object exists; mobile_apps returns a fixed text.
 */
package com.symenix.android.base.analytics;

import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;

/**
 * The comment groupings below change nothing at runtime; only each constant's spelling and
 * position matter.
 */
public enum AnalyticsEvent {

    // Event Types:
    // - View - Shows a screen or view
    // - Action - Perform some action on the view

    // View
    VIEW_LOADING,
    VIEW_LANDING,
    VIEW_LOGIN_SIGNIN,
    VIEW_REGISTER_USER_WITH_EMAIL,
    VIEW_LOGIN_TERMS,
    VIEW_LOGIN_PRIVACY_POLICY,
    VIEW_LOGIN_FORGOT_PASSWORD,
    VIEW_REGISTRATION_TERMS,
    VIEW_REGISTRATION_POLICY,
    VIEW_TAB,
    VIEW_TEAM_ROSTER,
    /**
     * Declaration order sets ordinal(), so adding or moving a constant shifts the ordinal of every
     * later one; the name sent by recordEvent does not depend on position.
     */
    ACTION_PUSH_NOTIFICATIONS_RECEIVED,
    ACTION_PUSH_NOTIFICATIONS_OPENED,
    VIEW_TEAM_LEADERS,
    VIEW_TEAM_STATS,
    VIEW_TEAM_STANDINGS,
    VIEW_PLAYER_PROFILE,
    VIEW_NEWS_CONTENT,
    VIEW_NEWS_SHARE,
    SHARE_GALLERY_PHOTO,
    VIEW_SOCIAL,
    VIEW_SOCIAL_CONTENT,
    VIEW_SOCIAL_SHARE,
    VIEW_EXHIBITORS,
    VIEW_CHEF,
    VIEW_RECIPE,
    VIEW_CUISINE,
    VIEW_DESIGNER,
    VIEW_IMAGE,
    VIEW_DESIGNER_DETAIL_IMAGE,
    VIEW_ABOUT,
    VIEW_ATTRACTION,
    VIEW_FOOD_AND_DRINK,
    VIEW_GALLERY,
    VIEW_GALLERY_THUMB,
    VIEW_MAP,
    VIEW_VENUE,
    VIEW_VENUE_INFORMATION,
    VIEW_REWARDS_ALL,
    VIEW_REWARDS_REDEEMED,
    VIEW_REWARDS_CODE_PAGE,
    VIEW_REWARDS_WEB_VIEW,
    VIEW_REWARDS_VIEW,
    VIEW_MY_WALLET,
    VIEW_INBOX,
    VIEW_PROFILE_EDIT,
    VIEW_SETTINGS,
    VIEW_SETTINGS_PRIVACY_POLICY,
    VIEW_SETTINGS_FAQ,
    VIEW_SETTINGS_TERMS,
    VIEW_LIVE_VIDEO,
    VIEW_SCHEDULE_LIST,
    VIEW_GRID,
    VIEW_PAST_COLLECTIONS,

    // Actions
    ACTION_EVENT_SCHEDULE_FILTER,
    ACTION_SCHEDULE_BUY,
    ACTION_SETTINGS_CONNECT,
    ACTION_SETTINGS_DISCONNECT,
    ACTION_SETTINGS_PUSH_NOTIFICATION,
    ACTION_SETTINGS_GEO_LOCATION,
    ACTION_NAV_CLICK,
    ACTION_EMAIL_REGISTRATION,
    ACTION_EMAIL_REGISTRATION_APPETIZE,
    ACTION_FB_REGISTRATION,
    ACTION_FB_REGISTRATION_APPETIZE,
    ACTION_LOGIN_EMAIL,
    ACTION_LOGIN_EMAIL_APPETIZE,
    ACTION_LOGIN_FB,
    ACTION_LOGIN_FB_APPETIZE,
    ACTION_LOGIN_ANONYMOUS,
    ACTION_LOGIN_ERROR,
    ACTION_MY_REWARDS_REWARD_REDEEM_SUCCESS,
    ACTION_MY_REWARDS_REWARD_REDEEM_FAIL,
    ACTION_MY_REWARDS_PROMO_CODE_REDEEM_SUCCESS,
    ACTION_MY_REWARDS_PROMO_CODE_REDEEM_FAIL,
    ACTION_PROFILE_EDIT,
    ACTION_PROFILE_SAVE,
    ACTION_PROFILE_SIGNOUT,
    ACTION_PROFILE_SIGNOUT_APPETIZE,
    ACTION_MY_WALLET_ENTER_CARD,
    ACTION_MY_WALLET_EDIT_CARD,
    ACTION_MY_WALLET_SIGNOUT,
    ACTION_ADD_TO_MY_SHOWS,
    ACTION_IMAGE_INFO,

    ACTION_REMOVE_FROM_MY_SHOWS,
    ACTION_ADD_TO_CALENDAR,
    ACTION_SCHEDULE_DISPLAY_FILTER,
    ACTION_SCHEDULE_SEARCH,
    ACTION_SCHEDULE_DATE_SELECTED,
    ACTION_SCHEDULE_VENUE_SELECTED,
    ACTION_REQUEST_INVITE,

    ACTION_MAP_OF_ADDRESS,
    ACTION_MAP_MARKER,
    ACTION_PUSH_NOTIFICATIONS_ACCEPTED,
    ACTION_PUSH_NOTIFICATIONS_DECLINED,
    ACTION_GEO_LOCATIONS_ACCEPTED,
    ACTION_GEO_LOCATIONS_DECLINED,
    ACTION_CLICK_SESSION_TIME,
    ACTION_CLICK_HOURS_OF_OPERATION,
    ACTION_CLICK_BUY_TICKETS,
    ACTION_SUBSCRIBE_GROUP,
    ACTION_ADD_TO_MY_FAVORITES,
    ACTION_REMOVE_FROM_MY_FAVORITES,


    // Actions
    VIEW_BUTTON_EVENT_MAP,
    VIEW_BUTTON_FEATURE_MAP,
    VIEW_BUTTON_RESTAURANT_CALL,
    VIEW_BUTTON_RESTAURANT_MENU,
    VIEW_BUTTON_RESTAURANT_MAP,


    //Specific Activity
    VIEW_FEATURE,
    VIEW_RESTAURANT,
    VIEW_EVENT,

    //Ad
    AD_BANNER_SHOW,
    AD_FS_SHOW,
    AD_FS_CLOSE,
    AD_FS_HIDE,
    AD_FEED_SHOW,
    AD_CLICK,
    /**
     * Grouped under the ad heading, but sent as plain "PAGE_OPEN", with no ad prefix.
     */
    PAGE_OPEN,



    /**
     * Venues and VENUES are separate constants. Because names are sent as written, they are
     * reported as two different events, "Venues" and "VENUES". valueOf() is also case-sensitive.
     */
    Venues,
    VENUES,
    FILTER,
    /**
     * Mixed-case names such as Schedule and Setting are sent in that mixed case.
     */
    Schedule,
    VIEW_FANZONE,
    Setting,

    /**
     * The resource string is resolved on every toString() call, so it follows the current resource
     * configuration. If BaseApplication.theInstance() is still null, the call throws
     * NullPointerException.
     */
    APP_SCOREBOARD{
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_scoreboard);
        }
    },
    APP_BOXSCORE{
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_box_score);
        }
    },
    APP_FAVORITES{
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_favorites);
        }
    },
    APP_ATHLETE_DETAIL_VIEW{
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_athelete_detail_view);
        }
    }, APP_CHOOSE_FAVORITE_SPORT {
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_choose_fav_sport);
        }
    }, mobile_apps{
        @Override
        public String toString(){
            return "Mobile Apps";
        }
    };

}

/*
 * Integer keys that name each application setting, passed to Config.Instance lookups such as
 * getConfigIntVal and getConfigBoolVal to pick which value to read. The numbers fall into ranges
 * (1 to 66, 101 to 113, the 200s, the 500s, the 1000s, the 1100s and the 2000s), but within a
 * range they are not always declared in numeric order. No two constants here share a value.
 * Because each setting is identified only by its int, a new key must take an unused number or it
 * would read the same entry as the existing one.
 */
package com.symenix.android.base.config;

/**
 * Fields of an interface are implicitly public static final, so each key is a compile-time
 * constant that can be used in switch cases and inlined by callers.
 */
public interface ConfigValue
{
	int	DestinationID = 2;
	int	ChannelID	= 3;
	int	SegmentIOWriteKey	= 4;
	int	AppScheme	= 5;
	int	ModelDef_ContentBlock	= 6;
	int	ModelDef_Gallery	= 7;
	int	ModelDef_Segment	= 8;
	int	ModelDef_Camera	= 9;
	int	ModelDef_LiveScoreboardBasketball	= 10;
	int	ModelDef_Ad	= 11;
	int	ModelDef_OutOfTownScoreboard	= 12;
	int	ModelDef_MapInfoPOI	= 13;
	int	ModelDef_SeatingChart	= 14;
	int	ArenaMapLatitude	= 15;
	int	ArenaMapLongitude	= 16;
	int	ArenaMapZoom	= 17;
	int	SportType	= 18;
	int	StatsTeamName	= 19;
	int	DefaultTargetID	= 20;
	int	VenueSSID	= 21;
	int	CheckinMapZoom	= 22;
	int	TwitterConsumerKey	= 23;
	int	TwitterConsumerSecret	= 24;
	int	InstagramClientID	= 25;
	int	TermsOfServiceURL	= 26;
	int	PrivacyPolicyURL	= 27;
	int	FlurryAPIKey	= 28;
	int	UrbanAirshipDevelopmentAppKey	= 29;
	int	UrbanAirshipDevelopmentAppSecret	= 30;
	int	UrbanAirshipDevelopmentLogLevel	= 31;
	int	UrbanAirshipProductionAppKey	= 32;
	int	UrbanAirshipProductionAppSecret	= 33;
	int	UrbanAirshipProductionLogLevel	= 34;
	int	UrbanAirshipMinSdkVersion	= 35;
	int	UrbanAirshipGCMSender	= 36;
	int	UrbanAirshipInProduction	= 37;
	int	NativeAdFeedBlockModelDef	= 38;
	int	GimbalAPIKey	= 39;
	int	LemonMobileAPIKey	= 40;
	int	LemonMobilePassword	= 41;
	int	LemonMobileDeveloperMode	= 42;
	int	ModelDef_Restaurant	= 43;
	int	ModelDef_Chef	= 44;
	int	ModelDef_Recipe	= 45;
	int	ModelDef_Exhibitor	= 46;
	int	ModelDef_Event	= 47;
	int	US_Date_Format	= 48;
	int	AppetizeAPIKey	= 49;
	int	AppetizeVenueId	= 50;
	int	AppetizeSourceServerParam	= 51;
	int	AppetizeEnableLogs	= 52;
	int	AppetizeUsingStagingAPI	= 53;
	int	EventScheduleTimeZone	= 54;
	int	DisplayTimeZone	= 55;
	int	ModelDef_DesignerEvent	= 56;
	int	ModelDef_Designer	= 57;
	int	Venue_Grid_Mode	= 58;
	int	Startup_Animation_Enabled	= 59;
	int	LockedTabbar	= 60;
	int	UseViewPortFromHTMLScale	= 61;
	int	UrlToBeOpenedInExternalBrowser	= 62;
	int	LocaleRegion	= 63;
	int	LocaleLanguage	= 64;
	int	GoogleAnalyticsPropertyID	= 65;
	int	BuyTicketsUrl	= 66;
	/**
	 * AppName holds key 1 even though it is declared after key 66.
	 */
	int	AppName	= 1;
	/**
	 * SmartEnvVal switches on the int read for this key, and treats 1 as development, 5 as qa and
	 * 4 as production.
	 */
	int	AppEnvironment	= 200;

	int	DeveloperMode	= 201;

    /**
     * Keys 202 to 214 form one block; NewsFeedDefaultPageSize, declared further down, takes 202.
     */
    int SegmentIODebug =            203;
    int SegmentIOFlushAt =          204;
    int FeedAutoRefreshInterval =   205;
    int GeoUpdateDelayIntervalMS =  206;
    int SegmentsDefaultPageSize =   207;
    int MyRewardsDefaultPageSize =  208;
    int AdListDefaultPageSize =     209;
    int GeoLocationServicesCheckIntervalMin = 210;
    int EventSchedulePageSize =     211;

    int CuisineFeedAutoRefreshInterval = 212;
    int CuisineFeedPageSize =       213;
    int LemonSDKGCMSenderID =       214;

    int NewsFeedDefaultPageSize = 202;
    /**
     * Keys 500 to 513 form one block; TeamStandingsClientSort, declared below, fills 509.
     */
    int AppConfigVersion =          500;
    int NativeAdsSupported =        501;
    int NativeAdFirstInFeedPos =    502;
    int NativeAdInFeedFrequency =   503;
    int NativeAdBannerDisplaySec =  504;
    int NativeAdInFeedDisplaySec =  505;
    int NativeAdFullScreenDisplaySec = 506;
    int NativeAdsServerRefreshSec = 507;
    int LiveVideoFeedUrl =          508;

    int FeedBlockImageHeight =      510;
    int NewsFeedName =              511;
    int SocialFeedName =            512;
    int DisableLiveScorecard =      513;

    int TeamStandingsClientSort =   509;


    /**
     * These two keys sit in the 1000s block with the flags declared below, which use 1000 to 1002
     * and 1005 onward.
     */
    int CanBuyTicketsForHomeGames = 1003;
    int CanBuyTicketsForAwayGames = 1004;

	/**
	 * The service URL keys run from 101 to 113, while AppBaseUrlToAcceptWithSSLError, declared
	 * later, uses 120.
	 */
	int	FeedSvcUrl	= 101;
	int	ConfigSvcUrl	= 102;
	int	AuthSvcUrl	= 103;
	int	StatSvcUrl	= 104;
	int	InstagramAuthUrl	= 105;
	int	InstagramApiUrl	= 106;
	int	RewardListSvcUrl	= 107;
	int	RewardsSvcUrl	= 108;
	int	AdSvcUrl	= 109;
	int	AdReportingUrl	= 110;
	int	UserSvcUrl	= 111;
	int	ClientSvcUrl	= 112;
	int	SportsCategorySvcUrl	= 113;

	/**
	 * NavigationMenuFragment reads GridNavbarNotScroll, from this block, through getConfigBoolVal.
	 */
	int	LoginOnDemand	= 1000;
	int	FacebookLoginSupported	= 1001;
	int	GoogleLoginSupported	= 1002;
	int PushNotificationsSupported	= 1005;
	int ConnectionsSupported	= 1006;
	int SettingsLearnSectionEnabled	= 1007;
	int GeoLocationsSupported = 1008;
	int MicroLocationsSupported	= 1009;
	int AnalyticsSupported	= 1010;
	int SegmentIOSupported	= 1011;
	int LemonMobileSupported	= 1012;
	int AppetizeSupported	= 1013;
	int UrbanAirshipPushSupported	= 1014;
	int EditProfile = 1015;
	int GridNavbarNotScroll = 1016;
	int UserFavoritesSupported	= 1017;
	int isSquareImages	= 1020;
	int UserFavoritePlayerSupported	= 1021;
	int MyGroupsSupported	= 1022;
	int	BranchIOSupported	= 1019;


	int CrashlyticsSupported	= 2010;
	int AppBaseUrlToAcceptWithSSLError	= 120;
	int FavouriteSportSupported = 2000;
	int DfpAdsSupported = 2002;
	int V2ScoreSupported = 2001;
	int V3URLKEY = 2112;

    int HomeFeedImageAnimationSupported = 1100;
    int NetworkImageAnimationSupported  = 1101;
    int CircularImageAnimationSupported = 1102;
}

package com.symenix.android.base.interfaces;

/**
 * Ad Destination values.
 * <p/>
 * This is a set of values to express the end-point for applications.
 * They are an enumerated set of destinations to chose from, and
 * they are NOT free text strings; values must map to the enum defined here.
 */
public enum AdDestination {
    /**
     * Each constant carries the string that toString returns, which can differ from name(). For
     * example, NewsFeed gives "MainFeed" and TeamRoster gives "Roster".
     */
    MyRewards                 ("MyRewards"),
    NewsFeed                  ("MainFeed"),
    RedeemPromo               ("RedeemPromo"),
    RewardHistory             ("RewardHistory"),
    Schedule                  ("Schedule"),
    /**
     * Team and TeamSummary both map to "team", so the string alone cannot tell them apart.
     */
    Team                      ("team"),
    Calendar                  ("Calendar"),
    SocialFeed                ("SocialFeed"),
    TeamSummary               ("team"),
    EventScheduleFeed         ("EventScheduleFeed"),
    ExhibitorFeed             ("ExhibitorFeed"),
    Exhibitor                 ("Exhibitor"),
    Feature                   ("Feature"),
    CuisineFeed               ("CuisineFeed"),
    RestaurantFeed            ("RestaurantFeed"),
    ChefFeed                  ("ChefFeed"),
    RecipeFeed                ("RecipeFeed"),
    Event                     ("Event"),
    Restaurant                ("Restaurant"),
    Chef                      ("Chef"),
    Recipe                    ("Recipe"),
    TeamRoster                ("Roster"),
    TeamLeaders               ("TeamLeaders"),
    TeamStats                 ("TeamStats"),
    TeamStandings             ("Standings"),
    VenueInfo                 ("VenueInfo"),
    DesignFeed                ("DesignFeed"),
    ListenLive                ("ListenLive");

    private String strVal;

    AdDestination(String val) {strVal = val; }

    /**
     * Returns the destination string, not the enum constant name.
     */
    public String toString(){
        return strVal;
    }
}

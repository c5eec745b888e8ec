/*
 * Maps integer deep-link type codes to constants and back. Each constant stores its code, which
 * getValue returns. fromInt switches on the code and sends 0 and every unlisted value to Unknown.
 * So getValue(fromInt(x)) equals x only for codes 0 through 6.
 */
package com.symenix.android.base.interfaces;

/**
 * Deep link types values.
 * <p/>
 * This is a set of values to express the type of deep links
 * usually fired from push notification
 *
 */
public enum DeepLinkType {
    Unknown                  (0),
    Basic                    (1),
    NewsContentFeedBlock     (2),
    SocialContentFeedBlock   (3),
    NewsGalleryFeedBlock     (4),
    SocialGalleryFeedBlock   (5),
    MyRewardsObject          (6);

    private final int id;
    DeepLinkType(int id) { this.id = id; }
    public int getValue() { return id; }

    /**
     * fromInt(6) gives MyRewardsObject. fromInt(-1) or fromInt(42) gives Unknown, whose value is
     * 0, so the original code is lost.
     */
    public static DeepLinkType fromInt(int val){
        DeepLinkType type;

        switch (val) {
            case 1:
                type = DeepLinkType.Basic;
                break;
            case 2:
                type = DeepLinkType.NewsContentFeedBlock;
                break;
            case 3:
                type = DeepLinkType.SocialContentFeedBlock;
                break;
            case 4:
                type = DeepLinkType.NewsGalleryFeedBlock;
                break;
            case 5:
                type = DeepLinkType.SocialGalleryFeedBlock;
                break;
            case 6:
                type = DeepLinkType.MyRewardsObject;
                break;
            case 0:
            default:
                type = DeepLinkType.Unknown;
                break;
        }

        return type;
    }
}

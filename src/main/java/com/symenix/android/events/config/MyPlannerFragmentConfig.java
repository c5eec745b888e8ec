package com.symenix.android.events.config;

import com.symenix.android.base.config.BaseConfig;

/**
 * This class represents the configuration elements for the MyPlanner fragment.
 */
public class MyPlannerFragmentConfig extends BaseConfig {

    // =================== Configs ======================
    private boolean supportStickyHeaders = true;
    private boolean feedItemClickable = true;       //        Controls the feed item clickable for the recycler view.
    /**
     * Null means no ordering is requested from the model.
     */
    private String sortOrder = null;
    /**
     * True selects the icon touch effect, false selects swipe.
     */
    private boolean useIconEffectOrSwipe = false;       // Determines whether to use the icon touch effect or swipe for the recycler view
    private boolean useCalendar = false;             // Flag whether to display calendar view
    private boolean displayCircularImages = false;          // Flag whether to display circular images in the recycler view
    private boolean useDetailImageForThumbnail = false;     // Flag whether to use a large image for a thumbnail
    private boolean orderByDate = false;                    // Flag whether to order by Date only
    /**
     * Fields keep these defaults unless a value is assigned elsewhere; no setters are shown.
     */
    private GroupType[] feedGroupTypes = null;              // Holds a list of GroupTypes that are supported.

    /**
     * This class represents a recycler item that can be grouped and rendered properly.
     */
    public class GroupType {

        private int groupType;                      // Group Type
        private String AnalyticsEvent;              // Analytics Event
        private String detailClass;                 // Detail Activity class for group type
        private String model;                       // Model
        private int modelType;                      // Model Type
        private String stickyHeader;                // Assigned StickyHeader
        private boolean stickyHeaderBoolean;        // assigned stickyHeaderBoolean


        public int getGroupType() {
            return groupType;
        }

        public String getAnalyticsEvent() {
            return AnalyticsEvent;
        }

        public String getDetailClass() {
            return detailClass;
        }

        public String getModel() {
            return model;
        }

        public int getModelType() {
            return modelType;
        }

        public String getStickyHeader() {
            return stickyHeader;
        }

        /**
         * Separate from getStickyHeader, which returns the header text rather than a flag.
         */
        public boolean getStickyHeaderBoolean() {
            return stickyHeaderBoolean;
        }
    }

    // Public Methods

    /**
     * Getter for the configuration that indicates whether or not to support sticky headers.
     *
     * @return  True if the sticky headers are supported; False otherwise.
     */
    public boolean supportStickyHeaders() {
        return supportStickyHeaders;
    }

    /**
     * Getter for the configuration that indicates whether or not the feed item is clickable
     * to open the detail activity.
     *
     * @return  True if the feed items are to be clickable; False otherwise.
     */
    public boolean isFeedItemClickable() {
        return feedItemClickable;
    }

    /**
     * Getter for the configuration that indicates order by request to the model
     *
     * @return  - the order by column; null disable order by
     */
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Getter for the configuration that indicates whether or not to use the
     * icon effect or swipe
     *
     * @return  True if using the icon effect; False for using swipe effect
     */
    public boolean useIconEffectOrSwipe() {
        // A single flag chooses between the two modes; there is no way to turn both off.
        return useIconEffectOrSwipe;
    }

    /**
     * Getter for the configuration that indicates whether or not to use the
     * calendar layout.
     *
     * @return  True if using the dynamic calendar layout; false otherwise.
     */
    public boolean useCalendar() {
        return useCalendar;
    }

    /**
     * Getter for the configuration that indicates to order by Date only.
     *
     * @return  True if to order by date; false otherwise.
     */
    public boolean isOrderByDate() {
        return orderByDate;
    }

    /**
     * Getter for the configuration that holds a list of GroupTypes that are supported.
     *
     * @return  A list of GroupTypes supported; null if none are configured
     */
    public GroupType[] getFeedGroupTypes() {
        // An empty array is reported as null, so callers only need one check for "no group types".
        return (feedGroupTypes == null || feedGroupTypes.length == 0) ? null : feedGroupTypes;
    }

    /**
     * Getter for the configuration that indicates whether or not to convert a
     * RecyclerView thumbnail image to a circular image.
     *
     * @return  True if to convert to a circular image; false otherwise.
     */
    public boolean convertImageToCircular() {
        // Backed by displayCircularImages; the getter name differs from the field name.
        return displayCircularImages;
    }

    /**
     * Getter for the configuration that indicates that a large image should be loaded for a thumbnail.
     *
     * @return  True if a large image will be loaded for use as a thumbnail; false otherwise
     */
    public boolean detailImageUsedForThumbnail() {
        // Backed by useDetailImageForThumbnail; false by default, so thumbnails use their normal
        // image.
        return useDetailImageForThumbnail;
    }

}

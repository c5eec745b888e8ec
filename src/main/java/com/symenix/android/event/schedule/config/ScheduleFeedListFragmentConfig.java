package com.symenix.android.event.schedule.config;

import com.symenix.android.base.config.BaseConfig;

/**
 * The configuration of the event schedule list (raw fragment_event_feed_list_config): the
 * variant (type, which also picks the schedule feed), the "all" category that offers search, the
 * category shown by day, the common filter, and how rows are drawn.
 */
public class ScheduleFeedListFragmentConfig extends BaseConfig {

    private int allCategoryId;
    private int dateCategoryId;
    private ScheduleFilter commonFilter;
    private boolean useAddToPlannerIcon;
    private boolean displayCircularImages;
    private boolean useDetailImageForThumbnail;

    public ScheduleFeedListFragmentConfig() {
    }

    public ScheduleFilter getCommonFilter() {
        return commonFilter;
    }

    public int getAllCategoryId() {
        return allCategoryId;
    }

    public int getDateCategoryId() {
        return dateCategoryId;
    }

    public boolean useAddToPlannerIcon() {
        return useAddToPlannerIcon;
    }

    public boolean convertImageToCircular() {
        return displayCircularImages;
    }

    public boolean detailImageUsedForThumbnail() {
        return useDetailImageForThumbnail;
    }

    /** A category of the schedule. */
    public static class ScheduleCategory {

        private String title;

        public String getTitle() {
            return title;
        }
    }

    /** A filter of the schedule: how its values are labelled. */
    public static class ScheduleFilter {

        private String filterDateFormat;

        public String getfilterDateFormat() {
            return filterDateFormat;
        }
    }

    /** One value of a filter (a day of the day strip): its label and its value. */
    public class FilterValue {

        private String title;
        private String value;

        public FilterValue(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }
    }
}

package com.symenix.android.events.sal;

import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.EventFeedBlock;

import java.util.Date;

/**
 * The event filters: the categories to show events by, the days that have events, and the first
 * events to show.
 */
public class EventServiceResponse extends ServiceResponse {

    private Category[] categories;
    private Date[] eventDates;
    private EventFeedBlock[] data;

    public Category[] getCategories() {
        return categories;
    }

    public Date[] getEventDates() {
        return eventDates;
    }

    public EventFeedBlock[] getData() {
        return data;
    }

    public static class Category {

        private int categoryId;
        private String categoryName;

        public int getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }
}

/*
 * Customizes the shared event fragment with the Dover layout, shows the event's category where the
 * location would go, and builds the schedule text with DateTimeHelper, uppercasing its lowercase
 * am and pm.
 */
package com.symenix.android.events.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.cuisine.EventFragment;
import com.melvoto.android.core.sal.feed.cuisine.Event;

public class EventDoverFragment extends EventFragment{



    @Override
    protected View getLayoutForFragment(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dover_event, container, false);
    }
    @Override
    protected String getLocationString(Event event) {
        // A null event yields an empty string.
        return (event == null) ? "" : event.getCategory();
    }
    @Override
    protected String getEventScheduleTimestamp(Event event){
        // The start time uses "M/dd/yyyy 'at' h:mma", the end time uses "h:mma", and " - " joins
        // the two.
        return DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), event.getEventEndtime(),
                "M/dd/yyyy 'at' h:mma","h:mma"," - ").replace("am", "AM").replace("pm", "PM");
    }

}

package com.symenix.android.events.activity.doverspeedway;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.symenix.android.events.R;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.fragment.EventDoverFragment;
import com.symenix.android.events.fragment.cuisine.EventFragment;

/**
 * This class represents the Events Activity
 */
public class EventDoverActivity extends EventActivity {

    /**
     * Builds the Dover variant of the event fragment and hands it the block ID selected in the
     * base activity, so the fragment opens on the same block.
     */
    @Override
    protected Fragment getNewFragment() {
        EventFragment fragment = new EventDoverFragment();
        fragment.setSelectedBlockID(super.getSelectedBlockID());
        return fragment;
    }

    /**
     * The title is set after super.onResume(), so this header is what stays showing on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.event_header));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // This is the back button on the action bar - run the same code that happens for hard back button
                super.onBackPressed();
                // Returning true marks Home as consumed, so the superclass never handles it too.
                returnValue = true;
                break;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;

    }
}

/*
 * Shows a list of headers and switches, either built from the push helper's tag groups for the
 * notification type read from the arguments or supplied by the host. The adapter reads mItems
 * directly, so setItems and refreshItem just swap data and call refreshViews. A switch toggle
 * replaces that list entry with a copy carrying the new state and reports it to the listener.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of switches (SwitchItem type 1) under section headers (type 0). The host's extras are
 * the arguments: "data2" is the PushNotificationHelper.NotificationType. For the Static and
 * RemoteConfig types the rows are the push tag groups of that type; for MyGroups the host hands
 * the rows in with setItems. A switch change goes to the listener with the item's new state.
 */
public class GenericSwitchListFragment extends Fragment {

    /**
     * These values go into SwitchItem.type and double as the adapter's view types, which must stay
     * within getViewTypeCount.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_SWITCH = 1;

    public interface GenericSwitchListListener {
        boolean onSwitchItemClicked(SwitchItem item, int positionInGroup);
    }

    private GenericSwitchListListener mListener = null;
    private ArrayList<SwitchItem> mItems = null;
    private SwitchListAdapter mAdapter = null;
    private TextView mTextViewError = null;
    private ListView mListView = null;

    public void setListener(GenericSwitchListListener listener) {
        mListener = listener;
    }

    /**
     * Called before the view exists, the items are only stored; onCreateView then sees mItems set
     * and does not build push items.
     */
    public void setItems(ArrayList<SwitchItem> items) {
        mItems = items;
        refreshViews();
    }

    /**
     * Positions outside the list are ignored.
     */
    public void refreshItem(int position, SwitchItem item) {
        if (mItems != null && position >= 0 && position < mItems.size()) {
            mItems.set(position, item);
            refreshViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_generic_switch_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mTextViewError = (TextView) view.findViewById(R.id.tvError);
        mAdapter = new SwitchListAdapter();
        mListView.setAdapter(mAdapter);

        // Missing arguments or a missing "data2" key both pass 1 to fromInt.
        PushNotificationHelper.NotificationType type = PushNotificationHelper.NotificationType.fromInt(
                getArguments() == null ? 1 : getArguments().getInt("data2", 1));
        // For MyGroups nothing is built here, so the error text shows until the host calls
        // setItems.
        if (mItems == null && type != PushNotificationHelper.NotificationType.MyGroups) {
            mItems = buildPushItems(type);
        }
        refreshViews();
        return view;
    }

    /**
     * Static: the basic group and the groups of the Static sections; RemoteConfig: the groups of
     * the RemoteConfig sections (the sports). One header per titled group.
     */
    private ArrayList<SwitchItem> buildPushItems(PushNotificationHelper.NotificationType type) {
        PushNotificationHelper helper = CoreApplication.getInstance().getPushNotificationHelper();
        ArrayList<SwitchItem> items = new ArrayList<SwitchItem>();

        // Only the Static type starts with the base tag group, ahead of the section groups.
        if (type == PushNotificationHelper.NotificationType.Static) {
            addGroup(items, helper, helper.getBaseNotificationTagGroup(getActivity()));
        }
        for (int ii = 0; ii < helper.getComplexNotificationCount(); ii++) {
            // Sections are matched by their numeric type against this type's value; each matching
            // section adds all of its groups in order.
            if (helper.getComplexNotificationType(ii) == type.getValue()) {
                for (int gg = 0; gg < helper.getComplexNotificationGroupCount(ii); gg++) {
                    addGroup(items, helper, helper.getComplexNotificationTagGroup(ii, gg));
                }
            }
        }
        return items;
    }

    private void addGroup(List<SwitchItem> items, PushNotificationHelper helper, NotificationTagGroup group) {
        List<SwitchItem> switches = helper.getSwitchItemsForGroup(group);
        // A group with no switches adds nothing, not even its header.
        if (switches == null || switches.isEmpty()) {
            return;
        }
        if (group.getGroupTitle() != null) {
            SwitchItem header = new SwitchItem();
            header.type = ITEM_TYPE_HEADER;
            header.text = group.getGroupTitle();
            items.add(header);
        }
        for (SwitchItem item : switches) {
            // Marks the helper's own returned items as switches in place.
            item.type = ITEM_TYPE_SWITCH;
            items.add(item);
        }
    }

    private void refreshViews() {
        // Before onCreateView the adapter and views are null, so there is nothing to refresh.
        if (mAdapter == null) {
            return;
        }
        boolean empty = (mItems == null || mItems.isEmpty());
        mTextViewError.setVisibility(empty ? View.VISIBLE : View.GONE);
        mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    private class SwitchListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mItems == null) ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts, so a recycled convertView always matches the row it is reused for.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (mItems.get(position).type == ITEM_TYPE_HEADER) ? 0 : 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SwitchItem item = mItems.get(position);
            boolean header = (item.type == ITEM_TYPE_HEADER);
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        header ? R.layout.row_generic_switch_header : R.layout.row_generic_switch, parent, false);
            }
            ((TextView) view.findViewById(R.id.title)).setText(item.text);

            if (!header) {
                CompoundButton switchView = (CompoundButton) view.findViewById(R.id.switchItem);
                // The old listener is removed before setChecked so rebinding a recycled row does
                // not report a change for the row it showed before.
                switchView.setOnCheckedChangeListener(null);
                switchView.setChecked(item.state == 1);
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The copy replaces the list entry, so the next getView shows the new
                        // state; the position passed on counts headers too.
                        SwitchItem changed = new SwitchItem(item);
                        changed.state = isChecked ? 1 : 0;
                        mItems.set(position, changed);
                        if (mListener != null) {
                            mListener.onSwitchItemClicked(changed, position);
                        }
                    }
                });
            }
            return view;
        }
    }
}

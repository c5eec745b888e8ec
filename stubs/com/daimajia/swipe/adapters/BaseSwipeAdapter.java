/*
 * Replacement for daimajia's AndroidSwipeLayout BaseSwipeAdapter (not served): a working list
 * adapter whose rows are made by generateView and filled by fillValues; the SwipeLayout of a row
 * (getSwipeLayoutResourceId) is remembered so closeAllItems can close every open row.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final Set<SwipeLayout> mSwipeLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        View swipe = v.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout) {
            mSwipeLayouts.add((SwipeLayout) swipe);
        }
        fillValues(position, v);
        return v;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : mSwipeLayouts) {
            layout.close();
        }
    }
}

/*
 * Fills a grid with one network-loaded thumbnail per ImageInfo. It asks ImageManager for a
 * density-specific thumbnail URL and falls back to the photo's own path when that fails.
 */
package com.melvoto.android.core.adapter.olemiss;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.symenix.android.base.sal.ImageInfo;

/**
 * One thumbnail cell per photo of an athlete's gallery; the position is the index into the
 * gallery.
 */
public class AtheleteGridAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ImageInfo[] mPhotos;

    public AtheleteGridAdapter(Activity activity, ImageInfo[] photos) {
        mActivity = activity;
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        // A null array gives zero cells, so getItem and getView, which index the array directly,
        // are given no positions.
        return mPhotos == null ? 0 : mPhotos.length;
    }

    @Override
    public Object getItem(int position) {
        return mPhotos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; only a missing cell is inflated, so the thumbnail view
        // is looked up on every call.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.athelete_grid_item, parent, false);
        }
        NetworkImageView thumb = (NetworkImageView) convertView.findViewById(R.id.ivThumb);
        String url = null;
        // A null entry leaves url null, and the image call below still runs, with the default
        // thumbnail given for both drawable arguments.
        if (mPhotos[position] != null) {
            try {
                url = ImageManager.Instance.getDensitySpecThumbUrl(mPhotos[position].getPath());
            } catch (Exception e) {
                // If no thumbnail URL can be derived from the path, the raw path itself is used as
                // the URL.
                url = mPhotos[position].getPath();
            }
        }
        ImageManager.Instance.setNetworkViewImage(url, thumb, R.drawable.profile_default_thumb,
                R.drawable.profile_default_thumb);
        return convertView;
    }
}

package com.symenix.android.events.adapter.fashion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.bll.ImageManager;
import com.symenix.android.events.R;
import com.symenix.android.base.sal.ImageInfo;

/**
 * One thumbnail cell per photo of a designer's gallery; the position is the index into the
 * gallery.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final ImageInfo[] mPhotos;

    public PhotoGridAdapter(Context context, ImageInfo[] photos) {
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_grid_item, parent, false);
        }
        NetworkImageView thumb = (NetworkImageView) convertView.findViewById(R.id.ivPhotoThumb);
        String url = null;
        if (mPhotos[position] != null) {
            try {
                url = ImageManager.Instance.getDensitySpecThumbUrl(mPhotos[position].getPath());
            } catch (Exception e) {
                url = mPhotos[position].getPath();
            }
        }
        ImageManager.Instance.setNetworkViewImage(url, thumb, R.drawable.photo_grid_default, R.drawable.photo_grid_default);
        return convertView;
    }
}

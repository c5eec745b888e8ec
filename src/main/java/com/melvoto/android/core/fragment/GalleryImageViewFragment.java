/*
 * Inflates one gallery page and hands the image URL from the fragment's arguments to ImageManager,
 * which loads it into the NetworkImageView with the loading drawable in both image slots.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.GalleryActivity;
import com.melvoto.android.core.bll.ImageManager;

/**
 * One page of the image gallery: the image at the IMAGE_URL argument, full screen.
 */
public class GalleryImageViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_image_view, container, false);
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.galleryImage);
        // With no arguments the URL is null and is still passed to ImageManager.
        String url = getArguments() == null ? null : getArguments().getString(GalleryActivity.EXTRA_IMAGE_URL);
        ImageManager.Instance.setNetworkViewImage(url, imageView, R.drawable.feed_loading, R.drawable.feed_loading);
        return view;
    }
}

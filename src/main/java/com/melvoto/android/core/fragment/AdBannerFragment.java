/*
 * Holds the banner to show and the helper to notify on taps, and binds the banner's image whenever
 * both the banner and the image view exist. setBanner and onCreateView both call bindBanner, so
 * whichever comes second draws the image; onDestroyView drops the view so later setBanner calls
 * only store the banner.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;

/**
 * Shows the current banner ad image in a banner container; a tap goes to the NativeAdHelper that
 * added it. setBanner may be called before the view exists, the image is then bound in onCreateView.
 */
public class AdBannerFragment extends Fragment
{
    private ImageInfo mBanner;
    private NativeAdHelper mAdHelper;
    private NetworkImageView mBannerImage;

    public void setAdHelper(NativeAdHelper adHelper)
    {
        mAdHelper = adHelper;
    }

    public void setBanner(ImageInfo banner)
    {
        mBanner = banner;
        // Does nothing to the screen until onCreateView has set the image view.
        bindBanner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ad_banner, container, false);
        mBannerImage = (NetworkImageView) view.findViewById(R.id.ad_banner_image);
        mBannerImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no helper set, a tap is ignored.
                if (mAdHelper != null)
                {
                    mAdHelper.onAdBannerClick();
                }
            }
        });
        bindBanner();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Clearing the reference keeps setBanner from drawing into a destroyed view; the next
        // onCreateView rebinds from the stored banner.
        mBannerImage = null;
        super.onDestroyView();
    }

    private void bindBanner()
    {
        // A missing banner or empty path leaves whatever the view already shows.
        if (mBannerImage != null && mBanner != null && !TextUtils.isEmpty(mBanner.path))
        {
            try
            {
                // The path is turned into a density-specific URL, and the same default drawable is
                // passed for both image slots.
                ImageManager.Instance.setNetworkViewImage(ImageManager.Instance.getDensitySpecUrl(mBanner.path),
                        mBannerImage, R.drawable.ad_banner_default, R.drawable.ad_banner_default);
            }
            catch (Exception e)
            {
                // Any failure loading the image is logged and swallowed so the screen keeps
                // working.
                Logger.e("ADS", "Error loading the banner ad image");
            }
        }
    }
}

/*
 * Builds a list of image URLs from the launch intent's extras and pages through them in a
 * ViewPager, with one GalleryImageViewFragment per URL. Mode 3 takes a single URL extra as given.
 * Any other mode parses the block JSON with Gson and resolves paths against the configured image
 * base URL: mode 1 collects every asset, and other modes pick one image. The adapter reads
 * mUrlArray through getGallerySize and getImageUrl, so the array must be filled before setAdapter
 * is called. An optional selected position is applied only after that.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.fragment.GalleryImageViewFragment;
import com.melvoto.android.core.sal.feed.FeedBlockData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Gallery Activity displays an image gallery (Basically a View Pager containing a list of
 * the images associated with a feed block).
 * Note - This class is also used to display a single image in the following cases.
 * <p/>
 * 1) When an image URL is passed directly.
 * 2) When the details URL of the block is an image, or the block has a display image.
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Keys for the launch intent extras read in onCreate and, for EXTRA_IMAGE_URL, also for each
     * page fragment's arguments.
     */
    public static final String EXTRA_GALLERY_SELECTED_POSITION = "GALLERY_SELECTED_POSITION";
    public static final String EXTRA_GALLERY_MODE = "GALLERY_MODE";
    public final static String EXTRA_BLOCK_JSON = "BLOCK_JSON";
    public final static String EXTRA_IMAGE_URL = "IMAGE_URL";

    private ViewPager mViewPager;
    /**
     * Holds one URL per page. It stays null when no URL could be built, which getGallerySize
     * reports as zero pages.
     */
    private String[] mUrlArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // 1 = gallery of the block's assets, 3 = single image URL, anything else = block's single image
        int mode = getIntent().getIntExtra(EXTRA_GALLERY_MODE, 1);

        // This URL is used exactly as passed, without base URL resolution or a density-specific
        // variant.
        if (mode == 3) {
            mUrlArray = new String[]{getIntent().getStringExtra(EXTRA_IMAGE_URL)};
        } else {
            String blockJson = getIntent().getStringExtra(EXTRA_BLOCK_JSON);

            String baseUrl = null;

            try {
                // A failed config lookup leaves baseUrl null, and that null is still passed to
                // every getValidUrl call below.
                baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);
            } catch (IOException e) {
                // base URL stays null
            }

            // Gson returns null for null or empty input, which is caught by the null check below.
            FeedBlockData blockData = new Gson().fromJson(blockJson, FeedBlockData.class);

            if (blockData == null) {
                Logger.e("Gallery error - invalid json was passed via the launch intent.");
            } else if (mode == 1) {
                // Null entries in assets are skipped, so they add no page.
                if (blockData.assets != null && blockData.assets.length != 0) {
                    List<String> imageUrlList = new ArrayList<>();

                    for (ImageInfo info : blockData.assets) {
                        if (info != null) {
                            String url = HttpHelper.getValidUrl(info.path, baseUrl);
                            String densityUrl;

                            try {
                                // If the density-specific lookup throws, the plain resolved URL is
                                // used so that the asset keeps its page.
                                densityUrl = ImageManager.Instance.getDensitySpecificUrl(url);
                            } catch (IOException e) {
                                e.printStackTrace();
                                densityUrl = url;
                            }


                            if (densityUrl != null) {
                                imageUrlList.add(densityUrl);
                            }
                        }
                    }

                    // For example, three assets with one null entry give a two-page gallery. If no
                    // entry yields a URL, mUrlArray stays null.
                    if (!imageUrlList.isEmpty()) {
                        mUrlArray = imageUrlList.toArray(new String[imageUrlList.size()]);
                    }
                }
            } else {
                String imageUrl = null;

                // detailsURL wins only when its type is "image", compared case-insensitively;
                // otherwise the display image path is used.
                if (!TextUtils.isEmpty(blockData.detailsURL) && "image".equalsIgnoreCase(blockData.detailsURLType)) {
                    imageUrl = HttpHelper.getValidUrl(blockData.detailsURL, baseUrl);
                } else if (blockData.displayImage != null) {
                    imageUrl = HttpHelper.getValidUrl(blockData.displayImage.path, baseUrl);
                }

                if (imageUrl != null) {
                    mUrlArray = new String[]{imageUrl};
                }
            }

        }

        // Created only after mUrlArray is settled, because getCount reads it.
        GalleryPagerAdapter galleryPagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(galleryPagerAdapter);

        // containsKey is checked first because getInt would return 0 for a missing key. -1
        // explicitly means no selection.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(EXTRA_GALLERY_SELECTED_POSITION)) {
            int selectionPosition = getIntent().getExtras().getInt(EXTRA_GALLERY_SELECTED_POSITION);

            if (selectionPosition != -1) {
                // This must follow setAdapter, since a ViewPager without an adapter ignores
                // setCurrentItem.
                mViewPager.setCurrentItem(selectionPosition);
            }
        }
    }


    /**
     * Each page gets a new fragment whose only argument is its URL under EXTRA_IMAGE_URL. The
     * state-saving base adapter can drop off-screen fragments and rebuild them later through
     * getItem.
     */
    private class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle pb = new Bundle();
            pb.putString(EXTRA_IMAGE_URL, getImageUrl(position));
            Fragment f = new GalleryImageViewFragment();
            f.setArguments(pb);
            return f;
        }

        @Override
        public int getCount() {
            return getGallerySize();
        }
    }

    private int getGallerySize() {
        return mUrlArray == null ? 0 : mUrlArray.length;
    }

    /**
     * The adapter asks only for positions below getGallerySize, so mUrlArray is non-null whenever
     * this runs.
     */
    private String getImageUrl(int position) {
        return mUrlArray[position];
    }
}

/*
 * Shows a swipeable full-screen photo gallery for either a feed block or an athlete profile, both
 * passed as JSON in the launch intent's "parceldata" extra. onCreate picks the mode from the
 * "isFeedGalleryContent" and "data" flags and parses the JSON with Gson. It then fills imageData,
 * sets the action bar title and calls initializePager, which hands the array to the inner pager
 * adapter. The adapter reuses the parent gallery's page handling and swaps in its own page layout,
 * tap handling and page counter. imageData is the state that parsing, the pager and the adapter
 * share.
 */
package com.melvoto.android.core.activity.olemiss;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.fashion.GalleryDesignerActivity;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

import java.io.IOException;
import java.util.ArrayList;

public class AtheleteGalleryActivity extends GalleryDesignerActivity{
    private AtheletePagerAdapter pageAdapter;
    /**
     * Images shown by the pager. It stays null when nothing usable was found, and initializePager
     * then builds no pager.
     */
    private ImageInfo[] imageData;
    /**
     * Both flags keep their false default unless the matching extra is present.
     */
    private boolean isFeedGalleryView;
    private boolean isProfileView;
    private ViewPager pager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        int pagerPosition = 0;

        try
        {
            if (extras != null)
            {
                // Zero-based page to open first; it defaults to the first image.
                pagerPosition = extras.getInt("Position", 0);
                String data = extras.getString("parceldata");
                // Without the JSON there is nothing to show, so the screen closes before any
                // layout is set.
                if(TextUtils.isEmpty(data))
                {
                    finish();
                }
                else
                {
                    if(extras.containsKey("data")){
                        isProfileView = extras.getBoolean("data");
                    }
                    if(extras.containsKey("isFeedGalleryContent")){
                        isFeedGalleryView=extras.getBoolean("isFeedGalleryContent");
                    }
                    if(isFeedGalleryView){
                        String json = getIntent().getStringExtra("parceldata");
                        String baseUrl = null;
                        // A failed config read leaves baseUrl null, and the asset filter below
                        // still runs with that null base.
                        try
                        {
                            baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl);
                        }
                        catch (IOException e)
                        {}

                        FeedBlockData feedBlock = new Gson().fromJson(json, FeedBlockData.class);
                        // Malformed JSON makes Gson throw, and the outer catch logs it. A null
                        // result is logged here and leaves imageData null.
                        if (feedBlock == null)
                        {
                            Logger.e("Gallery error - invalid json was passed via the launch intent.");
                        }
                        else if(feedBlock.assets!=null&& feedBlock.assets.length != 0)
                        {
                            ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
                            // An asset is kept only when HttpHelper.getValidUrl resolves its path
                            // against the base URL, and the asset itself is stored rather than the
                            // resolved URL. With three assets where one is null and one has no
                            // valid URL, imageData holds one image.
                            for (ImageInfo image : feedBlock.assets)
                            {
                                if (image != null)
                                {
                                    String goodUrl = HttpHelper.getValidUrl(image.path, baseUrl);
                                    if (goodUrl != null)
                                    {
                                        imageList.add(image);
                                    }
                                }
                            }

                            // An empty filtered list leaves imageData null rather than an empty
                            // array.
                            if (imageList.size() > 0)
                            {
                                imageData = imageList.toArray(new ImageInfo[imageList.size()]);
                            }
                        }
                        getSupportActionBar().setTitle(getString(R.string.Gallery_title));
                    }else {

                        TalentPojo profileData = new Gson().fromJson(data, TalentPojo.class);
                        if (profileData != null) {

                            // Gallery mode with a null gallery leaves imageData null. Profile mode
                            // gets a one-slot array of its detailed image; without one imageData
                            // stays null and the screen closes.
                            if (!isProfileView && profileData.getGallery() != null) {
                                imageData = profileData.getGallery();
                            } else if (isProfileView) {
                                if (profileData.getDetailedImage() != null) {
                                    imageData = new ImageInfo[1];
                                    imageData[0] = profileData.getDetailedImage();
                                } else {
                                    finish();
                                }
                            }

                         setHeading(profileData);
                        }
                    }
                    // finish() only schedules closing and the method keeps going; initializePager
                    // skips the pager when imageData is null.
                    if(imageData==null)
                    {
                        finish();
                    }
                    setContentViewWithUp(R.layout.full_photo_viewpager);
                    initializePager(pagerPosition);
                }
            }
        }
        catch (Exception e)
        { Logger.e("Error obtaining event object from the parcel."); }
    }

    /**
     * Joins title1 and title2 with one space only when both are non-empty. "A" and "B" give "A B",
     * an empty title1 with "B" gives "B", and two empty titles leave the bar title empty.
     */
    private void setHeading(TalentPojo profileData) {
        StringBuilder title = new StringBuilder("");
        if (!TextUtils.isEmpty(profileData.getTitle1()))
        {
            title.append(profileData.getTitle1());
        }
        if (title.length() > 0 && !TextUtils.isEmpty(profileData.getTitle2())){
            title.append(" ");
        }
        if (!TextUtils.isEmpty(profileData.getTitle2())){
            title.append(profileData.getTitle2());
        }

        getSupportActionBar().setTitle(title.toString());
    }

    private void initializePager(int pagerPosition)
    {
        // The guard also covers the path where onCreate called finish() but still reached this
        // point.
        if (imageData != null && imageData.length > 0)
        {
            // Clears each image's credit in place, so no credit reaches the adapter. In profile
            // mode this also changes the image objects held by the parsed profile.
            for(int loop=0;loop<imageData.length;loop++)
            {
                imageData[loop].credit=null;
            }
            pager = (ViewPager)findViewById(R.id.pager);
            // Caption and credit are passed as null, and the gallery1 string is the title.
            pageAdapter = new AtheletePagerAdapter(imageData, null, null, getResources().getString(R.string.gallery1) );
            pager.setAdapter(pageAdapter);
            // ViewPager clamps a position past the last page to the last page.
            pager.setCurrentItem(pagerPosition);
        }

    }

    /**
     * Adapter for our image pager.  Provides the pager view for each image.
     */
    protected class AtheletePagerAdapter extends PhotoPagerAdapter
    {
        public AtheletePagerAdapter(ImageInfo[] photos, String caption, String credit, String title)
        {
            super(photos, caption, credit, title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }


        @Override
        protected void setImageViewClickListener(NetworkImageView ivFullPic, final View llTagPlace)
        {
            // Tapping the photo calls toggleInformationVisibility with this page's llTagPlace
            // view.
            ivFullPic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleInformationVisibility(llTagPlace);
                }
            });
        }


        /**
         * The view is inflated unattached, leaving it to the caller to add it to the pager.
         */
        @Override
        protected View getLayoutForView(ViewGroup parent)
        {
            // Inflate anew View and set it inside the ViewPager
            return getLayoutInflater().inflate(R.layout.athelete_photo_full_pic, parent, false);
        }

        @Override
        protected void setCountText(int numberOfImage,TextView tvCount,int position)
        {
            // A single-image gallery gets no counter text. Position is zero-based, so the third of
            // five images reads "3 of 5 photos" with the localized "of".
            if (numberOfImage > 1)
            {
                String of = getResources().getString(R.string.of);
                tvCount.setText((position + 1) + " " + of + " " + numberOfImage + " photos");
            }
        }
    }
}

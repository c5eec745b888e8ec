/*
 * Opens a full-screen photo pager for one of a Designer's galleries. onCreate needs the Designer
 * parcel: without extras, or with another kind of parcel, it returns before setting any layout,
 * and an empty gallery finishes the screen. PhotoPagerAdapter is protected and takes its photos,
 * caption, credit and title as constructor arguments, so subclasses can reuse it with other data.
 * Here the gallery's name is the title on every page, and caption and credit are null. Each page's
 * image tap toggles its own information panel through toggleInformationVisibility.
 */
package com.melvoto.android.core.activity.fashion;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.sal.feed.fashion.Designer;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.sal.ImageInfo;

/**
 * Full-screen pager over one of a designer's three galleries. Extras: "parceldata" (the Designer),
 * "type" (gallery1, gallery2 or gallery3) and "Position" (the first page). Subclasses that pass
 * "parceldata" in another form (JSON text) build their own pager on PhotoPagerAdapter.
 */
public class GalleryDesignerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // The app's class loader must be set before the parcel is read, or the Designer class
        // cannot be unparceled from the extras.
        getIntent().setExtrasClassLoader(getClassLoader());
        Object parcel = getIntent().getExtras().get("parceldata");
        // A missing parcel or one of another type leaves the activity open with no layout set.
        if (!(parcel instanceof Designer)) {
            return;
        }

        Designer designer = (Designer) parcel;
        String type = extras.getString("type");
        ImageInfo[] photos;
        int title;
        // Any type other than gallery2 or gallery3, including a missing one, selects gallery1.
        if ("gallery2".equals(type)) {
            photos = designer.getGallery2();
            title = R.string.gallery2;
        } else if ("gallery3".equals(type)) {
            photos = designer.getGallery3();
            title = R.string.gallery3;
        } else {
            photos = designer.getGallery1();
            title = R.string.gallery1;
        }
        // With no photos there is nothing to page through, so the screen closes.
        if (photos == null || photos.length == 0) {
            finish();
            return;
        }

        setContentViewWithUp(R.layout.full_photo_viewpager);
        getSupportActionBar().setTitle(getString(title));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With caption and credit null, the caption line stays hidden and a page shows a credit
        // only if its photo has one.
        pager.setAdapter(new PhotoPagerAdapter(photos, null, null, getString(title)));
        // Position defaults to the first page.
        pager.setCurrentItem(extras.getInt("Position", 0));
    }

    /**
     * Shows or hides a page's information panel (caption, credit and count).
     */
    public void toggleInformationVisibility(View view) {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * One page per photo: the full image with an information panel holding the title, caption,
     * credit and "n of m" count. Tapping the image toggles the panel.
     */
    protected class PhotoPagerAdapter extends PagerAdapter {

        /**
         * May contain null entries; such a page shows the default thumbnail.
         */
        private final ImageInfo[] mPhotos;
        private final String mCaption;
        /**
         * Used only for photos that carry no credit of their own.
         */
        private final String mCredit;
        private final String mTitle;

        public PhotoPagerAdapter(ImageInfo[] photos, String caption, String credit, String title) {
            mPhotos = photos;
            mCaption = caption;
            mCredit = credit;
            mTitle = title;
        }

        @Override
        public int getCount() {
            return mPhotos == null ? 0 : mPhotos.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Subclasses may supply another layout. It must still contain ivFullPic, tvTitle,
            // tvCaption, tvCredit, tvCount and llTagPlace.
            View view = getLayoutForView(container);
            ImageInfo photo = mPhotos[position];

            NetworkImageView ivFullPic = (NetworkImageView) view.findViewById(R.id.ivFullPic);
            String url = null;
            if (photo != null) {
                // If building the density-specific URL throws, the photo's raw path is used
                // instead.
                try {
                    url = ImageManager.Instance.getDensitySpecUrl(photo.getPath());
                } catch (Exception e) {
                    url = photo.getPath();
                }
            }
            // The default thumbnail serves as both placeholder and error image, and it is also
            // what shows for a null URL.
            ImageManager.Instance.setNetworkViewImage(url, ivFullPic, R.drawable.profile_default_thumb,
                    R.drawable.profile_default_thumb);

            setPanelText((TextView) view.findViewById(R.id.tvTitle), mTitle);
            setPanelText((TextView) view.findViewById(R.id.tvCaption), mCaption);
            // A non-empty credit on the photo wins over the adapter-wide credit.
            String credit = photo != null && !TextUtils.isEmpty(photo.credit) ? photo.credit : mCredit;
            setPanelText((TextView) view.findViewById(R.id.tvCredit), credit);
            // The total is the adapter's page count.
            setCountText(getCount(), (TextView) view.findViewById(R.id.tvCount), position);

            setImageViewClickListener(ivFullPic, view.findViewById(R.id.llTagPlace));
            // The view is added and returned as the page's key, which isViewFromObject and
            // destroyItem rely on.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added.
            container.removeView((View) object);
        }

        private void setPanelText(TextView textView, String text) {
            textView.setText(text);
            // Empty or null text hides the line, so the panel shows only the parts that have
            // content.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        protected void setImageViewClickListener(NetworkImageView ivFullPic, final View llTagPlace) {
            ivFullPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each page toggles its own panel, not the other pages' panels.
                    toggleInformationVisibility(llTagPlace);
                }
            });
        }

        protected View getLayoutForView(ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.designer_photo_full_pic, parent, false);
        }

        /**
         * position is zero-based and shown one-based, for example "1 of 5".
         */
        protected void setCountText(int numberOfImage, TextView tvCount, int position) {
            tvCount.setText((position + 1) + " " + getString(R.string.of) + " " + numberOfImage);
        }
    }
}

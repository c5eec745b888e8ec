/*
 * Shows up to three photo grids of one designer's collection and opens a full-screen pager at the
 * tapped image. onCreate takes the designer either as a parcelable extra or, when launched by a
 * URI, as a numeric ID in the URI's last segment; with no usable ID it shows a toast and closes. A
 * designer that came in the extra is bound at once by bindGalleries, while an ID alone starts
 * LoadDesignerTask, whose onPostExecute stores the designer and only then calls bindGalleries.
 * Each tap passes its position and gallery key to startViewPagerWithImages, which forwards the
 * designer as well.
 */
package com.symenix.android.events.activity.fashion;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.customviews.ExpandableHeightGridView;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.adapter.fashion.PhotoGridAdapter;
import com.melvoto.android.core.activity.fashion.GalleryDesignerActivity;
import com.melvoto.android.core.sal.feed.fashion.Designer;
import com.melvoto.android.core.sal.feed.fashion.DesignerService;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * This activity presents a Designers Collection images in detail
 */
public class CollectionGalleryActivity extends BaseActivity {

    /**
     * These keys go out as the "type" extra so the pager knows which of the designer's three
     * arrays the position indexes into.
     */
    public static final String GALLERY1 = "gallery1";
    public static final String GALLERY2 = "gallery2";
    public static final String GALLERY3 = "gallery3";

    /**
     * Set from the intent or by LoadDesignerTask; bindGalleries reads it, so it must be non-null
     * before that call.
     */
    private Designer designer;
    TextView tvGallery1title;
    TextView tvGallery2title;
    TextView tvGallery3title;

    PhotoGridAdapter photoGridAdapter;

    /**
     * Written on each tap in startViewPagerWithImages.
     */
    int lastImagePosition;
    /**
     * Stays 0 when neither the extra nor the URI yields an ID, which the check below treats as
     * failure.
     */
    int mObjectID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // The same "parceldata" key is used when handing the designer on to the pager.
        if(intent.hasExtra("parceldata")) {
            try {
                // The extras need this activity's class loader to rebuild the Designer parcelable.
                intent.setExtrasClassLoader(this.getClassLoader());
                designer = intent.getParcelableExtra("parceldata");

                mObjectID = designer.getId();

            } catch(Exception ex) {
                Logger.e("Error getting designer parcelable from the activity intent.");
            }
        }
        else {
            IntentUri uri = getIntentUri();
            if(uri != null && uri.launchedByUri()) {
                try {
                    // A last segment such as "42" gives ID 42; a non-numeric segment throws, is
                    // ignored, and leaves the ID at 0.
                    mObjectID = Integer.valueOf(uri.getLastSegment());
                } catch(NumberFormatException nfe) { }
            }
        }

        // Zero here means no designer can be shown, so the screen closes before any layout is set.
        if(mObjectID == 0) {
            Toast.makeText(this, R.string.designer_load_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A designer reached by a link is known only by its ID: it is loaded before the galleries
        // are shown.
        if(designer == null) {
            new LoadDesignerTask().execute(mObjectID);
            return;
        }
        bindGalleries();
    }

    private void bindGalleries() {
        // Gallery 1 is the outer grid, and galleries 2 and 3 sit in a header inflated into it, so
        // all three scroll together.
        this.setContentView(R.layout.fashion_collection_gallery);

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        GridViewWithHeaderAndFooter gvGallery1 = (GridViewWithHeaderAndFooter) findViewById(R.id.gvDesignerPhotos);
        View header = layoutInflater.inflate(R.layout.activity_collections_header, null);
        gvGallery1.addHeaderView(header);

        ExpandableHeightGridView gvGallery2 = (ExpandableHeightGridView) header.findViewById(R.id.gvGallery2);
        gvGallery2.setExpanded(true);
        ExpandableHeightGridView gvGallery3 = (ExpandableHeightGridView) header.findViewById(R.id.gvGallery3);
        gvGallery3.setExpanded(true);

        TextView tvGallery3title = (TextView) header.findViewById(R.id.tvGallery3title);
        TextView tvGallery2title = (TextView) header.findViewById(R.id.tvGallery2title);
        TextView tvGallery1title = (TextView) header.findViewById(R.id.tvGallery1title);
        ImageInfo[] galleryImages = designer.getGallery1();
        ImageInfo[] galleryImages2 = designer.getGallery2();
        ImageInfo[] galleryImages3 = designer.getGallery3();

        // Each gallery and its title are shown only when its array is non-null and non-empty; the
        // photoGridAdapter field ends up holding the last adapter assigned.
        if(galleryImages3 != null && galleryImages3.length > 0) {
            tvGallery3title.setVisibility(View.VISIBLE);
            gvGallery3.setVisibility(View.VISIBLE);
            photoGridAdapter = new PhotoGridAdapter(this, galleryImages3);
            gvGallery3.setAdapter(photoGridAdapter);
        } else {
            tvGallery3title.setVisibility(View.GONE);
            gvGallery3.setVisibility(View.GONE);
        }


        if(galleryImages2 != null && galleryImages2.length > 0) {
            gvGallery2.setVisibility(View.VISIBLE);
            photoGridAdapter = new PhotoGridAdapter(this, galleryImages2);
            gvGallery2.setAdapter(photoGridAdapter);
            tvGallery2title.setVisibility(View.VISIBLE);
        } else {
            tvGallery2title.setVisibility(View.GONE);
            gvGallery2.setVisibility(View.GONE);
        }

        if(galleryImages != null && galleryImages.length > 0) {
            gvGallery1.setVisibility(View.VISIBLE);
            photoGridAdapter = new PhotoGridAdapter(this, galleryImages);
            gvGallery1.setAdapter(photoGridAdapter);
            tvGallery1title.setVisibility(View.VISIBLE);
        } else {
            tvGallery1title.setVisibility(View.GONE);
            // The grid stays: its header holds galleries 2 and 3, and it shows only with an adapter.
            gvGallery1.setAdapter(new PhotoGridAdapter(this, new ImageInfo[0]));
        }

        // Each grid reports its own position with its own key, so the pager can open the matching
        // image of the matching gallery.
        gvGallery3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                startViewPagerWithImages(position, GALLERY3);
            }
        });
        gvGallery2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                startViewPagerWithImages(position, GALLERY2);
            }
        });
        gvGallery1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                startViewPagerWithImages(position, GALLERY1);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true, so nothing reaches the superclass handler; only home closes the
        // screen.
        if(item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return true;
    }

    public void startViewPagerWithImages(int position, String gallery) {
        lastImagePosition =position;

        // The pager gets the tapped position, the gallery key and the whole designer, so it needs
        // no reload.
        Intent i = new Intent(this, GalleryDesignerActivity.class);
        i.putExtra("Position", position);
        i.putExtra("type", gallery);
        // Also pass designer info
        i.putExtra("parceldata", designer);
        startActivity(i);
        // The slide transition is applied right after the start so it animates this launch.
        TransitionHelper.Instance.activitySlideRightToLeft(this);

        // Analytics
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_GALLERY_THUMB);
        }
    }

    /**
     * Loads the designer of mObjectID from the server, then shows its galleries; without one the
     * screen closes.
     */
    private class LoadDesignerTask extends AsyncTask<Integer, Void, Designer> {
        /**
         * Runs off the main thread; yields the designer only when the service reports error code
         * 0, and null on a nonzero code or an AppException.
         */
        @Override
        protected Designer doInBackground(Integer... params) {
            try {
                DesignerService.DesignerResponse response = DesignerService.Instance.getDesigner(params[0]);
                if(response.getErrorCode() == 0) {
                    return response.getData();
                }
            } catch(AppException ex) {
                Logger.e("Error loading designer " + params[0] + ".");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Designer result) {
            // The screen may have been closed while loading, so binding is skipped then.
            if(isFinishing()) {
                return;
            }
            // Null means the load failed, which closes the screen just as a missing ID does.
            if(result == null) {
                Toast.makeText(CollectionGalleryActivity.this, R.string.designer_load_error, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            designer = result;
            bindGalleries();
        }
    }

}

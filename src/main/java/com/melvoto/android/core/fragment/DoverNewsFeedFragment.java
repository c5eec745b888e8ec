/*
 * Shows a news feed of JSON blocks with Dover-specific row layouts, using the news feed manager,
 * its own loader id and ad destination, and false Twitter and Instagram support flags. Its cursor
 * adapter changes how each row binds: an ad slot every ninth position, the layout per model type,
 * a social header for Twitter and Instagram items, the timestamp text and the source icon. Gallery
 * rows get a ViewPager built only from assets with a non-empty path, each page loading an image
 * from the configured image base URL. Tapping a page opens a full-screen gallery activity with the
 * row's JSON and the page index.
 */
package com.melvoto.android.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.NewsFeedManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.doverspeedway.DoverFeedBlockData;
import com.melvoto.android.core.ui.ModelType;

import java.io.IOException;
import java.util.ArrayList;

public class DoverNewsFeedFragment extends ListGridFragmentFragment {

    @Override
    public FeedManager getFeedManager() {
        // Subclasses return a different manager to reuse all the row binding below with another
        // feed.
        return NewsFeedManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.NewsFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.NewsFeed;
    }

    @Override
    public boolean supportTwitter() {
        return false;
    }

    @Override
    public boolean supportInstagram() {
        return false;
    }

    @Override
    protected CursorAdapter getListAdapter() {
        // The adapter starts with a null cursor, so it shows no rows until a cursor is supplied.
        return new TeamInfoJsonCursorAdapter(getActivity(), null, 0);
    }

    protected class TeamInfoJsonCursorAdapter extends JsonCursorAdapter {
        public TeamInfoJsonCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View v, Context ctx, Cursor cursor) {
            // Base binding runs first so the view holder is filled before the gallery pager reads
            // its model.
            super.bindView(v, ctx, cursor);

            ViewHolder holder = getViewHolder(v);
            // Runs for every row, but bindGalleryPagers sets no adapter when the layout has no
            // galleryPager view or the model has no assets.
            bindGalleryPagers(v, holder);
        }

        @Override
        protected boolean bindDFPAds(int position, View v) {
            boolean adBound = false;

            if (v != null) {
                LinearLayout adLayout = (LinearLayout)v.findViewById(R.id.adParentLayout);

                if (adLayout != null) {
                    // Rows are recycled, so any ad left from an earlier position is removed before
                    // deciding again.
                    adLayout.removeAllViews();
                    // With a remainder resource of 4, positions 4, 13 and 22 show an ad and every
                    // other row hides the container.
                    if ((position % 9) == getResources().getInteger(R.integer.dfp_bannder_feed_remainder_val)) {
                        adLayout.setVisibility(View.VISIBLE);
                        adBound = CoreApplication.theInstance().getDFPHelper().bindFeedDfpAd(adLayout);
                    }
                    else
                        adLayout.setVisibility(View.GONE);
                }
            }

            return adBound;
        }

        @Override
        protected int getLayoutForModel(ModelType modelType, Cursor cursor) {
            // Gallery and content blocks use Dover layouts; segment blocks and every other model
            // type keep the base layout.
            if (modelType == ModelType.Gallery)
                return R.layout.feed_json_block_gallery_dover;
            else if (modelType == ModelType.ContentBlock && getContentType(cursor) != FeedManager.FeedContentType.Segment)
                return R.layout.feed_json_block_standard_twitter_instagram;
            return super.getLayoutForModel(modelType, cursor);
        }

        @Override
        protected void hideTwitterInstaBlock(View v) {
            View twitterInstaLayout = v.findViewById(R.id.twitterInstgramLayout);
            if (twitterInstaLayout != null) {
                twitterInstaLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected boolean bindModelDefinitionSpecificFields(View v, ViewHolder viewHolder, boolean evenBlock, int id) {
            boolean result = true;

            if (viewHolder.getModelType() == ModelType.Gallery) {
                bindGalleryPagers(v, viewHolder);
            }
            else
                result = super.bindModelDefinitionSpecificFields(v, viewHolder, evenBlock, id);

            return result;
        }

        @Override
        protected boolean bindTweetData(View v, ViewHolder viewHolder) {
            boolean result = false;

            View twitterInstaLayout = v.findViewById(R.id.twitterInstgramLayout);
            if ((twitterInstaLayout != null && viewHolder.getModel().isSourceTwitter())) {
                // The header is hidden only when name, profile image and handle are all empty; any
                // one of them is enough to show it.
                if (TextUtils.isEmpty(viewHolder.getModel().sourceName) && TextUtils.isEmpty(viewHolder.getModel().profileImageURL) && TextUtils.isEmpty(viewHolder.getModel().sourceHandle)) {
                    twitterInstaLayout.setVisibility(View.GONE);

                } else {
                    twitterInstaLayout.setVisibility(View.VISIBLE);
                    NetworkImageView socialSource = (NetworkImageView) v.findViewById(R.id.socialImage);
                    TextView socialName = (TextView) v.findViewById(R.id.socialHeading);
                    TextView socialHandle = (TextView) v.findViewById(R.id.socialText);
                    ImageView socialImgView = (ImageView) v.findViewById(R.id.socialIcon);
                    View socialNameLabel = v.findViewById(R.id.name);

                    if (socialNameLabel != null) {
                        socialNameLabel.setVisibility(View.GONE);
                    }

                    // The Twitter icon is shown in this header, while the Instagram header hides
                    // it.
                    socialImgView.setVisibility(View.VISIBLE);
                    if (socialName != null && !TextUtils.isEmpty(viewHolder.getModel().sourceName)) {
                        socialName.setVisibility(View.VISIBLE);
                        socialName.setText(viewHolder.getModel().sourceName);
                    } else {
                        socialName.setVisibility(View.GONE);
                    }

                    if (socialHandle != null && !TextUtils.isEmpty(viewHolder.model.sourceHandle)) {
                        socialHandle.setVisibility(View.VISIBLE);
                        // Handles that already carry a prefix are shown as is; otherwise "#" for hashtag sources, "@" for the rest
                        String prefix = (viewHolder.model.sourceHandle.startsWith("@") || viewHolder.model.sourceHandle.startsWith("#")) ? "" : "@";
                        // Handle "dover" with source "#race" gives "#dover", with source "news"
                        // gives "@dover", and handle "@dover" stays "@dover" because its prefix is
                        // empty.
                        socialHandle.setText((!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(viewHolder.model.source) && viewHolder.model.source.startsWith("#") ? "#" : prefix) + viewHolder.model.sourceHandle);
                    } else {
                        socialHandle.setVisibility(View.GONE);
                    }

                    try {
                        // An empty profile URL is replaced by a fixed string before loading, and
                        // feed_default_image is given as both the loading and the error drawable.
                        String imageUrl = TextUtils.isEmpty(viewHolder.getModel().profileImageURL) ? "http://asdfdaksjfdsf" : viewHolder.getModel().profileImageURL;
                        ImageManager.Instance.setNetworkViewImage(imageUrl, socialSource, R.drawable.feed_default_image, R.drawable.feed_default_image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                result = super.bindTweetData(v, viewHolder);
            }

            return result;
        }

        @Override
        protected String getRequiredTimeStamp(ViewHolder holder) {
            String contentBlockTimeStamp = "";

            if (holder.getSourceType() == SourceType.Twitter) {
                String[] contentBlockTimeStamps = DateTimeHelper.getTwitterDate(holder.getModel().startDate.getTime()).split(" - ");
                contentBlockTimeStamp = TextUtils.isEmpty(contentBlockTimeStamps[0]) ? "" : contentBlockTimeStamps[0].toUpperCase() + " - " + contentBlockTimeStamps[1];
            } else {
                return super.getRequiredTimeStamp(holder);
            }
            return contentBlockTimeStamp;
        }

        @Override
        protected boolean bindInstagramData(View v, ViewHolder viewHolder) {
            boolean result = false;

            View twitterInstaLayout = v.findViewById(R.id.twitterInstgramLayout);
            if (twitterInstaLayout != null && viewHolder.getModel().isSourceInstagram()) {
                if(TextUtils.isEmpty(viewHolder.getModel().sourceName) && TextUtils.isEmpty(viewHolder.getModel().profileImageURL)) {
                    twitterInstaLayout.setVisibility(View.GONE);

                } else {
                    twitterInstaLayout.setVisibility(View.VISIBLE);
                    NetworkImageView socialSource = (NetworkImageView) v.findViewById(R.id.socialImage);
                    TextView socialName = (TextView) v.findViewById(R.id.socialHeading);
                    TextView socialHandle = (TextView) v.findViewById(R.id.socialText);
                    ImageView socialImgView = (ImageView) v.findViewById(R.id.socialIcon);
                    View socialNameLabel = v.findViewById(R.id.name);
                    if (socialNameLabel != null) {
                        socialNameLabel.setVisibility(View.GONE);
                    }
                    socialImgView.setVisibility(View.GONE);
                    if (socialName != null && !TextUtils.isEmpty(viewHolder.getModel().sourceName)) {
                        socialName.setText(viewHolder.getModel().sourceName);
                        socialName.setVisibility(View.VISIBLE);
                    }
                    else socialName.setVisibility(View.GONE);

                    socialHandle.setVisibility(View.GONE);

                    try {
                        String imageUrl = TextUtils.isEmpty(viewHolder.getModel().profileImageURL) ? "http://asdfdaksjfdsf" : viewHolder.getModel().profileImageURL;
                        ImageManager.Instance.setNetworkViewImage(imageUrl, socialSource, R.drawable.feed_default_image, R.drawable.feed_default_image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                result = super.bindInstagramData(v, viewHolder);
            }

            return result;
        }

        @Override
        protected boolean bindSourceIcon(View v, ViewHolder holder) {
            boolean result = true;

            SourceType s = holder.getSourceType();
            ImageView ivSource = (ImageView) v.findViewById(R.id.ivSource);
            if (ivSource != null) {
                boolean shouldHide = holder.getModel() == null || s == SourceType.Unknown || holder.getModel().shouldHideTimestamp();
                if (holder.getModel() != null && holder.getModel().isSourceTwitter()) shouldHide = true;
                ivSource.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
                if (!shouldHide) {
                    ivSource.setImageResource(holder.getModel().isSourceFacebook() ? R.drawable.ic_feed_facebook : holder.getModel().isSourceTwitter() ? R.drawable.ic_feed_twitter : R.drawable.ic_feed_instagram);
                } else result = false;
            } else result = false;

            return result;
        }

    }

    @Override
    protected void bindGalleryPagers(View v, ViewHolder holder) {
        if (v != null && holder != null && holder.getModel() != null) {
            holder.setGalleryPager((ViewPager)v.findViewById(R.id.galleryPager));

            if (holder.getGalleryPager() != null && holder.getModel().assets != null) {
                ArrayList<ImageInfo> validImageInfoArr = new ArrayList<ImageInfo>();
                for(int i = 0; i < holder.getModel().assets.length; i++) {
                    // Null assets and assets with an empty path are dropped, so they never become
                    // blank pages.
                    if(holder.getModel().assets[i] != null && !TextUtils.isEmpty(holder.getModel().assets[i].path))
                        validImageInfoArr.add(holder.getModel().assets[i]);
                }
                if (getActivity() != null && validImageInfoArr != null && validImageInfoArr.size() > 0) {
                    ViewGroup.LayoutParams lp = holder.getGalleryPager().getLayoutParams();
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();
                    // The first valid asset sets the pager height for all pages: aspect ratio
                    // 0.5625 on a 1080-pixel-wide display gives 607, since the cast drops the
                    // fraction of 607.5.
                    lp.height = (int) (validImageInfoArr.get(0).aspectRatio * width);

                    ImageInfo[] imageInfoArr = validImageInfoArr.toArray(new ImageInfo[validImageInfoArr.size()]);
                    if (imageInfoArr != null) {
                        holder.getGalleryPager().setAdapter(new GalleryPagerAdapter(imageInfoArr, holder));
                    }
                }
            }
        }
    }

    /**
     * Pages are plain image views made on demand. The holder is kept so a tap can pass the row's
     * JSON to the gallery screen.
     */
    private class GalleryPagerAdapter extends PagerAdapter {
        private ImageInfo[] imageInfos;
        private ViewHolder viewHolder;

        public GalleryPagerAdapter(ImageInfo[] imageInfos, ViewHolder viewHolder) {
            this.imageInfos = imageInfos;
            this.viewHolder = viewHolder;
        }

        @Override
        public int getCount() {
            return imageInfos != null ? imageInfos.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new view is built each time the pager asks for a page; position is final so the
            // click listener reports the page it was made for.
            final ImageView feedImageView = getImageDataFromServer(imageInfos[position]);

            feedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGalleryItemClick(viewHolder, position, feedImageView);
                }
            });

            ((ViewPager) container).addView(feedImageView);
            // The view itself is the page key, which isViewFromObject matches by identity.
            return feedImageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            (container).removeView((View) object);
        }
    }

    /**
     * Builds the URL as the configured image base URL, a slash, then the asset path. A null image
     * adds no path. feed_loading is used while loading and on error.
     */
    private ImageView getImageDataFromServer(ImageInfo image) {
        String imgPathStr = null;
        try {
            imgPathStr = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/";
        } catch (IOException e) {
            e.printStackTrace();
        }
        imgPathStr = imgPathStr + (image == null ? "": image.path);

        NetworkImageView feedImageView = new NetworkImageView(getActivity());
        ImageManager.Instance.setNetworkViewImage(imgPathStr, feedImageView, R.drawable.feed_loading, R.drawable.feed_loading);
        return feedImageView;
    }

    private void onGalleryItemClick(ViewHolder holder, int position, ImageView imgView) {
        // A tap opens the full-screen gallery only when the pager still has a page at that
        // index. Otherwise it is only logged.
        if (hasValidImageGallery(holder, position)) {
            Intent i = new Intent(getActivity(), FeedGalleryDoverActivity.class);

            Bundle extras = new Bundle();
            // The gallery activity receives the page index, the row's raw JSON and a flag marking
            // feed gallery content under these keys.
            extras.putInt("Position", position);
            extras.putString("parceldata", holder.getJson());
            extras.putBoolean("isFeedGalleryContent", true);

            i.putExtras(extras);
            startActivity(i);
            // The slide transition is applied right after startActivity so it animates this
            // launch.
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        } else {
            Logger.e(mLogTag, "Error - Invalid info for image gallery.");
        }
    }

    /**
     * Every check must pass: a null model, pager or adapter, or a null or empty asset array,
     * returns false.
     */
    @Override
    public boolean hasValidImageGallery(ViewHolder holder, int position) {
        // position counts the pager's pages, that is the valid assets only, so it is checked
        // against the pager and not against the model's unfiltered asset array.
        return  holder.getModel() != null &&
                holder.getGalleryPager() != null &&
                holder.getModel().assets != null &&
                holder.getModel().assets.length != 0 &&
                holder.getGalleryPager().getAdapter() != null &&
                position < holder.getGalleryPager().getAdapter().getCount();
    }

    @Override
    protected DoverFeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType feedGroupType, String json) throws JsonSyntaxException {
        // Model type and group type are ignored; every block parses as DoverFeedBlockData, and
        // malformed JSON raises JsonSyntaxException to the caller.
        return new Gson().fromJson(json, DoverFeedBlockData.class);
    }
}

package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.ImageInfo;

import java.util.Date;

/**
 * One block of a feed as the feed service sends it (Gson fields keep the server's names).
 * Parcelable so it can travel in an intent ("parceldata"): the parcel holds the block's class
 * and its JSON, so subclasses keep all their fields without writing their own CREATOR.
 */
public class FeedBlockData implements Parcelable {

    protected int id;
    public String title;
    public String subtitle;
    public String detailsURL;
    /** "video", "image" or empty (a web page). */
    public String detailsURLType;
    public String detailsHTML;
    public String shareURL;
    /** "Facebook", "Instagram", "Twitter" or empty (SourceType names). */
    public String source;
    public String sourceName;
    public String sourceHandle;
    /** The post's id at its source (tweet id, Instagram media id, Facebook object id). */
    public String sourceID;
    public String profileImageURL;
    public boolean hidetitle;
    public boolean hideTimestamp;
    public boolean allowSharing;
    /** How the block wants to be shown: "html", "article", "hero" or empty (standard). */
    public String displayStyle;
    public int segmentID;
    public int[] targets;
    public ImageInfo displayImage;
    public ImageInfo[] assets;
    public Date startDate;
    public Date endDate;
    public Date modifiedDate;
    public int modelDefinitionID;

    public FeedBlockData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSegmentID() {
        return segmentID;
    }

    public long getTweetID() {
        if (!isSourceTwitter() || TextUtils.isEmpty(sourceID)) {
            return 0;
        }
        try {
            return Long.parseLong(sourceID);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public String getInstagramID() {
        return isSourceInstagram() ? sourceID : null;
    }

    public String getFacebookID() {
        return isSourceFacebook() ? sourceID : null;
    }

    public SourceType getSourceType() {
        return SourceType.fromString(source);
    }

    public boolean isSourceTwitter() {
        return getSourceType() == SourceType.Twitter;
    }

    public boolean isSourceInstagram() {
        return getSourceType() == SourceType.Instagram;
    }

    public boolean isSourceFacebook() {
        return getSourceType() == SourceType.Facebook;
    }

    public boolean shouldHideTimestamp() {
        return hideTimestamp;
    }

    public boolean isHtml() {
        return "html".equalsIgnoreCase(displayStyle);
    }

    public boolean isArticle() {
        return "article".equalsIgnoreCase(displayStyle);
    }

    public boolean isHero() {
        return "hero".equalsIgnoreCase(displayStyle);
    }

    public boolean isVideo() {
        return "video".equalsIgnoreCase(detailsURLType);
    }

    public String getTargetsCSV() {
        if (targets == null || targets.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int target : targets) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(target);
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<FeedBlockData> CREATOR = new Parcelable.Creator<FeedBlockData>() {
        @Override
        public FeedBlockData createFromParcel(Parcel in) {
            String className = in.readString();
            String json = in.readString();
            try {
                return (FeedBlockData) new Gson().fromJson(json, Class.forName(className));
            } catch (ClassNotFoundException ex) {
                return new Gson().fromJson(json, FeedBlockData.class);
            }
        }

        @Override
        public FeedBlockData[] newArray(int size) {
            return new FeedBlockData[size];
        }
    };
}

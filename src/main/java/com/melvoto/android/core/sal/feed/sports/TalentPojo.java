/*
 * Holds one athlete profile from a sports feed, adding biography, physical, social-link, image and
 * template fields to OlemissFeedBlockData. Each field is a plain value reached through a getter
 * and setter. Apart from the overridden getTitle, no method reads another field or does more than
 * store and return a value. Values come from Gson field mapping or from callers' setters, and only
 * mClass carries an explicit JSON key.
 */
package com.melvoto.android.core.sal.feed.sports;

import com.symenix.android.base.sal.ImageInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvoto.android.core.sal.feed.OlemissFeedBlockData;

public class TalentPojo extends OlemissFeedBlockData {

    /**
     * Starts as an empty string rather than null, so getPosition returns "" until a value is set;
     * every other String field declared in this class starts as null.
     */
    private String position = "";

    public ImageInfo getDisplayImage3() {
        return this.displayImage3;
    }

    public void setDisplayImage3(ImageInfo displayImage3) {
        this.displayImage3 = displayImage3;
    }

    private ImageInfo displayImage3;

    public boolean isFeature() {
        return this.isFeature;
    }

    public void setIsFeature(boolean isFeature) {
        this.isFeature = isFeature;
    }

    /**
     * Primitive, so it reads false when never set and has no null state; its setter is named
     * setIsFeature while the getter is isFeature.
     */
    private boolean isFeature;

    @SerializedName("class")
    @Expose
    private String mClass;

    /**
     * Returns the value read from the "class" key; the getter and setter names (getAtheleteClass,
     * setmClass) do not follow one pattern, so search for both when tracing uses.
     */
    public String getAtheleteClass() {
        return mClass;
    }

    public void setmClass(String mClass) {
        this.mClass = mClass;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean selected;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    private String instagramUrl;

    public String getTemplateHTML() {
        return templateHTML;
    }

    public void setTemplateHTML(String templateHTML) {
        this.templateHTML = templateHTML;
    }

    private String templateHTML;
    private String weight;

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    private String facebookUrl;

    /**
     * Overrides the base class getter and returns the title field declared in
     * OlemissFeedBlockData, since this class declares no title field; setTitle below writes that
     * same inherited field.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String height;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    private String createdByName;

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    /**
     * Gson's default naming matches JSON keys to field names, so this array is filled from a
     * "gallery1" key even though its accessors are named getGallery and setGallery.
     */
    private ImageInfo[] gallery1;

    /**
     * Returns the stored array itself, so changing its elements changes this object's gallery; it
     * is null when never set.
     */
    public ImageInfo[] getGallery() {
        return gallery1;
    }

    public void setGallery(ImageInfo[] gallery) {
        this.gallery1 = gallery;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String year;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    private String experience;

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    private String twitterUrl;

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    private String seasonNews;

    public String getSeasonNews() {
        return seasonNews;
    }

    public void setSeasonNews(String seasonNews) {
        this.seasonNews = seasonNews;
    }

    private String major;

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    private String jerseyNumber;

    public String getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(String jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    private String hometown;

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    private String title1;

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    private String title2;

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    private String sport;

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    private ImageInfo detailedImage;

    public ImageInfo getDetailedImage() {
        return detailedImage;
    }

    public void setDetailedImage(ImageInfo detailedImage) {
        this.detailedImage = detailedImage;
    }

    private String pastInfo;

    public String getPastInfo() {
        return pastInfo;
    }

    public void setPastInfo(String pastInfo) {
        this.pastInfo = pastInfo;
    }

    private String highSchool;

    public String getHighSchool() {
        return highSchool;
    }

    public void setHighSchool(String highSchool) {
        this.highSchool = highSchool;
    }

    private String playerId;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    private String useTemplate;

    public String getUseTemplate() {
        return useTemplate;
    }

    public void setUseTemplate(String useTemplate) {
        this.useTemplate = useTemplate;
    }

    /**
     * Primitive int, so it reads 0 when no value was supplied; the String category below is a
     * separate field and is never derived from this id.
     */
    private int categoryId;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    private String category;
}

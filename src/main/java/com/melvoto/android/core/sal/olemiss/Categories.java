/*
 * Carries one sport category as plain getters and setters, with no logic of its own. The scalar
 * fields and the two json strings can be set one by one. subcategories and notificationTags have
 * getters only, so they are filled just by whatever maps the server JSON onto the fields. The same
 * data can therefore live here in two forms side by side: the arrays from the server and the json
 * texts for the table.
 */
package com.melvoto.android.core.sal.olemiss;

/**
 * One sport/category of the sports catalogue, as sent by the server and as kept in the
 * sports_categories table. json and notificationJson hold the sub-categories and notification tags
 * as stored in the table.
 */
public class Categories {

    /**
     * An int, so a category never given an id reads as 0.
     */
    private int categoryId;
    private int sortOrder;
    private int showInSideMenu;
    private String stringId;
    private String displayTitle;
    private String categoryCode;
    private String categoryImageBase;
    private String categoryImageAndroid;
    private String contentImageType;
    private String liveStreamUrl;
    /**
     * Neither this array nor notificationTags has a setter, so a Categories built by hand leaves
     * both null and callers must allow for that.
     */
    private SubCategories[] subcategories;
    private NotificationTags[] notificationTags;
    /**
     * Nothing here keeps json in step with subcategories, or notificationJson with
     * notificationTags; code that changes one side must update the other itself.
     */
    private String json;
    private String notificationJson;
    /**
     * Defaults to false and is not derived from any other field.
     */
    private boolean isSelected;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getShowInSideMenu() {
        return showInSideMenu;
    }

    public void setShowInSideMenu(int showInSideMenu) {
        this.showInSideMenu = showInSideMenu;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryImageBase() {
        return categoryImageBase;
    }

    public void setCategoryImageBase(String categoryImageBase) {
        this.categoryImageBase = categoryImageBase;
    }

    public String getCategoryImageAndroid() {
        return categoryImageAndroid;
    }

    public void setCategoryImageAndroid(String categoryImageAndroid) {
        this.categoryImageAndroid = categoryImageAndroid;
    }

    public String getContentImageType() {
        return contentImageType;
    }

    public void setContentImageType(String contentImageType) {
        this.contentImageType = contentImageType;
    }

    public String getLiveStreamUrl() {
        return liveStreamUrl;
    }

    public void setLiveStreamUrl(String liveStreamUrl) {
        this.liveStreamUrl = liveStreamUrl;
    }

    public SubCategories[] getSubcategories() {
        return subcategories;
    }

    public NotificationTags[] getNotificationTags() {
        return notificationTags;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getNotificationJson() {
        return notificationJson;
    }

    public void setNotificationJson(String notificationJson) {
        this.notificationJson = notificationJson;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}

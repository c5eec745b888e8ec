/*
 * Describes one sub-category entry with a display title, sort order, code, content value and feed
 * name, all exposed through getters only. The class has no setters, and the constructor is the
 * only code here that assigns a field, setting isApi to 1.
 */
package com.melvoto.android.core.sal.olemiss;

public class SubCategories {

    private int enabled;

    public int getEnabled ()
    {
        return enabled;
    }

    private String displayTitle;

    public String getDisplayTitle ()
    {
        return displayTitle;
    }

    private int sortOrder;

    public int getSortOrder ()
    {
        return sortOrder;
    }

    private String categoryCode;

    public String getCategoryCode ()
    {
        return categoryCode;
    }

    private String stringId;

    public String getStringId() {
        return stringId;
    }

    private String contentValue;

    public String getContentValue ()
    {
        return contentValue;
    }

    private int isApi;

    /**
     * Defaults isApi to 1, so an instance whose data never sets isApi reports 1 rather than 0.
     */
    public SubCategories()
    {
        isApi=1;
    }

    public int getIsApi ()
    {
        return isApi;
    }
    private String feedName;

    public String getFeedName ()
    {
        return feedName;
    }

    /**
     * Includes only enabled, displayTitle, sortOrder and categoryCode; the other fields are left
     * out of the text.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [enabled = "+enabled+", displayTitle = "+displayTitle+", sortOrder = "+sortOrder+", categoryCode = "+categoryCode+"]";
    }
}

/*
 * Holds one segment. The constructor sets id, name, info, tag and thumbUrl, while readOnly and
 * modifiedDate have no setter. selected is the only field with a setter, so membership is the one
 * value that can change through this class after construction.
 */
package com.melvoto.android.core.sal.segments;

import java.util.Date;

/**
 * A user group (segment) as the server sends it: id, name, description, its push tag, thumbnail,
 * flags, and whether the user belongs to it (selected).
 */
public class SegmentInfo {

    private int id;
    private String name;
    private String info;
    private String tag;
    private String thumbUrl;
    private boolean readOnly;
    /**
     * Starts true for any instance built through the constructor, which never changes it.
     */
    private boolean visibleToUser = true;
    private boolean selected;
    private Date modifiedDate;

    public SegmentInfo(int id, String name, String info, String tag, String thumbUrl) {
        this.id = id;
        this.name = name;
        this.info = info;
        this.tag = tag;
        this.thumbUrl = thumbUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getTag() {
        return tag;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }
}

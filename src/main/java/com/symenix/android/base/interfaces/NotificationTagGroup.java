/*
 * Holds a group's title, id and tag array, and turns the tags into parallel arrays of titles,
 * codes and default flags, so that index i in each array describes the same tag. Each of these
 * array getters returns null when the group has no tag array, and a null element in the array
 * makes it throw NullPointerException.
 */
package com.symenix.android.base.interfaces;

import java.util.ArrayList;
import java.util.List;

//*************************************************************************************************
/// NotificationTagGroup
///
/// A titled group of push notification tags (a settings section, or a sport's tags).
//*************************************************************************************************
public class NotificationTagGroup
{
    private String             groupTitle;
    private String             groupID;
    private NotificationTags[] tags;


    public NotificationTagGroup( String title, String id, NotificationTags[] notificationTags )
    {
        groupTitle = title;
        groupID    = id;
        tags       = notificationTags;
    }


    public String getGroupTitle()
    {
        return groupTitle;
    }


    public String getGroupID()
    {
        return groupID;
    }


    public String[] getNotificationTagTitles()
    {
        if ( tags == null )
        {
            return null;
        }

        String[] titles = new String[ tags.length ];
        for ( int ii = 0; ii < tags.length; ii++ )
        {
            titles[ ii ] = tags[ ii ].getTagName();
        }
        return titles;
    }


    public String[] getNotificationTagCodes()
    {
        if ( tags == null )
        {
            return null;
        }

        String[] codes = new String[ tags.length ];
        for ( int ii = 0; ii < tags.length; ii++ )
        {
            codes[ ii ] = tags[ ii ].getTagCode();
        }
        return codes;
    }


    /**
     * The flags may be null, since NotificationTags allows a null default flag, and they are
     * copied as they are.
     */
    public Boolean[] getDefaultEnabledProperty()
    {
        if ( tags == null )
        {
            return null;
        }

        Boolean[] enabled = new Boolean[ tags.length ];
        for ( int ii = 0; ii < tags.length; ii++ )
        {
            enabled[ ii ] = tags[ ii ].isTagDefaultEnabled();
        }
        return enabled;
    }


    public String[] getDefaultEnabledNotificationTagCodes()
    {
        if ( tags == null )
        {
            return null;
        }

        List<String> codes = new ArrayList<String>();
        for ( NotificationTags tag : tags )
        {
            // Boolean.TRUE.equals treats a null flag as disabled, where unboxing it would throw.
            if ( Boolean.TRUE.equals( tag.isTagDefaultEnabled() ) )
            {
                codes.add( tag.getTagCode() );
            }
        }
        // Codes keep the tag order, and a group with no enabled tag gives an empty array, not
        // null.
        return codes.toArray( new String[ codes.size() ] );
    }
}

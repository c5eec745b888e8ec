/*
 * The deserialized notification settings are held here, and AppNotifications answers lookups
 * across its ComplexNotification sections. A section belongs to a NotificationType when its int
 * actionType equals type.getValue(). Each lookup scans the sections in array order, and
 * setComplexNotificationGroups replaces the groups of matching sections in place, so later lookups
 * and getComplexNotification see the new arrays. The fields are filled only by deserialization, so
 * any of them may be null, and the getters guard against that in different ways.
 */
package com.symenix.android.push.config;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper.NotificationType;

import java.util.ArrayList;
import java.util.List;

//*************************************************************************************************
/// PushNotificationConfig
///
/// Gson model of raw push_notification_config: the basic tag group, the complex notification
/// sections (each of a NotificationType, with its tag groups) and the default groups and tags.
/// A placeholder config takes its tags from the settings_notifications_item_* resource arrays.
//*************************************************************************************************
public class PushNotificationConfig extends BaseConfig
{
    private boolean          placeHolder;
    private AppNotifications appNotifications;


    public boolean isPlaceHolder()
    {
        return placeHolder;
    }


    public AppNotifications getAppNotifications()
    {
        return appNotifications;
    }


    //*********************************************************************************************
    public static class AppNotifications
    {
        private boolean               footerEnabled;
        private NotificationTagGroup  basicNotifications;
        private ComplexNotification[] complexNotifications;
        private String[]              defaultGroupIDs;
        private String[]              defaultStaticTags;


        public boolean isFooterEnabled()
        {
            return footerEnabled;
        }


        public NotificationTagGroup getBasicNotifications()
        {
            return basicNotifications;
        }


        public int getComplexNotificationCount()
        {
            // A missing section array counts as zero, so callers can loop up to this count without
            // a null check.
            return ( complexNotifications == null ) ? 0 : complexNotifications.length;
        }


        public String[] getComplexNotificationTitles()
        {
            // A missing array gives null, not an empty array; a present but empty array gives an
            // empty titles array.
            if ( complexNotifications == null )
            {
                return null;
            }

            String[] titles = new String[ complexNotifications.length ];
            for ( int ii = 0; ii < complexNotifications.length; ii++ )
            {
                titles[ ii ] = complexNotifications[ ii ].getTitle();
            }
            return titles;
        }


        public ComplexNotification getComplexNotification( int index )
        {
            // There is no check here: index must be below getComplexNotificationCount(), and with
            // no array at all any index throws.
            return complexNotifications[ index ];
        }


        /// The group with the given id among the sections of the given type, or null.
        public NotificationTagGroup getComplexNotificationTagGroup( NotificationType type, String groupId )
        {
            // A null groupId returns null at once instead of matching a group whose id is null.
            if (( complexNotifications != null ) && ( groupId != null ))
            {
                for ( ComplexNotification complex : complexNotifications )
                {
                    // The first match in array order wins: if sections A and B both have this type
                    // and each holds group "g1", A's group is returned.
                    if (( complex.getActionType() == type.getValue() ) && ( complex.getGroups() != null ))
                    {
                        for ( NotificationTagGroup group : complex.getGroups() )
                        {
                            if (( group != null ) && groupId.equals( group.getGroupID() ))
                            {
                                return group;
                            }
                        }
                    }
                }
            }
            return null;
        }


        /// The ids of the groups in the sections of the given type, or null when there are none.
        public String[] getDynamicComplexNotificationTagGroupIds( NotificationType type )
        {
            // Duplicates are kept, so an id found in two sections of the type appears twice in the
            // result.
            List<String> ids = new ArrayList<String>();
            if ( complexNotifications != null )
            {
                for ( ComplexNotification complex : complexNotifications )
                {
                    if (( complex.getActionType() == type.getValue() ) && ( complex.getGroups() != null ))
                    {
                        for ( NotificationTagGroup group : complex.getGroups() )
                        {
                            if (( group != null ) && ( group.getGroupID() != null ))
                            {
                                ids.add( group.getGroupID() );
                            }
                        }
                    }
                }
            }
            // An empty list becomes null rather than an empty array, so callers must check for
            // null.
            return ids.isEmpty() ? null : ids.toArray( new String[ ids.size() ] );
        }


        /// Puts the groups into every section of the given type; false when there is none.
        public boolean setComplexNotificationGroups( NotificationType type, NotificationTagGroup[] groups )
        {
            boolean found = false;
            if ( complexNotifications != null )
            {
                for ( ComplexNotification complex : complexNotifications )
                {
                    // Every section of the type gets the same array reference, and found turns
                    // true even when groups is null.
                    if ( complex.getActionType() == type.getValue() )
                    {
                        // The outer class may write the private field of its nested class
                        // directly; no copy is made.
                        complex.groups = groups;
                        found = true;
                    }
                }
            }
            return found;
        }


        public String[] getDefaultGroupIDs()
        {
            return defaultGroupIDs;
        }


        public String[] getDefaultStaticTags()
        {
            return defaultStaticTags;
        }
    }


    //*********************************************************************************************
    public static class ComplexNotification
    {
        private String                 title;
        private int                    actionType;
        private String                 color1;
        private String                 color2;
        private String                 color3;
        private NotificationTagGroup[] groups;


        public NotificationTagGroup[] getGroups()
        {
            return groups;
        }


        public String getTitle()
        {
            return title;
        }


        public int getActionType()
        {
            return actionType;
        }


        public String getColor1()
        {
            return color1;
        }


        public String getColor2()
        {
            return color2;
        }


        public String getColor3()
        {
            return color3;
        }
    }
}

package com.symenix.android.base.interfaces;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Set;

/**
 * A interface that defines the available method calls into
 * driver handling of the Push Notification system.
 *
 */
public interface PushNotificationHelper {

    /**
     * Initialize Library for Push Notifications
     *
     * @param   application   Application object that can be used to init library.
     */
    void init(Application application);

    /**
     * Get the base push notification tag group
     *
     * @param   activityContext   Context of the calling activity
     */
    NotificationTagGroup getBaseNotificationTagGroup(Context activityContext);

    /**
     * Get the base push notification tag group title
     */
    String getBaseNotificationTagGroupTitle();

    /**
     * Get the complex push notification tag group
     *
     * @param   index        Index of the complex notification group requested
     * @param   groupIndex   Index of the tag group within that complex notification
     */
    NotificationTagGroup getComplexNotificationTagGroup(int index, int groupIndex);

    /**
     * Get the names of the complex push notification groups
     */
    String[] getComplexNotificationTitles();

    /**
     *  complex notification title (at given index)
     */
    String getComplexNotificationTitle(int item);

    /**
     *  complex notification group count
     */
    int getComplexNotificationCount();

    /**
     *  complex notification group count (at given index)
     */
    int getComplexNotificationGroupCount(int item);

    //  complex notification colors (at given index)
    String getComplexNotificationColor1(int item);
    /**
     * Like Color1, these take the same index as getComplexNotificationTitle.
     */
    String getComplexNotificationColor2(int item);
    String getComplexNotificationColor3(int item);

    //  complex notification type value (int) at given index
    //  This is not directly a definition of how these differ
    //  since local config values can differ per app.
    //  But in general...
    //  A. The Category group (base) - tags come from the JSON config file
    //  B. Complex Category groups - tags come from a remote source
    //     (either generic and can be used across apps , or custom and
    //     will be used on specific accounts/apps )
    //  C. My Category group - tags are app managed and persisted locally.
    int getComplexNotificationType(int item);

    //  complex notification tag group for given type and tag group id
    NotificationTagGroup getComplexNotificationTagGroupById(NotificationType type, String tagGroupId);

    //  Is notification footer enabled
    boolean isNotificationFooterEnabled();

    //  Get the action string that is used when a push msg is selected
    String getPushNotificationOpenedAction();

    //  Return the list of possible TagGroup ids for given NotificationType
    String[] getRemoteComplexNotificationIds(NotificationType notifyType);

    //   The set of complex tag groups, used to populate internal notification grouping table
    //   So that the right ones can be called by id (string) via getComplexNotificationTagGroupById()
    boolean setComplexNotificationTagGroups(PushNotificationHelper.NotificationType notifyType, NotificationTagGroup[] groups);

    //  Get the items to be used for the switch switches in recyclerView header
    List<SwitchItem> getDefaultSwitchItemsForGroup(NotificationTagGroup group);
    /**
     * There are two lists for the same group. The Default method gives the default switch items,
     * and the other gives the group's current set.
     */
    List<SwitchItem> getSwitchItemsForGroup(NotificationTagGroup group);


    /*
     ****************************************
     *         Nested Classes/Enums         *
     ****************************************/

    /**
     * Enum of possible notification types.
     *
     */
    enum NotificationType {
        /**
         * getValue returns these ids and fromInt reads them. Change the ids and the switch
         * together.
         */
        Static(1),
        RemoteConfig(2),
        MyGroups(3);

        private final int id;
        NotificationType(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Never returns null. Any value other than 2 or 3, including 0 and negative numbers, maps
         * to Static.
         */
        public static NotificationType fromInt(int val){
            NotificationType type;

            switch (val) {
                case 2:
                    type = NotificationType.RemoteConfig;
                    break;
                case 3:
                    type = NotificationType.MyGroups;
                    break;
                // Case 1 shares the default branch with every unlisted value.
                case 1:
                default:
                    type = NotificationType.Static;
                    break;
            }

            return type;
        }
    }


    /*
    *****************************************
    *             Tag Management            *
    ****************************************/


    /**
     * Get the current registered tags applied for given user to be used to
     * support user set tags
     *
     * @return Set of tags for the client
     * */
    Set<String> getTags();


    /**
     * Set ALL the available tags.
     *
     * @param   context   Context of the calling activity
     */
    void addAllTags(Context context);

    /**
     *  Adds a subset of tags based on a category
     *
     * @param tags the set of tags to be added.
     */
    public void addTags(Set<String> tags);

    /**
     *  Removes a subset of tags based on a category
     *
     * @param tags the set of tags to be removed
     */
    public void removeTags(Set<String> tags);


    /**
     * Adds the specified tag in cloud for the user
     *
     * @param tag String value of tag to add
     */
    void addTag(String tag);

    /**
     * Removes the tags in cloud for the user selected
     *
     * @param tag    The tag to remove
     */
    void removeTag(String tag);

}

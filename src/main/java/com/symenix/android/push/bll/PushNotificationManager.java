package com.symenix.android.push.bll;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.NotificationTags;
import com.symenix.android.base.interfaces.PreferencesHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.symenix.android.push.R;
import com.symenix.android.push.config.PushNotificationConfig;
import com.pushwoosh.SendPushTagsCallBack;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//*************************************************************************************************
/// PushNotificationManager
///
/// Push Notification Helper. Provides wrappers around the push notification library's
/// core functionality.
///
//*************************************************************************************************
public enum PushNotificationManager implements PushNotificationHelper
{

    //*********************************************************************************************
    // Singleton Instance
    Instance;


    //*********************************************************************************************
    // Private data members
    private final String       mLogTag = "PUSH_MGR";
    private PushNotificationConfig mConfig;
    private boolean            mInitialized = false;
    private SendPushTagsCallBack mPushTagsCallBack;
    /**
     * Stays null until restoreStateFromPreferences runs.
     */
    private Set<String>        mTags          = null;
    /**
     * Mirrors the PREF_DIRTY_KEY preference. True while the local tags have not yet been sent
     * successfully.
     */
    private boolean            mDirty         = false;



    //*********************************************************************************************
    // Special keys
    public final String SPECIAL_TAG_TO_ENABLE_PUSH = "TAG_ENABLE_PUSH";
    /**
     * This is the server-side key for the tag list, shared by setPWTags and the read-back check.
     */
    public final String PUSH_WOOSH_TAG_KEY         = "PUSH_TAGS";
    public final String PUSH_WOOSH_TAGS_NONE       = "PUSH_TAGS_NONE";
    /**
     * These keys name values saved in the user preferences file. Renaming them orphans values
     * already stored.
     */
    public final String PREF_TAGS_KEY              = "pushtags";
    public final String PREF_DIRTY_KEY             = "pushdirty";



    //*********************************************************************************************
    /// init
    ///
    /// Initialize push notifications for this application. Should be called from our application's
    /// onCreate method.
    ///
    /// @param app The Android application that is being created.
    //*********************************************************************************************
    @Override
    public void init( Application app )
    {
        // Always start by initializing the config.
        initConfig();

        // Initialize the push notification library as needed
        if ( BaseApplication.theInstance().usingUAPush() )
        {
            // UA start-up is asynchronous. mInitialized is set later, in configureUA, and stays
            // false if take-off or configuration fails.
            initializeUA( app );
        }
        else if ( BaseApplication.theInstance().usingLemonSDK() )
        {
            // With the Lemon SDK no push library is set up. add and remove calls do nothing, and
            // getTags returns null.
            mInitialized = true;
        }
        else
        {
            initializePushWoosh();
        }
    }


    //*********************************************************************************************
    /// addTag
    ///
    /// Add a tag to the list of notification tags that will be used to determine which push
    /// notifications this user will receive.
    ///
    /// @param tag The tag to add.
    //*********************************************************************************************
    @Override
    public void addTag( final String tag )
    {
        // Don't use 'Collections.singleton' here, as that creates an immutable Set. If the user
        //of this library treats the set as mutable, this will blow up. Keep it simple.
        Set<String> setWithSingleTagInside = new HashSet<String>()
        {
            {
                add( tag );
            }
        };

        addTags( setWithSingleTagInside );
    }


    //*********************************************************************************************
    /// addTags
    ///
    /// Add tags to the list of notification tags that will be used to determine which push
    /// notifications this user will receive.
    ///
    /// @param tagsToAdd The set of tags to add.
    //*********************************************************************************************
    @Override
    public void addTags( final Set<String> tagsToAdd )
    {
        // Calls made before initialization are silently ignored.
        if ( mInitialized )
        {
            if ( BaseApplication.theInstance().usingUAPush() )
            {
                addUATags( tagsToAdd );
            }
            else if ( !BaseApplication.theInstance().usingLemonSDK() )
            {
                // PushWoosh tags are changed one at a time, with a send after each change.
                manipulatePWTags( tagsToAdd, true );
            }
        }
    }


    //*********************************************************************************************
    /// removeTag
    ///
    /// Remove a tag from the list of notification tags that will be used to determine which push
    /// notifications this user will receive.
    ///
    /// @param tag The tag to remove
    //*********************************************************************************************
    @Override
    public void removeTag( final String tag )
    {
        // Don't use 'Collections.singleton' here, as that creates an immutable Set. If the user
        //of this library treats the set as mutable, this will blow up. Keep it simple.
        Set<String> setWithSingleTagInside = new HashSet<String>()
        {
            {
                add( tag );
            }
        };

        removeTags( setWithSingleTagInside );
    }


    //*********************************************************************************************
    /// removeTags
    ///
    /// Removes tags from the list of notification tags that will be used to determine which push
    /// notifications this user will receive. This call is the opposite of the
    /// 'addTags' call.
    ///
    /// @param tagsToRemove The set of user tags that we want to remove from our
    ///        current set of tags.
    //*********************************************************************************************
    @Override
    public void removeTags( final Set<String> tagsToRemove )
    {
        if ( mInitialized )
        {
            if ( BaseApplication.theInstance().usingUAPush() )
            {
                removeUATags( tagsToRemove );
            }
            else if ( !BaseApplication.theInstance().usingLemonSDK() )
            {
                manipulatePWTags( tagsToRemove, false );
            }
        }
    }


    //*********************************************************************************************
    /// getTags
    ///
    /// Retrieve the set of tags that are currently defined for the push library. This method can
    /// be used to determine if the user has an active set of push notification tags.
    ///
    /// @return The set of tags (if any) that are currently active for the push notification
    ///        library.
    //*********************************************************************************************
    @Override
    public Set<String> getTags()
    {
        // This throws instead of returning empty, so callers such as getSwitchItemsForGroup also
        // throw before init.
        if ( !mInitialized )
        {
            throw new UnsupportedOperationException();
        }

        Set<String> ret = null;

        if ( BaseApplication.theInstance().usingUAPush() )
        {
            // UAirship.shared() is reached only once mInitialized is true. In UA mode that happens
            // only after onAirshipReady.
            PushManager pushMgr = UAirship.shared().getPushManager();
            ret                 = getUATags( pushMgr );
        }
        else if ( !BaseApplication.theInstance().usingLemonSDK() )
        {
            ret = getTagsInternal();
        }

        return ret;
    }


    //*********************************************************************************************
    /// isNotificationFooterEnabled
    ///
    /// Determine if push notification in the settings screen has a message that users should see
    /// when modifying which notifications they receive.
    ///
    /// @return True if the push notification footer is enabled, false otherwise.
    //*********************************************************************************************
    @Override
    public boolean isNotificationFooterEnabled()
    {
        // A config without app notifications reports the footer as disabled.
        return (( mConfig.getAppNotifications() == null ) ?
                false :
                mConfig.getAppNotifications().isFooterEnabled());
    }


    //*********************************************************************************************
    /// getBaseNotificationTagGroupTitle
    ///
    /// The basic notifications tag group is essentially a collection of push notification tags that
    /// share a common group name.
    ///
    /// @return The name of the basic notification group.
    //*********************************************************************************************
    @Override
    public String getBaseNotificationTagGroupTitle()
    {
        String groupName = null;

        // A placeholder config has no group title, so this returns null.
        if ( !mConfig.isPlaceHolder() )
        {
            PushNotificationConfig.AppNotifications complexNotifications = mConfig.getAppNotifications();

            if (( complexNotifications != null ) && ( complexNotifications.getBasicNotifications() != null ))
            {
                groupName = complexNotifications.getBasicNotifications().getGroupTitle();
            }
        }

        return groupName;
    }


    //*********************************************************************************************
    /// getBaseNotificationTagGroup
    ///
    /// The basic notifications tag group (see 'getBaseNotificationTagGroupTitle' for more info)
    /// is a collection of push notification tags and titles that share a common group name. This
    /// method returns the collection of tag/title values for this group.
    ///
    /// @return The collection of notification tags and titles for the basic notification
    ///     group.
    //*********************************************************************************************
    @Override
    public NotificationTagGroup getBaseNotificationTagGroup( Context ctxt )
    {
        NotificationTagGroup retVal = null;

        // For a placeholder config the group is built from resource arrays. Both arrays must be
        // present, non-empty and of equal length, or null is returned. For example, 3 titles with
        // 3 tags give 3 entries, while 3 titles with 2 tags give null.
        if ( mConfig.isPlaceHolder() )
        {
            String[] tagTitles = ctxt.getResources().getStringArray( R.array.settings_notifications_item_titles );
            String[] tagCodes  = ctxt.getResources().getStringArray( R.array.settings_notifications_item_tags );

            if (( tagTitles != null ) && ( tagTitles.length > 0 ) &&
                ( tagCodes != null )  && ( tagTitles.length == tagCodes.length ))
            {
                NotificationTags[] tags = new NotificationTags[ tagTitles.length ];

                for ( int ii = 0; ii < tagTitles.length; ii++ )
                {
                    tags[ ii ] = new NotificationTags( tagTitles[ ii ], tagCodes[ ii ] );
                }

                retVal = new NotificationTagGroup( null, null, tags );
            }
        }
        else
        {
            PushNotificationConfig.AppNotifications complexNotifications = mConfig.getAppNotifications();

            if ( complexNotifications != null )
            {
                retVal = complexNotifications.getBasicNotifications();
            }
        }

        return retVal;
    }


    //*********************************************************************************************
    /// getComplexNotificationCount
    ///
    /// Provides the number of complex notification groups available for this app. Use this count
    /// when looping through the complex notifications groups with the assumption that every
    /// index less than the count value will contain valid complex group information.
    ///
    /// @return A count value that indicates how many complex notification sections are available.
    //*********************************************************************************************
    @Override
    public int getComplexNotificationCount()
    {
        // This is 0 when there are no app notifications, so loops over the complex sections never
        // run.
        return (( mConfig.getAppNotifications() == null ) ? 0 : mConfig.getAppNotifications().getComplexNotificationCount());
    }


    //*********************************************************************************************
    /// getComplexNotificationTitles
    ///
    /// This array contains titles for the complex notification sections (if any). These titles
    /// can be used to label the section headers in the settings page, or (by using the
    /// getComplexNotificationType() function) used to determine what type of processing should
    /// take place when displaying each section of complex notification groups.
    ///
    /// @return An array of complex notification section title strings if defined, null otherwise.
    //*********************************************************************************************
    @Override
    public String[] getComplexNotificationTitles()
    {
        return (( mConfig.getAppNotifications() == null ) ? null : mConfig.getAppNotifications().getComplexNotificationTitles());
    }


    //*********************************************************************************************
    /// Returns the number of groups contained in a specific complex notification section.
    //*********************************************************************************************
    @Override
    public int getComplexNotificationGroupCount( int complexNotificationIndex )
    {
        // The indexed accessors do no checks. App notifications must exist and the index must be
        // below getComplexNotificationCount().
        NotificationTagGroup[] groups = mConfig.getAppNotifications().getComplexNotification( complexNotificationIndex ).getGroups();

        return (( groups == null ) ? 0 : groups.length);

    }


    //*********************************************************************************************
    @Override
    public String getComplexNotificationTitle( int complexNotificationIndex )
    {
        return mConfig.getAppNotifications().getComplexNotification( complexNotificationIndex ).getTitle();
    }


    //*********************************************************************************************
    @Override
    public int getComplexNotificationType( int complexNotificationIndex )
    {
        return mConfig.getAppNotifications().getComplexNotification( complexNotificationIndex ).getActionType();
    }

    //*********************************************************************************************
    @Override
    public String getComplexNotificationColor1( int complexNotificationIndex )
    {
        return mConfig.getAppNotifications().getComplexNotification( complexNotificationIndex ).getColor1();
    }


    //*********************************************************************************************
    @Override
    public String getComplexNotificationColor2( int complexNotificationIndex )
    {
        return mConfig.getAppNotifications().getComplexNotification( complexNotificationIndex ).getColor2();
    }


    //*********************************************************************************************
    @Override
    public String getComplexNotificationColor3( int complexNotificationIndex )
    {
        return mConfig.getAppNotifications().getComplexNotification( complexNotificationIndex ).getColor3();
    }


    //*********************************************************************************************
    @Override
    public NotificationTagGroup getComplexNotificationTagGroup( int complexNotificationIndex, int notificationGroupIndex )
    {
        // notificationGroupIndex must be below
        // getComplexNotificationGroupCount(complexNotificationIndex).
        return mConfig.getAppNotifications().getComplexNotification( complexNotificationIndex ).getGroups()[ notificationGroupIndex ];
    }


    //*********************************************************************************************
    @Override
    public NotificationTagGroup getComplexNotificationTagGroupById( NotificationType notificationType, String notificationID )
    {
        // Both id lookups assume the config has app notifications.
        return mConfig.getAppNotifications().getComplexNotificationTagGroup( notificationType, notificationID );
    }


    //*********************************************************************************************
    @Override
    public String[] getRemoteComplexNotificationIds( NotificationType notificationType )
    {
        return mConfig.getAppNotifications().getDynamicComplexNotificationTagGroupIds( notificationType );
    }


    //*********************************************************************************************
    /// Builds one switch item per tag in the group, switched on when the tag is currently set.
    //*********************************************************************************************
    @Override
    public List<SwitchItem> getSwitchItemsForGroup( NotificationTagGroup group )
    {
        List<SwitchItem> retVal = null;

        if ( group != null )
        {
            String[] tagTitles = group.getNotificationTagTitles();
            String[] tagCodes  = group.getNotificationTagCodes();
            // A non-null group always gives a list, which may be empty. A null group gives null.
            retVal = new ArrayList<SwitchItem>();

            if (( tagTitles != null ) && ( tagTitles.length > 0 ))
            {
                // Null tags, as in Lemon SDK mode, count as none, so every switch starts off.
                Set<String> currentTags = PushNotificationManager.Instance.getTags();
                currentTags = ( currentTags == null ? new HashSet<String>() : currentTags );

                for ( int ii = 0; ii < tagTitles.length; ii++ )
                {

                    SwitchItem switchItem = new SwitchItem();
                    switchItem.text       = tagTitles[ ii ];
                    // tagCodes must be at least as long as tagTitles. State 1 means the tag is
                    // set, 0 that it is not.
                    switchItem.state      = currentTags.contains( tagCodes[ ii ] ) ? 1 : 0;
                    switchItem.strVal     = tagCodes[ ii ];

                    retVal.add( switchItem );
                }
            }
        }

        return retVal;
    }


    //*********************************************************************************************
    /// Like getSwitchItemsForGroup, but only for the tags that are enabled by default.
    //*********************************************************************************************
    @Override
    public List<SwitchItem> getDefaultSwitchItemsForGroup( NotificationTagGroup group )
    {
        List<SwitchItem> retVal = null;

        if ( group != null )
        {
            String[]   tagTitles = group.getNotificationTagTitles();
            String[]   tagCodes  = group.getNotificationTagCodes();
            Boolean[]  tagProperties = group.getDefaultEnabledProperty();

            retVal = new ArrayList<SwitchItem>();

            if (( tagTitles != null ) && ( tagTitles.length > 0 ))
            {
                Set<String> currentTags = PushNotificationManager.Instance.getTags();
                currentTags = ( currentTags == null ? new HashSet<String>() : currentTags );

                for ( int ii = 0; ii < tagTitles.length; ii++ )
                {

                    // tagProperties must run parallel to the titles. A null entry counts as not
                    // enabled by default.
                    if (( tagProperties[ii] != null ) && tagProperties[ii] )
                    {
                        SwitchItem switchItem = new SwitchItem();
                        switchItem.text       = tagTitles[ii];
                        switchItem.state      =  currentTags.contains( tagCodes[ ii ] ) ? 1 : 0;
                        switchItem.strVal     = tagCodes[ ii ];

                        retVal.add( switchItem );
                    }
                }
            }
        }

        return retVal;
    }


    //*********************************************************************************************
    @Override
    public boolean setComplexNotificationTagGroups( NotificationType notificationType, NotificationTagGroup[] groups )
    {
        return ( mConfig.getAppNotifications() == null ) ?
                false :
                mConfig.getAppNotifications().setComplexNotificationGroups( notificationType, groups );

    }


    //*********************************************************************************************
    @Override
    public String getPushNotificationOpenedAction()
    {
        // This is always the Urban Airship open action, whichever push library is active.
        return "com.urbanairship.push.OPENED";
    }



    //*********************************************************************************************
    /// handlePushMessage
    ///
    /// Hook for additional processing of an incoming push message. Currently does nothing.
    ///
    /// @param pushMessage The push message currently being processed.
    //*********************************************************************************************
    public void handlePushMessage( PushMessage pushMessage )
    {
        if ( !mInitialized )
        {
            return;
        }
    }


    //*********************************************************************************************
    //*********************************************************************************************
    //**
    //** PRIVATE AREA
    //**
    //*********************************************************************************************
    //*********************************************************************************************

    private  String[] getAllStaticNotificationTags(  Context context )
    {
        String[] retVal = null;

        PushNotificationConfig.AppNotifications complexNotifications = mConfig.getAppNotifications();

        // When there are app notifications, the count is non-zero only if complexNotifications is
        // non-null, so the loop can use it.
        int notificationCount = getComplexNotificationCount();
        if( notificationCount != 0  )
        {
            for( int topIndx = 0; topIndx < notificationCount; topIndx++ )
            {
                PushNotificationConfig.ComplexNotification complexNotification = complexNotifications.getComplexNotification( topIndx );
                if(( complexNotification != null ) && ( complexNotification.getActionType() == NotificationType.Static.getValue()))
                {
                    NotificationTagGroup[] grp = complexNotification.getGroups();
                    if( grp != null )
                    {
                        Set<String> setOfDefaultEnabledTags = new HashSet<String>();
                        for( NotificationTagGroup elem: grp )
                        {
                            if(( elem !=null ) && ( elem.getNotificationTagCodes() != null ))
                            {
                                for( String elemstr: elem.getNotificationTagCodes() )
                                {
                                    setOfDefaultEnabledTags.add( elemstr );
                                }
                            }
                        }

                        // This stops at the first Static section that yields any tag codes. Later
                        // Static sections are ignored.
                        if( !setOfDefaultEnabledTags.isEmpty() )
                        {
                            // Get a String[] view of the contents in the set
                            retVal = setOfDefaultEnabledTags.toArray( new String[ setOfDefaultEnabledTags.size() ] );
                            break;
                        }
                    }
                }
            }
        }

        return retVal;
    }


    private String[] getDefaultGroupsTags()
    {
        String[] retVal = null;

        HashSet<String> tagMap = null;
        if ( mInitialized == true )
        {

            // This collects every tag code of the listed default groups, not just the
            // default-enabled ones. It returns null before init or when nothing is found.
            String[] defaultConfigGroups = mConfig.getAppNotifications() == null ? null : mConfig.getAppNotifications().getDefaultGroupIDs();

            if( defaultConfigGroups != null && defaultConfigGroups.length > 0 )
            {
                tagMap = new HashSet<String>();
                for( String elem : defaultConfigGroups )
                {
                    NotificationTagGroup notificationGroup = getComplexNotificationTagGroupById( NotificationType.RemoteConfig, elem );
                    if( notificationGroup != null )
                    {
                        List<SwitchItem> codes = getSwitchItemsForGroup( notificationGroup );
                        if( codes != null && codes.size() > 0)
                        {
                            for( int ii = 0; ii < codes.size(); ii++ )
                            {
                                SwitchItem sw = codes.get(ii);
                                tagMap.add( sw.strVal );
                            }
                        }
                    }
                }
            }
        }

        if ( tagMap != null && !tagMap.isEmpty() )
        {
            retVal = tagMap.toArray( new String[ tagMap.size() ] );

        }

        return retVal;
    }

    private String[] getDefaultRemoteGroupTags()
    {
        String[] retVal = null;

        HashSet<String> tagMap = null;
        if ( mInitialized == true )
        {

            // Only tags enabled by default in the remote groups are collected. Null is returned
            // before init or when none exist.
            String[] defaultRemoteGroups = getRemoteComplexNotificationIds( NotificationType.RemoteConfig );

            if( defaultRemoteGroups != null && defaultRemoteGroups.length > 0 )
            {
                tagMap = new HashSet<String>();
                for( String elem : defaultRemoteGroups )
                {
                    NotificationTagGroup notificationGroup = getComplexNotificationTagGroupById( NotificationType.RemoteConfig, elem );
                    if( notificationGroup != null )
                    {
                        List<SwitchItem> codes = getDefaultSwitchItemsForGroup( notificationGroup );
                        if( codes != null && codes.size() > 0)
                        {
                            for( int ii = 0; ii < codes.size(); ii++ )
                            {
                                SwitchItem sw = codes.get(ii);
                                tagMap.add( sw.strVal );
                            }
                        }
                    }
                }
            }
        }

        if ( tagMap != null && !tagMap.isEmpty() )
        {
            retVal = tagMap.toArray( new String[ tagMap.size() ] );

        }

        return retVal;
    }

    private String[] getDefaultStaticTags()
    {
        String[] retVal = null;

        if ( mInitialized == true )
        {

            // Null before init or when there are no app notifications.
            retVal = mConfig.getAppNotifications() == null ? null : mConfig.getAppNotifications().getDefaultStaticTags();

        }


        return retVal;
    }

    //*********************************************************************************************
    /// getSendPushTagsCallBack
    ///
    /// Helper method that is used to set-up the callback method that is used be the Push Woosh
    /// SDK.
    ///
    /// @return The callBack method.
    //*********************************************************************************************
    private SendPushTagsCallBack getSendPushTagsCallBack()
    {
        return new SendPushTagsCallBack()
        {
            @Override
            public void taskStarted()
            {
                Logger.d( mLogTag, "Task started." );
            }

            @Override
            public void onSentTagsSuccess( Map<String, String> tagsSent )
            {
                // Dirty is cleared as soon as the send succeeds, whatever the read-back below
                // finds.
                setDirty( false );
                Logger.d( mLogTag, "Tag Successfully set." );

                com.pushwoosh.PushManager.getTagsAsync( BaseApplication.theInstance(), new com.pushwoosh.PushManager.GetTagsListener()
                {
                    @Override
                    public void onTagsReceived( Map<String, Object> tags )
                    {
                        try
                        {
                            // If we didn't pull back any tags, we'll disable push for this user.
                            boolean disablePush = false;

                            if(( tags == null ) || ( tags.isEmpty() ))
                            {
                                Logger.e( "No Tags Set." );
                                disablePush = true;
                            }
                            else
                            {

                                // This cast is unchecked. A value that is not a list throws
                                // ClassCastException, which the catch below logs, and push stays
                                // registered.
                                List<String> pushWooshTags = (List<String>) tags.get( PUSH_WOOSH_TAG_KEY );

                                if(( pushWooshTags == null ) || ( pushWooshTags.size() == 0 ))
                                {
                                    disablePush = true;
                                }
                                else
                                {
                                    Logger.d( String.format( "Currently set tags:%s", pushWooshTags.toString() ));

                                    // If the only tag we've got is our 'no tag' tag, we'll disable push as well
                                    if(( pushWooshTags.size() == 1) && ( pushWooshTags.contains( PUSH_WOOSH_TAGS_NONE )))
                                    {
                                        disablePush = true;
                                    }
                                }
                            }

                            if( disablePush )
                            {
                                // Only an empty read-back, or one holding just the 'no tag'
                                // placeholder, unregisters. A read-back error changes nothing.
                                registerForPWPush( false );
                            }
                        }
                        catch(Exception ex)
                        {
                            Logger.logException( ex );
                        }
                    }
                    @Override
                    public void onError( Exception e )
                    {
                        Logger.e( "Error getting tags" );
                    }
                });
            }

            @Override
            public void onSentTagsError( Exception e )
            {
                // On a send error the dirty flag stays true, so the tags are sent again on the
                // next init.
                Logger.d( mLogTag, "Tag Error." );
            }
        };
    }


    //*********************************************************************************************
    /// initConfig
    ///
    /// Helper method called to initialize the configuration file used by push notifications.
    //*********************************************************************************************
    private void initConfig()
    {
        // The config is loaded once. Later init calls keep the existing object. Every method
        // reading mConfig assumes init has run.
        if ( mConfig == null )
        {
            mConfig = ConfigLoader.getConfigObject( BaseApplication.theInstance(),
                                                    R.raw.push_notification_config,
                                                    PushNotificationConfig.class);
        }
    }


    //*********************************************************************************************
    /// isSpecialTag
    ///
    /// Helper method used to determine if the specified set of tags are one or more of the
    /// 'special' tags supported by this library.
    ///
    /// @param tags The Tags to check.
    ///
    /// @return True if this tags match one of our special tags, false otherwise.
    //*********************************************************************************************
    private boolean isSpecialTag( Set<String> tags )
    {
        // If we have a single tag, and it's one of our 'special' tags, then apply the appropriate
        //logic.
        return (( tags != null )                         &&
                ( tags.size() == 1 )                     &&
                ( tags.contains( SPECIAL_TAG_TO_ENABLE_PUSH )));
    }


    //*********************************************************************************************
//*********************************************************************************************
//**
//** URBAN AIRSHIP -- PRIVATE AREA
//**
//*********************************************************************************************
//*********************************************************************************************


    //*********************************************************************************************
    /// initializeUA
    ///
    /// Set's up our push notifications using the Urban Airship library.
    ///
    /// @param app The application.
    //*********************************************************************************************
    private void initializeUA( Application app )
    {
        Logger.d( mLogTag, "Initializing Urban airship library..." );

        // Before we take-off, let's configure some options...
        AirshipConfigOptions.Builder builder = new AirshipConfigOptions.Builder();
        builder.setDevelopmentAppKey( Config.Instance.getConfigStrVal( ConfigValue.UrbanAirshipDevelopmentAppKey ));
        builder.setDevelopmentAppSecret( Config.Instance.getConfigStrVal( ConfigValue.UrbanAirshipDevelopmentAppSecret ));
        builder.setDevelopmentLogLevel( Config.Instance.getConfigIntVal( ConfigValue.UrbanAirshipDevelopmentLogLevel ));
        builder.setProductionAppKey( Config.Instance.getConfigStrVal( ConfigValue.UrbanAirshipProductionAppKey ));
        builder.setProductionAppSecret( Config.Instance.getConfigStrVal( ConfigValue.UrbanAirshipProductionAppSecret ));
        builder.setProductionLogLevel( Config.Instance.getConfigIntVal( ConfigValue.UrbanAirshipProductionLogLevel ));
        builder.setGcmSender( Config.Instance.getConfigStrVal( ConfigValue.UrbanAirshipGCMSender ) );
        builder.setInProduction( Config.Instance.getConfigBoolVal( ConfigValue.UrbanAirshipInProduction ));
        builder.setAnalyticsEnabled( false );

        if ( BaseApplication.theInstance().usingLemonSDK() )
        {
            Logger.d( mLogTag, String.format( "Adding Lemon SDK as additional GCM sender [ID:%s]", Config.Instance.getConfigStrVal( ConfigValue.LemonSDKGCMSenderID )));
        }

        // Take off with the configured options
        try
        {
            // Exceptions from take-off are logged and swallowed. mInitialized then stays false, so
            // every tag call becomes a no-op.
            UAirship.takeOff( app, builder.build(), new UAirship.OnReadyCallback()
            {
                @Override
                public void onAirshipReady( UAirship airship )
                {
                    Logger.d( mLogTag, String.format( "Received onAirshipReady. Configuring now..." ) );
                    configureUA( airship );
                }
            });
        }
        catch( Exception ex )
        {
            Logger.d( mLogTag, String.format("Urban airship wont take off!: %s", ex.getMessage() ) );
        }
    }


    //*********************************************************************************************
    /// configureUA
    ///
    /// Called from the UA asynchronous launch callback. At this point, we'll update some configuration
    /// settings and make sure we do some initial set-up work.
    ///
    /// @param airship The urban airship object to configure.
    //*********************************************************************************************
    private void configureUA( UAirship airship )
    {
       try
       {
           // If we have a valid set of tags specified, make sure to enable push. If not, then
           //disable push for this channel.
           PushManager pushMgr = airship.getPushManager();

           boolean pushEnabled = true;
           // Order matters: keep push if it is already enabled, otherwise enable it if available.
           // If neither holds, leave pushEnabled false, and the manager stays uninitialized.
           if ( pushMgr.isPushEnabled() )
           {
               Logger.d( mLogTag, "UA Push is already enabled on device." );
           }
           else if( pushMgr.isPushAvailable() )
           {
               pushMgr.setPushEnabled( true );
               Logger.d( mLogTag, "Enabled UA Push on device." );
           }
           else
           {
               pushEnabled = false;
               Logger.e( mLogTag, "Error: UA Push is not available for this device." );
           }

           if ( pushEnabled == true )
           {
               // Manually set the default notification factory with our icon and color.
               if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
               {
                   try
                   {
                       BaseApplication baseApp = BaseApplication.theInstance();
                       if ( baseApp != null )
                       {
                           DefaultNotificationFactory factory = new DefaultNotificationFactory(baseApp);
                           factory.setSmallIconId(R.drawable.notification_v21);
                           factory.setColor( baseApp.getResources().getColor( R.color.notification_icon_bg_color ) );
                           pushMgr.setNotificationFactory( factory );
                       }
                   }
                   catch( Exception ex )
                   {
                       Logger.e( mLogTag, "Error setting UA push notification default notification factory" );
                       Logger.logException( mLogTag, ex );
                   }
               }

               // Figure out if the user has any notification tags. If not, let's make sure that user notifications are
               //turned off (we don't want device notifications showing up for users that have no push tags set up)
               Set<String> tags = getUATags( pushMgr );

               // This is true only for a set of exactly one element equal to the special tag.
               // {TAG_ENABLE_PUSH, "news"} is handled as ordinary tags.
               if ( isSpecialTag(tags) )
               {
                   // If we have a special tag, that indicates that this application does not support tags, do not
                   //disable user notifications.
                   Logger.d( mLogTag, String.format( "UA User notifications enabled. App does not support tags. UA Channel ID[%s].", pushMgr.getChannelId() ));
               }
               else
               {
                   // If we have no tags, make sure we disable user notifications.
                   boolean userNotificationsEnabled = (( tags != null ) && ( !tags.isEmpty()));
                   // For example, tags {"news"} enables user notifications, while null or {}
                   // disables them.
                   pushMgr.setUserNotificationsEnabled( userNotificationsEnabled );
                   Logger.d( mLogTag, String.format( "UA User notifications [%s]. UA Channel ID[%s]%s", userNotificationsEnabled ? "enabled" : "DISABLED", pushMgr.getChannelId(), userNotificationsEnabled ? " Tags: " + tags : "" ));
               }

               // This is set only after push is enabled and the steps above finish without
               // throwing. Until onAirshipReady runs, add and remove calls are ignored and getTags
               // throws.
               mInitialized = true;
           }
       }
       catch( Exception ex )
       {
           Logger.d( mLogTag, String.format("Exception while configuring Urban airship: %s", ex.getMessage() ));
       }
    }


    //*********************************************************************************************
    /// getUATags
    ///
    /// Returns the set of UA channel tags currently enabled on this user's device. If no tags are
    /// specified on this device, then the user's notification settings will be checked. If the user
    /// notifications are enabled. In this case, meaning that the app does not support tags when
    /// sending out notifications, a special tag will be added to the returned set that will indicate
    /// this condition.
    ///
    /// @param pushMgr The UA push SDK client object.
    ///
    /// @return The set of UA tags (if any) for this user's device.
    //*********************************************************************************************
    private Set<String> getUATags( PushManager pushMgr )
    {
        Set<String> tags = pushMgr.getTags();
        // An empty channel with user notifications on is reported as the single special tag, so
        // callers see a non-empty set. For example, {} with notifications on gives
        // {TAG_ENABLE_PUSH}. {} with notifications off is returned as is, and may be null.
        if ((( tags == null ) || ( tags.isEmpty() ) ) && ( pushMgr.getUserNotificationsEnabled() ))
        {
            tags = new HashSet<String>();
            tags.add( SPECIAL_TAG_TO_ENABLE_PUSH );
        }

        return tags;
    }


    //*********************************************************************************************
    /// addUATags
    ///
    /// Helper method called to add tags to the current UA channel.
    ///
    /// @param tags The set of tags to add.
    //*********************************************************************************************
    private void addUATags( Set<String> tags )
    {
        // Retrieve the current tags for this device. If we don't have any, create the tag list
        //so we can add to it and apply the tags to the device. If we have just one tag, and it's
        //the special tag, skip it...
        boolean update      = false;
        PushManager pushMgr = UAirship.shared().getPushManager();
        Set<String> newTags = pushMgr.getTags();

        // If the channel has no tags yet, start with an empty set.
        newTags = ( newTags == null ? new HashSet<String>() : newTags );


        // If the caller wants to add the "special" tag to our tag list, except that we don't have
        //any tags yet, it means that we don't use tags in this app.
        if (( newTags.isEmpty() ) && ( tags != null ) && ( tags.size() == 1 ) && ( tags.contains( SPECIAL_TAG_TO_ENABLE_PUSH ) ) )
        {
            // The special tag is never written to the channel. Only user notifications are turned
            // on below, and getUATags then reports the special tag from that flag.
            update = true;
            Logger.d( mLogTag, String.format( "No UA tags used with this application. UA Channel ID[%s]", pushMgr.getChannelId() ));
        }
        else
        {
            // Add whatever tags we haven't already added to the list, pushing the list once a change was made
            for ( String tagVal : tags )
            {
                if ( !newTags.contains( tagVal ) )
                {
                    update = true;
                    newTags.add( tagVal );
                }

                if ( update )
                {
                    pushMgr.setTags(newTags);
                    Logger.d( mLogTag, String.format( "Added tags[%s]. UA Channel ID[%s] Currently set tags%s. ", tags, pushMgr.getChannelId(), newTags ) );
                }
            }
        }

        // If we updated the tag list, make sure that we enable user notifications on this device
        if (( update ) && ( !pushMgr.getUserNotificationsEnabled() ))
        {
            pushMgr.setUserNotificationsEnabled( true );
            Logger.d( mLogTag, "Enabling UA user notifications" );
        }
    }


    //*********************************************************************************************
    /// removeUATags
    ///
    /// Helper method used to remove tags from the UA notification channel.
    ///
    /// @param tags The tags to remove.
    //*********************************************************************************************
    private void removeUATags( Set<String> tags )
    {
        // Retrieve the current tags for this device. If we don't have any, create an empty tag
        //list. If the caller removes just the special tag and we have no tags, disable user
        //notifications.
        boolean update = false;
        PushManager pushMgr = UAirship.shared().getPushManager();
        Set<String> newTags = pushMgr.getTags();
        newTags = ( newTags == null ? new HashSet<String>() : newTags );

        // This mirrors addUATags. Removing the special tag from an empty channel turns user
        // notifications off, so getUATags stops reporting the special tag.
        if (( newTags.isEmpty() ) && ( tags != null ) && ( tags.size() == 1 ) && (tags.contains( SPECIAL_TAG_TO_ENABLE_PUSH )))
        {
            Logger.d( mLogTag, "Disabling UA user notifications. This app does not support tags." );
            pushMgr.setUserNotificationsEnabled( false );
        }
        else
        {
            // Remove whatever tags we haven't already removed from the list
            for ( String tagVal : tags )
            {
                // remove returns true only for tags actually present, so removing unknown tags
                // makes no update.
                if ( newTags.remove( tagVal ) )
                {
                    update = true;
                }
            }


            // If we're no longer subscribed to any push notifications, we'll turn off UA user
            //notifications.
            if ( update )
            {
                // When nothing is left, user notifications are turned off as well.
                if( newTags.isEmpty() )
                {
                    pushMgr.setTags( newTags );
                    pushMgr.setUserNotificationsEnabled( false );
                    Logger.d( mLogTag, String.format( "Removed tags[%s]. Disabling UA user notifications as user has not enabled any tags.", tags ) );
                }
                else
                {
                    pushMgr.setTags( newTags );
                    Logger.d( mLogTag, String.format( "Removed tags[%s]. UA Channel ID[%s] Currently set UA tags [%s] ", tags, pushMgr.getChannelId(), newTags ) );
                }
            }
        }
    }


    //*********************************************************************************************
//*********************************************************************************************
//**
//** END URBAN AIRSHIP -- PRIVATE AREA
//**
//*********************************************************************************************
//*********************************************************************************************


    //*********************************************************************************************
//*********************************************************************************************
//**
//** PUSH WOOSH -- PRIVATE AREA
//**
//*********************************************************************************************
//*********************************************************************************************

    //*********************************************************************************************
    /// initializePushWoosh
    ///
    /// Set's up our push notifications using the Push Woosh library.
    //*********************************************************************************************
    private void initializePushWoosh()
    {
        // This must be created before any setPWTags call, because sendTags is handed
        // mPushTagsCallBack.
        mPushTagsCallBack = getSendPushTagsCallBack();

        // Restore our push notification state. Set our initialized state
        restoreStateFromPreferences();
        // mTags is null until restoreStateFromPreferences runs. Setting mInitialized only after
        // the restore keeps the gated add, remove and get paths from dereferencing a null set.
        mInitialized = true;


        // If the stored tags still need to be sent, send them now. If we have any, register for
        //push as well.
        if ( isDirty() )
        {
            Set<String> tags = getTagsInternal();
            // Register only when stored tags exist. An empty store still sends the 'no tag'
            // placeholder, but without registering.
            boolean registerPush = (( tags != null) && ( !tags.isEmpty() ));

            setPWTags( registerPush );
        }
    }


    //*********************************************************************************************
    /// addAllPWTags
    ///
    /// Helper method used to add all tags to the current channel associated with the application.
    ///
    /// @param tagSet The set of push tags to send to the server.
    //*********************************************************************************************
    private void addAllPWTags( Set<String> tagSet )
    {
        // Check to see if we have the 'special' tag in our set of tags. If we do, and we don't
        //have any other tags, then this application does not use push notification tags.
        boolean enablePushForAll = ((tagSet.size() == 1) && ( tagSet.contains( SPECIAL_TAG_TO_ENABLE_PUSH )));

        if ( enablePushForAll )
        {
            Logger.d( mLogTag, "No Push Woosh tags for this application. User will receive all push notifications sent." );
            registerForPWPush( true );
        }
        else
        {
            // This replaces the local set rather than merging into it. For example, local {a} with
            // defaults {b, c} becomes {b, c}, which is then sent, and the device registers.
            setTagsInternal( tagSet );
            saveTagsToPreferences();
            setPWTags( true );
        }
    }


    //*********************************************************************************************
    /// manipulatePWTags
    ///
    /// Helper method used to add or remove a set of tags from the current channel associated
    /// with this application.
    ///
    /// @param tags The set of push tags to manipulate.
    /// @param bAdd If true, the tags will be added. If false, they will be removed.
    //*********************************************************************************************
    private void manipulatePWTags( Set<String> tags, boolean bAdd )
    {
        for( String tag : tags )
        {
            manipulatePWTags( tag, bAdd );
        }
    }


    //*********************************************************************************************
    /// manipulatePWTags
    ///
    /// Helper method used to add or remove a tag from the current channel associated with this
    /// application.
    ///
    /// @param tag The push tag to manipulate.
    /// @param bAdd If true, the tags will be added. If false, they will be removed.
    //*********************************************************************************************
    private void manipulatePWTags( String tag, boolean bAdd )
    {
        // Check to see if the tags are already set,
        if(manipulateTagsInternal( tag, bAdd ))
        {
            // Each changed tag sends the full current set on its own. Adding three new tags makes
            // three sends.
            setPWTags( bAdd );
        }
        else
        {
            // Adding a present tag or removing an absent one sends nothing.
            Logger.e( mLogTag, String.format( "[%s][%s]" , tag, (bAdd ? "has already been set" : "not a current tag"  )));
        }
    }


    //*********************************************************************************************
    /// setPWTags
    ///
    /// Helper call used to send the local set of tags to the Push Woosh servers
    ///
    /// @param bAdd True if we should also register for push notifications.
    //*********************************************************************************************
    private void setPWTags( boolean bAdd )
    {
        // Mark dirty before sending. Only onSentTagsSuccess clears it, so a send that fails or
        // never completes leaves it true, and initializePushWoosh sends the stored tags again on
        // the next init.
        setDirty( true );

        // Send the current set of tags from our local store. An empty set is sent
        //as the 'no tag' tag.
        Map<String, Object> tags = new HashMap<String, Object>();
        // Registration happens before the send, and only when adding. Removing never registers.
        // Unregistering is left to the success callback, once the server reports no usable tags.
        if ( bAdd )
        {
            registerForPWPush( true );
        }

        Set<String> localTags = getTagsInternal();
        if ( localTags.isEmpty() )
        {
            // getTagsInternal returns a copy, so adding this placeholder changes neither mTags nor
            // the saved preferences. The server never receives an empty list. onSentTagsSuccess
            // treats a list holding only this placeholder as having no tags and unregisters.
            localTags.add( PUSH_WOOSH_TAGS_NONE );
        }

        // The tags go as an array under PUSH_WOOSH_TAG_KEY. The success callback reads the same
        // key back, so both places must use the same key.
        tags.put( PUSH_WOOSH_TAG_KEY, localTags.toArray() );
        com.pushwoosh.PushManager.sendTags( BaseApplication.theInstance(), tags, mPushTagsCallBack );
    }



    private void registerForPWPush( boolean bAdd )
    {
        try
        {
            // Exceptions from registering or unregistering are logged and swallowed.
            com.pushwoosh.PushManager pushManager = com.pushwoosh.PushManager.getInstance( BaseApplication.theInstance() );
            if( bAdd )
            {
                Logger.d( mLogTag, "Enabling push notifications." );
                pushManager.registerForPushNotifications();
            }
            else
            {
                Logger.d( mLogTag, "Disabling push notifications." );
                pushManager.unregisterForPushNotifications();

            }
        }
        catch( Exception ex )
        {
            Logger.logException( ex );

        }
    }


    //*********************************************************************************************
    /// restoreStateFromPreferences
    ///
    /// Helper call used in conjunction with Push Woosh. Restores the locally remembered set of
    /// tags and the dirty state from the user's preferences.
    //*********************************************************************************************
    private synchronized void restoreStateFromPreferences()
    {
        PreferencesHelper pref = BaseApplication.theInstance().getPreferencesHelper();

        // Retrieve the list of tags that we've saved for this channel. These will be a comma separted
        //list of values. We'll store this into our collection of tags.
        String tags = pref.retrieveValue( String.class, pref.getUserPreferencesFileName(), PREF_TAGS_KEY, null );

        // mTags is always replaced by a non-null set, which is empty when nothing was stored.
        mTags = new HashSet<String>();
        if( !TextUtils.isEmpty( tags ))
        {
            // Tags are restored by splitting on commas, so a tag containing a comma comes back as
            // separate tags.
            String [] tagVals = tags.split( "," );
            for( String tag : tagVals )
            {
                mTags.add( tag );
            }
        }

        // Restore our dirty state from the preference store.
        mDirty = pref.retrieveValue( Boolean.class, pref.getUserPreferencesFileName(), PREF_DIRTY_KEY, false );
    }


    //*********************************************************************************************
    /// saveTagsToPreferences
    ///
    /// Helper method used save a list of tags to the user's push preferences.
    //*********************************************************************************************
    private void saveTagsToPreferences()
    {
        PreferencesHelper pref = BaseApplication.theInstance().getPreferencesHelper();
        // An empty set is stored as "", which the restore treats as no tags.
        String tags     = "";

        if( !mTags.isEmpty() )
        {
            tags = StringHelper.getCSV( mTags.toArray() );
        }

        pref.storeKeyValue( String.class, pref.getUserPreferencesFileName(), PREF_TAGS_KEY, tags );
    }


    //*********************************************************************************************
    /// setDirty
    ///
    /// Used in conjunction with Push Woosh. Remembers whether the local set of tags still needs
    /// to be sent to the server.
    ///
    /// @param dirty - True to indicate that we need to set the current local set of tags into
    ///        the server.
    //*********************************************************************************************
    private synchronized void setDirty( boolean dirty )
    {
        PreferencesHelper pref = BaseApplication.theInstance().getPreferencesHelper();

        // Update our local data member, and save the value into our preferences.
        mDirty = dirty;
        // The flag is written to preferences as well as memory, so a pending send survives a
        // restart.
        pref.storeKeyValue( Boolean.class, pref.getUserPreferencesFileName(), PREF_DIRTY_KEY, mDirty );
    }



    //*********************************************************************************************
    /// isDirty
    ///
    /// Used in conjunction with Push Woosh.
    ///
    /// @Return True if we have a dirty set of tags that we still need to send to the server.
    //*********************************************************************************************
    private synchronized boolean isDirty()
    {
        return( mDirty );
    }


    //*********************************************************************************************
    /// getTagsInternal
    ///
    /// Returns a copy of the local store set of tags. Note that modifying the returned set will
    /// not result in modifying the contents of the local stored data.
    ///
    /// @return The copy of the local store set of tags.
    //*********************************************************************************************
    private synchronized Set<String> getTagsInternal()
    {
        // This returns a copy, so callers such as setPWTags can add to it without touching mTags.
        return( new HashSet<String>( mTags ));
    }


    //*********************************************************************************************
    /// setTagsInternal
    ///
    /// Resets the local store set of tags.
    ///
    ///@param tags The new set of tags.
    //*********************************************************************************************
    private synchronized void setTagsInternal( Set<String> tags )
    {
        // The given set itself becomes the store, not a copy.
        mTags = tags;
    }


    //*********************************************************************************************
    /// manipulateTagsInternal
    ///
    /// Manipulates a single tag in the local store set of tags. Update will only occur if
    /// a valid operation takes place. For example, attempting to remove a tag that's not part of
    /// the local store set of tags will result in *not* updating the tag set.
    ///
    /// @param tag  The tag to manipulate.
    /// @param bAdd True if the tag should be added, False if it's being removed.
    //***************
    //******************************************************************
    private synchronized boolean manipulateTagsInternal( String tag, boolean bAdd )
    {
        boolean bRet = false;
        if( bAdd )
        {
            // Set.add returns false for a duplicate and Set.remove returns false for a missing
            // tag. Either way, nothing is saved and nothing is sent.
            bRet = mTags.add( tag );
        }
        else
        {
            bRet = mTags.remove( tag );
        }

        if( bRet )
        {
            saveTagsToPreferences();
        }

        return( bRet );
    }


//*********************************************************************************************
//*********************************************************************************************
//**
//** END PUSH WOOSH -- PRIVATE AREA
//**
//*********************************************************************************************
//*********************************************************************************************


    //*********************************************************************************************
    @Override
    public void addAllTags( Context context )
    {
        // Lemon SDK mode adds nothing. Before init, only an error is logged.
        if ( mInitialized )
        {
            if ( !BaseApplication.theInstance().usingLemonSDK())
            {
                Set<String> tags = getDefaultTags( context );

                if (( tags != null ) && ( !tags.isEmpty() ))
                {
                    if ( BaseApplication.theInstance().usingUAPush() )
                    {
                        addUATags( tags );
                    }
                    else
                    {
                        addAllPWTags( tags );
                    }
                }
                else
                {
                    Logger.e(mLogTag, "Error - No tags found to add." );
                }
            }
        }
        else
        {
            Logger.e( mLogTag, "Error - The push notification Manager has not been initialized." );
        }
    }


    //*********************************************************************************************
    private Set<String> getDefaultTags( Context context )
    {
        Set<String> tags = null;
        // A placeholder config enables every resource tag. Otherwise only the default-enabled
        // basic, static and remote tags are used.
        if (mConfig.isPlaceHolder())
        {
            String[] tagCodes = context.getResources().getStringArray( R.array.settings_notifications_item_tags );

            if (tagCodes != null && tagCodes.length != 0)
            {
                tags = new HashSet<String>(Arrays.asList( tagCodes ) );
            }
        }
        else
        {
            PushNotificationConfig.AppNotifications complexNotifications = mConfig.getAppNotifications();
            Set<String> setOfDefaultEnabledTags = new HashSet<String>();
            String[] tagCodes;

            if( complexNotifications != null )
            {
                NotificationTagGroup grp = complexNotifications.getBasicNotifications();
                tagCodes = ( grp == null ? null : grp.getDefaultEnabledNotificationTagCodes() );
                if ( tagCodes != null && tagCodes.length != 0 )
                {
                    setOfDefaultEnabledTags.addAll( Arrays.asList( tagCodes ) );
                }

                // Unlike getAllStaticNotificationTags, this gathers defaults from every Static
                // section.
                List<String> elements = getDefaultEnabledStaticNotificationTags();
                if ( elements != null && !elements.isEmpty() )
                {
                    setOfDefaultEnabledTags.addAll( elements );
                }

                // This would be null before init, but addAllTags only calls here after init.
                tagCodes = getDefaultRemoteGroupTags();
                if ( tagCodes != null && tagCodes.length != 0 )
                {
                    setOfDefaultEnabledTags.addAll( Arrays.asList( tagCodes ) );
                }
            }

            // Return null rather than an empty set when no default exists.
            if ( !setOfDefaultEnabledTags.isEmpty() )
            {
                tags = setOfDefaultEnabledTags;
            }
        }

        return tags;

    }


    //*********************************************************************************************
    private  List<String> getDefaultEnabledStaticNotificationTags(  )
    {
        List<String> retVal = new ArrayList<String>();
        PushNotificationConfig.AppNotifications complexNotifications = mConfig.getAppNotifications();

        int notificationCount = getComplexNotificationCount();
        if( notificationCount != 0  )
        {
            for( int topIndx = 0; topIndx < notificationCount; topIndx++ )
            {
                PushNotificationConfig.ComplexNotification complexNotification = complexNotifications.getComplexNotification( topIndx );
                if(( complexNotification != null ) && ( complexNotification.getActionType() == NotificationType.Static.getValue()))
                {
                    NotificationTagGroup[] grp = complexNotification.getGroups();
                    if( grp != null )
                    {
                        for( NotificationTagGroup elem: grp )
                        {
                            // Null groups are skipped. The same code from several groups appears
                            // more than once in the list, but the caller's set keeps it once.
                            String[] arr = elem == null ? null : elem.getDefaultEnabledNotificationTagCodes();
                            if( arr != null  )
                            {
                                retVal.addAll( Arrays.asList( arr ) );
                            }
                        }
                    }
                }
            }
        }

        return retVal;
    }

}

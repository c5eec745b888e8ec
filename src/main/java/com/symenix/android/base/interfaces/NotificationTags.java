package com.symenix.android.base.interfaces;

//*************************************************************************************************
/// NotificationTags
///
/// One push notification tag: the title shown to the user and the tag code sent to the push
/// library. Read with Gson from push_notification_config and from a category's notification json.
//*************************************************************************************************
public class NotificationTags
{
    private String  tagName;
    private String  tagCode;
    private Boolean tagDefaultEnabled;


    public NotificationTags( String name, String code )
    {
        this( name, code, null );
    }


    public NotificationTags( String name, String code, Boolean defaultEnabled )
    {
        tagName           = name;
        tagCode           = code;
        tagDefaultEnabled = defaultEnabled;
    }


    public String getTagName()
    {
        return tagName;
    }


    public String getTagCode()
    {
        return tagCode;
    }


    public Boolean isTagDefaultEnabled()
    {
        return tagDefaultEnabled;
    }
}

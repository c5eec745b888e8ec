/*
 * Turns a deep-link request into an ACTION_VIEW intent on the app's own URI scheme and starts it.
 * When the link needs a login and no user is logged in, it instead hands the intent to a forced
 * sign-in broadcast. handleDeepLink dispatches on the numeric type: Basic links use the link text
 * as the URI host, while the four feed-block types deserialize a FeedBlockData from JSON and route
 * to a home or social destination. Failures inside either path are logged and rethrown as
 * AppException with an ErrorInfo code.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.DeepLinkType;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.feed.FeedBlockData;

import java.util.Date;

public class DeepLinkManager implements DeepLinkHandler
{
    private final String mLogTag = "DLINK_MGR";

    /**
     * Unknown and unhandled types are only logged and return normally; only exceptions become
     * AppException.
     */
    @Override
    public void handleDeepLink(Activity activity, int deepLinkType, int deepLinkObjectID, String deepLinkObjectJson)
        throws AppException
    {
        try
        {
            switch (DeepLinkType.fromInt(deepLinkType))
            {
                case Basic:
                    handleBasicDeepLink(activity, deepLinkObjectJson);
                    break;
                case NewsContentFeedBlock:
                case SocialContentFeedBlock:
                case NewsGalleryFeedBlock:
                case SocialGalleryFeedBlock:
                    handleFeedBlockDeepLink(activity, deepLinkType, deepLinkObjectID, deepLinkObjectJson);
                    break;
                case Unknown:
                    Logger.e(mLogTag, "Error - Invalid deep link type encountered.");
                    break;
                default:
                    Logger.e(mLogTag, String.format("Error - Don't know how to handle deep " +
                        "link type[%d] encountered.", deepLinkType));
                    break;
            }
        }
        catch (JsonSyntaxException jse)
        {
            Logger.logException(mLogTag, jse);
            // Gson parse failures from the feed-block path map to code 700.
            throw new AppException(new ErrorInfo(700,
                "Invalid JSON format in Deep link data."), jse);
        }
        catch (ActivityNotFoundException anf)
        {
            Logger.logException(mLogTag, anf);
            // Raised when no activity can handle the built intent; it maps to code 704.
            throw new AppException(
                new ErrorInfo(704, "Could not launch activity for Deep link data."), anf);
        }
        catch (Exception e)
        {
            Logger.logException(mLogTag, e);
            // Anything else, including other runtime errors, maps to ServiceHelper.ERROR_UNKNOWN.
            throw new AppException(new ErrorInfo(ServiceHelper.ERROR_UNKNOWN, "An unknown error has occurred."), e);
        }
    }

    /**
     * The link text becomes the host of the URI, so "settings" gives "<scheme>://settings"; an
     * empty link only logs.
     */
    private void handleBasicDeepLink(Activity activity, String deepLink)
    {

        if (TextUtils.isEmpty(deepLink))
        {
            Logger.e(mLogTag, "Error - Deep link is empty.");
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target
            // activity and clears the activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if ("myrewards".equals(deepLink))
            {
                // The rewards link requires a login; with none, the intent is wrapped as
                // "nextintent" in a forced-auth broadcast and is not started here.
                if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_NONE)
                {
                    Intent landingintent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                    landingintent.putExtra("nextintent", intent);
                    CoreApplication.getInstance().localBroadcast(landingintent);

                    intent = null;//there is no more activity to launch

                }
            }
            else if ("settings".equals(deepLink))
            {
            }
            else if ("termsofservice".equals(deepLink))
            {
            }
            else if ("privacy".equals(deepLink))
            {
            }
            // Null only when the login redirect above took over.
            if (null != intent)
            {
                //start activity
                intent.setData(Uri.parse(String.format("%s://%s", CoreApplication.getInstance().getAppScheme(), deepLink)));
                activity.startActivity(intent);
            }
        }
    }

    private void handleFeedBlockDeepLink(Activity activity, int deepLinkType,
                                         int deepLinkObjectID, String deepLinkObjectJson)
    {

        // An empty JSON string only logs; otherwise the parse below may throw JsonSyntaxException,
        // which handleDeepLink maps to code 700.
        if (TextUtils.isEmpty(deepLinkObjectJson))
        {
            Logger.e(mLogTag, "Error - JSON for content block json is empty.");
        }
        else
        {
            GsonBuilder builder = new GsonBuilder();
            // Date fields in the JSON are read through JsonDateSerializer.
            builder.registerTypeAdapter(Date.class, new JsonDateSerializer(true));
            FeedBlockData parceldata = builder.create().fromJson(deepLinkObjectJson, FeedBlockData.class);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            DeepLinkType type = DeepLinkType.fromInt(deepLinkType);
            // The social types keep this default, while NewsContentFeedBlock and
            // NewsGalleryFeedBlock route to home.
            String destination = "social";

            if (DeepLinkType.NewsContentFeedBlock == type ||
                DeepLinkType.NewsGalleryFeedBlock == type)
            {
                destination = "home";
            }

            intent.setData(Uri.parse(String.format("%s://%s", CoreApplication.getInstance().getAppScheme(), destination)));
            // The parsed block, the raw type and the object ID travel as the extras "parceldata",
            // "data" and "data2".
            intent.putExtra("parceldata", parceldata);
            intent.putExtra("data", deepLinkType);
            intent.putExtra("data2", deepLinkObjectID);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Without a login, the fully built intent is sent as "nextintent" in the forced-auth
            // broadcast instead of being started.
            if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_NONE)
            {
                Intent loginintent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                loginintent.putExtra("nextintent", intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                CoreApplication.getInstance().localBroadcast(loginintent);
            }
            else
            {
                activity.startActivity(intent);
            }
        }
    }
}

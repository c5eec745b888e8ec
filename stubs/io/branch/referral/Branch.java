/*
 * Stand-in for the Branch SDK (service can't be reached here): keeps what the app hands it in memory
 * so a run or test can read it back. Sends nothing: identity, completed actions and sessions are kept
 * here. initSession answers its listener on the main thread with the link data it reads off the link
 * itself, as a Branch link would carry it: "$deeplink_path" (the link's host and path) and, from a
 * "hopscotch_data" query parameter, "hopscotch_data"; a test may put params in `nextReferringParams`.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch sInstance;

    /** Referring params the next initSession answers with (a test sets them); null gives {}. */
    public static volatile JSONObject nextReferringParams;

    private String mIdentity;
    private final List<String> mCompletedActions = Collections.synchronizedList(new ArrayList<String>());
    private final List<Uri> mSessionUris = Collections.synchronizedList(new ArrayList<Uri>());

    public static synchronized Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public boolean initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        mSessionUris.add(data);
        final JSONObject params = nextReferringParams == null ? linkData(data) : nextReferringParams;
        nextReferringParams = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitFinished(params, null);
                }
            }
        });
        return true;
    }

    private static JSONObject linkData(Uri link) {
        JSONObject params = new JSONObject();
        try {
            if (link != null && link.getHost() != null) {
                params.put("$deeplink_path", link.getHost() + (link.getPath() == null ? "" : link.getPath()));
                String data = link.getQueryParameter("hopscotch_data");
                if (data != null) {
                    params.put("hopscotch_data", new JSONObject(data));
                }
            }
        } catch (JSONException e) {
            // a link whose data isn't JSON carries none
        }
        return params;
    }

    public void setIdentity(String userId) {
        mIdentity = userId;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public void logout() {
        mIdentity = null;
    }

    public void userCompletedAction(String action) {
        mCompletedActions.add(action);
    }

    public List<String> getCompletedActions() {
        return new ArrayList<>(mCompletedActions);
    }

    public List<Uri> getSessionUris() {
        return new ArrayList<>(mSessionUris);
    }
}

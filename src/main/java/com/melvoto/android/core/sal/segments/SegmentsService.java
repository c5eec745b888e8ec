/*
 * Reads the signed-in user's segment memberships, adds to them and removes from them. Each call
 * reads the base URL and AuthManager's user id afresh, gets a proxy from ServiceHelper and logs
 * the request. It then lets Retrofit run the request and parses the raw response with
 * ServiceHelper.getResponse. Add and remove share changeUserSegments and differ only in the
 * endpoint. A RetrofitError from any request becomes an AppException through
 * ServiceHelper.getErrorInfo.
 */
package com.melvoto.android.core.sal.segments;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/***************************************************************************************************
 * Blocking calls to the user service (config 111) for the user's groups (segments).
 **************************************************************************************************/
public enum SegmentsService {
    Instance;

    private static final String TAG = "SEGMENTS_SVC";

    /**
     * Each method returns the raw Retrofit response, leaving the choice of target class to
     * ServiceHelper.getResponse in the caller.
     */
    private interface SegmentsServiceProxy {
        @GET("/segments/user/{userId}")
        retrofit.client.Response getUserSegments(@Path("userId") String userId);

        @POST("/segments/user/{userId}/add")
        retrofit.client.Response addUserSegments(@Path("userId") String userId, @Body Integer[] segmentIds);

        @POST("/segments/user/{userId}/remove")
        retrofit.client.Response removeUserSegments(@Path("userId") String userId, @Body Integer[] segmentIds);
    }

    /**
     * All segments with the user's membership (SegmentInfo.isSelected).
     */
    public SegmentInfoResponse getUserSegments() throws AppException {
        String url = Config.Instance.getConfigStrVal(111);
        SegmentsServiceProxy proxy = ServiceHelper.getRestServiceObject(url, true, SegmentsServiceProxy.class);
        // The same userId fills the {userId} path and the logged URL, which is written by hand and
        // must follow the @GET template.
        String userId = AuthManager.Instance.getUserId();

        retrofit.client.Response r;
        try {
            ServiceHelper.logServerRequest(TAG, url + "/segments/user/" + userId, true, false, null, null);
            r = proxy.getUserSegments(userId);
        } catch (RetrofitError re) {
            throw new AppException(ServiceHelper.getErrorInfo(re));
        }
        return ServiceHelper.getResponse(r, SegmentInfoResponse.class);
    }

    public ServiceResponse addUserSegments(Integer[] segmentIds) throws AppException {
        return changeUserSegments(segmentIds, true);
    }

    public ServiceResponse removeUserSegments(Integer[] segmentIds) throws AppException {
        return changeUserSegments(segmentIds, false);
    }

    private ServiceResponse changeUserSegments(Integer[] segmentIds, boolean add) throws AppException {
        String url = Config.Instance.getConfigStrVal(111);
        SegmentsServiceProxy proxy = ServiceHelper.getRestServiceObject(url, true, SegmentsServiceProxy.class);
        String userId = AuthManager.Instance.getUserId();

        retrofit.client.Response r;
        try {
            // The body and its type go to the log as well, and the /add or /remove suffix comes
            // from the same add flag as the call below, so log and request agree.
            ServiceHelper.logServerRequest(TAG, url + "/segments/user/" + userId + (add ? "/add" : "/remove"),
                    true, true, segmentIds, Integer[].class);
            // For example, addUserSegments(new Integer[]{3, 5}) posts the array {3, 5} as the body
            // to /segments/user/{userId}/add.
            r = add ? proxy.addUserSegments(userId, segmentIds) : proxy.removeUserSegments(userId, segmentIds);
        } catch (RetrofitError re) {
            throw new AppException(ServiceHelper.getErrorInfo(re));
        }
        // A null raw response is raised as an AppException with code 12 before parsing, so
        // getResponse is never handed null here.
        if (r == null) {
            throw new AppException(new ErrorInfo(12, "An error occurred while processing server data."));
        }
        return ServiceHelper.getResponse(r, ServiceResponse.class);
    }
}

/*
 * Fetches map pins and map objects from the server whose base url is config entry 101, blocking
 * the calling thread until the answer arrives. Each public method logs the request, builds a new
 * Retrofit proxy, makes the call and passes the raw answer to getResponse. getResponse parses it
 * through ServiceHelper and turns a missing or unreadable body into error 12. A RetrofitError,
 * which covers network failures and non-2xx statuses, is rethrown as an AppException built by
 * ServiceHelper.getErrorInfo.
 */
package com.melvoto.android.core.sal.Model;

import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.feed.BusinessFeedBlockArrayResponse;
import com.melvoto.android.core.sal.feed.MapFeedBlockResponse;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Path;

/***************************************************************************************************
 * Blocking calls to the model service (under the feed service, config 101): map pins and the
 * places of a map object.
 **************************************************************************************************/
public enum ModelService {
    Instance;

    private static final String TAG = "MODEL_SVC";

    /**
     * The methods return the raw Response so that ServiceHelper.getResponse does the parsing and
     * logs the body, instead of Retrofit's converter.
     */
    private interface ModelServiceProxy {
        @GET("/model/mappin/{id}")
        retrofit.client.Response getMapPin(@Path("id") int id);

        @GET("/model/mapobject/{id}")
        retrofit.client.Response getMapObject(@Path("id") int id);
    }

    public MapFeedBlockResponse getMapPin(int id) throws AppException {
        // The base url is read on every call, so a changed config value is used from the next
        // request on.
        String url = Config.Instance.getConfigStrVal(101);
        ServiceHelper.logServerRequest(TAG, url + "/model/mappin/" + id, false, false, null, null);
        try {
            return getResponse(getProxy(url).getMapPin(id), MapFeedBlockResponse.class);
        } catch (RetrofitError re) {
            throw new AppException(ServiceHelper.getErrorInfo(re));
        }
    }

    public BusinessFeedBlockArrayResponse getMapObject(int id) throws AppException {
        String url = Config.Instance.getConfigStrVal(101);
        ServiceHelper.logServerRequest(TAG, url + "/model/mapobject/" + id, false, false, null, null);
        try {
            return getResponse(getProxy(url).getMapObject(id), BusinessFeedBlockArrayResponse.class);
        } catch (RetrofitError re) {
            throw new AppException(ServiceHelper.getErrorInfo(re));
        }
    }

    private ModelServiceProxy getProxy(String url) {
        return ServiceHelper.getRestServiceObject(url, false, ModelServiceProxy.class);
    }

    /**
     * Only a null parse result is an error here; an answer that parses but has its success flag
     * false is still returned, so callers must check isSuccessful themselves.
     */
    private <T> T getResponse(retrofit.client.Response r, Class<T> responseClass) throws AppException {
        T result = ServiceHelper.getResponse(r, responseClass);
        if (result == null) {
            throw new AppException(new ErrorInfo(12, "An error occurred while processing server data."));
        }
        return result;
    }
}

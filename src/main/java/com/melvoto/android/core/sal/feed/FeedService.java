/*
 * Requests one page of a feed asynchronously from the server at config entry 101, either by feed
 * name or by feed name and category. Each public method logs the url, builds a proxy through
 * ServiceHelper and hands Retrofit a callback made by getCallback. On success the callback parses
 * the raw body into the caller's response class; on failure it maps the RetrofitError to a code
 * through ServiceHelper.getErrorInfo. The listener is called exactly once per request and must not
 * be null.
 */
package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.ServiceHelper;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/***************************************************************************************************
 * Asynchronous calls to the feed service (config 101): one page of a feed, by feed name or by
 * category. The listener gets 0 and the parsed page, or an error code and null.
 **************************************************************************************************/
public enum FeedService {
    Instance;

    private static final String TAG = "FEED_SVC";

    private interface FeedServiceProxy {
        @GET("/feeds/{feedName}")
        void getFeedByName(@Path("feedName") String feedName, @Query("targets") String targets, @Query("page") int page,
                           @Query("pageSize") int pageSize, @Query("subCategory") String subCategory, Callback<Response> cb);

        /**
         * With encode false, the category goes into the path as given, so a caller must encode any
         * reserved characters in it first.
         */
        @GET("/feeds/{feedName}/category/{category}")
        void getFeedByCategory(@Path("feedName") String feedName, @Path(value = "category", encode = false) String category,
                               @Query("targets") String targets, @Query("page") int page, @Query("pageSize") int pageSize,
                               Callback<Response> cb);
    }

    /**
     * A null targets or subCategory leaves that query parameter out, as Retrofit 1 skips null
     * query values.
     */
    public <T> void getFeedByName(String feedName, String targets, int page, int pageSize, Class<T> responseClass,
                                  String subCategory, OperationDataListener<T> listener) {
        String url = Config.Instance.getConfigStrVal(101);
        ServiceHelper.logServerRequest(TAG, url + "/feeds/" + feedName, false, false, null, null);
        getProxy(url).getFeedByName(feedName, targets, page, pageSize, subCategory, getCallback(responseClass, listener));
    }

    public <T> void getFeedByCategory(String feedName, String targets, int page, int pageSize, String category,
                                      Class<T> responseClass, OperationDataListener<T> listener) {
        String url = Config.Instance.getConfigStrVal(101);
        ServiceHelper.logServerRequest(TAG, url + "/feeds/" + feedName + "/category/" + category, false, false, null, null);
        getProxy(url).getFeedByCategory(feedName, category, targets, page, pageSize, getCallback(responseClass, listener));
    }

    private FeedServiceProxy getProxy(String url) {
        return ServiceHelper.getRestServiceObject(url, false, FeedServiceProxy.class);
    }

    private <T> Callback<Response> getCallback(final Class<T> responseClass, final OperationDataListener<T> listener) {
        return new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                // Stays null when parsing throws, so a parse failure and a missing body both take
                // the code 12 branch.
                T result = null;
                try {
                    result = ServiceHelper.getResponse(response, responseClass);
                } catch (Exception ex) {
                    Logger.logException(TAG, ex);
                }
                // Only a null result counts as a failure; a parsed page whose success flag is
                // false still reaches the listener with code 0.
                if (result == null) {
                    listener.onOperationComplete(12, "An error occurred while processing server data.", null);
                } else {
                    listener.onOperationComplete(0, null, result);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The code comes from getErrorInfo, but the message is Retrofit's own, not the
                // ErrorInfo message, so for an HTTP error the server's errorMsg does not reach the
                // listener.
                listener.onOperationComplete(ServiceHelper.getErrorInfo(error).getError(), error.getMessage(), null);
            }
        };
    }
}

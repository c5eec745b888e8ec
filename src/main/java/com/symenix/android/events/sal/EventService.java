/*
 * Makes blocking Retrofit GET calls to three event endpoints under the base url from config 101.
 * Each public method logs the request url, builds a proxy for that base and passes the raw
 * response to getResponse. getResponse deserializes it into the given class and turns a null
 * result into an AppException. Retrofit errors are wrapped in AppException as well, so callers
 * handle one checked exception type.
 */
package com.symenix.android.events.sal;

import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/***************************************************************************************************
 * Blocking calls to the event service (under the feed service, config 101): the event filters and
 * the events of a category or of a day.
 **************************************************************************************************/
public enum EventService {
    /**
     * The single enum constant serves as the shared instance and keeps no per-call state.
     */
    Instance;

    private static final String TAG = "EVENT_SVC";

    /**
     * Returns raw responses so that parsing and the null check happen in getResponse.
     */
    private interface EventServiceProxy {
        @GET("/events/filters")
        retrofit.client.Response getEventFilters();

        @GET("/events/category/{categoryId}")
        retrofit.client.Response getEventCategoryFeed(@Path("categoryId") int categoryId);

        /**
         * The day goes in the path, while categoryId is always sent as a query parameter, even
         * when 0.
         */
        @GET("/events/date/{date}")
        retrofit.client.Response getEventCategoryFeedByDate(@Path("date") String date, @Query("categoryId") int categoryId);
    }

    public EventServiceResponse getEventFilters() throws AppException {
        // The base url is read again on each call, so a changed config value applies from the next
        // request on.
        String url = Config.Instance.getConfigStrVal(101);
        ServiceHelper.logServerRequest(TAG, url + "/events/filters", false, false, null, null);
        try {
            return getResponse(getProxy(url).getEventFilters(), EventServiceResponse.class);
        } catch (RetrofitError re) {
            throw new AppException(ServiceHelper.getErrorInfo(re));
        }
    }

    public EventFeedBlockResponse getEventCategoryFeed(int categoryId) throws AppException {
        String url = Config.Instance.getConfigStrVal(101);
        ServiceHelper.logServerRequest(TAG, url + "/events/category/" + categoryId, false, false, null, null);
        try {
            return getResponse(getProxy(url).getEventCategoryFeed(categoryId), EventFeedBlockResponse.class);
        } catch (RetrofitError re) {
            throw new AppException(ServiceHelper.getErrorInfo(re));
        }
    }

    /**
     * @param date the day as yyyy-MM-dd
     * @param categoryId the category to keep, 0 for all
     */
    public EventFeedBlockResponse getEventCategoryFeedByDate(String date, int categoryId) throws AppException {
        String url = Config.Instance.getConfigStrVal(101);
        // The logged url leaves out the categoryId query parameter.
        ServiceHelper.logServerRequest(TAG, url + "/events/date/" + date, false, false, null, null);
        try {
            return getResponse(getProxy(url).getEventCategoryFeedByDate(date, categoryId), EventFeedBlockResponse.class);
        } catch (RetrofitError re) {
            throw new AppException(ServiceHelper.getErrorInfo(re));
        }
    }

    private EventServiceProxy getProxy(String url) {
        return ServiceHelper.getRestServiceObject(url, false, EventServiceProxy.class);
    }

    private <T> T getResponse(retrofit.client.Response r, Class<T> responseClass) throws AppException {
        T result = ServiceHelper.getResponse(r, responseClass);
        // A response that yields no object is reported as error code 12.
        if (result == null) {
            throw new AppException(new ErrorInfo(12, "An error occurred while processing server data."));
        }
        return result;
    }
}

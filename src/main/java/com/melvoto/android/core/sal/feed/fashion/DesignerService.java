/*
 * Fetches one designer by numeric id and returns it inside a DesignerResponse. getDesigner reads
 * the base URL and logs the request. It then gets a DesignerServiceProxy from ServiceHelper, lets
 * Retrofit run the GET and passes the raw response to ServiceHelper.getResponse for parsing.
 * Retrofit failures and a null parse result both reach callers as AppException. The enum singleton
 * keeps no state between calls.
 */
package com.melvoto.android.core.sal.feed.fashion;

import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Path;

/***************************************************************************************************
 * Blocking call to the model service (under the feed service, config 101): one designer with its
 * galleries, for a designer known only by its ID (a link).
 **************************************************************************************************/
public enum DesignerService {
    Instance;

    private static final String TAG = "DESIGNER_SVC";

    /** The answer for one designer. */
    public static class DesignerResponse extends ServiceResponse {
        private Designer data;

        public Designer getData() {
            return data;
        }
    }

    private interface DesignerServiceProxy {
        @GET("/model/designer/{id}")
        retrofit.client.Response getDesigner(@Path("id") int id);
    }

    public DesignerResponse getDesigner(int id) throws AppException {
        String url = Config.Instance.getConfigStrVal(101);
        // The logged URL is built by hand from the @GET path, so changing the template in
        // DesignerServiceProxy means changing this string too.
        ServiceHelper.logServerRequest(TAG, url + "/model/designer/" + id, false, false, null, null);
        try {
            DesignerResponse result = ServiceHelper.getResponse(ServiceHelper.getRestServiceObject(url, false, DesignerServiceProxy.class)
                    .getDesigner(id), DesignerResponse.class);
            // A null parse result becomes an AppException with code 12, so callers never get null
            // back.
            if (result == null) {
                throw new AppException(new ErrorInfo(12, "An error occurred while processing server data."));
            }
            return result;
        } catch (RetrofitError re) {
            throw new AppException(ServiceHelper.getErrorInfo(re));
        }
    }
}

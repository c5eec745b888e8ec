/*
 * Sends stats requests to the configured stats service and reports each outcome to an
 * OperationDataListener. Every method builds a URL from the StatSvcUrl config value, logs it
 * through ServiceHelper and posts it with invokePostAPI. Each call supplies a response listener
 * plus ServiceHelper's error listener, so results reach the caller only through the listener. A
 * success arrives as code 0 with "Success" and the response, a failure as code 12 with a message
 * and null. The first method sends a StatDataRequest body, while the others post no body and
 * differ only in URL.
 */
package com.melvoto.android.core.sal.stats;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import java.net.MalformedURLException;
import java.util.List;

public enum StatsDataService {
    /**
     * The single enum constant is the shared instance; the only field is the static TAG, so calls
     * share no per-call state.
     */
    Instance;

    /**
     * Passed to ServiceHelper.logServerRequest so each logged request names this class.
     */
    private static final String TAG = StatsDataService.class.getName();

    /**
     * Builds a StatDataRequest whose sport and team come from config, whose req is dataType's
     * toString text and whose data is values. It then posts the request to <StatSvcUrl>/stat/get
     * with aClass as the response type.
     */
    public <T extends ServiceResponse> void makeStatsServiceCall(Class<T> aClass, StatsRequestType dataType, String dataId,
                                                                 List<String> values, final OperationDataListener<T> dataListener) {
        try {
            StatDataRequest reqInfo = new StatDataRequest();
            reqInfo.sport = Config.Instance.getConfigStrVal(ConfigValue.SportType);
            reqInfo.team = Config.Instance.getConfigStrVal(ConfigValue.StatsTeamName);
            reqInfo.req = dataType.toString();
            // param is set only when dataId is non-null; otherwise it keeps whatever value
            // StatDataRequest starts with.
            if (dataId != null)
                reqInfo.param = dataId;
            reqInfo.data = values;
            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // Reads the isSuccess field; the listeners in the other four methods read
                    // IsSuccess instead and handle a null response first.
                    if (response.isSuccess) {
                        dataListener.onOperationComplete(0, "Success", response);
                    } else {
                        dataListener.onOperationComplete(12, response.errorMsg, null);
                    }
                }
            };
            String url = String.format("%s/stat/get", Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl));

            ServiceHelper.logServerRequest(TAG, url, true, false, null,
                    null);
            ServiceHelper.invokePostAPI(url, true, StatDataRequest.class,
                    reqInfo, aClass, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            // A MalformedURLException raised inside the try is printed and reported as code 12
            // with its message, so the listener learns of the failure and the caller gets no
            // exception.
            malEx.printStackTrace();
            dataListener.onOperationComplete(12, malEx.getMessage(), null);
        }
    }

    /**
     * Fetches a schedule for category; the category goes into the URL, and no request body is
     * posted.
     */
    public <T extends ServiceResponse> void makeStatsServiceCall(Class<T> aClass, final OperationDataListener<T> dataListener, final String category) {
        try {

            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // A null response is reported as code 12 with "Server Error." rather than
                    // passed on to the listener.
                    if (response != null) {
                        if (response.IsSuccess) {
                            dataListener.onOperationComplete(0, "Success", response);

                        } else {
                            dataListener.onOperationComplete(12, response.errorMsg, null);
                        }

                    } else {
                        dataListener.onOperationComplete(12, "Server Error.", null);
                    }
                }
            };
            String url = "";
            // "football" in any letter case selects the v3 path with allgames=true; for example, a
            // base URL B and key K give B/api/v3/K/stats/schedule/cfb?allgames=true.
            if (category != null && category.equalsIgnoreCase("football")){
                url = String.format("%s/api/v3/%s/stats/schedule/cfb?allgames=true", Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl), Config.Instance.getConfigStrVal(ConfigValue.V3URLKEY));
            }else
            url = String.format("%s/api/v2/%s/stats/schedule/"+category, Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl), Config.Instance.getConfigStrVal(ConfigValue.V3URLKEY));
            ServiceHelper.logServerRequest(TAG, url, true, false, null,
                    null);
            ServiceHelper.invokePostAPI(url, true, null,
                    null, aClass, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
            dataListener.onOperationComplete(12, malEx.getMessage(), null);
        }
    }

    /**
     * Posts to <StatSvcUrl>/api/v3/<key>/teams/<type>/get/cfb with type inserted as given; for a
     * base B, key K and type X, the URL is B/api/v3/K/teams/X/get/cfb.
     */
    public <T extends ServiceResponse> void makeV3StatsServiceCall(Class<T> aClass, final OperationDataListener<T> dataListener, final String type) {
        try {

            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response != null) {
                        if (response.IsSuccess) {
                            dataListener.onOperationComplete(0, "Success", response);
                        } else {
                            dataListener.onOperationComplete(12, response.errorMsg, null);
                        }

                    } else {
                        dataListener.onOperationComplete(12, "Server Error.", null);
                    }
                }
            };
            String url = String.format("%s/api/v3/%s/teams/%s/get/cfb", Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl), Config.Instance.getConfigStrVal(ConfigValue.V3URLKEY),type);
            ServiceHelper.logServerRequest(TAG, url, true, false, null,
                    null);
            ServiceHelper.invokePostAPI(url, true, null,
                    null, aClass, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
            dataListener.onOperationComplete(12, malEx.getMessage(), null);
        }
    }

    /**
     * Same flow as makeV3StatsServiceCall, but type takes the place of the teams segment, giving
     * <StatSvcUrl>/api/v3/<key>/<type>/get/cfb.
     */
    public <T extends ServiceResponse> void makeV3StandingsServiceCall(Class<T> aClass, final OperationDataListener<T> dataListener, final String type) {
        try {

            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response != null) {
                        if (response.IsSuccess) {
                            dataListener.onOperationComplete(0, "Success", response);
                        } else {
                            dataListener.onOperationComplete(12, response.errorMsg, null);
                        }

                    } else {
                        dataListener.onOperationComplete(12, "Server Error.", null);
                    }
                }
            };
            String url = String.format("%s/api/v3/%s/%s/get/cfb", Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl), Config.Instance.getConfigStrVal(ConfigValue.V3URLKEY),type);
            ServiceHelper.logServerRequest(TAG, url, true, false, null,
                    null);
            ServiceHelper.invokePostAPI(url, true, null,
                    null, aClass, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
            dataListener.onOperationComplete(12, malEx.getMessage(), null);
        }
    }

    /**
     * Same flow again, with the URL <StatSvcUrl>/api/v3/<key>/<type>/stats/get/cfb; only the path
     * between the key and cfb differs from the two methods above.
     */
    public <T extends ServiceResponse> void makePlayerServiceCall(Class<T> aClass, final OperationDataListener<T> dataListener, final String type) {
        try {

            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response != null) {
                        if (response.IsSuccess) {
                            dataListener.onOperationComplete(0, "Success", response);
                        } else {
                            dataListener.onOperationComplete(12, response.errorMsg, null);
                        }

                    } else {
                        dataListener.onOperationComplete(12, "Server Error.", null);
                    }
                }
            };
            String url = String.format("%s/api/v3/%s/%s/stats/get/cfb", Config.Instance.getConfigStrVal(ConfigValue.StatSvcUrl), Config.Instance.getConfigStrVal(ConfigValue.V3URLKEY),type);
            ServiceHelper.logServerRequest(TAG, url, true, false, null,
                    null);
            ServiceHelper.invokePostAPI(url, true, null,
                    null, aClass, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
            dataListener.onOperationComplete(12, malEx.getMessage(), null);
        }
    }
}

/*
 * Shared plumbing for server calls: a lazily started Volley queue for JSON POSTs, Retrofit proxies
 * for REST services, and conversion of every failure into an ErrorInfo code and message. Both
 * paths use the same Gson, whose factory sets both success flags on each ServiceResponse it reads.
 * The auth token is looked up when each request is sent rather than when it is built, so a sign in
 * or out between those moments is honoured. Volley errors and Retrofit errors take separate routes
 * but share getServerErrorInfo, so a server-sent errorCode reaches listeners the same way through
 * either path.
 */
package com.melvoto.android.core.sal;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * Server call glue: JSON POSTs through Volley, REST proxies through Retrofit, both with the same
 * Gson (dates read by JsonDateSerializer). Calls marked authenticated carry the signed in user's
 * token in the "Authorization" header.
 *
 * Error codes handed to listeners: 3 = network unavailable, 12 = bad or unsuccessful server
 * answer, 1 = unknown error, else the errorCode the server sent.
 */
public class ServiceHelper
{
    private static final String TAG = "ServiceHelper";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * Used with zero retries in invokePostAPI, so a POST gets a single 15 second attempt.
     */
    private static final int TIMEOUT_MS = 15000;

    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_NETWORK = 3;
    public static final int ERROR_SERVER_DATA = 12;

    private static final Gson mGson = new GsonBuilder()
        .registerTypeAdapter(Date.class, new JsonDateSerializer(true))
        .registerTypeAdapterFactory(new SuccessFlagAdapterFactory())
        .create();

    /**
     * Created on first use by init; both init and getRequestQueue are synchronized on the class,
     * so two threads cannot build two queues.
     */
    private static RequestQueue mRequestQueue = null;

    public static synchronized void init()
    {
        if (mRequestQueue == null)
        {
            // Built on HurlStack directly: Volley.newRequestQueue also links the Apache HTTP
            // client, which current Android no longer has.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(BaseApplication.theInstance().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
            // The queue only dispatches requests after start, so a queue that was added to but
            // never started would hold its requests forever.
            mRequestQueue.start();
        }
    }

    /** The one request queue of the app's server and image requests. */
    public static synchronized RequestQueue getRequestQueue()
    {
        init();
        return mRequestQueue;
    }

    /**
     * The body is logged only when hasBody is set and body is non-null; bodyClass, when given,
     * picks the type Gson serializes as, for example a declared supertype instead of the runtime
     * class.
     */
    public static void logServerRequest(String tag, String url, boolean authenticated, boolean hasBody,
                                        Object body, Class bodyClass)
    {
        if (hasBody && body != null)
        {
            Logger.d(tag, String.format("Server request [%s] auth[%b] body[%s]", url, authenticated,
                bodyClass == null ? mGson.toJson(body) : mGson.toJson(body, bodyClass)));
        }
        else
            Logger.d(tag, String.format("Server request [%s] auth[%b]", url, authenticated));
    }

    /**
     * Queues a POST of request (as JSON of requestClass; an empty body when null) and parses the
     * answer into responseClass for listener. Failures go to errorListener.
     */
    public static <T> void invokePostAPI(String url, boolean authenticated, Class requestClass, Object request,
                                         Class<T> responseClass, Response.Listener<T> listener,
                                         Response.ErrorListener errorListener) throws MalformedURLException
    {
        // The URL object is thrown away; building it only checks the format, so a malformed url
        // fails here before anything is queued.
        new URL(url);

        // A null request gives a null body, which GsonRequest.getBody sends as zero bytes.
        String body = request == null ? null
            : (requestClass == null ? mGson.toJson(request) : mGson.toJson(request, requestClass));

        GsonRequest<T> req = new GsonRequest<T>(url, body, authenticated, responseClass, listener, errorListener);
        // Caching is off and the retry count is 0, so every call reaches the server exactly once.
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    /**
     * A null listener is allowed: the error is still logged.
     */
    public static Response.ErrorListener getErrorListener(final OperationListener listener)
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ErrorInfo info = getErrorInfo(error);
                Logger.e(TAG, String.format("Server error [%d]: %s", info.getError(), info.getErrorMessage()));

                if (listener != null)
                    listener.onOperationComplete(info.getError(), info.getErrorMessage());
            }
        };
    }

    /**
     * Same as the listener above, but passes null as the data argument.
     */
    public static <T> Response.ErrorListener getErrorListener(final OperationDataListener<T> listener)
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ErrorInfo info = getErrorInfo(error);
                Logger.e(TAG, String.format("Server error [%d]: %s", info.getError(), info.getErrorMessage()));

                if (listener != null)
                    listener.onOperationComplete(info.getError(), info.getErrorMessage(), null);
            }
        };
    }

    /**
     * @return a Retrofit proxy of serviceClass for the service at baseUrl.
     */
    public static <T> T getRestServiceObject(String baseUrl, final boolean authenticated, Class<T> serviceClass)
    {
        // A new adapter is built on each call; the interceptor runs per request, so the token is
        // read when the request goes out, not when the proxy is made.
        RestAdapter adapter = new RestAdapter.Builder()
            .setEndpoint(baseUrl)
            .setConverter(new GsonConverter(mGson))
            .setRequestInterceptor(new RequestInterceptor()
            {
                @Override
                public void intercept(RequestFacade request)
                {
                    String token = authenticated ? getAuthToken() : null;
                    if (token != null)
                        request.addHeader(HEADER_AUTHORIZATION, token);
                }
            })
            .build();

        return adapter.create(serviceClass);
    }

    /**
     * A failed call is worth one more try when the network failed or the server had an internal
     * error.
     */
    public static boolean shouldRetry(RetrofitError error)
    {
        // For example, a 503 answer or a dropped connection gives true, while a 404 or a body that
        // fails to convert gives false.
        if (error == null)
            return false;

        if (error.getKind() == RetrofitError.Kind.NETWORK)
            return true;

        return error.getKind() == RetrofitError.Kind.HTTP && error.getResponse() != null
            && error.getResponse().getStatus() >= 500;
    }

    public static ErrorInfo getErrorInfo(RetrofitError error)
    {
        if (error == null)
            return new ErrorInfo(ERROR_UNKNOWN, "An unknown error has occurred.");

        switch (error.getKind())
        {
            case NETWORK:
                return new ErrorInfo(ERROR_NETWORK, "The network is not available.");

            // The error body is parsed as a ServiceResponse so the server's own errorCode and
            // errorMsg reach the caller; without a body, getServerErrorInfo gives 12.
            case HTTP:
                ServiceResponse resp = error.getResponse() == null ? null
                    : getResponse(error.getResponse(), ServiceResponse.class);
                return getServerErrorInfo(resp);

            case CONVERSION:
                return new ErrorInfo(ERROR_SERVER_DATA, "An error occurred while processing server data.");

            default:
                return new ErrorInfo(ERROR_UNKNOWN, "An unknown error has occurred.");
        }
    }

    /**
     * @return the body of a Retrofit answer parsed into responseClass; null when there is none or
     *         it can't be parsed.
     */
    public static <T> T getResponse(retrofit.client.Response response, Class<T> responseClass)
    {
        if (response == null || response.getBody() == null)
            return null;

        try
        {
            InputStream in = response.getBody().in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 4 KB chunks until read returns -1, so any body length is read
            // whole.
            byte[] buf = new byte[4096];
            int n;

            try
            {
                while ((n = in.read(buf)) != -1)
                    out.write(buf, 0, n);
            }
            finally
            {
                // Closes the stream even when a read fails; the exception then reaches the outer
                // catch.
                in.close();
            }

            String json = out.toString("UTF-8");
            Logger.d(TAG, String.format("Server response [%s]: %s", response.getUrl(), json));
            // Any failure while reading or parsing returns null, so callers cannot tell a missing
            // body from bad JSON.
            return mGson.fromJson(json, responseClass);
        }
        catch (Exception e)
        {
            Logger.e(TAG, "Error - could not read the server response: " + e.getMessage());
            return null;
        }
    }

    static ErrorInfo getErrorInfo(VolleyError error)
    {
        // Checked first: timeouts and lost connections map to code 3 whatever body they carry.
        if (error instanceof NetworkError || error instanceof TimeoutError)
            return new ErrorInfo(ERROR_NETWORK, "The network is not available.");

        if (error instanceof ParseError)
            return new ErrorInfo(ERROR_SERVER_DATA, "An error occurred while processing server data.");

        // Other errors that carry a body, such as server or auth failures, are read as a
        // ServiceResponse; a body that does not parse leaves resp null, which gives code 12.
        if (error != null && error.networkResponse != null && error.networkResponse.data != null)
        {
            ServiceResponse resp = null;

            try
            {
                resp = mGson.fromJson(new String(error.networkResponse.data, "UTF-8"), ServiceResponse.class);
            }
            catch (Exception e)
            {
                // not a service answer
            }

            return getServerErrorInfo(resp);
        }

        // Without a response body the code is 1, with Volley's own message when it has one.
        return new ErrorInfo(ERROR_UNKNOWN, error == null || error.getMessage() == null
            ? "An unknown error has occurred." : error.getMessage());
    }

    /**
     * For example, errorCode 0 with errorMsg null gives 12 and the default message, while
     * errorCode 40 with "Bad pin" gives 40 and "Bad pin".
     */
    private static ErrorInfo getServerErrorInfo(ServiceResponse resp)
    {
        if (resp == null)
            return new ErrorInfo(ERROR_SERVER_DATA, "An error occurred while processing server data.");

        return new ErrorInfo(resp.errorCode != 0 ? resp.errorCode : ERROR_SERVER_DATA,
            resp.errorMsg != null ? resp.errorMsg : "An error occurred while processing server data.");
    }

    /**
     * Null when nobody is signed in, in which case callers send no Authorization header.
     */
    private static String getAuthToken()
    {
        if (AuthManager.Instance.getUserInfo() == null)
            return null;

        return AuthManager.Instance.getUserInfo().token;
    }

    /**
     * The services send the success flag as "isSuccess" or "IsSuccess" and the callers read either
     * spelling: after reading a ServiceResponse both flags are set when one is.
     */
    private static class SuccessFlagAdapterFactory implements TypeAdapterFactory
    {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
        {
            // Returning null for other types lets Gson use its normal adapters for them.
            if (!ServiceResponse.class.isAssignableFrom(type.getRawType()))
                return null;

            // The delegate is the adapter Gson would have used without this factory; asking for it
            // with this factory skipped avoids the adapter calling itself.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);

            return new TypeAdapter<T>()
            {
                @Override
                public void write(JsonWriter out, T value) throws IOException
                {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException
                {
                    T value = delegate.read(in);

                    if (value != null)
                    {
                        ServiceResponse response = (ServiceResponse) value;
                        // For example, {"IsSuccess":true} reads with isSuccess false, and this
                        // line sets both flags to true; with neither set, both stay false.
                        response.isSuccess = response.IsSuccess = response.isSuccessful();
                    }

                    return value;
                }
            };
        }
    }

    /**
     * POST with a JSON body whose JSON answer Gson reads into a T.
     */
    private static class GsonRequest<T> extends Request<T>
    {
        private final String mBody;
        private final boolean mAuthenticated;
        private final Class<T> mResponseClass;
        private final Response.Listener<T> mListener;

        GsonRequest(String url, String body, boolean authenticated, Class<T> responseClass,
                    Response.Listener<T> listener, Response.ErrorListener errorListener)
        {
            super(Method.POST, url, errorListener);
            mBody = body;
            mAuthenticated = authenticated;
            mResponseClass = responseClass;
            mListener = listener;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError
        {
            // A new map on each call; without a token the request carries no extra headers.
            Map<String, String> headers = new HashMap<String, String>();
            String token = mAuthenticated ? getAuthToken() : null;

            if (token != null)
                headers.put(HEADER_AUTHORIZATION, token);

            return headers;
        }

        @Override
        public String getBodyContentType()
        {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() throws AuthFailureError
        {
            try
            {
                return mBody == null ? new byte[0] : mBody.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                return new byte[0];
            }
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response)
        {
            try
            {
                // The charset comes from the Content-Type header, and UTF-8 is used when none is
                // named.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                Logger.d(TAG, String.format("Server response [%s]: %s", getUrl(), json));
                // Gson returns null for an empty body, so the listener may receive null as a
                // success.
                return Response.success(mGson.fromJson(json, mResponseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
            }
            catch (Exception e)
            {
                // Any failure becomes a ParseError, which getErrorInfo maps to code 12.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response)
        {
            if (mListener != null)
                mListener.onResponse(response);
        }
    }
}

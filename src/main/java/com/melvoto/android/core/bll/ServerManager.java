package com.melvoto.android.core.bll;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Server parameters (the base URLs named by ServerConfig) loaded from the config service
 * (Config 102 ConfigSvcUrl), and the remote screen config files under ConfigBaseUrl. Every load
 * blocks, so it runs off the main thread.
 */
public enum ServerManager {
    Instance;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_GENERIC = 1;
    public static final int ERROR_NETWORK = 3;
    public static final int ERROR_SERVER = 12;

    private static final int TIMEOUT_MS = 15000;
    private final String mLogTag = "SERVER_MGR";

    private volatile Map<String, String> mParams;
    private volatile int mErrorCode = ERROR_NONE;

    /**
     * Loads the server parameters. Returns false on failure; getErrorCode() then tells why
     * (3 = network).
     */
    public boolean loadBackground() {
        String baseUrl = Config.Instance.getConfigStrVal(102);
        if (TextUtils.isEmpty(baseUrl)) {
            Logger.e(mLogTag, "Error - the config service URL is not configured.");
            mErrorCode = ERROR_GENERIC;
            return false;
        }

        String url = Uri.parse(baseUrl + "/serverparams").buildUpon()
                .appendQueryParameter("destinationId", CoreApplication.getInstance().getDestinationID())
                .appendQueryParameter("channelId", CoreApplication.getInstance().getChannelID())
                .build().toString();
        try {
            String json = get(url);
            ServerParamsResponse resp = new Gson().fromJson(json, ServerParamsResponse.class);
            if (resp == null || !resp.isSuccess || resp.data == null) {
                mErrorCode = resp == null || resp.errorCode == 0 ? ERROR_SERVER : resp.errorCode;
                return false;
            }
            mParams = new HashMap<String, String>(resp.data);
            mErrorCode = ERROR_NONE;
            return true;
        } catch (IOException e) {
            Logger.logException(mLogTag, e);
            mErrorCode = ERROR_NETWORK;
        } catch (JsonSyntaxException e) {
            Logger.logException(mLogTag, e);
            mErrorCode = ERROR_SERVER;
        }
        return false;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * A server parameter; throws IOException when the parameters have not been loaded or lack it.
     */
    public String getConfigStr(ServerConfig key) throws IOException {
        Map<String, String> params = mParams;
        String value = params == null ? null : params.get(key.name());
        if (value == null) {
            throw new IOException("Server parameter " + key.name() + " is not available.");
        }
        return value;
    }

    /**
     * Downloads fileName from the ConfigBaseUrl server parameter and parses it; null on failure.
     */
    public <T> T loadRemoteConfigFile(String fileName, Class<T> classOfT) {
        try {
            String json = get(getConfigStr(ServerConfig.ConfigBaseUrl) + "/" + fileName);
            return new Gson().fromJson(json, classOfT);
        } catch (IOException e) {
            Logger.logException(mLogTag, e);
        } catch (JsonSyntaxException e) {
            Logger.logException(mLogTag, e);
        }
        return null;
    }

    /**
     * The message for a server/auth error code, or defaultStrRes for codes with no specific text.
     */
    public static int getErrorStringResource(int errorCode, int defaultStrRes) {
        switch (errorCode) {
            case ERROR_NETWORK:
                return R.string.error_network_unavailable;
            default:
                return defaultStrRes;
        }
    }

    private String get(String url) throws IOException {
        Logger.d(mLogTag, "GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // The server answered, so this is not a network error: callers get no content.
                Logger.e(mLogTag, "Error - HTTP " + status + " for " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static class ServerParamsResponse {
        boolean isSuccess;
        int errorCode;
        Map<String, String> data;
    }
}

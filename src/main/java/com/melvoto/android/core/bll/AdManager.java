/*
 * Keeps one in-memory list of ads in step with the ad service and the local ads table, and
 * delivers it to subscribers registered either by destination or by ad type. init loads the stored
 * ads on the calling thread, then queues a refresh and a report flush on the single worker thread.
 * A refresh fetches every page, rewrites the table and reloads it. Then, on the main thread, it
 * swaps the list, calls every subscriber, broadcasts ADS_UPDATED and schedules the next refresh.
 * Each ad report is inserted as a queued row, and a flush posts all queued rows and deletes the
 * ones it sent. The list and the callback maps have no locks; refresh results reach them only on
 * the main thread.
 */
package com.melvoto.android.core.bll;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.sal.ads.Ad;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/***************************************************************************************************
 * AdManager.java
 *
 * Loads the app's ads from the ad service (Config 109, paged by Config 209, refreshed every
 * Config 507 seconds), keeps them in the ads table with their last/next show times, and hands them
 * to subscribers by destination or by ad type. Ad activity (view/close/click) is queued in the
 * ad_reports table and posted to the ad reporting service (Config 110).
 * Server work runs on one background thread; callbacks and broadcasts run on the main thread.
 **************************************************************************************************/
public enum AdManager {
    Instance;

    /**
     * Called once at registration on the caller's thread if ads are already loaded, then after
     * every successful refresh on the main thread, each time with a freshly built list.
     */
    public interface Callback {
        void availableAds(List<Ad> ads);
    }

    private static final String mLogTag = "AD_MGR";

    /**
     * Both action names are built from the package name when the enum is first loaded, so
     * CoreApplication.getInstance() must already return the application by then.
     */
    public static final String ADS_UPDATED =
            CoreApplication.getInstance().getAppPackageName() + ".ADS_UPDATED";
    /**
     * Not sent by this class; AdHelper's rotation timer broadcasts it.
     */
    public static final String ROTATE_IN_FEED_AD =
            CoreApplication.getInstance().getAppPackageName() + ".ROTATE_IN_FEED_AD";

    private final Gson mGson = new Gson();
    /**
     * One daemon worker runs all refresh and report-send work in order, so a refresh and a report
     * flush never run at the same time. As a daemon thread it does not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AdManager");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper in init; refreshAds uses it straight away, so init must run before
     * any refresh.
     */
    private Handler mHandler;
    /**
     * Null until init. After that the list is only replaced, never edited in place, and refresh
     * results are assigned on the main thread.
     */
    private List<Ad> mAds;
    /**
     * Keyed by callback, so registering the same callback again replaces its destination.
     * LinkedHashMap keeps notifications in registration order. notifySubscribers reads the map on
     * the main thread without locking.
     */
    private final Map<Callback, AdDestination> mDestinationCallbacks = new LinkedHashMap<>();
    private final Map<Callback, AdType[]> mTypeCallbacks = new LinkedHashMap<>();

    /**
     * A single shared instance, so removeCallbacks in refreshAds can cancel an already scheduled
     * refresh.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAds();
        }
    };

    /***********************************************************************************************
     * Should be invoked against the Application Instance, on the main thread.
     **********************************************************************************************/
    public void init() {
        mHandler = new Handler(Looper.getMainLooper());
        // The stored copy is read synchronously so subscribers can be served before the network
        // answers; this database read happens on the calling thread.
        mAds = loadAdsFromDB();
        Logger.d(mLogTag, String.format("Loaded [%d] ads from the database", mAds.size()));
        // Both calls queue on the single worker, so the refresh runs before the first report
        // flush.
        refreshAds();
        sendPendingReports();
    }

    public void registerForAds(AdDestination destination, Callback callback) {
        // The callback is stored before the immediate delivery, so it also receives every later
        // refresh.
        mDestinationCallbacks.put(callback, destination);
        if (mAds != null) {
            // Before init, mAds is null, and the first delivery waits for the first successful
            // refresh.
            callback.availableAds(getAdsForDestination(destination));
        }
    }

    public void registerForAds(AdType[] adTypes, Callback callback) {
        mTypeCallbacks.put(callback, adTypes);
        if (mAds != null) {
            callback.availableAds(getAdsForTypes(adTypes));
        }
    }

    public void unregisterFromAds(AdDestination destination, Callback callback) {
        // Only the callback is the key, so the destination argument plays no part in the removal.
        mDestinationCallbacks.remove(callback);
    }

    public void unregisterFromAds(AdType[] adTypes, Callback callback) {
        mTypeCallbacks.remove(callback);
    }

    public void reportAdActivity(int adId, AdAction action, String event, String destination, String position) {
        reportAdActivity(adId, action, event, destination, position, System.currentTimeMillis());
    }

    /***********************************************************************************************
     * Queues the report in the ad_reports table and sends the queue to the reporting service.
     **********************************************************************************************/
    public void reportAdActivity(int adId, AdAction action, String event, String destination, String position,
                                 long timestamp) {
        AdReport report = new AdReport();
        report.adId = adId;
        // A null action stays null; Gson's default serialization then leaves that key out of the
        // stored JSON.
        report.action = action == null ? null : action.toString();
        report.event = event;
        report.destination = destination;
        report.position = position;
        report.timestamp = timestamp;
        report.appId = Config.Instance.getConfigStrVal(2);

        try {
            ContentValues values = new ContentValues();
            // The report is stored as JSON and parsed back by sendPendingReports, so AdReport's
            // field names are both the storage and the wire format.
            values.put(DatabaseManager.TABLE_AD_REPORTS.REPORT_DATA, mGson.toJson(report));
            values.put(DatabaseManager.TABLE_AD_REPORTS.REC_STATUS, DatabaseManager.DB_REC_STATUS.ready.toString());
            getDB().insert(DatabaseManager.TABLE_NAME_AD_REPORTS, null, values);
            Logger.d(mLogTag, String.format("Queued ad report [ID:%d, Action:%s, Event:%s, Dest:%s, Pos:%s]",
                    adId, report.action, event, destination, position));
        }
        catch (Exception e) {
            Logger.e(mLogTag, "Error saving ad report: " + e.getMessage());
        }
        // Runs even when the insert failed, so reports queued earlier still get sent.
        sendPendingReports();
    }

    /***********************************************************************************************
     * Persists the ad's last and next show times.
     **********************************************************************************************/
    public void saveAd(Ad ad) {
        if (ad == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // Only the two show-time columns are written. The row is matched by AD_ID, so an ad
            // not in the table updates zero rows.
            values.put(DatabaseManager.TABLE_ADS.LAST_SHOW_DATE_MS, ad.getLastShowTimestamp());
            values.put(DatabaseManager.TABLE_ADS.NEXT_SHOW_DATE_MS, ad.getNextShowTimestamp());
            getDB().update(DatabaseManager.TABLE_NAME_ADS, values, DatabaseManager.TABLE_ADS.AD_ID + " = ?",
                    new String[]{String.valueOf(ad.getId())});
        }
        catch (Exception e) {
            Logger.e(mLogTag, "Error saving ad: " + e.getMessage());
        }
    }

// Private Methods

    private List<Ad> getAdsForDestination(AdDestination destination) {
        List<Ad> ads = new ArrayList<>();
        for (Ad ad : mAds) {
            // A null destination matches nothing and yields an empty list rather than an
            // exception.
            if (destination != null && ad.isForDestination(destination.toString())) {
                ads.add(ad);
            }
        }
        return ads;
    }

    private List<Ad> getAdsForTypes(AdType[] adTypes) {
        List<Ad> ads = new ArrayList<>();
        for (Ad ad : mAds) {
            if (adTypes != null) {
                for (AdType type : adTypes) {
                    if (ad.isType(type)) {
                        ads.add(ad);
                        // Stops at the first matching type, so an ad matching several requested
                        // types is added once. For example, types [A, B] and an ad of both types
                        // give one entry.
                        break;
                    }
                }
            }
        }
        return ads;
    }

    /***********************************************************************************************
     * Loads all ads from the service in the background, saves them and hands them out. The next
     * refresh is scheduled every Config 507 seconds.
     **********************************************************************************************/
    private void refreshAds() {
        // Cancels any pending scheduled refresh so an early call does not leave two timers
        // running; the next one is scheduled only when this refresh finishes.
        mHandler.removeCallbacks(mRefreshRunnable);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Ad> ads = null;
                try {
                    ads = getAdsFromServer();
                    saveAdsToDB(ads);
                    // Reading the table back yields ads carrying their kept show times, and skips
                    // rows whose JSON does not parse.
                    ads = loadAdsFromDB();
                }
                catch (Exception e) {
                    // If the fetch itself throws, ads stays null.
                    Logger.e(mLogTag, "Error refreshing ads: " + e.getMessage());
                }

                final List<Ad> newAds = ads;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null means the fetch failed: the old list stays and no subscriber is
                        // called, but the next refresh is still scheduled.
                        if (newAds != null) {
                            mAds = newAds;
                            Logger.d(mLogTag, String.format("Ads updated, [%d] ads available", mAds.size()));
                            notifySubscribers();
                            CoreApplication.getInstance().localBroadcast(new Intent(ADS_UPDATED));
                        }
                        // Read on every cycle, so a config change applies to the next refresh;
                        // zero or less stops periodic refresh. For example, 300 schedules the next
                        // run in 300000 ms.
                        int refreshSec = Config.Instance.getConfigIntVal(507);
                        if (refreshSec > 0) {
                            // The long literal keeps the multiplication in long arithmetic, so a
                            // large second count cannot overflow int.
                            mHandler.postDelayed(mRefreshRunnable, refreshSec * 1000L);
                        }
                    }
                });
            }
        });
    }

    private void notifySubscribers() {
        // Iterates a copy of the entries, so a callback that registers or unregisters during
        // delivery cannot cause a ConcurrentModificationException.
        for (Map.Entry<Callback, AdDestination> entry : new ArrayList<>(mDestinationCallbacks.entrySet())) {
            entry.getKey().availableAds(getAdsForDestination(entry.getValue()));
        }
        for (Map.Entry<Callback, AdType[]> entry : new ArrayList<>(mTypeCallbacks.entrySet())) {
            entry.getKey().availableAds(getAdsForTypes(entry.getValue()));
        }
    }

    private List<Ad> getAdsFromServer() throws IOException {
        List<Ad> ads = new ArrayList<>();
        int pageSize = Config.Instance.getConfigIntVal(209);
        int page = 1;

        while (true) {
            // The app id is URL-encoded; String.valueOf turns a null config value into the text
            // null instead of throwing.
            String url = String.format("%s?appId=%s&page=%d&pageSize=%d", Config.Instance.getConfigStrVal(109),
                    URLEncoder.encode(String.valueOf(Config.Instance.getConfigStrVal(2)), "UTF-8"), page, pageSize);
            String response = httpRequest("GET", url, null);
            List<Ad> pageAds;
            try {
                // A body that Gson parses to null, such as an empty response, ends the paging
                // below.
                pageAds = mGson.fromJson(response, new TypeToken<List<Ad>>(){}.getType());
            }
            catch (JsonSyntaxException e) {
                throw new IOException("Invalid ad list: " + e.getMessage());
            }
            if (pageAds != null) {
                ads.addAll(pageAds);
            }
            // A page shorter than the page size (or no paging at all) is the last one.
            if (pageSize <= 0 || pageAds == null || pageAds.size() < pageSize) {
                break;
            }
            // For example, with pageSize 20 and pages of 20, 20 and 7 ads, pages 1 to 3 are
            // requested and 47 ads are returned. A full last page costs one more request, which
            // returns an empty page.
            page++;
        }
        Logger.d(mLogTag, String.format("Received [%d] ads from the server", ads.size()));
        return ads;
    }

    /**
     * Replaces the stored ads with the server's list, keeping the show times of ads already known.
     */
    private void saveAdsToDB(List<Ad> ads) {
        SQLiteDatabase db = getDB();
        // Show times are collected before the delete so they survive the rewrite.
        Map<Integer, long[]> showTimes = new HashMap<>();
        Cursor cursor = db.query(DatabaseManager.TABLE_NAME_ADS, new String[]{DatabaseManager.TABLE_ADS.AD_ID,
                DatabaseManager.TABLE_ADS.LAST_SHOW_DATE_MS, DatabaseManager.TABLE_ADS.NEXT_SHOW_DATE_MS},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                showTimes.put(cursor.getInt(0), new long[]{cursor.getLong(1), cursor.getLong(2)});
            }
        }
        finally {
            cursor.close();
        }

        // The delete and all inserts share one transaction; an exception before
        // setTransactionSuccessful rolls back to the old rows.
        db.beginTransaction();
        try {
            db.delete(DatabaseManager.TABLE_NAME_ADS, null, null);
            for (Ad ad : ads) {
                // A new id gets 0 for both times, while a known id keeps its stored pair. For
                // example, ad 7 stored with last 1000 and next 5000 is reinserted with those
                // values.
                long[] times = showTimes.get(ad.getId());
                ContentValues values = new ContentValues();
                values.put(DatabaseManager.TABLE_ADS.AD_ID, ad.getId());
                // Destinations and events are also stored comma-joined, but only the JSON and
                // show-time columns are read back in this class.
                values.put(DatabaseManager.TABLE_ADS.PAGES, ad.getDestinations() == null ? null : TextUtils.join(",", ad.getDestinations()));
                values.put(DatabaseManager.TABLE_ADS.EVENTS, ad.getEvents() == null ? null : TextUtils.join(",", ad.getEvents()));
                values.put(DatabaseManager.TABLE_ADS.STARTDATE, ad.getStartDate());
                values.put(DatabaseManager.TABLE_ADS.ENDDATE, ad.getEndDate());
                values.put(DatabaseManager.TABLE_ADS.MODIFIED_DATE, ad.getModifiedDate());
                values.put(DatabaseManager.TABLE_ADS.JSON, mGson.toJson(ad));
                values.put(DatabaseManager.TABLE_ADS.REC_STATUS, DatabaseManager.DB_REC_STATUS.ready.toString());
                values.put(DatabaseManager.TABLE_ADS.LAST_SHOW_DATE_MS, times == null ? 0 : times[0]);
                values.put(DatabaseManager.TABLE_ADS.NEXT_SHOW_DATE_MS, times == null ? 0 : times[1]);
                db.insert(DatabaseManager.TABLE_NAME_ADS, null, values);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    private List<Ad> loadAdsFromDB() {
        List<Ad> ads = new ArrayList<>();
        Cursor cursor = getDB().query(DatabaseManager.TABLE_NAME_ADS, new String[]{DatabaseManager.TABLE_ADS.JSON,
                DatabaseManager.TABLE_ADS.LAST_SHOW_DATE_MS, DatabaseManager.TABLE_ADS.NEXT_SHOW_DATE_MS},
                DatabaseManager.TABLE_ADS.REC_STATUS + " = ?", new String[]{DatabaseManager.DB_REC_STATUS.ready.toString()},
                null, null, DatabaseManager.TABLE_ADS.ID);
        try {
            while (cursor.moveToNext()) {
                try {
                    Ad ad = mGson.fromJson(cursor.getString(0), Ad.class);
                    if (ad != null) {
                        // Show times come from their own columns rather than the JSON, because
                        // saveAd updates only those columns.
                        ad.setLastShowTimestamp(cursor.getLong(1));
                        ad.setNextShowTimestamp(cursor.getLong(2));
                        ads.add(ad);
                    }
                }
                catch (JsonSyntaxException e) {
                    // An unparsable row is logged and skipped; the remaining rows still load.
                    Logger.e(mLogTag, "Invalid ad json in the database");
                }
            }
        }
        finally {
            cursor.close();
        }
        return ads;
    }

    /**
     * Posts every queued report to the reporting service; the sent ones are removed from the queue.
     */
    private void sendPendingReports() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Long> ids = new ArrayList<>();
                    List<AdReport> reports = new ArrayList<>();
                    Cursor cursor = getDB().query(DatabaseManager.TABLE_NAME_AD_REPORTS,
                            new String[]{DatabaseManager.TABLE_AD_REPORTS.ID, DatabaseManager.TABLE_AD_REPORTS.REPORT_DATA},
                            DatabaseManager.TABLE_AD_REPORTS.REC_STATUS + " = ?",
                            new String[]{DatabaseManager.DB_REC_STATUS.ready.toString()}, null, null,
                            DatabaseManager.TABLE_AD_REPORTS.ID);
                    try {
                        while (cursor.moveToNext()) {
                            ids.add(cursor.getLong(0));
                            reports.add(mGson.fromJson(cursor.getString(1), AdReport.class));
                        }
                    }
                    finally {
                        cursor.close();
                    }

                    if (!reports.isEmpty()) {
                        // All queued reports go in a single POST as a JSON array. A non-2xx status
                        // throws before the deletes, so the rows are kept and sent again on the
                        // next flush.
                        httpRequest("POST", Config.Instance.getConfigStrVal(110), mGson.toJson(reports));
                        for (Long id : ids) {
                            // Only the ids read in this pass are deleted, so reports queued while
                            // the POST was in flight remain for the next flush.
                            getDB().delete(DatabaseManager.TABLE_NAME_AD_REPORTS,
                                    DatabaseManager.TABLE_AD_REPORTS.ID + " = ?", new String[]{String.valueOf(id)});
                        }
                        Logger.d(mLogTag, String.format("Sent [%d] ad reports", reports.size()));
                    }
                }
                catch (Exception e) {
                    Logger.e(mLogTag, "Error sending ad reports, kept for later: " + e.getMessage());
                }
            }
        });
    }

    private String httpRequest(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            // The 15 s connect and read timeouts cap how long one call holds the single worker,
            // which also delays every queued refresh and report flush.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Accept", "application/json");
            // A null body sends no request body; only a POST with a body gets the JSON content
            // type.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // Any status outside 200–299 becomes an IOException, so callers handle it like a
            // network failure.
            if (status < 200 || status >= 300) {
                throw new IOException(String.format("HTTP %d from %s", status, url));
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            finally {
                in.close();
            }
        }
        finally {
            conn.disconnect();
        }
    }

    private SQLiteDatabase getDB() {
        // Fetched on each use, from both the main thread and the worker.
        return DatabaseManager.getWritableDatabase(CoreApplication.getInstance());
    }

    /**
     * One ad activity report as queued and sent to the reporting service.
     */
    private static class AdReport {
        int adId;
        String action;
        String event;
        String destination;
        String position;
        long timestamp;
        String appId;
    }
}

/*
 * Counts clicks and exposures per ad per local day in an in-memory map and uploads them to the ad
 * server. record finds the day's row by ad id and date, creating it with zero counts on first use,
 * then increments the click or exposure count. Each exposure also schedules the upload job. flush
 * snapshots every row under the lock and posts them as JSON. On HTTP 200 it subtracts the sent
 * counts from the live rows, so events recorded during the upload survive, and drops rows that
 * reach zero.
 */
package com.transsion.advertisement.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.transsion.advertisement.AdError;
import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.TokenStore;
import com.transsion.advertisement.executor.MainExecutor;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.service.UploadStatisticService;
import com.transsion.supernet.core.HttpRequest;
import com.transsion.supernet.core.HttpResponse;
import com.transsion.task.ErrorListener;
import com.transsion.task.Task;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class AdStatsManager {

    private static final String STATISTICS_PATH = "/ad/statistics";

    private TokenStore dataStore;

    /**
     * Created eagerly when the class loads; the token store is taken only if AdManager has a
     * context by then.
     */
    private static final AdStatsManager INSTANCE=new AdStatsManager();

    public static AdStatsManager getInstance() {
        return INSTANCE;
    }

    /**
     * One day in milliseconds, passed to the statistics job scheduler on every exposure.
     */
    private long uploadIntervalMillis = TimeUnit.DAYS.toMillis(1);

    public AdStatsManager(){
        if (AdManager.getInstance().getContext() != null) {
            dataStore = TokenStore.getInstance(AdManager.getInstance().getContext());
        }
    }

    /** adId-date -> that day's row of the ad: adId, date and a count per type. */
    private HashMap<String, Object> recodedKeys = new HashMap<>();

    public void record(Context context, String adId, int type) {
        String dateFormat = getCurrentDate();

        // The key joins the ad id and the local date, so the same ad starts a fresh row each day.
        String key = adId + "-" + dateFormat;

        // The first event of the day goes through insertRecord, which creates the zeroed row and
        // then counts the event; later events only increment.
        if(!recodedKeys.containsKey(key)){
            insertRecord(adId, type, dateFormat);
        }else{
            updateRecord(adId, type, dateFormat);
        }

        // type 2 is an exposure, 1 a click
        if(type == 2){
            UploadStatisticService.scheduleStatisticJob(context, this.uploadIntervalMillis);
        }
    }

    private synchronized void insertRecord(String adId, int type, String dateFormat){
        insertRow(adId, dateFormat);
        updateRecord(adId, type, dateFormat);
    }

    private synchronized void insertRow(String adId, String dateFormat){
        HashMap<String, Object> row = new HashMap<>();
        row.put("adId", adId);
        row.put("date", dateFormat);
        row.put(countName(1), 0);
        row.put(countName(2), 0);
        recodedKeys.put(adId + "-" + dateFormat, row);
    }

    @SuppressWarnings("unchecked")
    private synchronized void updateRecord(String adId, int type, String dateFormat){
        Map<String, Object> row = (Map<String, Object>) recodedKeys.get(adId + "-" + dateFormat);
        // Counts are boxed Integers; for example, a first exposure on a fresh row turns its
        // exposure count from 0 into 1.
        row.put(countName(type), (Integer) row.get(countName(type)) + 1);
    }

    private static String countName(int type) {
        // Any type other than 2 is counted as a click.
        return type == 2 ? "exposure" : "click";
    }

    /** Gives an ad whose data arrived its row for the day, counting nothing. */
    public synchronized void addDayRow(String adId) {
        String dateFormat = getCurrentDate();
        if (!recodedKeys.containsKey(adId + "-" + dateFormat)) {
            insertRow(adId, dateFormat);
        }
    }

    /**
     * Sends the kept rows to the ad server on a worker thread. The counts the server accepts are
     * taken off the kept ones; after a failed send all stay for the next run.
     */
    @SuppressWarnings("unchecked")
    public void flush(){
        // Each row is copied so the sent counts stay fixed while the live rows keep changing
        // during the upload.
        final HashMap<String, Map<String, Object>> sent = new HashMap<>();
        synchronized (this) {
            for (Map.Entry<String, Object> entry : recodedKeys.entrySet()) {
                sent.put(entry.getKey(), new HashMap<>((Map<String, Object>) entry.getValue()));
            }
        }
        // With no rows, no request is sent.
        if (sent.isEmpty()) {
            return;
        }
        Task.of(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The token header comes from dataStore, and the body is a JSON array of the
                // copied row maps.
                HttpRequest request = new HttpRequest.Builder()
                        .setUrl(STATISTICS_PATH)
                        .addHeader("token", dataStore.getToken())
                        .setBody(new Gson().toJson(sent.values()), "application/json")
                        .setTimeout("1000")
                        .build();
                HttpResponse response = AdManager.getInstance().getAdClient().post(request).execute();
                String body = dataStore.handleResponse(response);
                // A non-200 status throws, so removeSent is skipped and the error listener only
                // logs, which leaves every row in place.
                if (response.code != HttpURLConnection.HTTP_OK) {
                    throw AdError.errorResponse(body);
                }
                removeSent(sent);
                return null;
            }
        }).executeOn(MainExecutor.create()).addErrorListener(new ErrorListener() {
            @Override
            public void onError(Throwable t) {
                AdLog.logError("statistics upload failed, kept for the next run", t);
            }
        }).submit();
    }

    @SuppressWarnings("unchecked")
    private synchronized void removeSent(Map<String, Map<String, Object>> sent) {
        // Example: a row had 3 clicks when it was copied and 2 more arrived during the upload, so
        // 5 - 3 = 2 clicks stay. A row with no clicks or exposures left, including a zero row
        // added by addDayRow, is removed.
        for (Map.Entry<String, Map<String, Object>> entry : sent.entrySet()) {
            Map<String, Object> row = (Map<String, Object>) recodedKeys.get(entry.getKey());
            int left = 0;
            for (int type = 1; type <= 2; type++) {
                int count = (Integer) row.get(countName(type)) - (Integer) entry.getValue().get(countName(type));
                row.put(countName(type), count);
                left += count;
            }
            if (left == 0) {
                recodedKeys.remove(entry.getKey());
            }
        }
    }

    private String getCurrentDate() {
        // The date uses the device's default time zone and locale in yyyy-MM-dd form, so a new day
        // begins at local midnight.
        String dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));

        AdLog.logMessage("dateFormat = " + dateFormat);

        return dateFormat;
    }
}

package com.transsion.advertisement.presenter;

import android.content.Context;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.TokenStore;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.service.UploadStatisticService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide holder that counts ad events per ad and per day, and schedules the statistics
 * upload.
 */
public class AdStatsManager {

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
     * Interval handed to the upload job: one day, i.e. 86,400,000 ms.
     */
    private long uploadIntervalMillis = TimeUnit.DAYS.toMillis(1);

    public AdStatsManager(){
        if (AdManager.getInstance().getContext() != null) {
            dataStore = TokenStore.getInstance(AdManager.getInstance().getContext());
        }
    }

    private HashMap<String, Object> recodedKeys = new HashMap<>();

    public void record(Context context, String adId, int type) {
        String dateFormat = getCurrentDate();

        // One key per ad per day; the same ad id on the next day gives a new key.
        String key = adId + "-" + dateFormat;

        if(!recodedKeys.containsKey(key)){
            insertRecord(adId, type, dateFormat);
        }else{
            updateRecord(adId, type, dateFormat);
        }

        // type 2 is an exposure, 1 a click
        if(type == 2){
            // Only exposures schedule the upload job; clicks are just recorded.
            UploadStatisticService.scheduleStatisticJob(context, this.uploadIntervalMillis);
        }
    }

    private synchronized void insertRecord(String adId, int type, String dateFormat){
    }

    private synchronized void updateRecord(String adId, int type, String dateFormat){
    }

    public void recordClick(String adId) {
    }

    public void flush(){

    }

    private String getCurrentDate() {
        // Uses the device's default locale and time zone, so the day changes at local midnight.
        String dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));

        AdLog.logMessage("dateFormat = " + dateFormat);

        return dateFormat;
    }
}

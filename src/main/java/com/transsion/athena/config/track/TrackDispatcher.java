/*
 * Coordinates tracked events, the per-tid store and the network. save routes each track either to
 * an immediate send or to on-disk accumulation, depending on whether its JSON uses accumulation
 * markers. requestConfig fetches per-prefix and global configuration within a daily retry budget.
 * requestUpload walks enabled states with a TidUploadCallback. All paths share one JsonEvent built
 * over one UploadSender, whose category and priority are set before each use.
 */
package com.transsion.athena.config.track;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.config.Config;
import com.transsion.athena.config.JsonEvent;
import com.transsion.athena.config.PrefixFilter;
import com.transsion.athena.config.storage.UploadSender;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.config.ConfigSettings;
import com.transsion.athena.entry.config.TrackState;
import com.transsion.athena.entry.config.TrackStore;
import com.transsion.athena.util.NetworkUtils;
import com.transsion.core.CoreManager;
import com.transsion.core.device.DeviceInfo;

import org.json.JSONObject;

public class TrackDispatcher {

    private static final String TAG = "com.transsion.athena.d.a.c";
    private ConfigSettings config = ConfigSettings.getInstance();

    TrackStore store = TrackStore.getInstance();
    EventRecorder recorder = new EventRecorder();
    private UploadSender uploader = new UploadSender(CoreManager.getContext());
    JsonEvent sender = new JsonEvent(uploader);


    public final void save(Track track) {
        // A negative effective push duration rejects the track, which is marked with flag -1.
        long inter = store.getEffectivePushDuration(track.getTid());

        sender.setCategory(track.getTid());
        sender.setPriority(store.getOrCreate(track.getTid()).getConfig().getStreamFlag());
        if (inter >= 0) {
            String jsonData = track.getJsonData();

            // Plain JSON is sent now with flag 0. "&add", "&append" or a nested object (":{")
            // needs merging with stored data, so the track is saved with flag 1 for a later
            // upload.
            if (!jsonData.contains("&add") && !jsonData.contains("&append") && !jsonData.contains(":{")) {
                track.setFlag(0);
                store.setDataFlag(track.getTid(), 0);
                recorder.sendTrack(sender, track);
            } else {
                track.setFlag(1);
                store.setDataFlag(track.getTid(), 1);
                NetworkUtils.logger.info("SaveData succeed  tid:" + track.getTid());
                EventRecorder.saveTrack(track);
            }

        } else {
            track.setFlag(-1);
            NetworkUtils.logger.warn(  "SaveData error tid:" + track.getTid());
        }
    }


    public final void requestConfig() {
        ConfigSettings ds = ConfigSettings.getInstance();
        long startTime = System.currentTimeMillis() - ds.getFirstTime();
        boolean startPush = true;

        // After more than a day (86,400,000 ms) the window restarts with zero retries. Within a
        // window the count grows by one per call. For example, a count of 64 becomes 65 and still
        // proceeds, and the next call stops.
        if (startTime > (1000 * 60 * 60 * 24)) {
            ds.setRetryTimes(0);
            ds.setFirstTime(System.currentTimeMillis());
        }else if (ds.getRetryTimes() > 64) {
            NetworkUtils.logger.info("Stop request config, because times is more than 64");
            startPush = false;
        } else {
            ds.setRetryTimes(ds.getRetryTimes() + 1);
            NetworkUtils.logger.info(  "config request time " + ds.getRetryTimes());
        }
        if (!startPush) {
            return;
        }

        // Each prefix's start config is fetched and applied only while the network is up.
        // buildPushJson gives null below 10 or on error, and that null is still passed to
        // applyServerConfig.
        for (int i : PrefixFilter.getPrefixes()) {
            if (NetworkUtils.checkNetworkStatus(CoreManager.getContext())) {
                String json = buildPushJson(i);
                NetworkUtils.logger.info("get Push Json:" + json + " tid:" + i);
                NetworkUtils.logger.json(json);
                store.applyServerConfig(json);
            }
        }

        if (NetworkUtils.checkNetworkStatus(CoreManager.getContext())) {
            String json = NetworkUtils.httpPost(Config.getUploadUrl(), "");
            NetworkUtils.logger.json(json);
            // The last push time is updated only on a non-empty reply, but the reply is applied
            // either way.
            if (!TextUtils.isEmpty(json)) {
                config.setLastPushTime(System.currentTimeMillis());
            }
            config.applyServerConfig(json);
        }

    }


    public final void requestUpload(int tid) {
        if (!NetworkUtils.checkNetworkStatus(CoreManager.getContext())) {
            return;
        }

        // A false result only logs; the method returns either way.
        if (!store.dispatchEnabled(new TidUploadCallback(this, tid))) {
            NetworkUtils.logger.info(  "If there is no matching value, insist that your tid exists in the cloud");
            return;
        }
    }

    private static String buildPushJson(int tid) {
        if (tid < 10) {
            return null;
        }
        String str = String.valueOf(tid);
        // For example, tid 12345678 gives sname "1234".
        String sname = str.substring(0, 4);  // 取前4位

        try {
            final JSONObject params = new JSONObject();
            params.put("sname", sname);
            params.put("appver", com.transsion.core.util.AppUtils.getVersionCode() + "");
            params.put("model", android.os.Build.MODEL);
            params.put("brand", android.os.Build.BRAND);
            params.put("anver", android.os.Build.VERSION.RELEASE);
            params.put("apppkg", com.transsion.core.util.AppUtils.getPkgName());
            params.put("gaid", DeviceInfo.getAdvertisingId());

            String url = Config.getStartUrl();
            String putString = NetworkUtils.httpPost(url, params.toString());
            return putString;
        } catch (Throwable ex) {
            NetworkUtils.logger.error(Log.getStackTraceString(ex));
        }
        return null;
    }

    public final TrackState getTrackState(int tid) {
        // Creates the state for this tid if none exists.
        return store.getOrCreate(tid);
    }

}

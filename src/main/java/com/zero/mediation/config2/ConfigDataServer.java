/*
 * Seeds the ad-response store from a bundled JSON asset whenever the store is found empty, and
 * checks again each time the network comes back. loadConfig reads the store state on a pool
 * thread. It then posts to the main thread, which either starts loadLocalConfig or clears the
 * in-flight flag. loadLocalConfig parses the asset on another pool thread, inserts every record,
 * and marks the store non-empty in preferences. The shared isLoading flag is set before any
 * background work and cleared at one of two exits, so overlapping triggers from start and the
 * network listener are dropped.
 */
package com.zero.mediation.config2;

import android.os.Handler;
import android.os.Looper;

import com.transsion.core.CoreManager;
import com.transsion.core.pool.ThreadPoolManager;
import com.transsion.http.util.IOUtil;
import com.transsion.json.JsonUtil;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.db.ResponseBodyDaoProxy;
import com.zero.mediation.receive.NetworkBroadcastReceive;
import com.transsion.core.util.NetworkUtils;
import com.zero.mediation.util.SystemUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class ConfigDataServer {
    private static final String TAG = "ConfigDataServer";
    private static ConfigDataServer instance;
    /**
     * Set on entering loadConfig and cleared either in the main-thread callback (store has data)
     * or in loadLocalConfig's finally block (asset load finished or failed).
     */
    private boolean isLoading = false;
    private ConfigDataServer() {
    }

    /**
     * The second null check inside the lock stops two callers that both saw null from each
     * building an instance.
     */
    public static ConfigDataServer getInstance() {
        if (instance == null) {
            synchronized (ConfigDataServer.class) {
                if (instance == null) {
                    instance = new ConfigDataServer();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the listener before the first check, so a later reconnect re-runs loadConfig even
     * if this first pass finds data.
     */
    public void start() {
        NetworkBroadcastReceive.register(CoreManager.getContext(), networkListener);
        loadConfig();
    }

    private void loadConfig() {
        // Drops the call while a previous check or asset load is still running.
        if (isLoading) return;
        isLoading = true;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean timeReach = isUpdateDue();
                final boolean emptyData = isLocalDataEmpty();
                AdLogUtil.Log().d(TAG, "emptyData:" + emptyData + ",timeReach:" + timeReach);
                // The decision is posted to the main looper, so loadLocalConfig is started, or the
                // flag released, from the main thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        NetworkUtils.isNetworkAvailable();
                        // Only an empty store pulls in the asset; otherwise the flag must be
                        // released here, because no loadLocalConfig finally block will run.
                        if (emptyData) loadLocalConfig();
                        else isLoading = false;
                    }
                });
            }
        });
    }

    private boolean isLocalDataEmpty() {
        // Once initialized, the stored flag is used instead of querying the database
        if (SystemUtil.initialized) {
            // Defaults to true when the key was never written, so a first run falls through to
            // loading the asset.
            return SpUtil.getInstance().getBoolean("empty_data", true);
        }
        List<ResponseBody> responseBodyList = ResponseBodyDaoProxy.getInstance().getAll();
        // A null list and an empty list from the DAO both count as empty.
        if (responseBodyList != null && !responseBodyList.isEmpty()) return false;
        return true;
    }

    private boolean isUpdateDue() {
        // Cycle is in hours, default 24; update_time defaults to 0, so with nothing stored any
        // current time is past due.
        int cycle = SpUtil.getInstance().getInt("update_cycle", 24);
        long updateTime = SpUtil.getInstance().getLong("update_time", 0);
        // Math.abs makes a clock set behind the stored time still count as elapsed distance.
        long diff = Math.abs(System.currentTimeMillis() - updateTime);
        // The 60L forces long arithmetic; e.g. 24 hours gives 86,400,000 ms, and large cycles
        // cannot overflow int.
        long overTime = cycle * 60L * 60 * 1000;
        boolean timeReach = false;
        // Strictly greater: exactly one cycle elapsed is not yet due.
        if (diff > overTime) {
            timeReach = true;
        }
        return timeReach;
    }

    private void loadLocalConfig() {
        AdLogUtil.Log().d(TAG, "start load local config data ...");
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InputStream fis = null;
                BufferedReader bufferedReader = null;
                try {
                    // A missing asset throws here and ends in the catch block with nothing
                    // inserted.
                    fis = CoreManager.getContext().getAssets().open("ssp_mediation.json");
                    bufferedReader = new BufferedReader(new InputStreamReader(fis));
                    String line;
                    StringBuilder builder = new StringBuilder();
                    // readLine strips line breaks, so lines are joined with no separator, which
                    // JSON accepts between tokens.
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                    String strConfig = builder.toString();
                    // An empty asset skips parsing and leaves the empty_data preference untouched.
                    if (builder.toString().length() > 0) {
                        JSONArray jsonArray = new JSONArray(strConfig);
                        ArrayList<ResponseBody> responseBodies = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String jsonStr = jsonArray.getJSONObject(i).toString();
                            ResponseBody responseBody = JsonUtil.fromJson(jsonStr, ResponseBody.class);
                            responseBodies.add(responseBody);
                        }
                        if (responseBodies != null && responseBodies.size() > 0) {
                            for (ResponseBody r : responseBodies) {
                                // Each record gets a fresh rid built from a random UUID plus its
                                // slot id, with offdur reset to 0, and is inserted one at a time.
                                r.setRid(UUID.randomUUID().toString() + "_" + r.getSlotid());
                                r.setOffdur(0);
                                ResponseBodyDaoProxy.getInstance().insertAll(r);
                            }
                            // The flag is written only in the initialized state, matching
                            // isLocalDataEmpty, which reads the preference only then.
                            if (SystemUtil.initialized) {
                                SpUtil.getInstance().putBoolean("empty_data", false);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure, including malformed JSON, lands here; records inserted before
                    // the failure stay stored.
                    AdLogUtil.Log().e(TAG, "no ssp mediation config file");
                    AdLogUtil.Log().e(TAG, "exception:" + e.getMessage());
                } finally {
                    IOUtil.closeQuietly(fis);
                    // Clearing the flag in finally keeps a failed load from blocking later checks.
                    isLoading = false;
                }
            }
        });
    }

    private NetworkBroadcastReceive.OnNetworkChangeListener networkListener = new NetworkBroadcastReceive.OnNetworkChangeListener() {
        @Override
        public void onChange(boolean isOn) {
            // Only a change to connected triggers a check; losing the connection is ignored.
            if (isOn) loadConfig();
        }
    };
}

/*
 * Acts as a singleton registry of per-tid TrackState entries, split into tidConfigs, which come
 * from server configuration or initTids, and generalConfigs, which getOrCreate adds for tids the
 * server has not configured. The registry is stored as encrypted JSON in app.cfg with "gen" and
 * "tfg" arrays and is rewritten by save after each mutation. Callers apply server JSON with
 * applyServerConfig, then use checkPostTime, getEffectivePushDuration and isCountLimitReached to
 * decide whether a tid should upload. They report results through setDataFlag and resetPushState
 * and get per-tid encryption from getCipher, which draws key bytes from ConfigSettings.passwords
 * or Config.pendingPayloads.
 */
package com.transsion.athena.entry.config;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.cache.AesCipher;
import com.transsion.athena.cache.FileCrypto;
import com.transsion.athena.config.Config;
import com.transsion.athena.config.track.ResultCallback;
import com.transsion.athena.util.NetworkUtils;
import com.transsion.core.CoreManager;
import com.transsion.core.device.DeviceInfo;
import com.transsion.track.AthenaTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackStore {
    public static final String TAG = "com.transsion.athena.entry.b.a";
    private static TrackStore instance;
    /**
     * Only these entries are visited by dispatchEnabled and resetPushState; getOrCreate and
     * setDataFlag search this list before generalConfigs.
     */
    public List<TrackState> tidConfigs = new ArrayList<>();
    public List<TrackState> generalConfigs = new ArrayList<>();

    private TrackStore() {
    }

    /**
     * Uses the same channel directory as ConfigSettings but a separate file.
     */
    private static String getConfigPath() {
        String path = CoreManager.getContext().getFilesDir() +
                File.separator + Config.channel + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + "app.cfg";
    }

    public static TrackStore getInstance() {
        if (instance == null) {
            String data = FileCrypto.readDecrypted(new File(getConfigPath()));
            if (!TextUtils.isEmpty(data)) {
                try {
                    instance = new TrackStore();
                    // load swallows its own parse errors, so a corrupt file yields an instance
                    // holding whatever lists were parsed, and the default tids below are not
                    // added.
                    instance.load(data);
                    if (instance.tidConfigs.size() > 0) {
                        // The global session interval is taken from the last entry of the loaded
                        // tid list.
                        Config.setSessionInterval(instance.tidConfigs.get(instance.tidConfigs.size() - 1).getConfig().getSessionTime());
                    }
                } catch (Exception e) {
                    NetworkUtils.logger.f(Log.getStackTraceString(e));
                }
            }
            // With no readable file, tids 0 to 10 are created with push duration 0, so
            // checkPostTime reports them as due right away.
            if (instance == null) {
                instance = new TrackStore();
                instance.initTids(0);
            }
        }
        return instance;
    }


    /**
     * @param tid
     * @return 1表示 需要立即上报数据  2表示 不满足条件不上报数据 因为推送时间未到  -1表示 推送时间或间隔无效
     */
    public int checkPostTime(int tid) {
        // getOrCreate registers an unknown tid in generalConfigs as a side effect of this check.
        long pushTime = getOrCreate(tid).getConfig().getPushTime();
        long pushDuration = getOrCreate(tid).getConfig().getPushDuration();

        NetworkUtils.logger.e("tid config tid:" + tid + " " + getOrCreate(tid).getConfig().toString());
        NetworkUtils.logger.e("currentTime:" + System.currentTimeMillis() + " pushTime:" + pushTime + " pushDuration:" + pushDuration
                + " should to post data, out of Time is " + (System.currentTimeMillis() - pushTime >= pushDuration));


        // With pushTime 1,000,000, duration 600,000 and now 1,500,000, the elapsed 500,000 is
        // below the duration, so the result is 2; from 1,600,000 on it is 1.
        if (pushTime != -1 && pushDuration != -1) {
            if (System.currentTimeMillis() - pushTime >= pushDuration) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return -1;
        }
    }


    /**
     * @param tid
     * @return 推送的个数是否超过了限制的个数
     */
    public boolean isCountLimitReached(int tid) {
        TrackConfig config = getOrCreate(tid).getConfig();
        // A limit of 0 (the default, or "num" 0 from the server) means no limit; with num 5, the
        // limit is reached after the fifth setDataFlag call since the last reset.
        if (config.getMinInterval() == 0) {
            return false;
        } else {
            return config.getMinInterval() <= config.getPushCount();
        }
    }


    /**
     * Invokes the callback only for tidConfigs entries whose tid Config allows and whose data flag
     * was set after the last resetPushState; generalConfigs entries are not dispatched. The result
     * is always true.
     */
    public synchronized boolean dispatchEnabled(ResultCallback callback) {
        for (TrackState state : tidConfigs) {
            if (Config.isEventAllowed(state.getTid())) {
                if (state.getConfig().getDataFlag() != -1) {
                    callback.onResult(state);
                }
            }
        }
        return true;
    }


    /**
     * 返回推送间隔，若本地哈希不在配置范围内则返回 -1
     */
    public long getEffectivePushDuration(int tid) {
        TrackState state = getOrCreate(tid);

        long duration = state.getConfig().getPushDuration();
        int urHash = state.getConfig().getUrHash();

        long localTimeSlotHash = NetworkUtils.getTimeSlot();//local
        // Non-negative hash codes map to 0 to 99, which is compared inclusively with gMin..gMax.
        int gHash = Math.abs(DeviceInfo.getAdvertisingId().hashCode()) % 100;//local

        NetworkUtils.logger.e("local Hash: " + localTimeSlotHash + "  config urHash: " + urHash);
        NetworkUtils.logger.e(String.format(Locale.ENGLISH, "Local gaidHash = %s config gHash (%d, %d)", gHash, state.getConfig().getGMin(), state.getConfig().getGMax()));

        // Either test disables the tid: with gMin 0, gMax 50 and a device hash of 73, the result
        // is -1 even when the time slot is within urHash.
        if (localTimeSlotHash > urHash || (gHash < state.getConfig().getGMin() || gHash > state.getConfig().getGMax())) {
            duration = -1;
            NetworkUtils.logger.e("Because of the hash, Ignore this point true");
        }
        return duration;
    }


    public int getNetworkFlag(int tid) {
        return getOrCreate(tid).getConfig().getNetworkFlag();
    }


    public void setDataFlag(int tid, int dataFlag) {
        // Creates no entry: an unknown tid is reported to Config's logger as event 204 and nothing
        // changes. Otherwise the flag is set and the push count goes up by one. The file is saved
        // in both cases.
        TrackState trackState = findTid(tid);
        if (trackState == null) {
            trackState = findGeneralTid(tid);
        }
        if (trackState != null) {
            trackState.getConfig().setDataFlag(dataFlag);
            trackState.getConfig().incrementPushCount();
        } else {
            Config.getLogger().onEvent(tid, 204, "tid:" + tid);
        }
        save();
    }


    /**
     * Resets only tidConfigs entries, looking the argument up as a tid. The data flag goes back to
     * -1 so dispatchEnabled skips it, the push time becomes now so checkPostTime restarts its
     * window, and the count is cleared for isCountLimitReached.
     */
    public void resetPushState(int channel) {
        TrackState state = findTid(channel);
        if (state != null) {
            state.getConfig().setDataFlag(-1);
            state.getConfig().setPushTime(System.currentTimeMillis());
            state.getConfig().setPushCount(0);
        }
        save();
    }

    /**
     * Linear search returning the first match; the long argument is compared with the int tid
     * after widening.
     */
    public synchronized TrackState findTid(long tid) {
        for (TrackState state : tidConfigs) {
            if (state.getTid() == tid) {
                return state;
            }
        }
        return null;
    }

    private synchronized TrackState findGeneralTid(long tid) {
        for (TrackState state : generalConfigs) {
            if (state.getTid() == tid) {
                return state;
            }
        }
        return null;
    }

    /**
     * Matches on the first four decimal digits of the argument, or on all of them if it is
     * shorter. For 123456 it searches for "1234" and returns the first tidConfigs entry whose tid
     * starts with that text, such as 1234 or 12340; for 12 it returns 12 or 120, whichever comes
     * first in list order.
     */
    public synchronized TrackState findByPrefix(long tid) {
        String start = String.valueOf(tid);
        if (start.length() > 4) {
            start = start.substring(0, 4);
        }
        for (TrackState state : tidConfigs) {
            if (("" + state.getTid()).startsWith(start)) {
                return state;
            }
        }
        return null;
    }


    /**
     * Never returns null. An unknown tid gets default settings (a 10-minute window, urHash 100,
     * stream flag 1, network flag 0) and is added to generalConfigs, but the new entry is not
     * saved here.
     */
    public TrackState getOrCreate(int tid) {
        TrackState trackState = findTid(tid);
        if (trackState == null) {
            trackState = findGeneralTid(tid);
            if (trackState == null) {
                TrackConfig config = new TrackConfig();
                config.setPushDuration(600000);
                config.setUrHash(100);
                config.setStreamFlag(1);
                config.setNetworkFlag(0);
                trackState = new TrackState(tid, config);
                generalConfigs.add(trackState);
            }

        }
        return trackState;
    }


    /**
     * Keys are read in order with throwing getters, and the failure is swallowed, so a missing key
     * leaves that field and every later one at its default. Because "pi" is read first, a record
     * without it keeps index -1 and tid 0.
     */
    private static TrackState fromJson(JSONObject json) {

        TrackState trackState = new TrackState();
        try {
            trackState.setPasswordIndex(json.getInt("pi"));
            trackState.setTid(json.getInt("tid"));
            JSONObject configJSON = json.getJSONObject("cfg");
            TrackConfig config = trackState.getConfig();
            config.setPushCount(configJSON.getInt("ci"));
            config.setDataFlag(configJSON.getInt("df"));
            config.setElFlag(configJSON.getInt("el"));
            config.setGMax(configJSON.getInt("gmax"));
            config.setGMin(configJSON.getInt("gmin"));
            config.setMinInterval(configJSON.getInt("mi"));
            config.setNetworkFlag(configJSON.getInt("nf"));
            config.setPushDuration(configJSON.getLong("pd"));
            config.setPushTime(configJSON.getLong("pt"));
            config.setSessionTime(configJSON.getLong("se"));
            config.setStreamFlag(configJSON.getInt("sf"));
            config.setEnMax(configJSON.getInt("unmax"));
            config.setEnMin(configJSON.getInt("unmin"));
            config.setUrHash(configJSON.getInt("urhash"));
        } catch (Exception ignored) {

        }
        return trackState;
    }

    /**
     * "gen" is parsed before "tfg". If "tfg" is missing, the general entries stay loaded and
     * tidConfigs keeps its earlier contents, which for a fresh instance means empty.
     */
    private void load(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);

                JSONArray generalConfigArr = jsonObject.getJSONArray("gen");
                generalConfigs.clear();
                for (int i = 0; i < generalConfigArr.length(); i++) {
                    generalConfigs.add(fromJson(generalConfigArr.getJSONObject(i)));
                }

                JSONArray tfgConfigArr = jsonObject.getJSONArray("tfg");
                tidConfigs.clear();
                for (int i = 0; i < tfgConfigArr.length(); i++) {
                    tidConfigs.add(fromJson(tfgConfigArr.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            NetworkUtils.logger.f(Log.getStackTraceString(e));
        }
    }

    /**
     * Writes the password index but not the cipher, so getCipher can rebuild the same key after a
     * restart; the keys must match fromJson.
     */
    private static JSONObject toJson(TrackState trackState) {

        JSONObject trackStateJson = new JSONObject();
        try {


            trackStateJson.put("pi", trackState.getPasswordIndex());
            trackStateJson.put("tid", trackState.getTid());

            JSONObject configJSON = new JSONObject();
            configJSON.put("ci", trackState.getConfig().getPushCount());
            configJSON.put("df", trackState.getConfig().getDataFlag());
            configJSON.put("el", trackState.getConfig().getElFlag());
            configJSON.put("gmax", trackState.getConfig().getGMax());
            configJSON.put("gmin", trackState.getConfig().getGMin());
            configJSON.put("mi", trackState.getConfig().getMinInterval());
            configJSON.put("nf", trackState.getConfig().getNetworkFlag());
            configJSON.put("pd", trackState.getConfig().getPushDuration());
            configJSON.put("pt", trackState.getConfig().getPushTime());
            configJSON.put("se", trackState.getConfig().getSessionTime());
            configJSON.put("sf", trackState.getConfig().getStreamFlag());


            configJSON.put("unmax", trackState.getConfig().getEnMax());
            configJSON.put("unmin", trackState.getConfig().getEnMin());

            configJSON.put("urhash", trackState.getConfig().getUrHash());


            trackStateJson.put("cfg", configJSON);
        } catch (Exception ignored) {

        }
        return trackStateJson;
    }


    /**
     * On failure it returns the empty string, which save passes to FileCrypto.saveEncrypted.
     */
    private String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();

            JSONArray generalConfigArr = new JSONArray();
            for (TrackState trackState : generalConfigs) {
                generalConfigArr.put(toJson(trackState));
            }
            jsonObject.put("gen", generalConfigArr);


            JSONArray tfgConfigArr = new JSONArray();
            for (TrackState trackState : tidConfigs) {
                tfgConfigArr.put(toJson(trackState));
            }
            jsonObject.put("tfg", tfgConfigArr);

            return jsonObject.toString();
        } catch (Exception ignored) {
        }
        return "";
    }


    private void save() {
        FileCrypto.saveEncrypted(getConfigPath(), toJsonString());
    }


    public synchronized void applyServerConfig(String json) {


        try {
            if (TextUtils.isEmpty(json)) return;

            boolean allDisable = true;

            JSONObject configJSON = new JSONObject(json);
            Iterator<String> keys = configJSON.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each top-level key is a decimal tid; a non-numeric key throws and ends the loop
                // for the remaining keys, while save and flushIfOnline below still run.
                int tid = Integer.parseInt(key);
                TrackState trackState = findTid(tid);
                // A tid seen for the first time moves into tidConfigs, inheriting the key index
                // and data flag of a generalConfigs entry with the same tid so it keeps the same
                // key. The general entry stays in place, but findTid now takes precedence.
                if (trackState == null) {
                    trackState = new TrackState();
                    trackState.setTid(tid);
                    TrackState generalState = findGeneralTid(tid);
                    if (generalState != null) {
                        trackState.setPasswordIndex(generalState.getPasswordIndex());
                        trackState.getConfig().setDataFlag(generalState.getConfig().getDataFlag());
                    }


                    tidConfigs.add(trackState);
                }

                JSONObject tidConfigJSON = configJSON.getJSONObject(key);

                // "cv", "ur", "iw" and "ct" are required, and a missing one aborts processing. The
                // other fields are optional and leave current values unchanged when absent.
                int cv = tidConfigJSON.getInt("cv");
                int ur = tidConfigJSON.getInt("ur");


                if (tidConfigJSON.has("gmin")) {
                    int gmin = tidConfigJSON.getInt("gmin");
                    trackState.getConfig().setGMin(gmin);
                }

                if (tidConfigJSON.has("gmax")) {
                    int gmax = tidConfigJSON.getInt("gmax");
                    trackState.getConfig().setGMax(gmax);
                }


                if (tidConfigJSON.has("enmin")) {
                    int enmin = tidConfigJSON.getInt("enmin");
                    trackState.getConfig().setEnMin(enmin);
                }

                if (tidConfigJSON.has("enmax")) {
                    int enmax = tidConfigJSON.getInt("enmax");
                    trackState.getConfig().setEnMax(enmax);
                }


                int iw = tidConfigJSON.getInt("iw");
                int ct = tidConfigJSON.getInt("ct");


                if (tidConfigJSON.has("num")) {
                    int num = tidConfigJSON.getInt("num");
                    trackState.getConfig().setMinInterval(num);
                }


                if (tidConfigJSON.has("s")) {
                    int sessionInterval = tidConfigJSON.getInt("s");
                    // Converts minutes to milliseconds: "s" 10 gives 600,000. The global Config
                    // interval follows the last tid that carries "s".
                    trackState.getConfig().setSessionTime(sessionInterval * 60000L);
                    Config.setSessionInterval(sessionInterval * 60000L);
                }

                if (tidConfigJSON.has("el")) {
                    int el = tidConfigJSON.getInt("el");
                    trackState.getConfig().setElFlag(el);
                }

                // "cv" is in minutes, so 30 becomes 1,800,000 ms, while -1 passes through
                // unchanged as the disabled marker that makes checkPostTime return -1.
                trackState.getConfig().setPushDuration(cv == -1 ? -1 : cv * 60000L);
                trackState.getConfig().setUrHash(ur);
                trackState.getConfig().setStreamFlag(ct);
                trackState.getConfig().setNetworkFlag(iw);

                if (cv != -1) {
                    allDisable = false;
                }
            }
            // When no key had a cv other than -1, which includes an empty object, initTids(-1)
            // disables tids 0 to 10 and creates any that are missing.
            if (allDisable) {
                initTids(-1);
            }
        } catch (Exception e) {
            NetworkUtils.logger.f(Log.getStackTraceString(e));
        }
        save();
        // Persists first, then calls AthenaTracker.flushIfOnline, even when parsing failed.
        AthenaTracker.flushIfOnline();
    }


    /**
     * Covers tids 0 through 10 inclusive, eleven entries. Missing ones get default settings with
     * the given push duration; existing ones keep all settings except the duration, which is
     * overwritten.
     */
    private synchronized void initTids(long pushDuration) {
        for (int i = 0; i <= 10; i++) {
            TrackState state = findTid(i);
            if (state == null) {
                TrackConfig config = new TrackConfig();
                config.setPushDuration(pushDuration);
                config.setUrHash(100);
                config.setStreamFlag(1);
                config.setNetworkFlag(0);
                state = new TrackState(i, config);
                tidConfigs.add(state);
            } else {
                state.getConfig().setPushDuration(pushDuration);
            }
        }

        save();
    }


    /**
     * Clearing both the index and the cipher makes the next getCipher choose a fresh index;
     * getOrCreate may first register the tid in generalConfigs.
     */
    public void resetPassword(int tid) {
        TrackState state = getOrCreate(tid);
        state.setPasswordIndex(-1);
        state.setCipher(null);
        NetworkUtils.logger.e("Reset password of tid " + tid);
        save();
    }


    /**
     * The cipher is built lazily and cached on the state, and only its index is persisted.
     */
    public AesCipher getCipher(int tid) {
        TrackState state = getOrCreate(tid);

        if (state.getCipher() == null) {
            if (state.getPasswordIndex() == -1) {
                // 未分配密钥索引时按当前时间选取一个
                if (ConfigSettings.getInstance().passwords.size() > 0) {
                    // The index is the current time modulo the list size: 1,234,567 ms with three
                    // passwords gives 1,234,567 % 3 = 1. ConfigSettings.passwords is used when
                    // non-empty, otherwise Config.pendingPayloads.
                    state.setPasswordIndex((int) (System.currentTimeMillis() % ConfigSettings.getInstance().passwords.size()));
                } else {
                    state.setPasswordIndex((int) (System.currentTimeMillis() % Config.pendingPayloads.size()));
                }
                // Saved before the cipher is built, so the chosen index persists and later runs
                // use the same key.
                save();

                byte[] pwd = null;

                if (ConfigSettings.getInstance().passwords.size() > 0) {
                    pwd = ConfigSettings.getInstance().passwords.get(state.getPasswordIndex());
                } else {
                    pwd = Config.pendingPayloads.get(state.getPasswordIndex());
                }
                state.setCipher(new AesCipher(pwd));
            } else {
                if (state.getCipher() == null) {

                    byte[] pwd = null;

                    // A stored index, such as one loaded from app.cfg after a restart, is reused
                    // as is and must lie within whichever list is selected now.
                    if (ConfigSettings.getInstance().passwords.size() > 0) {
                        pwd = ConfigSettings.getInstance().passwords.get(state.getPasswordIndex());
                    } else {
                        pwd = Config.pendingPayloads.get(state.getPasswordIndex());
                    }
                    state.setCipher(new AesCipher(pwd));
                }
            }
        }

        return state.getCipher();
    }


}

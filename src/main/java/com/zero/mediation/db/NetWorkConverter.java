/*
 * Lets Room store a list of NetWork objects as one JSON array string and read it back into a list.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.TypeConverter;

import com.transsion.json.JsonUtil;
import com.zero.mediation.bean.NetWork;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NetWorkConverter implements Serializable {

    @TypeConverter
    public String fromNetWorkList(ArrayList<NetWork> networkList) {
        // Null maps to null, so the nullable column stays NULL; an empty list becomes "[]".
        if (networkList == null) return null;
        JSONArray jsonArray = new JSONArray();
        for (NetWork n : networkList) {
            // Each element is added as a JSON-encoded string, so the stored text is an array of
            // strings such as ["{...}"], not an array of objects.
            jsonArray.put(JsonUtil.toJson(n));
        }
        return jsonArray.toString();
    }

    @TypeConverter
    public ArrayList<NetWork> toNetWorkList(String condation) {
        if (condation == null) return null;
        try {
            JSONArray jsonArray = new JSONArray(condation);
            ArrayList<NetWork> networkList = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // toString on each string element gives back the encoded object, which JsonUtil
                // turns into a NetWork again.
                String jsonStr = jsonArray.get(i).toString();
                NetWork n = JsonUtil.fromJson(jsonStr, NetWork.class);
                networkList.add(n);
            }
            return networkList;
        } catch (JSONException e) {
            // Malformed text yields null instead of a partial list.
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Keeps one integer tag per placement ID in a private preferences file. saveTagFromResponse parses
 * the first "tag" header of a response and stores it, and getTag reads it back, returning 0 for
 * placements that have no saved tag.
 */
package com.transsion.advertisement;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.advertisement.util.AdLog;
import com.transsion.supernet.core.HttpResponse;

public class PlaceTagStore {
  private SharedPreferences prefs;
  public PlaceTagStore(Context context) {
    prefs = context.getSharedPreferences("tag_saver", Context.MODE_PRIVATE);
  }

  public void saveTagFromResponse(String placeId, HttpResponse response) {
    if (response.headers.containsKey("tag")){
      try {
        int responseTag = Integer.parseInt(response.headers.get("tag").get(0));
        saveTag(placeId, responseTag);
        AdLog.logMessage("placeId is : " + placeId + " response tag is : " + responseTag);
      }catch (NumberFormatException exception){
        AdLog.logWarning(exception.getMessage());
      }
    }
  }

  public int getTag(String placeId) {
    AdLog.logMessage("placeId is : " + placeId+ "the saved tag is : " + prefs.getInt(placeId, 0));
    return prefs.getInt(placeId, 0);
  }

  public void saveTag(String placeId, int tag){
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(placeId, tag);
    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // following getTag already sees the new value.
    editor.apply();
  }
}

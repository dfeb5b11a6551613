/*
 * Caches an auth token in preferences and fetches a new one from the ad server when none is
 * cached. getToken returns the cached value, or makes a blocking /token/init call through
 * AdManager's HTTP client, so AdManager.init must run first. handleResponse saves any token header
 * found on other replies. It drops the cached token when an error body reports code 1401 or 1402,
 * so the next getToken fetches again.
 */
package com.transsion.advertisement;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.advertisement.model.DataResponse;
import com.transsion.advertisement.util.AdLog;
import com.transsion.supernet.core.HttpRequest;
import com.transsion.supernet.core.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class TokenStore {
  private SharedPreferences prefs;
  private static TokenStore instance;

  /**
   * Creates the instance lazily from the application context, and later calls ignore their context
   * argument.
   */
  public static TokenStore getInstance(Context context) {
    if (instance == null) {
      synchronized (TokenStore.class) {
        if (instance == null) {
          instance = new TokenStore(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  private TokenStore(Context context) {
    prefs = context.getSharedPreferences("TokenConfig", Context.MODE_PRIVATE);
  }

  public String getToken() throws Exception {
    String token = getCachedToken();
    if (TextUtils.isEmpty(token)) {
      return fetchNewToken();
    }
    return token;
  }

  public String handleResponse(HttpResponse response) throws IOException {
    if (response.headers.containsKey("token")) {
      String token = response.getSecureHeader("token");
      if (!TextUtils.isEmpty(token)) {
        AdLog.logMessage("save token obtained from web");
        saveToken(token);
      }
    }
    String responseString = response.readBody();
    // Only 4xx and 5xx bodies are parsed. A body that is not a JSON object or has no code leaves
    // code at 0, which matches no case, so the token is kept.
    if (response.code >= 400) {
      int code = 0;
      try {
        JsonElement json = new JsonParser().parse(responseString);
        JsonObject obj = (JsonObject) json;
        code = obj.get("code").getAsInt();
      } catch (RuntimeException e) {
        AdLog.logMessage("error body has no readable code");
      }
      switch (code) {
        case 1401:
        case 1402:
          prefs.edit().remove("latest_cache_token").apply();
          break;
      }
    }
    return responseString;
  }

  /**
   * Runs the request synchronously and must stay off the main thread. A body code of 1401 or 1402
   * throws at once. Otherwise a 200 reply takes the token from the body's data and falls back to
   * the token header. Any null or empty result throws a code-4 AdError and saves nothing.
   */
  @WorkerThread
  private String fetchNewToken() throws Exception {
    HttpRequest.Builder reqBuilder = new HttpRequest.Builder();
    HttpRequest request = reqBuilder.setUrl("/token/init").setTimeout("1000").build();
    HttpResponse response = AdManager.getInstance().getAdClient().newCall(request).execute();

    String responseString = response.readBody();
    DataResponse dataResponse = new Gson().fromJson(responseString, DataResponse.class);
    String finalToken = null;
    switch (dataResponse.getCode()) {
      case 1401:
      case 1402:
        throw AdError.errorResponse(dataResponse.toString());
    }
    if (response.code == HttpURLConnection.HTTP_OK) {
      finalToken = dataResponse.getData();
      if (finalToken == null || finalToken.isEmpty()) {
        finalToken = response.getSecureHeader("token");
      }
    }
    if (finalToken == null || finalToken.isEmpty()) {
      throw AdError.errorResponse(dataResponse.toString());
    }
    saveToken(finalToken);
    return finalToken;
  }

  private String getCachedToken() {
    return prefs.getString("latest_cache_token", null);
  }

  private void saveToken(String token) {
    prefs.edit().putString("latest_cache_token", token).apply();
  }
}

/*
 * Wraps ad list fetching in tasks. request calls the ad server inside its callable, saves the
 * place tag, and checks status and content. Only then does it overwrite the request's cache file
 * with the raw body. requestCached reads that file back if it is fresh enough. Both find the file
 * through getCacheFile, so they share state only through that file.
 */
package com.transsion.advertisement.cache;

import com.google.gson.Gson;
import com.transsion.advertisement.AdConfig;
import com.transsion.advertisement.AdError;
import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.PlaceTagStore;
import com.transsion.advertisement.TokenStore;
import com.transsion.advertisement.model.AdRequest;
import com.transsion.advertisement.model.ListResponse;
import com.transsion.advertisement.util.AdLog;
import com.transsion.supernet.core.HttpRequest;
import com.transsion.supernet.core.HttpResponse;
import com.transsion.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

/**
 * Fetches ad lists from the ad server and keeps the last good answer of each request in a file
 * of the cache dir, which answers while the network fails.
 */
public class AdCache2 {

    private static final String LIST_PATH = "/ad/list";

    public Task<ListResponse> request(final AdRequest request) {
        return Task.of(new Callable<ListResponse>() {
            @Override
            public ListResponse call() throws Exception {
                AdManager manager = AdManager.getInstance();
                TokenStore tokenStore = TokenStore.getInstance(manager.getContext());
                HttpRequest httpRequest = new HttpRequest.Builder()
                        .setUrl(LIST_PATH)
                        .addHeader("token", tokenStore.getToken())
                        .addQuery("place", request.getPlaceId())
                        .addQuery("count", String.valueOf(request.getCount()))
                        .addQuery("tag", String.valueOf(request.getTag()))
                        .setTimeout("1000")
                        .build();
                HttpResponse response = manager.getAdClient().newCall(httpRequest).execute();
                // The tag is saved from every response before the status check, so error answers
                // update it too.
                new PlaceTagStore(manager.getContext()).saveTagFromResponse(request.getPlaceId(), response);
                // The body obtained through TokenStore serves both as the error text and as the
                // JSON to parse.
                String body = tokenStore.handleResponse(response);
                // Any status other than 200 fails the task with an error built from the body, and
                // the cache file is left as it was.
                if (response.code != HttpURLConnection.HTTP_OK) {
                    throw AdError.errorResponse(body);
                }
                ListResponse result = new Gson().fromJson(body, ListResponse.class);
                // An answer that parses to nothing or to an empty item list counts as no fill and
                // is never written, so the file keeps the last answer that had ads.
                if (result == null || result.getItems() == null || result.getItems().isEmpty()) {
                    throw new AdError(AdError.ERROR_CODE_NO_FILL, "no ad for place " + request.getPlaceId());
                }
                // The file is written only after all checks pass; an IOException here fails the
                // task even though the fetch succeeded.
                write(getCacheFile(request), body);
                return result;
            }
        });
    }

    /**
     * The kept answer of the request, null when there is none or it is older than AdConfig's max
     * age.
     */
    public Task<ListResponse> requestCached(final AdRequest request) {
        return Task.of(new Callable<ListResponse>() {
            @Override
            public ListResponse call() throws Exception {
                File file = getCacheFile(request);
                // Age is measured from the file's last write. If getMaxAge returned 3,600,000 ms,
                // a file written two hours ago would be treated as absent.
                if (!file.exists() || System.currentTimeMillis() - file.lastModified() > AdConfig.getMaxAge()) {
                    AdLog.logMessage("no cached ads for " + request.getCacheKey());
                    return null;
                }
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    // A malformed file makes Gson throw, which fails the task; the reader is
                    // closed either way.
                    return new Gson().fromJson(reader, ListResponse.class);
                }
            }
        });
    }

    public File getCacheFile(AdRequest request) {
        return new File(AdManager.getInstance().getCacheDir(), request.buildFileName());
    }

    private static void write(File file, String body) throws IOException {
        // FileOutputStream truncates an existing file, so each good answer replaces the previous
        // one. Writing UTF-8 matches the reader in requestCached.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body.getBytes("UTF-8"));
        }
    }
}

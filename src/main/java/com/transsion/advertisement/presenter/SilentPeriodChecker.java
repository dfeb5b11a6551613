/*
 * Asks the ad server whether a place is in a silent period, either synchronously or as a Task.
 * isInSilentPeriod sends the app key, place and Android id as query parameters. It returns true
 * only for HTTP 200 with a body code of 1200 and a success flag set, and any other status or code
 * gives false while IO errors propagate. checkSilentPeriodAsync wraps the same call in a Task
 * cached under "p_" plus the place.
 */
package com.transsion.advertisement.presenter;

import com.google.gson.Gson;
import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.model.StatusResponse;
import com.transsion.supernet.core.HttpRequest;
import com.transsion.supernet.core.HttpResponse;
import com.transsion.task.Task;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

public class SilentPeriodChecker {
    private static SilentPeriodChecker instance;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized SilentPeriodChecker getInstance(){
        if(instance == null){
            instance = new SilentPeriodChecker();
        }
        return instance;
    }

    public boolean isInSilentPeriod(String place) throws IOException{
        // String.valueOf sends a null place as the text "null", with a timeout of "1000".
        HttpRequest request = new HttpRequest.Builder()
                .setUrl("/control/isInSilentPeriod")
                .addQuery("appKey", AdManager.getInstance().getAppKey())
                .addQuery("place", String.valueOf(place))
                .addQuery("guid", AdManager.getInstance().getAndroidId())
                .setTimeout("1000")
                .build();

        HttpResponse response ;
        response = AdManager.getInstance().getAdClient().newCall(request).execute();

        boolean result = false;

        if(HttpURLConnection.HTTP_OK == response.code){
            StatusResponse statusResponse = new Gson().fromJson(response.readBody(), StatusResponse.class);

            // Only body code 1200 is trusted; with any other code the success flag is ignored and
            // the result stays false.
            if(1200 == statusResponse.getCode()){
                result = statusResponse.isSuccess();
            }
        }

        return result;
    }

    /**
     * The Task is only built here; the caller must submit it, and the cache key "p_" plus place
     * keeps results for different places apart.
     */
    public Task<Boolean> checkSilentPeriodAsync(final String place){
        return Task.of(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return isInSilentPeriod(place);
            }
        }).withCacheKey("p_"+place);
    }
}

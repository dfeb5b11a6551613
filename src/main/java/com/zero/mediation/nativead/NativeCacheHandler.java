/*
 * Serves native ads for one slot as lists of TAdNativeInfo drawn from a cache shared by every
 * NativeCacheHandler, filling the CacheAdLoader hooks. Native loaders are built by reflection from
 * the class registered for the network's platform name, with a requested ad count and the
 * AdChoices position read from config. A cached result asks the cache for the request's fetch
 * count of entries. If the request has flag 4, no list is taken or passed to the load callback.
 * Entries handed out through getCachedNative and getCachedNatives get this handler's request body
 * forwarded to the listener of their underlying ad.
 */
package com.zero.mediation.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseNative;
import com.zero.common.bean.NativeAdWrapper;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.mediation.ad.BaseAd2;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.BaseAdLoader;
import com.zero.mediation.loader.CacheAdLoader;
import com.zero.mediation.util.AdConfigUtil;
import com.zero.mediation.util.AdSourceManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class NativeCacheHandler extends CacheAdLoader {

    private static AdCache<TAdNativeInfo> cache = new AdCache<TAdNativeInfo>();

    /**
     * Read once per handler when it is constructed, and given to every native that handler builds.
     */
    private int choicesPosition = AdConfigUtil.getSourceFlag("admob");

    private static ArrayList<TAdNativeInfo> pending = new ArrayList<>();

    @Override
    protected Iad createAd(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody body, int numberToRequest) {
        return createNative(context,netWork,body,numberToRequest);
    }

    @Override
    protected void notifyAlliance(Object object, TAdRequestBody body ) {
        notifyListCallbacks((ArrayList<TAdNativeInfo>) object,body);
    }

    @Override
    protected void destroyCached(Object object) {
        // Delegates to onNativesLoaded, whose body here is empty, so the list is left untouched
        // unless a subclass overrides it.
        onNativesLoaded((ArrayList<TAdNativeInfo>) object);
    }

    @Override
    protected Object createCacheResult() {
        return takeCachedNatives();
    }

    @Override
    protected void onCacheLoaded(Object object) {
        notifyAllianceLoaded((ArrayList<TAdNativeInfo>) object);
    }

    public NativeCacheHandler(final String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    protected void notifyAllianceLoaded(ArrayList<TAdNativeInfo> object) {
        if(requestBody.getAllianceListener()!=null){
            //标志4 时不返回缓存列表，所以不传列表
            if(requestBody.hasFlag(4)){
                requestBody.getAllianceListener().onAllianceLoad();
            }else{
                requestBody.getAllianceListener().onAllianceLoad(object);
            }

        }
    }





    @Override
    @NonNull
    protected AdCache<TAdNativeInfo> getAdCache() {
        return cache;
    }

    /**
     * A fetch count below 1 is raised to 1, so 0 asks for one entry and 3 asks for three. Unlike
     * getCachedNatives, no listener body is forwarded on this path.
     */
    protected ArrayList<TAdNativeInfo> takeCachedNatives(){
        if(requestBody.hasFlag(4)){
            return null;
        }
        int fetchNum = Math.max(requestBody.getFetchNum(), 1);
        ArrayList<TAdNativeInfo> natives = cache.getCaches(slotId, fetchNum);

        return natives;
    }



    /**
     * Walks from the info to its wrapper, the wrapped ad, that ad's request body and its listener,
     * returning quietly at the first null. Only a ForwardingListener is updated.
     */
    private void notifyInfoCallback(TAdNativeInfo info,TAdRequestBody body ) {
        if(info ==null){
            return;
        }
        NativeAdWrapper adWrapper = info.getNativeAdWrapper();
        if(adWrapper ==null){
            return;
        }
        Iad impl = adWrapper.getAdImpl();
        if(impl ==null){
            return;
        }
        TAdRequestBody adRequestBody = impl.getRequestBody();
        if(adRequestBody ==null){
            return;
        }
        TAdAllianceListener allianceListener = adRequestBody.getAllianceListener();
        if(allianceListener ==null){
            return;
        }
        if(allianceListener instanceof BaseAdLoader.ForwardingListener){
            ((BaseAdLoader.ForwardingListener)allianceListener).setBody(body);
        }
    }

    /**
     * A null list is ignored, and a null entry inside it is skipped by notifyInfoCallback.
     */
    protected void notifyListCallbacks(ArrayList<TAdNativeInfo> infos,TAdRequestBody body ) {
        if(infos ==null){
            return;
        }
        for(TAdNativeInfo info:infos){
            notifyInfoCallback(info,body);
        }
    }

    protected BaseNative createNative(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody body, int numberToRequest) {
        return instantiateNative(context, netWork, body,numberToRequest);
    }

    /**
     * Returns null when no platform name or class is found, or when the constructor lookup or call
     * fails.
     */
    private BaseNative instantiateNative(Context context, NetWork adSource, ResponseBody body, int numberToRequest) {
        String adPlatformName = AdSourceManager.getSourceNameByType(adSource.getId());
        HashMap<String, Class<?>> nativeClasses = AdSourceManager.getInstance().getNativeClasses();
        BaseNative nativeAd = null;
        if (!TextUtils.isEmpty(adPlatformName)) {
            Class<?> clz = nativeClasses.get(adPlatformName);
            if (clz != null) {
                Class<?>[] params = new Class<?>[]{Context.class, String.class, String.class, int.class, int.class, TrackInfor.class};
                // numberToRequest is raised to at least 1, so 0 becomes 1 and 3 stays 3.
                // body.getAdt() is passed as the second int.
                Object[] args = new Object[]{context, body.getCid() + "", adSource.getPmid(),Math.max(1, numberToRequest), body.getAdt(), BaseAd2.createTrackInfor(adSource,body,slotId)};
                try {
                    Constructor<?> constructor = clz.getConstructor(params);
                    nativeAd = ((BaseNative) constructor.newInstance(args));
                } catch (Exception exception) {
                    return nativeAd;
                }

                // Setter failures are swallowed, so the native is returned even if not every field
                // was set.
                try{
                    nativeAd.setPriority(adSource.getPriority());
                    nativeAd.setChoicesPosition(choicesPosition);
                    nativeAd.setTtl(adSource.getTtl());
                    nativeAd.setAdSource(adSource.getId());
                }catch (Exception e){

                }
            }
        }

        return nativeAd;
    }

    @Override
    protected boolean hasCache() {
        // Checks only the slot id this handler was built for.
        return cache.hasAds(slotId);
    }

    @Override
    protected int getMaxPerNetwork() {
        // Constant 5, regardless of network or request.
        return 5;
    }


    /**
     * Looks up by the given unit id rather than this handler's slot id. An empty id returns null
     * without touching the cache.
     */
    public TAdNativeInfo getCachedNative(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return null;
        }
        TAdNativeInfo cacheInfo = cache.getCache(unitId);
        notifyInfoCallback(cacheInfo,requestBody);
        return cacheInfo;
    }

    /**
     * A count below 1 or an empty id returns null. Otherwise num entries are requested from the
     * cache, and each entry returned gets this handler's request body forwarded.
     */
    public ArrayList<TAdNativeInfo> getCachedNatives(String unitId, int num) {
        if (num < 1 || TextUtils.isEmpty(unitId)) {
            return null;
        }

        ArrayList<TAdNativeInfo> caches = cache.getCaches(unitId, num);

        notifyListCallbacks(caches,requestBody);

        return caches;
    }

    protected void onNativesLoaded(ArrayList<TAdNativeInfo> fetchedAds) { }


}

/*
 * Native ad slot that accepts ad types 3 and 4, reports type 3 and loads through a
 * NativeCacheHandler. Callers pull cached native infos one at a time or in batches, then register
 * or unregister their views through each info. Both getters return null when the network is down,
 * when there is no adapter, or on any exception. They log a use only when they actually return
 * something.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.util.NetworkUtils;
import com.zero.common.base.BaseNative;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.Iad;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.CacheAdLoader;
import com.zero.mediation.nativead.NativeCacheHandler;
import com.zero.mediation.util.AdConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class TNativeAd extends BaseAd2 {

  private String TAG = TNativeAd.class.getSimpleName();
  private int admobType = AdConfigUtil.getSourceFlag("admob");

  @Override
  protected Iad createAd(Context context, ResponseBody rsp, NetWork network) {
    return createNative(context, rsp, network);

  }

  public TNativeAd(Context context, String adPosKey) {
    super(context, adPosKey);
  }

  @Override
  protected void onAdsLoaded(List adsList) {
  }

  public void clearCurrentAd() {
    super.clearCurrentAd();

  }

  @Override protected CacheAdLoader createAdapter() {
    NativeCacheHandler handler = new NativeCacheHandler(this.slotId, mAdRequestBody);
    return handler;
  }

  public final TAdNativeInfo getTAdNativeInfo() {

    // Without a network connection the cache is not consulted at all.
    if (!NetworkUtils.isNetworkAvailable()) {
      return null;
    }
    try {
      if (getAdapter() != null) {
        // The cast relies on createAdapter returning a NativeCacheHandler; a failure is swallowed
        // and null is returned.
        TAdNativeInfo result =
            ((NativeCacheHandler) getAdapter()).getCachedNative(slotId);

        if (result != null) logReqAdUse();
        return result;
      }
    } catch (Exception e) {
    }
    return null;
  }

  public final ArrayList<TAdNativeInfo> getTAdNativeInfos(int count) {

    if (!NetworkUtils.isNetworkAvailable()) {
      return null;
    }
    try {
      if (getAdapter() != null) {
        ArrayList<TAdNativeInfo> result =
            ((NativeCacheHandler) getAdapter()).getCachedNatives(slotId, count);

        // A null or empty list is passed back as is, without logging a use.
        if (result != null && result.size() > 0) logReqAdUse();
        return result;
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * A null info is ignored, so callers may pass an unfilled result directly.
   */
  public void registerViewForInteraction(ViewGroup newParentView, List<View> interactionView,
      TAdNativeInfo info) {
    if (info != null) {
      info.registerViewForInteraction(newParentView, interactionView);
    }

  }

  public void unregisterView(TAdNativeInfo info) {
    if (info != null) {
      info.unregisterView();
    }
  }

  @Override protected boolean isAdTypeValid(int adt) {
    return adt == 3 || adt == 4;
  }

  @Nullable
  protected BaseNative createNative(Context context, ResponseBody responseBody, NetWork network) {
    return null;
  }

  /**
   * Reports 3 even though isAdTypeValid also accepts 4.
   */
  @Override public int getAdt() {
    return 3;
  }

}

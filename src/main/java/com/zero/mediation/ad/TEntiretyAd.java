/*
 * Entirety ad slot for ad type 5 that builds one ad per network by reflection, picks the best
 * loaded one and shows it. createAd goes through createEntirety to buildEntirety, which maps the
 * network id to a source name, looks up the class registered for it in AdSourceManager and
 * constructs it with this slot's size and tracking info. onAdsLoaded then chooses the winner,
 * stores it in currentAd and starts its load. show draws currentAd, and clearCurrentAd resets it
 * to null.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.text.TextUtils;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.util.AdSourceManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TEntiretyAd extends BaseAd2 {
  private final EntiretyAdsize adSize;
  /**
   * Set only by onAdsLoaded and cleared by clearCurrentAd; show does nothing visible while it is
   * null.
   */
  private BaseEntirety currentAd;
  private String TAG = TEntiretyAd.class.getSimpleName();

  @Override
  protected Iad createAd(Context context, ResponseBody rsp, NetWork network) {
    return createEntirety(context, rsp, network);

  }

  public TEntiretyAd(Context context, String adPosKey, EntiretyAdsize adSize) {
    super(context, adPosKey);
    this.adSize = adSize;
  }

  private BaseEntirety buildEntirety(NetWork network, ResponseBody requestBody) {
    BaseEntirety ad = null;
    // An empty source name or a name with no registered class leaves the result null.
    String sourceName = AdSourceManager.getSourceNameByType(network.getId());
    HashMap<String, Class<?>> entiretyClasses = AdSourceManager.getInstance().getEntiretyClasses();
    if (!TextUtils.isEmpty(sourceName)) {
      Class<?> clz = entiretyClasses.get(sourceName);
      if (null != clz) {
        // The registered class must declare exactly this constructor; otherwise getConstructor
        // throws, the error is logged and null is returned.
        Class<?>[] params =
            new Class<?>[] { Context.class, String.class, String.class, EntiretyAdsize.class,
                TrackInfor.class };
        // The cid is turned into a String by concatenation, for example cid 12 becomes "12".
        Object[] args = new Object[] { this.mContext, "" + requestBody.getCid(), network.getPmid(),
            adSize, this.buildTrackInfor(network, requestBody) };
        try {
          ad = (BaseEntirety) clz.getConstructor(params).newInstance(args);
          ad.setPriority(network.getPriority());
          ad.setTtl(network.getTtl());
          ad.setAdSource(network.getId());
        } catch (Exception e) {
          AdLogUtil.Log().e(TAG, "newInstance exception");
        }
      }
    }
    return ad;
  }

  public void clearCurrentAd() {
    super.clearCurrentAd();
    currentAd = null;
    AdLogUtil.Log().d(TAG, "TEntiretyAd destroy");
  }

  protected BaseEntirety createEntirety(Context context, ResponseBody responseBody,
      NetWork network) {
    return buildEntirety(network, responseBody);
  }

  @Override
  protected void onAdsLoaded(List adsList) {

    // An empty list leaves any earlier currentAd in place.
    if (adsList.size() > 0) {
      /**
       * 比较 ad：未过期优先，其次 priority 最大，priority 相同时取 validTimeLimit 较大者
       */
      currentAd = (BaseEntirety) Collections.max(adsList, new Comparator<BaseEntirety>() {
        @Override
        public int compare (BaseEntirety o1, BaseEntirety o2) {
          // Expired ads always rank lowest; when both are expired, o1 is ranked below o2.
          if (o1.isExpired()) return -1;
          if (o2.isExpired()) return 1;

          // Example: non-expired ads with priorities 2 and 5 give 2 - 5 = -3, so the priority-5 ad
          // wins; with equal priority and limits 100 and 60 the 100 ad returns 1 and wins, and
          // ties return -1.
          if (o1.getPriority() == o2.getPriority()){
            if (o1.getValidTimeLimit() - o2.getValidTimeLimit() > 0) return 1;
            else return -1;
          } else {
            return o1.getPriority() - o2.getPriority();
          }
        }
      });
      // The request body is attached before loadAd so the chosen ad loads with this slot's
      // request.
      currentAd.setRequestBody(this.mAdRequestBody);
      currentAd.loadAd();
    }

  }

  @Override protected boolean isAdTypeValid(int adt) {
    return adt == 5;
  }

  public void show(WrapTadView bannerContainer) {

    // Cleared before drawing, so old content never stays next to the new ad.
    bannerContainer.removeAllViews();

    if (currentAd != null) {
      currentAd.show(bannerContainer);
    }

  }

  @Deprecated public void bindView(WrapTadView parent) {

  }

}

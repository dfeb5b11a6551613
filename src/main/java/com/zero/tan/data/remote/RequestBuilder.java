/*
 * Assembles the ad request sent to the server: one Request holding app, device, a single
 * impression and regulation fields. Device data comes from a static cache, and impression and
 * banner ids come from static counters, all shared by every builder. Native asset ids come from a
 * counter owned by each builder. The three public methods funnel into buildRequest, with defaults
 * of one ad and zero width and height.
 */
package com.zero.tan.data.remote;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.device.DeviceInfo;
import com.transsion.core.util.AppUtils;
import com.transsion.core.util.DisplayUtils;
import com.transsion.core.util.StringUtils;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.util.UserAgentUtils;
import com.zero.tan.config.SdkConfig;
import com.zero.tan.data.remote.bean.request.AppBean;
import com.zero.tan.data.remote.bean.request.DeviceBean;
import com.zero.tan.data.remote.bean.request.ExtBean;
import com.zero.tan.data.remote.bean.request.GPSTracker;
import com.zero.tan.data.remote.bean.request.ImpBean;
import com.zero.tan.data.remote.bean.request.NativeBean;
import com.zero.tan.data.remote.bean.request.RegsBean;
import com.zero.tan.data.remote.bean.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * request创建
 */

public class RequestBuilder {

  // 预缓存Bean
  private static DeviceBean deviceCache;
  /**
   * Static and incremented before use, so impression ids start at "1" and keep rising across every
   * builder in the process.
   */
  private static int impCounter = 0;
  private static int bannerCounter = 0;

  /**
   * Per instance, so a fresh builder numbers native assets from 1, while a reused one continues:
   * its second native request gets ids 7 to 12.
   */
  private int assetCounter = 0;
  public RequestBuilder() {
  }

  /**
   * @param slotId 广告id，必传
   * @param adType 广告类型
   * */
  public Request createRequest(String slotId,int adType) {
    return createRequestWithType(slotId, adType, 1);
  }

  /**
   * @param slotId 广告id，必传
   * @param adType 广告类型
   * @param ads 请求广告数量
   * */
  public Request createRequestWithType(String slotId,int adType, int ads) {
    return buildRequest(slotId, adType, ads, 0, 0);
  }

  /**
   * @param slotId 广告id，必传
   * @param adType 广告类型
   * @param ads 请求广告数量
   * @param adWidth 请求广告宽度
   * @param adHeight 请求广告高度
   * */
  public Request buildRequest(String slotId, int adType, int ads, int adWidth, int adHeight) {
    String gaid = DeviceInfo.getAdvertisingId();
    // The android id, ad id, slot and current millis are concatenated and hashed with SHA-1,
    // giving a request id that changes with the slot and the call time.
    String rid = DeviceInfo.getAndroidId() + gaid + slotId + System.currentTimeMillis();

    Request request = new Request();
    request.setId(StringUtils.hash(rid, "SHA-1"));
    request.setApp(buildApp());
    request.setDevice(buildDevice());
    request.setImp(buildImpressions(slotId, adType,ads,adWidth,adHeight));
    request.setRegs(buildRegs());
    // Test is fixed at 0 and ext is an empty ExtBean, whatever the arguments.
    request.setTest(0);
    request.setExt(new ExtBean());
    return request;
  }


  private ImpBean.Ext buildImpressionExt(String slotId, int ads, int adType, int adWidth,
      int adHeight) {
    ImpBean.Ext ext = new ImpBean.Ext();
    ext.setSlot_id(slotId);
    ext.setAds(ads);
    ext.setAd_type(adType);
    ext.setAdw(adWidth);
    ext.setAdh(adHeight);
    return ext;
  }

  private AppBean buildApp() {
    AppBean app = new AppBean();
    app.setId(SdkConfig.getAppId());
    app.setName(AppUtils.getAppName());
    app.setBundle(AppUtils.getPkgName());
    AppBean.Ext appExt = new AppBean.Ext();
    // Same version string as AdDataInterface.getSdkVersion; the two must be changed together.
    appExt.setSdk_version("3.3.0.17");
    appExt.setSdk_type("");
    app.setExt(appExt);
    return app;
  }

  private DeviceBean buildDevice() {
    // Device data is collected once per process. Later calls refresh only the language,
    // connection type and ext on the cached bean, so geo, screen size and the rest keep their
    // first values.
    if (deviceCache == null) {
      deviceCache = new DeviceBean();
      // The country code prefers the IMSI prefix and falls back to the SIM operator when that is
      // empty.
      if (!TextUtils.isEmpty(DeviceInfo.getImsiPrefix())) {
        deviceCache.setCccode(DeviceInfo.getImsiPrefix());
      } else {
        deviceCache.setCccode(DeviceInfo.getSimOperator());
      }
      deviceCache.setDidmd5(com.zero.ta.common.util.DeviceInfo.getDeviceId());
      deviceCache.setDevicetype(
          DeviceInfo.isTablet() ? 2 : 1);
      deviceCache.setMake(Build.MANUFACTURER);
      deviceCache.setModel(Build.MODEL);
      deviceCache.setIfa(DeviceInfo.getImei());
      deviceCache.setW(DisplayUtils.getScreenWidth());
      deviceCache.setH(DisplayUtils.getScreenHeight());
      deviceCache.setLanguage(com.zero.ta.common.util.DeviceInfo.getLocale());
      deviceCache.setOs("Android");
      deviceCache.setOsv(Build.VERSION.RELEASE);
      deviceCache.setPpi(DisplayUtils.getDensityDpi());
      // Integer division truncates: 480 dpi gives 3, but 240 dpi gives 1, not 1.5.
      deviceCache.setPxratio(DisplayUtils.getDensityDpi() / 160);
      deviceCache.setUa(UserAgentUtils.getUserAgent());
      deviceCache.setConnectiontype(NetUtils.getConnectionType());

      DeviceBean.Geo geo = new DeviceBean.Geo();
      GPSTracker gpsTracker = new GPSTracker();
      geo.setLat((float) gpsTracker.getLatitude());
      geo.setLon((float) gpsTracker.getLongitude());
      geo.setCity(gpsTracker.getLocality());
      geo.setCountry(gpsTracker.getCountryCode());
      geo.setRegion(gpsTracker.getAdminArea());
      geo.setAccuracy(gpsTracker.getAccu());
      geo.setType(gpsTracker.getType());
      deviceCache.setGeo(geo);
      DeviceBean.Ext ext = new DeviceBean.Ext();
      ext.setBundle(Build.BRAND);
      ext.setBrand(Build.BRAND);
      ext.setAndroid_id(DeviceInfo.getAndroidId());
      ext.setGaid(DeviceInfo.getAdvertisingId());
      ext.setOrientation(DisplayUtils.getOrientation());
      ext.setLocale(com.zero.ta.common.util.DeviceInfo.getLocaleInfo());
      deviceCache.setExt(ext);
    } else {
      deviceCache.setLanguage(com.zero.ta.common.util.DeviceInfo.getLocale());
      deviceCache.setConnectiontype(NetUtils.getConnectionType());
      DeviceBean.Ext ext = new DeviceBean.Ext();
      ext.setBundle(Build.BRAND);
      ext.setBrand(Build.BRAND);
      ext.setAndroid_id(DeviceInfo.getAndroidId());
      ext.setGaid(DeviceInfo.getAdvertisingId());
      ext.setOrientation(DisplayUtils.getOrientation());
      ext.setLocale(com.zero.ta.common.util.DeviceInfo.getLocaleInfo());
      deviceCache.setExt(ext);
    }
    return deviceCache;
  }

  private List<ImpBean> buildImpressions(String slotId, int adType,int ads, int adw,int adh) {
    List<ImpBean> impData = new ArrayList<>();
    ImpBean impBean = new ImpBean();
    // Each request carries exactly one impression, whose id takes the next shared counter value.
    impBean.setId(String.valueOf(++impCounter));
    // Types 3 and 4 get a native object and types 1 and 2 get a banner. Any other type gets
    // neither but still carries the ext with slot and size.
    switch (adType) {
      case 3:
      case 4:
        NativeBean nativeBean = new NativeBean();
        nativeBean.setVer("1.1");
        nativeBean.setAssets(buildAssets(adType));
        impBean.setNative(nativeBean);
        break;
      case 1:
      case 2:
        ImpBean.Banner bannerBean = new ImpBean.Banner();
        // Banner ids use their own static counter, so after impressions 1 (native) and 2 (banner),
        // the banner id is 1.
        bannerBean.setId(String.valueOf(++bannerCounter));
        impBean.setBanner(bannerBean);
        break;
    }
    impBean.setExt(buildImpressionExt(slotId, ads, adType, adw, adh));
    impData.add(impBean);
    return impData;
  }

  private List<NativeBean.AssetsBean> buildAssets(int adType) {
    List<NativeBean.AssetsBean> assetsList = new ArrayList<>();

    // Only native types get assets: three images (types 1, 3, 4), a title and two data entries
    // (types 2, 10), all required. The default branch returns an empty list, though
    // buildImpressions only calls this with 3 or 4.
    switch (adType) {
      case 3:
      case 4:
        assetsList.add(buildImageAsset(1));
        assetsList.add(buildImageAsset(3));
        assetsList.add(buildImageAsset(4));
        assetsList.add(buildTitleAsset());
        assetsList.add(buildDataAsset(2));
        assetsList.add(buildDataAsset(10));
        break;
      default:
        break;
    }
    return assetsList;
  }

  private NativeBean.AssetsBean buildImageAsset(int type) {
    NativeBean.AssetsBean asset = new NativeBean.AssetsBean();
    // Ids follow the order in which assets are added, so in a fresh builder the images get 1 to 3,
    // the title gets 4 and the data entries get 5 and 6.
    asset.setId(++assetCounter);
    asset.setRequired(1);
    NativeBean.AssetsBean.ImgBean img = new NativeBean.AssetsBean.ImgBean();
    img.setType(type);
    asset.setImg(img);
    return asset;
  }

  private NativeBean.AssetsBean buildTitleAsset() {
    NativeBean.AssetsBean asset = new NativeBean.AssetsBean();
    asset.setId(++assetCounter);
    asset.setRequired(1);
    asset.setTitle(new NativeBean.AssetsBean.TitleBean());
    return asset;
  }

  private NativeBean.AssetsBean buildDataAsset(int type) {
    NativeBean.AssetsBean asset = new NativeBean.AssetsBean();
    asset.setId(++assetCounter);
    asset.setRequired(1);
    NativeBean.AssetsBean.DataBean data = new NativeBean.AssetsBean.DataBean();
    data.setType(type);
    asset.setData(data);
    return asset;
  }

  private RegsBean buildRegs() {
    RegsBean regs = new RegsBean();
    // The COPPA flag is set to 1 on every request; no argument changes it.
    regs.setCoppa(1);
    return regs;
  }
}

/*
 * Turns a parsed bid reply into a Response whose AdItem list has one entry per bid across all
 * seatbids, and offers a light check of JSON shape. toResponse copies bid fields, then ext fields,
 * then native fields, so native values can overwrite ones taken from ext. Native image assets go
 * through fillImage, which places each image in the icon, logo, main image or graphics slot. The
 * slot is chosen by a numeric type taken from the matching request asset, or from the asset's own
 * ext when no request is given. getJsonType and isJson only inspect the first and last characters
 * of a trimmed string.
 */
package com.zero.tan.utils;

import android.text.TextUtils;

import com.zero.tan.constants.Assets;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.ImpBean;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.BidBean;
import com.zero.tan.data.remote.bean.response.ExtBean;
import com.zero.tan.data.remote.bean.response.NativeBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.data.remote.bean.response.SeatbidBean;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * requestObj may be null; it is only used to look up image types by asset id. The item list is
     * set to a new list, which is empty when seatbid is missing or every bid list is null or
     * empty; callers read that as no fill.
     */
    public static Response toResponse(AdBean obj, Request requestObj) {

        ArrayList<AdItem> adItems = new ArrayList<>();
        adItems.clear();
        Response response = new Response();
        // Header fields are copied even when no bids follow, so nbr and customdata reach the
        // no-ads path.
        response.setResponse_id(obj.getId());
        response.setNbr(obj.getNbr());
        response.setCustomdata(obj.getCustomdata());
        response.setRequest_id(obj.getBidid());
        if (obj.getSeatbid() != null && !obj.getSeatbid().isEmpty()) {
            List<SeatbidBean> lstSeatbid = obj.getSeatbid();
            if (lstSeatbid.size() <= 0)
                return response;
            // Null seatbids and those without bids are skipped rather than ending the loop.
            for (SeatbidBean bidBean : lstSeatbid) {
                if (bidBean == null || bidBean.getBid() == null || bidBean.getBid().isEmpty())
                    continue;
                List<BidBean> lstBid = bidBean.getBid();
                for (BidBean singleBid : lstBid) {
                    AdItem item = new AdItem();
                    item.setAdId(singleBid.getId());
                    item.setcId(singleBid.getCid());
                    // Starts as type 1 and becomes 4 below only when the bid has a native object.
                    item.setAdType(1);
                    item.setIurl(singleBid.getIurl());
                    item.setW(singleBid.getW());
                    item.setH(singleBid.getH());
                    item.setPrice(singleBid.getPrice());
                    item.setAdm(singleBid.getAdm());

                    if (singleBid.getExt() != null) {
                        ExtBean extBean = singleBid.getExt();
                        int material=extBean.getMat_type();
                        // Values 1 to 4 are kept; anything else, e.g. 7, is stored as -1. Without
                        // an ext object, setMatType is not called here.
                        switch (material){
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                item.setMatType(material);
                                break;
                            default:
                                item.setMatType(-1);
                                break;

                        }

                        item.setAdw(extBean.getAdw());
                        item.setAdh(extBean.getAdh());
                        item.setFill_url(extBean.getFill_url());
                        item.setPu_url(extBean.getPb_url());
                        item.setOffline_time(extBean.getOffline_time());
                        item.setImg_fill_type(extBean.getImg_fill_type());
                        item.setPlacementId(extBean.getPlacement_id());
                        item.setWaitTime(extBean.getWait_time());
                        item.setLanding_url(extBean.getLanding_url());
                        item.setThird_cache_url(extBean.getThird_cache_url());
                        item.setDeeplink(extBean.getDeeplink());
                        item.setDownloads(extBean.getDownloads());
                        item.setSponsored(extBean.getSponsored());
                        item.setRating(extBean.getRating());
                        item.setLikes(extBean.getLikes());
                        item.setWebview(extBean.getWebview());
                        item.setHtml_flag(extBean.getHtml_flag());
                        item.setAdmob_type(extBean.getAdmob_type());
                        item.setImptrackers(extBean.getImptrackers());
                        item.setClkUrlsList(extBean.getClicktrackers());
                        item.setCallToAction(extBean.getButton());
                        item.setPkgs(extBean.getPkgs());
                        item.setPkgname(extBean.getPkgname());
                        item.setPkgver(extBean.getPkgver());
                        item.setPkgmd5(extBean.getPkgmd5());
                        item.setSkipUrl(extBean.getSkipUrl());
                        item.setStartTime(extBean.getStartTime());
                        item.setStartStatus(extBean.getStartStatus());
                    }

                    // Native tracker, asset and link values replace the ext ones only when
                    // present; an empty link URL keeps the landing URL from ext.
                    if (singleBid.getNativeBean() != null) {
                        item.setAdType(4);
                        NativeBean nativeBean = singleBid.getNativeBean();
                        item.setVer(nativeBean.getVer());
                        if (nativeBean.getImptrackers() != null)
                            item.setImptrackers(nativeBean.getImptrackers());
                        if (nativeBean.getAssets() != null)
                            item.setNatives(nativeBean.getAssets());
                        if (nativeBean.getLink() != null) {
                            if (!TextUtils.isEmpty(nativeBean.getLink().getUrl()))
                                item.setLanding_url(nativeBean.getLink().getUrl());
                            if (nativeBean.getLink().getClicktrackers() != null)
                                item.setClkUrlsList(nativeBean.getLink().getClicktrackers());
                        }


                        if (nativeBean.getAssets() != null && !nativeBean.getAssets().isEmpty()) {
                            List<NativeBean.AssetsBean> lstAssets = nativeBean.getAssets();
                            for (NativeBean.AssetsBean assetsBean : lstAssets) {
                                // A later TEXT asset overwrites an earlier title, so the last one
                                // wins.
                                if (assetsBean != null && (assetsBean.getAssetType() == Assets.TEXT) && assetsBean.getTitle() != null)
                                    item.setTitle(assetsBean.getTitle().getText());

                                if(assetsBean!=null && (assetsBean.getAssetType() == Assets.DATA) && assetsBean.getData()!=null){
                                    // A data asset whose ext type is 2 goes to data. All other
                                    // data assets, including those with no ext, go to data2, each
                                    // again last-one-wins.
                                    if(assetsBean.getData().getExt()!=null && assetsBean.getData().getExt().getType() == 2)
                                        item.setData(assetsBean.getData().getValue());
                                    else
                                        item.setData2(assetsBean.getData().getValue());

                                }

                                //根据不同的图片类型填充对应值
                                if (requestObj != null) {
                                    // The response asset is matched by id against every image
                                    // asset of every impression in the request, and the request's
                                    // image type decides the slot. Example: a request asset with
                                    // id 5 and image type 3 plus a response asset with id 5 fill
                                    // item.image. This scan runs once per response asset.
                                    if (requestObj.getImp() != null && !requestObj.getImp().isEmpty()) {
                                        for (int m = 0; m < requestObj.getImp().size(); m++) {
                                            ImpBean impBean = requestObj.getImp().get(m);
                                            if (impBean != null && impBean.getNative() != null && impBean.getNative().getAssets() != null && !impBean.getNative().getAssets().isEmpty()) {
                                                for (int i = 0; i < impBean.getNative().getAssets().size(); i++) {
                                                    com.zero.tan.data.remote.bean.request.NativeBean.AssetsBean assetsBean1 = impBean.getNative().getAssets().get(i);
                                                    if (assetsBean1 == null || assetsBean1.getImg() == null)
                                                        continue;
                                                    if (assetsBean == null)
                                                        continue;
                                                    // Matching on id alone means one response asset can
                                                    // fill several slots if several request image assets
                                                    // share its id.
                                                    if (assetsBean1.getId() == assetsBean.getId())
                                                        fillImage(assetsBean1.getImg().getType(), item, assetsBean);
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    // Without a request, the type comes from the response asset's
                                    // image ext; assets lacking it fill no slot.
                                    if (assetsBean != null && assetsBean.getImg() != null && assetsBean.getImg().getExt() != null) {
                                        fillImage(assetsBean.getImg().getExt().getType(), item, assetsBean);
                                    }
                                }
                            }
                        }
                    }

                    // Every bid yields an item, even one with neither ext nor native data.
                    adItems.add(item);
                }
            }
        }
        response.setAdItems(adItems);
        return response;
    }

    /**
     * Types 1 to 4 map to icon, logo, main image and graphics; other types and assets without an
     * image are ignored. Each call builds a new slot object, so a later asset of the same type
     * replaces the earlier one.
     */
    private static void fillImage(int type, AdItem item, NativeBean.AssetsBean assetsBean) {
        if (assetsBean.getImg() != null) {
            switch (type) {
                case 1://icon图标
                    AdItem.Icon icon = new AdItem.Icon();
                    icon.setUrl(assetsBean.getImg().getUrl());
                    icon.setW(assetsBean.getImg().getW());
                    icon.setH(assetsBean.getImg().getH());
                    item.setIcon(icon);
                    break;
                case 2:
                    AdItem.Logo logo = new AdItem.Logo();
                    logo.setUrl(assetsBean.getImg().getUrl());
                    logo.setW(assetsBean.getImg().getW());
                    logo.setH(assetsBean.getImg().getH());
                    item.setLogo(logo);
                    break;
                case 3:
                    AdItem.Image image = new AdItem.Image();
                    image.setUrl(assetsBean.getImg().getUrl());
                    image.setW(assetsBean.getImg().getW());
                    image.setH(assetsBean.getImg().getH());
                    item.setImage(image);
                    break;
                case 4:
                    AdItem.Graphics graphics = new AdItem.Graphics();
                    graphics.setUrl(assetsBean.getImg().getUrl());
                    graphics.setW(assetsBean.getImg().getW());
                    graphics.setH(assetsBean.getImg().getH());
                    item.setGraphics(graphics);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the outer brackets of the trimmed text are checked, so "{x}" counts as an object and
     * "[1" as an error; null or empty input is an error.
     */
    private static JsonUtil.JSON_TYPE getJsonType(String str) {
        if (TextUtils.isEmpty(str)) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        final String trimmed = str.trim();
        if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        }
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        }
        return JSON_TYPE.JSON_TYPE_ERROR;
    }

    /**
     * True for the object or array shape reported by getJsonType; the content itself is not
     * parsed.
     */
    public static boolean isJson(String content) {
        JSON_TYPE jsonType = JsonUtil.getJsonType(content);
        switch (jsonType) {
            case JSON_TYPE_OBJECT:
                return true;
            case JSON_TYPE_ARRAY:
                return true;
            default:
                return false;
        }
    }

    public enum JSON_TYPE {
        /**
         * {}
         */
        JSON_TYPE_OBJECT,
        /**
         * []
         */
        JSON_TYPE_ARRAY,
        /**
         * 不是JSON格式的字符串
         */
        JSON_TYPE_ERROR
    }


}

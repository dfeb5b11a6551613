package com.zero.common.event;

/**
 * Holds the Athena ids that EventTrack sends events under, plus the event and field names.
 */
public class TrackConstants {
    /**
     * 广告池
     */
    public static final int AD_POOL = 10310001;
    /**
     * slot配置
     */
    public static final int AD_CONFIG = 10310002;
    /**
     * 广告网络
     */
    public static final int AD_NETWORK = 10310003;

    /**
     * These names are sent to EventTrack.CustomEventTrack without any athena id, so each must be
     * distinct on its own.
     */
    public interface CustomTrackEvent {
        String REQUEST_NETWORK_SLOT = "spp_req_all";    //spp_req_all 请求网络全量表（ssp后台可访问的adn） 全量slot
        String REQUEST_NETWORK_SLOT_RESPONSE = "ssp_req_all_result";    //ssp_req_all_result 请求网络全量表（ssp后台可访问的adn） 全量slot response
        String REQUEST_CONFIG = "ssp_config_req";                       //ssp_config_req 请求应用广告位的配置 单个slot
        String REQUEST_CONFIG_RESULT = "ssp_config_result";             //ssp_config_result 请求应用广告位的配置 单个slot response

        String REQUEST_AD_POOL = "ssp_req";                             //ssp_req 请求广告大池 单个slot
        String REQUEST_AD_POOL_RESULT = "ssp_result";                   //ssp_result 请求广告大池 单个slot response
        String CANCEL_REQUEST = "ssp_cancel";                           //ssp_cancel 取消广告请求 单个slot

        String REQUEST_SSP_SERVER = "ssp_config_reqssp";                //ssp_config_reqssp 请求ssp slot server 单个slot
        //Network request
        String NETWORK_REQUEST = "ssp_network_req";                     //ssp_network_req 请求网络SDK 单个slot
        String NETWORK_AD_LOADED = "ssp_network_loaded";                //ssp_network_loaded 网络加载成功 单个slot
        String NETWORK_AD_IMP = "ssp_network_imp";                      //ssp_network_imp 网络广告展示 单个slot
        String NETWORK_AD_CLICK = "ssp_network_click";                  //ssp_network_click 网络广告点击 单个slot

        String AD_POOL_FILL = "ssp_fill";                               //ssp_fill  广告池广告填充 单个slot
        String AD_POOL_EXPIRED = "ssp_expired";                         //ssp_expired  广告失效 单个slot
        String USE_AD = "ssp_use";                         //ssp_use  获取广告 单个slot
    }

    /**
     * Several names repeat, such as req and result, and only the athena id they are sent with
     * keeps them apart. REQUEST_CONFIG goes under AD_CONFIG, REQUEST_AD_POOL under AD_POOL, and
     * NETWORK_REQUEST under AD_NETWORK. A new name must not repeat one already sent under the same
     * id.
     */
    public interface TrackEvent {
        String REQUEST_NETWORK_SLOT = "req_all";                        //请求网络全量表（ssp后台可访问的adn） 全量slot
        String REQUEST_NETWORK_SLOT_RESPONSE = "req_all_result";        //请求网络全量表response
        String REQUEST_CONFIG = "req";                                  //请求应用广告位的配置 单个slot
        String REQUEST_CONFIG_RESULT = "result";                        //请求应用广告位的配置 单个slot response

        String REQUEST_AD_POOL = "req";                                 //请求广告大池 单个slot
        String REQUEST_AD_POOL_RESULT = "result";                       //请求广告大池 单个slot response
        String CANCEL_REQUEST = "cancel";                               //取消广告请求 单个slot

        String REQUEST_SSP_SERVER = "reqssp";                           //请求ssp slot server 单个slot
        /**
         * This shares its value with CustomTrackEvent.REQUEST_AD_POOL_RESULT, but the two go to
         * different sinks.
         */
        String REQUEST_SSP_SERVER_RESPONSE = "ssp_result";              //请求ssp slot server response 单个slot
        //Network request
        String NETWORK_REQUEST = "req";                                 //请求网络SDK 单个slot
        String NETWORK_AD_LOADED = "loaded";                            //网络加载成功 单个slot
        String NETWORK_AD_IMP = "imp";                                  //网络广告展示 单个slot
        String NETWORK_AD_CLICK = "click";                              //网络广告点击 单个slot

        String AD_POOL_FILL = "fill";                                   //广告池广告填充 单个slot
        String AD_POOL_EXPIRED = "expired";                             //广告失效 单个slot
        String USE_AD="use";
    }

    /**
     * These keys are used in both EventParams and the custom Bundle, so both reports share field
     * names.
     */
    public interface TrackField {

        String CID = "cid";                         //Tracking id
        String SDK_VERSION = "sdk_v";               //广告sdk包版本
        String APP_VERSION = "app_v";               //App 包版本
        String TK = "tk";                           //Token
        String AID = "aid";                         //Unique identification of the application
        String SID = "sid";                         //  Slot id
        String NET_TYPE = "net_type";               //  网络类型
        String NW = "nw";                           // 请求广告的网络id
        String PMID = "pmid";                       // 请求广告的网络广告位id
        String AD_TYPE = "ad_type";                 //广告type
        String COST = "cost";                       //广告请求时间
        /**
         * EventTrack treats 0 as success when deciding whether to send custom reports.
         */
        String CODE = "code";
        /**
         * This field is sent only with the config result.
         */
        String CCODE = "ccode";
    }

}

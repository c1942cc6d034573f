/*
 * Describes one ad request as a tree of plain objects, which fastjson writes as snake_case JSON
 * through the JSONField names. The tree holds app, device and GPS data, page and resource context,
 * and one AdPosInfo per requested slot. It also carries key-value extension lists, an open-screen
 * request and experiment tags. The only logic is in AdPosInfo's constructors, which turn integer
 * slot parameters into the decimal strings its fields hold; every other field is assigned
 * directly. Apart from ExpTag's two ints, every leaf value is a String.
 */
package com.elravo.adn.huichuan.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class BidRequest {
    /**
     * 协议版本号
     */
    @JSONField(name = "protocol_version")
    public String protocolVersion;

    /**
     * 请求广告的媒体APP信息
     */
    @JSONField(name = "ad_app_info")
    public AppInfo appInfo;

    /**
     * 请求广告所在的设备信息
     */
    @JSONField(name = "ad_device_info")
    public DeviceInfo deviceInfo;

    /**
     * 请求广告的位置信息
     */
    @JSONField(name = "ad_gps_info")
    public GpsInfo gpsInfo;

    /**
     * 广告位信息
     */
    @JSONField(name = "ad_pos_info")
    public List<AdPosInfo> adPosInfos;

    /**
     * 页面的上下文信息
     */
    @JSONField(name = "page_info")
    public PageInfo pageInfo;

    /**
     * 应用内容信息
     */
    @JSONField(name = "res_info")
    public ResInfo resInfo;

    /**
     * 扩展信息，key-value形式
     */
    @JSONField(name = "ext_info")
    public List<KeyValue> extInfo;

    @JSONField(name = "huichuan_ext_info")
    public HuichuanExtInfo huichuanExtInfo;

    /**
     * Plain string pair used for both extInfo and adPosExtInfo. Because they are kept in lists
     * rather than a map, duplicate keys are possible and insertion order is preserved.
     */
    public static class KeyValue {
        @JSONField(name = "key")
        public String key;

        @JSONField(name = "value")
        public String value;

    }

    /**
     * Every field is a String, including the isSsl flag, so whatever text the caller assigns is
     * sent unchanged.
     */
    public static class AppInfo {
        /**
         * 应用包名
         */
        @JSONField(name = "pkg_name")
        public String pkgName;
        /**
         * 应用名称
         */
        @JSONField(name = "app_name")
        public String appName;
        /**
         * 应用版本
         */
        @JSONField(name = "pkg_ver")
        public String pkgVer;

        /**
         * User_Agent
         */
        @JSONField(name = "ua")
        public String userAgent;

        /**
         * 协议所使用的SDK 版本信息
         */
        @JSONField(name = "sdk_version")
        public String sdkVersion;

        /**
         * ssl（http,https）
         */
        @JSONField(name = "is_ssl")
        public String isSsl;

        /**
         * 序列号
         */
        @JSONField(name = "sn")
        public String serialNumber;

        @JSONField(name = "fr")
        public String fromSource;

        @JSONField(name = "support_wx_turl")
        public String supportWxTurl;

        @JSONField(name = "utdid")
        public String utdid;

        @JSONField(name = "dn")
        public String deviceName;

        @JSONField(name = "lang")
        public String language;

        @JSONField(name = "app_country")
        public String appCountry;

        @JSONField(name = "timezone")
        public String timezone;
    }

    /**
     * class 设备信息
     */
    public static class DeviceInfo {
        /**
         * imei, 设备号：国际移动用户识别号
         */
        @JSONField(name = "imei")
        public String imei;

        /**
         * android_id, 设备号：Android设备，Android ID
         */
        @JSONField(name = "android_id")
        public String androidId;

        /**
         * MAC地址，设备号
         */
        @JSONField(name = "mac")
        public String mac;

        /**
         * udid
         */
        @JSONField(name = "udid")
        public String udid;

        /**
         * open_udid
         */
        @JSONField(name = "open_udid")
        public String openUdid;

        /**
         * devid
         */
        @JSONField(name = "devid")
        public String devId;

        /**
         * idfa
         */
        @JSONField(name = "idfa")
        public String idfa;

        /**
         * 设备类型
         */
        @JSONField(name = "device")
        public String device;

        /**
         * 品牌
         */
        @JSONField(name = "brand")
        public String brand;

        /**
         * 操作系统
         */
        @JSONField(name = "os")
        public String osName;

        /**
         * 操作系统版本
         */
        @JSONField(name = "osv")
        public String osVersion;

        /**
         * 设备屏幕宽度
         */
        @JSONField(name = "sw")
        public String screenWidth;

        /**
         * 设备屏幕高度
         */
        @JSONField(name = "sh")
        public String screenHeight;

        /**
         * cpu
         */
        @JSONField(name = "cpu")
        public String cpu;

        /**
         * isJailbreak
         */
        @JSONField(name = "is_jb")
        public String isJailbroken;

        /**
         * 可联网状态
         */
        @JSONField(name = "access")
        public String networkAccess;

        /**
         * 运营商
         */
        @JSONField(name = "carrier")
        public String carrier;

        /**
         * 平台
         */
        @JSONField(name = "cp")
        public String clientPlatform;

        /**
         * 网络类型
         */
        @JSONField(name = "nx")
        public String networkType;

        /**
         * 设备id
         */
        @JSONField(name = "aid")
        public String appDeviceId;

        @JSONField(name = "oaid")
        public String oaid;

        @JSONField(name = "client_ip")
        public String clientIp;

        //hms core的版本
        @JSONField(name = "hms_core_version")
        public String hmsCoreVersion;

        // AG的版本
        @JSONField(name = "ag_version")
        public String agVersion;

        // wx_sdk_version 的版本
        @JSONField(name = "wx_sdk_version")
        public String wxSdkVersion;

        // wx_version 的版本
        @JSONField(name = "wx_version")
        public String wxVersion;
    }

    /**
     * Latitude and longitude are held as strings, so their format is whatever the caller supplies.
     */
    public static class GpsInfo {
        /**
         * 纬度
         */
        @JSONField(name = "lat")
        public String latitude;
        /**
         * 经度
         */
        @JSONField(name = "lng")
        public String longitude;

        /**
         * gps_time
         */
        @JSONField(name = "gps_time")
        public String gpsTime;

        /**
         * 高德的地址信息
         */
        @JSONField(name = "amap_code")
        public String amapCode;
    }

    /**
     * The two argument constructors fill slot type, slot ID, styles, request count, query and
     * extension list. They do not fill supportFurl, supportCurl, supportVurl or width, which must
     * be assigned afterwards.
     */
    public static class AdPosInfo {

        /**
         * Leaves every field null, so anyone building an instance this way sets each needed field
         * directly.
         */
        public AdPosInfo() {

        }

        /**
         * Converts the ints to decimal strings: for example, slotType 1, slotId 1001 and reqCnt 3
         * become "1", "1001" and "3". adWidth and adHeight are passed as null.
         */
        public AdPosInfo(int slotType, int slotId, int adStyle[], int reqCnt, String query, List<KeyValue> adPosExtInfo) {
            initFields(Integer.toString(slotType), Integer.toString(slotId), adStyle, Integer.toString(reqCnt), null, null, query, adPosExtInfo);
        }

        /**
         * Same as the other constructor, but also fills aw and ah: for example, 720 and 1280
         * become "720" and "1280".
         */
        public AdPosInfo(int slotType, int slotId, int adStyle[], int reqCnt, int adWidth,int adHeight, String query, List<KeyValue> adPosExtInfo) {
            initFields(Integer.toString(slotType), Integer.toString(slotId), adStyle, Integer.toString(reqCnt), Integer.toString(adWidth), Integer.toString(adHeight), query, adPosExtInfo);
        }

        /**
         * adStyles is left null, not set to an empty list, when the array is null or empty.
         * Otherwise each style is turned into a string in order, so {2, 5} becomes ["2", "5"]. The
         * adPosExtInfo list is stored as given, not copied, so later changes to the caller's list
         * show up in this object.
         */
        private void initFields(String slotType, String slotId, int adStyle[], String reqCnt, String adWidth, String adHeight, String query, List<KeyValue> adPosExtInfo) {
            this.slotType = slotType;
            this.slotId = slotId;
            if(adStyle != null && adStyle.length > 0) {
                adStyles = new ArrayList<>();
                for (int i = 0; i < adStyle.length; i++) {
                    adStyles.add(Integer.toString(adStyle[i]));
                }
            }
            this.reqCnt = reqCnt;
            this.adWidth = adWidth;
            this.adHeight = adHeight;
            this.query = query;
            this.adPosExtInfo = adPosExtInfo;
        }
        /**
         * 广告位id
         */
        @JSONField(name = "slot_id")
        public String slotId;

        /**
         * 广告位类型
         */
        @JSONField(name = "slot_type")
        public String slotType;

        /**
         * 广告位所支持的样式
         */
        @JSONField(name = "ad_style")
        public List<String> adStyles;

        /**
         * 请求的广告数量
         */
        @JSONField(name = "req_cnt")
        public String reqCnt;

        /**
         * 广告位宽度
         */
        @JSONField(name = "aw")
        public String adWidth;

        /**
         * 广告位高度
         */
        @JSONField(name = "ah")
        public String adHeight;

        /**
         * 是否支持返回form_url
         */
        @JSONField(name = "support_furl")
        public String supportFurl;

        /**
         * Not filled by the constructors and stays null unless assigned directly.
         */
        @JSONField(name = "support_curl")
        public String supportCurl;

        @JSONField(name = "support_vurl")
        public String supportVurl;

        /**
         * 实际的广告位宽度
         */
        @JSONField(name = "wid")
        public String width;

        /**
         * 当前该广告位的广告查询条件
         */
        @JSONField(name = "query")
        public String query;

        /**
         * 广告位扩展信息
         */
        @JSONField(name = "ad_pos_ext_info")
        public List<KeyValue> adPosExtInfo;

        /**
         * The only setter in the class. It fills "wid", which is a separate field from adWidth
         * ("aw") set by the constructors.
         */
        public void setWidth(String width) {
            this.width = width;
        }

    }

    /**
     * 开屏广告请求
     */
    @JSONField(name = "open_screen_request")
    public OpenScreenRequest openScreenRequest;

    /**
     * localAdKeys is one string, not a list, so any multiple keys must already be joined by the
     * caller.
     */
    public static class OpenScreenRequest {
        @JSONField(name = "type")
        public String type;

        /**
         * 已经缓存的广告
         */
        @JSONField(name = "local_ad_keys")
        public String localAdKeys;
    }

    public static class PageInfo {

        /**
         * 当前应用页面URL
         */
        @JSONField(name = "page_url")
        public String pageUrl;

        /**
         * 当前页面title
         */
        @JSONField(name = "page_title")
        public String pageTitle;

        /**
         * 当前应用页面访问来源地址
         */
        @JSONField(name = "page_refer")
        public String pageRefer;

        /**
         * 页面meta keyword 属性取得的关键字
         */
        @JSONField(name = "meta_kw")
        public String metaKw;
    }

    public static class ResInfo {

        /**
         * 当前应用内容URL
         */
        @JSONField(name = "res_url")
        public String resUrl;

        /**
         * 当前资源title
         */
        @JSONField(name = "res_title")
        public String resTitle;

        /**
         * 附加的资源信息，例如当前资源的来源
         */
        @JSONField(name = "src_url")
        public String srcUrl;
    }

    public static class HuichuanExtInfo {

        @JSONField(name = "debug_idea_ids")
        public String debugIdeaIds;
    }

    /**
     * 参与的试验ID
     */
    @JSONField(name = "exp_tags")
    public List<ExpTag> expTags;

    /**
     * Unlike the rest of the request, both fields are ints. They default to 0 when never assigned
     * and are written as JSON numbers.
     */
    public static class ExpTag {

        /**
         * 实验ID
         */
        @JSONField(name = "exp_id")
        public int expId;

        @JSONField(name = "flow_id")
        public int flowId;

    }
}

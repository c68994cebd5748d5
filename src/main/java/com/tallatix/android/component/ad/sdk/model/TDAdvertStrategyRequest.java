/*
 * Builds the request body for getAdvertStrategy. The caller supplies the slot identity, order
 * index and request date. The constructor fills every other field by querying TDDeviceInfoUtil,
 * UserAgentProvider, LocationHelper and ApplicationData.instance. All device values are read once,
 * at construction, inside one try block, so a later change on the device does not show in an
 * existing object.
 */
package com.tallatix.android.component.ad.sdk.model;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.ad.sdk.utils.TDDeviceInfoUtil;
import com.tallatix.android.component.location.LocationHelper;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.network.header.UserAgentProvider;

public class TDAdvertStrategyRequest {
    //平台唯一标识
    private String sspid;
    //广告位id
    private String adspotid;
    //媒体id
    private String appid;
    //广告位置
    private int order_idx;
    //请求日期
    private String req_date;

    /**
     * Fields from here down have no accessors and are set only in the constructor.
     */
    private String packagename;
    private String screensize;
    private int dvw;
    private int dvh;
    /**
     * The constructor never assigns orientation, so it keeps 0; os likewise keeps 2.
     */
    private int orientation = 0; // 屏幕方向
    private String appver;
    private String carrier;
    private String time;
    private String lat;
    private String lon;
    private int os = 2;
    private String make;
    private String osv;
    private String imei;
    private String imei_md5;
    private String sha1_imei;
    private String androidid;
    private String adid_md5;
    private String o1;
    private String um5;
    private String ip;
    private String ua;
    private String model;
    private String app_name;
    private String bundle_name;
    private String mac;
    private String mac_md5;
    private int devicetype;
    private int network;

    /**
     * appid comes before adspotid in the parameter list, the reverse of the field order, so a call
     * must pass (sspid, appid, adspotid, orderIdx, req_date).
     */
    public TDAdvertStrategyRequest(String sspid, String appid, String adspotid, int orderIdx, String req_date) {
        this.sspid = sspid;
        this.adspotid = adspotid;
        this.appid = appid;
        this.order_idx = orderIdx;
        this.req_date = req_date;

        // Any exception stops the remaining steps: fields already set keep their values and later
        // ones stay null or 0. For example, a null android ID throws at the toLowerCase call
        // below, leaving o1, um5 and every field after them unset.
        try {
            packagename = "sampleapp";
            // Width and height are joined with "*", so a 1080 by 2340 screen gives "1080*2340".
            screensize = TDDeviceInfoUtil.getScreenWidth() + "*" + TDDeviceInfoUtil.getScreenHeight();//获取分辨率
            dvw = TDDeviceInfoUtil.getScreenWidth();
            dvh = TDDeviceInfoUtil.getScreenHeight();
            appver = TDDeviceInfoUtil.getVersionName();
            // Current epoch milliseconds as a decimal string, separate from the caller-supplied
            // req_date.
            time = String.valueOf(System.currentTimeMillis());
            make = TDDeviceInfoUtil.getManufacturer();  //生产商
            osv = TDDeviceInfoUtil.getSDKVersionName();//获取当前操作系统版本

            imei = TDDeviceInfoUtil.getIMEI();// 获取 IMEI
            imei_md5 = TDDeviceInfoUtil.getMD5Str(imei);
            sha1_imei = TDDeviceInfoUtil.getSha1(imei);
            androidid = TDDeviceInfoUtil.getAndroidID();
            adid_md5 = TDDeviceInfoUtil.getMD5Str(androidid);
            // o1 and um5 hash the lowercased android ID, while adid_md5 hashes it unchanged, so
            // the hashes differ whenever the ID has upper-case letters.
            o1 = TDDeviceInfoUtil.getSha1(androidid.toLowerCase());
            um5 = TDDeviceInfoUtil.getMD5Str(androidid.toLowerCase());
            carrier = TDDeviceInfoUtil.getMobileOperator(ApplicationData.instance);//获取运营商
            ip = TDDeviceInfoUtil.getLocalIpAddress(ApplicationData.instance);// 获取 iP 地址
            ua = UserAgentProvider.getUserAgent();
            model = TDDeviceInfoUtil.getModel();//获取手机型号
            lat = LocationHelper.getInstance().getLatitude(); // 纬度
            lon = LocationHelper.getInstance().getLongitude(); // 经度

            app_name = TDDeviceInfoUtil.getAppName(ApplicationData.instance);//获取应用程序名称
            bundle_name = "com.android.sampleapp";
            mac = TDDeviceInfoUtil.getMac(ApplicationData.instance);
            mac_md5 = TDDeviceInfoUtil.getMD5Str(mac);
            network = TDDeviceInfoUtil.getNetworkType(ApplicationData.instance);
            devicetype = TDDeviceInfoUtil.getDeviceType();

        } catch (Exception e) {
            // The failure is only logged; the constructor still returns a partly filled object.
            Logger.error("TD advert get device info error, the msg is: " + e.getMessage());
        }
    }

    public int getOrder_idx() {
        return order_idx;
    }

    public void setOrder_idx(int order_idx) {
        this.order_idx = order_idx;
    }

    public String getReq_date() {
        return req_date;
    }

    public void setReq_date(String req_date) {
        this.req_date = req_date;
    }
}

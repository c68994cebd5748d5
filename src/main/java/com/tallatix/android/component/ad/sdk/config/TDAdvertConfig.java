/*
 * Holds shared advert settings: display and refetch durations, request path suffixes that are
 * appended to a base address, and integer codes for layout styles, sources, ad types and SDK
 * types.
 */
package com.tallatix.android.component.ad.sdk.config;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;

import java.util.concurrent.TimeUnit;

public class TDAdvertConfig {
    // 這個表示閃屏廣告一般來說展示5秒
    public static final long SPLASH_DURATION_TIME = 5000;

    /**
     * 請求廣告的間隔
     */
    public static final long LOAD_SDK_OR_CPT_ADVERT_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    /**
     * Forty minutes, that is 2,400,000 milliseconds.
     */
    public static final long SDK_EXPIRE_TIME = TimeUnit.MINUTES.toMillis(40);
    /**
     * Path suffixes; callers prefix them with getAdvertAddress, as getAdvertUpload does.
     */
    public static final String ADVERT_ELEVEN = "/eleven";

    public static final String ADVERT_CLICK = "/click";
    public static final String ADVERT_IMPRESS = "/impress";
    public static final String ADVERT_UPLOAD = "/upload";
    public static final String ADVERT_TOKEN = "/token";

    /**
     * The debug setting "debug_advert_address" when set, else the string resource. On any failure it
     * logs and returns an empty string, so callers never get an exception.
     */
    public static String getAdvertAddress() {
        try {
            return PreferenceUtils.getStringOrDefault("debug_advert_address", ApplicationData.instance.getString(R.string.advertAddress));
        } catch (Exception e) {
            Logger.error("TD advert get address error.");
            return "";
        }
    }

    /**
     * If the address lookup fails, this yields just "/upload".
     */
    public static String getAdvertUpload() {
        return getAdvertAddress() + ADVERT_UPLOAD;
    }

    /**
     * Layout codes 0 to 7.
     */
    public static final int STYLE_SPLASH = 0;
    public static final int STYLE_LEFT_IMG_RIGHT_TEXT = 1;
    public static final int STYLE_TOP_IMG_BOTTOM_TEXT = 2;
    public static final int STYLE_TEXT_IMG_TEXT_FIRST = 3;
    public static final int STYLE_TEXT_IMG_TEXT_SECOND = 4;
    public static final int STYLE_IMG = 5;  //大廣告
    public static final int STYLE_IMG_TEXT_IMG_TEXT = 6;  //大廣告
    public static final int STYLE_TEXT_IMG_TEXT_FIRST_MAX = 7;  //大廣告


    //標記圖片即為廣告
    public static final int IMG_STYLE_ADVERT_FLAG = 1;

    // 來源 0直聯 1 sdk資源
    public static final int DIRECT_SOURCE = 0;
    /**
     * Further source codes continue the 0/1 scheme above.
     */
    public static final int SDK_SOURCE = 1;
    public static final int DSP_SOURCE = 2;
    public static final int FF_SOURCE = 3;
    public static final int DSP_DOWNLOAD = 1;

    public static final int CACHE_SDK_INFO = 1;

    public static final int AD_TYPE_CPT = 1;
    public static final int AD_TYPE_PDB = 2;
    public static final int AD_TYPE_PD = 3;

    /**
     * SDK type codes 1 to 3. These differ from the TDAdvertType codes, where BD is 5.
     */
    public static final int SDK_TYPE_GDT = 1;
    public static final int SDK_TYPE_CSJ = 2;
    public static final int SDK_TYPE_BD = 3;

}

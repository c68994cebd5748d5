/*
 * Collects string identifiers for advert positions: the app's own TD position ids, position ids
 * per SDK (GDT, CSJ, BD) and for FF, the matching media and app ids, and a few request values.
 * Every value is a fixed string; nothing here derives or checks them.
 */
package com.tallatix.android.component.ad.sdk.config;

public class TDAdvertConstant {
    /**
     * 圖推廣告位ID
     */
    public static final String TD_AD_POS_ID_BOOK_INFO = "66";
    public static final String TD_AD_POS_ID_BOOK_INFO_EXTRA = "67";
    public static final String TD_AD_POS_ID_EXPLORER = "77";
    public static final String TD_AD_POS_ID_SEARCH = "75";
    public static final String TD_AD_POS_ID_BOOK_END = "76";

    /**
     * These position ids are separate from the small integer codes in TDAdvertType; splash, for
     * example, is "65" here but 0 there.
     */
    public static final String TD_AD_POS_ID_READER_BOTTOM = "70";
    public static final String TD_AD_POS_ID_READER_CHAPTER = "69";
    public static final String TD_AD_POS_ID_READER_SCREEN = "68";

    /**
     * 開屏
     */
    public static final String TD_AD_POS_ID_SPLASH = "65";
    /**
     * 每日簽到
     */
    public static final String TD_AD_POS_ID_CHECK_ID = "71";
    public static final String TD_AD_POS_ID_CHECK_BANNER = "72";

    public static final String TD_AD_POS_ID_HOME_INTERSTITIAL = "85";  //首页插屏
    public static final String TD_AD_POS_ID_DAILY_TASK = "107";

    public static final String TD_AD_POS_ID_READER_INSERT = "86";
    public static final String TD_AD_POS_ID_READER_PORTRAIT_INSERT = "87";

    /**
     * 廣點通广告ID
     */
    public static final String GDT_AP_POS_ID_CHECK_IN = "";
    public static final String GDT_AP_POS_ID_BOOK_INFO_EXTRA = "2000297261883783";
    public static final String GDT_AP_POS_ID_BOOK_INFO = "2080095261988770";
    public static final String GDT_AP_POS_ID_SEARCH = "7050599201187736";
    public static final String GDT_AP_POS_ID_BOOK_END_PAGE = "2080899231584775";
    public static final String GDT_AP_POS_ID_INSERT = "3070791231485779";
    public static final String GDT_AP_POS_ID_PORTRAIT_INSERT = "5090595221889718";


    /**
     * 穿山甲廣告ID
     */
    public static final String CSJ_AP_POS_ID_CHAPTER = "";
    public static final String CSJ_AP_POS_ID_INSERT = "908687302";  //插頁
    public static final String CSJ_AP_POS_ID_PORTRAIT_INSERT = "908687103";  //豎屏插頁
    public static final String CSJ_AP_POS_ID_BANNER = "908687681"; //BANNER

    // 廣點通開屏廣告id
    public static final String GDT_AP_POS_ID_SPLASH = "2030992201782650";



    // 穿山甲開屏廣告id
    public static final String CSJ_AP_POS_ID_SCREEN = "908687664";


    /**
     * 百度廣告ID
     */
    public static final String BD_AP_POS_ID_SPLASH = "6727965";
    public static final String BD_AP_POS_ID_SCREEN = "";
    public static final String BD_AP_POS_ID_CHAPTER = "";
    public static final String BD_AP_POS_ID_BOOK_INFO = "6727966";
    public static final String BD_AP_POS_ID_BOOK_INFO_EXTRA = "6727967";
    public static final String BD_AP_POS_ID_SEARCH = "6727969";
    public static final String BD_AP_POS_ID_BOOK_END_PAGE = "6727968";
    public static final String BD_AP_POS_ID_INSERT = "6727971";
    public static final String BD_AP_POS_ID_PORTRAIT_INSERT = "6727970";
    public static final String BD_AP_POS_ID_BANNER = "6727972";



    // ff開屏廣告id
    public static final String FF_AD_POS_ID_SPLASH = "238";    //開屏

    /**
     * TD_AD_SSP_ID and TD_AD_APP_ID hold the same value but are separate constants, so either can
     * change on its own.
     */
    public static final String TD_AD_SSP_ID = "1";
    /**
     * ff 廣告
     */
    public static final String FF_AD_APP_ID = "44"; //ff APPID
    public static final String FF_AD_POS_ID_BOOK_END = "241";   //閱讀結束頁
    public static final String FF_AD_POS_ID_SEARCH = "242";     //搜索
    public static final String FF_AD_POS_ID_READER_PORTRAIT_INSERT = "243";
    public static final String FF_AD_POS_ID_READER_INSERT = "244";
    public static final String FF_AD_POS_ID_READER_BOTTOM = "245";
    public static final String FF_AD_POS_ID_BOOK_INFO = "239";
    public static final String FF_AD_POS_ID_BOOK_INFO_EXTRA = "240";

    /**
     * Media ids, one per SDK, kept beside the position ids above.
     */
    public static final String GDT_MEDIA_ID = "1108060446"; //廣點通 mediaId
    public static final String CSJ_MEDIA_ID = "5008687"; //穿山甲 mediaId
    public static final String BD_MEDIA_ID = "e733e4fd"; //百度 mediaId

    public static final String TD_AD_APP_ID = "1";
    /**
     * Kept as a string like the other identifiers in this class.
     */
    public static final String ADVERT_VERSION = "4";

    public static final String BEHAVIOR = "advert_behavior";
}

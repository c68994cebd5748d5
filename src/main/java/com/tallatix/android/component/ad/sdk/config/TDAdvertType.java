/*
 * Defines integer codes for SDK and network types, DSP sub-types and advert positions, and turns
 * them into label strings for behaviour reporting. The ranges overlap, so a number means different
 * things by context: 1 is both GDT and INMOBI, and 4 is both DSP and SEARCH. The two annotations
 * are kept only in source and add no runtime checks.
 */
package com.tallatix.android.component.ad.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TDAdvertType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ADAdvertType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ADType {

    }

    /**
     * Example: DSP (4) with XUNFEI (2) gives "DSP_xunfei". Any adType outside the five listed
     * codes falls back to "BD".
     */
    public static String getBehaviorAdType(@TDAdvertType.ADType int adType, int dspType) {
        switch (adType) {
            case GDT:
                return "GDT";
            case CSJ:
                return "CSJ";
            case BD:
                return "BD";
            case DSP:
                return "DSP_" + getDspType(dspType);
            case TADU:
                return "tadu";

            default:
                return "BD";
        }
    }

    /**
     * An unknown DSP code is returned as its number, so 7 becomes "7".
     */
    public static String getDspType(int dspType) {
        switch (dspType) {
            case TDAdvertType.INMOBI:
                return "inmobi";
            case TDAdvertType.XUNFEI:
                return "xunfei";
            case TDAdvertType.RUANYUN:
                return "ruanyun";
            default:
                return String.valueOf(dspType);
        }
    }

    /**
     * INMOBI, XUNFEI and RUANYUN are DSP sub-type codes that share values 1 to 3 with the SDK
     * codes; only getDspType reads them.
     */
    public static final int INMOBI = 1;
    public static final int GDT = 1;
    public static final int CSJ = 2;
    public static final int BD = 5;
    public static final int DSP = 4;
    public static final int TADU = 3;

    /**
     * Position codes 0 to 14, with the XUNFEI and RUANYUN sub-type codes interleaved among them.
     */
    public static final int SPLASH = 0;
    public static final int CHECK_IN = 1;
    public static final int BOOK_INFO = 2;
    public static final int BOOK_END = 3;
    public static final int READER_BOTTOM = 5;
    public static final int READER_CHAPTER = 6;
    public static final int BOOK_SHELF = 7;
    public static final int READER_SCREEN = 8;
    public static final int BOOK_INFO_EXTRA = 9;
    public static final int CHECK_BANNER = 10;
    public static final int READER_INSERT = 11;
    public static final int XUNFEI = 2;
    public static final int RUANYUN = 3;
    public static final int SEARCH = 4;
    public static final int HOME_INTERSTITIAL = 12;    //首页插屏
    public static final int READER_PORTRAIT_INSERT = 13;   //竖版插屏
    public static final int DAILY_TASK = 14;

    /**
     * ORI埋点
     */
    public static String getBehaviorType(int type) {
        // BOOK_INFO_EXTRA (9), CHECK_BANNER (10) and any unlisted code fall to "bookdetailAd2".
        switch (type) {
            case SPLASH:  //开屏
                return "loadingPageAd";
            case CHECK_IN:  //签到
                return "qianDaoAd";
            case BOOK_INFO:  //书籍详情
                return "bookdetailAd";
            case BOOK_END:
                return "shuJiWeiYeAd";   //书籍尾页
            case SEARCH:
                return "searchAd";       //搜索
            case READER_BOTTOM: //阅读器banner
                return "readerBannerAd";
            case READER_CHAPTER:  //阅读器章节尾
                return "readerChapterAd";
            case BOOK_SHELF:
                return "";
            case READER_SCREEN: //阅读器插屏
                return "readerPageAd";

            case READER_INSERT:
                return "readerChaYeAd";
            case HOME_INTERSTITIAL://首页插屏
                return "chaPingAd";
            case READER_PORTRAIT_INSERT:
                return "readerShuPingAd";
            case DAILY_TASK:
                return "incentiveVideo";
            default:
                return "bookdetailAd2";
        }
    }

    /**
     * Returns a known position code unchanged; any other value, such as 20 or -1, becomes
     * DAILY_TASK (14).
     */
    public static int getType(int type) {
        switch (type) {
            case SPLASH:
                return SPLASH;
            case CHECK_IN:
                return CHECK_IN;
            case BOOK_INFO:
                return BOOK_INFO;
            case BOOK_END:
                return BOOK_END;
            case READER_BOTTOM:
                return READER_BOTTOM;
            case READER_CHAPTER:
                return READER_CHAPTER;
            case BOOK_SHELF:
                return BOOK_SHELF;
            case READER_SCREEN:
                return READER_SCREEN;

            case SEARCH:
                return SEARCH;
            case BOOK_INFO_EXTRA:
                return BOOK_INFO_EXTRA;
            case CHECK_BANNER:
                return CHECK_BANNER;
            case READER_INSERT:
                return READER_INSERT;
            case HOME_INTERSTITIAL:  //首页插屏
                return HOME_INTERSTITIAL;
            case READER_PORTRAIT_INSERT:
                return READER_PORTRAIT_INSERT;
            default:
                return DAILY_TASK;
        }
    }


    /**
     * True only for the four reader positions listed; every other code, including READER_BOTTOM,
     * gives false.
     */
    public static boolean isPreLoadType(@TDAdvertType.ADType int adType) {
        return adType == READER_SCREEN || adType == READER_CHAPTER || adType == READER_INSERT || adType == READER_PORTRAIT_INSERT;
    }
}

/*
 * Holds H5 page paths, fixed hosts and bundled asset page addresses, and builds full page URLs
 * from them. The builders prefix a base from CommonUtils and add query parameters such as the
 * readLike preference from ReadingPreferenceManager; several also add a millisecond timestamp, so
 * each call yields a different URL. Two path fields embed the app version, read once when the
 * class loads.
 */
package com.tallatix.android.config;

import android.text.TextUtils;

import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.common.util.CommonUtils;

/**
 * @Description H5页面路径配置
 */
public class UrlPaths {

    /* 排行榜 */
    public static final String rankingPath = "/android/categoryRanking/?bookId=";

    /* 频道 */
    public static final String channelPath = "/android/channel500/";

    /* 广场 */
    public static final String squarePath = "/android/Square/";

    /* 用户会员 */
    public static final String userMembersPath = "/android/userMembers/";

    /* 通用 - 免费榜单 */
    public static final String freeRankingPath = "/android/rankFreeAction/";

    /* 精品推荐 */
    public static final String qualityBookPath = "/android/qualityBookAction/";

    /* 会员购买 */
    public static final String buyMemberPath = "/android/buyMemberPage/";

    /* 用户 - 用户会员中心 */
    public static final String userMembersDetailPath = "/android/userMembers/?detail=true";

    public static final String ipHostUrl = "http://119.29.29.29";

    public static final String httpHost = "http://203.107.1.1";

    public static final String httpsHost = "https://203.107.1.1";                // https前缀

    /* 用户 - 投票规则 */
    public static final String userVoteRulePath = "/android/userVoteRule/";

    /* 用户 - 投票 */
    public static final String userVotePagePath = "/android/userVotePage/";

    /* 用户 - 用户协议 */
    public static final String userProtocolPath = "/android/protocol/user";

    /* 用户 - 隐私协议 */
    public static final String privacyProtocolPath = "/android/protocol/privacy";

    /**
     * 默认页面路径
     */
    public static final String defaultPageUrl = "file:///android_asset/pages/default_page.html";

    /**
     * 错误页面路径
     */
    public static final String errorPageUrl = "file:///android_asset/pages/error_page.html";

    /**
     * 广告页面路径
     */
    public static final String adPageUrl = "file:///android_asset/ad/advertising.html";

    /**
     * 错误页面路径
     */
    public static final String errorAssetUrl = "file:///android_asset/pages/error_page.html";
    /**
     * These already contain "?v=", so anything appended to them has to start with "&".
     */
    public static final String cloudBookShelfPath = "/android/cloudBookShelfAction/?v=" + AppExitUtils.getAppVersion() + "&diszip";
    public static final String bookFriendCommentPath = "/android/bookFriendComment/?v=" + AppExitUtils.getAppVersion();

    /**
     * @return 用户会员主页面加载URL
     */
    public static String getMainUserMembersUrl() {
        int readLike = ReadingPreferenceManager.getInstance().getReadLike();
        // With readLike 2 the appended query is "?readLike=2&isMain=true&timestamp=" followed by
        // the current time in milliseconds.
        return CommonUtils.buildUrl(userMembersPath) + "?readLike=" + readLike + "&isMain=true&timestamp=" + System.currentTimeMillis();
    }

    /**
     * @return 用户会员身份页面加载URL
     */
    public static String getUserMembersUrl() {
        int readLike = ReadingPreferenceManager.getInstance().getReadLike();
        // Matches getMainUserMembersUrl except for isMain=false.
        return CommonUtils.buildUrl(userMembersPath) + "?readLike=" + readLike + "&isMain=false&timestamp=" + System.currentTimeMillis();
    }

    /**
     * Returns an empty string, not a URL, when bookId is null or empty.
     */
    public static String buildBookShelfUrl(String bookId, int fromType) {
        String url = "";
        if (!TextUtils.isEmpty(bookId)) {
            // Uses getBaseUrl rather than buildUrl; with bookId 123 and fromType 1 the path is
            // followed by "&source=bookShelf&bookId=123&fromType=1".
            url = CommonUtils.getBaseUrl() + UrlPaths.bookFriendCommentPath + "&source=bookShelf&bookId="
                    + bookId + "&fromType=" + fromType;
        }
        return url;
    }

    /**
     * @return 频道页URL
     */
    public static String buildChannelUrl() {
        int readLike = ReadingPreferenceManager.getInstance().getReadLike();
        // The gene value is appended as stored, without URL encoding.
        String gene = ReadingPreferenceManager.getInstance().getSavedGene();
        StringBuilder builder = new StringBuilder();
        builder.append(CommonUtils.buildUrl(channelPath));
        builder.append("?");
        // The resulting shape is base + channelPath + "?gene=G&readLike=N&timestamp=T".
        builder.append("gene=").append(gene).append("&").append("readLike=").append(readLike);
        builder.append("&timestamp=").append(System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * @return url追加readLike参数
     */
    public static String appendReadLike(String url) {
        int readLike = ReadingPreferenceManager.getInstance().getReadLike();
        // With readLike 1, "a/b" becomes "a/b?readLike=1" and "a/b?x=2" becomes
        // "a/b?x=2&readLike=1"; a null url throws at contains.
        boolean contains = url.contains("?");
        if (contains) {
            url += "&readLike=" + readLike;
        } else {
            url += "?readLike=" + readLike;
        }
        return url;
    }
}

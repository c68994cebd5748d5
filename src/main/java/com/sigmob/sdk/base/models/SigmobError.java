/*
 * Enumerates SDK errors, pairing each numeric code with a Chinese message, with getCode exposing
 * the number and toString combining both. Codes fall into ranges: 5004xx and 5007xx are server
 * request errors, 200000 is no fill, 6001xx are network and loading errors, 6009xx are SDK state
 * and install errors, 610xxx are rewarded video errors, and 620xxx cover splash, rendering and
 * cache errors.
 */
package com.sigmob.sdk.base.models;

public enum SigmobError {

    // 服务器错误
    ERROR_REQUEST_APP_IS_CLOSED(500420, "请求的app已经关闭广告服务"),
    ERROR_REQUEST_NEED_DEVICE_INFO(500422, "请求参数缺少设备信息"),

    ERROR_REQUEST_NEED_DEVICE_ID_INFO(500424, "缺少设备id相关信息"),
    ERROR_REQUEST_NEED_AD_SLOTS_INFO(500428, " 缺少广告为信息"),
    ERROR_INVALID_ADSLOT_ID(500430, " 错误的广告位信息"),
    REQUEST_AD_SLOT_NOT_EXISTS(500432, "广告位不存在，或者appid与广告位不匹配"),
    REQUEST_AD_SLOT_IS_CLOSED(500433, "广告位不存在或是已关闭"),
    REQUEST_OS_TYPE_NOT_MATCH_APP_TYPE(500435, "设备的操作系统类型，与请求的app的系统类型不匹配"),
    REQUEST_AD_SLOT_NOT_MATCH__AD_TYPE(500436, "广告单元id与请求的广告类型不匹配"),
    ERROR_REQUEST_NO_SUCH_APP(500473, "请求的app不存在"),
    ERROR_REQUEST_NO_DEVICE_ID(500482, "无法获取设备ID"),
    ERROR_REQUEST_APP_NOT_SET_STRATEGY(500700, "app未设置聚合策略"),
    ERROR_REQUEST_APP_NOT_SET_CHANNEL(500701, "app未开通任何广告渠道"),
    /**
     * Declared after the 5007xx entries, so ordinal order does not follow code order.
     */
    ERROR_SIGMOB_PLACEMNT_ID_IS_EMPTY(500479, "广告位id为空"),
    RTB_SIG_DSP_NO_ADS_ERROR(200000, "广告无填充"),

    //网络错误
    ERROR_SIGMOB_NETWORK(600100, "网络错误"),


    //广告请求错误
    ERROR_SIGMOB_REQUEST(600101, "广告请求出错"),


    ERROR_SIGMOB_NOT_FOUD_ADAPTER(600102, "为找到该渠道的适配器"),


    ERROR_SIGMOB_STRATEGY_EMPTY(600103, "配置的策略为空"),

    ERROR_SIGMOB_FILE_DOWNLOAD(600104, "文件下载错误"),

    ERROR_SIGMOB_AD_TIME_OUT(600105, "下载广告超时"),

    ERROR_SIGMOB_AD_DB_INSERT(600107, "插入数据库失败"),


    ERROR_SIGMOB_NOT_INIT(600900, "SDK未初始化"),
    ERROR_SIGMOB_PLACEMENTID_EMPTY(600901, "广告位为空"),
    ERROR_SIGMOB_STRATEGY(600902, "策略请求失败"),
    ERROR_SIGMOB_INSTALL_FAIL(600903, "安装失败"),


    //sdk相关
    ERROR_SIGMOB_AD_PLAY(610002, "激励视频播放出错"),
    ERROR_SIGMOB_NOT_READY(610003, "激励视频未准备好"),
    ERROR_SIGMOB_INFORMATION_LOSE(610004, "server下发的广告信息缺失关键信息"),
    ERROR_SIGMOB_FILE_MD5(610005, "下载的文件校验md5出错"),
    ERROR_SIGMOB_AD_PLAY_CHECK_FAIL(610006, "激励视频播接口检查出错（广告过期或者未ready)"),
    ERROR_SIGMOB_AD_PLAY_HAS_PLAYING(610007, "激励视频播接口检查出错（激励视频当前有广告正在播放中)"),

    ERROR_SIGMOB_SPLASH_TIMEOUT(620001, "开屏广告加载超时"),
    ERROR_SIGMOB_SPLASH_UNSUPPORT_ORIENTATION(620002, "开屏广告不支持当前方向"),
    ERROR_SIGMOB_SPLASH_UNSUPPORT_RESOURCE(620003, "开屏广告不支持的资源类型"),
    ERROR_SPLASH_ADBLOCK(620900, "AD BLOCK"),
    RENDER_PROCESS_GONE_WITH_CRASH(620901, "RENDER PROCESS GONE WITH CRASH"),
    RENDER_PROCESS_GONE_UNSPECIFIED(620902, "RENDER PROCESS GONE UNSPECIFIED"),
    MRAID_LOAD_ERROR(620903, "MRAID LOAD ERROR"),
    VIDEO_CACHE_ERROR(620904, "VIDEO CACHE ERROR");

    /**
     * Every constant has a distinct code, so the number alone identifies the error.
     */
    private final int code;


    /**
     * There is no getter for message, so toString is the only way it is exposed.
     */
    private final String message;

    SigmobError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Produces "[ code ] message". For example, ERROR_SIGMOB_NETWORK gives "[ 600100 ] 网络错误".
        // Messages stored with a leading space, such as 500428, end up with two spaces after the
        // bracket.
        return String.format("[ %d ] %s", code, message);
    }
}

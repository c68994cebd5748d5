package com.dordevel.ffadsdk;

import android.content.Context;

/**
 * SDK 全局状态。宿主在 Application.onCreate() 中调用 init，之后各广告才能加载
 * （AdLoader.load 在未初始化时抛出异常）。
 */
public class AdApp {

    /**
     * init 执行后为 true
     */
    public static boolean initialized = false;
    /**
     * 为 true 时所有广告加载直接以错误 0 结束，不发网络请求
     */
    public static boolean disabled = false;

    private static Context sContext;
    private static String sChannel = "";
    private static boolean sDebug = false;
    private static boolean sTest = false;

    private AdApp() {
    }

    /**
     * 初始化 SDK
     *
     * @param context 任意 Context，只保存其 ApplicationContext
     * @param config  渠道、调试等配置，可为 null
     */
    public static synchronized void init(Context context, Config config) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        if (config != null) {
            sChannel = config.channel == null ? "" : config.channel;
            sDebug = config.debug;
            sTest = config.test;
            disabled = config.disabled;
        }
        initialized = true;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static String getChannel() {
        return sChannel;
    }

    /**
     * 调试模式：输出日志，三方 SDK 以调试模式初始化
     */
    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * 测试流量：请求中带 istest=1
     */
    public static boolean isTest() {
        return sTest;
    }

    /**
     * init 的配置
     */
    public static class Config {
        private String channel = "";
        private boolean debug;
        private boolean test;
        private boolean disabled;

        public Config setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Config setTest(boolean test) {
            this.test = test;
            return this;
        }

        public Config setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }
    }
}

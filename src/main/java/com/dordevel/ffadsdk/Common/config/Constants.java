package com.dordevel.ffadsdk.Common.config;

/**
 * SDK 常量
 */
public class Constants {

    /**
     * 联盟轮询计时器的间隔（毫秒），每次从联盟的 rto 预算中扣除
     */
    public static final int TICK_INTERVAL = 1000;

    private Constants() {
    }
}

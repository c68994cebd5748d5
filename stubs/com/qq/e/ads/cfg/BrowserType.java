/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.cfg.BrowserType, where a clicked ad's page
 * opens. Only the members this project calls.
 */
package com.qq.e.ads.cfg;

public enum BrowserType {
    Default,
    Inner,
    Sys
}

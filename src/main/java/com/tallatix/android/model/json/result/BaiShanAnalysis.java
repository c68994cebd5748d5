package com.tallatix.android.model.json.result;

/**
 * 白山云 HTTPDNS 解析结果：与 HttpDnsAnalysis 同一格式（host、ips、ttl）
 */
public class BaiShanAnalysis extends HttpDnsAnalysis {
}

package com.tallatix.android.model.json.result;

import java.util.List;

/**
 * 白山云 HTTPDNS 解析结果：域名对应的 IP 列表
 */
public class BaiShanAnalysis {

    private String host;
    private List<String> ips;
    private int ttl; // 有效期（秒）

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
}

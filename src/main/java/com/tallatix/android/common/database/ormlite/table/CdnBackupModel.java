/*
 * Stores one CDN backup entry: a URL, a type, an update time and an httpdns address. Android's Uri
 * parser splits httpdns into a scheme-and-host prefix and the path after it, and reads the host of
 * cdnUrl.
 */
package com.tallatix.android.common.database.ormlite.table;

import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "table_cdn_backup")
public class CdnBackupModel extends BaseModel {

    private static final String SCHEME = "://";

    public CdnBackupModel() {

    }

    public CdnBackupModel(String cdnUrl, String cdnType, String httpdns) {
        this.cdnUrl = cdnUrl;
        this.cdnType = cdnType;
        this.httpdns = httpdns;
    }

    /**
     * cdnUrl is unique and non-null, so no two rows in the table can share a URL.
     */
    @DatabaseField(columnName = "cdnUrl", canBeNull = false, unique = true)
    private String cdnUrl;

    @DatabaseField(columnName = "cdnType")
    private String cdnType;

    @DatabaseField(columnName = "updateTime")
    private long updateTime;

    @DatabaseField(columnName = "httpdns")
    private String httpdns;

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public String getCdnType() {
        return cdnType;
    }

    public void setCdnType(String cdnType) {
        this.cdnType = cdnType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getHttpdns() {
        return httpdns;
    }

    public void setHttpdns(String httpdns) {
        this.httpdns = httpdns;
    }

    public String getSchemeHost(){
        Uri uri = Uri.parse(httpdns);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme + SCHEME + host + "/";
    }
    public String getPath(){
        Uri uri = Uri.parse(httpdns);
        String host = uri.getScheme() + SCHEME + uri.getEncodedAuthority();
        String rest = httpdns.substring(host.length(),httpdns.length());
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }
    public String getHost() {
        // A null or empty cdnUrl returns null without parsing.
        if (!TextUtils.isEmpty(cdnUrl)) {
            Uri uri = Uri.parse(cdnUrl);
            return uri.getHost();
        }
        return null;
    }
}

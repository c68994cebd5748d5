/*
 * Records, per request key, when a request was last made, as an ORMLite row whose int key combines
 * a caller id with a request key, and whose time starts at the moment the row object is created.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tallatix.android.network.request.RequestKeys;

/**
 * 接口请求时间记录，用于限制同一请求的刷新间隔
 */
@DatabaseTable(tableName = "table_request_interval")
public class RequestIntervalModel {

    public static final String ID = "id";
    public static final String LATEST_UPDATE_DATE = "latest_update_date";

    /**
     * Built from the caller's id and the request key by RequestKeys.generateId.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;

    @DatabaseField(columnName = LATEST_UPDATE_DATE)
    private long latestUpdateDate;

    /**
     * A new record stands for a request made now.
     */
    public RequestIntervalModel() {
        // A new row saved without calling setLatestUpdateDate therefore records its creation time
        // in milliseconds.
        latestUpdateDate = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    /**
     * Takes two inputs but stores only the int that RequestKeys.generateId returns, so getId does
     * not give back the id passed in.
     */
    public void setId(int id, String requestKey) {
        this.id = RequestKeys.generateId(id, requestKey);
    }

    public long getLatestUpdateDate() {
        return latestUpdateDate;
    }

    public void setLatestUpdateDate(long latestUpdateDate) {
        this.latestUpdateDate = latestUpdateDate;
    }
}

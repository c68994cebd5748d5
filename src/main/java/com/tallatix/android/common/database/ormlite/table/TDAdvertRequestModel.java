/*
 * Holds one advert request record per advert type in table_advert_request. The creativity, order,
 * sale type, order index, request time and update time are stored as plain columns.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "table_advert_request")
public class TDAdvertRequestModel {

    /**
     * advertType is the primary key and cannot be null. Each advert type therefore has at most one
     * row, and a createOrUpdate with an existing type overwrites that row.
     */
    @DatabaseField(canBeNull = false, columnName = "advertType", id = true)
    private String advertType;
    @DatabaseField(columnName = "creativityId")
    private String creativityId = "";
    @DatabaseField(columnName = "orderId")
    private String orderId = "";
    @DatabaseField(columnName = "saleType")
    private int saleType;
    @DatabaseField(columnName = "orderIdx")
    private int orderIdx;
    /**
     * Both times are kept as strings, in whatever format the caller writes.
     */
    @DatabaseField(columnName = "reqDate")
    private String reqDate;
    @DatabaseField(columnName = "updateTime")
    private String updateTime;

    public String getAdvertType() {
        return advertType;
    }

    public void setAdvertType(String advertType) {
        this.advertType = advertType;
    }

    public String getCreativityId() {
        return creativityId;
    }

    public void setCreativityId(String creativityId) {
        this.creativityId = creativityId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public int getOrderIdx() {
        return orderIdx;
    }

    public void setOrderIdx(int orderIdx) {
        this.orderIdx = orderIdx;
    }

    public String getReqDate() {
        return reqDate;
    }

    public void setReqDate(String reqDate) {
        this.reqDate = reqDate;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Holds a table name and its column names as string constants, extending TableColumns.
 */
package com.tallatix.android.common.database.ormlite.columns;

public interface AdvertRequestColumns extends TableColumns {

    String TABLE_NAME = "table_advert_request";

    String CREATIVITY_ID = "creativityId";

    String ORDER_ID = "orderId";

    String SALE_TYPE = "saleType";

    String ADVERT_TYPE = "advertType";

    String ORDER_IDX = "orderIdx";

    String REQ_DATE = "reqDate";

    String UPDATE_TIME = "updateTime";
}

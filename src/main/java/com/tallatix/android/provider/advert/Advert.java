/*
 * Holds one locally cached in-house advert as plain fields, filled either from a content-provider
 * Cursor or from the first AdvertModel of a list. The static Uri helpers address the provider with
 * one path segment per advert slot type. PROJECTION lists the columns a query should return so
 * that the Cursor constructor finds them.
 */
package com.tallatix.android.provider.advert;

import android.database.Cursor;
import android.net.Uri;

import com.tallatix.android.common.database.ormlite.columns.TableColumns;
import com.tallatix.android.common.database.ormlite.table.AdvertModel;

import java.util.List;

/**
 * 本地缓存的一条自有广告（table_advert 的一行）
 */
public class Advert {

    private static final String AUTHORITY = "com.android.toutouyuedu.provider.advert";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/advert");

    /**
     * 查询列，与 AdvertModel 的列名一致
     */
    public static final String[] PROJECTION = {
            TableColumns._ID,
            AdvertModel.TYPE,
            AdvertModel.ADVERT_ID,
            AdvertModel.IMAGE_URL,
            AdvertModel.LINK_URL
    };

    public String advertId;
    public String imageUrl;
    public String link;
    /**
     * 每次展示时生成，用来辨认图片加载回来时是否仍是当前广告
     */
    public String uuid;

    /**
     * uuid is left null here; only the three advert columns are read.
     */
    public Advert(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column, so
        // a query must include these columns, as PROJECTION does.
        advertId = cursor.getString(cursor.getColumnIndexOrThrow(AdvertModel.ADVERT_ID));
        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(AdvertModel.IMAGE_URL));
        link = cursor.getString(cursor.getColumnIndexOrThrow(AdvertModel.LINK_URL));
    }

    private Advert(AdvertModel model) {
        advertId = model.getAdvertId();
        imageUrl = model.getImageUrl();
        link = model.getLinkUrl();
    }

    /**
     * 某一广告位类型的查询 Uri，如 content://.../advert/6
     */
    public static Uri getContentUri(int advertType) {
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(advertType));
    }

    /**
     * 取记录中的第一条（_id 最小）；没有记录时返回 null
     */
    public static Advert fromRecords(List<AdvertModel> records) {
        // A null first element counts the same as an empty list; later records are never looked
        // at.
        if (records == null || records.isEmpty() || records.get(0) == null) {
            return null;
        }
        return new Advert(records.get(0));
    }
}

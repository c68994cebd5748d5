package com.tallatix.android.provider.advert;

/**
 * 自有广告位类型。id 与 TDAdvertType 的广告位编号一致，用作本地广告表的 type 列、
 * 查询 Uri 及埋点中的广告位。
 */
public enum AdvertType {
    SPLASH(0),
    SING_IN(1),
    BOOK_INFO(2),
    BOOK_END(3),
    SEARCH(4),
    BANNER(5),
    CHAPTER(6),
    BOOK_SHELF(7),
    SCREEN(8),
    BOOK_INFO_EXTRA(9);

    private final int id;

    AdvertType(int id) {
        this.id = id;
    }

    /**
     * 未知 id 返回 null
     */
    public static AdvertType fromId(int id) {
        for (AdvertType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    /**
     * null 返回 -1
     */
    public static int toId(AdvertType type) {
        return type == null ? -1 : type.id;
    }
}

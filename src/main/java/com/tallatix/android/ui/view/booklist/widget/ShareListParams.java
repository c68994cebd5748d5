/*
 * Carries the current sort, reading-preference and category choices for a shared book list, each
 * as a numeric code with a display name. The constructor takes the reading preference from a
 * per-user stored value rather than from its arguments. updateParam later overwrites one pair at a
 * time.
 */
package com.tallatix.android.ui.view.booklist.widget;

import android.text.TextUtils;

import com.tallatix.android.common.util.PreferenceUtils;

public class ShareListParams {

    public int sortType;
    public String sortName;
    public int readLike;
    public String readLikeName; //男生网文，女生网文，出版
    public int categoryId;
    public String categoryName;

    /**
     * Indexed by getReadLikeIndex, so its order must match the indexes that method returns.
     */
    private String[] categoryNames = {"男生网文","女生网文","出版"};

    /**
     * Empty sortName and categoryName fall back to defaults. readLike and readLikeName both come
     * from the same stored preference.
     */
    public ShareListParams(int sortType, int category, String sortName, String categoryName) {
        this.sortType = sortType;
        this.readLike = getReadLikeType();
        this.categoryId = category;
        this.sortName = TextUtils.isEmpty(sortName) ? "推荐" : sortName;
        this.readLikeName = categoryNames[getReadLikeIndex()];
        this.categoryName = TextUtils.isEmpty(categoryName) ? "全部" : categoryName;
    }

    /**
     * Uses sort code 3 and category 0 with the default names.
     */
    public ShareListParams() {
        this(3, 0, "推荐" , "全部");
    }

    /**
     * Maps the stored "readLike" value (0 when unset) to a code: 2 or 5 give 79, 3 gives 122, and
     * anything else gives 98. Its cases must stay in step with getReadLikeIndex.
     */
    public int getReadLikeType(){
        switch (PreferenceUtils.getInt(PreferenceUtils.getUserKey("readLike"), 0)) {
            case 2:
            case 5:
                return 79;
            case 3:
                return 122;
            case 0:
            default:
                return  98;
        }
    }

    /**
     * Uses the same preference and cases as getReadLikeType. For example, a stored 3 gives index
     * 1, which picks the second name in categoryNames.
     */
    public int getReadLikeIndex(){
        switch (PreferenceUtils.getInt(PreferenceUtils.getUserKey("readLike"), 0)) {
            case 2:
            case 5:
                return 2;
            case 3:
                return 1;
            case 0:
            default:
                return 0;
        }
    }

    /**
     * type 1 sets the sort pair, 2 sets the reading-preference pair and 3 sets the category pair.
     * Any other type changes nothing, and names are stored as given, without the constructor's
     * empty-name defaults.
     */
    public void updateParam(int type, int paramValue, String paramName) {
        switch (type) {
            case 1:
                sortType = paramValue;
                sortName = paramName;
                break;
            case 2:
                readLike = paramValue;
                readLikeName = paramName;
                break;
            case 3:
                categoryId = paramValue;
                categoryName = paramName;
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "ShareListParams{" +
                "sortType=" + sortType +
                ", sortName='" + sortName + '\'' +
                ", readlike=" + readLike +
                ", readLikeName='" + readLikeName + '\'' +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                '}';
    }
}

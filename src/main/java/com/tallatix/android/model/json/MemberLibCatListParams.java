/*
 * Carries the member library list query. The ids are given at construction, and the sort type and
 * ordered filters are set afterwards. Unlike CategoryListParams it has no type field and no
 * no-argument constructor, and toString prints all four fields.
 */
package com.tallatix.android.model.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 会员书库列表的请求参数：分类 id、子分类 id、排序方式及筛选项
 */
public class MemberLibCatListParams {

    public String categoryId;
    public String subCategoryId;
    public int sorttype; // 排序方式
    /**
     * 筛选条件，键为请求参数名，值为选中的筛选值，按加入顺序保存
     */
    public Map<String, String> filters = new LinkedHashMap<>();

    public MemberLibCatListParams(String categoryId, String subCategoryId) {
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    /**
     * Null removes the key, so this method never stores a null value.
     */
    public void putFilter(String key, String value) {
        if (value == null) {
            filters.remove(key);
        } else {
            filters.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "MemberLibCatListParams{" +
                "categoryId='" + categoryId + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", sorttype=" + sorttype +
                ", filters=" + filters +
                '}';
    }
}

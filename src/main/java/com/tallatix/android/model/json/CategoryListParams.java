/*
 * Carries the request for a category or gene book list: the list kind, ids, sort type and filter
 * choices. initByGene turns the same object into a gene query. It reuses categoryId for the gene
 * id and clears subCategoryId, and isGene then reports the switch.
 */
package com.tallatix.android.model.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 分类/基因书单列表的请求参数：分类 id、子分类 id、排序方式及筛选项
 */
public class CategoryListParams {

    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_GENE = 1;

    public int type = TYPE_CATEGORY;
    public String categoryId;
    public String subCategoryId;
    public int sorttype; // 排序方式
    /**
     * 筛选条件，键为请求参数名，值为选中的筛选值，按加入顺序保存
     */
    public Map<String, String> filters = new LinkedHashMap<>();

    public CategoryListParams() {
    }

    public CategoryListParams(String categoryId, String subCategoryId) {
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    /**
     * 基因书单只按基因 id 查询，不带子分类
     */
    public void initByGene(String geneId) {
        type = TYPE_GENE;
        categoryId = geneId;
        subCategoryId = null;
    }

    public boolean isGene() {
        return type == TYPE_GENE;
    }

    /**
     * A null value removes the key rather than storing null. Putting an existing key again
     * replaces its value but keeps the key's first insertion position in the LinkedHashMap.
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
        return "CategoryListParams{" +
                "type=" + type +
                ", categoryId='" + categoryId + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", sorttype=" + sorttype +
                ", filters=" + filters +
                '}';
    }
}

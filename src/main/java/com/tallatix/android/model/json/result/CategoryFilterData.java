/*
 * Describes the filter rows above a category book list as groups of options. Each group's key is a
 * request parameter name, so a tab chosen in a group maps onto the filters map of
 * CategoryListParams as a key and value through putFilter.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.model.json.CategoryFilterTabBean;

import java.util.List;

/**
 * 分类书籍列表的筛选条：若干筛选组，每组一行
 */
public class CategoryFilterData {

    private List<FilterGroup> filterList;

    public List<FilterGroup> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<FilterGroup> filterList) {
        this.filterList = filterList;
    }

    /**
     * 一个筛选组：请求参数名、组名及可选项
     */
    public static class FilterGroup {
        /**
         * Two groups that share a key would overwrite each other's choice when both are stored
         * through putFilter.
         */
        private String key; // 请求参数名
        private String name; // 组名
        private List<CategoryFilterTabBean> tabs; // 可选项

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<CategoryFilterTabBean> getTabs() {
            return tabs;
        }

        public void setTabs(List<CategoryFilterTabBean> tabs) {
            this.tabs = tabs;
        }
    }
}

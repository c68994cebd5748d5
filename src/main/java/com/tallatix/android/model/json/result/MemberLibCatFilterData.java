/*
 * Holds a list of CategoryFilterData.FilterGroup entries, reusing that type rather than defining
 * its own.
 */
package com.tallatix.android.model.json.result;

import java.util.List;

/**
 * 会员书库的筛选条：若干筛选组，每组一行
 */
public class MemberLibCatFilterData {

    private List<CategoryFilterData.FilterGroup> filterList;

    public List<CategoryFilterData.FilterGroup> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<CategoryFilterData.FilterGroup> filterList) {
        this.filterList = filterList;
    }
}

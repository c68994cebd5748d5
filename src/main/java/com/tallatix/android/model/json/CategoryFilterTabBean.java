/*
 * Holds one option in a category filter bar: the filter group, which is a request parameter name,
 * the option's value and its label. Equality uses only the group and the value, so an option
 * picked in one bar can be found in another bar even if the labels differ. hashCode uses the same
 * two fields, so the class also works as a key in hash-based collections.
 */
package com.tallatix.android.model.json;

import android.text.TextUtils;

/**
 * 分类筛选条中的一项：所属筛选组（请求参数名）、取值与显示名称
 */
public class CategoryFilterTabBean {

    private String key; // 筛选组，对应请求参数名
    private String value; // 取值
    private String name; // 显示名称

    public CategoryFilterTabBean() {
    }

    public CategoryFilterTabBean(String key, String value, String name) {
        this.key = key;
        this.value = value;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 同一筛选组、同一取值即为同一项，便于在两条筛选条之间互相查找
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CategoryFilterTabBean)) {
            return false;
        }
        CategoryFilterTabBean other = (CategoryFilterTabBean) o;
        // The label is left out on purpose. Two options with the same group and value but
        // different labels count as equal, and null fields match only null fields.
        return TextUtils.equals(key, other.key) && TextUtils.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        // Combines the two hashes the usual way, with a null field counting as 0. With both fields
        // null, for example, 31 * 0 + 0 = 0. This stays consistent with equals because both use
        // the same fields.
        return 31 * result + (value != null ? value.hashCode() : 0);
    }
}

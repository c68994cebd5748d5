/*
 * Holds one search tag's name, type and id, and shortens the name for display through
 * getSplitName. Two tags count as equal when their name and type match, with id ignored, and
 * hashCode is built from the same two fields.
 */
package com.tallatix.android.ui.widget.taglist.model;

import android.text.TextUtils;

/**
 * 搜索标签（历史、热词、联想词）。服务器字段：name、type、id
 */
public class Tag {

    /**
     * 标签上显示的最多字数，超出部分以省略号代替
     */
    private static final int MAX_DISPLAY_LENGTH = 10;

    private String name;
    /**
     * 类型，取值见 TagView 的 TYPE_*
     */
    private int type;
    /**
     * 搜索结果请求里的 docId
     */
    private String id;

    public Tag() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    /**
     * 标签上显示的名称：去掉首尾空白，过长的截断并加省略号
     */
    public String getSplitName() {
        // A null or empty name gives an empty string; a name of only spaces passes this check and
        // then trims to "".
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String trimmed = name.trim();
        // Example: a trimmed name of 12 characters keeps its first 10 and gains "…", 11 characters
        // in all; a name of exactly 10 is returned unchanged.
        if (trimmed.length() > MAX_DISPLAY_LENGTH) {
            return trimmed.substring(0, MAX_DISPLAY_LENGTH) + "…";
        }
        return trimmed;
    }

    /**
     * 名称和类型相同即为同一标签（标签列表据此去重）
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Tag)) {
            return false;
        }
        Tag other = (Tag) o;
        return type == other.type && TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Uses only name and type, as equals does, so equal tags hash alike; a null name counts as
        // 0.
        return 31 * (name != null ? name.hashCode() : 0) + type;
    }
}

/*
 * Turns the hot-search list into a filtered tag list; the result is never null.
 */
package com.tallatix.android.common.manager;

import android.text.TextUtils;

import com.tallatix.android.model.json.SearchHotTips;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 搜索热词接口数据转成标签列表
 */
public class TagConverter {

    private TagConverter() {
    }

    /**
     * 去掉名称为空的热词，同名只保留第一个，保持原顺序。没有数据时返回空列表。
     */
    public static List<Tag> convertHotTips(SearchHotTips hotTips) {
        List<Tag> tags = new ArrayList<>();
        if (hotTips == null || hotTips.getSearchHot() == null) {
            return tags;
        }
        Set<String> names = new HashSet<>();
        for (Tag tag : hotTips.getSearchHot()) {
            // Names made only of whitespace are dropped as well.
            if (tag == null || TextUtils.isEmpty(tag.getName()) || TextUtils.isEmpty(tag.getName().trim())) {
                continue;
            }
            // Duplicates are judged on the trimmed name, but the tag kept is the original. With
            // "abc" then " abc ", only "abc" stays. Matching is case-sensitive.
            if (names.add(tag.getName().trim())) {
                tags.add(tag);
            }
        }
        return tags;
    }
}

/*
 * Carries the hot search terms as Tag objects from the tag list widget package, on top of the
 * BaseBeen fields; the list is null until set.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.util.ArrayList;

/**
 * 搜索热词数据
 */
public class SearchHotTips extends BaseBeen {

    private ArrayList<Tag> searchHot; // 热搜词

    public ArrayList<Tag> getSearchHot() {
        return searchHot;
    }

    public void setSearchHot(ArrayList<Tag> searchHot) {
        this.searchHot = searchHot;
    }
}

/*
 * Adds one list of Tag items for search text suggestions to the members inherited from BaseBeen,
 * through a plain getter and setter pair.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.util.ArrayList;

public class SearchTips extends BaseBeen {
    /**
     * 文本检索数据
     */

    private ArrayList<Tag> searchLeno;


    public ArrayList<Tag> getSearchLeno() {
        return searchLeno;
    }

    public void setSearchLeno(ArrayList<Tag> searchLeno) {
        this.searchLeno = searchLeno;
    }
}

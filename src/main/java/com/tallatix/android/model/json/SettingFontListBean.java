/*
 * Holds the font list and puts it in order whenever it is read: getFontList sorts the stored list
 * in place before returning it.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.common.database.ormlite.table.SettingFontModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingFontListBean {
    private List<SettingFontModel> fontList;

    public List<SettingFontModel> getFontList() {
        this.sort();
        return fontList;
    }

    public void setFontList(List<SettingFontModel> fontList) {
        this.fontList = fontList;
    }

    public void sort() {
        // Orders by getIsCharged ascending, then by getFontId ascending. For example, (charged 1,
        // id 3), (0, 7), (0, 2) becomes (0, 2), (0, 7), (1, 3). The sort reorders the list that
        // was passed to setFontList, since that reference is kept as is.
        Collections.sort(fontList, new Comparator<SettingFontModel>() {
            @Override
            public int compare(SettingFontModel o1, SettingFontModel o2) {
                if (o1.getIsCharged() > o2.getIsCharged()) {
                    return 1;
                } else if (o1.getIsCharged() == o2.getIsCharged()) {
                    if (o1.getFontId() > o2.getFontId()) {
                        return 1;
                    } else if (o1.getFontId() == o2.getFontId()) {
                        return 0;
                    }
                }
                return -1;
            }
        });
    }
}

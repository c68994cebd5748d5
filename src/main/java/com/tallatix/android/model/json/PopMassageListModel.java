/*
 * Holds a list of pop-up message records and answers whether any of them is set to show at a given
 * position.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.common.database.ormlite.table.PopMessageModel;

import java.util.List;

public class PopMassageListModel {
    private List<PopMessageModel> tableScreens;

    public List<PopMessageModel> getTableScreens() {
        return tableScreens;
    }

    public void setTableScreens(List<PopMessageModel> tableScreens) {
        this.tableScreens = tableScreens;
    }

    /**
     * 是否包含指定展示位置的弹窗
     */
    public boolean containsPosition(int position) {
        if (tableScreens == null || tableScreens.isEmpty()) {
            return false;
        }
        // Linear scan that returns true at the first record whose getShowPosition equals the
        // argument. For example, positions [2, 5] with argument 5 give true, and with argument 3
        // give false.
        for (PopMessageModel popMessageModel : tableScreens) {
            if (popMessageModel.getShowPosition() == position) {
                return true;
            }
        }
        return false;
    }
}

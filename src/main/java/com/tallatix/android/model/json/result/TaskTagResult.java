/*
 * One string field naming the tab to open; any value other than the two listed, or null, is left
 * to the caller.
 */
package com.tallatix.android.model.json.result;

/**
 * 任务页初始标签：showTab 为 "tab0"/"tab1"，决定打开时显示的页
 */
public class TaskTagResult {

    private String showTab;

    public String getShowTab() {
        return showTab;
    }

    public void setShowTab(String showTab) {
        this.showTab = showTab;
    }
}

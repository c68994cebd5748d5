/*
 * Configures the base task tab to request task type 2 and to report its badge under tab index 1.
 */
package com.tallatix.android.ui.view.user.fragment;

import com.android.toutouyuedu.R;

/**
 * 任务页第 2 个标签：日常任务
 */
public class SecondTaskFragment extends BaseTaskFragment {

    @Override
    protected int getTaskType() {
        return 2;
    }

    @Override
    protected int getTabIndex() {
        return 1;
    }

    @Override
    public int getTitleRes() {
        return R.string.task_tab_daily;
    }
}

/*
 * Configures the base task tab to request task type 3 and to report its badge under tab index 2.
 */
package com.tallatix.android.ui.view.user.fragment;

import com.android.toutouyuedu.R;

/**
 * 任务页第 3 个标签：成长任务
 */
public class ThirdTaskFragment extends BaseTaskFragment {

    @Override
    protected int getTaskType() {
        return 3;
    }

    @Override
    protected int getTabIndex() {
        return 2;
    }

    @Override
    public int getTitleRes() {
        return R.string.task_tab_growth;
    }
}

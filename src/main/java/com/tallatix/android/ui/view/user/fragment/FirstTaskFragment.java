/*
 * Configures the base task tab to request task type 1 and to report its badge under tab index 0.
 */
package com.tallatix.android.ui.view.user.fragment;

import com.android.toutouyuedu.R;

/**
 * 任务页第 1 个标签：新手任务
 */
public class FirstTaskFragment extends BaseTaskFragment {

    @Override
    protected int getTaskType() {
        return 1;
    }

    @Override
    protected int getTabIndex() {
        return 0;
    }

    @Override
    public int getTitleRes() {
        return R.string.task_tab_new;
    }
}

/*
 * Forwards the checked RadioButton id from a RadioGroup to the presenter's showTab.
 */
package com.tallatix.android.ui.widget;

import android.widget.RadioGroup;

import com.tallatix.android.ui.view.homepage.presenter2.HomePresenter;

/**
 * 首页底部标签：选中哪个就让 presenter 切到对应页面
 */
public class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {

    private final HomePresenter presenter;

    public TabCheckedListener(HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup reports -1 when its selection is cleared, so there is no tab to show. A null
        // presenter also ignores every change.
        if (presenter != null && checkedId != -1) {
            presenter.showTab(checkedId);
        }
    }
}

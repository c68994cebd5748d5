/*
 * Contract for fragments that build their views first and load data later, as BaseFragment does on
 * first visibility.
 */
package com.tallatix.android.ui.view.base;

/**
 * 懒加载化的fragment
 */
public interface LazyFragmentContract extends CommonView {

    /**
     * fragment viewCreated后回调
     */
    void initView();

    boolean isViewCreated();

    /**
     * 加载方法
     */
    void loadLazyData();
}

/*
 * Common page contract extended with close, which BaseActivity leaves empty.
 */
package com.tallatix.android.ui.view.base;

/**
 * 可关闭的界面
 */
public interface CloseableView extends CommonView {
    void close();
}

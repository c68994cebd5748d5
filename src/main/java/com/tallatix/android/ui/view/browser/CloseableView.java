package com.tallatix.android.ui.view.browser;

/**
 * 浏览器选项位标志的判断（options 为各选项按位或的整数）。与 ui.view.base.CloseableView 无关
 */
public class CloseableView {

    private CloseableView() {
    }

    /**
     * options 中是否带有 flag 的全部位
     */
    public static boolean hasFlag(int options, int flag) {
        return flag != 0 && (options & flag) == flag;
    }
}

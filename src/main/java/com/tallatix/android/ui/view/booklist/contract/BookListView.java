package com.tallatix.android.ui.view.booklist.contract;

/**
 * 字体列表页面：SettingFontPresenter 把字体列表的请求结果交给它
 */
public interface BookListView {

    /**
     * 字体列表加载成功，object 为 SettingFontListBean
     */
    void onLoadSuccess(Object object);

    /**
     * 请求出错，object 为服务器随错误返回的数据（可能为 null）
     */
    void onLoadError(Object object);

    /**
     * 字体列表没有取到，errorCode 为 -1 表示网络错误或返回为空
     */
    void onFontLoadFailed(int errorCode);
}

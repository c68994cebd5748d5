package com.tallatix.android.ui.view.booklist.presenter;

/**
 * 分类书籍列表（分类、基因、会员书库）页面：presenter 把请求结果交给它
 */
public interface BookListView {

    /**
     * 筛选条数据（CategoryFilterData / MemberLibCatFilterData），或刷新得到的第一页列表（CategoryListData，替换现有列表）
     */
    void onFilterOrListLoaded(Object data);

    /**
     * 加载更多得到的一页列表（CategoryListData，追加到现有列表）
     */
    void onListLoaded(Object data);

    /**
     * 请求失败，code 为服务器返回码，网络错误为 -1
     */
    void onLoadError(int code);

    /**
     * 一次请求结束（成功或失败之后）
     */
    default void onLoadComplete() {
    }
}

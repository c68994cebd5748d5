package com.tallatix.android.ui.view.booklist.fragment;

import com.tallatix.android.ui.widget.ScrollableLayout;

/**
 * 书籍详情页 / 书末页下方 ViewPager 中的一页（都是 Fragment），向 ScrollableLayout 提供本页的可滚动 View
 */
public interface BookEndTab extends ScrollableLayout.ScrollableContainer {
}

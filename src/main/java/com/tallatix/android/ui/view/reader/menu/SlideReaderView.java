/*
 * A ReaderView whose curl check always answers false and whose page-turn drawing goes to the
 * inherited slide drawing, so every turn renders as a slide.
 */
package com.tallatix.android.ui.view.reader.menu;

import android.graphics.Canvas;

import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * 小屏设备的阅读视图：翻页为两页一起平移（仿真设置也按平移画），翻页模式 3 为无动画
 */
public class SlideReaderView extends ReaderView {

    public SlideReaderView(BookActivity activity) {
        super(activity);
    }

    @Override
    protected boolean isCurlEffect() {
        return false;
    }

    @Override
    protected void drawTurn(Canvas canvas) {
        drawSlide(canvas);
    }
}

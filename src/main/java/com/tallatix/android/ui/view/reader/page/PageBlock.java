package com.tallatix.android.ui.view.reader.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * 页面中的一块独立内容（如翻页广告），由阅读页在绘制页面时画出
 */
public abstract class PageBlock {

    /**
     * 块类型，与 PageInfo.TYPE_* 对应（广告块为 PageInfo.TYPE_ADVERT）
     */
    public abstract int getType();

    /**
     * 在块自己的位置绘制
     */
    public abstract void drawContent(Canvas canvas, Paint paint);

    /**
     * 以 (x, y) 为左上角绘制
     */
    public abstract void drawContentAt(Canvas canvas, Paint paint, float x, float y);

    /**
     * @return true 表示触摸由本块处理
     */
    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * 页面位图回收时调用
     */
    public abstract void onRecycle();

    /**
     * 页面被丢弃时调用，释放本块持有的资源
     */
    public abstract void onRelease();

    /**
     * 同一页中接在本块之后的块，没有时为 null
     */
    public abstract PageBlock getNextBlock();

    /**
     * @return true 表示本块拦截翻页手势
     */
    public abstract boolean isIntercepting();
}

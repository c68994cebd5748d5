/*
 * Template for composite views: the constructor runs the subclass hooks and attaches mRoot between
 * them. The hooks run from this superclass constructor, so field initializers declared in a
 * subclass have not run yet while initView and initData execute.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 自定义组合View的基类。
 * 构造时依次调用 initView（子类在此创建视图，可把根视图赋给 mRoot）和 initData；
 * initView 之后 mRoot 若不为空且还没有父布局，会被加入本View。
 */
public abstract class TdBaseView extends FrameLayout {

    protected Context mContext;
    /**
     * initView 中创建的根视图
     */
    protected View mRoot;
    /**
     * 子类需要时设给自己的布局参数：宽高都铺满父布局
     */
    protected ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public TdBaseView(Context context) {
        this(context, null);
    }

    public TdBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        // An mRoot that already has a parent, for example one inflated with attachToRoot into this
        // view, is not added again. Adding a view that has a parent would throw.
        if (mRoot != null && mRoot.getParent() == null) {
            addView(mRoot);
        }
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 在 mRoot 中查找，mRoot 为空时在本View中查找
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Searches mRoot and its descendants. The unchecked cast means a wrong type fails with
        // ClassCastException where the caller assigns the result.
        return (T) (mRoot != null ? mRoot.findViewById(id) : findViewById(id));
    }
}

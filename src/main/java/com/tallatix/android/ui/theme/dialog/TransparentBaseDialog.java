/*
 * Serves as the base for the dialogs in this package. It attaches each dialog to the top-level
 * parent of an embedded child activity, clears the default window background and removes the
 * title. Every setContentView path goes through wrapInRootView, which puts the content at index 0
 * of a newly inflated root layout. Subclasses therefore get the same root wrapper whether they
 * pass a layout id or a View.
 */
package com.tallatix.android.ui.theme.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.toutouyuedu.R;

public class TransparentBaseDialog extends Dialog {

    private View customView = null;

    public TransparentBaseDialog(Context context) {
        // The context is unwrapped before it reaches Dialog, so the dialog is built on the
        // outermost activity.
        super(unwrapActivity(context));

        //去除半透明黑色背景
        getWindow().setBackgroundDrawableResource(R.color.comm_transparent);
    }

    public TransparentBaseDialog(Context context, int themeResId) {
        super(unwrapActivity(context), themeResId);
        getWindow().setBackgroundDrawableResource(R.color.comm_transparent);
    }

    /**
     * 检查context是否为子Activity，如果是则替换成其parent。
     */
    private static Context unwrapActivity(Context context) {
        // The parent chain is walked recursively. For example, a child of a child activity
        // resolves to the top activity. Contexts that are not activities are returned unchanged.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isChild()) {
                context = unwrapActivity(activity.getParent());
            }
        }
        return context;
    }

    /***
     * 设置自定义内容视图
     ***/
    public void setCustomView(View customView) {
        // Takes effect only if set before onCreate, that is, before the dialog is first shown.
        this.customView = customView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (customView != null)
            setContentView(customView);
        // Subclasses that call setCanceledOnTouchOutside after super.onCreate override this
        // default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, then routed through the View overload so that the root wrapper
        // is always applied.
        this.setContentView(View.inflate(getContext(), layoutResID, null));
    }

    @Override
    public void setContentView(@org.jetbrains.annotations.NotNull View
    view) {
        super.setContentView(wrapInRootView(view));
    }


    protected View wrapInRootView(@org.jetbrains.annotations.NotNull View view) {
        //将内容放入单独的根布局中
        try {
            View content = View.inflate(getContext(), R.layout.dialog_root_view, null);
            ViewGroup root = (ViewGroup) content;
            // Index 0 places the content before any children already in the root layout.
            root.addView(view, 0);
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if inflation or adding the view fails. In that case the content is returned
        // without the root wrapper.
        return view;
    }
}

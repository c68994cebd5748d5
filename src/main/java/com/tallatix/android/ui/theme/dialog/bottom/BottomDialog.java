/*
 * Dialog pinned to the bottom of the screen at full width, with a transparent window background
 * and a bottom animation style. The cancel settings are fixed in the constructor, while the window
 * settings are applied in onStart on every show.
 */
package com.tallatix.android.ui.theme.dialog.bottom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.android.toutouyuedu.R;

/**
 * 从底部弹出、铺满宽度的对话框。内容可在显示前（包括子类 onCreate 中 super 之前）设置；
 * 点外部或返回键关闭。
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context, R.style.TANCStyle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 浮动窗口在装载内容时会把尺寸重置为 wrap_content，所以在显示时设置
        Window window = getWindow();
        // getWindow can return null. In that case the window settings are skipped instead of
        // failing.
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.comm_transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BookShelf_bottom_DialogAnimation);
        }
    }
}

/*
 * Shows a dialog anchored to the bottom of the screen, built around a view the caller supplies,
 * with its cancel behaviour and full-screen sizing fixed at construction. onCreate applies the
 * stored flags and installs the view through the base class's wrapping setContentView. It then
 * sizes and animates the window through applyBottomLayout. Back presses are intercepted while a
 * name edit field inside the bookshelf layout is showing: the typed name is committed to the
 * label, or a toast says it is empty, and the key is not passed on.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;

/**
 * @des 创建分类 弹框
 */

public class CreateFolderDialog extends TransparentBaseDialog {

    /**
     * These defaults stay in place with the one-argument constructor: not cancelable, no
     * outside-touch cancel, wrap-content height and no content view.
     */
    private boolean cancelable = false;
    private View contentView = null;
    private boolean canceledOnTouchOutside = false;
    private boolean fullScreen = false;

    public CreateFolderDialog(Context context) {
        super(context);
    }


    /**
     * 底部弹出框
     *
     * @param context                上下文
     * @param contentView            内容视图
     * @param cancelable             是否可以取消
     * @param canceledOnTouchOutside 点击外部是否取消
     * @param fullScreen             是否全屏
     */
    public CreateFolderDialog(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside,
                              boolean fullScreen) {
        super(context);
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.fullScreen = fullScreen;
        this.contentView = contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so these values override the
        // setCanceledOnTouchOutside(false) that TransparentBaseDialog.onCreate applies.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        // With a null contentView nothing is set here, and the window shows whatever the base
        // onCreate installed from setCustomView, if anything.
        if (contentView != null)
            setContentView(contentView);
        // The window is laid out after the content is set, so the gravity, size and animation
        // apply to the wrapped root view.
        applyBottomLayout(this, fullScreen);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The comparison is between the view's id and the dialog_bookshelf_common layout resource
        // value, so it matches only if the caller gave the content view that value as its id. For
        // any other view the key goes straight to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            if (contentView != null && contentView.getId() == R.layout.dialog_bookshelf_common) {
                TextView textBookName = (TextView) contentView.findViewById(R.id.text_book_name);
                EditText editBookName = (EditText) contentView.findViewById(R.id.edit_book_name);
                ImageView editClearIcon = (ImageView) contentView.findViewById(R.id.edit_clear_icon);

                // The edit state is active only while the edit field is not GONE. Once the name is
                // committed, later back presses fall through to the default handling.
                if (editBookName.getVisibility() != View.GONE) {
                    String bakBookName = editBookName.getText().toString().trim();
                    // The name is trimmed first, so input of only spaces counts as empty. In that
                    // case the toast is shown and the edit field stays open.
                    if (!TextUtils.isEmpty(bakBookName)) {
                        textBookName.setText(bakBookName);
                        editBookName.setVisibility(View.GONE);
                        editClearIcon.setVisibility(View.GONE);
                        textBookName.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtils.showToast(R.string.menu_create_floder_tip, false);
                    }
                    // Returning without calling super.onKeyDown means the dialog's default back
                    // handling is not started for this press, whether the name was saved or
                    // rejected.
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Works on the window of the dialog passed in, not necessarily this one. When fullScreen is
     * false the width fills the screen and the height wraps the content.
     */
    public void applyBottomLayout(CreateFolderDialog dialog, boolean fullScreen) {

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setGravity(Gravity.BOTTOM);

        if (fullScreen) {
            //全屏
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The attributes object read before setLayout is written back before the bottom-sheet
        // animation style is set.
        window.setAttributes(params);
        //设置动画
        window.setWindowAnimations(R.style.BookShelf_bottom_DialogAnimation);

    }
}

/*
 * An image button that, when tapped, drops a popup menu with three entries below itself and
 * reports the chosen entry to a listener as one of the ACTION_ codes. The popup is inflated on the
 * first tap and reused after that. Each entry dismisses the popup before calling back, and
 * detaching the view from its window dismisses it too.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.toutouyuedu.R;

/**
 * 书架标题栏的“更多”按钮：点击弹出菜单（本地阅读、WiFi导入、书架管理），选中后回调 {@link MenuListener}
 */
public class BookshelfMenuView extends ImageView {

    /**
     * 本地阅读
     */
    private static final int ACTION_LOCAL = 12288;
    /**
     * wifi导入
     */
    private static final int ACTION_WIFI = 16384;
    /**
     * 书架管理
     */
    private static final int ACTION_MANAGE = 8192;

    private MenuListener menuListener;
    private PopupWindow popupWindow;

    public BookshelfMenuView(Context context) {
        this(context, null);
    }

    public BookshelfMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookshelfMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An image given through XML attributes is kept; the default icon is used only when none
        // was set.
        if (getDrawable() == null) {
            setImageResource(R.drawable.bookshelf_menu_more);
        }
        setOnClickListener(v -> showMenu());
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    private void showMenu() {
        // Built lazily, so nothing is inflated until the first tap; later taps reuse the same
        // window and click listeners.
        if (popupWindow == null) {
            View content = LayoutInflater.from(getContext()).inflate(R.layout.view_bookshelf_menu, null, false);
            content.findViewById(R.id.bookshelf_menu_local).setOnClickListener(v -> onAction(ACTION_LOCAL));
            content.findViewById(R.id.bookshelf_menu_wifi).setOnClickListener(v -> onAction(ACTION_WIFI));
            content.findViewById(R.id.bookshelf_menu_manage).setOnClickListener(v -> onAction(ACTION_MANAGE));
            // The last argument makes the popup focusable, so it receives key events such as Back
            // while it is shown.
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            // A fully transparent background; together with outside-touchable, it lets a touch
            // outside the menu dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        // A tap while the menu is already open does nothing, so the menu is never shown twice.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(this);
        }
    }

    private void onAction(int action) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Without a listener, choosing an entry only closes the menu.
        if (menuListener != null) {
            menuListener.onMenuAction(action);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is dismissed before detaching so it does not stay on screen after its anchor
        // is gone.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    public interface MenuListener {
        /**
         * @param action 12288 本地阅读，16384 WiFi导入，8192 书架管理
         */
        void onMenuAction(int action);
    }
}

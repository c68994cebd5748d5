/*
 * Lets a page host its content and a menu inside a SlidingMenu, with a day-night view layered over
 * both. The page must call onCreate first, because it builds the SlidingMenu and the day-night
 * view that setBehindContentView and most other methods use. Then it sets both views and calls
 * onPostCreate, which puts the SlidingMenu where the content was and restores whether the menu was
 * open. After that, the show, toggle, swipe and back-key methods pass straight to the SlidingMenu,
 * and onSaveInstanceState writes the open state that onPostCreate reads back.
 */
package com.tallatix.android.ui.widget.slidingLayer.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.android.ui.theme.daynight.DayNightNormalView;
import com.tallatix.android.ui.theme.daynight.DayNightTheme;
import com.tallatix.android.ui.widget.slidingLayer.SlidingMenu;

/**
 * 侧滑页面的辅助类：创建 {@link SlidingMenu}，收下页面的内容和菜单，
 * 在 onPostCreate 时用侧滑布局替换页面内容，并在最上层加一层日夜间视图。
 */
public class SlidingMenuDelegate {

    /**
     * Bundle key shared by onSaveInstanceState and onPostCreate for the menu's open state.
     */
    private static final String KEY_MENU_OPEN = "sliding_menu_open";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private DayNightTheme dayNight;
    private View viewAbove;
    private View viewBehind;
    /**
     * Set by attachContent; until then setContentView only records the view.
     */
    private boolean attached;
    /**
     * Touch mode to restore when swiping is turned back on; setSwipeEnabled overwrites it with the
     * live mode each time swiping is turned off.
     */
    private int swipeTouchMode = SlidingMenu.TOUCHMODE_FULLSCREEN;
    private boolean swipeEnabled = true;

    public SlidingMenuDelegate(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
        dayNight = new DayNightNormalView(activity);
    }

    /**
     * 覆盖整个侧滑布局的日夜间视图
     */
    public DayNightTheme getDayNight() {
        return dayNight;
    }

    /**
     * 页面内容已设置时，把它移入侧滑布局的上层，侧滑布局放回内容原来的位置
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (viewAbove == null || viewBehind == null) {
            throw new IllegalStateException("Both setBehindContentView and setContentView must be called in onCreate.");
        }
        attachContent();
        // Added after attachContent, so it is the SlidingMenu's last child and sits above the
        // content. The parent check skips addView when the view is already attached, since adding
        // a view that has a parent would throw.
        if (dayNight instanceof View && ((View) dayNight).getParent() == null) {
            slidingMenu.addView((View) dayNight, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A missing bundle or a missing key means the menu starts closed.
        boolean open = savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_OPEN, false);
        if (open) {
            slidingMenu.showMenu(false);
        } else {
            slidingMenu.showContent(false);
        }
    }

    private void attachContent() {
        // The content's parent, index and params are read before it is removed, so the SlidingMenu
        // can take exactly that slot. For example, content at index 2 of a LinearLayout leaves the
        // SlidingMenu at index 2 with the same params.
        ViewGroup parent = (ViewGroup) viewAbove.getParent();
        ViewGroup.LayoutParams params = viewAbove.getLayoutParams();
        int index = -1;
        if (parent != null) {
            index = parent.indexOfChild(viewAbove);
            parent.removeView(viewAbove);
        }
        // A view can have only one parent, so a SlidingMenu still sitting in an earlier slot is
        // detached before it is added again.
        ViewGroup oldParent = (ViewGroup) slidingMenu.getParent();
        if (oldParent != null) {
            oldParent.removeView(slidingMenu);
        }
        slidingMenu.setContent(viewAbove);
        if (parent != null) {
            parent.addView(slidingMenu, index, params != null ? params : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // If the content was never added anywhere, the SlidingMenu becomes the activity's
            // whole content view.
            activity.setContentView(slidingMenu);
        }
        attached = true;
    }

    public View findViewById(int id) {
        // Returns null before onCreate; after that it searches the SlidingMenu's view tree.
        return slidingMenu == null ? null : slidingMenu.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Needs onCreate to have run first; otherwise slidingMenu is null.
        outState.putBoolean(KEY_MENU_OPEN, slidingMenu.isMenuShowing());
    }

    /**
     * 页面设置了新的内容；onPostCreate 之后再设置时立即替换
     */
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        viewAbove = v;
        // Before attachment the view is only stored for onPostCreate. After attachment, a new view
        // that already sits in some other parent is moved into the SlidingMenu, while a view with
        // no parent is only stored.
        if (attached && v.getParent() != null && v.getParent() != slidingMenu) {
            attachContent();
        }
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        viewBehind = v;
        // Passed to the SlidingMenu at once, so this call must come after onCreate.
        slidingMenu.setMenu(v);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        slidingMenu.showSecondaryMenu();
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    /**
     * 是否允许手势滑动菜单
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingMenu.setSlidingEnabled(enabled);
    }

    /**
     * 是否允许在内容上横滑拉出菜单（关闭后仍可拖动已打开的菜单、可调用 showMenu）
     */
    public void setSwipeEnabled(boolean enabled) {
        // The early return keeps a second disable from saving TOUCHMODE_NONE as the mode to
        // restore. For example, disabling from FULLSCREEN saves FULLSCREEN and sets NONE; a repeat
        // disable returns here; enabling then restores FULLSCREEN.
        if (enabled == swipeEnabled) {
            return;
        }
        swipeEnabled = enabled;
        if (enabled) {
            slidingMenu.setTouchModeAbove(swipeTouchMode);
        } else {
            swipeTouchMode = slidingMenu.getTouchModeAbove();
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * 菜单打开时返回键收起菜单
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled so the caller can skip its own back
        // handling; when the menu is closed, false leaves the key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}

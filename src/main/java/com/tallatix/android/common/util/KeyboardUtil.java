/*
 * Shows and hides the soft keyboard, and clears InputMethodManager references to an activity's
 * views. Each public method returns early on a null argument, gets InputMethodManager through
 * getImm, and skips the call when the service is unavailable. hideSoftInput picks a view from the
 * activity and passes it to hideKeyboard. fixInputMethodLeak is meant to run when the activity is
 * destroyed.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 软键盘工具
 */
public class KeyboardUtil {

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable first because requestFocus does nothing on a view that cannot
        // take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = getImm(view.getContext());
        if (imm != null) {
            // SHOW_IMPLICIT requests the keyboard without forcing it, so the system may decline,
            // for example when a hardware keyboard is attached.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起页面上的软键盘
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token needed to hide
            // the keyboard.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = getImm(view.getContext());
        if (imm != null) {
            // The keyboard is hidden by window token. A view not attached to a window has a null
            // token, and then nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 页面销毁时解除 InputMethodManager 对其视图的引用，避免页面泄漏（旧系统的已知问题）
     */
    public static void fixInputMethodLeak(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = getImm(activity);
        if (imm == null) {
            return;
        }
        // These private framework fields are read by reflection. Each one is cleared only if it
        // holds a View whose context is this activity, so views of other activities are left
        // alone. Each field has its own try, so a missing field does not stop the others.
        String[] fields = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // 新系统没有该字段或不允许访问
            }
        }
    }

    /**
     * Returns null for a null context, and the service lookup can also yield null.
     */
    private static InputMethodManager getImm(Context context) {
        if (context == null) {
            return null;
        }
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

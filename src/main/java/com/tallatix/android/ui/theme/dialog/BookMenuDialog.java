/*
 * Base class for the reader's bottom brightness menus: subclasses supply the layout, wire views in
 * initViews() and redraw the selection in updateViews(), while this class keeps the chosen level
 * and slider progress, maps them to a brightness value and applies or saves it. onCreate wires the
 * views before it sets created, so the setters refresh the views only once they exist; calls made
 * earlier just store values that the first updateViews() picks up. Settings come from the attached
 * BookActivity when there is one, otherwise from preferences.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * 阅读器底部的亮度菜单基类。
 * menuType 是选中的亮度档位（MENU_TYPE_*），menuOffset 是自定义亮度滑杆的进度（0..MAX_PROGRESS，
 * 亮度 = 进度 + 5），两者由 BookMenuController 在一级、二级菜单间传递。
 * 关闭（返回键、点外部、关闭按钮）时回调 onStatusToggled(true)。
 */
public abstract class BookMenuDialog extends ReaderDialog {

    /**
     * 自定义亮度（使用滑杆进度）
     */
    public static final int MENU_TYPE_CUSTOM = 0;
    public static final int MENU_TYPE_SYSTEM = 1;
    public static final int MENU_TYPE_DARK = 2;
    public static final int MENU_TYPE_MEDIUM = 3;
    public static final int MENU_TYPE_BRIGHT = 4;

    /**
     * 滑杆最大进度，亮度范围 5..100
     */
    public static final int MAX_PROGRESS = 95;
    private static final int BRIGHTNESS_MIN = 5;

    protected BookActivity bookActivity;
    protected BookMenuListener listener;
    protected int menuType;
    /**
     * -1 means no slider progress has been chosen yet, so currentProgress() derives one from the
     * saved brightness.
     */
    protected int menuOffset = -1;
    private boolean created;

    public BookMenuDialog(Context context) {
        super(context, R.style.TANCStyle);
    }

    public interface BookMenuListener {
        /**
         * 菜单关闭，menuShowing 为 true 时恢复听书
         */
        void onStatusToggled(boolean menuShowing);

        /**
         * 一级菜单选择"自定义"，切换到二级菜单
         */
        void onMenuCancelled();

        /**
         * 选中档位或调整了亮度
         */
        void onItemSelected(int selectedOffset, int selectedProgress);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * 按 menuType / menuOffset 刷新界面
     */
    protected abstract void updateViews();

    public void setBookActivity(BookActivity activity) {
        this.bookActivity = activity;
    }

    public void setListener(BookMenuListener listener) {
        this.listener = listener;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
        if (created) {
            updateViews();
        }
    }

    public void onMenuOffsetChanged(int progress) {
        // Clamps to 0..MAX_PROGRESS, e.g. 120 becomes 95 and -3 becomes 0.
        this.menuOffset = Math.max(0, Math.min(MAX_PROGRESS, progress));
        if (created) {
            updateViews();
        }
    }

    /**
     * 菜单显示或外部改变了亮度后刷新
     */
    public void onMenuShown() {
        if (created) {
            updateViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(getLayoutId());
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.BookShelf_bottom_DialogAnimation);
        View close = findViewById(R.id.book_menu_close);
        if (close != null) {
            close.setOnClickListener(v -> cancel());
        }
        // Every cancel path (back key, touch outside, close button) reports onStatusToggled(true);
        // a plain dismiss() does not reach this listener.
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onStatusToggled(true);
            }
        });
        initViews();
        created = true;
        updateViews();
    }

    protected BookSettingInfo getSettings() {
        return bookActivity != null ? bookActivity.getBookSettings() : PreferenceUtils.loadBookSettings();
    }

    /**
     * 当前实际亮度对应的滑杆进度
     */
    protected int currentProgress() {
        // Uses the night brightness while night mode is on; subtracting BRIGHTNESS_MIN and
        // clamping maps brightness 50 to progress 45 and a stored 3 to 0.
        if (menuOffset >= 0) {
            return menuOffset;
        }
        BookSettingInfo settings = getSettings();
        int brightness = settings.isNightMode() ? settings.getBrightnessNight() : settings.getBrightness();
        return Math.max(0, Math.min(MAX_PROGRESS, brightness - BRIGHTNESS_MIN));
    }

    /**
     * 档位对应的亮度，跟随系统为 -1
     */
    protected static int brightnessOfType(int type, int progress) {
        // Fixed levels ignore progress; custom and any unknown type add BRIGHTNESS_MIN, so
        // progress 0 gives 5 and 95 gives 100.
        switch (type) {
            case MENU_TYPE_SYSTEM:
                return -1;
            case MENU_TYPE_DARK:
                return 20;
            case MENU_TYPE_MEDIUM:
                return 50;
            case MENU_TYPE_BRIGHT:
                return 85;
            case MENU_TYPE_CUSTOM:
            default:
                return progress + BRIGHTNESS_MIN;
        }
    }

    /**
     * 应用并保存亮度：跟随系统或手动亮度（夜间模式单独保存夜间亮度）
     */
    protected void applyBrightness(int type, int progress, boolean save) {
        int brightness = brightnessOfType(type, progress);
        BookSettingInfo settings = getSettings();
        if (save) {
            // A negative brightness (the system level) only sets the follow-system flags and keeps
            // the stored manual values.
            boolean followSystem = brightness < 0;
            settings.setCheckFollowSystem(followSystem);
            PreferenceUtils.setFollowSystemBrightness(followSystem);
            if (!followSystem) {
                if (settings.isNightMode()) {
                    settings.setBrightnessNight(brightness);
                } else {
                    settings.setBrightness(brightness);
                    PreferenceUtils.saveBrightness(brightness);
                }
            }
            PreferenceUtils.saveBookSettings(settings);
        }
        // The screen is updated even when save is false, so a level can be previewed without
        // saving it; without an activity nothing changes on screen.
        if (bookActivity != null) {
            CommonUtils.setScreenBrightness(bookActivity, brightness);
        }
    }

    protected void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(menuType, menuOffset >= 0 ? menuOffset : currentProgress());
        }
    }
}

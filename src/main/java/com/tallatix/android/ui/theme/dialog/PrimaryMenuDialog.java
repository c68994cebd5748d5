/*
 * Brightness first-level menu: the four fixed levels apply and save at once while the dialog stays
 * open. The custom entry closes this menu and hands over to the slider menu. LEVEL_IDS and
 * LEVEL_TYPES are parallel arrays, so the view at index i selects the type at the same index, and
 * updateViews() marks the entry whose type equals menuType.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.view.View;

import com.android.toutouyuedu.R;

/**
 * 亮度一级菜单：跟随系统 / 暗 / 适中 / 亮 四个档位，选中即应用并保存；
 * "自定义"切换到二级菜单（SecondaryMenuDialog）的滑杆。
 */
public class PrimaryMenuDialog extends BookMenuDialog {

    private static final int[] LEVEL_IDS = {
            R.id.book_menu_level_system,
            R.id.book_menu_level_dark,
            R.id.book_menu_level_medium,
            R.id.book_menu_level_bright
    };
    private static final int[] LEVEL_TYPES = {
            MENU_TYPE_SYSTEM,
            MENU_TYPE_DARK,
            MENU_TYPE_MEDIUM,
            MENU_TYPE_BRIGHT
    };

    private View customView;

    public PrimaryMenuDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_book_menu_primary;
    }

    @Override
    protected void initViews() {
        for (int i = 0; i < LEVEL_IDS.length; i++) {
            final int type = LEVEL_TYPES[i];
            // Copying the type into a final local gives each lambda its own level.
            findViewById(LEVEL_IDS[i]).setOnClickListener(v -> onLevelClicked(type));
        }
        customView = findViewById(R.id.book_menu_custom);
        customView.setOnClickListener(v -> onCustomClicked());
    }

    private void onLevelClicked(int type) {
        menuType = type;
        // Fixed levels map to set brightness values, so the progress passed here does not change
        // them.
        applyBrightness(type, currentProgress(), true);
        updateViews();
        notifySelected();
    }

    private void onCustomClicked() {
        menuType = MENU_TYPE_CUSTOM;
        // Uses dismiss, not cancel, so onStatusToggled is not fired; the listener hears of the
        // custom choice and is then asked to switch menus.
        dismiss();
        notifySelected();
        if (listener != null) {
            listener.onMenuCancelled();
        }
    }

    @Override
    protected void updateViews() {
        for (int i = 0; i < LEVEL_IDS.length; i++) {
            findViewById(LEVEL_IDS[i]).setSelected(menuType == LEVEL_TYPES[i]);
        }
        customView.setSelected(menuType == MENU_TYPE_CUSTOM);
    }
}

/*
 * Brightness sub-menu that works on state shared with BookMenuDialog. It writes menuType and
 * menuOffset and calls applyBrightness, passing false while dragging and true when the value
 * should be stored. notifySelected then reports the final choice. Dragging previews the level and
 * updates the label. Releasing stores a custom level and keeps the menu open. The follow-system
 * button stores the system mode and dismisses.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.toutouyuedu.R;

/**
 * 亮度二级菜单：拖动滑杆实时调整亮度，松手时保存（档位为自定义，停留在本菜单）；
 * 点"跟随系统"应用后回到一级菜单。
 */
public class SecondaryMenuDialog extends BookMenuDialog {

    private SeekBar seekBar;
    private TextView valueView;
    private TextView followSystemView;

    public SecondaryMenuDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_book_menu_secondary;
    }

    @Override
    protected void initViews() {
        seekBar = (SeekBar) findViewById(R.id.book_menu_brightness_seek);
        valueView = (TextView) findViewById(R.id.book_menu_brightness_value);
        followSystemView = (TextView) findViewById(R.id.book_menu_follow_system);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user count here. The setProgress call in updateViews also
                // fires this callback and must not switch the mode to custom.
                if (fromUser) {
                    menuType = MENU_TYPE_CUSTOM;
                    menuOffset = progress;
                    applyBrightness(MENU_TYPE_CUSTOM, progress, false);
                    showValue(progress);
                    followSystemView.setSelected(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                menuType = MENU_TYPE_CUSTOM;
                menuOffset = bar.getProgress();
                // Unlike the drag callback, this call passes true, so the position at release is
                // the value that gets stored.
                applyBrightness(MENU_TYPE_CUSTOM, menuOffset, true);
                notifySelected();
            }
        });
        followSystemView.setOnClickListener(v -> {
            menuType = MENU_TYPE_SYSTEM;
            // The system type is sent together with the current slider position, and menuOffset is
            // left unchanged.
            applyBrightness(MENU_TYPE_SYSTEM, currentProgress(), true);
            // dismiss runs before notifySelected, so the dialog is already closing when the
            // listener is told.
            dismiss();
            notifySelected();
        });
    }

    private void showValue(int progress) {
        valueView.setText(getContext().getString(R.string.book_menu_brightness_value, brightnessOfType(MENU_TYPE_CUSTOM, progress)));
    }

    @Override
    protected void updateViews() {
        int progress = currentProgress();
        seekBar.setProgress(progress);
        showValue(progress);
        // The follow-system marker also lights up when the settings say to follow the system, even
        // if menuType is still custom.
        followSystemView.setSelected(menuType == MENU_TYPE_SYSTEM || getSettings().isCheckFollowSystem());
    }
}

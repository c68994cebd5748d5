/*
 * Maps the slider's 0..95 range onto brightness 5..100 by adding MIN_BRIGHTNESS. It applies the
 * value to the screen while the user drags and stores it when they let go, in the night or day
 * field of BookSettingInfo. The check box writes the follow-system flag and switches the screen
 * between system brightness (-1) and the slider's value. Both paths need the activity's
 * BookSettingInfo and do nothing without it.
 */
package com.tallatix.android.ui.view.reader;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.model.BookSettingInfo;

/**
 * 阅读页底部的亮度调节浮层：拖动时即时改变屏幕亮度，松手后保存（夜间模式有单独的亮度）；
 * 勾选跟随系统时使用系统亮度
 */
public class BrightnessPopup extends PopupWindow {

    /** 滑块 0..95 对应亮度 5..100 */
    private static final int MIN_BRIGHTNESS = 5;

    private final BookActivity mActivity;
    private final SeekBar mSeekBar;
    private final CheckBox mFollowSystem;

    /**
     * @param focusable true 时浮层获得焦点，点外部或按返回键关闭
     */
    public BrightnessPopup(BookActivity activity, boolean focusable) {
        // Spans the full width and wraps its height. focusable is passed through to PopupWindow.
        super(View.inflate(activity, R.layout.reader_brightness_popup, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        mActivity = activity;
        setOutsideTouchable(focusable);
        setBackgroundDrawable(new ColorDrawable(0));
        View content = getContentView();
        mSeekBar = (SeekBar) content.findViewById(R.id.reader_brightness_seek);
        mFollowSystem = (CheckBox) content.findViewById(R.id.reader_brightness_follow);

        BookSettingInfo settings = activity.getBookSettings();
        if (settings != null) {
            int brightness = settings.isNightMode() ? settings.getBrightnessNight() : settings.getBrightness();
            // Example: a stored brightness of 40 gives progress 35. Values below 5 are clamped to
            // progress 0.
            mSeekBar.setProgress(Math.max(0, brightness - MIN_BRIGHTNESS));
            mFollowSystem.setChecked(settings.isCheckFollowSystem());
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the screen, so the setProgress call in the constructor
                // does not apply brightness.
                if (fromUser) {
                    CommonUtils.setScreenBrightness(mActivity, progress + MIN_BRIGHTNESS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 手动调节即不再跟随系统
                if (mFollowSystem.isChecked()) {
                    // Unchecking fires the check box listener, which calls
                    // onFollowSystemChanged(false). That applies the slider's value and saves the
                    // settings.
                    mFollowSystem.setChecked(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once on release rather than on every progress tick.
                saveBrightness(seekBar.getProgress() + MIN_BRIGHTNESS);
            }
        });
        mFollowSystem.setOnCheckedChangeListener((button, checked) -> onFollowSystemChanged(checked));
    }

    private void onFollowSystemChanged(boolean followSystem) {
        BookSettingInfo settings = mActivity.getBookSettings();
        if (settings == null) {
            return;
        }
        settings.setCheckFollowSystem(followSystem);
        PreferenceUtils.setFollowSystemBrightness(followSystem);
        // -1 is what is passed when following the system. Otherwise the slider's value plus the
        // offset is applied.
        CommonUtils.setScreenBrightness(mActivity, followSystem ? -1 : mSeekBar.getProgress() + MIN_BRIGHTNESS);
        PreferenceUtils.saveBookSettings(settings);
    }

    private void saveBrightness(int brightness) {
        BookSettingInfo settings = mActivity.getBookSettings();
        if (settings == null) {
            return;
        }
        // Night brightness is kept only in the settings object. Day brightness is also written
        // through PreferenceUtils.saveBrightness.
        if (settings.isNightMode()) {
            settings.setBrightnessNight(brightness);
        } else {
            settings.setBrightness(brightness);
            PreferenceUtils.saveBrightness(brightness);
        }
        PreferenceUtils.saveBookSettings(settings);
    }
}

/*
 * Reader settings screen: toggles, radio groups and a reset button edit page-flip effect, chapter
 * pre-caching, Wi-Fi-only caching, status bar, volume-key flipping, left-hand flipping,
 * auto-buying the next chapter and screen-off time. Opened from the reader, it reads and writes
 * the running BookActivity's book settings as well as PreferenceUtils. With
 * EXTRA_FROM_MY_BOOK_ACTIVITY set, the book-specific options are hidden and only global
 * preferences are touched. Each change sets settingChanged, which onBackPressed uses to have the
 * new values applied. Screen-off time changes pass a WRITE_SETTINGS permission check before they
 * are saved.
 */
package com.tallatix.android.ui.view.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.application.AppPreferences;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.permission.PermissionHelper;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.widget.TDCheckableImageView;

import org.jetbrains.annotations.NotNull;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.application.ZLKeyBindings;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * @ClassName: BookSettingActivity
 * @Description: 阅读设置页面
 * 
 **/

@RuntimePermissions
public class BookSettingActivity extends BaseActivity implements View.OnClickListener, TDCheckableImageView.OnCheckedChangeListener {

    /**
     * Boolean intent extra; true when the screen is opened outside the reader, which switches the
     * page into global-only mode.
     */
    public static final String EXTRA_FROM_MY_BOOK_ACTIVITY = "isFromMyBookActivity";

    RelativeLayout flipModeLayout;

    private View volumeFlipTopDivider;
    private View chapterCacheTopSpace;
    private View flipModeOptionLayout;
    private View chapterCacheOptionLayout;
    private RadioGroup flipModeGroup;
    private RadioGroup screenOffTimeGroup;
    private RadioGroup chapterCacheGroup;
    private boolean fromMyBook;

    private TDCheckableImageView toggleOnlyWifiDownload;
    private TDCheckableImageView toggleShowStatusBar;
    private TDCheckableImageView toggleVolumeFlip;
    private TDCheckableImageView toggleFlipMode;
    private TDCheckableImageView toggleAutoBuyNext;
    private Button resetSettingButton;
    private TextView flipModeText;

    /**
     * Volume-key bindings edited by the volume-flip toggle and by reset.
     */
    private ZLKeyBindings keyBindings = new ZLKeyBindings();
    /**
     * Each SparseIntArray maps a stored setting value to the child index of its RadioGroup; all
     * three are filled in initData.
     */
    private SparseIntArray screenOffTimeMap;
    private SparseIntArray chapterCacheMap;
    private SparseIntArray flipModeMap;
    private final AppPreferences appPreferences = (AppPreferences) AppPreferences.Instance();

    /**
     * Reader instance taken from BookActivity.getInstance in onCreate; the flip-mode listener and
     * onBackPressed check it for null before use.
     */
    private BookActivity bookActivity;
    private BookSettingInfo bookSettingInfo;
    private BookInfo bookInfo;
    private ViewOptions viewOptions = new ViewOptions();
    /**
     * 设置内容是否有改变，退出时使用
     */
    private boolean settingChanged = false;

    /**
     * Minutes chosen in the screen-off group, held here until the WRITE_SETTINGS check lets
     * onWriteSettingsGranted save them; 0 means always on.
     */
    private int screenOffMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.book_setting_activity);
        // Taken before initViews, which reads the current book and its settings from it.
        bookActivity = BookActivity.getInstance();
        initData();
        initViews();
    }

    private void initData() {
        // 初始化数据
        fromMyBook = getIntent().getBooleanExtra(EXTRA_FROM_MY_BOOK_ACTIVITY, false);

        // Identity map: flip mode n selects child n of flipModeGroup.
        flipModeMap = new SparseIntArray();
        flipModeMap.put(0, 0);
        flipModeMap.put(1, 1);
        flipModeMap.put(2, 2);
        flipModeMap.put(3, 3);

        screenOffTimeMap = new SparseIntArray();
        // Minutes to child index: 2, 5 and 10 minutes are children 0, 1 and 2, and 0 (always on)
        // is child 3. For example, a stored time of 10 selects child 2.
        screenOffTimeMap.put(0, 3);
        screenOffTimeMap.put(2, 0);
        screenOffTimeMap.put(5, 1);
        screenOffTimeMap.put(10, 2);

        chapterCacheMap = new SparseIntArray();
        // Cached chapter count to child index: 0, 5 and 10 chapters are children 0, 1 and 2.
        chapterCacheMap.put(0, 0);
        chapterCacheMap.put(5, 1);
        chapterCacheMap.put(10, 2);
    }

    private void initViews() {
        // Registered here and unregistered in onDestroy; delivers the String events handled by
        // onEventMainThread.
        EventBus.getDefault().register(this);

        chapterCacheTopSpace = findViewById(R.id.chapter_cache_top_space);
        flipModeText = (TextView) findViewById(R.id.flip_mode_text);
        volumeFlipTopDivider = findViewById(R.id.volume_flip_top_divider);
        chapterCacheOptionLayout = findViewById(R.id.chapter_cache_option_layout);
        flipModeOptionLayout = findViewById(R.id.flip_mode_option_layout);
        flipModeLayout = (RelativeLayout) findViewById(R.id.flip_mode_layout);
        flipModeGroup = (RadioGroup) findViewById(R.id.flip_mode_group);
        screenOffTimeGroup = (RadioGroup) findViewById(R.id.screen_off_time_group);
        chapterCacheGroup = (RadioGroup) findViewById(R.id.chapter_cache_group);
        toggleOnlyWifiDownload = (TDCheckableImageView) findViewById(R.id.toggle_only_wifi_download);
        toggleShowStatusBar = (TDCheckableImageView) findViewById(R.id.toggle_show_status_bar);
        toggleVolumeFlip = (TDCheckableImageView) findViewById(R.id.toggle_volume_flip);
        toggleFlipMode = (TDCheckableImageView) findViewById(R.id.toggle_flip_mode);
        toggleAutoBuyNext = (TDCheckableImageView) findViewById(R.id.toggle_auto_buy_next);
        resetSettingButton = (Button) findViewById(R.id.button_reset_setting);

        toggleOnlyWifiDownload.setOnCheckedChangeListener(this);
        toggleShowStatusBar.setOnCheckedChangeListener(this);
        toggleVolumeFlip.setOnCheckedChangeListener(this);
        toggleFlipMode.setOnCheckedChangeListener(this);
        toggleAutoBuyNext.setOnCheckedChangeListener(this);
        resetSettingButton.setOnClickListener(this);
        findViewById(R.id.screen_off_time_radio_0).setOnClickListener(this);
        findViewById(R.id.screen_off_time_radio_1).setOnClickListener(this);
        findViewById(R.id.screen_off_time_radio_2).setOnClickListener(this);
        findViewById(R.id.screen_off_time_radio_3).setOnClickListener(this);

        // Outside the reader there is no book, so chapter caching, the flip-effect group and their
        // spacers are hidden and no book settings are read.
        if (fromMyBook) {
            chapterCacheOptionLayout.setVisibility(View.GONE);
            chapterCacheTopSpace.setVisibility(View.GONE);
            flipModeLayout.setVisibility(View.GONE);
            volumeFlipTopDivider.setVisibility(View.GONE);
            flipModeText.setVisibility(View.GONE);
        } else {
            // Fallbacks used when reading the book or its settings throws: flip mode 1 (the
            // horizontal button in the listener below), 5 cached chapters, Wi-Fi-only off.
            boolean wifiSave = false;
            int flipMode = 1;
            int cacheNum = 5;
            try {
                bookInfo = bookActivity.getReaderPageManager().getBookInfo();
                bookSettingInfo = bookActivity.getBookSettings();
                flipMode = bookSettingInfo.getFlipPageModel();
                cacheNum = bookSettingInfo.getCachingChapterNum();
                wifiSave = bookSettingInfo.isWifiSaveChapters();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These selections run before the RadioGroup listeners are attached below, so showing
            // the stored state neither marks settingChanged nor tracks events.
            selectFlipMode(flipMode);
            toggleOnlyWifiDownload.setChecked(wifiSave, true);
            // Auto-buy is stored per book id, so it is only shown when a book was found.
            if (null != bookInfo) {
                toggleAutoBuyNext.setChecked(PreferenceUtils.isAutoBuyNext(bookInfo.getBookId()), true);
            }
            selectChapterCacheNum(cacheNum);
        }

        // Global preferences, shown in both modes.
        toggleShowStatusBar.setChecked(PreferenceUtils.isShowStatusBar(), true);
        toggleVolumeFlip.setChecked(PreferenceUtils.isVolumeKeyFlip(), true);
        selectScreenOffTime(PreferenceUtils.getKeepScreenOnTime());
        toggleFlipMode.setChecked(PreferenceUtils.isLeftFlipPageMode(), true);

        // Maps the checked button back to a flip mode value: horizontal 1, simulation 0, vertical
        // 2, none 3. Any other id keeps the default 1.
        flipModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                settingChanged = true;
                int flipMode = 1;
                // Mode to fall back to when vertical scrolling is refused; 1 when no book settings
                // were loaded.
                int currentFlipMode = bookSettingInfo != null ? bookSettingInfo.getFlipPageModel() : 1;
                // 翻页效果切换，需要判断该页面是否支持垂直翻页
                switch (checkedId) {
                    case R.id.flip_mode_horizontal:
                        EventTracker.trackEvent("reader_menu_setting_flipeffect_smooth");
                        break;
                    case R.id.flip_mode_simulation:
                        flipMode = 0;
                        EventTracker.trackEvent("reader_menu_setting_flipeffect_simulation");
                        break;
                    case R.id.flip_mode_normal:
                        EventTracker.trackEvent("reader_menu_setting_flipeffect_none");
                        flipMode = 3;
                        break;
                    case R.id.flip_mode_vertical:
                        // Vertical flipping needs the application data manager to report it
                        // enabled. Otherwise a dialog explains it and the previous mode is
                        // re-checked, which fires this listener again with that mode. flipMode is
                        // set to the previous mode so the write below leaves the setting as it
                        // was.
                        if (!(ApplicationData.instance != null && ApplicationData.instance.getDataManager() != null &&
                                ApplicationData.instance.getDataManager().isVerticalFlipEnabled())) {
                            DialogHelper.showVerticalFlipUnavailableDialog(BookSettingActivity.this);
                            selectFlipMode(currentFlipMode);
                            flipMode = currentFlipMode;
                            break;
                        }
                        flipMode = 2;
                        EventTracker.trackEvent("reader_menu_setting_flipeffect_scroll");
                        break;
                }

                // With no reader behind this screen (e.g. restored after the process was killed)
                // there are no book settings to write to.
                if (!fromMyBook && bookActivity != null && bookActivity.getBookSettings() != null) {
                    bookActivity.getBookSettings().setFlipPageModel(flipMode);
                }
            }
        });

        // Stores the chosen minutes in screenOffMinutes only; saving happens later in
        // onWriteSettingsGranted, or refreshScreenOffTime undoes the selection.
        screenOffTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                settingChanged = true;
                if (checkedId == R.id.screen_off_time_radio_0) {
                    // The group tag is -2 while refreshScreenOffTime re-checks a button
                    // programmatically. In that case the 2-minute choice is not tracked and the
                    // tag is set to 0; refreshScreenOffTime already set screenOffMinutes and
                    // restores -1 afterwards. A null tag means no refresh has happened yet.
                    if (group.getTag() == null || ((int) group.getTag()) == -1) {
                        EventTracker.trackEvent("reader_menu_setting_dimscreen_2min");
                        screenOffMinutes = 2;
                    } else {
                        group.setTag(0);
                    }
                } else if (checkedId == R.id.screen_off_time_radio_1) {
                    EventTracker.trackEvent("reader_menu_setting_dimscreen_5min");
                    screenOffMinutes = 5;
                } else if (checkedId == R.id.screen_off_time_radio_2) {
                    EventTracker.trackEvent("reader_menu_setting_dimscreen_10min");
                    screenOffMinutes = 10;
                } else if (checkedId == R.id.screen_off_time_radio_3) {
                    EventTracker.trackEvent("reader_menu_setting_dimscreen_alwayslight");
                    screenOffMinutes = 0;
                }
            }
        });

        // Writes the cache count straight into the reader's book settings; this group is hidden
        // when fromMyBook is true.
        chapterCacheGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                settingChanged = true;
                switch (checkedId) {
                    case R.id.chapter_cache_radio_0:
                        EventTracker.trackEvent("reader_menu_setting_prestorechapter_0");
                        bookActivity.getBookSettings().setCachingChapterNum(0);
                        break;
                    case R.id.chapter_cache_radio_1:
                        EventTracker.trackEvent("reader_menu_setting_prestorechapter_5");
                        bookActivity.getBookSettings().setCachingChapterNum(5);
                        break;
                    case R.id.chapter_cache_radio_2:
                        EventTracker.trackEvent("reader_menu_setting_prestorechapter_10");
                        bookActivity.getBookSettings().setCachingChapterNum(10);
                        break;
                }
            }
        });
    }

    /**
     * Records the time and checks its button via screenOffTimeMap. A time with no entry reads as
     * index 0, the 2-minute button, because SparseIntArray.get returns 0 for missing keys.
     */
    private void selectScreenOffTime(int time) {
        screenOffMinutes = time;
        ((RadioButton) screenOffTimeGroup.getChildAt(screenOffTimeMap.get(time))).setChecked(true);
    }

    /**
     * Takes a cached chapter count, not an index: 5 becomes child 1. Checking by id fires
     * chapterCacheGroup's listener once it is attached.
     */
    private void selectChapterCacheNum(int index) {
        chapterCacheGroup.check(chapterCacheGroup.getChildAt(chapterCacheMap.get(index)).getId());
    }

    /**
     * Checking by child id triggers the flip-mode listener once it is attached, which writes the
     * mode to the book settings.
     */
    private void selectFlipMode(int modeWant) {
        flipModeGroup.check(flipModeGroup.getChildAt(flipModeMap.get(modeWant)).getId());
    }

    @Override
    public void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * The settings are applied on leaving. A true value is stored under the user key for
     * "task_readsetting". Outside the reader an EventBus repaint event and a toast follow; inside
     * it the reader's onSettingsChanged is called. Clearing settingChanged keeps this from
     * happening twice.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventTracker.trackEvent("reader_menu_setting_return");
        if (settingChanged) {
            PreferenceUtils.putValue(PreferenceUtils.getUserKey("task_readsetting"), Boolean.valueOf(true));
            settingChanged = false;
            if (fromMyBook) {
                EventBus.getDefault().post("event_fbreader_repaint_Page");
                CommonUtils.showToast(getString(R.string.menu_book_setting_change_successful), false);
            } else if (bookActivity != null) {
                bookActivity.onSettingsChanged();
            }
        }
    }

    /**
     * Shared handler for the five toggles, dispatched on view id; each case tracks an on or off
     * event and saves the value.
     */
    @Override
    public void onCheckedChanged(@NotNull View view, boolean isChecked) {
        settingChanged = true;
        switch (view.getId()) {
            case R.id.toggle_only_wifi_download:
                if (isChecked) {
                    EventTracker.trackEvent("reader_menu_setting_cacheinwifi_on");
                } else {
                    EventTracker.trackEvent("reader_menu_setting_cacheinwifi_off");
                }
                bookActivity.getBookSettings().setWifiSaveChapters(isChecked);
                break;

            case R.id.toggle_show_status_bar:
                if (isChecked) {
                    EventTracker.trackEvent("reader_menu_setting_statuson");
                } else {
                    EventTracker.trackEvent("reader_menu_setting_statusoff");
                }
                // Status bar visibility is written to both preference stores, and to the book
                // settings only inside the reader.
                appPreferences.showStatusBarOption.setValue(isChecked);
                PreferenceUtils.setShowStatusBar(isChecked);
                if (!fromMyBook) {
                    bookActivity.getBookSettings().setStatebar(isChecked);
                }
                break;

            case R.id.toggle_volume_flip:
                if (isChecked) {
                    EventTracker.trackEvent("reader_menu_setting_volumekeyon");
                    // Bound actions make volume down page forward and volume up page back; binding
                    // "none" turns both keys off.
                    keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "volumeKeyScrollForward");
                    keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "volumeKeyScrollBackward");
                } else {
                    EventTracker.trackEvent("reader_menu_setting_volumekeyoff");
                    keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "none");
                    keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "none");
                }
                PreferenceUtils.setVolumeKeyFlip(isChecked);
                if (!fromMyBook) {
                    bookActivity.getBookSettings().setFilpVolume(isChecked);
                }
                break;

            case R.id.toggle_flip_mode:
                if (!fromMyBook) {
                    bookActivity.getBookSettings().setLeftFlipPageMode(isChecked);
                }

                if (isChecked) {
                    EventTracker.trackEvent("reader_menu_setting_leftflipon");
                } else {
                    EventTracker.trackEvent("reader_menu_setting_leftflipoff");
                }
                PreferenceUtils.setLeftFlipPageMode(isChecked);
                break;

            case R.id.toggle_auto_buy_next:
                if (isChecked) {
                    EventTracker.trackEvent("reader_menu_setting_AutoOrderingOn");
                } else {
                    EventTracker.trackEvent("reader_menu_setting_AutoOrderingOff");
                }
                // Stored per book, so nothing is saved when no book was loaded.
                if (null != bookInfo) {
                    PreferenceUtils.setAutoBuyNext(bookInfo.getBookId(), isChecked);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles the reset button and the four screen-off radio buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reset_setting:
                settingChanged = true;
                EventTracker.trackEvent("reader_menu_setting_resetting");
                // Outside the reader, only the three global toggles are reset in the view. Inside
                // it, the reader reloads its settings and the controls are refreshed from them,
                // with chapter caching back at 5 and auto-buy off.
                if (fromMyBook) {
                    toggleVolumeFlip.setChecked(true);
                    toggleFlipMode.setChecked(false);
                    toggleShowStatusBar.setChecked(false);
                } else {
                    bookActivity.reloadBookSettings();
                    // Stays empty if the book lookup throws, so auto-buy is then cleared for the
                    // empty id.
                    String bookId = "";
                    try {
                        bookId = bookActivity.getReaderPageManager().getBookInfo().getBookId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceUtils.setAutoBuyNext(bookId, false);

                    selectFlipMode(0);
                    // The map key 5 means five chapters, child 1.
                    chapterCacheGroup.check(chapterCacheGroup.getChildAt(chapterCacheMap.get(5)).getId());
                    toggleOnlyWifiDownload.setChecked(bookActivity.getBookSettings().isWifiSaveChapters());
                    toggleShowStatusBar.setChecked(bookActivity.getBookSettings().isStatebar());
                    toggleVolumeFlip.setChecked(bookActivity.getBookSettings().isFilpVolume());
                    toggleFlipMode.setChecked(bookActivity.getBookSettings().isLeftFlipPageMode());
                    toggleAutoBuyNext.setChecked(PreferenceUtils.isAutoBuyNext(bookId));
                }

                // These preference resets run in both modes. Volume keys flip pages, left flipping
                // and the status bar go off, and screen-off is set to 5 minutes (child 1). Font
                // size returns to 20, and font, background and the remaining reader defaults are
                // restored.
                keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_DOWN, false, "volumeKeyScrollForward");
                keyBindings.bindKey(KeyEvent.KEYCODE_VOLUME_UP, false, "volumeKeyScrollBackward");
                PreferenceUtils.setVolumeKeyFlip(true);

                PreferenceUtils.setLeftFlipPageMode(false);

                appPreferences.showStatusBarOption.setValue(false);
                PreferenceUtils.setShowStatusBar(false);

                appPreferences.keepScreenOnTimeOption.setValue(5);
                PreferenceUtils.setKeepScreenOnTime(5);
                screenOffTimeGroup.check(screenOffTimeGroup.getChildAt(1).getId());

                PreferenceUtils.saveFontSize(20);
                PreferenceUtils.setFontFamily("default");
                PreferenceUtils.setReaderBackground("default");

                PreferenceUtils.saveNightMode(false);
                // Night mode is turned off before ActivityStack.updateDayNightViews is called and
                // the defaultLight colour profile is set.
                ActivityStack.getInstance().updateDayNightViews();
                viewOptions.ColorProfileName.setValue("defaultLight");

                PreferenceUtils.setFlipPageModel(1);
                PreferenceUtils.setBlankAdScreenType(0);
                PreferenceUtils.setFollowSystemBrightness(true);

                PreferenceUtils.saveBrightness(-1);
                PreferenceUtils.setLineSpacing("1");
                PreferenceUtils.setIgnoreDays(5);

                break;

            // The click arrives after the button is checked, so the group listener has already put
            // the new minutes in screenOffMinutes. On Android 6.0 and above an app may change
            // system settings only with the user's approval on a system settings screen, so a
            // dialog comes first when Settings.System.canWrite is false.
            case R.id.screen_off_time_radio_0:
            case R.id.screen_off_time_radio_1:
            case R.id.screen_off_time_radio_2:
            case R.id.screen_off_time_radio_3:
                // Android 6.0 及以上需要检测 WRITE_SETTINGS 权限
                if (CommonUtils.isMarshmallowOrAbove()) {
                    if (!Settings.System.canWrite(this)) {
                        PermissionHelper.showPermissionDialogWithListener(this,
                                (dialog, which) -> {
                                    onSettingsDialogConfirmed(dialog, which);
                                });
                    } else {
                        BookSettingActivityPermissionsDispatcher.onWriteSettingsGrantedWithPermissionCheck(this); // 设置屏幕常亮时长
                    }
                } else {
                    BookSettingActivityPermissionsDispatcher.onWriteSettingsGrantedWithPermissionCheck(this); // 设置屏幕常亮时长
                }
                break;
        }
    }

    /**
     * Confirming the dialog hands over to the PermissionsDispatcher helper, which requests
     * WRITE_SETTINGS and then calls onWriteSettingsGranted or onWriteSettingsDenied.
     */
    private void onSettingsDialogConfirmed(DialogInterface dialog, int which) {
        BookSettingActivityPermissionsDispatcher.onWriteSettingsGrantedWithPermissionCheck(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WRITE_SETTINGS is granted on a system settings screen, so its result comes back here. It
        // must be forwarded for the dispatcher to choose between granted and denied.
        BookSettingActivityPermissionsDispatcher.onActivityResult(this, requestCode);
    }

    /**
     * Saves screenOffMinutes to the app preferences option and PreferenceUtils, and inside the
     * reader also to the book settings.
     */
    @NeedsPermission(Manifest.permission.WRITE_SETTINGS)
    public void onWriteSettingsGranted() {
        if (fromMyBook) {
            appPreferences.keepScreenOnTimeOption.setValue(screenOffMinutes);
            PreferenceUtils.setKeepScreenOnTime(screenOffMinutes);
        } else {
            bookActivity.getBookSettings().setKeepScreenOnTime(screenOffMinutes);
            PreferenceUtils.setKeepScreenOnTime(screenOffMinutes);
            appPreferences.keepScreenOnTimeOption.setValue(screenOffMinutes);
        }
    }

    /**
     * Without permission the new time is not saved, so the radio group is put back to the stored
     * value.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_SETTINGS)
    public void onWriteSettingsDenied() {
        refreshScreenOffTime();
    }

    @OnShowRationale(Manifest.permission.WRITE_SETTINGS)
    public void onShowWriteSettingsRationale(PermissionRequest request) {
        // 这里不进行处理
    }

    /**
     * Posted through the default EventBus; re-syncs the screen-off buttons when the stored time is
     * saved elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        if (TextUtils.equals("event_booksetting_savescreenontime", msg)) {
            refreshScreenOffTime();
        }
    }

    /**
     * 刷新阅读设置页屏幕常亮时长的时间选择
     */
    public void refreshScreenOffTime() {
        // 当前真实选中的常亮时间
        int readerTime = PreferenceUtils.getKeepScreenOnTime();
        // Button for the stored time: 5 minutes gives child 1. Nothing changes when that button is
        // already checked.
        int alertChildId = screenOffTimeGroup.getChildAt(screenOffTimeMap.get(readerTime)).getId();
        boolean isCorrect = screenOffTimeGroup.getCheckedRadioButtonId() == alertChildId;
        if (!isCorrect) {
            // Tag -2 marks the programmatic check for the group listener; -1 afterwards lets user
            // picks of the 2-minute button be tracked again.
            screenOffTimeGroup.setTag(-2);
            selectScreenOffTime(readerTime);
            screenOffTimeGroup.setTag(-1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }
}

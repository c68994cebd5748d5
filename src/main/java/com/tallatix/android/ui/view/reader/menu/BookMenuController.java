/*
 * Drives the reader screen's menus: a full-screen dialog with a top bar and a bottom bar, a font,
 * brightness and colour panel, a "more" popup, a chapter seek dialog, a TTS control popup, two
 * alternating menu dialogs, and red-packet and confirm dialogs. Each setting change is written to
 * the activity's book settings, persisted through PreferenceUtils, and followed by a page redraw.
 * Layout-changing edits also set the static needsReload flag, and whichever dismissal runs next
 * clears it with one more full refresh. A Handler defers opening the font panel, toggling a
 * bookmark and exiting until the click that asked for them has returned. The dismissing flag and
 * fontPopup together decide whether closing the menu dialog restores the status bar.
 */
package com.tallatix.android.ui.view.reader.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.reactivex.Observable;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.task.ErrorReport;
import com.tallatix.android.common.database.ormlite.cache.ReadingHistoryDao;
import com.tallatix.android.common.database.ormlite.table.RedPaperBitmapModel;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.ActionManager;
import com.tallatix.android.common.util.BitmapUtils;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.common.util.ThemeColors;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.share.ShareUtils;
import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.model.json.RankGrowthReward;
import com.tallatix.android.model.json.ReadRedPaperPull;
import com.tallatix.android.model.json.ReadRedPaperPullBean;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.RedPaperApi;
import com.tallatix.android.ui.theme.dialog.BookMenuDialog;
import com.tallatix.android.ui.theme.dialog.ConfirmDialog;
import com.tallatix.android.ui.theme.dialog.CreateFolderDialog;
import com.tallatix.android.ui.theme.dialog.PrimaryMenuDialog;
import com.tallatix.android.ui.theme.dialog.RedPaperDialog;
import com.tallatix.android.ui.theme.dialog.SecondaryMenuDialog;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.books.BatchDownloadActivity;
import com.tallatix.android.ui.view.books.ChapterErrorActivity;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.reader.BrightnessPopup;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.widget.ChapterSeekDialog;
import com.tallatix.android.ui.view.setting.BookSettingActivity;
import com.tallatix.android.ui.view.setting.BookSettingFontActivity;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.greenrobot.eventbus.EventBus;

/**
 * 阅读页面顶部和底部菜单栏操作（阅读设置、背景设置、屏幕亮度设置）
 */
public class BookMenuController implements OnClickListener {

    /**
     * Reader screen this controller serves. Every settings read and write, page redraw, TTS call
     * and navigation step goes through it, so the controller is only usable while this activity is
     * alive.
     */
    private BookActivity activity = null;

    private View dialogView;

    /**
     * 菜单状态标志
     */
    private boolean menuShowing = false;

    /**
     * Checked by isAnyPopupShowing and closed by dismissAll and showBrightnessDialog. dismissAll
     * closes it only when its dismissSettingDialog argument is true.
     */
    private PopupWindow settingsWindow;

    /**
     * Holds whichever of the two alternating menu dialogs is current. showThemeDialog stores a
     * PrimaryMenuDialog here, and showBrightnessDialog replaces it with a SecondaryMenuDialog.
     */
    private BookMenuDialog themeDialog;

    private ImageButton menuButton;

    /**
     * 文字大小设置PopWindow菜单栏
     */
    private View fontMenuView;

    /**
     * 顶部和底部菜单栏
     */
    private Dialog menuDialog;


    private int pendingFlag = 0;

    /**
     * Static, so every controller instance shares it. Font-size, line-spacing and chapter-seek
     * actions set it. The next of dismissPopups, the font panel's top strip, dismissAll or the
     * seek dialog's dismissal clears it and calls refreshPageView(true), so the page is rebuilt
     * once more after the popups close.
     */
    public static boolean needsReload;

    /**
     * Root of the full-screen menu layout, inflated fresh on every showMenu call. A tap on any
     * part of it that no child consumes closes the menu.
     */
    private View menuBarView;

    /**
     * When true, cancelling the chapter-switch, read-fail or load-fail dialogs exits the book.
     * showLoadFailDialog also skips its dialog entirely in this case and reloads the chapter at
     * once.
     */
    public boolean autoExitOnCancel = true;
    /**
     * Records the last answer to the add-to-shelf exit prompt: reset to true when the prompt opens
     * and when the user adds the book, set to false when the user declines.
     */
    public boolean addToShelfChoice = true;

    /**
     * Snapshot of the system UI visibility flags, taken each time the menu is built and before the
     * menu changes the status bar.
     */
    private int savedStatusBarState = 0;

    /**
     * Closes the font panel and runs the pending full refresh if a layout setting changed while it
     * was open. It then drops every queued handler message, so a font-panel, bookmark or exit
     * request still waiting in the queue does not run afterwards.
     */
    public void dismissPopups() {
        if (fontPopup != null) {
            fontPopup.dismiss();
            fontPopup = null;
            if (needsReload) {
                needsReload = false;
                activity.refreshPageView(true);
            }
        }

        if (menuHandler != null) {
            menuHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Counts only the menu dialog, settings window, TTS popup, theme dialog and font panel. The
     * more popup, the chapter seek dialog and the brightness popup are not included.
     */
    public boolean isAnyPopupShowing() {
        return (menuDialog != null && menuDialog.isShowing())
                || (settingsWindow != null && settingsWindow.isShowing())
                || (ttsPopup != null && ttsPopup.isShowing())
                || (themeDialog != null && themeDialog.isShowing())
                || (fontPopup != null && fontPopup.isShowing());
    }

    /**
     * Runs from the TOGGLE_BOOK_MARK message after the menu has closed, and does nothing while the
     * activity's bookmarkLocked flag is set. Otherwise it passes true to setBookmark when the
     * current page already has a bookmark and false when it does not, logs the matching delete or
     * add event, and redraws without a re-layout. Exceptions, for example from a missing current
     * page, are printed and swallowed.
     */
    private void toggleBookmark() {
        try {
            if (activity.bookmarkLocked) {
                return;
            }
            if (activity.getReaderPageManager().getCurrentPage().hasBookmark()) {
                activity.getReaderPageManager().setBookmark(true);
                activity.refreshPageView(false);
                activity.bookmarkLocked = false;
                EventTracker.onEvent("reader_menu_deletebookmark");
            } else {
                EventTracker.onEvent("reader_menu_addbookmark");
                activity.getReaderPageManager().setBookmark(false);
                activity.refreshPageView(false);
                activity.bookmarkLocked = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only stores the activity. Views, dialogs and popups are created later by the show methods.
     */
    public BookMenuController(BookActivity activity) {
        this.activity = activity;
    }

    /**
     * 显示阅读引导（菜单上的引导层）
     */
    public void showGuide(BookActivity activity) {
        // The argument is ignored. The menu opens with showTopBar set to true, and that flag is
        // what makes the reading guide overlay visible.
        showMenu(true);
    }

    /**
     * 显示顶部和底部状态栏
     */
    public void showMenu(final boolean showTopBar) {
        EventTracker.onEvent("reader_menuon");

        // The day/night button in the font panel is initialised from this snapshot, so it is
        // re-read every time the menu is requested.
        nightMode = activity.getBookSettings().isNightMode();
        // TTS is paused before the early return below, so a repeat request while the menu is
        // already up still pauses reading.
        activity.pauseTts();
        if (menuDialog != null && menuDialog.isShowing()) {
            return;
        }

        savedStatusBarState = ScreenUtils.getSystemUiVisibility();
        // progressUpdating and menuShowing are reset so that a menu rebuilt after an earlier
        // session starts from a clean state.
        progressUpdating = false;
        menuShowing = false;

        menuBarView = View.inflate(activity, R.layout.layout_book_menu_bar, null);

        // 底部菜单栏,添加一个空的点击事件，防止点击到上层的菜单关闭
        bottomLayout = (LinearLayout) menuBarView
                .findViewById(R.id.book_menubar_bottom_layout_bottom);
        // A tap on the dim area outside the bars goes through hideMenu(true), which closes every
        // menu and resumes TTS.
        menuBarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu(true);
            }
        });
        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        // 目录菜单按钮
        View bookMenubarMenuImageButton = menuBarView
                .findViewById(R.id.book_menubar_bottom_layout_ib_0);

        // 字体设置菜单按钮
        final View bookMenubarFontImageButton = menuBarView
                .findViewById(R.id.book_menubar_bottom_layout_ib_1);

        // 评论菜单按钮
        final View bookMenubarCommnetImageButton = menuBarView
                .findViewById(R.id.book_menubar_bottom_layout_ib_2);
        ImageView bookMenubarCommentNewsImageView = (ImageView) menuBarView
                .findViewById(R.id.book_menubar_bottom_layout_comment_news_iv);


        final RelativeLayout readGuideLayout = (RelativeLayout) menuBarView.findViewById(R.id.read_guide_layout);
        ImageView iKnowImageView = (ImageView) menuBarView.findViewById(R.id.i_know);
        ImageView guideSetting = (ImageView) menuBarView.findViewById(R.id.guide_setting);
        // The guide overlay appears only when showTopBar is true. The "new guide" preference is
        // read and cleared in the same step, so the new guide image is shown at most once.
        if (showTopBar) {
            final Boolean isNewGuide = PreferenceUtils.getBoolean("is_show_book_new_guide",
                    false);
            if (isNewGuide) {
                guideSetting.setImageResource(R.drawable.guide_setting_new);
                PreferenceUtils.putBoolean("is_show_book_new_guide", false);
            }
            readGuideLayout.setVisibility(View.VISIBLE);
        } else {
            readGuideLayout.setVisibility(View.GONE);
        }
        readGuideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Hides the overlay and closes the whole menu with one tap.
        iKnowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                readGuideLayout.setVisibility(View.GONE);
                hideMenu(true);
            }
        });

        if (PreferenceUtils.getBoolean("isShowCommentNews", true)) {
            bookMenubarCommentNewsImageView.setVisibility(View.GONE);
        } else {
            bookMenubarCommentNewsImageView.setVisibility(View.GONE);
        }

        // 章节进度菜单按钮
        View bookMenubarSpeakImageButton = menuBarView
                .findViewById(R.id.book_menubar_bottom_layout_ib_5);
        // Routed to this class's onClick, which opens the chapter seek dialog.
        bookMenubarSpeakImageButton.setOnClickListener(this);

        // Saves the reading progress first, so the reader can resume at the same place, then opens
        // the book's web page in the in-app browser and closes the menu. The comment-badge
        // preference is set to false on the way.
        bookMenubarCommnetImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.onEvent("reader_menu_bookreview");
                EventTracker.onEventCount("reader_bookreview");

                PreferenceUtils.putBoolean("isShowCommentNews", false);

                ReaderController readerController = activity.getReaderPageManager();
                new ReadingHistoryDao().saveReadingProgress(readerController);
                String url = UrlPaths.buildBookShelfUrl(readerController.getBookInfo().getBookId(), 1);
                url = UrlPaths.appendReadLike(url);

                activity.openBrowser(url);
                hideMenu(true);
            }
        });

        // Each tap inflates and wires a new font, brightness and colour panel, then asks the
        // handler to show it. The handler replaces the menu dialog with a popup that holds this
        // view, so the panel stays up after the menu is gone.
        bookMenubarFontImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EventTracker.onEvent("reader_menu_type");
                // 切换Menu类型
                bookMenubarCommnetImageButton.setSelected(false);
                bookMenubarMenuImageButton.setSelected(false);
                arg0.setSelected(true);

                // FONT_MENU_SHOW reads this field, so it must be assigned before the message is
                // sent at the end of this handler.
                fontMenuView = View.inflate(activity,
                        R.layout.book_menubar_font_layout, null);
                bottomLayout = null;

                // 关闭菜单
                fontMenuView.findViewById(R.id.font_top).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fontPopup != null) {
                            fontPopup.dismiss();
                            fontPopup = null;
                            if (needsReload) {
                                needsReload = false;
                                activity.refreshPageView(true);
                            }
                        }

                    }
                });

                // 亮度
                final SeekBar brightnessSeekBar = (SeekBar) fontMenuView
                        .findViewById(R.id.dialog_brightness_layout_sb);
                final TextView autoFlipButton = (TextView) fontMenuView.findViewById(R.id.menu_auto_flip);
                final CheckedTextView dayNightButton = (CheckedTextView) fontMenuView.findViewById(R.id.menu_day_night);
                final TextView moreSettingButton = (TextView) fontMenuView.findViewById(R.id.menu_book_more_setting);

                // The label names the mode a tap switches to: 日间模式 while night mode is on, 夜间模式
                // otherwise.
                dayNightButton.setChecked(nightMode);
                dayNightButton.setText(nightMode ? "日间模式" : "夜间模式");
                // The slider covers 0..95 and each stored brightness is progress + 5, so stored
                // values run from 5 to 100. A saved value of 40 shows as progress 35.
                brightnessSeekBar.setMax(95);

                // Night and day keep separate brightness values, and the slider starts at the one
                // for the current mode.
                if (activity.getBookSettings().isNightMode()) {
                    int nightModeBrightness = activity.getBookSettings().getBrightnessNight();
                    brightnessSeekBar.setProgress(nightModeBrightness - 5);
                } else {
                    int brightness = activity.getBookSettings().getBrightness();
                    brightnessSeekBar.setProgress(brightness - 5);
                }

                final ToggleButton brightnessSB = (ToggleButton) fontMenuView
                        .findViewById(R.id.dialog_brightness_layout_sb_big);

                // Applies the saved follow-system choice when the panel opens. This also sets the
                // screen brightness and writes the settings back.
                applySystemBrightness(activity.getBookSettings().isCheckFollowSystem(), brightnessSB,
                        activity.getBookSettings().getTheme(), brightnessSeekBar);

                // Toggling follow-system marks the read-setting task as done, then applies the new
                // choice through applySystemBrightness.
                brightnessSB
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton compoundButton, boolean b) {
                                PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                                if (activity.getBookSettings().isNightMode()) {
                                    applySystemBrightness(b, brightnessSB, 6, brightnessSeekBar);
                                } else {
                                    applySystemBrightness(b, brightnessSB, activity.getBookSettings().getTheme(), brightnessSeekBar);
                                }
                            }
                        });
                brightnessSeekBar
                        .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                            // Settings are saved only when the drag ends. Night mode writes the
                            // night value; day mode writes the day value and the separate
                            // brightness preference. The whole settings object is then saved.
                            // Example: progress 60 stores 65.
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                int settingBrightness = brightnessSeekBar.getProgress() + 5;
                                if (activity.getBookSettings().isNightMode()) {
                                    activity.getBookSettings().setBrightnessNight(settingBrightness);
                                } else {
                                    activity.getBookSettings().setBrightness(settingBrightness);
                                    PreferenceUtils.saveBrightness(settingBrightness);
                                }
                                PreferenceUtils.saveBookSettings(activity.getBookSettings());
                            }

                            // If brightness is following the system, touching the slider turns
                            // that off: the negated flag passed here is false. The toggle unchecks
                            // and the slider value takes effect.
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                if (activity.getBookSettings().isCheckFollowSystem()) {
                                    if (activity.getBookSettings().isNightMode()) {
                                        applySystemBrightness(!activity.getBookSettings().isCheckFollowSystem(),
                                                brightnessSB, 6, brightnessSeekBar);
                                    } else {
                                        applySystemBrightness(!activity.getBookSettings().isCheckFollowSystem(),
                                                brightnessSB, activity.getBookSettings().getTheme(), brightnessSeekBar);
                                    }
                                }
                            }

                            // Applies brightness live during the drag without saving it. Saving is
                            // left to onStopTrackingTouch.
                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {
                                EventTracker.onEvent("reader_menu_type_regulate");
                                int updatedBrightness = brightnessSeekBar
                                        .getProgress() + 5;
                                CommonUtils.setScreenBrightness(activity, updatedBrightness);
                            }
                        });

                // 字体大小设置
                final ImageView smallFontButton = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_font_layout_btn_font_small);
                final ImageView largeFontButton = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_font_layout_btn_font_large);
                final TextView fontSizeTextView = (TextView) fontMenuView
                        .findViewById(R.id.font_size_value);
                // The current size appears as a number between the two size buttons.
                int fontSize = activity.getBookSettings().getFontSize();
                fontSizeTextView.setText(String.valueOf(fontSize));

                smallFontButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // fontChanging blocks a tap that arrives while a size change and redraw
                        // are still running. It is set before the work and cleared after it.
                        if (fontChanging) {
                            return;
                        }
                        PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                        fontChanging = true;
                        // Asks for one more full refresh when the panel closes, on top of the
                        // immediate one below.
                        needsReload = true;
                        EventTracker.onEvent("reader_menu_type_cutssize");
                        int size = activity.getBookSettings().getFontSize();
                        // Steps down by 2 but never below minFontSize, 13. From 17 the size
                        // becomes 15. From 15, 15 - 2 = 13 is not above 13, so the else branch
                        // pins the size to 13 and disables this button.
                        if (size - 2 > minFontSize) {
                            int newSize = size - 2;
                            activity.getBookSettings().setFontSize(newSize);
                            PreferenceUtils.saveFontSize(newSize);
                            fontSizeTextView.setText(String.valueOf(newSize));
                            // The renderer takes the whole settings object, so the new size must
                            // already be set on it at this point.
                            activity.getReaderRenderer().applySettings(
                                    activity.getBookSettings());
                            activity.refreshPageView(true);
                            largeFontButton.setEnabled(true);
                            smallFontButton.setEnabled(true);
                        } else {
                            activity.getBookSettings().setFontSize(minFontSize);
                            PreferenceUtils.saveFontSize(minFontSize);
                            fontSizeTextView.setText(String.valueOf(minFontSize));
                            activity.getReaderRenderer().applySettings(
                                    activity.getBookSettings());
                            activity.refreshPageView(true);
                            largeFontButton.setEnabled(true);
                            smallFontButton.setEnabled(false);
                        }
                        fontChanging = false;
                    }
                });

                largeFontButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (fontChanging) {
                            return;
                        }
                        PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                        fontChanging = true;
                        needsReload = true;
                        EventTracker.onEvent("reader_menu_type_addsize");
                        int size = activity.getBookSettings().getFontSize();
                        // Mirror of the shrink step, capped at maxFontSize, 32. A size of 29
                        // becomes 31. From 31, 31 + 2 = 33 is not below 32, so the size is pinned
                        // to 32 and this button is disabled.
                        if (size + 2 < maxFontSize) {
                            int newSize = size + 2;
                            activity.getBookSettings().setFontSize(newSize);
                            PreferenceUtils.saveFontSize(newSize);
                            fontSizeTextView.setText(String.valueOf(newSize));
                            activity.getReaderRenderer().applySettings(
                                    activity.getBookSettings());
                            activity.refreshPageView(true);
                            largeFontButton.setEnabled(true);
                            smallFontButton.setEnabled(true);
                        } else {
                            activity.getBookSettings().setFontSize(maxFontSize);
                            PreferenceUtils.saveFontSize(maxFontSize);
                            fontSizeTextView.setText(String.valueOf(maxFontSize));
                            activity.getReaderRenderer().applySettings(
                                    activity.getBookSettings());
                            activity.refreshPageView(true);
                            largeFontButton.setEnabled(false);
                            smallFontButton.setEnabled(true);
                        }
                        fontChanging = false;
                    }
                });

                // Closes every menu and popup first, so auto flip starts on a clear page. Paid
                // chapters, as judged by isPaidChapter, get only a toast. Members start auto flip
                // at once; other users see a membership dialog.
                autoFlipButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPopups();
                        hideMenu(true);
                        if (isPaidChapter()) {
                            CommonUtils.showToast(CommonUtils.getString(R.string.book_order_autoflip_toast), false);
                        } else {
                            if (activity.isMemberUser()) {
                                activity.startAutoFlip();
                            } else {
                                DialogHelper.showAutoPageDialog(activity);
                            }
                        }
                    }
                });

                // The branch below follows the saved setting, not the check box. The check box and
                // label are then flipped to match the new mode.
                dayNightButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        nightMode = activity.getBookSettings().isNightMode();
                        dayNightButton.toggle();
                        dayNightButton.setText(nightMode ? "夜间模式" : "日间模式");
                        // Switching to night saves the flag, sets the text engine's colour profile
                        // to defaultDark, marks the night-mode task as done, and takes font and
                        // background colours from row 6 of the colour table. If the book-night
                        // preference is on, the app-wide night preference is turned on too and
                        // synced.
                        if (!nightMode) {
                            activity.getBookSettings().setNightMode(true);
                            PreferenceUtils.saveNightMode(true);
                            viewOptions.ColorProfileName.setValue("defaultDark");
                            PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_night_mode"), true);
                            EventTracker.onEvent("reader_menu_nighton");

                            PreferenceUtils.putBoolean("isHadSettingNightModeKey", true);
                            Boolean openNight = PreferenceUtils.getBoolean(
                                    "isOpenBookNightKey",
                                    PreferenceUtils.defaultOpenBookNight);
                            if (openNight) {
                                PreferenceUtils.putBoolean("isOpenAppNightKey", true);
                                CommonUtils.syncNightMode(activity);
                            }
                            activity.getBookSettings().setFontColor(
                                    ThemeColors.colorTable[6][1]);
                            activity.getBookSettings().setBgColor(
                                    ThemeColors.colorTable[6][2]);
                        } else {
                            // Switching to day sets the profile back to defaultLight. When the
                            // book-night preference was on, both the app and book night
                            // preferences are turned off and synced.
                            activity.getBookSettings().setNightMode(false);
                            PreferenceUtils.saveNightMode(false);
                            viewOptions.ColorProfileName.setValue("defaultLight");
                            Boolean openNight = PreferenceUtils.getBoolean(
                                    "isOpenBookNightKey",
                                    PreferenceUtils.defaultOpenBookNight);
                            if (openNight) {
                                PreferenceUtils.putBoolean("isOpenAppNightKey", true);
                            }
                            EventTracker.onEvent("reader_menu_nightoff");
                            Boolean isOpenBookNight = PreferenceUtils.getBoolean(
                                    "isOpenBookNightKey", PreferenceUtils.defaultOpenBookNight);
                            if (isOpenBookNight) {
                                PreferenceUtils.putBoolean("isOpenAppNightKey", false);
                                PreferenceUtils.putBoolean("isOpenBookNightKey", false);
                                CommonUtils.syncNightMode(activity);
                            }

                            // Theme indices below 5 are the preset rows of the colour table; any
                            // higher index uses the user's custom font and background colours.
                            // Example: theme 2 takes colorTable[2][1] for text and
                            // colorTable[2][2] for background.
                            int currentTheme = activity.getBookSettings().getTheme();
                            if (currentTheme < 5) {
                                activity.getBookSettings().setFontColor(
                                        ThemeColors.colorTable[currentTheme][1]);
                                activity.getBookSettings().setBgColor(
                                        ThemeColors.colorTable[currentTheme][2]);
                            } else {
                                activity.getBookSettings().setFontColor(
                                        activity.getBookSettings().getCustomFontColor());
                                activity.getBookSettings().setBgColor(
                                        activity.getBookSettings().getCustomBgColor());
                            }
                        }
                        // Settings are saved before anything is recoloured. updateDayNightViews
                        // recolours other screens in the activity stack, then this screen's theme
                        // and page are redrawn without a re-layout.
                        PreferenceUtils.saveBookSettings(activity.getBookSettings());
                        // 更新配色
                        ActivityStack.getInstance().updateDayNightViews();
                        activity.refreshTheme();

                        activity.refreshPageView(false);
                    }
                });

                // Closes all menus before opening the full settings screen.
                moreSettingButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent("reader_menu_setting");
                        dismissPopups();
                        hideMenu(true);
                        Intent settingIntent = new Intent(activity,
                                BookSettingActivity.class);
                        activity.startActivity(settingIntent);
                    }
                });

                // Sets the initial button states: shrinking is enabled only above 13, and
                // enlarging only below 32.
                int currentFontSize = activity.getBookSettings().getFontSize();
                if (currentFontSize > minFontSize) {
                    smallFontButton.setEnabled(true);
                } else {
                    smallFontButton.setEnabled(false);
                }
                if (currentFontSize < maxFontSize) {
                    largeFontButton.setEnabled(true);
                } else {
                    largeFontButton.setEnabled(false);
                }

                fontChangeText = (TextView) fontMenuView
                        .findViewById(R.id.dialog_font_layout_btn_font_change);

                // Shows 系统字体 for the default font style and the stored font name for any other
                // style.
                if (TextUtils.equals(PreferenceUtils.getFontSettings().getFontStyle(), "default")) {
                    fontChangeText.setText("系统字体");
                } else {
                    fontChangeText.setText(PreferenceUtils.getFontSettings().getFontName());
                }

                // Opens the font picker screen and leaves the panel open behind it.
                fontChangeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                        EventTracker.onEvent("reader_menu_type_changetype");
                        Intent settingIntent = new Intent(activity, BookSettingFontActivity.class);
                        activity.startActivity(settingIntent);
                    }
                });

                // 间距设置
                final ImageView lineSpace0Button = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_font_layout_btn_linespace0);
                final ImageView lineSpace1Button = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_font_layout_btn_linespace1);
                final ImageView lineSpace2Button = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_font_layout_btn_linespace2);
                final ImageView lineSpaceDefaultButton = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_font_layout_btn_linespace_default);

                // Stored line-space codes map to the buttons in reverse order: 0 selects the
                // default button, 1 selects button 2, 2 selects button 1 and 3 selects button 0.
                // Any other value selects button 2.
                switch (activity.getBookSettings().getLineSpace()) {
                    case 0:
                        lineSpaceDefaultButton.setSelected(true);
                        break;
                    case 1:
                        lineSpace2Button.setSelected(true);
                        break;
                    case 2:
                        lineSpace1Button.setSelected(true);
                        break;
                    case 3:
                        lineSpace0Button.setSelected(true);
                        break;
                    default:
                        lineSpace2Button.setSelected(true);
                        break;
                }
                // Each spacing button selects itself, deselects the other three, stores its own
                // code (3 for this one), saves it and re-lays out the page. It also sets
                // needsReload, so another refresh runs when the panel closes.
                lineSpace0Button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                        needsReload = true;
                        EventTracker.onEvent("reader_menu_type_leading1");
                        arg0.setSelected(true);
                        lineSpace1Button.setSelected(false);
                        lineSpace2Button.setSelected(false);
                        lineSpaceDefaultButton.setSelected(false);
                        activity.getBookSettings().setLineSpace(3);
                        PreferenceUtils.saveLineSpace(3);
                        activity.getReaderRenderer().applySettings(
                                activity.getBookSettings());
                        activity.refreshPageView(true);
                    }
                });
                // Same steps as the previous button, storing code 2.
                lineSpace1Button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                        needsReload = true;
                        EventTracker.onEvent("reader_menu_type_leading2");
                        arg0.setSelected(true);
                        lineSpace0Button.setSelected(false);
                        lineSpace2Button.setSelected(false);
                        lineSpaceDefaultButton.setSelected(false);
                        activity.getBookSettings().setLineSpace(2);
                        PreferenceUtils.saveLineSpace(2);
                        activity.getReaderRenderer().applySettings(
                                activity.getBookSettings());
                        activity.refreshPageView(true);
                    }
                });
                // Same steps, storing code 1.
                lineSpace2Button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                        needsReload = true;
                        EventTracker.onEvent("reader_menu_type_leading3");
                        arg0.setSelected(true);
                        lineSpace0Button.setSelected(false);
                        lineSpace1Button.setSelected(false);
                        lineSpaceDefaultButton.setSelected(false);
                        activity.getBookSettings().setLineSpace(1);
                        PreferenceUtils.saveLineSpace(1);
                        activity.getReaderRenderer().applySettings(
                                activity.getBookSettings());
                        activity.refreshPageView(true);
                    }
                });
                // Same steps, storing code 0, the default spacing.
                lineSpaceDefaultButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                        needsReload = true;
                        EventTracker.onEvent("reader_menu_type_leading4");
                        arg0.setSelected(true);
                        lineSpace0Button.setSelected(false);
                        lineSpace1Button.setSelected(false);
                        lineSpace2Button.setSelected(false);
                        activity.getBookSettings().setLineSpace(0);
                        PreferenceUtils.saveLineSpace(0);
                        activity.getReaderRenderer().applySettings(
                                activity.getBookSettings());
                        activity.refreshPageView(true);
                    }
                });

                // 背景设置
                final ImageView btn0 = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_theme_layout_ib_0);
                final ImageView btn1 = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_theme_layout_ib_1);
                final ImageView btn2 = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_theme_layout_ib_2);
                final ImageView btn4 = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_theme_layout_ib_4);
                final ImageView btn5 = (ImageView) fontMenuView
                        .findViewById(R.id.dialog_theme_layout_ib_5);
                // themeChanging guards the shared colour listener below and is reset each time the
                // panel is built.
                themeChanging = false;
                // Buttons ib_0, ib_1 and ib_2 stand for themes 0 to 2, ib_4 for theme 3 and ib_5
                // for theme 4. Themes 5 and above, which use custom colours, select no button.
                switch (activity.getBookSettings().getTheme()) {
                    case 0:
                        btn0.setSelected(true);
                        break;
                    case 1:
                        btn1.setSelected(true);
                        break;
                    case 2:
                        btn2.setSelected(true);
                        break;
                    case 3:
                        btn4.setSelected(true);
                        break;
                    case 4:
                        btn5.setSelected(true);
                        break;
                    default:
                        break;
                }
                // One listener serves all five colour buttons and branches on the id of the
                // clicked view.
                OnClickListener colorListenre = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking a colour ends night mode, so the toggle is set back to its day
                        // state first.
                        dayNightButton.setChecked(false);
                        dayNightButton.setText("夜间模式");

                        if (themeChanging) {
                            return;
                        }
                        PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("task_readsetting"), true);
                        themeChanging = true;
                        Boolean openNight = PreferenceUtils.getBoolean(
                                "isOpenBookNightKey",
                                PreferenceUtils.defaultOpenBookNight);
                        // When the book-night preference is on, the app-wide night preference is
                        // reset to its default value.
                        if (openNight) {
                            PreferenceUtils.putBoolean("isOpenAppNightKey",
                                    PreferenceUtils.defaultOpenAppNight);
                        }

                        // Stays at theme 0 if the clicked id matches none of the cases.
                        int newTheme = 0;
                        switch (view.getId()) {
                            case R.id.dialog_theme_layout_ib_0:
                                EventTracker.onEvent("reader_menu_type_color1");
                                btn0.setSelected(true);
                                btn1.setSelected(false);
                                btn2.setSelected(false);
                                btn4.setSelected(false);
                                btn5.setSelected(false);
                                newTheme = 0;
                                break;
                            case R.id.dialog_theme_layout_ib_1:
                                EventTracker.onEvent("reader_menu_type_color2");
                                btn0.setSelected(false);
                                btn1.setSelected(true);
                                btn2.setSelected(false);
                                btn4.setSelected(false);
                                btn5.setSelected(false);
                                newTheme = 1;
                                break;
                            case R.id.dialog_theme_layout_ib_2:
                                EventTracker.onEvent("reader_menu_type_color3");
                                btn0.setSelected(false);
                                btn1.setSelected(false);
                                btn2.setSelected(true);
                                btn4.setSelected(false);
                                btn5.setSelected(false);
                                newTheme = 2;
                                break;
                            case R.id.dialog_theme_layout_ib_4:
                                EventTracker.onEvent("reader_menu_type_color4");
                                btn0.setSelected(false);
                                btn1.setSelected(false);
                                btn2.setSelected(false);
                                btn4.setSelected(true);
                                btn5.setSelected(false);
                                newTheme = 3;
                                break;
                            case R.id.dialog_theme_layout_ib_5:
                                EventTracker.onEvent("reader_menu_type_color5");
                                btn0.setSelected(false);
                                btn1.setSelected(false);
                                btn2.setSelected(false);
                                btn4.setSelected(false);
                                btn5.setSelected(true);
                                newTheme = 4;
                                break;
                        }

                        // Leaving night mode here also restores the day brightness and the light
                        // colour profile before the theme colours are applied.
                        if (activity.getBookSettings().isNightMode()) {
                            activity.getBookSettings().setNightMode(false);
                            CommonUtils.setScreenBrightness(activity, activity.getBookSettings().getBrightness());
                            PreferenceUtils.saveNightMode(false);
                            viewOptions.ColorProfileName.setValue("defaultLight");
                        }

                        ActivityStack.getInstance().updateDayNightViews();

                        // Example: ib_4 gives theme 3, whose text colour is colorTable[3][1] and
                        // background colorTable[3][2]. The settings are saved and the theme and
                        // page are redrawn without a re-layout.
                        activity.getBookSettings().setTheme(newTheme);
                        PreferenceUtils.saveTheme(newTheme);
                        activity.getBookSettings().setFontColor(
                                ThemeColors.colorTable[newTheme][1]);
                        activity.getBookSettings().setBgColor(
                                ThemeColors.colorTable[newTheme][2]);
                        activity.getBookSettings().setNightMode(false);
                        PreferenceUtils.saveBookSettings(activity.getBookSettings());
                        activity.refreshTheme();
                        activity.refreshPageView(false);
                        themeChanging = false;
                    }
                };
                btn0.setOnClickListener(colorListenre);
                btn1.setOnClickListener(colorListenre);
                btn2.setOnClickListener(colorListenre);
                btn4.setOnClickListener(colorListenre);
                btn5.setOnClickListener(colorListenre);

                // Sent through the handler so the panel appears after this click returns. The
                // handler then closes the menu dialog.
                menuHandler.sendEmptyMessage(BookMenuController.FONT_MENU_SHOW);
            }
        });

        // Closes the menu before opening the table of contents and bookmarks screen.
        bookMenubarMenuImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("reader_menu_catalog");
                hideMenu(true);
                activity.openDirectoryMark();
            }
        });

        // Anonymous dialog subclass, so the clean-up below runs on every dismissal, whichever path
        // triggers it.
        menuDialog = new Dialog(activity, R.style.dialog_full_title) {
            @Override
            public void dismiss() {
                super.dismiss();
                // Restores the status bar only when no font panel is taking the menu's place and
                // no exit is underway. In those two cases the panel's dismiss listener or
                // onExitDismiss restores it later.
                if (fontPopup == null && !dismissing.get()) {
                    CommonUtils.setStatusBarVisible(activity, activity.getBookSettings().isStatebar());
                }
                EventTracker.onEvent("reader_menuoff");
                // In page-flip mode the page is redrawn once the menu is gone.
                if (activity.isFlipPageMode()) {
                    activity.refreshPageView(false);
                }
            }

            @Override
            public void onBackPressed() {
                // When the status-bar setting is off, back starts the exit flow instead of just
                // closing the menu. Otherwise back closes the dialog as usual.
                if (null != BookMenuController.this.activity && !BookMenuController.this.activity.isFinishing()) {
                    if (!BookMenuController.this.activity.getBookSettings().isStatebar()) {
                        exitReader();
                        return;
                    }
                }
                super.onBackPressed();
            }
        };

        // 全屏阅读时显示状态栏
        if (activity.getBookSettings().isStatebar() && activity != null) {
            CommonUtils.setStatusBarVisible(activity, Boolean.TRUE);
        }

        menuDialog.setContentView(menuBarView);
        // -1 is MATCH_PARENT, so the dialog covers the whole screen and its root view receives
        // taps outside the bars.
        menuDialog.getWindow().setLayout(-1, -1);
        menuDialog.getWindow().setWindowAnimations(R.style.menubar_anim);
        CommonUtils.applyWindowFlags(menuDialog.getWindow());

        menuDialog.show();

        topBarView = menuDialog.findViewById(R.id.view_top);
        // The top bar consumes its own taps so they do not reach the root and close the menu.
        topBarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView speakerImageView = (ImageView) topBarView.findViewById(R.id.book_menubar_top_layout_speaker_img_ll);


        // Build.VERSION.SDK is the API level as a string. Above 10, the speaker icon is marked
        // selected only when getCanRead() is not 1; at 10 or below it is marked selected
        // regardless.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 10) {
            if (activity.getReaderPageManager().getBookInfo().getCanRead() != 1) {
                speakerImageView.setSelected(true);
            }
        } else {
            speakerImageView.setSelected(true);
        }
        // TTS starts only on API levels above 10, for a book with getCanRead() == 1 and a current
        // chapter that is not paid. Each other case gets a toast. The menu is closed in every
        // case.
        speakerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent("reader_menu_reading");

                boolean isSupport = false;

                if (Integer.parseInt(android.os.Build.VERSION.SDK) > 10) {
                    if (activity.getReaderPageManager().getBookInfo().getCanRead() == 1) {
                        isSupport = true;
                    }
                } else {
                    isSupport = false;
                }

                if (isSupport) {
                    boolean paidChapter = isPaidChapter();
                    if (paidChapter) {
                        CommonUtils.showToast(
                                CommonUtils
                                        .getString(R.string.book_order_read_toast), false);
                    } else {
                        activity.startTextToSpeech();
                        ActionManager.getInstance().startTtsPlayback(activity);
                    }
                } else {
                    if (Integer.parseInt(Build.VERSION.SDK) <= 10){
                        CommonUtils.showToast("您的系统版本低，暂时不支持听书。", true);
                    } else {
                        CommonUtils.showToast("亲，本书暂时不支持听书哦！", true);
                    }
                }
                hideMenu(true);
            }
        });

        // Same exit flow as the back key on the menu dialog.
        topBarView.findViewById(R.id.book_menubar_top_layout_back)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent("reader_menu_return");
                        exitReader();
                    }
                });

        ((ImageView) topBarView.findViewById(R.id.book_menubar_top_layout_vote))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent("yinPiao_reader_menu");
                        activity.showVoteDialog(false);
                    }
                });
        // Read here and used further down to make the bookmark entry in the more popup unclickable
        // when bookmarks are switched off.
        Boolean isOFFBookMark = PreferenceUtils.getBoolean("isOFFBookMarkKey",
                PreferenceUtils.defaultBookMarkOff);
        ImageView noAddiconImageView = (ImageView) topBarView
                .findViewById(R.id.book_menubar_top_layout_no_advert);
        // The icon shows membership state; the click goes to onNoAdvertClick.
        noAddiconImageView.setBackgroundResource(activity.isMemberUser() ? R.drawable.book_menubar_top_member_no_advert
                : R.drawable.book_menubar_top_un_no_advert);
        noAddiconImageView.setOnClickListener(v -> onNoAdvertClick(v));

        // 批量下载
        final ConstraintLayout downloadConstraintLayout = (ConstraintLayout) topBarView
                .findViewById(R.id.book_menubar_top_layout_download_layout);
        final ImageView downloadIconImageView = (ImageView) topBarView
                .findViewById(R.id.book_menubar_top_layout_download);
        downloadIconImageView.setBackgroundResource(activity.isMemberUser() ? R.drawable.book_menubar_top_download
                : R.drawable.book_menubar_top_undownload);
        // Closes the menu first either way. Members go to batch download for this book's id; other
        // users see a membership download dialog.
        downloadIconImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu(true);
                if (activity.isMemberUser()) {
                    EventTracker.onEvent("reader_menu_BatchDownload");
                    Intent intent = new Intent(activity,
                            BatchDownloadActivity.class);
                    intent.putExtra("bookId", activity.getReaderPageManager()
                            .getBookInfo().getBookId());
                    activity.startActivity(intent);
                } else {
                    DialogHelper.showMemberDownloadDialog(activity);
                }
            }
        });

        final View moreTextView = topBarView
                .findViewById(R.id.book_menubar_top_layout_more);
        ImageView topMoreNewsImage = (ImageView) topBarView
                .findViewById(R.id.book_menubar_top_layout_more_dot);
        if (PreferenceUtils.getBoolean("isShowChapterErrorNews",
                true)) {
            topMoreNewsImage.setVisibility(View.GONE);
        } else {
            topMoreNewsImage.setVisibility(View.GONE);
        }
        // Re-inflated on every menu build and wired below. The PopupWindow around it is created on
        // the first tap of the more button and nulled by dismissAll.
        moreContentView = View.inflate(activity,
                R.layout.book_menubar_top_more_content, null);
        // The more button toggles the popup: a tap while it shows closes it, otherwise it is
        // (re)configured and shown.
        moreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("reader_menu_more");
                if (moreWindow != null && moreWindow.isShowing()) {
                    moreWindow.dismiss();
                } else {
                    if (moreWindow == null) {
                        moreWindow = new PopupWindow(moreContentView, -2, -2);
                    }
                    ImageView iv = (ImageView) moreContentView.findViewById(R.id.iv_error);
                    TextView tv = (TextView) moreContentView.findViewById(R.id.book_menubar_top_more_chapterError_tv);
                    // Chapter number 0 has the error-report entry disabled and greyed out; any
                    // other chapter enables it.
                    if (activity.getReaderPageManager().getCurrentChapter().getChapterNum() == 0) {
                        iv.setImageResource(R.drawable.book_menubar_top_more_chaptererror_disendable);
                        moreContentView.findViewById(R.id.book_menubar_top_more_chapterError).setEnabled(false);
                        tv.setTextColor(0xff696969);
                    } else {
                        iv.setImageResource(R.drawable.book_menubar_top_more_chaptererror);
                        moreContentView.findViewById(R.id.book_menubar_top_more_chapterError).setEnabled(true);
                        tv.setTextColor(0xffcccccc);
                    }
                    // A transparent oval drawable gives the focusable popup a background without
                    // drawing anything visible.
                    ShapeDrawable shapeDrawable = new ShapeDrawable(
                            new OvalShape());
                    shapeDrawable.getPaint().setColor(
                            activity.getResources().getColor(
                                    android.R.color.transparent));
                    moreWindow.setFocusable(true);
                    moreWindow.setBackgroundDrawable(shapeDrawable);

                    // Anchored top-right, 11dp from the edge. Its y offset is the top bar height
                    // plus the status bar height, so the popup hangs just below the bar.
                    moreWindow.showAtLocation(
                            topBarView,
                            Gravity.TOP | Gravity.RIGHT,
                            CommonUtils.dpToPx(11.0F),
                            topBarView.getHeight()
                                    + CommonUtils.getStatusBarHeight(activity));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        moreWindow.update();
                    }
                }
            }
        });

        ImageView topMoreAngleImageView = (ImageView) moreContentView
                .findViewById(R.id.book_menubar_top_more_angle);
        // ImageView.setAlpha(int) takes 0 to 255, so 250 leaves the arrow almost fully opaque.
        topMoreAngleImageView.setAlpha(250);
        // 分享
        LinearLayout topMoreShareButton = (LinearLayout) moreContentView
                .findViewById(R.id.book_menubar_top_more_share);
        // Closes the menu and shares the book with type 3, passing the chapter id when the book
        // info carries chapter info and an empty string otherwise.
        topMoreShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("reader_menu_share");
                hideMenu(true);
                BookInfo bookInfo = activity.getReaderPageManager()
                        .getBookInfo();
                ShareUtils.INSTANCE
                        .doShareBook(activity, 3,
                                bookInfo.getBookId(), bookInfo
                                        .getBookName(), bookInfo
                                        .getBookCoverPicUrl(), bookInfo
                                        .getChapterInfo() != null ? bookInfo
                                        .getChapterInfo().getChapterId()
                                        : "");
            }
        });

        // 书签
        LinearLayout topMoreMarkLinearLayout = (LinearLayout) moreContentView
                .findViewById(R.id.book_menubar_top_more_bookmark);
        final TextView topMoreGetMarkTextView = (TextView) moreContentView
                .findViewById(R.id.book_menubar_top_more_mark_tv);
        ImageView topMoreMarkImageView = (ImageView) moreContentView
                .findViewById(R.id.book_menubar_top_more_mark_iv);
        if (isOFFBookMark) {
            topMoreMarkLinearLayout.setClickable(false);
        } else {
            topMoreMarkLinearLayout.setClickable(true);
        }
        // The label is chosen once, when the menu is built, from whether the current page already
        // has a bookmark. The click handler compares this text to decide which toast to show.
        if (activity.getReaderPageManager().getCurrentPage() != null
                && activity.getReaderPageManager().getCurrentPage().hasBookmark()) {
            topMoreGetMarkTextView.setText("取消书签");
            topMoreMarkImageView
                    .setImageResource(R.drawable.book_menubar_top_more_bookmark_cancel);
        } else {
            topMoreGetMarkTextView.setText("添加书签");
            topMoreMarkImageView
                    .setImageResource(R.drawable.book_menubar_top_more_bookmark_add);
        }
        // Unless the chapter is paid, a success toast is shown only in page-flip mode, the menu is
        // closed, and the real toggle is queued on the handler so it runs after the menu's
        // dismissal has finished.
        topMoreMarkLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 付费章节显示 不可添加书签
                boolean paidChapter = isPaidChapter();
                if (!paidChapter) {
                    if ("添加书签".equals(topMoreGetMarkTextView.getText())) {
                        if (activity.isFlipPageMode()) {
                            CommonUtils.showToast("添加书签成功", false);
                        }
                    } else if ("取消书签".equals(topMoreGetMarkTextView.getText())) {
                        if (activity.isFlipPageMode()) {
                            CommonUtils.showToast("取消书签成功", false);
                        }
                    }
                    hideMenu(true);
                    menuHandler.sendEmptyMessage(BookMenuController.TOGGLE_BOOK_MARK);
                } else {
                    CommonUtils.showToast(
                            CommonUtils
                                    .getString(R.string.book_order_bookmark_toast), false);
                    hideMenu(true);
                }
            }
        });
        topMoreMarkLinearLayout.setClickable(!isOFFBookMark);
        // 书籍详情
        LinearLayout topMoreDetailLinearLayout = (LinearLayout) moreContentView
                .findViewById(R.id.book_menubar_top_more_bookdetail);
        // Closes the menu and opens the detail screen for the same book id.
        topMoreDetailLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("reader_menu_bookdetail");
                hideMenu(true);
                Intent intent = new Intent(activity, BookInfoActivity.class);
                intent.putExtra("bookId", activity.getReaderPageManager().getBookInfo().getBookId());
                activity.startActivity(intent);
            }
        });

        // 章节报错
        LinearLayout topMoreChapterErrorLinearLayout = (LinearLayout) moreContentView
                .findViewById(R.id.book_menubar_top_more_chapterError);
        // Clears the error-report badge preference, closes the menu and opens the report screen
        // with the book name and id and the current chapter's name and id.
        topMoreChapterErrorLinearLayout
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceUtils.putBoolean(
                                "isShowChapterErrorNews", false);
                        EventTracker.onEvent("reader_menu_ReportErrors");
                        hideMenu(true);
                        Intent intent = new Intent();
                        intent.setClass(activity, ChapterErrorActivity.class);
                        intent.putExtra("bookName", activity
                                .getReaderPageManager().getBookInfo()
                                .getBookName());
                        intent.putExtra("bookId", activity
                                .getReaderPageManager().getBookInfo().getBookId());
                        intent.putExtra("chapterName", activity
                                .getReaderPageManager().getCurrentChapter()
                                .getChapterName());
                        intent.putExtra("chapterId", activity
                                .getReaderPageManager().getCurrentChapter().getChapterId());
                        activity.startActivity(intent);
                    }
                });
        ImageView topMoreChapterErrorNewsImage = (ImageView) moreContentView
                .findViewById(R.id.book_menubar_top_more_chapterError_dot);
        if (PreferenceUtils.getBoolean("isShowChapterErrorNews",
                true)) {
            topMoreChapterErrorNewsImage.setVisibility(View.GONE);
        } else {
            topMoreChapterErrorNewsImage.setVisibility(View.GONE);
        }
    }

    /**
     * Non-null from FONT_MENU_SHOW until a dismissal path nulls it. The menu dialog's dismiss
     * checks it so the status bar is left alone while the panel replaces the menu.
     */
    private PopupWindow fontPopup;
    private LinearLayout bottomLayout;
    private TextView fontChangeText;

    /**
     * Night-mode snapshot taken in showMenu and read again on each day/night tap.
     */
    private boolean nightMode;

    private View moreContentView;
    private PopupWindow moreWindow;

    /**
     * Closes the menu, then shows the member privilege dialog to members and the ad-free offer
     * dialog to other users.
     */
    private void onNoAdvertClick(View view) {
        hideMenu(true);
        if (activity.isMemberUser()) {
            DialogHelper.showMemberPrivilegeDialog(activity);
        } else {
            DialogHelper.showMemberFreeAdDialog(activity);
        }
    }

    /**
     * Top bar of the shown menu dialog; it is also the anchor that positions the more popup.
     */
    private View topBarView;


    private ChapterSeekDialog chapterSeekDialog;
    /**
     * Directory size, read when the seek dialog opens and on each updateChapterProgress call. If
     * the lookup throws, the previous value stays. Zero or less disables the slider.
     */
    private int chapterTotal;
    private final int themeCount = 5;
    private final int maxProgress = 100;
    /**
     * Font size bounds shared by both size buttons and by their initial enabled state.
     */
    private final int minFontSize = 13;
    private final int maxFontSize = 32;

    /**
     * Re-entrance guards for the shared colour listener and the two size buttons.
     */
    private boolean themeChanging = false;
    private boolean fontChanging = false;

    /**
     * brightnessOffset and brightnessProgress carry the menu type and offset between the primary
     * and secondary menu dialogs, which update them through onItemSelected.
     */
    private int brightnessOffset = 0;
    private int brightnessProgress = 0;
    /**
     * Text-engine view options; only the colour profile name is written, as defaultDark or
     * defaultLight.
     */
    private ViewOptions viewOptions = new ViewOptions();

    /**
     * True from exitReader until the exit prompt is dismissed. While it is set, closing the menu
     * dialog does not touch the status bar.
     */
    private AtomicBoolean dismissing = new AtomicBoolean(false);

    private BrightnessPopup brightnessPopup;

    /**
     * Sets the flag before hiding the menu, so the menu dialog's dismiss leaves the status bar
     * alone. needsReload is dropped so no redraw runs on the way out, and the exit decision is
     * queued on the handler.
     */
    private void exitReader() {
        dismissing.set(true);
        activity.getReaderMenu().hideMenu(true);
        needsReload = false;
        menuHandler.sendEmptyMessage(BookMenuController.EXIT_BOOK);
    }

    /**
     * Treats chapter types 2 and 3 as paid; callers use this to block TTS, bookmarks and auto
     * flip. It throws if the current page or its chapter info is null.
     */
    private boolean isPaidChapter() {
        return activity.getReaderPageManager().getCurrentPage().getChapterInfo().getChapterType() == 2
                || activity.getReaderPageManager().getCurrentPage().getChapterInfo().getChapterType() == 3;
    }

    /**
     * Sets the toggle to match, then either hands brightness back to the system
     * (setScreenBrightness with -1) or applies slider progress + 5 and saves it as the day
     * brightness. The choice is then stored on the settings, in its own preference and in the
     * saved settings. Example: unchecked with progress 45 sets and saves 50.
     */
    private void applySystemBrightness(Boolean isCheckedFollowSystem, ToggleButton brightnessSB, int theme, SeekBar brightnessSeekBar) {
        brightnessSB.setChecked(isCheckedFollowSystem);

        if (isCheckedFollowSystem) {
            EventTracker.onEvent("reader_menu_type_systemlighton");
            CommonUtils.setScreenBrightness(activity, -1);
        } else {
            EventTracker.onEvent("reader_menu_type_systemlightoff");
            int updatedBrightness = brightnessSeekBar.getProgress() + 5;
            CommonUtils.setScreenBrightness(activity, updatedBrightness);
            PreferenceUtils.saveBrightness(updatedBrightness);
        }

        activity.getBookSettings().setCheckFollowSystem(isCheckedFollowSystem);
        PreferenceUtils.setFollowSystemBrightness(isCheckedFollowSystem);
        PreferenceUtils.saveBookSettings(activity.getBookSettings());
    }

    /**
     * Confirming buys the neighbouring chapter. From chapter 7 with isNextChapter the target is 8;
     * going back from chapter 1 gives 0, which is refused with a first-page toast. The purchase
     * receives a new ChapterInfo carrying only the number. Cancel or back exits the book when
     * autoExitOnCancel is set.
     */
    public void showChapterSwitchDialog(String contentText, final BookInfo bookInfo, final ChapterInfo chapterInfo, final boolean isNextChapter, boolean isBuyChapter) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage(contentText);
        confirmDialog.setPositiveButton(R.string.certain, new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                if (chapterInfo != null) {
                    int viewChapterNum = isNextChapter ? chapterInfo.getChapterNum() + 1 : chapterInfo.getChapterNum() - 1;
                    if (viewChapterNum > 0) {
                        ChapterInfo targetChapter = new ChapterInfo();
                        targetChapter.setChapterNum(viewChapterNum);
                        new BuyBookHelper().buyChapter(activity, bookInfo, targetChapter, autoExitOnCancel, isNextChapter,
                                isBuyChapter, PreferenceUtils.getCacheNum(bookInfo.getBookId()));
                    } else {
                        CommonUtils.showToast(R.string.book_activity_first_page, false);
                    }
                }
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                if (autoExitOnCancel) {
                    activity.exitBook();
                }
            }
        });
        confirmDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed here and cancels the dialog, applying the same exit rule as the
                // cancel button. Other keys get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    if (autoExitOnCancel) {
                        activity.exitBook();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Either button closes the dialog and exits the book. The key listener consumes every key, so
     * back cannot close it without a choice.
     */
    public void showExitDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.book_off_title);
        confirmDialog.setMessageRes(R.string.book_activity_off_message);
        confirmDialog.setPositiveButton(R.string.certain, new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                activity.exitBook();
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                activity.exitBook();
            }
        });
        confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        confirmDialog.show();
    }


    /**
     * Asks whether to add the book to the shelf before leaving, and exits directly when there is
     * no page manager or book info. Both answers close the prompt and exit; the dismiss listener
     * then clears dismissing and restores the status bar.
     */
    public void showExitConfirm(final BookActivity bookActivity) {
        if (bookActivity == null) {
            return;
        }

        if (bookActivity.getReaderPageManager() == null || bookActivity.getReaderPageManager().getBookInfo() == null) {
            bookActivity.exitBook();
            return;
        }

        addToShelfChoice = true;
        View contentView = View.inflate(bookActivity, R.layout.dialog_exit_layout,
                null);
        Button sureButton = (Button) contentView.findViewById(R.id.button_confirm);
        Button cancelButton = (Button) contentView.findViewById(R.id.button_cancel);
        TextView exitInfoTextView = (TextView) contentView.findViewById(R.id.content);

        final CreateFolderDialog folderDialog = new CreateFolderDialog(
                bookActivity, contentView, true, true, false);
        folderDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                onExitDismiss(bookActivity, dialog);
            }
        });
        folderDialog.show();
        exitInfoTextView.setText(R.string.bookshelf_exit_info);
        sureButton.setText(R.string.bookshelf_exit_info_yes);
        cancelButton
                .setText(R.string.bookshelf_exit_info_no);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding the book also requests growth reward task 4, and from that request's
                // callback, task 13.
                CommonUtils.addBookToShelf(bookActivity, bookActivity.getReaderPageManager().getBookInfo().getBookId());

                final RankGrowthReward growthReward = new RankGrowthReward();
                growthReward.setTask_id(4);
                final BuyBookHelper buyBookHelper = new BuyBookHelper();
                buyBookHelper.requestGrowthReward(new CallBackInterface() {
                    @Override
                    public Object callBack(Object object) {
                        RankGrowthReward updateGrowthReward = new RankGrowthReward();
                        updateGrowthReward.setTask_id(13);
                        buyBookHelper.requestGrowthReward(null, updateGrowthReward, bookActivity, null, false, false, false, false, true);
                        return null;
                    }
                }, growthReward, bookActivity, null, false, false, false, false, true);

                EventTracker.onEvent("reader_menu_return_AddtoBookshelf");
                folderDialog.dismiss();
                addToShelfChoice = true;
                bookActivity.exitBook();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.onEvent("reader_menu_return_CancelAddtoBookshelf");
                folderDialog.dismiss();
                addToShelfChoice = false;
                bookActivity.exitBook();
            }
        });
    }

    /**
     * Ends the exit phase started in exitReader, so later menu dismissals restore the status bar
     * again.
     */
    private void onExitDismiss(BookActivity activity, DialogInterface dialog) {
        dismissing.set(false);
        CommonUtils.setStatusBarVisible(activity, activity.getBookSettings().isStatebar());
    }

    public boolean isSettingDialogShowing() {
        return settingDialog != null && settingDialog.isShowing();
    }


    /**
     * Cancels the setting dialog if it is showing, and drops the reference either way.
     */
    public void dismissSettingDialog() {
        if (settingDialog != null) {
            if (settingDialog.isShowing()) {
                settingDialog.cancel();
            }
            settingDialog = null;
        }
    }

    /**
     * Closes every menu and setting dialog. The argument reaches dismissAll as showStatusBar,
     * which only decides whether TTS resumes afterwards.
     */
    public void hideMenu(boolean menuShowing) {
        dismissAll(menuShowing, true);

    }

    /**
     * Closes each controller-owned window in one pass and nulls its reference, so the next show
     * builds a new one. dismissSettingDialog guards only the settings window and the theme dialog.
     * Any pending needsReload is settled last with a full refresh. An exception skips the
     * remaining steps and is printed, not rethrown.
     */
    public void dismissAll(boolean showStatusBar, boolean dismissSettingDialog) {
        try {
            // Closing the menus unlocks bookmark toggling.
            activity.bookmarkLocked = false;
            dismissTtsPopup();
            if (menuShowing && menuDialog != null) {
                menuDialog.dismiss();
                menuDialog = null;
            }
            if (settingsWindow != null && dismissSettingDialog) {
                settingsWindow.dismiss();
                settingsWindow = null;
            }
            if (themeDialog != null && dismissSettingDialog) {
                themeDialog.dismiss();
                themeDialog = null;
            }
            if (menuDialog != null) {
                menuDialog.dismiss();
                menuDialog = null;
            }
            if (menuButton != null) {
                menuButton = null;
            }
            if (fontPopup != null) {
                fontPopup.dismiss();
                fontPopup = null;
            }
            if (moreWindow != null) {
                moreWindow.dismiss();
                moreWindow = null;
            }
            if (showStatusBar) {
                activity.resumeTts();
            }

            if (needsReload) {
                needsReload = false;
                activity.refreshPageView(true);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Drops queued font-panel, bookmark and exit messages without closing anything.
     */
    public void clearMessages() {
        if (menuHandler != null) {
            menuHandler.removeCallbacksAndMessages(null);
        }
    }

    private PopupWindow ttsPopup;

    private void dismissTtsPopup() {
        if (ttsPopup != null) {
            ttsPopup.dismiss();
            ttsPopup = null;
        }
    }

    /**
     * Message codes for menuHandler. Each code defers its work until the click handler that sent
     * it has returned.
     */
    protected static final int FONT_MENU_SHOW = 2;
    protected static final int EXIT_BOOK = 3;
    protected static final int TOGGLE_BOOK_MARK = 4;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the controller.
     */
    private Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case EXIT_BOOK:
                    // exit program
                    if (activity.isBookOnShelf()) {
                        activity.exitBook();
                    } else {
                        showExitConfirm(activity);
                    }
                    break;
                case TOGGLE_BOOK_MARK:
                    toggleBookmark();
                    break;

                case FONT_MENU_SHOW:
                    // Any panel still showing is closed before a new one is built from the freshly
                    // inflated fontMenuView.
                    if (fontPopup != null && fontPopup.isShowing()) {
                        fontPopup.dismiss();
                        fontPopup = null;
                    }
                    // fontPopup is assigned before the menu dialog is dismissed. The dismissal
                    // therefore sees a panel and leaves the status bar unchanged; restoring it is
                    // left to this popup's dismiss listener.
                    fontPopup = new PopupWindow(fontMenuView, -1, -2);
                    if (menuDialog != null) {
                        menuDialog.dismiss();
                        menuDialog = null;
                    }
                    // Not focusable, so key input stays with the reader window while the panel is
                    // up.
                    fontPopup.setFocusable(false);
                    fontPopup.setOnDismissListener(() -> restoreStatusBar());
                    fontPopup.setAnimationStyle(R.style.menubar_top_anim);
                    fontPopup.showAtLocation(activity.getReaderView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fontPopup.update();
                    }

                    break;
            }
        }

        // Reapplies the status-bar setting unless the activity is null or finishing.
        private void restoreStatusBar() {
            if (activity == null) {
                return;
            }
            if (!activity.isFinishing()) {
                CommonUtils.setStatusBarVisible(activity, activity.getBookSettings().isStatebar());
            }
        }
    };

    /**
     * Both buttons call cancel(), which fires the cancel listener, so with autoExitOnCancel set
     * either button exits the book.
     */
    public void showReadFailDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.book_activity_read_fail_title);
        confirmDialog.setMessageRes(R.string.book_activity_read_fail2);
        confirmDialog.setPositiveButton(R.string.certain, new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
            }
        });
        confirmDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (autoExitOnCancel) {
                    activity.exitBook();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Records the chapter as failed first. With autoExitOnCancel set, no dialog appears and the
     * activity reloads the chapter at once. Otherwise Retry loads the chapter if it is already
     * downloaded, or goes through the purchase path, and shows this dialog again if that throws.
     */
    public void showLoadFailDialog(final boolean isNextChapter, final BookInfo bookInfo, final ChapterInfo chapterInfo) {
        ChapterFileUtils.markChapterError(bookInfo.getBookId(), chapterInfo.getChapterNum());
        if (autoExitOnCancel) {
            activity.reloadChapter(true);
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.book_activity_read_fail_title);
        confirmDialog.setMessageRes(R.string.book_activity_read_fail);
        confirmDialog.setPositiveButton(R.string.retry, new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ChapterFileUtils.isChapterDownloaded(bookInfo.getBookId(),
                            chapterInfo.getChapterNum())) {
                        activity.loadChapter(isNextChapter, bookInfo, chapterInfo);
                    } else {
                        new BuyBookHelper().buyChapter(activity, bookInfo, chapterInfo,
                                autoExitOnCancel, true, isNextChapter,
                                PreferenceUtils.getCacheNum(bookInfo.getBookId()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadFailDialog(isNextChapter, bookInfo, chapterInfo);
                }
                confirmDialog.cancel();
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
                if (autoExitOnCancel) {
                    activity.exitBook();
                }
            }
        });
        confirmDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled only on key-up, and only when autoExitOnCancel is set at that
                // moment; it then closes the dialog and exits. Other keys get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && autoExitOnCancel) {
                    confirmDialog.cancel();
                    activity.exitBook();
                    return true;
                }
                return false;
            }
        });
        confirmDialog.show();
    }

    /**
     * Set while updateChapterProgress writes to the slider and cleared when it finishes.
     */
    private boolean progressUpdating = false;

    /**
     * Keeps an open seek dialog in step with the current page. Progress uses a 0..10000 scale:
     * chapter 25 of 200 gives 25 / 200 * 100 = 12.5 percent, times 100 = 1250. With no directory
     * entries the slider is disabled. Errors are printed and swallowed.
     */
    public void updateChapterProgress() {
        try {
            if (chapterSeekDialog != null && chapterSeekDialog.isShowing()) {
                progressUpdating = true;

                try {
                    chapterTotal = activity.getDirectoryList().getList().size();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (chapterTotal <= 0) {
                    chapterSeekDialog.setProgressEnabled(false);
                } else {
                    float percent = (float) activity.getReaderPageManager().getCurrentPage()
                            .getChapterInfo().getChapterNum() / chapterTotal * 100.0F;
                    chapterSeekDialog.setProgress((int) (percent * 100.0F));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressUpdating) {
            progressUpdating = false;
        }
    }


    /**
     * Opens the primary menu dialog with the stored menu type. Its cancel callback opens the
     * secondary dialog, and its status callback closes everything through hideMenu. menuShowing is
     * set so dismissAll also treats the menu as open.
     */
    public void showThemeDialog() {
        activity.pauseTts();
        menuShowing = true;
        themeDialog = new PrimaryMenuDialog(activity);
        themeDialog.setBookActivity(activity);
        themeDialog.setMenuType(brightnessOffset);
        themeDialog.setListener(new BookMenuDialog.BookMenuListener() {
            @Override
            public void onStatusToggled(boolean menuShowing) {
                hideMenu(menuShowing);
            }

            @Override
            public void onMenuCancelled() {
                showBrightnessDialog();
            }

            @Override
            public void onItemSelected(int selectedOffset, int selectedProgress) {
                brightnessOffset = selectedOffset;
                brightnessProgress = selectedProgress;
            }
        });
        themeDialog.show();
    }

    /**
     * Closes the menu, the settings window and the current theme dialog, ignoring any errors
     * there. It then opens a SecondaryMenuDialog seeded with the stored offset and type. Selecting
     * an item with an offset above 0 returns to the primary dialog, so the two alternate.
     */
    private void showBrightnessDialog() {
        try {
            activity.bookmarkLocked = false;
            dismissTtsPopup();
            if (menuDialog != null) {
                menuDialog.dismiss();
                menuDialog = null;
            }
            if (settingsWindow != null && settingsWindow.isShowing()) {
                settingsWindow.dismiss();
                settingsWindow = null;
            }
            if (themeDialog != null && themeDialog.isShowing()) {
                themeDialog.dismiss();
                themeDialog = null;
            }

            if (menuButton != null) {
                menuButton = null;
            }
        } catch (Exception e) {
        }

        themeDialog = new SecondaryMenuDialog(activity);
        themeDialog.setBookActivity(activity);
        themeDialog.onMenuOffsetChanged(brightnessProgress);
        themeDialog.setMenuType(brightnessOffset);
        themeDialog.setListener(new BookMenuDialog.BookMenuListener() {
            @Override
            public void onStatusToggled(boolean menuShowing) {
                hideMenu(menuShowing);
            }

            @Override
            public void onItemSelected(int selectedOffset, int selectedProgress) {
                brightnessOffset = selectedOffset;
                brightnessProgress = selectedProgress;

                if (brightnessOffset > 0) {
                    showThemeDialog();
                }
            }

            @Override
            public void onMenuCancelled() { }
        });
        themeDialog.show();
    }

    /**
     * Stores the type even when no theme dialog exists, so the next dialog opens with it. A
     * current dialog is updated and notified through onMenuShown.
     */
    public void applyBrightness(int menuType) {
        brightnessOffset = menuType;
        if (themeDialog == null) {
            return;
        }
        themeDialog.setMenuType(menuType);
        themeDialog.onMenuShown();
    }

    public void setBrightnessOffset(int value) {
        brightnessOffset = value;
    }

    /**
     * A new popup is built only when none is showing, so repeated calls never stack popups.
     */
    public void showBrightnessPopup(BookActivity activity) {
        if (brightnessPopup == null || !brightnessPopup.isShowing()) {
            brightnessPopup = new BrightnessPopup(activity, true);

            brightnessPopup.showAtLocation(activity.getReaderView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Returns true only when a showing popup was actually closed.
     */
    public boolean hideBrightnessPopup() {
        if (brightnessPopup != null && brightnessPopup.isShowing()) {
            brightnessPopup.dismiss();
            return true;
        }

        return false;
    }

    public void showRedPaper(final BookActivity activity, final long pId, RedPaperBitmapModel redPaperBitmapModel) {
        // Opens the dialog with request type 0, the pull endpoint.
        showRedPaperDialog(activity, pId, redPaperBitmapModel, 0);
    }

    /**
     * Closes menus without resuming TTS, then shows the red-packet dialog. Cached sealed and
     * opened images come from the model's URLs when available. The start button sends the request
     * chosen by url, and the response status decides what the dialog shows.
     */
    public void showRedPaperDialog(final BookActivity context, final long pId, RedPaperBitmapModel redPaperBitmapModel, final int url) {

        EventTracker.onEvent("reader_luckymoney_show");
        final Dialog redPaperDialog = new RedPaperDialog(context, R.style.mini_Dialog, activity.getBookSettings().isStatebar());

        redPaperDialog.setContentView(R.layout.dialog_redpaper);
        redPaperDialog.getWindow().setLayout(-1, -1);
        redPaperDialog.getWindow().setWindowAnimations(R.style.dialog_redpaper);
        // Outside taps do not close the dialog; only the close image does.
        redPaperDialog.setCanceledOnTouchOutside(false);
        final ImageView imageView = (ImageView) redPaperDialog.findViewById(R.id.iv_center);

        final View btnStartnow = redPaperDialog.findViewById(R.id.bt_startnow);
        final View progressBar = redPaperDialog.findViewById(R.id.pd_waite);
        final View topView = redPaperDialog.findViewById(R.id.redpaper_iv_top);
        final TextView tv_redpaper_count = (TextView) redPaperDialog.findViewById(R.id.tv_redpaper_count);
        redPaperDialog.findViewById(R.id.redpaper_iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redPaperDialog.dismiss();
            }
        });
        final TextView tv_more = (TextView) redPaperDialog.findViewById(R.id.tv_more);
        tv_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_more.getPaint().setAntiAlias(true);
        String tempOpenPath = null;
        if (redPaperBitmapModel != null) {
            // One lookup object is reused: first for the sealed image, shown at once if cached,
            // then for the opened image, whose cached path is kept for use after a successful
            // pull.
            ErrorReport mTmp = new ErrorReport();
            mTmp.setUrl(redPaperBitmapModel.getSealPic());
            if (mTmp.isCached()) {
                Bitmap bitmap = BitmapUtils.decodeFile(mTmp.getCachedFile().getAbsolutePath());
                imageView.setImageBitmap(bitmap);
            }
            mTmp.setUrl(redPaperBitmapModel.getOpenPic());
            if (mTmp.isCached()) {
                tempOpenPath = mTmp.getCachedFile().getAbsolutePath();
            }
        }

        final String openPath = tempOpenPath;
        // The link text appears only when the model has a URL; tapping it opens the href through
        // the activity.
        if (redPaperBitmapModel != null && redPaperBitmapModel.haseUrl()) {
            tv_more.setVisibility(View.VISIBLE);
            tv_more.setText(redPaperBitmapModel.getHrefText());
            final String href = redPaperBitmapModel.getHref();
            tv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.openUrl(href);

                }
            });
        } else {
            tv_more.setVisibility(View.GONE);
        }

        final TextView tv_redpaper_type = (TextView) redPaperDialog.findViewById(R.id.tv_redpaper_type);
        btnStartnow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("reader_luckymoney_open");
                // The spinner replaces the button while the request runs. Each failure path swaps
                // them back so the user can try again.
                progressBar.setVisibility(View.VISIBLE);
                btnStartnow.setVisibility(View.GONE);
                Observable call = null;
                // url picks the endpoint: 0 is pullRedPaper and 1 is drawChapterRedPaper. Any
                // other value leaves call null.
                switch (url) {
                    case 0:
                        ReadRedPaperPullBean readRedPaperPullBean = new ReadRedPaperPullBean();
                        readRedPaperPullBean.setPacketid(pId);
                        call = ApiClient.getInstance().create(RedPaperApi.class)
                                .pullRedPaper(pId)
                                .compose(RxSchedulers.applySchedulers());
                        break;
                    case 1:
                        call = ApiClient.getInstance().create(RedPaperApi.class)
                                .drawChapterRedPaper(pId)
                                .compose(RxSchedulers.applySchedulers());
                        break;
                }
                // No request was built, so the UI is reset at once with a retry toast.
                if (call == null){
                    CommonUtils.showToast("领取失败，请重试", false);
                    progressBar.setVisibility(View.GONE);
                    btnStartnow.setVisibility(View.VISIBLE);
                    return;
                }
                call.subscribe(new ApiSubscriber<ReadRedPaperPull>(activity) {
                    @Override
                    protected void onSuccess(ReadRedPaperPull o) {
                        handlePull(o);
                    }

                    protected void handlePull(ReadRedPaperPull readRedPaperPull) {
                        // A null response body is treated as a network problem.
                        if (null == readRedPaperPull) {
                            CommonUtils.showToast("网络异常，请检查网络", false);
                            progressBar.setVisibility(View.GONE);
                            btnStartnow.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Status 1 is success. Statuses 2, 3 and -1, and any other value, show a
                        // toast and restore the button.
                        switch (readRedPaperPull.getStatus()) {
                            case 1:
                                // Posts the reload event on the default EventBus before updating
                                // the dialog.
                                EventBus.getDefault().post("event_book_order_reload");
                                if (openPath != null) {
                                    Bitmap bitmap = null;
                                    bitmap = BitmapUtils.decodeFile(openPath);

                                    imageView.setImageBitmap(bitmap);
                                } else {
                                    imageView.setImageResource(R.drawable.redpaper_opened);
                                }
                                progressBar.setVisibility(View.GONE);
                                redPaperDialog.findViewById(R.id.redpaper_ll_num).setVisibility(View.VISIBLE);
                                tv_redpaper_count.setText(readRedPaperPull.getReceive_num() + "");
                                tv_redpaper_type.setText(readRedPaperPull.getType());

                                // The top image fades out over 400 ms and stays hidden because of
                                // fillAfter. The prize area then gains 8dp of bottom margin.
                                Animation alphaAnim = new AlphaAnimation(1F, 0F);
                                alphaAnim.setDuration(400);
                                alphaAnim.setFillAfter(true);
                                topView.startAnimation(alphaAnim);
                                final View redpaperGet = redPaperDialog.findViewById(R.id.fl_get);
                                ViewGroup.MarginLayoutParams padding = (ViewGroup.MarginLayoutParams) redpaperGet.getLayoutParams();
                                padding.bottomMargin += CommonUtils.dpToPx(8f);
                                redpaperGet.setLayoutParams(padding);
                                break;
                            case 2:
                                CommonUtils.showToast("领取失败，请重试", false);
                                progressBar.setVisibility(View.GONE);
                                btnStartnow.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                CommonUtils.showToast("您已领取过活动红包，不能重复领取", false);
                                progressBar.setVisibility(View.GONE);
                                btnStartnow.setVisibility(View.VISIBLE);
                                break;
                            case -1:
                                progressBar.setVisibility(View.GONE);
                                btnStartnow.setVisibility(View.VISIBLE);
                                CommonUtils.showToast("红包已失效", false);
                                break;
                            default:
                                CommonUtils.showToast("领取失败，请重试", false);
                                progressBar.setVisibility(View.GONE);
                                btnStartnow.setVisibility(View.VISIBLE);
                                break;
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        CommonUtils.showToast("领取失败，请重试", false);
                        progressBar.setVisibility(View.GONE);
                        btnStartnow.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Passing false closes the menus without resuming TTS while the dialog is up.
        hideMenu(false);
        redPaperDialog.show();
    }

    private Dialog settingDialog;

    /**
     * Replaces the menu dialog with the seek dialog. When the seek dialog is dismissed, any
     * pending full refresh runs.
     */
    private void showChapterSeekDialog() {
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }

        try {
            chapterTotal = activity.getDirectoryList().getList().size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        chapterSeekDialog = new ChapterSeekDialog(activity);
        chapterSeekDialog.setOwnerActivity(activity);
        chapterSeekDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (needsReload) {
                    needsReload = false;
                    activity.refreshPageView(true);
                }
            }
        });

        // The initial slider position uses the same 0..10000 scale as updateChapterProgress.
        if (chapterTotal <= 0) {
            chapterSeekDialog.setProgressEnabled(false);
        } else {
            float percent = (float) activity.getReaderPageManager().getCurrentPage()
                    .getChapterInfo().getChapterNum() / chapterTotal * 100.0F;
            chapterSeekDialog.setProgress((int) (percent * 100.0F));

        }
        chapterSeekDialog.setSeekListener(new ChapterSeekDialog.OnSeekListener() {
            @Override
            public void onSeekTo(SeekBar seekBar) {
                if (chapterTotal > 0) {
                    // Maps the slider back to a chapter: progress 1250 with 200 chapters gives 25.
                    // Position 0 is the cover; any other n names directory entry n - 1. The
                    // preview shows progress / 100 with two decimals, for example 12.50%.
                    int progress = (int) (seekBar.getProgress() / 10000.0f * chapterTotal);
                    String chapterName = null;
                    if (progress == 0) {
                        chapterName = "封面";
                    } else {
                        chapterName = activity.getDirectoryList().getList()
                                .get(progress - 1).getChapterName();
                    }
                    if (chapterName != null) {
                        chapterSeekDialog.showPreview(activity.getReaderView(),
                                new DecimalFormat("0.00").format(seekBar.getProgress() / 100f) + "%", chapterName);
                    }
                }
            }

            @Override
            public void onSeekEnd(SeekBar seekBar) {
                chapterSeekDialog.hidePreview();
                // Opens the chapter only when the slider lands on a different chapter from the
                // current page, and sets needsReload so a full refresh runs on dismissal.
                int chapterNum = (int) (seekBar.getProgress() / 10000.0f * chapterTotal);
                if (chapterNum != activity.getReaderPageManager()
                        .getCurrentPage().getChapterInfo().getChapterNum()) {
                    needsReload = true;
                    activity.openChapterByNum(chapterNum, "", 0, false, false);
                }
            }

            @Override
            public void onSeekChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
                if (chapterTotal > 0) {
                    // Same mapping as onSeekTo, but it only refreshes the preview text and logs a
                    // sliding event.
                    int chapterNum = (int) (seekBar.getProgress() / 10000.0f * chapterTotal);
                    String chapterName = null;
                    if (chapterNum == 0) {
                        chapterName = "封面";
                    } else {
                        chapterName = activity.getDirectoryList().getList().get(chapterNum - 1)
                                .getChapterName();
                    }
                    DecimalFormat df = new DecimalFormat("0.00");
                    EventTracker.onEvent("reader_menu_chaptersliding");
                    chapterSeekDialog.updatePreview(
                            df.format(seekBar.getProgress() / 100f) + "%", chapterName);
                }
            }

            @Override
            public void onNextChapter() {
                EventTracker.onEvent("reader_menu_nextchapter");
                // Opens the current chapter number plus 1 and sets needsReload so a full refresh
                // runs when the dialog closes.
                needsReload = true;
                activity.openChapterByNum(activity.getReaderPageManager()
                        .getCurrentPage().getChapterInfo().getChapterNum() + 1, "", 0, true, false);
            }

            @Override
            public void onPreviousChapter() {
                EventTracker.onEvent("reader_menu_lastchapter");
                // Opens the current chapter number minus 1, with the same needsReload handling as
                // onNextChapter.
                needsReload = true;
                activity.openChapterByNum(activity.getReaderPageManager()
                        .getCurrentPage().getChapterInfo().getChapterNum() - 1, "", 0, false, false);
            }

        });
        chapterSeekDialog.show();
    }

    public boolean isChapterSeekShowing() {
        return chapterSeekDialog != null && chapterSeekDialog.isShowing();
    }

    public void hideChapterSeekDialog() {
        if (chapterSeekDialog != null && chapterSeekDialog.isShowing()) {
            chapterSeekDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the chapter progress button is routed through this listener.
        switch (view.getId()) {
            case R.id.book_menubar_bottom_layout_ib_5:
                showChapterSeekDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 全屏的菜单对话框正在显示（它自己控制状态栏）
     */
    public boolean isFullScreenPopup() {
        return menuDialog != null && menuDialog.isShowing();
    }

    /**
     * 章节请求因网络异常失败时提示
     */
    public void showNetworkError() {
        CommonUtils.showToast("网络异常，请检查网络", false);
    }

    private TextView ttsTimerView;
    private int ttsTimerRemain = 0;

    /**
     * 朗读时点击屏幕中部弹出的朗读菜单：定时关闭、语速、退出朗读
     */
    public void showTtsMenu() {
        // Closes any previous TTS popup and builds a new one in code. The panel holds the timer
        // countdown line, a row of timer choices, a speed row and an exit item.
        dismissTtsPopup();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xE6222222);
        ttsTimerView = addTtsItem(content, "", null);
        setTimerRemain(ttsTimerRemain);
        LinearLayout timerRow = addTtsRow(content);
        // Choice 0 is labelled 不定时 and starts the timer with 0 seconds; 15 starts it with 900
        // seconds. The countdown text is updated to match.
        for (final int minutes : new int[]{0, 15, 30, 60}) {
            addTtsItem(timerRow, minutes == 0 ? "不定时" : minutes + "分钟", v -> {
                activity.startReadTimer(minutes * 60);
                setTimerRemain(minutes * 60);
            });
        }
        LinearLayout speedRow = addTtsRow(content);
        final TextView speedView = addTtsItem(speedRow, "语速 " + activity.getBookSettings().getSpeakeSpeed(), null);
        addTtsItem(speedRow, "减慢", v -> changeSpeakSpeed(speedView, -1));
        addTtsItem(speedRow, "加快", v -> changeSpeakSpeed(speedView, 1));
        // Stops TTS and closes the menus without resuming TTS.
        addTtsItem(content, "退出朗读", v -> {
            activity.stopTts(true);
            hideMenu(false);
        });
        // Full width, content height, pinned to the bottom centre of the reader view.
        ttsPopup = new PopupWindow(content, -1, -2);
        ttsPopup.showAtLocation(activity.getReaderView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 定时关闭朗读的剩余秒数，0 为未定时；朗读菜单显示时更新其中的倒计时（计时结束时从计时线程调用，故经 post 更新）
     */
    public void setTimerRemain(int seconds) {
        ttsTimerRemain = seconds;
        // The view reference is copied so the posted lambda uses the view that was current at call
        // time. Example: 125 seconds reads 2分5秒; 0 or less shows the timer as off.
        final TextView timerView = ttsTimerView;
        if (timerView != null) {
            final String text = seconds > 0 ? "定时关闭：" + seconds / 60 + "分" + seconds % 60 + "秒后停止朗读" : "定时关闭：未开启";
            timerView.post(() -> timerView.setText(text));
        }
    }

    /**
     * 语速 1..10，朗读引擎收到的是十倍值
     */
    private void changeSpeakSpeed(TextView speedView, int delta) {
        // Clamped to 1..10: at 10 a +1 stays 10, and at 1 a -1 stays 1.
        int speed = Math.max(1, Math.min(10, activity.getBookSettings().getSpeakeSpeed() + delta));
        activity.setSpeakSpeed(speed);
        speedView.setText("语速 " + speed);
    }

    /**
     * A new LinearLayout is horizontal by default; the row fills the parent's width and wraps its
     * content height.
     */
    private LinearLayout addTtsRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(activity);
        parent.addView(row, -1, -2);
        return row;
    }

    private TextView addTtsItem(LinearLayout parent, String text, OnClickListener listener) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(0xffffffff);
        item.setGravity(Gravity.CENTER);
        int padding = CommonUtils.dpToPx(12f);
        item.setPadding(padding, padding, padding, padding);
        if (listener != null) {
            item.setOnClickListener(listener);
        }
        // In a horizontal row each item gets width 0 and weight 1, so items share the row equally.
        // In the vertical panel each item fills the width.
        boolean inRow = parent.getOrientation() == LinearLayout.HORIZONTAL;
        parent.addView(item, new LinearLayout.LayoutParams(inRow ? 0 : -1, -2, inRow ? 1f : 0f));
        return item;
    }

    /**
     * Shows the view only when the data manager's visibility flag is 1 and hides it otherwise.
     * With a null view, app instance or data manager, it changes nothing.
     */
    private void updateVisibility(View view) {
        if (view == null || ApplicationData.instance == null
                || ApplicationData.instance.getDataManager() == null) {
            return;
        }
        int visibilityFlag = ApplicationData.instance.getDataManager()
                .getVisibilityFlag();
        view.setVisibility(visibilityFlag == 1 ? View.VISIBLE : View.GONE);
    }
}

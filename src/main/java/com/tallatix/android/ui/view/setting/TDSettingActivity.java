/*
 * Builds the main settings screen as one grouped list of rows. Each row's handler logs an
 * EventTracker event and then opens another screen, stores a toggle, or runs an action such as
 * checking for updates or clearing the cache. onCreate registers with EventBus, creates the rows
 * and fills their changing text in refresh. The same refresh runs again whenever the string
 * "event_refresh_setting" arrives on the bus. The new-version marker is kept in SP under one key:
 * refresh shows it, and both checkUpdate and onDestroy clear it.
 */
package com.tallatix.android.ui.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.manager.DownloadStatus;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.CacheCleaner;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.component.share.ShareUtils;
import com.tallatix.android.model.UpdateInfo;
import com.tallatix.android.ui.theme.dialog.ProgressDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.user.ReadLikeActivity;
import com.tallatix.android.ui.widget.groupview.TDGroupItemView;
import com.tallatix.android.ui.widget.groupview.TDGroupView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置主页面
 */
@Route(path = "/activity/app_setting")
public class TDSettingActivity extends BaseActivity {

    private TDGroupView groupView;
    private TDGroupItemView readPreferenceItem;
    private TDGroupItemView pushItem;
    private TDGroupItemView bookshelfEntryItem;
    private TDGroupItemView updateItem;
    private TDGroupItemView wifiAutoDownloadItem;
    private TDGroupItemView cacheItem;
    private TDGroupItemView feedbackItem;
    private TDGroupItemView shareItem;
    private TDGroupItemView userAgreementItem;
    private TDGroupItemView privacyItem;
    private TDGroupItemView aboutItem;

    /**
     * Built once in initViews and reused for every cache clear; clearCache shows it and
     * onCacheCleared dismisses it.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_setting);
        // initViews must come first because it sets groupView, which initItems needs to create
        // rows, and refresh then needs the rows initItems created.
        initViews();
        initItems();
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on the default bus on every resume; this screen is registered for String events
        // too, so it also receives this post, and onEventMainThread ignores it.
        EventBus.getDefault().post("event_share_closspd");
    }

    private void initViews() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this); //订阅
        loadingDialog = new ProgressDialog(this, getResources().getString(R.string.setting_cache_clearing), true, false);
        groupView = findViewById(R.id.group_view);
    }

    private void initItems() {
        //基本设置
        readPreferenceItem = groupView.createItemView(null, "阅读偏好", getGenderText(), 1);
        readPreferenceItem.setDetailTextColor(R.color.comm_text_h1_color);
        readPreferenceItem.setDetailTextSize(16.0F);
        pushItem = groupView.createItemView("消息推送设置");
        bookshelfEntryItem = groupView.createItemView("启动应用进入书架", 2);
        // The box is checked only when themainposition is 0, so with the default 1 a first launch
        // shows it unchecked, matching the encoding saveBookshelfEntry writes.
        bookshelfEntryItem.getCheckBox().setChecked(PreferenceUtils.getInt("themainposition", 1) == 0);
        TDGroupItemView separator1 = groupView.createDivider();
        updateItem = groupView.createItemView("检查更新");
        wifiAutoDownloadItem = groupView.createItemView("WiFi下自动下载更新包", 2);
        // Rows created with a trailing 2 are the ones whose getCheckBox is used; the auto-download
        // box starts unchecked when the key was never written.
        wifiAutoDownloadItem.getCheckBox().setChecked(PreferenceUtils.getBoolean("isautodownload", false));
        cacheItem = groupView.createItemView("清除缓存");
        TDGroupItemView separator2 = groupView.createDivider();
        feedbackItem = groupView.createItemView("意见反馈");
        shareItem = groupView.createItemView("分享应用");
        userAgreementItem = groupView.createItemView("用户协议");
        privacyItem = groupView.createItemView("隐私协议");
        // The section built below attaches the rows in the listed order, each with its handler.
        // The push row is passed as null when CommonUtils.isPushSettingEnabled() returns false.
        aboutItem = groupView.createItemView("关于");
        //事件
        TDGroupView.newSection(this)
                .addItemView(readPreferenceItem, this::onGeneClick)
                .addItemView(CommonUtils.isPushSettingEnabled() ? pushItem : null, this::onPushClick)
                .addItemView(bookshelfEntryItem, this::onBookshelfEntryToggled)
                .addItemView(separator1)
                .addItemView(updateItem, this::onUpdateClick)
                .addItemView(wifiAutoDownloadItem, this::onAutoDownloadToggled)
                .addItemView(cacheItem, this::onCacheClick)
                .addItemView(separator2)
                .addItemView(feedbackItem, this::onFeedbackClick)
                .addItemView(shareItem, this::onRecommendClick)
                .addItemView(userAgreementItem, this::openUserProtocol)
                .addItemView(privacyItem, this::openPrivacyPolicy)
                .addItemView(aboutItem, this::onAboutClick)
                .attachTo(groupView);
    }

    private void onGeneClick(View view) {
        openReadLike(); //事件 打开基因页面
    }

    private void onPushClick(View view) {
        openPushSettings(); //事件  推送设置
    }

    private void onBookshelfEntryToggled(CompoundButton button, boolean isChecked) {
        saveBookshelfEntry(isChecked); //开关 启动进书架
    }

    private void onUpdateClick(View view) {
        checkUpdate();//事件 检查更新
    }

    private void onAutoDownloadToggled(CompoundButton button, boolean isChecked) {
        saveAutoDownload(isChecked);//开关 自动下载
    }

    private void onCacheClick(View view) {
        clearCache(); //事件 清除缓存
    }

    private void onFeedbackClick(View view) {
        openFeedback();  //事件 意见反馈
    }

    private void onRecommendClick(View view) {
        recommendApp(); //事件 推荐应用
    }

    private void openUserProtocol(View view) {
        openBrowser("/android/protocol/user");// 事件 用户协议
    }

    private void openPrivacyPolicy(View view) {
        openBrowser("/android/protocol/privacy");//事件 隐私协议
    }

    private void onAboutClick(View view) {
        openAbout();//事件 关于
    }

    /**
     * 刷新页面
     */
    @Override
    public void refresh() {
        super.refresh();
        // Read on every refresh, so a flag set in SP by other code shows the marker the next time
        // refresh runs.
        boolean isShowSettingNewVersionIcon = SP.INSTANCE.getBooleanValue("IS_SHOW_SETTING_NEW_VERSION_ICON");
        updateItem.setTipsNewVisible(isShowSettingNewVersionIcon); //是否有新版本
        readPreferenceItem.setDetailText(getGenderText()); //性别显示
        cacheItem.setDetailTextColor(R.color.comm_text_tip_color);
        // The cache size is recomputed on every refresh, which also restores the text that
        // onCacheCleared blanks.
        cacheItem.setDetailText(CacheCleaner.getCacheSize()); //缓存大小
    }

    /**
     * 保存启动进入书架
     *
     * @param isChecked true 进入书架
     */
    private void saveBookshelfEntry(boolean isChecked) {
        // initItems reads themainposition back to set the box: 0 for checked, 1 for unchecked. The
        // SP flag records the same choice as a boolean.
        SP.INSTANCE.setValue("setting_is_enter_bookshelf", isChecked);
        if (isChecked) {
            EventTracker.onEvent("setting_start_bookshelf");
            SP.INSTANCE.setValue("setting_is_enter_bookshelf", true);
            PreferenceUtils.putInt("themainposition", 0);  //0 进入书架
        } else {
            PreferenceUtils.putInt("themainposition", 1);
        }
    }

    /**
     * 打开基因页面
     */
    private void openReadLike() {
        UserManager userManager = new UserManager();
        // A null or empty username counts as not logged in, so only a toast is shown and no event
        // is logged.
        if (TextUtils.isEmpty(userManager.getUserInfo().getUsername())) {
            CommonUtils.showToast("请登录后选择基因", true);
            return;
        }
        EventTracker.onEvent("Personalcenter_gene");
        startActivity(new Intent(this, ReadLikeActivity.class));
    }

    /**
     * 打开推送设置页面
     */
    private void openPushSettings() {
        EventTracker.onEvent("setting_pushset");
        startActivity(new Intent(this, PushSettingActivity.class));
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {

        EventTracker.onEvent("setting_checknew");
        // The marker and its SP flag are cleared before the download check, so they stay cleared
        // even when an update is already downloading.
        updateItem.setTipsNewVisible(false);
        SP.INSTANCE.setValue("IS_SHOW_SETTING_NEW_VERSION_ICON", false);
        // While a download is in progress only a toast is shown; otherwise BuyBookHelper performs
        // the check and reports through handleUpdateResult.
        if (DownloadStatus.isDownloading()) {
            CommonUtils.showToast(R.string.user_info_update_downloading, false);
        } else {
            //检查更新
            new BuyBookHelper().checkUpdate(this, false, TDSettingActivity::handleUpdateResult);
        }
    }

    /**
     * 检查更新的返回结果
     *
     * @param object 结果
     * @return Object
     */
    private static Object handleUpdateResult(Object object) {
        // Status 100 shows nothing, and any other status shows the response message. A result that
        // is not an UpdateInfo, null included, shows the up-to-date toast. So does any exception,
        // such as the NullPointerException thrown when getResponseInfo() returns null. Always
        // returns null.
        try {
            if (object instanceof UpdateInfo) {
                UpdateInfo updateInfo = (UpdateInfo) object;
                if (updateInfo.getResponseInfo().getStatus() != 100) {
                    CommonUtils.showToast(updateInfo.getResponseInfo().getMessage(), false);
                }
            } else {
                CommonUtils.showToast("您已经是最新版本了", false);
            }
        } catch (Exception e) {
            CommonUtils.showToast("您已经是最新版本了", false);
        }
        return null;
    }

    /**
     * 需不需要自动下载
     *
     * @param isChecked 自动下载布尔值
     */
    private void saveAutoDownload(boolean isChecked) {
        PreferenceUtils.putBoolean("isautodownload", isChecked);
        EventTracker.onEvent(isChecked ? "setting_autoupdate_open" : "setting_autoupdate_close");
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        EventTracker.onEvent("setting_ClearCache");
        CharSequence cachSizeString = cacheItem.getSubTitle();
        // Nothing is cleared, and no dialog is shown, when the row's subtitle is null or empty.
        if (!TextUtils.isEmpty(cachSizeString)) {
            CacheCleaner.clearCache();
            loadingDialog.show();
            // The dialog is dismissed after a fixed 500 ms delay posted on the row's view, not on
            // a completion signal from CacheCleaner.clearCache.
            cacheItem.postDelayed(this::onCacheCleared, 500);
        }
    }

    //缓存清除完毕
    private void onCacheCleared() {
        loadingDialog.dismiss();
        // The size text stays blank until the next refresh recomputes it.
        cacheItem.setDetailText("");
    }

    /**
     * 打开反馈页面
     */
    private void openFeedback() {
        EventTracker.onEvent("setting_feedback");
        ActionDispatcher.handleRouterUrl("/activity/feedback", this);
    }

    /**
     * 推荐应用
     */
    private void recommendApp() {
        EventTracker.onEvent("setting_recommend");
        ShareUtils.INSTANCE.doShareByFrom(this, 2);
    }

    /**
     * 打开关于页面
     */
    private void openAbout() {
        EventTracker.onEvent("setting_about");
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * 根据性别选择的位置获取性别的友好显示文本
     */
    private String getGenderText() {
        // Value 3 maps to the female label. Case 0 and every other value fall through to default,
        // so for example 1 also shows the male label.
        int gender = ReadingPreferenceManager.getInstance().getReadLike();
        switch (gender) {
            case 0:    //男
            default:
                return "男生";
            case 3:    //女
                return "女生";
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag here keeps the new-version marker hidden the next time refresh runs;
        // the unregister pairs with the register in initViews.
        SP.INSTANCE.setValue("IS_SHOW_SETTING_NEW_VERSION_ICON", false);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 接受事件
     *
     * @param eventString 事件字符串
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String eventString) {
        // TextUtils.equals tolerates a null event, and every string other than the refresh one is
        // ignored.
        if (TextUtils.equals(eventString, "event_refresh_setting")) {
            refresh();
        }
    }
}

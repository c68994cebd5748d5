/*
 * Opens DialogHelper's dialogs from real Robolectric activities while a TestHost runs and the
 * component router is set up. The confirm dialogs pass true or false to the caller's callback and
 * close. The back key closes the confirm and tip dialogs but not the new-user offer, which only
 * its close button dismisses. Every dialog method is then run against a new screen, and all
 * failures are collected into one message. Each check idles the main looper first, because dialogs
 * may be shown from posted work.
 */
package com.tallatix.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.model.ChangePasswordInfo;
import com.tallatix.android.model.json.result.ExchangeGiftResult;
import com.tallatix.android.model.json.result.RankGrowthResultInfo;
import com.tallatix.android.model.json.result.TaskData;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.setting.AboutActivity;
import com.tallatix.android.ui.view.user.TaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * Started before each test and closed after it, so every test runs against its own host.
     */
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(RuntimeEnvironment.getApplication());
        // the router, as the loading screen sets it up at start
        ComponentManager.getInstance().init();
        // the main screen is up under every screen a user reaches (the flag is inverted: false = alive)
        TDMainActivity.isAlive = false;
    }

    @After
    public void tearDown() {
        // Puts the flag back to true, the value the app reads as the main screen being down, so
        // later tests start as the app would.
        TDMainActivity.isAlive = true;
        host.close();
    }

    /**
     * An explicit Intent gives the activity one to read, and setup() runs it through create, start
     * and resume so dialogs can attach to a live window.
     */
    private static <T extends Activity> T start(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    /**
     * Idles the main looper first so a show posted by the helper has run, then requires the newest
     * dialog to be visible.
     */
    private static Dialog shown() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    /**
     * Both DOWN and UP are sent because a Dialog acts on back only when the key comes up after a
     * tracked press.
     */
    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** The confirm dialogs hand the pressed button to the caller's callback and close. */
    @Test
    public void confirmButtonsReachTheCallback() {
        AboutActivity activity = start(AboutActivity.class);
        List<Object> answers = new ArrayList<>();

        // The confirm button of this dialog yields true, which is the first entry in the expected
        // list.
        DialogHelper.showConfirmDialog(activity, "删除?", "取消", "确定", answers::add);
        Dialog dialog = shown();
        dialog.findViewById(R.id.button_confirm).performClick();
        assertFalse(dialog.isShowing());

        DialogHelper.showMessageDialog(activity, "切换账号?", answers::add);
        dialog = shown();
        // The negative button yields false and the positive button yields true, so the answers in
        // order are true, false, true.
        dialog.findViewById(R.id.confirm_dialog_negative).performClick();
        assertFalse(dialog.isShowing());

        DialogHelper.showMessageDialog(activity, "切换账号?", answers::add);
        dialog = shown();
        dialog.findViewById(R.id.confirm_dialog_positive).performClick();
        assertFalse(dialog.isShowing());

        assertEquals(java.util.Arrays.asList(true, false, true), answers);
    }

    /** Back closes the confirm and tip dialogs; the new-user offer is kept open on purpose. */
    @Test
    public void backDismissesConfirmAndTipDialogs() {
        AboutActivity activity = start(AboutActivity.class);

        DialogHelper.showLoginRequiredDialog(activity);
        Dialog confirm = shown();
        pressBack(confirm);
        assertFalse(confirm.isShowing());

        DialogHelper.showCenterDialog(activity, "提示", "内容", "我知道了");
        Dialog tip = shown();
        pressBack(tip);
        assertFalse(tip.isShowing());

        DialogHelper.showConfirmDialog(activity, "删除?", "取消", "确定", o -> null);
        Dialog bottom = shown();
        pressBack(bottom);
        assertFalse(bottom.isShowing());

        // The reload flag is cleared before the offer is shown, as the offer case in
        // everyDialogShows also does.
        ApplicationData.instance.setReloadPending(false);
        DialogHelper.showNewUserPreLoginDialog(activity, 7);
        Dialog offer = shown();
        pressBack(offer);
        // Back leaves the offer showing; only its close button dismisses it, and that also clears
        // the helper's showing flag.
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.newuserprelogin_close_ib).performClick();
        assertFalse(offer.isShowing());
        assertFalse(DialogHelper.isNewUserDialogShowing());
    }

    /** Every dialog DialogHelper opens from a screen inflates and shows. */
    @Test
    public void everyDialogShows() {
        // Insertion order keeps the failure report in the same order as the cases.
        Map<String, Consumer<BaseActivity>> cases = new LinkedHashMap<>();
        cases.put("showPasswordResetSuccess", a -> DialogHelper.showPasswordResetSuccess(a, new ChangePasswordInfo()));
        cases.put("showLoginRequiredDialog", DialogHelper::showLoginRequiredDialog);
        cases.put("showMessageDialog", a -> DialogHelper.showMessageDialog(a, "切换?", o -> null));
        cases.put("showConfirmDialog", a -> DialogHelper.showConfirmDialog(a, "内容", "取消", "确定", o -> null));
        cases.put("showCustomerServiceDialog", DialogHelper::showCustomerServiceDialog);
        cases.put("showGrowthRewardDialog", a -> {
            RankGrowthResultInfo info = new RankGrowthResultInfo();
            info.setTadou(5);
            info.setPoint(10);
            info.setGrowthLevel(2);
            DialogHelper.showGrowthRewardDialog(a, info, null, "成长礼包");
        });
        cases.put("showGrowthGiftDialog", a -> DialogHelper.showGrowthGiftDialog(a, null, "成长礼包", 5, 10, 3));
        cases.put("showGrowthBookDialog", a -> DialogHelper.showGrowthBookDialog(a, Collections.emptyList(), "礼包", "成长礼包", "神秘书包"));
        cases.put("showGetFailedDialog", DialogHelper::showGetFailedDialog);
        cases.put("showExchangeGiftDialog", a -> {
            ExchangeGiftResult info = new ExchangeGiftResult();
            info.setName("兑换礼包");
            info.setTadou(5);
            info.setTaquan(6);
            info.setScore(7);
            info.setMemberDays(3);
            DialogHelper.showExchangeGiftDialog(a, info);
        });
        cases.put("showGiveUpTaskDialog", a -> DialogHelper.showGiveUpTaskDialog(a, false));
        cases.put("showLoginPromptDialog", a -> DialogHelper.showLoginPromptDialog(a, "请先登录", "取消", "登录"));
        cases.put("showRechargeDialog", DialogHelper::showRechargeDialog);
        cases.put("showCouponRewardDialog", a -> DialogHelper.showCouponRewardDialog(a, 1, 2, 3, null, "奖励"));
        cases.put("showTaskRewardDialog", a -> DialogHelper.showTaskRewardDialog(a, 1, 2, 3, "任务奖励"));
        cases.put("showBuyDialog", a -> DialogHelper.showBuyDialog(a, "余额不足tadu请先充值", "取消", "充值", "1"));
        cases.put("showNewUserPreLoginDialog", a -> {
            ApplicationData.instance.setReloadPending(false);
            DialogHelper.showNewUserPreLoginDialog(a, 7);
        });
        cases.put("showCenterDialog", a -> DialogHelper.showCenterDialog(a, "提示", "内容", "我知道了"));
        cases.put("showBindPhoneDialog", DialogHelper::showBindPhoneDialog);
        cases.put("showLevelUpDialog", DialogHelper::showLevelUpDialog);
        cases.put("showExitEditDialog", DialogHelper::showExitEditDialog);
        cases.put("showBannedDialog", DialogHelper::showBannedDialog);
        cases.put("showMemberDownloadDialog", DialogHelper::showMemberDownloadDialog);
        cases.put("showGetCodeMaxDialog", DialogHelper::showGetCodeMaxDialog);
        cases.put("showMemberFreeAdDialog", DialogHelper::showMemberFreeAdDialog);
        cases.put("showMemberPrivilegeDialog", DialogHelper::showMemberPrivilegeDialog);
        cases.put("showAutoPageDialog", DialogHelper::showAutoPageDialog);
        cases.put("showVerticalFlipUnavailableDialog", DialogHelper::showVerticalFlipUnavailableDialog);
        cases.put("showMemberChaptersDialog", DialogHelper::showMemberChaptersDialog);
        // With no account signed in, both helpers must still open a dialog.
        cases.put("checkFreeReadingReward (signed out)", DialogHelper::checkFreeReadingReward);
        cases.put("showTimedDialog (signed out)", DialogHelper::showTimedDialog);
        cases.put("showFastCommentSuccess", DialogHelper::showFastCommentSuccess);
        cases.put("showTaskDesc", a -> {
            TaskData.Task task = new TaskData.Task();
            task.setTaskName("每日签到");
            task.setFinishCondition(" 签到一次 ");
            // This case ignores the screen it is given and opens the dialog from a new
            // TaskActivity.
            DialogHelper.showTaskDesc(start(TaskActivity.class), task);
        });
        cases.put("showThirdPartyLoginDialog", a -> DialogHelper.showThirdPartyLoginDialog(start(TaskActivity.class)));

        List<String> failures = new ArrayList<>();
        // Each case is caught on its own, so one broken dialog does not hide the others; every
        // failure is joined into the final assertion message.
        for (Map.Entry<String, Consumer<BaseActivity>> entry : cases.entrySet()) {
            try {
                // A new screen for each case keeps the previous case's dialog and state from
                // affecting this one.
                BaseActivity activity = start(AboutActivity.class);
                // The dialog shown before the call is kept, so a dialog left from an earlier case
                // cannot pass as new.
                Dialog before = ShadowDialog.getLatestDialog();
                entry.getValue().accept(activity);
                Dialog dialog = shown();
                assertTrue("a new dialog", dialog != before);
                // Cancelled so it is closed before the next case starts.
                dialog.cancel();
            } catch (Throwable e) {
                e.printStackTrace();
                failures.add(entry.getKey() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}

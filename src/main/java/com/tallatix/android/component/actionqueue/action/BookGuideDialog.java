/*
 * One-time bookshelf guide shown as a queued notice dialog. canShow checks the stored flag, and
 * onShown sets it as soon as the dialog appears, so the guide counts as seen even if it is closed
 * without confirming. On dismissal it posts the old-user check event before DialogAction finishes
 * and the queue moves on.
 */
package com.tallatix.android.component.actionqueue.action;

import android.app.Dialog;
import android.content.Context;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.manager.EventKeys;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.actionqueue.ActionIds;

import org.greenrobot.eventbus.EventBus;

/**
 * 书架引导：只展示一次（isShowBookShelfGuide）
 */
public class BookGuideDialog extends DialogAction<String> {

    private static final String KEY_SHOWN = "isShowBookShelfGuide";

    public BookGuideDialog(Context context, String badge) {
        super(context, badge);
    }

    @Override
    public int createId() {
        return ActionIds.ACTION_BOOK_SHELF_GUIDE;
    }

    @Override
    protected boolean canShow() {
        return !PreferenceUtils.getBoolean(KEY_SHOWN, false);
    }

    @Override
    protected Dialog createDialog(Context context) {
        // With no cancel text and no confirm callback, only the confirm and close buttons appear,
        // and both just dismiss.
        return buildNoticeDialog(context, context.getString(R.string.component_book_shelf_guide_title),
                context.getString(R.string.component_book_shelf_guide_message),
                context.getString(R.string.component_guide_confirm), null, null);
    }

    @Override
    protected void onShown() {
        PreferenceUtils.putBoolean(KEY_SHOWN, true);
    }

    /**
     * 书架引导之后才检测老用户（TDMainActivity 开在书架且引导未展示时等这一步）
     */
    @Override
    protected void onDismissed() {
        EventBus.getDefault().post(EventKeys.CHECK_OLD_USER_METHOD);
        super.onDismissed();
    }
}

/*
 * Shows the result of the new-user privilege as a queued notice dialog. The Boolean badge picks
 * the title. The confirm action switches the main screen to the book store tab. Once the dialog is
 * shown, user info such as membership is refreshed through the data manager.
 */
package com.tallatix.android.component.actionqueue.action;

import android.app.Dialog;
import android.content.Context;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.component.actionqueue.ActionIds;

/**
 * 新用户特权领取结果，badge 为 true 时是注册后发放
 */
public class NewUserPrivilegeDialog extends DialogAction<Boolean> {

    /**
     * 首页书城 tab
     */
    private static final int TAB_BOOK_STORE = 1;

    public NewUserPrivilegeDialog(Context context, Boolean isRegister) {
        super(context, isRegister);
    }

    @Override
    public int createId() {
        return ActionIds.ACTION_NEW_USER_PRIVILEGE_RESULT;
    }

    @Override
    protected Dialog createDialog(Context context) {
        // Boolean.TRUE.equals treats a null badge the same as false, so a null passed to the
        // constructor falls back to the normal title instead of failing on unboxing.
        boolean isRegister = Boolean.TRUE.equals(getBadge());
        return buildNoticeDialog(context,
                context.getString(isRegister ? R.string.component_new_user_privilege_title_register
                        : R.string.component_new_user_privilege_title),
                context.getString(R.string.component_new_user_privilege_message),
                context.getString(R.string.component_new_user_privilege_confirm),
                context.getString(R.string.component_dialog_close),
                () -> ActivityStack.getInstance().selectMainTab(TAB_BOOK_STORE));
    }

    @Override
    protected void onShown() {
        // 特权已发放，刷新会员等用户信息
        ApplicationData.instance.getDataManager().refreshUserInfo();
    }
}

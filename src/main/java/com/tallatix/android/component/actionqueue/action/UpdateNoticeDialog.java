/*
 * Shows a single-button level-up notice whose message is formatted with the new level carried as
 * the badge.
 */
package com.tallatix.android.component.actionqueue.action;

import android.app.Dialog;
import android.content.Context;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.actionqueue.ActionIds;

/**
 * 用户等级提升弹窗，badge 为提升后的等级
 */
public class UpdateNoticeDialog extends DialogAction<Integer> {

    public UpdateNoticeDialog(Context context, Integer level) {
        super(context, level);
    }

    @Override
    public int createId() {
        return ActionIds.ACTION_USER_LEVEL_UP;
    }

    @Override
    protected boolean canShow() {
        // A null or non-positive level blocks the dialog, so createDialog can format getBadge
        // without a null check.
        return getBadge() != null && getBadge() > 0;
    }

    @Override
    protected Dialog createDialog(Context context) {
        return buildNoticeDialog(context, context.getString(R.string.component_level_up_title),
                context.getString(R.string.component_level_up_message, getBadge()),
                context.getString(R.string.component_guide_confirm), null, null);
    }
}

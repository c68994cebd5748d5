/*
 * Decides whether a server-sent picture popup may appear, and builds it. canShow filters on the
 * shared sShowing flag, the picture URL, the show cap and the day of the last show. createDialog
 * loads the picture with Glide and routes a tap on it to the message link. onShown, onDismissed
 * and onDestroy keep sShowing and the local counters in step, so a popup is blocked while another
 * is visible.
 */
package com.tallatix.android.component.actionqueue.action;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.database.ormlite.cache.PopMessageDao;
import com.tallatix.android.common.database.ormlite.table.PopMessageModel;
import com.tallatix.android.common.util.DateUtils;
import com.tallatix.android.component.actionqueue.ActionIds;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * 服务端下发的图片消息弹窗（首页、阅读页）。
 * 每天最多展示一次，累计次数达到 showTimes 后不再展示（showTimes 不大于 0 时不限次数）；
 * 展示次数与日期按用户记在本地。
 */
public class PopMessageDialog extends DialogAction<PopMessageModel> {

    /**
     * 正在展示消息弹窗
     */
    public static volatile boolean sShowing;

    public PopMessageDialog(Context context, PopMessageModel message) {
        super(context, message);
    }

    @Override
    public int createId() {
        return ActionIds.ACTION_POP_MASSAGE;
    }

    /**
     * 不经弹窗队列直接展示
     */
    public void showDialog() {
        show();
    }

    @Override
    protected boolean canShow() {
        PopMessageModel message = getBadge();
        // A second popup is refused while one is visible. A message without a picture URL is never
        // shown, because the picture is the whole dialog.
        if (sShowing || message == null || TextUtils.isEmpty(message.getPictureUrl())) {
            return false;
        }
        // Example: with showTimes 3 and 3 local shows the message is blocked. With showTimes 0 the
        // cap is skipped entirely.
        if (message.getShowTimes() > 0 && message.getLocalShownTimes() >= message.getShowTimes()) {
            return false;
        }
        // A stored last-show time of 0 or less means never shown, so it passes. Otherwise it
        // passes only when DateUtils.isSameDay reports that time and now as different days.
        return message.getLocalLatestShowDate() <= 0
                || !DateUtils.isSameDay(message.getLocalLatestShowDate(), System.currentTimeMillis());
    }

    @Override
    protected Dialog createDialog(Context context) {
        PopMessageModel message = getBadge();
        Dialog dialog = new Dialog(context, R.style.TANUNCStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.component_pop_message_dialog, null);
        ImageView image = view.findViewById(R.id.pop_message_image);
        Glide.with(context).load(message.getPictureUrl()).into(image);
        // A tap on the picture both closes the popup and follows the link. An empty link or a
        // context that is not a BaseActivity only closes it.
        image.setOnClickListener(v -> {
            dialog.dismiss();
            openLink(context, message.getLinkUrl());
        });
        view.findViewById(R.id.pop_message_close).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The back key can close it but a touch outside cannot, so the user leaves through the
        // close button, the picture or back.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.component_pop_message_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    protected void onShown() {
        // The flag is set only once the dialog is really on screen, and canShow of every instance
        // reads it.
        sShowing = true;
        PopMessageModel message = getBadge();
        int shownTimes = message.getLocalShownTimes();
        // 表中记为 shownTimes + 1，并记下展示时间
        new PopMessageDao().updateShownTimes(message.getUniqueId(), shownTimes);
        // The in-memory model is updated too, so a later canShow on this same object sees the new
        // count and today's date without rereading the table.
        message.setLocalShownTimes(shownTimes + 1);
        message.setLocalLatestShowDate(System.currentTimeMillis());
    }

    @Override
    protected void onDismissed() {
        sShowing = false;
        super.onDismissed();
    }

    @Override
    public void onDestroy() {
        // Only an instance that is itself showing clears the shared flag, so destroying an unshown
        // instance cannot unblock a popup another instance is displaying.
        if (isShowing()) {
            sShowing = false;
        }
        super.onDestroy();
    }

    private void openLink(Context context, String link) {
        if (!TextUtils.isEmpty(link) && context instanceof BaseActivity) {
            UrlRouter.routeUrl(link, (BaseActivity) context);
        }
    }
}

/*
 * Click handler for the claim button in the dialog built by showOverRechargeDialog. It holds that
 * dialog's views so TaskRewardCallBack can update them. requesting blocks repeat clicks while a
 * claim is pending, and the callback clears it only after code 203 or a network failure.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.TaskGet;
import com.tallatix.android.ui.theme.dialog.StatusBarDialog;

final class TaskRewardClickListener implements View.OnClickListener {
    boolean requesting;
    final String taskId;
    final TextView actionText;
    final ProgressBar progressBar;
    final View getLayout;
    final View failLayout;
    final TextView messageView;
    final StatusBarDialog dialog;
    final Activity activity;
    final String rewardName;

    TaskRewardClickListener(String taskId, TextView actionText, ProgressBar progressBar, View getLayout, View failLayout,
            TextView messageView, StatusBarDialog dialog, Activity activity, String rewardName) {
        this.taskId = taskId;
        this.actionText = actionText;
        this.progressBar = progressBar;
        this.getLayout = getLayout;
        this.failLayout = failLayout;
        this.messageView = messageView;
        this.dialog = dialog;
        this.activity = activity;
        this.rewardName = rewardName;
    }

    @Override
    public void onClick(View view) {
        if(!this.requesting){
            // taskId must be a decimal integer string, or Integer.valueOf throws. Only id 6
            // records an analytics event; id 3 records none.
            int id = Integer.valueOf(this.taskId).intValue();
            switch(id) {
                case 3:
                    break;
                case 6:
                    EventTracker.onEvent("reader_Reading30M_GetRewards");
                    break;
            }

            // The button switches to a loading state before the request is sent. The request
            // carries taskId, and the callback gets this listener so it can reach the views.
            this.requesting = true;
            this.actionText.setText("领取中...");
            this.progressBar.setVisibility(View.VISIBLE);
            TaskGet request = new TaskGet();
            request.setTaskid(taskId);
            BuyBookHelper buyBookHelper = new BuyBookHelper();
            buyBookHelper.sendRequest(new TaskRewardCallBack(this), request, this.activity, "正在领取", false, true, false, true, true);
        }

    }
}

/*
 * Handles the reply to a task reward claim started by TaskRewardClickListener and updates that
 * listener's dialog views. A TaskGet with code 100 and data closes the claim dialog, posts refresh
 * events and opens showTaskRewardDialog. Code 100 without data, 105 and unknown codes replace the
 * claim area with a failure message. Code 203 resets the button and opens LoginTipActivity, and
 * anything that is not a TaskGet, null included, resets it and shows a network toast.
 */
package com.tallatix.android.common.util;

import android.content.Intent;
import android.view.View;

import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.json.TaskGet;
import com.tallatix.android.ui.view.account.LoginTipActivity;

import org.greenrobot.eventbus.EventBus;

class TaskRewardCallBack implements CallBackInterface {
    final TaskRewardClickListener listener;

    TaskRewardCallBack(TaskRewardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object callBack(Object obj) {
        if(obj != null && obj instanceof TaskGet) {
            TaskGet con = (TaskGet)obj;
            switch(con.getCode()) {
                case 100:
                    if(con.getData() == null) {
                        this.listener.getLayout.setVisibility(View.GONE);
                        this.listener.failLayout.setVisibility(View.VISIBLE);
                        this.listener.messageView.setText("别着急，您的奖励可在“我的任务”页面中随时领取");
                    } else {
                        EventBus.getDefault().post("event_book_order_reload");
                        EventBus.getDefault().post("event_update_refresh_pensoncenter");
                        this.listener.dialog.dismiss();
                        TaskGet.Data data = con.getData();
                        // The title wraps the listener's rewardName, so 任意充值 gives 恭喜获得“任意充值”奖励.
                        // Score is passed as the points argument.
                        DialogHelper.showTaskRewardDialog(this.listener.activity, data.getTadou(), data.getScore(), data.getGrowth(), "恭喜获得“" + this.listener.rewardName + "”奖励");
                    }
                    break;
                case 105:
                    this.listener.getLayout.setVisibility(View.GONE);
                    this.listener.failLayout.setVisibility(View.VISIBLE);
                    this.listener.messageView.setText("您已经领取过了，不要贪心哦！");
                    break;
                case 203:
                    // Clearing requesting re-enables the claim button. The failure branches leave
                    // it set, so that dialog cannot claim again.
                    this.listener.requesting = false;
                    this.listener.actionText.setText("领取任务奖励");
                    this.listener.progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent(this.listener.activity, LoginTipActivity.class);
                    this.listener.activity.startActivity(intent);
                    break;
                default:
                    this.listener.getLayout.setVisibility(View.GONE);
                    this.listener.failLayout.setVisibility(View.VISIBLE);
                    this.listener.messageView.setText("别着急，您的奖励可在“我的任务”页面中随时领取");
            }
        } else {
            this.listener.requesting = false;
            this.listener.actionText.setText("领取任务奖励");
            this.listener.progressBar.setVisibility(View.GONE);
            CommonUtils.showToast("网络异常，请连接网络后重试", false);
        }

        return null;
    }
}

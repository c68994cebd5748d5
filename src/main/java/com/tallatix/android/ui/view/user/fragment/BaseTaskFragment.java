/*
 * Base for one task tab: it loads the task list for the subclass's task type, shows it in a
 * ListView, and lets the user claim rewards for claimable tasks. Control runs from initView to
 * refreshData to the request, and then to bindTasks. bindTasks refills the shared mTasks list,
 * updates the adapter and status view, and posts the badge event with this tab's index. Tapping a
 * row or a to-do button opens the task description. A claim button calls claimReward, which
 * reloads the list through refreshData after a success or an already-claimed reply. Subclasses
 * supply only the type, index and title.
 */
package com.tallatix.android.ui.view.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.TaskIdManager;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.TaskGet;
import com.tallatix.android.model.json.result.TaskData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.TaskApi;
import com.tallatix.android.ui.view.account.LoginTipActivity;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.user.TaskActivity;
import com.tallatix.android.ui.widget.TDStatusView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务页的一个标签：按任务类型取任务列表（/ci/user/task/getTaskList），可领取的任务点按钮领奖。
 * 加载后用 EventMessage(24577, 标签序号, 是否有可领取的任务) 通知任务页更新该标签的红点
 */
public abstract class BaseTaskFragment extends BaseFragment implements TDStatusView.OnStatusClickListener {

    /**
     * 任务页标签红点事件 id，见 TaskActivity.onEventMainThread(EventMessage)
     */
    public static final int EVENT_TASK_BADGE = 24577;

    /**
     * Status values as read from TaskData.Task.getStatus(). The adapter draws any value other than
     * 1 or 2 the same way as 0.
     */
    private static final int STATUS_TODO = 0;
    private static final int STATUS_CLAIMABLE = 1;
    private static final int STATUS_CLAIMED = 2;

    /**
     * Claim error codes handled in claimReward's onError. Any other code falls through to
     * ApiSubscriber's own handling.
     */
    private static final int CODE_ALREADY_CLAIMED = 105;
    private static final int CODE_NEED_LOGIN = 203;

    private TDStatusView mStatusView;
    private ListView mListView;
    /**
     * Backing list for the adapter and the row click listener. bindTasks clears and refills it in
     * place, so the adapter always reads the current contents.
     */
    private final List<TaskData.Task> mTasks = new ArrayList<>();
    private TaskListAdapter mAdapter;
    /**
     * True while a claim request is in flight. Both onSuccess and onError reset it, so a later tap
     * can claim again.
     */
    private boolean mClaiming;

    /**
     * 请求任务列表的 tasktype
     */
    protected abstract int getTaskType();

    /**
     * 本标签在任务页中的序号（0 起）
     */
    protected abstract int getTabIndex();

    /**
     * 标签标题
     */
    @StringRes
    public abstract int getTitleRes();

    /**
     * 用户点过本标签后的红点状态：不再显示
     */
    public boolean getClickedBadge() {
        return false;
    }

    /**
     * 用户还没点过本标签时的红点状态：显示
     */
    public boolean getDefaultBadge() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_list, container, false);
    }

    @Override
    public void initView() {
        // refreshData must come last because it returns early while mStatusView is still null.
        mStatusView = (TDStatusView) findView(R.id.task_status_view);
        mListView = (ListView) findView(R.id.task_list_view);
        mAdapter = new TaskListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTaskDesc(mTasks.get(position));
            }
        });
        mStatusView.setOnStatusClickListener(this);
        refreshData();
    }

    @Override
    public void onStatusClick(int status, boolean isButtonClick) {
        // Only status 32 triggers a retry, and this fragment sets it only after a failed load with
        // nothing listed.
        if (status == 32) {
            refreshData();
        }
    }

    /**
     * 重新取任务列表；视图还没建好时不做事（建好时会自动加载）
     */
    public void refreshData() {
        if (rootView == null || mStatusView == null) {
            return;
        }
        // Status 48 is set only when nothing is listed, so a refresh with tasks already on screen
        // keeps the list visible while the request runs.
        if (mTasks.isEmpty()) {
            mStatusView.setStatus(48);
        }
        ApiClient.getInstance().create(TaskApi.class)
                .getTaskList(TaskIdManager.getInstance().getTaskId(), getTaskType())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<TaskData>(getContext()) {
                    @Override
                    protected void onSuccess(TaskData data) {
                        // A null response is treated as an empty list, which ends in status 64 and
                        // a badge event carrying false.
                        bindTasks(data != null ? data.getTaskList() : null);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, TaskData data) {
                        super.onError(e, message, code, data);
                        // The error status replaces the view only when no tasks are listed;
                        // otherwise the old list stays after the default error handling.
                        if (mStatusView != null && mTasks.isEmpty()) {
                            mStatusView.setStatus(32);
                        }
                    }
                });
    }

    private void bindTasks(List<TaskData.Task> tasks) {
        // Skips binding if initView has not run, since mAdapter would not exist yet either.
        if (mStatusView == null) {
            return;
        }
        mTasks.clear();
        boolean claimable = false;
        if (tasks != null) {
            for (TaskData.Task task : tasks) {
                // Null entries are dropped, so the adapter never receives a null task.
                if (task == null) {
                    continue;
                }
                mTasks.add(task);
                // One claimable task is enough to set the flag. For example, statuses [0, 1, 2]
                // post true and [0, 2] post false.
                if (task.getStatus() == STATUS_CLAIMABLE) {
                    claimable = true;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // Sets 64 for an empty result and 8 otherwise. The badge event is posted in both cases.
        mStatusView.setStatus(mTasks.isEmpty() ? 64 : 8);
        EventBus.getDefault().post(new EventMessage(EVENT_TASK_BADGE, getTabIndex(), claimable));
    }

    private void showTaskDesc(TaskData.Task task) {
        // Shows the dialog only when the host is TaskActivity and the task has a finish condition;
        // otherwise the tap does nothing.
        if (activity instanceof TaskActivity && task.getFinishCondition() != null) {
            DialogHelper.showTaskDesc((TaskActivity) activity, task);
        }
    }

    /**
     * 领取任务奖励：100 弹出奖励，105 已领取过，203 需要登录。一次只发一个请求
     */
    private void claimReward(final TaskData.Task task) {
        // A tap while a claim is pending is ignored, so the same claim cannot be sent twice at
        // once.
        if (mClaiming) {
            return;
        }
        mClaiming = true;
        ApiClient.getInstance().create(TaskApi.class)
                .addTask(task.getTaskId(), "json")
                .compose(RxSchedulers.applySchedulersWithLoading(activity, "正在领取"))
                .subscribe(new ApiSubscriber<TaskGet>(getContext()) {
                    @Override
                    protected void onSuccess(TaskGet result) {
                        mClaiming = false;
                        // The flag is reset first. After that, a missing host activity skips all
                        // UI work, including the reload.
                        if (activity == null) {
                            return;
                        }
                        EventBus.getDefault().post("event_update_refresh_pensoncenter");
                        TaskGet.Data reward = result != null ? result.getData() : null;
                        if (reward != null) {
                            DialogHelper.showTaskRewardDialog(activity, reward.getTadou(), reward.getScore(), reward.getGrowth(),
                                    "恭喜获得“" + task.getTaskName() + "”奖励");
                        } else {
                            CommonUtils.showToast("领取成功", false);
                        }
                        // Reloads so the claimed row's new status and the tab badge match the
                        // server.
                        refreshData();
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, TaskGet data) {
                        mClaiming = false;
                        if (activity == null) {
                            return;
                        }
                        // 203 opens the login tip screen instead of showing an error. 105 also
                        // reloads the list, because the row's claim button is out of date with the
                        // server.
                        if (code == CODE_NEED_LOGIN) {
                            startActivity(new Intent(activity, LoginTipActivity.class));
                        } else if (code == CODE_ALREADY_CLAIMED) {
                            CommonUtils.showToast("您已经领取过了，不要贪心哦！", false);
                            refreshData();
                        } else if (code == ApiSubscriber.CODE_NETWORK_ERROR) {
                            CommonUtils.showToast("网络异常，请连接网络后重试", false);
                        } else {
                            super.onError(e, message, code, data);
                        }
                    }
                });
    }

    /**
     * Rows are recycled, so getView resets the texts, states and listener on every call.
     */
    private class TaskListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTasks.size();
        }

        @Override
        public TaskData.Task getItem(int position) {
            return mTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
            }
            final TaskData.Task task = getItem(position);
            TextView name = convertView.findViewById(R.id.item_task_name);
            TextView reward = convertView.findViewById(R.id.item_task_reward);
            TextView action = convertView.findViewById(R.id.item_task_action);
            name.setText(task.getTaskName());
            reward.setText(task.getRewardDesc());
            // Clears the listener because a recycled row may still hold one from another task.
            // Claimed rows rely on this to end up with no listener.
            action.setOnClickListener(null);
            switch (task.getStatus()) {
                case STATUS_CLAIMABLE:
                    action.setText(R.string.task_action_claim);
                    action.setEnabled(true);
                    action.setSelected(true);
                    action.setOnClickListener(v -> claimReward(task));
                    break;
                case STATUS_CLAIMED:
                    action.setText(R.string.task_action_claimed);
                    action.setEnabled(false);
                    action.setSelected(false);
                    break;
                // Status 0 and any unknown status show the to-do text, and their button opens the
                // task description.
                case STATUS_TODO:
                default:
                    action.setText(R.string.task_action_todo);
                    action.setEnabled(true);
                    action.setSelected(false);
                    action.setOnClickListener(v -> showTaskDesc(task));
                    break;
            }
            return convertView;
        }
    }
}

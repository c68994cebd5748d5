/*
 * Shows a grid of incentive-video reward slots and a play button, and drives watching and claiming
 * on top of AbsVideoTaskView. bindReward builds the adapter from a TaskReward. A tap either claims
 * a watched slot's member reward or starts the next video in order. loadDataAsync later folds the
 * base class's rewardData into the adapter to mark slots viewed. The base class calls back into
 * setButtonStyle, onRewardSuccess and onRefresh, and the methods that touch the adapter assume
 * bindReward has already run.
 */
package com.tallatix.android.component.ad.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.reward.adapter.RewardVideoAdapter;
import com.tallatix.android.component.ad.reward.dialog.ShadowBackgroundDrawable;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.result.TaskData;
import com.tallatix.android.model.json.result.TaskReward;
import com.tallatix.android.ui.view.user.VideoTaskActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 激励视频任务
 */
public class VideoTaskView extends AbsVideoTaskView {
    private RecyclerView recyclerView;
    private Button playButton;

    private RewardVideoAdapter adapter;
    /**
     * Set once a claim succeeds and never reset here; callers read it through isRewardReceived.
     */
    private boolean rewardReceived = false;

    public boolean isRewardReceived() {
        return rewardReceived;
    }

    public VideoTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoTaskView(Context context) {
        this(context, null);
    }

    public VideoTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout must be inflated into this view before the findViewById calls, and playButton
        // must be found before initClickListener attaches to it.
        View.inflate(mContext, R.layout.rewardvideo_task_layout, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        playButton = (Button) findViewById(R.id.btn_play_vedio);

        ShadowBackgroundDrawable.applyTo(findViewById(R.id.root_layout));
        initClickListener();
    }

    @Override
    protected boolean isVideoReady() {
        // The play button acts only when an adapter is bound and it reports isAllViewed as true;
        // before bindReward this is always false.
        return adapter != null && adapter.isAllViewed();
    }

    protected void initClickListener() {
        playButton.setOnClickListener(v -> onPlayClick(v));
    }

    private void onPlayClick(View v) {
        if (isVideoReady()) {
            playVideo(adapter.getFirstUnviewedReward());
        }
    }

    /**
     * recyclerview 点击事件
     */
    public void onRewardItemClick(View v, int pos) {
        // One tap runs both steps: a viewed, unclaimed slot is claimed, and an unviewed slot may
        // start its video.
        TaskData.Reward item = adapter.getRewards().get(pos);
        handleRewardClick(item);
        requestRewardIfReady(pos, item);
    }

    private void handleRewardClick(TaskData.Reward item) {
        if (item.isViewState() && !item.isReceiveState()) {
            EventTracker.trackEvent("incentiveVideo_GetRewards");
            runWithCheck(() -> claimMemberReward(item));
        }
    }

    /**
     * 领取会员奖励
     */
    private void claimMemberReward(TaskData.Reward item) {
        // Only slots flagged as member rewards are claimed; other slots pass the check in
        // handleRewardClick but send nothing.
        if (item.isReceiveMember()) {
            receiveReward(item);
        }
    }

    private void requestRewardIfReady(int pos, TaskData.Reward item) {
        // Videos are watched in order: slot 0 plays whenever it is unviewed, and any later slot
        // plays only if the one before it is viewed. With slots [viewed, unviewed, unviewed],
        // tapping index 1 plays it, while tapping index 2 does nothing because index 1 is still
        // unviewed.
        if (pos == 0) {
            if (!item.isViewState()) {
                playVideo(item);
            }
        } else {
            TaskData.Reward prev = adapter.getRewards().get(pos - 1);
            if (!item.isViewState() && prev.isViewState()) {
                playVideo(item);
            }
        }
    }

    public void bindReward(TaskReward task) {
        // dateStr is a base-class field that keeps the date of the bound task.
        dateStr = task.getDatestr();
        // Six columns per row, and canScrollVertically returns false so the grid itself never
        // scrolls vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new RewardVideoAdapter(task.getIncentiveVedioList(), mContext);
        adapter.setOnItemClickListener(this::onRewardItemClick);
        recyclerView.setAdapter(adapter);

        // Sets the button's first state from the first slot still to be watched.
        updatePlayButton(adapter.getFirstUnviewedReward());
    }

    @Override
    protected void setButtonStyle() {
        playButton.setText("观看视频");
        playButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.reward_video_finish_button));
        playButton.setTextColor(getResources().getColor(R.color.comm_text_h2_color));
        // The finished style keeps the watch-video label but leaves the button disabled.
        playButton.setEnabled(false);
    }

    /**
     * 刷新视频观看进度
     */
    @Override
    protected void loadDataAsync() {
        runWithCheck(() -> refreshAdapterData());
    }

    private void refreshAdapterData() {
        // rewardData comes from the base class; when it is null, only the button is refreshed.
        // This needs a bound adapter, so bindReward must come first.
        if (rewardData != null) {
            applyRewardData(rewardData);
            adapter.markViewed(rewardData);
        }
        updatePlayButton(adapter.getFirstUnviewedReward());
    }

    @Override
    protected void onRewardSuccess(TaskData.Reward item) {
        if (adapter != null) {
            // Asks other listeners to reload user info, since a member reward was just granted.
            EventBus.getDefault().post("event_reset_user_info_data");
            rewardReceived = true;
            adapter.markReceived(item);
            CommonUtils.showToast("1小时会员领取成功", false);
        }
    }

    @Override
    protected void onRefresh() {
        if (mContext != null) {
            // Assumes the host context is a VideoTaskActivity; any other context makes the cast
            // throw.
            resetData();
            ((VideoTaskActivity) mContext).refresh();
        }
    }
}

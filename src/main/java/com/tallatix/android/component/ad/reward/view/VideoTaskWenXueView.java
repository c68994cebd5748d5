/*
 * Shows a one-row grid of incentive-video rewards with a title, subtitle, member tag and play
 * button, on top of AbsVideoTaskView. bindTasks hides the view for a missing or empty list.
 * Otherwise it styles the button by member status and builds the adapter. Tapping a watched,
 * unclaimed slot claims its reward with no member check, and taps never start a video here.
 * loadDataAsync merges the base class's rewardData into the adapter, and onRefresh resets data and
 * asks listeners through EventBus to reload task data.
 */
package com.tallatix.android.component.ad.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.reward.adapter.RewardWenXueAdapter;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.result.TaskData;
import com.tallatix.android.ui.theme.button.TDButton;

import org.greenrobot.eventbus.EventBus;

/**
 * 激励视频任务
 */
public class VideoTaskWenXueView extends AbsVideoTaskView {
    private RecyclerView recyclerView;
    private TextView memberTag;
    private TextView titleView;
    private TextView subTitleView;

    private TDButton playButton;

    private RewardWenXueAdapter adapter;

    public VideoTaskWenXueView(Context context) {
        this(context, null);
    }

    public VideoTaskWenXueView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoTaskWenXueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout must be inflated before the views are looked up, and playButton must exist
        // before initClickListener attaches to it.
        View.inflate(mContext, R.layout.item_rewardvideo_task, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        memberTag = (TextView) findViewById(R.id.tv_member_flag);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        playButton = (TDButton) findViewById(R.id.btn_play_vedio);
        initClickListener();
    }

    protected void initClickListener() {
        playButton.setOnClickListener(v -> onPlayClick(v));
    }

    private void onPlayClick(View v) {
        // Play proceeds only when the adapter exists and reports isAllViewed as true; it then
        // plays the first unviewed reward.
        if (isVideoReady()) {
            playVideo(adapter.getFirstUnviewedReward());
        }
    }

    @Override
    protected boolean isVideoReady() {
        return adapter != null && adapter.isAllViewed();
    }

    public void onItemClick(View v, int pos) {
        // Taps that arrive before bindTasks has built the adapter are ignored.
        if (adapter != null) {
            TaskData.Reward item = adapter.getRewards().get(pos);
            // Only a slot that is viewed but not yet received is claimed, after the click is
            // tracked. The claim itself runs inside the base class's runWithCheck.
            if (item.isViewState() && !item.isReceiveState()) {
                EventTracker.trackEvent("incentiveVideo_GetRewards");
                runWithCheck(() -> claimReward(item));
            }
        }
    }

    private void claimReward(TaskData.Reward item) {
        receiveReward(item);
    }

    @Override
    protected void onRewardSuccess(TaskData.Reward item) {
        if (adapter != null) {
            adapter.markReceived(item);
            CommonUtils.showToast("领取成功", false);
        }
    }

    public void bindTasks(TaskData.IncentiveVedioTasks tasks) {
        // A null task object, a null list or an empty list all hide the view and leave the adapter
        // null.
        if (tasks == null || tasks.getIncentiveVedioList() == null || tasks.getIncentiveVedioList().isEmpty()) {
            setVisibility(GONE);
        } else {
            dateStr = tasks.getDatestr();
            // Member users get a custom drawable with the member text colour; all others get
            // TDButton.STYLE_1.
            if (tasks.isMemeber()) {
                playButton.changeStyleWithCustomDrawable(R.drawable.everyday_task_finish_notget, getResources().getColor(R
                        .color.task_member_text_color));
            } else {
                playButton.changeStyleWithType(TDButton.STYLE_1);
            }
            // The span count equals the number of rewards, so 4 rewards give 4 columns. Vertical
            // scrolling of the grid is turned off.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, tasks.getIncentiveVedioList().size()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new RewardWenXueAdapter(tasks.getIncentiveVedioList(), mContext);
            adapter.setOnItemClickListener(this::onItemClick);
            recyclerView.setAdapter(adapter);

            // The button state is set from the first unviewed reward before the text fields are
            // filled.
            updatePlayButton(adapter.getFirstUnviewedReward());
            memberTag.setText(tasks.getMemberTip());
            titleView.setText(tasks.getTaskName());
            subTitleView.setText(tasks.getViceTitle());
        }
    }

    /**
     * 刷新视频观看进度
     */
    @Override
    protected void loadDataAsync() {
        runWithCheck(() -> refreshAdapterData());
    }

    private void refreshAdapterData() {
        // Needs an adapter, so this assumes bindTasks was given a non-empty list. With null
        // rewardData, only the button is updated.
        if (rewardData != null) {
            applyRewardData(rewardData);
            adapter.markViewed(rewardData);
        }
        updatePlayButton(adapter.getFirstUnviewedReward());
    }

    @Override
    protected void setButtonStyle() {
        playButton.setText("已完成");
        // Completed style: custom finish background, white text, and the button disabled.
        playButton.changeStyleWithCustomDrawable(R.drawable.reward_video_finish_button_bg,
                getResources().getColor(R.color.white));
        playButton.setTextColor(getResources().getColor(R.color.white));
        playButton.setEnabled(false);
    }

    @Override
    protected void onRefresh() {
        if (mContext != null) {
            resetData();
            // Refresh is requested by posting an EventBus event rather than by calling a host
            // activity.
            EventBus.getDefault().post("event_refresh_task_data");
        }
    }
}

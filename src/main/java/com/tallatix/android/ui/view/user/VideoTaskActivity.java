/*
 * Shows the rewarded-video task page: it fetches task data from RewardVideoApi, hands it to
 * VideoTaskView and formats the rule text into captionDesc. The status view shows loading, content
 * or a failure state, and tapping the failure state fetches again. Leaving by the toolbar back or
 * the back key posts a member-chapters success event and finishes when VideoTaskView reports a
 * received reward.
 */
package com.tallatix.android.ui.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.StatusBarUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.ColorUtil;
import com.tallatix.android.common.util.DensityUtil;
import com.tallatix.android.component.ad.reward.api.RewardVideoApi;
import com.tallatix.android.component.ad.reward.view.VideoTaskView;
import com.tallatix.android.model.json.result.TaskReward;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.ObservableListView;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TDToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 限免广告页面
 */
@Route(path = "/activity/video_task")
public class VideoTaskActivity extends BaseActivity implements  ObservableListView.OnScrollListener {

    private VideoTaskView videoTaskView;
    private TDToolbarView toolbar;
    private TDStatusView statusView;
    private TextView captionDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.task_vedio_activity);
        videoTaskView = findViewById(R.id.rewardvideo_layout);
        captionDesc = findViewById(R.id.tv_caption_desc);
        toolbar = findViewById(R.id.toolbar);
        statusView = findViewById(R.id.status_view);
        toolbar.setTitleVisibility(View.GONE);
        // Only status 32, which both failure paths in loadTaskReward set, triggers a retry; taps
        // in any other state are ignored.
        statusView.setOnStatusClickListener(new TDStatusView.OnStatusClickListener() {
            @Override
            public void onStatusClick(int status, boolean isInnerView) {
                if (status == 32) {
                    loadTaskReward();
                }
            }
        });
        loadTaskReward();
    }

    public void loadTaskReward() {
        // Status 48 is set before each request, retries included, and is replaced by 8 or 32 when
        // the call ends.
        statusView.setStatus(48);
        ApiClient.getInstance().create(RewardVideoApi.class).getVideoTask()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<TaskReward>(this) {
                    @Override
                    protected void onSuccess(TaskReward taskReward) {
                        // A null result and an empty video list both count as failure and show
                        // status 32.
                        if (taskReward != null && !CommonUtils.isEmpty(taskReward.getIncentiveVedioList())) {
                            statusView.setStatus(8);
                            if (!TextUtils.isEmpty(taskReward.getViewRole())){
                                String viewRole = taskReward.getViewRole();
                                // Rule text without an @ leaves captionDesc as the layout set it.
                                if (viewRole.contains("@")){
                                    // Each @-separated part goes on its own line; split drops
                                    // trailing empty parts and trim removes the last line break,
                                    // so a@b@ becomes the two lines a and b.
                                    String[] parts = viewRole.split("@");
                                    String showText = "";
                                    for (int i = 0; i < parts.length;i++){
                                        showText += parts[i] + "\r\n";
                                    }
                                    captionDesc.setText(showText.trim());
                                }
                            }
                            // Bound only on success; a failed load leaves the view with whatever
                            // it held before.
                            videoTaskView.bindReward(taskReward);
                        } else {
                            statusView.setStatus(32);
                        }
                    }

                    @Override
                    public void onError(Throwable e, String msg, int code, TaskReward data) {
                        super.onError(e, msg, code, data);
                        statusView.setStatus(32);
                    }
                });
    }

    @Override
    public void refresh() {
        loadTaskReward();
    }

    @Subscribe
    public void onEventMainThread(String event) {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, ObservableListView.ListScrollListener listScrollListener) {
        // 顶部标题栏随滚动渐变
        float maxY = DensityUtil.dpToPx(150.0F);
        int color = ContextCompat.getColor(this, R.color.comm_white);
        color = ColorUtil.applyAlpha(color, scrollY / maxY);
        toolbar.setBackgroundColor(color);
        toolbar.setTitleVisibility(scrollY > maxY ? View.VISIBLE : View.GONE);
        // Past half of 150dp the toolbar switches to the dark title color, dark back icon and dark
        // status bar icons to suit the whitening background; below that the white variants return,
        // so the swap happens at about 75dp of scroll.
        if (scrollY > maxY / 2f) {
            toolbar.setTitleColor(ContextCompat.getColor(this, R.color.comm_toolbar_title_color));
            toolbar.setBackIcon(R.drawable.iv_back_title);
            StatusBarUtils.setDarkStatusBarIcons(this);
        } else {
            toolbar.setTitleColor(ContextCompat.getColor(this, R.color.comm_white));
            toolbar.setBackIcon(R.drawable.icon_back_white);
            StatusBarUtils.setLightStatusBarIcons(this);
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableListView.ListScrollListener l) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onClickBack(View view) {
        super.onClickBack(view);
        // The base back handling runs first; the success event is posted and the page finished
        // only once VideoTaskView reports a received reward.
        if(videoTaskView.isRewardReceived()){
            EventBus.getDefault().post("event_member_chapters_get_member_success");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This runs only for the back key, and before the default key handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && videoTaskView.isRewardReceived()){
            EventBus.getDefault().post("event_member_chapters_get_member_success");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}

/*
 * Hosts three task fragments in a ViewPager with a PagerTab header and manages red badges on the
 * tabs. onCreate injects the routed selectedTab extra, registers for EventBus events and builds
 * the pager. initViews then requests the initial tag from the server, and applyTabState uses the
 * showTab answer to set badges and pick the opening page. Per-user preference flags record which
 * tabs have been opened: onPageSelected sets them once applyTabState has run (tagLoaded), and
 * onDestroy sets the flag for currentTab when it is 0 or 1; once all three are set, badge updates
 * on selection stop. EventBus messages can change single badges or refresh all fragments.
 */
package com.tallatix.android.ui.view.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.TaskIdManager;
import com.tallatix.android.model.RetrofitResult;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.result.TaskTagResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.TaskApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.user.adapter.TaskPagerAdapter;
import com.tallatix.android.ui.view.user.fragment.BaseTaskFragment;
import com.tallatix.android.ui.view.user.fragment.FirstTaskFragment;
import com.tallatix.android.ui.view.user.fragment.SecondTaskFragment;
import com.tallatix.android.ui.view.user.fragment.ThirdTaskFragment;
import com.tallatix.android.ui.view.user.widget.PagerTab;

import retrofit2.http.Query;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers this screen with ARouter under this path; callers open it through ARouter and may pass
 * the int extra selectedTab.
 */
@Route(path = "/activity/task")
public class TaskActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Possible showTab values from the server; applyTabState switches pages only for TAB_0 and
     * TAB_1.
     */
    public static final String TAB_0 = "tab0";
    public static final String TAB_1 = "tab1";
    public static final String TAB_2 = "tab2";
    /**
     * PagerTab
     */
    private PagerTab tabBar;
    /**
     * ViewPager
     */
    private ViewPager viewPager;
    /**
     * 标签页0
     */
    private FirstTaskFragment firstTabFragment;
    /**
     * 标签页1
     */
    private SecondTaskFragment secondTabFragment;
    /**
     * 标签页2
     */
    private ThirdTaskFragment thirdTabFragment;
    /**
     * 显示第几个标签页
     */
    private String showTab;
    /**
     * 当前标签页索引
     */
    private int currentTab = 0;
    /**
     * 主页面，分标签加载
     */
    private TaskPagerAdapter pagerAdapter;
    Context context;
    /**
     * Filled by ARouter's inject from the Intent. -1 means no tab was requested; any other value
     * overrides the server's showTab in applyTabState and is passed to setCurrentItem as a page
     * index.
     */
    @Autowired
    public int selectedTab = -1;

    /**
     * 任务标签是否已加载
     */
    private boolean tagLoaded = false;

    /**
     * 获取初始化任务标签的接口
     */
    private interface TaskTagService {
        @retrofit2.http.GET("/ci/user/task/getInitTaskTag")
        retrofit2.Call<RetrofitResult<TaskTagResult>> getInitTaskTag(@Query("taskid") String taskId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, ahead of the tag request started in initViews, so selectedTab is
        // set before applyTabState reads it.
        ARouter.getInstance().inject(this);
        //注册事件
        EventBus.getDefault().register(this);
        //通知刷新个人中心
        EventBus.getDefault().post("event_update_refresh_pensoncenter");
        setContentView(R.layout.task_activity);
        context = this;
        // initViews needs the content view set above, since it looks up the pager and tab bar by
        // id.
        initViews();
    }

    private void initViews() {
        tabBar = (PagerTab) this.findViewById(R.id.task_pagertab);
        tabBar.setTabTextColors(ContextCompat.getColor(this, R.color.comm_color), 0xFF222222);
        tabBar.setIndicatorColor(ContextCompat.getColor(this, R.color.comm_color));
        firstTabFragment = new FirstTaskFragment();
        secondTabFragment = new SecondTaskFragment();
        thirdTabFragment = new ThirdTaskFragment();
        viewPager = this.findViewById(R.id.viewpager_task);
        ArrayList<BaseTaskFragment> fragments = new ArrayList<BaseTaskFragment>();
        fragments.clear();
        fragments.add(firstTabFragment);
        fragments.add(secondTabFragment);
        fragments.add(thirdTabFragment);
        // With three pages, a limit of three keeps all three fragments retained while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // pagerAdapter is null on the first call, so the adapter is created and the tab bar is
        // bound to the pager; the else branch only refreshes an existing adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager(), fragments, this);
            viewPager.setAdapter(pagerAdapter);
            tabBar.setViewPager(viewPager);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // The activity gets page changes through the tab bar rather than registering on the pager
        // directly.
        tabBar.setOnPageChangeListener(this);
        // Asynchronous: badges and the opening page are applied only when the response arrives.
        requestTaskTag();
        // The flag defaults to true, so the first visit clears it and posts the event that hides
        // the bottom-bar dot; later visits skip both steps.
        boolean showRed = PreferenceUtils.getBoolean("user_info_task_new_badge", true);
        if (showRed) {
            PreferenceUtils.putBoolean("user_info_task_new_badge", false);
            //底部红点消失
            EventBus.getDefault().post("event_hide_task_new_icon");
        }
    }

    /**
     * 获取初始化任务标签
     */
    private void requestTaskTag() {
        // Fetches the tag for the current task id. On success showTab is stored and applyTabState
        // runs. On failure all badges are reset and tagLoaded stays false, so onPageSelected
        // records nothing for this activity instance.
        ApiClient.getInstance().create(TaskApi.class)
                .getInitTaskTag(TaskIdManager.getInstance().getTaskId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<TaskTagResult>(this) {
                    @Override
                    protected void onSuccess(TaskTagResult data) {
                        //任务标签
                        showTab = data.getShowTab();

                        applyTabState();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        tabBar.resetBadges();
                    }
                });

    }

    /**
     * Sets the three tab badges and picks the opening page. Old users get per-tab badges from
     * their clicked flags: a tab already opened shows its fragment's clicked badge, and the others
     * show the default badge. Users without the oldUser flag see all badges. Page priority:
     * selectedTab if not -1, otherwise showTab tab0 to page 0 and tab1 to page 1; any other
     * showTab leaves the pager and currentTab unchanged. Example: selectedTab -1 and showTab
     * "tab1" opens page 1 and sets currentTab to 1.
     */
    private void applyTabState() {
        //如果是老用户，判断是否点击过标签
        if (PreferenceUtils.getBoolean(PreferenceUtils.getUserKey("oldUser"), false)) {
            System.out.println("taskActivity 老用户");
            //已点击过该标签
            if (PreferenceUtils.getBoolean(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB0_CLICKED), false)) {
                tabBar.setFirstBadge(firstTabFragment.getClickedBadge());
            } else {
                tabBar.setFirstBadge(firstTabFragment.getDefaultBadge());
            }
            if (PreferenceUtils.getBoolean(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB1_CLICKED), false)) {
                tabBar.setSecondBadge(secondTabFragment.getClickedBadge());
            } else {
                tabBar.setSecondBadge(secondTabFragment.getDefaultBadge());
            }
            if (PreferenceUtils.getBoolean(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB2_CLICKED), false)) {
                tabBar.setThirdBadge(thirdTabFragment.getClickedBadge());
            } else {
                tabBar.setThirdBadge(thirdTabFragment.getDefaultBadge());
            }
        } else {
            System.out.println("noFinish显示红点");
            tabBar.showAllBadges();
        }

        // setCurrentItem with false switches pages without a smooth-scroll animation.
        if (selectedTab != -1) {
            //手动选择
            viewPager.setCurrentItem(selectedTab, false);
            currentTab = selectedTab;
        } else if (showTab.equals(TAB_0)) {
            viewPager.setCurrentItem(0, false);
            currentTab = 0;
        } else if (showTab.equals(TAB_1)) {
            viewPager.setCurrentItem(1, false);
            currentTab = 1;
        }

        // Set last, so a page-selected callback delivered while this method is still switching
        // pages is not recorded as a click.
        tagLoaded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means this instance receives none of the events posted afterwards,
        // including the reset event below.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post("event_checkin_text_reset");
        // currentTab changes only in applyTabState, so this marks the opening tab as clicked when
        // it is 0 or 1. A failing preference write is only printed and does not block
        // super.onDestroy.
        try {
            //记录当前标签页已点击过
            if (currentTab == 0) {
                PreferenceUtils.putValue(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB0_CLICKED), true);
            } else if (currentTab == 1) {
                PreferenceUtils.putValue(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB1_CLICKED), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Does nothing until applyTabState has run, and nothing once all three tabs have been
            // opened. Selecting a page swaps its badge to the clicked one and saves its flag. When
            // all three flags are then true, the all-clicked flag is saved and this check skips
            // every later selection. Example: tabs 0 and 1 already clicked, so selecting page 2
            // sets the third flag and then the all-clicked flag.
            if (tagLoaded && !PreferenceUtils.getBoolean(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TABS_ALL_CLICKED), false)) {//所有任务点击后不显示红点
                switch (position) {
                    case 0:
                        tabBar.setFirstBadge(firstTabFragment.getClickedBadge());
                        PreferenceUtils.putValue(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB0_CLICKED), true);
                        break;
                    case 1:
                        tabBar.setSecondBadge(secondTabFragment.getClickedBadge());
                        PreferenceUtils.putValue(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB1_CLICKED), true);
                        break;
                    case 2:
                        tabBar.setThirdBadge(thirdTabFragment.getClickedBadge());
                        PreferenceUtils.putValue(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB2_CLICKED), true);
                        break;
                }
                boolean first = PreferenceUtils.getBoolean(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB0_CLICKED), false);
                boolean second = PreferenceUtils.getBoolean(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB1_CLICKED), false);
                boolean third = PreferenceUtils.getBoolean(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TAB2_CLICKED), false);
                if (first && second && third) {
                    PreferenceUtils.putValue(PreferenceUtils.getUserKey(PreferenceUtils.KEY_TASK_TABS_ALL_CLICKED), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg.getId() == 24577) {
            //小红点
            int flag = msg.getArg1();
            boolean show = msg.getFlag();
            tabBar.setBadge(flag, show);
        }
    }

    /**
     * Either of these two strings makes every fragment reload its data. All other strings are
     * ignored, including the ones this activity posts itself.
     */
    @Subscribe
    public void onEventMainThread(String message) {
        if (TextUtils.equals("event_refresh_task_data", message) ||
                TextUtils.equals("event_close_bound_tip_activity", message)) {
            firstTabFragment.refreshData();
            secondTabFragment.refreshData();
            thirdTabFragment.refreshData();
        }
    }

}

/*
 * Shows the signed-in or guest user's space: a header with avatar, name and VIP badge, and a
 * grouped list of profile, review, favorite, phone, linked-account and password rows. onCreate
 * builds the views and rows first, because the fetch callback fills fields such as bindSina that
 * only initGroupItems creates. It then requests the space data from MySpaceApi. A successful
 * result is kept in userSpaceData and isGuest, which later clicks read to pick browser URLs and
 * the phone-binding screen. EventBus posts reload the data after a bind login or swap the avatar
 * image, and scrolling fades the toolbar in.
 */
package com.tallatix.android.ui.view.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.StatusBarUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.ColorUtil;
import com.tallatix.android.common.util.DensityUtil;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.UserSpaceData;
import com.tallatix.android.model.json.UserSpaceMap;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.MySpaceApi;
import com.tallatix.android.ui.view.account.BoundPhoneActivity;
import com.tallatix.android.ui.view.account.ChangePasswordActivity;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.ObservableListView;
import com.tallatix.android.ui.widget.ObservableScrollView;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TDToolbarView;
import com.tallatix.android.ui.widget.groupview.TDGroupItemView;
import com.tallatix.android.ui.widget.groupview.TDGroupView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的空间页面
 */
@Route(path = "/activity/predilection_user_space")
public class UserSpaceActivity extends BaseActivity implements
        View.OnClickListener, ObservableListView.OnScrollListener {

    private TDToolbarView toolbar;
    private TDGroupView groupView;
    private TDStatusView statusView;

    private View avatarBackground;
    private ImageView avatar;
    private ImageView vipState;
    private TextView userName;
    private TextView userId;
    private View loginButton;
    private View changeAccountButton;
    private ViewGroup headerView;


    private TDGroupItemView myProfileItem;
    private TDGroupItemView myReviewItem;
    private TDGroupItemView myFavoriteItem;
    private TDGroupItemView bindPhoneItem;
    /**
     * bindSina, bindQq and bindWeixin live in the accessory view built by createBindShareView;
     * their selected state marks an account as already bound and decides what onClick does.
     */
    private ImageView bindSina;
    private ImageView bindQq;
    private ImageView bindWeixin;
    private TDGroupItemView bindAccountItem;
    private TDGroupItemView changePasswordItem;
    /**
     * Starts as an empty object, so row clicks before the first successful load read their URLs
     * from this default rather than from a null field.
     */
    private UserSpaceData userSpaceData = new UserSpaceData();
    /**
     * Set on each successful load; openBindingAccount sends guests to LoginActivity instead of
     * BoundPhoneActivity.
     */
    private boolean isGuest;
    private ViewGroup badgeRoot;
    private TextView placeholderText;
    private View placeholderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_space);
        // Paired with the unregister call in onDestroy; while registered, the String and
        // EventMessage handlers below receive posts.
        EventBus.getDefault().register(this);
        initViews();
        initGroupItems();
        // Must run after initGroupItems, because bindUserSpaceData writes to the row views and
        // share icons created there.
        loadUserSpace();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        groupView = findViewById(R.id.group_view);
        ObservableScrollView scrollView = findViewById(R.id.scroll_view);
        statusView = findViewById(R.id.status_view);
        avatarBackground = findViewById(R.id.avatar_background);
        avatar = findViewById(R.id.avatar);
        vipState = findViewById(R.id.vip_state);
        userName = findViewById(R.id.user_name);
        userId = findViewById(R.id.user_id);
        loginButton = findViewById(R.id.button_login);
        changeAccountButton = findViewById(R.id.change_account);
        headerView = findViewById(R.id.header_view);
        toolbar.setTitleVisibility(View.GONE);

        loginButton.setOnClickListener(this);
        changeAccountButton.setOnClickListener(this);
        scrollView.setScrollListener(this);
        // Top padding stacks the toolbar height, the status bar height and 24dp so header content
        // starts below both; for example a 144px toolbar, a 72px status bar and 24dp at 3x density
        // (72px) give 288px.
        headerView.setPadding(
                DensityUtil.dp2px(10.0F),
                getResources().getDimensionPixelSize(R.dimen.comm_toolbar_height) + StatusBarUtils.getStatusBarHeight(this) + DensityUtil.dp2px(24.0F),
                0,
                DensityUtil.dp2px(24.0F));
    }

    private void initGroupItems() {
        myProfileItem = groupView.createItemView("我的资料");
        myReviewItem = groupView.createItemView("我的书评");
        myFavoriteItem = groupView.createItemView("我的收藏");
        TDGroupItemView dividerItem = groupView.createDivider();
        bindPhoneItem = groupView.createItemView("绑定手机");
        bindAccountItem = groupView.createItemView("绑定账号", 3);
        // The share icons sit inside this row as an accessory view; the row itself gets a null
        // listener below, so only the three icons react to taps.
        bindAccountItem.addAccessoryView(createBindShareView());
        changePasswordItem = groupView.createItemView("修改密码");
        // Section order is display order; the divider row takes no listener.
        TDGroupView.newSection(this)
                .addItemView(myProfileItem, this::onMyProfileClick)
                .addItemView(myReviewItem, this::onMyReviewClick)
                .addItemView(myFavoriteItem, this::onMyFavoriteClick)
                .addItemView(dividerItem)
                .addItemView(bindPhoneItem, this::onBindPhoneClick)
                .addItemView(bindAccountItem, (View.OnClickListener) null)
                .addItemView(changePasswordItem, this::onChangePasswordClick)
                .attachTo(groupView);
    }

    private void onMyProfileClick(View view) {
        openUserProfile();
    }

    private void onMyReviewClick(View view) {
        openBookReview();
    }

    private void onMyFavoriteClick(View view) {
        openCollection();
    }

    private void onBindPhoneClick(View view) {
        openBindingAccount();
    }

    private void onChangePasswordClick(View view) {
        openChangePassword();
    }

    private void loadUserSpace() {
        // applySchedulers is followed by an explicit observeOn main thread, so onSuccess and
        // onError update views on the UI thread.
        ApiClient.getInstance().create(MySpaceApi.class).getMySpace()
                .compose(RxSchedulers.applySchedulers())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<UserSpaceData>(this) {
                    @Override
                    protected void onSuccess(UserSpaceData userSpaceData) {
                        // A null body counts as failure: the same status 32 as a network error is
                        // shown, and the previous userSpaceData and header stay as they were.
                        if (userSpaceData != null) {
                            UserSpaceActivity.this.userSpaceData = userSpaceData;
                            statusView.setStatus(8);
                            bindUserSpaceData(userSpaceData);
                        } else {
                            statusView.setStatus(32);
                        }
                    }

                    @Override
                    public void onError(Throwable e, String msg, int code, UserSpaceData data) {
                        // The base subscriber's own error handling runs before this page switches
                        // its status view to 32.
                        super.onError(e, msg, code, data);
                        statusView.setStatus(32);
                    }
                });
    }

    private void bindUserSpaceData(UserSpaceData userSpaceData) {
        // Expects a non-null user map; its fields drive both the guest and the signed-in branch.
        UserSpaceMap userMap = userSpaceData.getUserMap();
        String avatarUrl = userMap.getUserImage();
        isGuest = userSpaceData.getUserMap().isGuests();
        String sina_weibo = userMap.getSina_weibo();
        String tecent_qq = userMap.getTecent_qq();
        String tecent_wx = userMap.getTecent_wx();
        userMap.getLstMedals();

        // VIP comes from the locally cached data manager, not from the fetched map, and only
        // affects the signed-in branch's badge and placeholder.
        boolean isVip = ApplicationData.instance.getDataManager().isVip();

        // 设置用户信息 是否登录状态
        if (isGuest) {
            // Guests get a fixed header background, no VIP badge or id line, a visible login
            // button, a phone row always shown as unbound, and no password or account-switch
            // entries.
            avatarBackground.setBackgroundResource(R.drawable.user_info_layout_head_background);
            Glide.with(this)
                    .load(avatarUrl)
                    .dontAnimate()
                    .placeholder(R.drawable.user_space_unlogin_icon)
                    .into(avatar);
            vipState.setVisibility(View.GONE);
            userName.setText("游客：" + userMap.getNickName());
            userId.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            myProfileItem.setDetailText("待完善");
            bindPhoneItem.setTitle("绑定手机");
            bindPhoneItem.setSubTitle("可用于找回密码，请尽快绑定您的手机号");
            bindPhoneItem.setDetailText("未绑定");
            bindPhoneItem.setDetailTextColor(R.color.comm_warning_color);
            changePasswordItem.setVisibility(View.GONE);
            changeAccountButton.setVisibility(View.GONE);
        } else {
            // 是否完善资料
            boolean isPerfect = userMap.isPerfect();
            // An empty or null cell phone means unbound: the bind title, a warning-colored 未绑定
            // detail and a hidden password row; a bound number becomes the detail text and shows
            // the password row.
            String bindPhone = userMap.getCellPhone();
            boolean unBindPhone = TextUtils.isEmpty(bindPhone);
            // The login name comes from cached user info, not from the fetched map.
            String userMame = ApplicationData.instance.getDataManager().getUserInfo().getUsername();
            Glide.with(this)
                    .load(avatarUrl)
                    .dontAnimate()
                    .placeholder(isVip ? R.drawable.user_space_login_icon : R.drawable.user_space_unlogin_icon)
                    .into(avatar);
            vipState.setVisibility(isVip ? View.VISIBLE : View.GONE);
            userName.setText(userMap.getNickName());
            userId.setText(userMame);
            // The id line is hidden when it equals the nickname; username reader01 with nickname
            // reader01 shows only one name, while nickname Reader shows both.
            userId.setVisibility(TextUtils.equals(userMame, userMap.getNickName()) ? View.GONE : View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            myProfileItem.setDetailText(isPerfect ? "" : "待完善");
            bindPhoneItem.setTitle(unBindPhone ? "绑定手机" : "修改绑定手机");
            bindPhoneItem.setSubTitle("");
            bindPhoneItem.setDetailText(unBindPhone ? "未绑定" : bindPhone);
            bindPhoneItem.setDetailTextColor(unBindPhone ? R.color.comm_warning_color : R.color.comm_text_tip_color);
            changePasswordItem.setVisibility(unBindPhone ? View.GONE : View.VISIBLE);
            changeAccountButton.setVisibility(View.VISIBLE);
        }


        // 更新第三方账号绑定状态
        bindSina.setSelected(!TextUtils.isEmpty(sina_weibo));
        // Each platform icon is selected when its bound id is non-empty, for guests and users
        // alike; onClick reads this flag to toast instead of starting a new bind.
        bindQq.setSelected(!TextUtils.isEmpty(tecent_qq));
        bindWeixin.setSelected(!TextUtils.isEmpty(tecent_wx));
    }


    private View createBindShareView() {
        // Inflated without a parent and handed to the bind-account row; this is where the three
        // share icon fields are assigned, so it has to run before bindUserSpaceData or onClick
        // reads them.
        View view = View.inflate(this, R.layout.item_user_space_share, null);
        bindSina = view.findViewById(R.id.bind_sina);
        bindQq = view.findViewById(R.id.bind_qq);
        bindWeixin = view.findViewById(R.id.bind_weixin);
        bindSina.setOnClickListener(this);
        bindQq.setOnClickListener(this);
        bindWeixin.setOnClickListener(this);
        return view;
    }

    private View createBadgeView() {
        View view = View.inflate(this, R.layout.item_user_space_badge, null);
        badgeRoot = view.findViewById(R.id.layout_badge_root);
        return view;
    }

    private void openUserProfile() {
        // Each open helper logs its analytics event before navigating.
        EventTracker.onEvent("Myspace_mydata");
        ActionDispatcher.handleRouterUrl("/activity/predilection_user_profile", this);
    }

    private void openRank() {
        EventTracker.onEvent("Myspace_grade");
        Intent intent = new Intent(this, RankActivity.class);
        startActivity(intent);
    }

    private void openBookReview() {
        EventTracker.onEvent("Myspace_bookreview");
        // Opens whatever URL the last successful load supplied, or the default object's value
        // before any load succeeds.
        openBrowser(userSpaceData.getMyCommentsUrl());
    }

    private void openCollection() {
        EventTracker.onEvent("Myspace_collection");
        openBrowser(userSpaceData.getMyFavoriteUrl());
    }

    private void openBindingAccount() {
        EventTracker.onEvent("Myspace_bindingnum");
        // The destination depends on isGuest from the latest load; it is false until one succeeds,
        // so early taps go to BoundPhoneActivity.
        Intent intent = new Intent(this, isGuest ? LoginActivity.class : BoundPhoneActivity.class);
        startActivity(intent);
    }

    private void openChangePassword() {
        EventTracker.onEvent("Myspace_changepassword");
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void openMedal() {
        EventTracker.onEvent("Myspace_medal");
        openBrowser(userSpaceData.getMedalsUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume; this page's own String handler receives it too but ignores
        // anything other than the bind refresh event.
        EventBus.getDefault().post("event_share_closspd");
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no further posts reach this activity while it is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads after the base class's refresh handling has run.
        loadUserSpace();
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; the switch then handles the header buttons and
        // share icons, whose listener is this activity.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.button_login:
                EventTracker.onEvent("Myspace_login");
                startActivity(new Intent(this, LoginActivity.class));
                break;
            // Switching account opens the same login screen as logging in; only the tracked event
            // differs.
            case R.id.change_account:
                EventTracker.onEvent("Myspace_changeAccount");
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.bind_sina:
                EventTracker.onEvent("Myspace_binding_microblog");
                // Selected means the last load found this account bound, so a second bind is
                // refused with a toast; otherwise the Weibo login dialog starts in bind mode, and
                // the QQ and WeChat cases below follow the same rule.
                if (bindSina.isSelected()) {
                    CommonUtils.showToast("账号已绑定", false);
                } else {
                    DialogHelper.loginWithWeibo(this, "bind");
                }
                break;
            case R.id.bind_qq:
                EventTracker.onEvent("Myspace_binding_qq");
                if (bindQq.isSelected()) {
                    CommonUtils.showToast("账号已绑定", false);
                } else {
                    DialogHelper.loginWithQQ(this, "bind");
                }
                break;
            case R.id.bind_weixin:
                EventTracker.onEvent("Myspace_binding_wechat");
                if (bindWeixin.isSelected()) {
                    CommonUtils.showToast("账号已绑定", false);
                } else {
                    DialogHelper.loginWithWechat(this, "bind");
                }
                break;
        }
    }


    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        // Only message id 16385 is handled; its msg text is used as the new avatar image URL.
        if (eventMessage.getId() == 16385) {
            if (TextUtils.isEmpty(eventMessage.getMsg())) {
                return;
            }
            // Skips the update if the avatar view has not been assigned.
            if (avatar == null) {
                return;
            }
            // Loads as a bitmap into a plain target and sets it directly, replacing whatever the
            // data bind put there.
            Glide.with(this)
                    .asBitmap()
                    .load(eventMessage.getMsg())
                    .error(R.drawable.user_space_login_icon)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            avatar.setImageBitmap(resource);
                        }
                    });
        }
    }

    @Subscribe
    public void onEventMainThread(String event) {
        // A bind-login refresh event reloads the whole space, so the header and binding icons
        // reflect the newly linked accounts.
        if (TextUtils.equals("event_bind_login_refresh", event)) {
            loadUserSpace();
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, ObservableListView.ListScrollListener listScrollListener) {
        // Toolbar alpha is scrollY divided by 150dp in pixels, a float division; at half that
        // distance the white background is half opaque, and the title shows only once scrolling
        // passes the full 150dp.
        float maxY = DensityUtil.dpToPx(150.0F);
        int color = ContextCompat.getColor(this, R.color.comm_white);
        color = ColorUtil.applyAlpha(color, scrollY / maxY);
        toolbar.setBackgroundColor(color);
        toolbar.setTitleVisibility(scrollY > maxY ? View.VISIBLE : View.GONE);
    }

    /**
     * No action on touch up or cancel; only scroll offsets drive the toolbar.
     */
    @Override
    public void onUpOrCancelMotionEvent(ObservableListView.ListScrollListener listScrollListener) {

    }

    @Override
    public void onDownMotionEvent() {

    }
}

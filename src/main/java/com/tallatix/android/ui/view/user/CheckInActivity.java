/*
 * Shows the daily sign-in page. It fetches today's sign-in data and binds it to the member tip, a
 * seven-column day grid, the signed-count label and the sign-in button, and it lets the user sign
 * in when the state allows it. Control runs onCreate, initPage, findViews, setListeners, then
 * refreshData, and refresh() repeats refreshData once the views exist. The load path and the
 * sign-in path share signState, offsetGiftDay and signModels, so a tap sends a sign-in request
 * only after a load has set signState to 0. A successful sign-in stores the time in SP and posts
 * an EventBus message for the bookshelf.
 */
package com.tallatix.android.ui.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.sdk.view.TDCheckInAdvertView;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.router.RouterPaths;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.model.json.result.CheckInMemberRelation;
import com.tallatix.android.model.json.result.DailyOperation;
import com.tallatix.android.model.json.result.DailyOperationMore;
import com.tallatix.android.model.json.result.DailySignDialogModel;
import com.tallatix.android.model.json.result.DailySignModel;
import com.tallatix.android.model.json.result.DailySignResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.CheckInService;
import com.tallatix.android.ui.view.account.LoginTipActivity;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.user.adapter.CheckInAdapter;
import com.tallatix.android.ui.view.user.presenter.CheckInPresenter;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.epubcover.roundedcorners.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 签到页面
 */
@Route(path = "/activity/predilection_check_in")
public class CheckInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These match the state field returned by the server. The initial value of signState, -1, is
     * not one of them and means no state has been received yet.
     */
    public static final int STATE_SIGN_AVAILABLE = 0;
    public static final int STATE_SIGNED = 1;
    public static final int STATE_OTHER = 2;

    /**
     * Operating-module data from the last load. It stays null until a load succeeds, so the
     * more-link click and showBannerLayout both check it first.
     */
    private DailyOperationMore operatingBit;
    public FrameLayout adRoot;
    private TextView backButton, checkButton, advMoreText, noticeText, rulesText, vipTipText, notVipTipText, moreTitleText;
    private LinearLayout vipTipLayout, notVipTipLayout, bannerRoot, bannerLayout;
    private RecyclerView cycleList;

    /**
     * Filled by ARouter injection in initPage. A value of 0 turns the default transition on. In
     * finish, 1 and 2 pick different exit animations, and any other value adds no override.
     */
    @Autowired(name = "from")
    public int fromSource;

    /**
     * Replaced by the list from each load. onSignSuccess reads its first element, so the list must
     * be non-null and non-empty when a sign-in succeeds.
     */
    private List<DailySignModel> signModels = new ArrayList<>();
    /**
     * -1 means no offset is known. showDaysUntilGift logs an error and leaves the button as it was
     * while it is still -1.
     */
    private int offsetGiftDay = -1;// 距离再次礼包的天数
    private int haveSignTimes = 0;

    private ImageView topImage;

    private FrameLayout firstBanner, secondBanner, thirdBanner;
    private CheckInPresenter presenter;
    private int signState = -1;     //签到状态，0 签到有礼，1 签到成功，2 其他情况
    private CheckInMemberRelation memberRelation = null;
    /**
     * Set only by a load for a non-member. For a member it keeps its previous value, null at
     * first. The not-member tip click passes it to the presenter.
     */
    private String jumpUrl = null;

    private DailySignResult signResult;
    private TDStatusView statusView;
    private CheckInAdapter adapter;
    private View scrollView;

    /**
     * True only between findViews and onDestroy. This stops refresh() from reaching refreshData
     * while the views are still null or after teardown.
     */
    private boolean viewReady = false;
    /**
     * Makes showBannerLayout set up the more link and title only once per activity, even across
     * reloads.
     */
    private boolean bannersShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and set again in initPage. That second call can only happen
        // after ARouter injection has filled fromSource.
        setUseDefaultTransition(false);
        super.onCreate(savedInstanceState);

        initAll();
    }

    private void initPage() {
        // Injection has to come before the next line, because that line reads fromSource.
        ARouter.getInstance().inject(this);
        setUseDefaultTransition(fromSource == 0);
        // The layout is inflated here, so initPage must run before findViews looks up any view.
        setContentView(R.layout.activity_checkin);
        EventTracker.trackEvent("qianDao_display");
        presenter = new CheckInPresenter(this);
    }

    private void initAll() {
        initPage();
        findViews();
        setListeners();
        refreshData();
    }

    private void initStatusView() {
        statusView = findViewById(R.id.chapter_end_status);
        statusView.setOnStatusClickListener(new TDStatusView.OnStatusClickListener() {
            @Override
            public void onStatusClick(int type, boolean isNightMode) {
                // Only status type 32, which loadSignData sets when a load fails, triggers a
                // reload.
                if (type == 32) {
                    refreshData();
                }
            }
        });
    }

    private void findViews() {
        initStatusView();
        scrollView = findViewById(R.id.scroll_view);
        adRoot = findViewById(R.id.checkin_layout_ad_root);
        cycleList = findViewById(R.id.rv_chckin_cycle);
        backButton = findViewById(R.id.btn_back);
        checkButton = findViewById(R.id.tv_check);
        bannerRoot = findViewById(R.id.banner_root);
        noticeText = findViewById(R.id.tv_checkin_notice);
        advMoreText = findViewById(R.id.tv_adv_more);
        rulesText = findViewById(R.id.tv_checkin_rules);
        topImage = findViewById(R.id.user_space_status_top_iv);
        moreTitleText = findViewById(R.id.check_in_more_title);
        // With a translucent status bar, the top image height becomes the status bar height plus
        // 44dp. For example, at 3x density a 72px bar plus dpToPx(44)=132px gives 204px.
        if (CommonUtils.isTranslucentStatusBar()) {
            ViewGroup.LayoutParams layoutParams = topImage.getLayoutParams();
            layoutParams.height = CommonUtils.getStatusBarHeight(this) + CommonUtils.dpToPx(44);
            topImage.setLayoutParams(layoutParams);
        }
        bannerLayout = findViewById(R.id.check_in_banner_layout);
        firstBanner = findViewById(R.id.check_in_first_banner);
        secondBanner = findViewById(R.id.check_in_second_banner);
        thirdBanner = findViewById(R.id.check_in_third_banner);
        // All three banner frames start hidden. hasBanner and bindSignResult read their visibility
        // to decide whether to set up the banner area.
        firstBanner.setVisibility(View.GONE);
        secondBanner.setVisibility(View.GONE);
        thirdBanner.setVisibility(View.GONE);

        notVipTipLayout = findViewById(R.id.ll_not_vip_tip);
        vipTipLayout = findViewById(R.id.ll_vip_tip);
        notVipTipText = findViewById(R.id.tv_not_vip_tip);
        vipTipText = findViewById(R.id.tv_vip_tip);
        viewReady = true;

    }

    @Override
    public void refresh() {
        super.refresh();
        if (viewReady) {
            refreshData();
        }
    }

    private void setListeners() {
        notVipTipLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        advMoreText.setOnClickListener(this);
        rulesText.setOnClickListener(this);
    }

    /**
     * Padding is applied only when a navigation bar exists and is showing. Otherwise the call
     * changes nothing.
     */
    private void setBottomPadding(int paddingBottom) {
        if (CommonUtils.hasNavigationBar(this) && CommonUtils.isNavigationBarShown()) {
            LinearLayout checkLayout = findViewById(R.id.check_layout);
            checkLayout.setPadding(0, 0, 0, paddingBottom);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_checkin_rules:
                presenter.showRules();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_check:
                onCheckInClick();
                break;
            case R.id.ll_not_vip_tip:
                presenter.openMemberPage(jumpUrl);
                break;
            case R.id.tv_adv_more:
                // The more link needs operatingBit from a completed load. Until then the tap does
                // nothing.
                if (operatingBit != null) {
                    EventTracker.reportEvent("Signin_operation");
                    presenter.openMoreLink(operatingBit.getMoreLinkUrl());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The banner container becomes visible on every call. The more-link and title setup below runs
     * only when operatingBit is set, at least one banner frame is visible, and the setup has not
     * run before.
     */
    public void showBannerLayout() {
        bannerLayout.setVisibility(View.VISIBLE);
        if (operatingBit == null || !hasBanner()) {
            return;
        }
        if (bannersShown) {
            return;
        }
        bannersShown = true;
        // The more link shows only when haveMore is exactly 1 and a link URL is present. A null
        // haveMore counts as no.
        boolean isHaveMore = operatingBit.getHaveMore() != null && operatingBit.getHaveMore() == 1;
        boolean hasMoreJump = !TextUtils.isEmpty(operatingBit.getMoreLinkUrl());
        advMoreText.setVisibility(isHaveMore && hasMoreJump ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(operatingBit.getModuleName())) {
            moreTitleText.setText(operatingBit.getModuleName());
        }
    }

    public boolean hasBanner() {
        return firstBanner.getVisibility() == View.VISIBLE || secondBanner.getVisibility() == View.VISIBLE || thirdBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * Each load replaces the ad view. Any exception while building it is caught and dropped, which
     * leaves adRoot empty.
     */
    private void loadAd() {
        try {
            adRoot.removeAllViews();
            adRoot.addView(new TDCheckInAdvertView(this, this::updateAdLayout));
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the ad view's callback. A value of true hides adRoot and sets the bottom padding to
     * 0. A value of false shows adRoot and pads by the navigation bar height.
     */
    private void updateAdLayout(boolean visible) {
        adRoot.setVisibility(visible ? View.GONE : View.VISIBLE);
        setBottomPadding(visible ? 0 : CommonUtils.getNavigationBarHeight(this));
    }

    /**
     * Each reload rebuilds the ad and then requests the sign-in data, so the two refresh together.
     */
    private void refreshData() {
        initEmpty();
        loadAd();
        loadSignData();
    }

    private void loadSignData() {
        // The request is keyed to the current date from CommonUtils.
        final String chooseDate = CommonUtils.getTodayDate();
        statusView.setVisibility(View.VISIBLE);
        // Status 48 is set before the request. handleSignResult hides the status view, and onError
        // switches it to 32 so that a tap can retry.
        statusView.setStatus(48);
        ApiClient.getInstance()
                .create(CheckInService.class)
                .getSignInfo(chooseDate)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(CheckInActivity.this) {
                    @Override
                    protected void onSuccess(Object data) {
                        DailySignResult signResult = (DailySignResult) data;
                        handleSignResult(signResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.error("tadu-wenxue", e);
                        // Hiding the content leaves only the status view on screen, and its
                        // type-32 click handler calls refreshData.
                        scrollView.setVisibility(View.GONE);
                        statusView.setStatus(32);
                    }
                });
    }

    /**
     * The content is shown even when the result is null. In that case nothing is rebound and the
     * page keeps what was bound before.
     */
    private void handleSignResult(DailySignResult signResult) {
        statusView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        this.signResult = signResult;
        if (null != this.signResult) {
            bindSignResult(this.signResult);
        }
    }

    private void bindSignResult(DailySignResult signResult) {
        boolean isMember = signResult.isMember();
        // A missing relation is replaced with a new CheckInMemberRelation, so the tip and multiple
        // lookups below never receive null.
        memberRelation = (signResult.getMemberRelation() == null)
                ? new CheckInMemberRelation() : signResult.getMemberRelation();

        if (isMember) {
            notVipTipLayout.setVisibility(View.GONE);
            vipTipLayout.setVisibility(View.VISIBLE);
            vipTipText.setText(memberRelation.getTipContent(isMember));
        } else {
            vipTipLayout.setVisibility(View.GONE);
            notVipTipLayout.setVisibility(View.VISIBLE);
            notVipTipText.setText(memberRelation.getTipContent(isMember));
            jumpUrl = memberRelation.getJumpUrl();
        }
        if (signModels != null) {
            signModels.clear();
        }
        // A null state leaves signState unchanged. A reload then keeps the earlier state, or -1 if
        // no state has been received yet.
        if (signResult.getState() != null) {
            signState = signResult.getState();
            if (1 == signState) {
                // 如果已经签到了，不需要弹出去签到的弹窗
                // 发送消息，隐藏书架的签到按钮
                if (SP.INSTANCE.getLongValue("latest_check_in_time_b_u_") == 0) {
                    SP.INSTANCE.setValue("latest_check_in_time_b_u_", CommonUtils.getCurrentTime());
                }
                EventBus.getDefault().post("gone_check_in_btn_of_bookshelf");
            }
        }
        signModels = signResult.getDailyAttendanceSets();
        // A missing offset becomes -1, which showDaysUntilGift treats as no data.
        offsetGiftDay = signResult.getOffsetGiftDay() != null ? signResult.getOffsetGiftDay() : -1;
        presenter.setSignData(signState, signModels);
        // The grid has seven columns. Vertical scrolling is turned off so that only the enclosing
        // scroll view scrolls.
        GridLayoutManager manager = new GridLayoutManager(this, 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        cycleList.setLayoutManager(manager);
        // A new adapter is built on each load from the current list, state, membership and reward
        // multiple.
        adapter = new CheckInAdapter(signModels, signState);
        adapter.setMember(isMember);
        adapter.setMultiple(memberRelation.getMultiple());
        cycleList.setAdapter(adapter);
        haveSignTimes = signResult.getHavesignTimes();
        noticeText.setText(String.valueOf(haveSignTimes));

        // This must run after offsetGiftDay is set above, because the signed state reads that
        // value.
        updateButtonState(signState);
        operatingBit = signResult.getDailyOperatingBit();
        List<DailyOperation> opBit = signResult.getContents();
        if (opBit != null) {
            int size = opBit.size();
        }
        // The banner area is set up only when at least one banner frame is already visible.
        if (firstBanner.getVisibility() == View.VISIBLE ||
                secondBanner.getVisibility() == View.VISIBLE ||
                thirdBanner.getVisibility() == View.VISIBLE) {
            showBannerLayout();
        }
    }

    /**
     * Rebuilds bannerRoot with one image per non-null operation. A null or empty list returns
     * early and leaves the existing children in place.
     */
    private void showOperations(List<DailyOperation> opBit) {
        if (opBit == null || opBit.isEmpty())
            return;

        if (bannerRoot.getChildCount() > 0) {
            bannerRoot.removeAllViews();
        }
        for (DailyOperation op : opBit) {
            if (op != null) {
                bannerRoot.addView(createOperationView(op));
            }
        }
    }

    private View createOperationView(final DailyOperation op) {
        ImageView opImage = new ImageView(this);
        // The image is full width (-1 is MATCH_PARENT) and 80dp tall, with an 8dp top margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,
                CommonUtils.dpToPx(80));
        layoutParams.topMargin = CommonUtils.dpToPx(8);
        opImage.setLayoutParams(layoutParams);
        // A local placeholder is shown until Glide loads the remote image.
        opImage.setImageResource(R.drawable.default_operation);
        Glide.with(this)
                .load(op.getImgUrl())
                .fitCenter()
                .transform(RoundedCornersTransformation.createDefault())
                .into(opImage);
        opImage.setOnClickListener(view -> onOperationClick(op, view));
        return opImage;
    }

    private void onOperationClick(DailyOperation op, View v) {
        String opUrl = op.getLinkUrl();
        if (!TextUtils.isEmpty(opUrl)) {
            // Book-detail links, by either the tadu scheme or the router path, log their own
            // event. Every non-empty link is then routed the same way, and an empty link does
            // nothing.
            if (opUrl.startsWith("tadu:bookinfo") ||
                    opUrl.startsWith(RouterPaths.buildRouterUrl("/activity/book_details"))) {
                EventTracker.trackEvent("qianDao_bookdetail");
            } else {
                EventTracker.trackEvent("qianDao_click");
            }
            UrlRouter.routeUrl(opUrl, this);
        }
    }

    /**
     * State 0 styles the button as available. State 1 hands off to showDaysUntilGift. Any other
     * value leaves the button untouched.
     */
    private void updateButtonState(int signState) {
        switch (signState) {
            case STATE_SIGN_AVAILABLE:
                checkButton.setBackgroundResource(R.drawable.check_in_button_bg_on);
                checkButton.setText("签到有礼");
                checkButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case STATE_SIGNED:
                showDaysUntilGift();
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * 显示距离下次礼包还需签到的天数
     */
    private void showDaysUntilGift() {
        // The signed state needs an offset from the server. -1 means none came back, and it is
        // logged rather than shown as a label. An offset of 3 shows "再签3天有礼".
        if (-1 == offsetGiftDay) {
            Logger.error("tadu-wenxue", new RuntimeException("看看服务器是这个数据是否返回正确，正常情况下会返回一个>=0的天数"));
            return;
        }
        checkButton.setBackgroundResource(R.drawable.check_in_button_bg_off);
        String count = "再签" + offsetGiftDay + "天有礼";
        checkButton.setText(count);
        checkButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * -1 means no state has been received, so a network toast is shown. Only state 0 sends a
     * request. A signed state or any other value ignores the tap.
     */
    private void onCheckInClick() {
        switch (signState) {
            case -1:        //没有获取到签到信息时
                CommonUtils.showToast(R.string.network_exception, false);
                break;
            case STATE_SIGN_AVAILABLE:
                EventTracker.reportEvent("Signin-signin");
                requestSignIn();
                break;
            case STATE_SIGNED:
            default:
                break;
        }
    }

    /**
     * The order matters. The presenter updates the first day model, and only then does the adapter
     * read that model's gift icon state. signState and offsetGiftDay are set before
     * updateButtonState so that the button shows the new days-until-gift label.
     */
    private void onSignSuccess(DailySignDialogModel dialogModel) {
        presenter.updateSignedDay(signModels.get(0));
        adapter.updateGiftIconState(signModels.get(0).getGiftIconState());
        signState = STATE_SIGNED;
        offsetGiftDay = dialogModel.getOffsetGiftDay();
        updateButtonState(signState);
        noticeText.setText(String.valueOf(dialogModel.getHavesignTimes()));
        presenter.showSignDialog(dialogModel);

        // 签到成功，直接隐藏书架上的按钮
        SP.INSTANCE.setValue("latest_check_in_time_b_u_", CommonUtils.getCurrentTime());
        EventBus.getDefault().post("gone_check_in_btn_of_bookshelf");
    }

    private void requestSignIn() {
        String chooseDate = CommonUtils.getTodayDate();

        // Unlike the load, this request's schedulers also take this activity and the loading
        // string.
        ApiClient.getInstance()
                .create(CheckInService.class)
                .signIn(chooseDate)
                .compose(RxSchedulers.applySchedulersWithLoading(this, getResources().getString(R.string.loading)))
                .subscribe(new ApiSubscriber(this) {

                    @Override
                    protected void onSuccess(Object data) {
                        DailySignDialogModel model = (DailySignDialogModel) data;
                        handleSignDialog(model);
                    }

                    @Override
                    public void onError(Throwable e, String result, int code, Object data) {
                        DailySignDialogModel dialogModel = (DailySignDialogModel) data;
                        handleSignError(e, result, code, dialogModel);
                    }

                    protected void handleSignDialog(DailySignDialogModel model) {
                        // A null body on success does nothing, so the page stays in its unsigned
                        // state.
                        if (model != null) {
                            onSignSuccess(model);
                        }
                    }

                    public void handleSignError(Throwable throwable, String result, int code, DailySignDialogModel dialogModel) {
                        // A non-null body means the server answered. Code 203 opens
                        // LoginTipActivity, and any other code shows the server's message. A null
                        // body gives a timeout toast for SocketTimeoutException and the generic
                        // network toast for everything else.
                        if (dialogModel != null) {
                            if (code != 203) {
                                CommonUtils.showToast(result, false);
                            } else {
                                Intent loginIntent = new Intent(CheckInActivity.this, LoginTipActivity.class);
                                startActivity(loginIntent);
                            }
                        } else {
                            if (throwable instanceof SocketTimeoutException) {
                                CommonUtils.showToast("连接超时，请稍后重试！", false);
                            } else {
                                CommonUtils.showToast(R.string.network_exception, false);
                            }
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish. Sources 1 and 2 choose different
        // hide animations, and any other value sets no override here.
        if (fromSource == 1) {
            overridePendingTransition(0, R.anim.anim_checkin_activity_hide_uselayout);
        } else if (fromSource == 2) {
            overridePendingTransition(0, R.anim.anim_checkin_activity_hide);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a refresh() after destruction does not reload. The ad view is also
        // removed from adRoot.
        viewReady = false;
        if (adRoot != null) {
            adRoot.removeAllViews();
        }
    }

    private void initEmpty() {

    }
}

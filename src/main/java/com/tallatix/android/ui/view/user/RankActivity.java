/*
 * Shows the user's nickname, levels, prestige and avatar. Cached user info is drawn first, then
 * the latest info is fetched, written back to the cache and drawn again. mUserInfo records whether
 * anything has been drawn; the loading and error states of the status view appear only while it is
 * null. Retry from the error state, or a refresh, repeats the fetch.
 */
package com.tallatix.android.ui.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.UserSpaceApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TDStatusView;

/**
 * 我的等级：成长等级、会员等级与声望。先显示缓存的用户信息，再向服务器取最新的并写回缓存
 */
@Route(path = "/activity/ranking_list")
public class RankActivity extends BaseActivity implements TDStatusView.OnStatusClickListener {

    private TDStatusView mStatusView;
    private ImageView mAvatar;
    private TextView mNickname;
    private TextView mLevel;
    private TextView mVipLevel;
    private TextView mPrestige;
    private View mPrestigeButton;
    private UserInfoModel mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        mStatusView = findViewById(R.id.rank_status);
        mAvatar = findViewById(R.id.rank_avatar);
        mNickname = findViewById(R.id.rank_nickname);
        mLevel = findViewById(R.id.rank_level);
        mVipLevel = findViewById(R.id.rank_vip_level);
        mPrestige = findViewById(R.id.rank_prestige);
        mPrestigeButton = findViewById(R.id.rank_prestige_button);
        mPrestigeButton.setOnClickListener(this);
        mStatusView.setOnStatusClickListener(this);

        // Drawing the cache first means the page has content even when the request fails.
        UserInfoModel cached = CacheUtil.readObject(StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG, UserInfoModel.class);
        if (cached != null) {
            bind(cached);
        }
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Status 48 is shown only when nothing is displayed yet, so cached content is not covered
        // while the fetch runs.
        if (mUserInfo == null) {
            mStatusView.setStatus(48);
        }
        ApiClient.getInstance().create(UserSpaceApi.class).getUserSpaceFirst()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<UserInfoModel>(this) {
                    @Override
                    protected void onSuccess(UserInfoModel data) {
                        if (data == null) {
                            onLoadFailed();
                            return;
                        }
                        // The fresh data replaces the cache before it is drawn.
                        CacheUtil.saveObject(data, StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG);
                        bind(data);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, UserInfoModel data) {
                        // The base class's error handling runs before this page's own failure
                        // handling.
                        super.onError(e, message, code, data);
                        onLoadFailed();
                    }
                });
    }

    private void onLoadFailed() {
        if (mUserInfo == null) {
            // Status 32 is the state that onStatusClick retries. It is shown only when nothing was
            // ever drawn, so a failed refresh keeps the cached or earlier data on screen.
            mStatusView.setStatus(32);
        }
    }

    private void bind(UserInfoModel userInfo) {
        mUserInfo = userInfo;
        // Status 8 is set each time data is bound.
        mStatusView.setStatus(8);
        // A visitor gets the visitor nickname instead of the account nickname.
        mNickname.setText(userInfo.isLogin() ? userInfo.getNickName() : userInfo.getVisitorNickName());
        mLevel.setText(userInfo.getGrowUpLevString());
        if (userInfo.isVip()) {
            mVipLevel.setVisibility(View.VISIBLE);
            mVipLevel.setText(userInfo.getVipLevelString());
        } else {
            mVipLevel.setVisibility(View.GONE);
        }
        String prestige = userInfo.getRemainPrestige();
        // A missing prestige value is shown as "0".
        mPrestige.setText(getString(R.string.rank_prestige, TextUtils.isEmpty(prestige) ? "0" : prestige));
        // The prestige button appears only when there is a prestige URL; onClickNoCombo checks the
        // same URL again before opening it.
        mPrestigeButton.setVisibility(TextUtils.isEmpty(userInfo.getUserPrestigeUrl()) ? View.GONE : View.VISIBLE);
        Glide.with(this)
                .load(userInfo.getUserImage())
                .dontAnimate()
                .placeholder(R.drawable.user_space_unlogin_icon)
                .into(mAvatar);
    }

    @Override
    public void onClickNoCombo(View v) {
        if (v.getId() == R.id.rank_prestige_button && mUserInfo != null
                && !TextUtils.isEmpty(mUserInfo.getUserPrestigeUrl())) {
            openBrowser(mUserInfo.getUserPrestigeUrl());
        }
    }

    @Override
    public void onStatusClick(int status, boolean isButtonClick) {
        // Only taps on the status-32 state trigger a new request.
        if (status == 32) {
            loadUserInfo();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        loadUserInfo();
    }
}

/*
 * Shows a gate screen in one of two modes, bind phone or log in. updateMode picks the mode from
 * cached user info and runs again on every resume, so a login or bind done elsewhere updates the
 * text. The main button opens BoundPhoneActivity or LoginActivity according to the mode, and the
 * third-party buttons start those logins directly. The activity listens on the default EventBus
 * between onCreate and onDestroy and closes on either of two close strings.
 */
package com.tallatix.android.ui.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.ui.view.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录/绑定提示页：需要登录（或绑定手机）才能继续的操作转到这里。
 * 已登录但未绑定手机时提示绑定，否则提示登录（手机号或第三方账号）。
 * 登录或绑定成功后（event_close_bound_tip_activity）关闭
 */
@Route(path = "/activity/login_tip")
public class LoginTipActivity extends BaseActivity {

    private TextView mTipText;
    private TextView mActionButton;
    private View mThirdLayout;
    /**
     * Set only by updateMode and read by the click handler, so the action button follows the mode
     * last shown.
     */
    private boolean mBindMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_tip);
        EventBus.getDefault().register(this);

        mTipText = findViewById(R.id.login_tip_text);
        mActionButton = findViewById(R.id.login_tip_action);
        mThirdLayout = findViewById(R.id.login_tip_third_layout);
        mActionButton.setOnClickListener(this);
        findViewById(R.id.login_tip_close).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_sina).setOnClickListener(this);
        updateMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running updateMode again here means returning from the login or bind screen picks up the
        // newly cached state.
        updateMode();
    }

    /**
     * 登录状态取自缓存的用户信息（与路由拦截一致）；没有缓存时按未登录处理
     */
    private void updateMode() {
        UserInfoModel userInfo = CacheUtil.readObject(StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG, UserInfoModel.class);
        // Cached info wins when present; otherwise the data manager decides login, but bind mode
        // also needs cached info, so in that case the login prompt is shown.
        boolean login = userInfo != null ? userInfo.isLogin() : ApplicationData.instance.getDataManager().isLogin();
        // Example: logged in and cached as not bound gives bind mode; logged out, bound, or
        // nothing cached gives the login prompt.
        mBindMode = login && userInfo != null && !userInfo.isBind();
        if (mBindMode) {
            mTipText.setText(R.string.login_tip_bind_message);
            mActionButton.setText(R.string.login_tip_bind_button);
            // Third-party login buttons show only in login mode.
            mThirdLayout.setVisibility(View.GONE);
        } else {
            mTipText.setText(R.string.login_tip_message);
            mActionButton.setText(R.string.login_tip_login_button);
            mThirdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.login_tip_action:
                // The target follows mBindMode as last set by updateMode.
                startActivity(new Intent(this, mBindMode ? BoundPhoneActivity.class : LoginActivity.class));
                break;
            case R.id.login_tip_close:
                finish();
                break;
            case R.id.login_wechat:
                DialogHelper.loginWithWechat(this, "login");
                break;
            case R.id.login_qq:
                DialogHelper.loginWithQQ(this, "login");
                break;
            case R.id.login_sina:
                DialogHelper.loginWithWeibo(this, "login");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Either close string finishes the screen; any other string on the bus is ignored.
        if (TextUtils.equals("event_close_bound_tip_activity", event)
                || TextUtils.equals("event_close_bound_activity", event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Hosts the login screen, with one fragment container and three third-party login buttons that
 * DialogHelper handles. The container starts with either one-tap phone login or the account login
 * fragment. The fast login fragment reports failure through onFallback, which swaps in
 * LoginFragment. The activity registers on the default EventBus in onCreate and unregisters in
 * onDestroy, and it finishes when another screen posts the login-close string.
 */
package com.tallatix.android.ui.view.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.ui.view.account.login.FastLoginFragment;
import com.tallatix.android.ui.view.account.login.LoginFallbackCallback;
import com.tallatix.android.ui.view.account.login.LoginFragment;
import com.tallatix.android.ui.view.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面：先尝试本机号码一键登录，失败或用户切换时换成账号密码/验证码登录；
 * 下方为第三方（微信、QQ、微博）登录。登录成功后由各登录方式自行关闭本页
 */
@Route(path = "/activity/login")
public class LoginActivity extends BaseActivity implements LoginFallbackCallback {

    /**
     * 为 false 时直接显示账号登录，不尝试一键登录
     */
    public static final String EXTRA_FAST_LOGIN = "fast_login";

    /**
     * The tags let a recreated activity tell which fragment was restored.
     */
    private static final String TAG_FAST = "fast_login";
    private static final String TAG_NORMAL = "normal_login";

    /**
     * Set whenever LoginFragment is shown, whether from onCreate, restore or onFallback.
     */
    private boolean mFallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);

        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_sina).setOnClickListener(this);

        if (savedInstanceState == null) {
            // A missing intent or a missing extra defaults to trying fast login; only an explicit
            // false skips it.
            boolean tryFast = getIntent() == null || getIntent().getBooleanExtra(EXTRA_FAST_LOGIN, true);
            if (tryFast) {
                showFragment(FastLoginFragment.newInstance(FastLoginFragment.MODE_LOGIN), TAG_FAST);
            } else {
                mFallback = true;
                showFragment(new LoginFragment(), TAG_NORMAL);
            }
        } else {
            // After recreation the fragment manager restores the shown fragment, so no fragment is
            // added again and the flag is rebuilt from whether the normal-login tag is present.
            mFallback = getSupportFragmentManager().findFragmentByTag(TAG_NORMAL) != null;
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        // replace keeps a single fragment in the container; commitAllowingStateLoss lets
        // onFallback swap even after state has been saved, and such a swap may not survive a
        // restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_fragment_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * 一键登录不可用、失败或用户要换号时调用，可能来自非主线程，只切换一次
     */
    @Override
    public void onFallback() {
        // The check and set of mFallback both happen inside this posted runnable on the UI thread,
        // so repeated callbacks see the flag already set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFallback || isFinishing()) {
                    return;
                }
                mFallback = true;
                showFragment(new LoginFragment(), TAG_NORMAL);
            }
        });
    }

    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.login_wechat:
                // Each third-party button logs its own analytics event before DialogHelper starts
                // that login with the "login" source.
                EventTracker.onEvent("login_wechat");
                DialogHelper.loginWithWechat(this, "login");
                break;
            case R.id.login_qq:
                EventTracker.onEvent("login_QQ");
                DialogHelper.loginWithQQ(this, "login");
                break;
            case R.id.login_sina:
                EventTracker.onEvent("login_microblog");
                DialogHelper.loginWithWeibo(this, "login");
                break;
            default:
                break;
        }
    }

    /**
     * Receives any String posted on the default bus; only the exact login-close string finishes
     * the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // 注册或其他页面完成登录后关闭
        if (TextUtils.equals("event_login_closs", event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Binds a phone number to the logged-in account. A fresh start shows FastLoginFragment in bind
 * mode. onFallback, called through LoginFallbackCallback or on restore, swaps that fragment for a
 * phone-and-code form. The form sends codes through SmsCodeSender and submits through
 * BuyBookHelper.loginWithCode, then acts on the response status. The TextWatcher callbacks and the
 * sender both call updateButtons to keep the send and submit buttons in step with the input.
 * EventBus registration happens in onCreate and is undone in onDestroy.
 */
package com.tallatix.android.ui.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PhoneNumberUtils;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.RegisterLoginInfo;
import com.tallatix.android.model.ResponseInfo;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.ui.view.account.login.FastLoginFragment;
import com.tallatix.android.ui.view.account.login.LoginFallbackCallback;
import com.tallatix.android.ui.view.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定手机号：先尝试本机号码一键绑定，不可用时用短信验证码绑定。
 * 需要已登录；未登录时转到登录页
 */
@Route(path = "/activity/bound_account", extras = 2)
public class BoundPhoneActivity extends BaseActivity implements LoginFallbackCallback, TextWatcher {

    /**
     * 短信验证码的用途：绑定手机（登录用 "4"）
     */
    public static final String CODE_TYPE_BIND = "2";

    private View mFastContainer;
    private View mFormLayout;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mSendCodeButton;
    private TextView mSubmitButton;

    private SmsCodeSender mCodeSender;
    private boolean mFallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not logged in is sent to the login screen and the activity finishes before
        // setContentView. None of the fields below get set, which is why onDestroy checks for
        // null.
        if (!ApplicationData.instance.getDataManager().isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_bound_phone);
        EventBus.getDefault().register(this);

        mFastContainer = findViewById(R.id.bound_fast_container);
        mFormLayout = findViewById(R.id.bound_phone_form_layout);
        mPhoneEdit = findViewById(R.id.bound_phone_edit);
        mCodeEdit = findViewById(R.id.bound_code_edit);
        mSendCodeButton = findViewById(R.id.bound_send_code);
        mSubmitButton = findViewById(R.id.bound_submit);
        // updateButtons is passed in so the sender can refresh both buttons when its own state
        // changes.
        mCodeSender = new SmsCodeSender(this, mSendCodeButton, CODE_TYPE_BIND, this::updateButtons);

        mSendCodeButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mPhoneEdit.addTextChangedListener(this);
        mCodeEdit.addTextChangedListener(this);
        // Sets the starting enabled state. With both fields empty, submit starts disabled.
        updateButtons();

        // Only a fresh start adds the fragment. On restore the form is shown directly instead of
        // the one-tap view.
        if (savedInstanceState == null) {
            mFormLayout.setVisibility(View.GONE);
            mFastContainer.setVisibility(View.VISIBLE);
            // commitAllowingStateLoss lets the transaction go through even if the activity's state
            // has already been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.bound_fast_container, FastLoginFragment.newInstance(FastLoginFragment.MODE_BIND))
                    .commitAllowingStateLoss();
        } else {
            onFallback();
        }
    }

    /**
     * 一键绑定不可用或用户要换号时改为短信验证码绑定，可能来自非主线程
     */
    @Override
    public void onFallback() {
        // Posted to the UI thread because the views can only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mFallback makes the switch happen only once. A finishing activity is left as it
                // is.
                if (mFallback || isFinishing()) {
                    return;
                }
                mFallback = true;
                mFastContainer.setVisibility(View.GONE);
                mFormLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.bound_send_code:
                sendCode();
                break;
            case R.id.bound_submit:
                // The first submit passes true, so a number that is already in use can be
                // confirmed with the user first.
                bindPhone(true);
                break;
            default:
                break;
        }
    }

    private String getPhone() {
        return mPhoneEdit.getText().toString().trim();
    }

    private String getCode() {
        return mCodeEdit.getText().toString().trim();
    }

    private void sendCode() {
        UserInfo user = ApplicationData.instance.getDataManager().getUserInfo();
        // The username is null when no user info is stored, and it is passed on as null.
        mCodeSender.send(getPhone(), user != null ? user.getUsername() : null);
    }

    /**
     * showMask 为 true 时，若号码已属于另一个账号，服务器先返回 171 让用户确认
     */
    private void bindPhone(boolean showMask) {
        String phone = getPhone();
        String code = getCode();
        // The phone is checked before the code, so when both are wrong only the phone message
        // shows.
        if (!PhoneNumberUtils.isValidPhoneNumber(phone)) {
            CommonUtils.showToast("请输入正确的手机号", false);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast("请输入验证码", false);
            return;
        }
        UserInfo user = ApplicationData.instance.getDataManager().getUserInfo();
        String nickName = user != null ? user.getNickname() : null;
        // showMask is sent as the text "true" or "false".
        new BuyBookHelper().loginWithCode(this, phone, code, nickName, CODE_TYPE_BIND, String.valueOf(showMask), new LogoutCallback() {
            @Override
            public void onResult(Object o) {
                RegisterLoginInfo info = (RegisterLoginInfo) o;
                // A missing result or response returns without showing any message.
                if (info == null || info.getResponseInfo() == null) {
                    return;
                }
                ResponseInfo response = info.getResponseInfo();
                switch (response.getStatus()) {
                    case 100:
                        CommonUtils.showToast("绑定成功", true);
                        // Three string events go out for other screens to act on, and then the
                        // activity finishes.
                        EventBus.getDefault().post("event_close_bound_tip_activity");
                        EventBus.getDefault().post("event_bind_login_refresh");
                        EventBus.getDefault().post("event_update_refresh_pensoncenter");
                        finish();
                        break;
                    case 164:
                        CommonUtils.showToast("验证码错误，请重试", false);
                        break;
                    case 171:
                        DialogHelper.showMessageDialog(BoundPhoneActivity.this, response.getMessage(), new CallBackInterface() {
                            @Override
                            public Object callBack(Object confirmed) {
                                if (Boolean.TRUE.equals(confirmed)) {
                                    // On confirmation, the same phone and code are resent with
                                    // showMask set to false. Declining leaves the form unchanged.
                                    bindPhone(false);
                                }
                                return null;
                            }
                        });
                        break;
                    default:
                        // Any other status shows the server's message.
                        CommonUtils.showToast(response.getMessage(), false);
                        break;
                }
            }
        });
    }

    private void updateButtons() {
        String phone = getPhone();
        mCodeSender.updateButton(phone);
        // Submit needs exactly 11 characters in the phone field and a non-empty code, so a
        // 10-character entry keeps it disabled. Full validation still happens in bindPhone.
        mSubmitButton.setEnabled(phone.length() == 11 && getCode().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for both fields, because the activity watches each of them.
        updateButtons();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // 一键绑定成功时 FastLoginFragment 会发出此事件
        if (TextUtils.equals("event_close_bound_activity", event)) {
            // Closes this screen when the event named in the comment above arrives.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for a logged-out user.
        if (mCodeSender != null) {
            mCodeSender.cancel();
        }
        // isRegistered covers the same early return, where register was never called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

/*
 * Resets a forgotten password using a phone number, an SMS code and a new password. An
 * SmsCodeSender owns the send-code button and its countdown. updateButtons runs on every text
 * change and again when the countdown ends, so the enabled state of both buttons stays in step.
 * Submit validates locally, reusing ChangePasswordActivity's password rule, then posts through
 * ResetPasswordService and closes on success; onDestroy cancels the sender's timer.
 */
package com.tallatix.android.ui.view.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PhoneNumberUtils;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.BaseResponse;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.ui.view.base.BaseActivity;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 找回密码：用绑定的手机号接收验证码，再设置新密码
 */
@Route(path = "/activity/find_password")
public class FindPasswordActivity extends BaseActivity implements TextWatcher {

    /**
     * 短信验证码的用途：找回密码（登录用 "4"）
     */
    public static final String CODE_TYPE_FIND_PASSWORD = "3";

    /**
     * 重置密码接口，form 字段 phone、code、password
     */
    interface ResetPasswordService {
        @FormUrlEncoded
        @POST("/ci/login/resetPassword")
        Observable<BaseResponse<Object>> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);
    }

    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private EditText mPasswordEdit;
    private TextView mSendCodeButton;
    private TextView mSubmitButton;
    /**
     * Created in onCreate with updateButtons as its finish callback, so the send button is
     * re-evaluated by phone length once the countdown ends.
     */
    private SmsCodeSender mCodeSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        mPhoneEdit = findViewById(R.id.find_password_phone);
        mCodeEdit = findViewById(R.id.find_password_code);
        mPasswordEdit = findViewById(R.id.find_password_new);
        mSendCodeButton = findViewById(R.id.find_password_send_code);
        mSubmitButton = findViewById(R.id.find_password_submit);
        mCodeSender = new SmsCodeSender(this, mSendCodeButton, CODE_TYPE_FIND_PASSWORD, this::updateButtons);
        mPhoneEdit.addTextChangedListener(this);
        mCodeEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        mSendCodeButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        // Sets the starting state for empty fields: both buttons end up disabled because the phone
        // is not 11 characters.
        updateButtons();
    }

    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.find_password_send_code:
                sendCode();
                break;
            case R.id.find_password_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Trimmed phone text, shared by sendCode, submit and updateButtons so all three judge the same
     * value.
     */
    private String getPhone() {
        return mPhoneEdit.getText().toString().trim();
    }

    private void sendCode() {
        // No user name is passed for this code type; SmsCodeSender validates the phone and starts
        // the countdown only on a successful reply.
        mCodeSender.send(getPhone(), null);
    }

    private void submit() {
        String phone = getPhone();
        String code = mCodeEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString().trim();
        // The submit button enables at 11 characters, but PhoneNumberUtils still checks the format
        // before anything is sent.
        if (!PhoneNumberUtils.isValidPhoneNumber(phone)) {
            CommonUtils.showToast("请输入正确的手机号", false);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast("请输入验证码", false);
            return;
        }
        // Same 6 to 20 character rule and toast text as ChangePasswordActivity, taken from its
        // constants.
        if (!ChangePasswordActivity.isValidPassword(password)) {
            CommonUtils.showToast("新密码须为" + ChangePasswordActivity.MIN_PASSWORD_LENGTH + "-"
                    + ChangePasswordActivity.MAX_PASSWORD_LENGTH + "位", false);
            return;
        }
        ApiClient.getInstance().create(ResetPasswordService.class)
                .resetPassword(phone, code, password)
                .compose(RxSchedulers.<BaseResponse<Object>>applySchedulersWithLoading(this, "正在提交..."))
                .subscribe(new ApiSubscriber<Object>(this) {
                    @Override
                    public void onSuccess(Object data, String message) {
                        // Long toast, then finish; failures are handled by ApiSubscriber.
                        CommonUtils.showToast("密码已重置，请使用新密码登录", true);
                        finish();
                    }
                });
    }

    private void updateButtons() {
        String phone = getPhone();
        // The sender ignores this while its countdown runs, so typing cannot re-enable the code
        // button early.
        mCodeSender.updateButton(phone);
        // Example: an 11-character phone plus any code and password text enables submit; at 10
        // characters it stays disabled whatever the other fields hold.
        mSubmitButton.setEnabled(phone.length() == 11 && mCodeEdit.length() > 0 && mPasswordEdit.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateButtons();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onDestroy() {
        // Cancelling before destruction stops the timer from writing into the button and running
        // updateButtons after the screen is gone.
        mCodeSender.cancel();
        super.onDestroy();
    }
}

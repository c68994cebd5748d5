/*
 * Lets a signed-in user change the password. All three text fields share one TextWatcher, which
 * enables submit only when every field holds text. A submit click runs local checks and then posts
 * the old and new password through a Retrofit service that ApiClient builds. The request runs
 * through RxSchedulers with a loading message, and ApiSubscriber hands the success message to
 * onPasswordChanged. That method reads the cached user info to choose between a bind-phone dialog
 * and a toast followed by finish.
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
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.ChangePasswordInfo;
import com.tallatix.android.model.ResponseInfo;
import com.tallatix.android.model.json.UserInfoModel;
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
 * 修改密码：原密码 + 新密码（两次输入一致）。修改成功后，未绑定手机的账号提示去绑定
 */
@Route(path = "/activity/reset_password", extras = 2)
public class ChangePasswordActivity extends BaseActivity implements TextWatcher {

    /**
     * Inclusive bounds checked by isValidPassword; FindPasswordActivity reuses both, so changing
     * them changes the rule and the toast text on both screens.
     */
    static final int MIN_PASSWORD_LENGTH = 6;
    static final int MAX_PASSWORD_LENGTH = 20;

    /**
     * 修改密码接口，form 字段 oldPassword、newPassword
     */
    interface ChangePasswordService {
        /**
         * ApiClient instantiates this service anew on each submit; only the two form fields below
         * are sent.
         */
        @FormUrlEncoded
        @POST("/ci/login/changePassword")
        Observable<BaseResponse<Object>> changePassword(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);
    }

    private EditText mOldPasswordEdit;
    private EditText mNewPasswordEdit;
    private EditText mConfirmPasswordEdit;
    private TextView mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mOldPasswordEdit = findViewById(R.id.change_password_old);
        mNewPasswordEdit = findViewById(R.id.change_password_new);
        mConfirmPasswordEdit = findViewById(R.id.change_password_confirm);
        mSubmitButton = findViewById(R.id.change_password_submit);
        mOldPasswordEdit.addTextChangedListener(this);
        mNewPasswordEdit.addTextChangedListener(this);
        mConfirmPasswordEdit.addTextChangedListener(this);
        mSubmitButton.setOnClickListener(this);
        // Starts disabled because the fields are empty; onTextChanged re-enables it once all three
        // fields hold text.
        mSubmitButton.setEnabled(false);
    }

    @Override
    public void onClickNoCombo(View v) {
        if (v.getId() == R.id.change_password_submit) {
            submit();
        }
    }

    /**
     * 本地检查长度与两次输入，通过后才请求服务器
     */
    private void submit() {
        // All three values are trimmed, so spaces at either end are never sent and a field of only
        // spaces counts as empty; the checks run in order, and the first failure shows its toast
        // and stops.
        final String oldPassword = mOldPasswordEdit.getText().toString().trim();
        final String newPassword = mNewPasswordEdit.getText().toString().trim();
        String confirm = mConfirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            CommonUtils.showToast("请输入原密码", false);
            return;
        }
        // Example: a trimmed new password of 5 characters fails, 6 or 20 pass, 21 fails.
        if (!isValidPassword(newPassword)) {
            CommonUtils.showToast("新密码须为" + MIN_PASSWORD_LENGTH + "-" + MAX_PASSWORD_LENGTH + "位", false);
            return;
        }
        if (!TextUtils.equals(newPassword, confirm)) {
            CommonUtils.showToast("两次输入的新密码不一致", false);
            return;
        }
        // Compared after trimming, so "abc123 " and "abc123" count as the same password and are
        // rejected.
        if (TextUtils.equals(oldPassword, newPassword)) {
            CommonUtils.showToast("新密码不能与原密码相同", false);
            return;
        }
        // Reached only when every local check passed; failures are left to ApiSubscriber, so only
        // onSuccess is overridden here.
        ApiClient.getInstance().create(ChangePasswordService.class)
                .changePassword(oldPassword, newPassword)
                .compose(RxSchedulers.<BaseResponse<Object>>applySchedulersWithLoading(this, "正在提交..."))
                .subscribe(new ApiSubscriber<Object>(this) {
                    @Override
                    public void onSuccess(Object data, String message) {
                        onPasswordChanged(message);
                    }
                });
    }

    /**
     * Null-safe length check against both inclusive bounds; static and package-visible so
     * FindPasswordActivity can share it.
     */
    static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH && password.length() <= MAX_PASSWORD_LENGTH;
    }

    private void onPasswordChanged(String message) {
        // The cached user info decides what follows; when nothing is cached the else branch runs,
        // so the user sees the toast and the screen closes.
        UserInfoModel userInfo = CacheUtil.readObject(StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG, UserInfoModel.class);
        // An account cached as not bound gets a dialog instead of finishing; the ResponseInfo is
        // built locally with status 100 and the server's message, then wrapped in
        // ChangePasswordInfo for DialogHelper.
        if (userInfo != null && !userInfo.isBind()) {
            ResponseInfo responseInfo = new ResponseInfo();
            responseInfo.setStatus(100);
            responseInfo.setMessage(message);
            ChangePasswordInfo info = new ChangePasswordInfo();
            info.setResponseInfo(responseInfo);
            DialogHelper.showPasswordResetSuccess(this, info);
        } else {
            CommonUtils.showToast("密码修改成功", false);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputed on any change because all three fields share this watcher; it checks only
        // that each field holds text and leaves the length rules to submit.
        mSubmitButton.setEnabled(mOldPasswordEdit.length() > 0 && mNewPasswordEdit.length() > 0 && mConfirmPasswordEdit.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

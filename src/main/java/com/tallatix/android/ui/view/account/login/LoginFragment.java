/*
 * Login screen with two forms: SMS verification code and username/password. One login button
 * submits whichever form is visible. Text watchers enable the login and send-code buttons from the
 * field contents, focus changes recolor each field's underline, and the mode link swaps the
 * visible layout. Sending a code starts a countdown: a Timer task decrements countdownSeconds and
 * posts messages to the handler, which updates the send button. Both login paths go through
 * BuyBookHelper, branch on the status in RegisterLoginInfo and run the same post-login steps on
 * success. onDestroyView stops the timer, drops pending messages and dismisses the tip dialog.
 */
package com.tallatix.android.ui.view.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PhoneNumberUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.RegisterLoginInfo;
import com.tallatix.android.model.ResponseInfo;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.ui.theme.dialog.TipDialog;
import com.tallatix.android.ui.theme.button.TDButton;
import com.tallatix.android.ui.view.account.FindPasswordActivity;
import com.tallatix.android.ui.view.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录页面
 */

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    //页面组件
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageButton passwordVisibleButton;
    private TextView forgetPasswordText;
    private TDButton loginButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TDButton sendCodeButton;
    private View usernameLine;
    private View passwordLine;
    private View phoneLine;
    private View codeLine;
    private TextView changeModeText;
    private RelativeLayout passwordLoginLayout;
    private LinearLayout phoneLoginLayout;

    //用户信息
    private UserInfo userInfo;
    /**
     * Last login result, overwritten by each login callback before its status is read.
     */
    private RegisterLoginInfo loginInfo;

    //状态
    private boolean isPhoneMode = true;
    /**
     * Counts status-168 replies for the fragment's lifetime and is never reset, so from the fourth
     * such reply on, every one also offers password recovery.
     */
    private int wrongPasswordCount = 0;
    private TipDialog tipDialog;
    private Timer countdownTimer;
    /**
     * Seconds left; 60 means no countdown is running. phoneWatcher tests for exactly 60, and the
     * done message puts it back to 60.
     */
    private int countdownSeconds = 60;
    /**
     * Message codes shared by the timer task and the handler; they are constant expressions, so
     * they can serve as case labels.
     */
    private final int countdownTickMsg = 1001;
    private final int countdownDoneMsg = 1002;

    /**
     * Built with the no-arg constructor, so it uses the looper of the thread that creates the
     * fragment. A tick shows the remaining seconds. A done message cancels the timer, resets the
     * counter and re-enables the button with retry text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case countdownTickMsg:
                    sendCodeButton.setText(countdownSeconds + "s");
                    break;
                case countdownDoneMsg:
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    countdownSeconds = 60;
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText("重新获取");
                    sendCodeButton.invalidate();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_fragment, null);

        initViews();

        return rootView;
    }

    private void initViews() {
        usernameEdit = (EditText) findView(R.id.et_username);
        passwordEdit = (EditText) findView(R.id.et_password);
        usernameLine = findView(R.id.tv_line_username);
        passwordLine = findView(R.id.tv_line_password);
        passwordVisibleButton = (ImageButton) findView(R.id.btn_password_visible);
        forgetPasswordText = (TextView) findView(R.id.tv_forgetpassword);
        loginButton = (TDButton) findView(R.id.btn_login);
        changeModeText = (TextView) findView(R.id.change_login_mode);
        passwordLoginLayout = (RelativeLayout) findView(R.id.login_with_password_layout);

        phoneEdit = (EditText) findView(R.id.et_phonenumber);
        codeEdit = (EditText) findView(R.id.et_verification);
        phoneLine = findView(R.id.tv_line_phonenumber);
        codeLine = findView(R.id.tv_line_verification);
        sendCodeButton = (TDButton) findView(R.id.btn_sendmessage);
        phoneLoginLayout = (LinearLayout) findView(R.id.login_with_phone_layout);

        // The saved user is restored before listeners are attached, so passwordWatcher does not
        // enable login while the phone layout is shown.
        restoreSavedUser();
        bindListeners();
        // Starts in phone mode because isPhoneMode defaults to true; onClick and toggleLoginMode
        // work out the mode from layout visibility rather than from this flag.
        updateLoginModeViews();
    }

    private void bindListeners() {
        passwordVisibleButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        changeModeText.setOnClickListener(this);
        findView(R.id.hiti_text).setOnClickListener(this);

        usernameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        codeEdit.setOnFocusChangeListener(this);

        // Username and password share one watcher, so editing either field rechecks both.
        usernameEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
    }

    private void updateLoginModeViews() {
        if (isPhoneMode) {
            phoneLoginLayout.setVisibility(View.VISIBLE);
            passwordLoginLayout.setVisibility(View.GONE);
            changeModeText.setText("账号密码登录");
        } else {
            passwordLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginLayout.setVisibility(View.GONE);
            changeModeText.setText("验证码登录");
        }
    }

    /**
     * Prefills the password form only when a username is saved and the serial number is empty. The
     * password is shown as plain text with the matching icon, and the cursor is placed at the end.
     * userInfo stays set for the nickname sent by later requests.
     */
    private void restoreSavedUser() {
        userInfo = ApplicationData.instance.getDataManager().getUserInfo();
        if (userInfo == null) return;

        if (!TextUtils.isEmpty(userInfo.getUsername()) && TextUtils.isEmpty(userInfo.getSerialNumber())) {
            usernameEdit.setText(userInfo.getUsername());
            passwordEdit.setText(userInfo.getPassword());
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordVisibleButton.setBackgroundResource(R.drawable.login_pass_visable);
            passwordEdit.setSelection(passwordEdit.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                EventTracker.onEvent("login_login");
                // Password login runs only when the password layout is visible and the phone
                // layout is gone; any other combination sends a code login.
                if (passwordLoginLayout.getVisibility() == View.VISIBLE && phoneLoginLayout.getVisibility() == View.GONE) {
                    loginWithPassword(true);
                } else {
                    loginWithVerifyCode(true);
                }
                break;
            case R.id.btn_password_visible:
                togglePasswordVisible();
                break;
            case R.id.tv_forgetpassword:
                EventTracker.onEvent("login_forget");
                Intent intent = new Intent(getActivity(), FindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.change_login_mode:
                toggleLoginMode();
                break;
            case R.id.btn_sendmessage:
                // Code requests from the button always pass showMask false.
                requestVerifyCode(false);
                break;
            case R.id.hiti_text:
                // Dismisses any earlier tip dialog before showing a new one, so the field holds at
                // most one.
                if (tipDialog != null) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
                tipDialog = new TipDialog(activity);
                tipDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the forms by their current visibility. The login button is disabled because only the
     * watchers turn it back on, at the next edit of the newly shown fields.
     */
    public void toggleLoginMode() {
        if (passwordLoginLayout.getVisibility() == View.VISIBLE && phoneLoginLayout.getVisibility() == View.GONE) {
            passwordLoginLayout.setVisibility(View.GONE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            changeModeText.setText("账号密码登录");
        } else {
            passwordLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginLayout.setVisibility(View.GONE);
            changeModeText.setText("验证码登录");
        }
        loginButton.setEnabled(false);
    }

    public void togglePasswordVisible() {
        // Compares for equality with the bare visible-password variation, the value set in
        // restoreSavedUser and in the else branch; the hidden state combines TYPE_CLASS_TEXT with
        // the password variation. The cursor is moved to the end after each type change.
        if (passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {

            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordVisibleButton.setBackgroundResource(R.drawable.login_pss_invisable);
            passwordEdit.setSelection(passwordEdit.length());
        } else {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordVisibleButton.setBackgroundResource(R.drawable.login_pass_visable);
            EventTracker.onEvent("login_clearly");
            passwordEdit.setSelection(passwordEdit.length());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_username:
                updateUnderline(usernameLine, hasFocus);
                break;
            case R.id.et_password:
                updateUnderline(passwordLine, hasFocus);
                break;
            case R.id.et_phonenumber:
                updateUnderline(phoneLine, hasFocus);
                break;
            case R.id.et_verification:
                updateUnderline(codeLine, hasFocus);
                break;
            default:
                break;
        }
    }

    /**
     * Focused fields get the button style color; unfocused ones return to the default edit-text
     * color.
     */
    public void updateUnderline(View view, boolean focused) {
        if (focused) {
            view.setBackgroundColor(getResources().getColor(R.color.comm_button_style1_default));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.comm_edit_text_color_default));
        }
    }

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enabled only while both trimmed fields are non-empty; for example, a password of "
            // " keeps the button disabled.
            if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())
                    || TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * An invalid trimmed number only shows a toast. In the callback, a null response still starts
     * the countdown and shows a retry toast 2000 ms later. Status 100 starts the countdown, 163
     * opens showGetCodeMaxDialog, and any other status shows the server message.
     */
    private void requestVerifyCode(boolean showMask) {
        String phoneNumber = phoneEdit.getText().toString().trim();
        if (!PhoneNumberUtils.isValidPhoneNumber(phoneNumber)) {
            CommonUtils.showToast("请输入正确的手机号", false);
            return;
        }

        BuyBookHelper buyBookHelper = new BuyBookHelper();
        CallBackInterface callback = new CallBackInterface() {
            @Override
            public Object callBack(Object o) {
                ResponseInfo responseInfo = (ResponseInfo) o;
                if (responseInfo == null) {
                    startCountdown();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast("验证码获取失败，请重试", false);
                        }
                    }, 2000);
                    return null;
                }

                switch (responseInfo.getStatus()) {
                    case 100:
                        startCountdown();
                        break;
                    case 163:
                        showStatusDialog();
                        break;
                    default:
                        CommonUtils.showToast(responseInfo.getMessage(), false);
                        break;
                }
                return null;
            }
        };
        String phone = phoneNumber;
        String nickName = null;
        if (userInfo != null) {
            nickName = userInfo.getUsername();
        }
        // The "4" argument is passed unchanged; the nickname here is the saved username, or null
        // when no user info was loaded.
        buyBookHelper.sendVerifyCode(callback, activity, phone, nickName, "4", showMask);
    }

    /**
     * Disables the button and shows the current seconds at once, before the first tick arrives.
     */
    private void startCountdown() {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setText(countdownSeconds + "s");
        // Cancels an earlier timer so a repeated request does not leave two tasks decrementing
        // countdownSeconds.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        // First run after 100 ms, then every 1000 ms. The counter is decremented before the check.
        // From 60 the ticks show 59s, 58s and so on down to 1s, and the 60th run reaches 0 and
        // sends the done message, about 59.1 s after the start.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                --countdownSeconds;
                if (countdownSeconds > 0) {
                    handler.sendEmptyMessage(countdownTickMsg);
                } else {
                    handler.sendEmptyMessage(countdownDoneMsg);
                }
            }
        }, 100, 1000);
    }

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (phoneEdit.getText().toString().trim() == null) return;
            // While a countdown runs (counter not 60), edits leave the send button as it is.
            // Otherwise the button is enabled only at exactly 11 trimmed characters, a length
            // check separate from the isValidPhoneNumber test in requestVerifyCode.
            if (countdownSeconds != 60) return;
            if (phoneEdit.getText().toString().trim().length() == 11) {
                sendCodeButton.setEnabled(true);
            } else {
                sendCodeButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (phoneEdit.getText().toString().trim() == null) return;
            // Acts only while the phone field holds a valid number, and then enables login at
            // exactly 4 trimmed code characters. With an invalid number, a code edit leaves the
            // button in its last state.
            if (PhoneNumberUtils.isValidPhoneNumber(phoneEdit.getText().toString().trim())) {
                if (codeEdit.getText().toString().trim() == null) {
                    loginButton.setEnabled(false);
                    return;
                }
                if (codeEdit.getText().toString().trim().length() == 4) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void showStatusDialog() {
        DialogHelper.showGetCodeMaxDialog((Activity) activity);
    }

    //登录
    public void loginWithVerifyCode(boolean showMask) {
        // Sends the trimmed phone and code, the saved nickname (not the username used for code
        // requests), the constant "4" and showMask as "true" or "false". Status 100 runs the
        // post-login steps and finishes; 164 shows a fixed wrong-code toast; 167 and unlisted
        // statuses show the server message; 171 asks in a dialog and retries with showMask false.
        String mPhoneNumber = phoneEdit.getText().toString().trim();
        String mPhoneCode = codeEdit.getText().toString().trim();
        String nickName = null;
        if (userInfo != null) {
            nickName = userInfo.getNickname();
        }
        BuyBookHelper mBuyBookHelper = new BuyBookHelper();
        mBuyBookHelper.loginWithCode(activity, mPhoneNumber, mPhoneCode, nickName, "4", "" + showMask, new LogoutCallback() {
            @Override
            public void onResult(Object o) {
                loginInfo = (RegisterLoginInfo) o;
                if (loginInfo == null) return;
                int status = loginInfo.getResponseInfo().getStatus();
                switch (status) {
                    case 100:
                        CommonUtils.showToast("登录成功", true);
                        try {
                            EventBus.getDefault().post("event_close_bound_activity");
                            EventBus.getDefault().post("event_close_bound_tip_activity");
                            if (PreferenceUtils.getInt(PreferenceUtils.getUserKey("readLike"), -1) == -1) {
                                ReadingPreferenceManager.getInstance().saveReadLike(PreferenceUtils.getInt("isReadingPreference", 0));
                            }
                            ApplicationData.instance.getDataManager().setLoginState(true);
                            ActivityStack.getInstance().refreshAll();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        activity.finish();
                        break;
                    case 164:
                        CommonUtils.showToast("验证码错误，请重试", false);
                        break;
                    case 167:
                        CommonUtils.showToast(loginInfo.getResponseInfo().getMessage(), true);
                        break;
                    case 171:
                        DialogHelper.showMessageDialog(activity, loginInfo.getResponseInfo().getMessage(), new CallBackInterface() {
                            @Override
                            public Object callBack(Object o) {
                                boolean b = (boolean) o;
                                if (b) {
                                    loginWithVerifyCode(false);
                                }
                                return null;
                            }
                        });
                        break;
                    default:
                        CommonUtils.showToast(loginInfo.getResponseInfo().getMessage(), false);
                        break;
                }
            }
        });
    }

    //登录
    private void loginWithPassword(boolean showMask) {
        // Trimmed credentials go to loginWithPassword; the callback ignores a null result and
        // otherwise branches on the status as below.
        String userName = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        BuyBookHelper mBuyBookHelper = new BuyBookHelper();
        mBuyBookHelper.loginWithPassword(activity, userName, password, "" + showMask, new LogoutCallback() {
            @Override
            public void onResult(Object o) {
                loginInfo = (RegisterLoginInfo) o;
                if (loginInfo == null)
                    return;
                int status = loginInfo.getResponseInfo().getStatus();
                switch (status) {
                    case 100:
                        CommonUtils.showToast("登录成功", true);
                        try {
                            EventBus.getDefault().post("event_close_bound_activity");
                            EventBus.getDefault().post("event_close_bound_tip_activity");
                            if (PreferenceUtils.getInt(PreferenceUtils.getUserKey("readLike"), -1) == -1) {
                                ReadingPreferenceManager.getInstance().saveReadLike(PreferenceUtils.getInt("isReadingPreference", 0));
                            }
                            ApplicationData.instance.getDataManager().setLoginState(true);
                            ActivityStack.getInstance().refreshAll();
                            // The post-login steps match the other paths, plus one bookshelf event
                            // picked by isFeatureEnabled(1); only password login posts it.
                            if (CommonUtils.isFeatureEnabled(1)) {
                                EventBus.getDefault().post("show_check_in_btn_of_bookshelf");
                            } else {
                                EventBus.getDefault().post("gone_check_in_btn_of_bookshelf");
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        activity.finish();
                        break;
                    case 167:
                        CommonUtils.showToast(loginInfo.getResponseInfo().getMessage(), true);
                        break;
                    case 168:
                    {
                        CommonUtils.showToast(loginInfo.getResponseInfo().getMessage(), true);
                        // The server message is shown on every 168; the recovery dialog appears
                        // only once the count exceeds 3.
                        wrongPasswordCount = wrongPasswordCount + 1;
                        if (wrongPasswordCount > 3) {
                            DialogHelper.showConfirmDialog(getActivity(), "密码错误，重新找回密码？", "取消", "找回密码", new CallBackInterface() {
                                @Override
                                public Object callBack(Object o) {
                                    // A null or false answer counts as cancel and is only tracked;
                                    // true opens FindPasswordActivity.
                                    if (o != null && (boolean) o) {
                                        Intent intent = new Intent(getActivity(), FindPasswordActivity.class);
                                        startActivity(intent);
                                    } else {
                                        EventTracker.onEvent("login_cancel");
                                    }
                                    return null;
                                }
                            });
                        }
                        break;
                    }
                    case 171:
                        DialogHelper.showMessageDialog(getActivity(), loginInfo.getResponseInfo().getMessage(), new CallBackInterface() {
                            @Override
                            public Object callBack(Object o) {
                                boolean b = (boolean) o;
                                if (b) {
                                    // Confirming retries the same username and password read again
                                    // from the fields, with showMask false.
                                    loginWithPassword(false);
                                }
                                return null;
                            }
                        });
                        break;
                    default:
                        CommonUtils.showToast(loginInfo.getResponseInfo().getMessage(), false);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the timer and removing queued tick and done messages keeps them from touching
        // sendCodeButton after the view is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }
}

/*
 * Drives the send-code button of an SMS verification form. send validates the phone and asks
 * BuyBookHelper to send a code of the given type. A successful reply starts a 60 second
 * CountDownTimer that writes the remaining seconds into the button. While it counts down,
 * updateButton leaves the button disabled; when the timer ends, the flag is reset, the button is
 * relabelled and the owner's callback runs. Owners call cancel on teardown.
 */
package com.tallatix.android.ui.view.account;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PhoneNumberUtils;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ResponseInfo;

/**
 * 表单上"获取验证码"按钮：校验手机号并发送短信验证码，发送成功后按钮倒计时 60 秒，
 * 结束后显示"重新获取"并回调 onFinish（页面据此刷新按钮状态）
 */
class SmsCodeSender {

    /**
     * 60 000 ms in total with 1 000 ms ticks, so the label counts down in whole seconds.
     */
    private static final long COUNTDOWN_MILLIS = 60 * 1000L;

    private final Activity mActivity;
    private final TextView mButton;
    private final String mCodeType;
    private final Runnable mOnFinish;
    private CountDownTimer mCountDownTimer;
    /**
     * True from startCountdown until onFinish or cancel; while true, updateButton does not touch
     * the button.
     */
    private boolean mCountingDown;

    /**
     * @param codeType 短信验证码的用途（绑定手机 "2"、找回密码 "3"、登录 "4"）
     */
    SmsCodeSender(Activity activity, TextView button, String codeType, Runnable onFinish) {
        mActivity = activity;
        mButton = button;
        mCodeType = codeType;
        mOnFinish = onFinish;
    }

    void send(String phone, String userName) {
        if (!PhoneNumberUtils.isValidPhoneNumber(phone)) {
            CommonUtils.showToast("请输入正确的手机号", false);
            return;
        }
        // The callback branches on the reply: null shows a retry toast, status 100 starts the
        // countdown, 163 shows a dialog, and any other status shows the server's message.
        new BuyBookHelper().sendVerifyCode(new CallBackInterface() {
            @Override
            public Object callBack(Object o) {
                ResponseInfo info = (ResponseInfo) o;
                if (info == null) {
                    CommonUtils.showToast("验证码获取失败，请重试", false);
                } else if (info.getStatus() == 100) {
                    startCountdown();
                } else if (info.getStatus() == 163) {
                    DialogHelper.showGetCodeMaxDialog(mActivity);
                } else {
                    CommonUtils.showToast(info.getMessage(), false);
                }
                return null;
            }
        }, mActivity, phone, userName, mCodeType, false);
    }

    /**
     * 倒计时中按钮保持不可点；否则手机号满 11 位时可点
     */
    void updateButton(String phone) {
        if (!mCountingDown) {
            // Only length is checked here, so a 10-character phone keeps the button disabled and
            // an 11-character one enables it; send checks the format.
            mButton.setEnabled(phone.length() == 11);
        }
    }

    private void startCountdown() {
        // Clears any earlier timer first so two timers never write into the same button.
        cancel();
        mCountingDown = true;
        mButton.setEnabled(false);
        mCountDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 59 500 ms remaining shows "59s".
                mButton.setText((millisUntilFinished / 1000L) + "s");
            }

            @Override
            public void onFinish() {
                mCountingDown = false;
                mButton.setText("重新获取");
                mOnFinish.run();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Calling this with no timer running only clears the flag; it never restores the button's text
     * or enabled state.
     */
    void cancel() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountingDown = false;
    }
}

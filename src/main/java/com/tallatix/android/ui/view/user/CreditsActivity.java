/*
 * Redeems a gift code for the logged-in user. The button is enabled only while the box holds text,
 * a click checks login, and the trimmed code is sent to CreditService with a loading indicator.
 * Success clears the box and opens the exchange dialog. Errors are mapped to one of three toasts.
 */
package com.tallatix.android.ui.view.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.result.ExchangeGiftResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.CreditService;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * 礼包兑换：输入兑换码领取塔豆、塔券、积分、会员或书籍，结果用兑换成功弹窗展示
 * （弹窗里“去书架”会关闭本页）。兑换需要登录
 */
public class CreditsActivity extends BaseActivity implements TextWatcher {

    /**
     * 无效兑换码
     */
    private static final int CODE_INVALID = 2;

    private EditText mCodeEdit;
    private TextView mExchangeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        mCodeEdit = findViewById(R.id.credits_code_edit);
        mExchangeButton = findViewById(R.id.credits_exchange);
        TextView tip = findViewById(R.id.credits_tip);
        tip.setText(getString(R.string.gift_tip, getString(R.string.app_name)));
        mCodeEdit.addTextChangedListener(this);
        // The exchange button's clicks are handled in onClickNoCombo.
        mExchangeButton.setOnClickListener(this);
        // Starts disabled because the box is empty; onTextChanged turns it on as soon as any
        // character is present.
        mExchangeButton.setEnabled(false);
    }

    @Override
    public void onClickNoCombo(View v) {
        if (v.getId() == R.id.credits_exchange) {
            // Not logged in opens the login tip page instead of sending the code.
            if (ApplicationData.instance.getDataManager().isLoggedIn()) {
                exchange();
            } else {
                ActionDispatcher.handleRouterUrl("/activity/login_tip", this);
            }
        }
    }

    private void exchange() {
        String code = mCodeEdit.getText().toString().trim();
        // The button enables on untrimmed text, so a code of only spaces gets here and is rejected
        // with the input hint.
        if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(R.string.gift_edit_hint, false);
            return;
        }
        ApiClient.getInstance().create(CreditService.class)
                .exchangeGift(code)
                .compose(RxSchedulers.applySchedulersWithLoading(this, getString(R.string.loading)))
                .subscribe(new ApiSubscriber<ExchangeGiftResult>(this) {
                    @Override
                    protected void onSuccess(ExchangeGiftResult result) {
                        // An empty success body is treated like a generic failure, and the code is
                        // kept in the box.
                        if (result == null) {
                            CommonUtils.showToast(R.string.gift_prompt, false);
                            return;
                        }
                        // The box is cleared only on a real result, which disables the button
                        // again through onTextChanged.
                        mCodeEdit.setText("");
                        DialogHelper.showExchangeGiftDialog(CreditsActivity.this, result);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, ExchangeGiftResult data) {
                        // Code 2 means the code is invalid. A network error, or a server error
                        // without a message, gets the generic prompt. Any other server error shows
                        // the server's message as it is.
                        if (code == CODE_INVALID) {
                            CommonUtils.showToast(R.string.gift_edit_hint_error, false);
                        } else if (code == ApiSubscriber.CODE_NETWORK_ERROR || TextUtils.isEmpty(message)) {
                            CommonUtils.showToast(R.string.gift_prompt, false);
                        } else {
                            CommonUtils.showToast(message, false);
                        }
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses the raw text, so a single space is enough to enable the button.
        mExchangeButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

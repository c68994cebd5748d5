/*
 * Lets a user redeem a gift code. The confirm button is enabled only while the input holds text. A
 * tap sends the code to CreditService, or routes to the login tip page when no user is logged in.
 * Code 100 with data posts an EventBus event and opens a reward dialog. Code 2 shows the
 * invalid-code toast, other codes show the server message, and a null response or an error shows a
 * generic prompt.
 */
package com.tallatix.android.ui.view.user;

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
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.result.ExchangeGiftResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.BaseResponse;
import com.tallatix.android.network.ResponseCallback;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.CreditService;
import com.tallatix.android.ui.theme.button.TDButton;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/activity/credits")
public class CreditNewActivity extends BaseActivity {
    private TDButton confirmButton;
    private EditText codeInput;
    private TextView giftTipText;

    /**
     * 无效兑换码
     */
    private static final int CODE_INVALID = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_new);
        initViews();
        // The activity itself is the click handler, and onClick below filters on the confirm
        // button's id.
        confirmButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so clearing the field disables the button again.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    public void initViews() {
        codeInput = (EditText) findViewById(R.id.edit_layout_tv_content);
        confirmButton = (TDButton) findViewById(R.id.btn_certain);
        // Starts disabled because the input starts empty. The watcher enables it once text is
        // typed.
        confirmButton.setEnabled(false);
        giftTipText = findViewById(R.id.text_gift_tip);
        // The tip text is formatted with the app name string.
        giftTipText.setText(getString(R.string.gift_tip, getString(com.qq.e.R.string.app_name)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_certain) {
            checkLoginThenExchange();
        }
    }

    public void checkLoginThenExchange() {
        // Login is checked on each tap rather than once when the page opens.
        if (ApplicationData.instance.getDataManager().isLoggedIn()) {
            exchangeGift();
        } else {
            ActionDispatcher.handleRouterUrl("/activity/login_tip", this);
        }
    }

    public void exchangeGift() {
        String code = codeInput.getText().toString();
        // An empty code shows the hint toast and sends no request. The disabled button normally
        // keeps this path from being reached.
        if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(R.string.gift_edit_hint, false);
            return;
        }
        // The call goes through the shared schedulers, and observation is then moved to the
        // Android main thread, so the callbacks below touch views on that thread.
        ApiClient.getInstance()
                .create(CreditService.class)
                .exchangeGift(code)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<BaseResponse<ExchangeGiftResult>>(this) {
                    @Override
                    protected void onResult(BaseResponse<ExchangeGiftResult> data) {
                        if (data != null) {
                            // Success needs both code 100 and a non-null body. Code 100 with no
                            // body falls to the last branch and shows the server message.
                            if (data.getCode() == 100 && data.getData() != null) {
                                EventBus.getDefault().post("event_close_menu_info");
                                showGiftDialog(data.getData());
                            } else if (data.getCode() == CODE_INVALID) {
                                CommonUtils.showToast(R.string.gift_edit_hint_error, false);
                            } else {
                                CommonUtils.showToast(data.getMessage(), false);
                            }
                        } else {
                            CommonUtils.showToast(R.string.gift_prompt, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.showToast(R.string.gift_prompt, false);
                    }
                });
    }

    public void showGiftDialog(ExchangeGiftResult result) {
        // A new dialog is built for each success, and its cancel view dismisses it.
        final TransparentBaseDialog awardsDialog = new TransparentBaseDialog(this, R.style.TANUNCStyle);
        View view = View.inflate(this, R.layout.credit_member_dialog, null);
        TextView creditSuccessTextView = view.findViewById(R.id.credit_success);
        // The value from getMemberDays is shown with the hours label. For example, 24 shows
        // 24小时会员.
        creditSuccessTextView.setText(result.getMemberDays() + "小时会员");
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            dismissDialog(awardsDialog, view1);
        });
        awardsDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        awardsDialog.setCustomView(view);
        awardsDialog.show();
    }

    private static void dismissDialog(TransparentBaseDialog awardsDialog, View view) {
        awardsDialog.dismiss();
    }
}

/*
 * Asks the user to confirm a purchase. The callback gets true from the positive button and false
 * from the negative button or any cancel, at most once per showing. answer() guards against a
 * second delivery, and onStart clears the guard so a reused dialog can answer again.
 */
package com.tallatix.android.ui.theme.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.model.CallBackInterface;

/**
 * 余额不足时的购买确认框。点"充值购买"回调 Boolean.TRUE，点"取消"或按返回键回调 Boolean.FALSE，
 * 之后对话框关闭。
 */
public class BuyConfirmDialog extends TransparentBaseDialog {

    /**
     * 全本购买
     */
    public static final int TYPE_WHOLE_BOOK = 4;

    /**
     * Only TYPE_WHOLE_BOOK changes the title; any other value uses the general title.
     */
    private final int type;
    private final CallBackInterface callback;
    private boolean answered;

    public BuyConfirmDialog(Activity activity, int type, CallBackInterface callback) {
        super(activity, R.style.TANUNCStyle);
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_confirm_layout);
        getWindow().setLayout(ScreenUtils.getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.confirm_dialog_title)).setText(
                type == TYPE_WHOLE_BOOK ? R.string.buy_confirm_title_whole_book : R.string.buy_confirm_title);
        ((TextView) findViewById(R.id.confirm_dialog_message)).setText(R.string.buy_confirm_message);
        TextView positive = (TextView) findViewById(R.id.confirm_dialog_positive);
        positive.setText(R.string.buy_confirm_recharge);
        // answer() runs before dismiss(); dismiss does not run the cancel listener, so true is
        // never followed by false.
        positive.setOnClickListener(v -> {
            answer(true);
            dismiss();
        });
        // Uses cancel rather than dismiss, so the cancel listener delivers false, the same as the
        // back key.
        findViewById(R.id.confirm_dialog_negative).setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> answer(false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        answered = false;
    }

    private void answer(boolean recharge) {
        if (answered) {
            return;
        }
        answered = true;
        if (callback != null) {
            callback.callBack(recharge);
        }
    }
}

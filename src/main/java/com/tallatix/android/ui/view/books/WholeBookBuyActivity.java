/*
 * Runs the purchase screen for buying a whole book, given a book id in the launch intent.
 * loadBuyInfo asks WholeBookBuyApi for the order confirmation and either fills the price, balance
 * and button from the result through showBuyInfo, or shows a retry or already-bought state through
 * showError. The main button opens the login tip for a user status of 0, buys at once when the
 * balance is enough, or first shows a BuyConfirmDialog. BuyBookHelper reports the purchase result
 * to the handler, which can finish the screen or reload the info. Recharge and refresh strings
 * posted on EventBus also reload the info.
 */
package com.tallatix.android.ui.view.books;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ResponseInfo;
import com.tallatix.android.model.json.WholeBookBuyInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.WholeBookBuyApi;
import com.tallatix.android.ui.theme.dialog.BuyConfirmDialog;
import com.tallatix.android.ui.view.account.LoginTipActivity;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.reader.helper.DirectoryLoader;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TDToolbarView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WholeBookBuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key holding the book id; without a non-empty id the activity finishes at once.
     */
    public static final String wholeBookBuyIdKey = "wholebookbuy_id";
     
    private String bookId;

     
    private TDToolbarView toolbar;
     
    private TDStatusView statusView;
     
    /**
     * Filled only by showBuyInfo, and the main button reads it, so a click is expected to come
     * after a successful load.
     */
    private WholeBookBuyInfo buyInfo;
     
    private TextView bookNameText;
     
    private TextView sizeText;
     
    private TextView balanceText;
     
    private TextView priceText;
     
    private TextView oriPriceText;
     
    private TextView tadouText;
     
    private Button doneButton;
     
    private TextView bottomText;
     
    private LinearLayout repeatLayout;
     
    private Button readButton;
     
    /**
     * At most one confirm dialog is kept; it is cancelled before a new one is made or the info is
     * reloaded.
     */
    private BuyConfirmDialog tadouDialog;
     
    /**
     * Receives the purchase result from BuyBookHelper; msg.obj is cast to ResponseInfo, so every
     * message posted here must carry one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResponseInfo responseInfo = (ResponseInfo) msg.obj;
            switch (responseInfo.getStatus()) {
                // Status 100 shows the success toast, starts loading the book's directory, and
                // closes the screen.
                case 100:
                     
                    CommonUtils.showToast(CommonUtils.getString(R.string.serial_book_buy_sucess_message), false);
                    new DirectoryLoader().load(WholeBookBuyActivity.this, bookId);
                    finish();
                    break;
                // Status 141 reloads the order info instead of showing the message; any other
                // status shows the server message as a toast.
                case 141:
                     
                    loadBuyInfo();
                    break;
                default:
                    CommonUtils.showToast(responseInfo.getMessage(), false);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wholebookbuy_activity);

        // On a failed read or an empty id the activity closes before EventBus registration, view
        // setup or any request.
        try {
            bookId = getIntent().getStringExtra(wholeBookBuyIdKey);
        } catch (Exception e) {
            finish();
            return;
        }

        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }
        
        EventBus.getDefault().register(this);
        initViews();

        loadBuyInfo();
    }

     
    private void initViews() {
        toolbar = (TDToolbarView) findViewById(R.id.toolbar);
        bookNameText = (TextView) findViewById(R.id.wholebookbuy_bookname_tv);
        sizeText = (TextView) findViewById(R.id.wholebookbuy_size_tv);
        balanceText = (TextView) findViewById(R.id.wholebookbuy_balance_tv);
        priceText = (TextView) findViewById(R.id.wholebookbuy_price_tv);
        oriPriceText = (TextView) findViewById(R.id.wholebookbuy_oriPrice_tv);
        tadouText = (TextView) findViewById(R.id.wholebookbuy_tadou_tv);
        doneButton = (Button) findViewById(R.id.wholebookbuy_done_btn);
        bottomText = (TextView) findViewById(R.id.wholebookbuy_bottom_tv);
        repeatLayout = (LinearLayout) findViewById(R.id.wholebookbuy_repeat);
        readButton = (Button) findViewById(R.id.wholebookbuy_read_btn);

        doneButton.setOnClickListener(this);
        readButton.setOnClickListener(this);

        statusView = (TDStatusView) findViewById(R.id.tdsv);
        // Status 48 is shown while the first request is pending; the same value is set again on
        // each retry.
        statusView.setStatus(48);

        statusView.setOnStatusClickListener(new TDStatusView.OnStatusClickListener() {
            @Override
            public void onStatusClick(int type, boolean clickButton) {
                // Only status 32, which showError sets, retries the request when the status view
                // is clicked.
                if (type == 32) {
                    statusView.setStatus(48);
                    loadBuyInfo();
                }
            }
        });

        String bottomTextValue = getString(R.string.wholebookbuy_bottom_text);
        SpannableString spannableString = new SpannableString(bottomTextValue);
        // Colors from character 53 up to, but not including, the last character of the resource
        // text, so that text must be longer than 53 characters.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comm_warning_color)), 53, bottomTextValue.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomText.setText(spannableString);
    }

     
    /**
     * Cancelling an open confirm dialog first stops it from buying against stale price or balance
     * data.
     */
    private void loadBuyInfo() {
        if (tadouDialog != null) {
            tadouDialog.cancel();
            tadouDialog = null;
        }
        statusView.setStatus(48);
        ApiClient.getInstance().create(WholeBookBuyApi.class)
                .getWholeBookOrderConfirm(bookId)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<WholeBookBuyInfo>(this) {
                    @Override
                    protected void onSuccess(WholeBookBuyInfo detailInfo) {
                        showBuyInfo(detailInfo);
                    }

                    @Override
                    public void onError(Throwable error, String errorCode, int code, WholeBookBuyInfo detailInfo) {
                        // The base subscriber's error handling runs before this screen picks its
                        // own error state.
                        super.onError(error, errorCode, code, detailInfo);
                        showError(error, errorCode, code, detailInfo);
                    }
                });
    }

     
    protected void showBuyInfo(WholeBookBuyInfo data) {
        // Hiding the status view reveals the filled-in purchase details.
        statusView.setVisibility(View.GONE);
        buyInfo = data;

        bookNameText.setText(buyInfo.getBookTitle());
        // Example: a character count of 12 shows as "12万".
        sizeText.setText(buyInfo.getNumOfChars() + "万");
        balanceText.setText(buyInfo.getAccountTadou() + "塔豆+" + buyInfo.getAccountTaquan() + "塔券");
        priceText.setText(buyInfo.getPrice());
        // With no original price, the struck-through old price is hidden and the plain currency
        // label is used; otherwise the old price is shown with a strike-through beside the
        // discounted label.
        if (TextUtils.isEmpty(buyInfo.getOriPrice())) {
            tadouText.setText(CommonUtils.getString(R.string.user_tadou_text));
            oriPriceText.setVisibility(View.GONE);
        } else {
            tadouText.setText(CommonUtils.getString(R.string.dialog_book_bulkbuy_tadou));
            oriPriceText.setVisibility(View.VISIBLE);
            oriPriceText.setText(buyInfo.getOriPrice() + CommonUtils.getString(R.string.user_tadou_text));
             
            oriPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        }
        // A positive enough-balance flag makes the button buy directly; otherwise it shows the
        // recharge-and-pay text and style, and a click goes through the confirm dialog.
        if (buyInfo.getIsEnoughTadou() > 0) {
            doneButton.setText(getString(R.string.wholebookbuy_buy));
            doneButton.setBackgroundResource(R.drawable.comm_selector_button_style1);
        } else {
            doneButton.setText(getString(R.string.wholebookbuy_rechrageandpay));
            doneButton.setBackgroundResource(R.drawable.comm_selector_button_rechargeandpay);
        }
         
        if (buyInfo.getIsShowFreePeriodDialog() > 0) {
            CommonUtils.showFreePeriodDialog(WholeBookBuyActivity.this);
        }
    }

    // Code 143 means the whole book has already been bought
    public void showError(Throwable error, String errorCode, int code, WholeBookBuyInfo detailInfo) {
        // Without a parsed body the error cannot be classified, so the retryable status 32 is
        // shown.
        if (detailInfo == null) {
            statusView.setStatus(32);
            return;
        }

        switch (code) {
            case 143:
                 
                toolbar.setTitleText(getString(R.string.wholebookbuy_repeat_title));
                // Instead of an error state, the already-bought layout is shown, offering the read
                // button.
                repeatLayout.setVisibility(View.VISIBLE);
                break;
            default:
                statusView.setStatus(32);
                break;
        }
    }

     
    /**
     * Each purchase uses a new helper; the outcome arrives asynchronously on the handler.
     */
    private void startPurchase() {
        BuyBookHelper helper = new BuyBookHelper();
        helper.buyWholeBook(this, bookId, handler);
    }

    @Override
    public void onClickNoCombo(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.wholebookbuy_done_btn:
                 
                // A user status of exactly 0 is sent to the login tip before any purchase; a null
                // status skips this check.
                if (buyInfo.getUserStatus() != null && buyInfo.getUserStatus().intValue() == 0) {
                    startActivity(new Intent(this, LoginTipActivity.class));// 游客
                    return;
                }

                if (buyInfo.getIsEnoughTadou() > 0) {
                    startPurchase();
                } else {
                    if (tadouDialog != null) {
                        tadouDialog.cancel();
                        tadouDialog = null;
                    }
                    tadouDialog = new BuyConfirmDialog(this, 4, new CallBackInterface() {
                        @Override
                        public Object callBack(Object obj) {
                            // Only a non-null true from the dialog starts the purchase; any other
                            // result does nothing.
                            if (obj != null && (Boolean) obj) {// 点击充值按钮
                                startPurchase();
                            }
                            return null;
                        }
                    });
                    tadouDialog.show();
                }

                break;
            case R.id.wholebookbuy_read_btn:
                DialogHelper.openBookReader(this, bookId);
                break;
        }
    }

     
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String str) {
        // Returning from a recharge, or an explicit refresh event, fetches the price and balance
        // again.
        if (TextUtils.equals("event_recharge_finish_h5", str) ||
                TextUtils.equals("event_refresh_wholebookbuy", str)) {
            loadBuyInfo();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Pending purchase results are dropped so the handler does not touch this activity after
        // it is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

}

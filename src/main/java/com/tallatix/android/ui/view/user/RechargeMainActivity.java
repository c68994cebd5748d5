/*
 * Recharge page: it loads the payment types from the server and shows one selectable view per
 * type. Choosing a type loads that type's amounts into a grid, and the pay button is enabled only
 * while a type and an amount inside the current list are selected. Paying first checks the
 * phone-binding flag that came with the amounts, then creates a server order and pays through
 * Alipay (PayTask on an IO thread) or through the QQ wallet app, whose result is checked when this
 * activity resumes after leaving for QQ. Both paths end in queryOrder, and only an order the
 * server returns leads to onRechargeSuccess, which refreshes the user info, notifies other screens
 * over the EventBus and closes the page.
 */
package com.tallatix.android.ui.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PayResultParser;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.json.AliPayInfoRecharge;
import com.tallatix.android.model.json.QQPayInfo;
import com.tallatix.android.model.json.RechargeMainInfoList;
import com.tallatix.android.model.json.RechargeMoneyInfo;
import com.tallatix.android.model.json.RechargeMoneyInfoList;
import com.tallatix.android.model.json.RechargeOrderResult;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.RechargeApi;
import com.tallatix.android.ui.theme.dialog.ConfirmDialog;
import com.tallatix.android.ui.view.account.BoundPhoneActivity;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 充值（塔豆）：充值方式（/ci/recharge/getTypes）与金额（/ci/recharge/choose），支付宝或 QQ 钱包下单并支付，
 * 支付后向服务器查询订单状态，只有服务器确认的订单才算充值成功。充值前需绑定手机
 */
public class RechargeMainActivity extends BaseActivity implements TDStatusView.OnStatusClickListener {

    /**
     * 充值方式 chooseType：1 支付宝，2 QQ 钱包
     */
    public static final int CHOOSE_TYPE_ALIPAY = 1;
    public static final int CHOOSE_TYPE_QQ = 2;

    /**
     * 与 PayManager 相同的 QQ 钱包回调 scheme（由 QWalletPayActivity 接收）
     */
    private static final String QQ_CALLBACK_SCHEME = "qwalletYOUR_QQ_APP_ID";

    /**
     * Compared with the resultStatus that PayResultParser takes from the PayTask result; any value
     * that is not one of these three is shown as a payment failure.
     */
    private static final String ALIPAY_STATUS_SUCCESS = "9000";
    private static final String ALIPAY_STATUS_WAITING = "8000";
    private static final String ALIPAY_STATUS_CANCEL = "6001";

    private TDStatusView mStatusView;
    private TextView mBalanceText;
    private LinearLayout mTypeLayout;
    private TextView mTypeDescText;
    private GridView mMoneyGrid;
    private TextView mPayButton;

    /**
     * Holds only non-null types, in the same order as the views in mTypeLayout, so child i of the
     * layout always belongs to mTypes.get(i).
     */
    private final List<RechargeMainInfoList.RechargeType> mTypes = new ArrayList<>();
    private final List<RechargeMoneyInfo> mMoneys = new ArrayList<>();
    private MoneyAdapter mMoneyAdapter;
    private RechargeMainInfoList.RechargeType mSelectedType;
    /**
     * Index into mMoneys, or -1 for no selection; it is reset whenever a type's amounts are
     * reloaded.
     */
    private int mSelectedMoney = -1;
    /**
     * Starts as true, so paying is not blocked before the amounts arrive; each successful amounts
     * response overwrites it.
     */
    private boolean mBindPhone = true;

    /**
     * 调起 QQ 钱包后待查询的订单号；回到本页时向服务器查询
     */
    private String mPendingQqOrderId;
    /**
     * Set only in onPause while a QQ order is pending, so onResume queries the order only after
     * the activity really went into the background after that order was launched.
     */
    private boolean mLeftForQq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_main);
        EventBus.getDefault().register(this);
        mStatusView = findViewById(R.id.recharge_status);
        mBalanceText = findViewById(R.id.recharge_balance);
        mTypeLayout = findViewById(R.id.recharge_type_layout);
        mTypeDescText = findViewById(R.id.recharge_type_desc);
        mMoneyGrid = findViewById(R.id.recharge_money_grid);
        mPayButton = findViewById(R.id.recharge_pay);

        mMoneyAdapter = new MoneyAdapter();
        mMoneyGrid.setAdapter(mMoneyAdapter);
        mMoneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole grid is rebound so getView can move the selected state to the tapped
                // amount.
                mSelectedMoney = position;
                mMoneyAdapter.notifyDataSetChanged();
                updatePayButton();
            }
        });
        mPayButton.setOnClickListener(this);
        mStatusView.setOnStatusClickListener(this);
        showBalance();
        loadTypes();
    }

    private void showBalance() {
        // The balance comes from the cached user info on disk; when there is no cache the balance
        // line is hidden instead of showing an empty value.
        UserInfoModel userInfo = CacheUtil.readObject(StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG, UserInfoModel.class);
        if (userInfo != null) {
            mBalanceText.setVisibility(View.VISIBLE);
            mBalanceText.setText(getString(R.string.recharge_balance, userInfo.getTaDouAndTaQuan()));
        } else {
            mBalanceText.setVisibility(View.GONE);
        }
    }

    private void loadTypes() {
        mStatusView.setStatus(48);
        ApiClient.getInstance().create(RechargeApi.class).getRechargeTypes()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<RechargeMainInfoList>(this) {
                    @Override
                    protected void onSuccess(RechargeMainInfoList data) {
                        // A null body reaches showTypes as null and ends in the empty status 64.
                        showTypes(data != null ? data.getTypeList() : null);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, RechargeMainInfoList data) {
                        super.onError(e, message, code, data);
                        // 32 is the status that onStatusClick treats as a reason to retry
                        // loadTypes.
                        mStatusView.setStatus(32);
                    }
                });
    }

    private void showTypes(List<RechargeMainInfoList.RechargeType> types) {
        mTypes.clear();
        if (types != null) {
            // Null entries are skipped so that each index in mTypes lines up with an inflated
            // view.
            for (RechargeMainInfoList.RechargeType type : types) {
                if (type != null) {
                    mTypes.add(type);
                }
            }
        }
        // Old type views are removed before the empty check, so an empty reload does not leave
        // stale types on screen.
        mTypeLayout.removeAllViews();
        if (mTypes.isEmpty()) {
            mStatusView.setStatus(64);
            return;
        }
        mStatusView.setStatus(8);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final RechargeMainInfoList.RechargeType type : mTypes) {
            TextView item = (TextView) inflater.inflate(R.layout.item_recharge_type, mTypeLayout, false);
            item.setText(type.getName());
            item.setOnClickListener(v -> selectType(type));
            mTypeLayout.addView(item);
        }
        // The first type is selected automatically, which also starts loading its amounts.
        selectType(mTypes.get(0));
    }

    private void selectType(RechargeMainInfoList.RechargeType type) {
        mSelectedType = type;
        for (int i = 0; i < mTypeLayout.getChildCount(); i++) {
            // Reference comparison by index depends on the child order matching mTypes, as built
            // in showTypes.
            mTypeLayout.getChildAt(i).setSelected(mTypes.get(i) == type);
        }
        mTypeDescText.setText(type.getDesc());
        mTypeDescText.setVisibility(TextUtils.isEmpty(type.getDesc()) ? View.GONE : View.VISIBLE);
        loadChoices(type.getChooseType());
    }

    private void loadChoices(final int chooseType) {
        // The previous type's amounts are cleared and the pay button is disabled before the
        // request, so the user cannot pay with an amount from another type while the new list
        // loads.
        mMoneys.clear();
        mSelectedMoney = -1;
        mMoneyAdapter.notifyDataSetChanged();
        updatePayButton();
        ApiClient.getInstance().create(RechargeApi.class).getRechargeChoices(chooseType)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<RechargeMoneyInfoList>(this) {
                    @Override
                    protected void onSuccess(RechargeMoneyInfoList data) {
                        // 期间又切换了方式时丢弃这次结果
                        if (mSelectedType == null || mSelectedType.getChooseType() != chooseType) {
                            return;
                        }
                        mMoneys.clear();
                        if (data != null && data.getAmountList() != null) {
                            mMoneys.addAll(data.getAmountList());
                        }
                        // A null body counts as bound. For example, a response with bindPhone
                        // false sets this to false, and the next pay() opens the bind dialog
                        // instead of creating an order.
                        mBindPhone = data == null || data.isBindPhone();
                        // The first amount is selected automatically; an empty list leaves -1,
                        // which keeps the pay button disabled.
                        mSelectedMoney = mMoneys.isEmpty() ? -1 : 0;
                        mMoneyAdapter.notifyDataSetChanged();
                        updatePayButton();
                    }
                });
    }

    private void updatePayButton() {
        // The upper bound also covers mMoneys shrinking after a reload while mSelectedMoney still
        // holds an old index.
        mPayButton.setEnabled(mSelectedType != null && mSelectedMoney >= 0 && mSelectedMoney < mMoneys.size());
    }

    @Override
    public void onClickNoCombo(View v) {
        // Only the pay button is matched by id; other clicks are ignored.
        if (v.getId() == R.id.recharge_pay) {
            pay();
        }
    }

    private void pay() {
        // Same condition as updatePayButton, checked again because this is the point where mMoneys
        // is indexed.
        if (mSelectedType == null || mSelectedMoney < 0 || mSelectedMoney >= mMoneys.size()) {
            return;
        }
        if (!mBindPhone) {
            showBindPhoneDialog();
            return;
        }
        // The amount string from the server is sent back as it is, with no parsing on the client.
        String money = mMoneys.get(mSelectedMoney).getMoney();
        switch (mSelectedType.getChooseType()) {
            case CHOOSE_TYPE_ALIPAY:
                // For Alipay the type's chooseType (1) is passed along as the payment type.
                payWithAlipay(money, mSelectedType.getChooseType());
                break;
            case CHOOSE_TYPE_QQ:
                payWithQq(money);
                break;
            default:
                // A server type whose chooseType is neither 1 nor 2 only shows a toast.
                CommonUtils.showToast("暂不支持该充值方式", false);
                break;
        }
    }

    private void showBindPhoneDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.connect_message);
        dialog.setMessage(R.string.recharge_bind_phone_message);
        dialog.setPositiveButton(R.string.recharge_bind_phone_confirm, v -> {
            dialog.dismiss();
            // A logged-in user goes straight to phone binding; anyone else is sent to login first.
            boolean login = ApplicationData.instance.getDataManager().isLogin();
            startActivity(new Intent(this, login ? BoundPhoneActivity.class : LoginActivity.class));
        });
        dialog.setNegativeButton(R.string.reading_history_cancel, v -> dialog.dismiss());
    }

    // ------------------------------------------------------------------ 支付宝

    private void payWithAlipay(String money, int payType) {
        ApiClient.getInstance().create(RechargeApi.class)
                .createAlipayRecharge(money, payType, 0)
                .compose(RxSchedulers.transformer(this, "支付宝", false))
                .subscribe(new ApiSubscriber<AliPayInfoRecharge>(this) {
                    @Override
                    protected void onSuccess(AliPayInfoRecharge order) {
                        // Without pay info PayTask is never started.
                        if (order == null || TextUtils.isEmpty(order.getPayInfo())) {
                            CommonUtils.showToast("支付失败", false);
                            return;
                        }
                        startAlipay(order);
                    }
                });
    }

    private void startAlipay(final AliPayInfoRecharge order) {
        // payV2 blocks until the Alipay flow returns, so it runs on an IO thread and its result
        // map is handled on the main thread; an exception only shows a failure toast.
        addDisposable(Single.fromCallable(() -> new PayTask(this).payV2(order.getPayInfo(), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> handleAlipayResult(order, result),
                        throwable -> CommonUtils.showToast("支付失败", false)));
    }

    /**
     * 9000 只表示支付宝一侧完成，仍以服务器的订单状态为准
     */
    private void handleAlipayResult(AliPayInfoRecharge order, Map<String, String> result) {
        String status = new PayResultParser(result).getResultStatus();
        if (TextUtils.equals(status, ALIPAY_STATUS_SUCCESS)) {
            queryOrder(order.getOrderid(), "支付宝");
        } else if (TextUtils.equals(status, ALIPAY_STATUS_WAITING)) {
            CommonUtils.showToast(R.string.pay_waitting, false);
        } else if (TextUtils.equals(status, ALIPAY_STATUS_CANCEL)) {
            CommonUtils.showToast(R.string.pay_user_cancel, false);
        } else {
            CommonUtils.showToast(R.string.pay_failed, false);
        }
    }

    // ------------------------------------------------------------------ QQ 钱包

    private void payWithQq(String money) {
        ApiClient.getInstance().create(RechargeApi.class)
                .createQqWalletRecharge(money)
                .compose(RxSchedulers.transformer(this, "QQ钱包", false))
                .subscribe(new ApiSubscriber<QQPayInfo>(this) {
                    @Override
                    protected void onSuccess(QQPayInfo info) {
                        if (info == null) {
                            CommonUtils.showToast("支付失败", false);
                            return;
                        }
                        startQqPay(info);
                    }
                });
    }

    private void startQqPay(QQPayInfo info) {
        // The API instance is created for the app id that the server returned with this order.
        IOpenApi openApi = OpenApiFactory.getInstance(this, info.getAppId());
        if (!openApi.isMobileQQInstalled()) {
            CommonUtils.showToast(R.string.message_noQQ, false);
            return;
        }
        if (!openApi.isMobileQQSupportApi("pay")) {
            CommonUtils.showToast(R.string.qq_version_no_matching, false);
            return;
        }
        // Every PayApi field except the callback scheme is copied from the server response.
        PayApi payApi = new PayApi();
        payApi.callbackScheme = QQ_CALLBACK_SCHEME;
        payApi.appId = info.getAppId();
        payApi.nonce = info.getNonce();
        payApi.tokenId = info.getTokenId();
        payApi.bargainorId = info.getBargainorId();
        payApi.sig = info.getSign();
        try {
            // A timestamp that is not numeric stops the payment before QQ is opened.
            payApi.timeStamp = Long.parseLong(info.getTimeStamp());
        } catch (NumberFormatException e) {
            CommonUtils.showToast(R.string.wechat_sendException, false);
            return;
        }
        payApi.sigType = info.getSigType();
        payApi.pubAcc = info.getPubAcc();
        payApi.pubAccHint = info.getPubAccHint();
        payApi.serialNumber = info.getSerialNumber();
        // Parameters that checkParams rejects are never handed to QQ.
        if (!payApi.checkParams()) {
            CommonUtils.showToast(R.string.wechat_sendException, false);
            return;
        }
        // The order id is stored before execApi so that the onPause caused by QQ opening can mark
        // the page as left; clearing mLeftForQq stops a flag from an earlier attempt from
        // triggering an early query.
        mPendingQqOrderId = info.getOrderid();
        mLeftForQq = false;
        // When QQ cannot be opened, the pending id is dropped so the next onResume does not query
        // an order that was never paid.
        if (!openApi.execApi(payApi)) {
            mPendingQqOrderId = null;
            CommonUtils.showToast(R.string.pay_failed, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses with no pending QQ order are ignored, so ordinary trips away from this page never
        // trigger a query.
        if (mPendingQqOrderId != null) {
            mLeftForQq = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从 QQ 钱包回来：支付结果以服务器订单状态为准
        if (mPendingQqOrderId != null && mLeftForQq) {
            // The pending state is copied and cleared before the query, so a later resume cannot
            // query the same order a second time.
            String orderId = mPendingQqOrderId;
            mPendingQqOrderId = null;
            mLeftForQq = false;
            queryOrder(orderId, "QQ钱包");
        }
    }

    // ------------------------------------------------------------------ 订单

    /**
     * 查询订单：服务器返回订单即为充值成功；101 给出提示，102 为尚未到账
     */
    private void queryOrder(String orderId, String payChannel) {
        // An empty order id counts as a failure without contacting the server.
        if (TextUtils.isEmpty(orderId)) {
            CommonUtils.showToast(R.string.pay_failed, false);
            return;
        }
        ApiClient.getInstance().create(RechargeApi.class)
                .getRechargeOrderStatus(orderId)
                .compose(RxSchedulers.orderTransformer(this, payChannel))
                .subscribe(new ApiSubscriber<RechargeOrderResult>(this) {
                    @Override
                    protected void onSuccess(RechargeOrderResult result) {
                        // A successful response with no body is still treated as a failure.
                        if (result == null) {
                            CommonUtils.showToast(R.string.pay_failed, false);
                        } else {
                            onRechargeSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, RechargeOrderResult data) {
                        // Code 101 shows the server's own message only when it has one; for
                        // example, 101 with an empty message falls through to the generic failure
                        // text.
                        if (code == 101 && !TextUtils.isEmpty(message)) {
                            CommonUtils.showToast(message, false);
                        } else if (code == 102) {
                            CommonUtils.showToast(R.string.pay_waitting, false);
                        } else {
                            CommonUtils.showToast(R.string.pay_failed, false);
                        }
                    }
                });
    }

    private void onRechargeSuccess() {
        CommonUtils.showToast("充值成功", false);
        // Refreshes the user info, posts two string events for other screens to reload, then
        // closes this page.
        ApplicationData.instance.getDataManager().refreshUserInfo();
        EventBus.getDefault().post("event_update_refresh_pensoncenter");
        EventBus.getDefault().post("event_book_order_reload");
        finish();
    }

    @Override
    public void onStatusClick(int status, boolean isButtonClick) {
        // Only status 32, which loadTypes sets on failure, triggers a retry; taps in any other
        // status are ignored.
        if (status == 32) {
            loadTypes();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Lets another screen close this page by posting this string event.
        if (TextUtils.equals("event_recharge_main_close", event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class MoneyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMoneys.size();
        }

        @Override
        public RechargeMoneyInfo getItem(int position) {
            return mMoneys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(RechargeMainActivity.this).inflate(R.layout.item_recharge_money, parent, false);
            }
            RechargeMoneyInfo info = getItem(position);
            TextView value = convertView.findViewById(R.id.recharge_money_value);
            TextView tadou = convertView.findViewById(R.id.recharge_money_tadou);
            TextView give = convertView.findViewById(R.id.recharge_money_give);
            value.setText(getString(R.string.recharge_money_value, info.getMoney()));
            tadou.setText(getString(R.string.recharge_money_tadou, info.getTadou()));
            // Which text fills the extra line: bonus beans win over the description. For example,
            // giveTadou 0 with a non-empty desc shows desc, and 0 with an empty desc hides the
            // line.
            if (info.getGiveTadou() > 0) {
                give.setVisibility(View.VISIBLE);
                give.setText(getString(R.string.recharge_money_give, info.getGiveTadou()));
            } else if (!TextUtils.isEmpty(info.getDesc())) {
                give.setVisibility(View.VISIBLE);
                give.setText(info.getDesc());
            } else {
                give.setVisibility(View.GONE);
            }
            // The selected state comes from mSelectedMoney, so any change to that index must be
            // followed by notifyDataSetChanged.
            convertView.setSelected(position == mSelectedMoney);
            return convertView;
        }
    }
}

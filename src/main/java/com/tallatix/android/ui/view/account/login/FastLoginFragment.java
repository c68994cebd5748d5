/*
 * Offers one-tap login or phone binding through PhoneNumberAuthHelper. Whenever that route fails
 * or is refused, it hands control back to the host activity through LoginFallbackCallback.
 * initView starts the helper and asks for a login token. The listener's a method stores the token
 * and calls fetchPhoneNumber, which asks LoginApi for the number and then calls submitLogin.
 * submitLogin sends the number, token and current username through BuyBookHelper.fastLogin and
 * acts on the returned status. The token and phoneNumber fields carry data between these steps and
 * the login button, which reruns submitLogin with whatever number is already stored.
 */
package com.tallatix.android.ui.view.account.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.d.c_2;
import com.mobile.auth.gatewayauth.o;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.GetPhoneWithToken;
import com.tallatix.android.model.RegisterLoginInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.LoginApi;
import com.tallatix.android.ui.theme.button.TDButton;
import com.tallatix.android.ui.view.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 本机号码一键登录/绑定页面
 */
public class FastLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values for the "model" argument read in onCreateView. MODE_LOGIN centers the phone row and
     * shows login texts; MODE_BIND left-aligns it with a 45dp left margin and shows binding texts.
     * Any other value leaves the layout and texts as inflated.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_BIND = 1;

    /**
     * The host activity, cast in initViews; every failure path and the mode-switch link call its
     * onFallback.
     */
    LoginFallbackCallback listener;
    private TDButton loginButton;
    private TextView modeSwitchText;
    private TextView phoneText;
    private LinearLayout phoneLayout;
    c_2 envCheckResult;
    PhoneNumberAuthHelper authHelper;
    boolean authStarted = false;
    private int model;
    /**
     * Null until fetchPhoneNumber gets a result; submitLogin refuses to send anything while it is
     * null or empty.
     */
    String phoneNumber;
    String token;

    /**
     * Listener handed to PhoneNumberAuthHelper.getInstance. Its a method keeps the received string
     * as token and starts the phone lookup; its b method logs the string and falls back to the
     * regular login.
     */
    o tokenListener = new o() {
        @Override
        public void a(String s) {
            Logger.debug("onTokenSuccess------", new Object[0]);
            token = s;
            fetchPhoneNumber(s);
        }

        @Override
        public void b(String s) {
            Logger.debug("onTokenFailed------" + s, new Object[0]);
            listener.onFallback();
        }
    };

    /**
     * Stores the mode under "model" for onCreateView to read back; an instance built without these
     * arguments makes getArguments return null there.
     */
    public static FastLoginFragment newInstance(int model) {
        FastLoginFragment instance = new FastLoginFragment();
        Bundle args = new Bundle();
        args.putInt("model", model);
        instance.setArguments(args);
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fast_login_fragment, null);
        rootView = view;
        // Must be read before initViews, which branches on it.
        model = getArguments().getInt("model");
        initViews();

        return view;
    }

    private void initViews() {
        // Throws ClassCastException if the host activity does not implement LoginFallbackCallback.
        listener = (LoginFallbackCallback) activity;
        loginButton = (TDButton) findView(R.id.fast_login_btn);
        modeSwitchText = (TextView) findView(R.id.fast_login_mode);
        phoneText = (TextView) findView(R.id.fast_login_phone);
        phoneLayout = (LinearLayout) findView(R.id.phone_layout);
        loginButton.setOnClickListener(this);
        modeSwitchText.setOnClickListener(this);
        if (model == MODE_LOGIN) {
            // The existing LayoutParams are edited in place before the view is attached, so the
            // first layout already uses the new gravity and margins.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) phoneLayout.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, 0, 0, 0);
            modeSwitchText.setText("换个手机号/账号，继续登录");
            loginButton.setText("使用本机号码一键登录");
        } else if (model == MODE_BIND) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) phoneLayout.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params.setMargins(CommonUtils.dpToPx(45.0F), 0, 0, 0);
            modeSwitchText.setText("换个手机号，继续绑定");
            loginButton.setText("使用本机号码一键绑定");
        }
    }

    /**
     * BaseFragment hook, separate from the private initViews. It gets the helper with
     * tokenListener, checks the environment and requests a token with the argument 2000 as given;
     * any exception during this setup goes straight to the fallback.
     */
    @Override
    public void initView() {
        try {
            authHelper = PhoneNumberAuthHelper.getInstance(activity, tokenListener);
            authHelper.setDebugMode(true);
            envCheckResult = authHelper.checkAuthEnvEnable();
            authHelper.getLoginToken(2000);

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFallback();
        }


    }

    @Override
    public void onClick(View v) {
        // The button retries login with the number already fetched; the mode text abandons one-tap
        // and falls back.
        switch (v.getId()) {
            case R.id.fast_login_btn:
                submitLogin(true);
                break;
            case R.id.fast_login_mode:
                listener.onFallback();
                break;
            default:
                break;
        }
    }

    /**
     * Exchanges the token for a phone number, with RxSchedulers.applySchedulers choosing the
     * threads; the current phoneNumber field is sent along. A non-null result stores the number
     * and runs submitLogin(true); an error falls back; a null result does nothing and leaves the
     * user on this screen.
     */
    public void fetchPhoneNumber(String token) {
        ApiClient.getInstance().create(LoginApi.class).getPhoneWithToken(token, phoneNumber)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber() {

                    @Override
                    protected void onSuccess(Object object) {
                        GetPhoneWithToken result = (GetPhoneWithToken) object;
                        handleToken(result);
                    }

                    protected void handleToken(GetPhoneWithToken result) {
                        if (result != null) {
                            phoneNumber = result.getPhoneNumber();
                            submitLogin(true);
                        }
                    }

                    @Override
                    public void onError(String error, int method) {
                        super.onError(error, method);
                        listener.onFallback();
                    }
                });
    }

    /**
     * With no number it shows a failure toast and falls back without a request. Otherwise showMask
     * travels as the string "true" or "false". In the callback a null result is ignored. Status
     * 100 runs the post-login steps and finishes the activity. Status 167 and every unlisted
     * status show the server message. Status 171 shows a message dialog and, if confirmed, calls
     * submitLogin(false).
     */
    public void submitLogin(boolean showMask) {
        if (TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.showToast("认证失败", false);
            listener.onFallback();
            return;
        }
        // Assumes getUserInfo returns an object here; a null would throw before the request is
        // sent.
        String mUserName = ApplicationData.instance.getDataManager().getUserInfo().getUsername();
        BuyBookHelper mBuyBookHelper = new BuyBookHelper();
        mBuyBookHelper.fastLogin(activity, phoneNumber, token, mUserName, "" + showMask, new LogoutCallback() {
            @Override
            public void onResult(Object o) {
                RegisterLoginInfo mLoginInfo = (RegisterLoginInfo) o;
                if (mLoginInfo == null) {
                    return;
                }
                int status = mLoginInfo.getResponseInfo().getStatus();
                switch (status) {
                    case 100:
                        CommonUtils.showToast("登录成功", true);
                        // Closes the bound screens over EventBus. It copies the reading preference
                        // into the per-user key only when that key still holds the -1 default,
                        // then marks the user logged in and refreshes open activities. A
                        // NullPointerException in these steps is printed, and the activity still
                        // finishes.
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
                    case 167:
                        CommonUtils.showToast(mLoginInfo.getResponseInfo().getMessage(), true);
                        break;
                    case 171:
                        DialogHelper.showMessageDialog(activity, mLoginInfo.getResponseInfo().getMessage(), new CallBackInterface() {
                            @Override
                            public Object callBack(Object o) {
                                // Unboxing assumes the dialog always passes a non-null Boolean.
                                boolean b = (boolean) o;
                                if (b) {
                                    submitLogin(false);
                                }
                                return null;
                            }
                        });

                        break;
                    default:
                        CommonUtils.showToast(mLoginInfo.getResponseInfo().getMessage(), false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // authHelper stays null if initView never ran or getInstance threw.
        if (authHelper != null) {
            authHelper.onDestroy();
        }
    }
}

/*
 * Base page that every screen extends: in onCreate it fixes the orientation, drops the title bar,
 * may close the app when storage or phone-state permission is missing, tints the system bars,
 * registers on the activity stack, resolves a caller callback from the intent and can redirect to
 * TDMainActivity. While alive it collects Retrofit calls and RxJava disposables, and onDestroy
 * cancels and disposes them, fires the callback with null and unregisters the page. startActivity
 * throttles repeated launches, onClick splits clicks into an every-click hook and a debounced
 * hook, and setContentView wraps the content with a day/night overlay that the toggle and update
 * methods drive. Several flags are read during onCreate or setContentView, so subclasses must set
 * them before those run.
 */
package com.tallatix.android.ui.view.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.record.activity.ActivityRecordManager;
import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.common.util.StatusBarUtils;
import com.tallatix.android.component.swipeback.app.SwipeBackActivity;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.network.ActivityDisposables;
import com.tallatix.android.ui.theme.daynight.DayNightNormalView;
import com.tallatix.android.ui.theme.daynight.DayNightTheme;
import com.tallatix.android.ui.view.LoadingActivity;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.user.CheckInActivity;
import com.tallatix.android.ui.view.user.NewUserPrivilegeResultActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import permissions.dispatcher.PermissionUtils;

/**
 * 所有页面的基类
 */
public class BaseActivity extends SwipeBackActivity implements View.OnClickListener, CloseableView {

    /**
     * Initial value of enableStartMultiPageWithShortTime, so by default launches less than one
     * second apart are dropped.
     */
    private final boolean ENABLE_START_MULTI_DEFAULT = false;
    /**
     * A click reaches onClickNoCombo only if more than this many milliseconds passed since the
     * last click that did.
     */
    private final static long MIN_COMBO_STAMP = 300L;//最小连点时间毫秒
    protected final static int GONE = View.GONE;
    protected final static int VISIBLE = View.VISIBLE;
    protected final static int INVISIBLE = View.INVISIBLE;
    @IdRes
    public static final int DAY_NIGHT_VIEW_ID = 305432421;// 日夜模式id

    /**
     * Time of the last launch accepted by startActivity; kept apart from lastClickTime, which only
     * onClick uses.
     */
    private long latestClickTimestamp; // 上一次点击时间戳
    /**
     * Looked up in onCreate from the intent key; onDestroy invokes it with null.
     */
    protected CallBackInterface callback;
    protected long mCallbackKey;
    /**
     * Retrofit calls registered through addCall; onDestroy cancels those not yet cancelled.
     */
    private ArrayList<retrofit2.Call<?>> calls = new ArrayList<>();
    private long lastClickTime = 0L;
    /**
     * Read by isTdMainDestroy during onCreate, so a subclass must clear it before super.onCreate
     * to avoid the redirect.
     */
    public boolean isCheckTDMainValid = true;             //是否判断"常驻"
    private boolean enableStartMultiPageWithShortTime = ENABLE_START_MULTI_DEFAULT;
    /**
     * Read only by changeStatusBarColor during onCreate, so setDisableChangeStatusColor must be
     * called before super.onCreate to have any effect.
     */
    private boolean disableChangeStatusColor;
    /**
     * Created only in setContentView, and not by this class for TDMainActivity or when
     * hasDayNightView is false; null until then.
     */
    protected DayNightTheme iDayNight;

    /**
     * Consulted in finish; false keeps the custom exit animation from being applied.
     */
    private boolean isUseDefaultTransition = true;
    /**
     * Must be changed before setContentView, which decides once whether to wrap the content.
     */
    private boolean hasDayNightView = true;
    /**
     * Overwritten in onCreate with the activity_behavior extra, which is null when the intent
     * lacks it.
     */
    public String mUserBehavior = "";


    /* Override ---------------------------------------------------------------------------------*/
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // On Android 8.0 the platform rejects a fixed orientation from a translucent or floating
        // activity, so such pages stay unspecified; all others are locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ScreenUtils.isTranslucentOrFloating(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must precede super.onCreate and any setContentView, since window features cannot be
        // requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Skipped for LoadingActivity; if it finishes the page, the rest of onCreate still runs.
        checkPermission();
        changeStatusBarColor();
        // Matched by removeActivity in onDestroy.
        ActivityStack.getInstance().push(this);
        if (getIntent() != null) {
            // A key of 0 or less, including a missing extra, leaves callback null; a positive key
            // reads the shared callback map, which may also yield null.
            mCallbackKey = getIntent().getLongExtra("callbackkey", 0);
            if (mCallbackKey > 0) {
                callback = ApplicationData.instance.callbacks.get(mCallbackKey);
            } else {
                callback = null;
            }
        }

        // LoadingActivity reports app start to the push SDK only once it is marked initialized;
        // every other page reports it unconditionally.
        if (!(this instanceof LoadingActivity) || ApplicationData.umengInitialized) {
            PushAgent.getInstance(getApplicationContext()).onAppStart();
        }

        // Return value ignored; when it redirects, this page is already finishing while onCreate
        // continues.
        isTdMainDestroy();
        if (getIntent() != null) {
            mUserBehavior = getIntent().getStringExtra("activity_behavior");
        }
        initSwipeBack();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * 判断请求权限
     */
    private void checkPermission() {
        // Both storage-read and phone-state permissions must be granted; missing either finishes
        // the page and calls AppExitUtils.exitApp.
        if (!(this instanceof LoadingActivity) && !PermissionUtils.hasSelfPermissions((Context) this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE})) {
            finish();
            AppExitUtils.exitApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same LoadingActivity gate as in onCreate; onPause reports to analytics without it.
        if (!(this instanceof LoadingActivity) || ApplicationData.umengInitialized)
            MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Runs before the calls and disposables are torn down, so the caller learns of destruction
        // through a null argument.
        if (callback != null)
            callback.callBack(null);
        // Entries where isCanceled() does not hold get cancel() called once, then the list is emptied.
        for (retrofit2.Call<?> c : calls) {
            if (!c.isCanceled())
                c.cancel();
        }
        calls.clear();
        // Disposes everything registered for this page through addDisposable.
        ActivityDisposables.dispose(this);
        // Drops the entry looked up in onCreate so the callback does not outlive the page.
        ApplicationData.instance.callbacks.remove(mCallbackKey);
        ActivityStack.getInstance().removeActivity(BaseActivity.this);
        UMShareAPI.get(this).release();
        super.onDestroy();
        // Released after super.onDestroy; skipped when setContentView never created the overlay.
        if (iDayNight != null) {
            iDayNight.release();
        }
        ActivityRecordManager.getInstance().remove(getLocalClassName());
    }

    @Override
    public void startActivity(Intent intent) {
        // A target whose package differs from the app's own resets the stamp to 0, so such
        // launches always pass the one-second check.
        if (null != intent.getComponent() && !TextUtils.equals("com.android.toutouyuedu", intent.getComponent().getPackageName())) {
            latestClickTimestamp = 0;
        }
        long current_click_stamp = System.currentTimeMillis();
        // Example: a launch at t=5000 ms sets the stamp; one at 5600 ms gives 600, not over 1000,
        // so it is silently dropped unless the multi-launch flag is set; one at 6100 ms passes.
        if ((current_click_stamp - latestClickTimestamp) > 1000 || enableStartMultiPageWithShortTime) {//是否短时间内连点启动多个界面
            latestClickTimestamp = current_click_stamp;
            super.startActivity(intent);
            // 限制部分activity动画
            if (this instanceof CheckInActivity) {
                return;
            }

            if (this instanceof NewUserPrivilegeResultActivity) {
                return;
            }
            overridePendingTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Not throttled, unlike startActivity, and always applies the custom transition.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so it replaces the exit animation of this finish.
        if (isUseDefaultTransition) {
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_popup_down_exit);
        }
    }

    /**
     * CloseableView hook; empty here, for subclasses that can be closed to override.
     */
    @Override
    public void close() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards results to the share SDK; any exception it throws is printed and swallowed
            // so the result path does not crash.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存请求以便在页面销毁时处理，并先移除已结束的请求.
     */
    public void addCall(retrofit2.Call<?> call) {

        // Entries where isCanceled() holds are pruned first, so cancelled calls are not kept over
        // the page's life.
        ArrayList<retrofit2.Call<?>> destroyed = new ArrayList<>();
        for (retrofit2.Call<?> c : calls) {
            if (c.isCanceled())
                destroyed.add(c);
        }
        if (destroyed.size() > 0)
            calls.removeAll(destroyed);

        // Appended after pruning; onDestroy cancels it if it is still live by then.
        calls.add(call);
    }

    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        // Null values are ignored, and so are values whose isDisposed() is already true.
        if (disposable != null && !disposable.isDisposed()) {
            ActivityDisposables.add(this, disposable);
        }
    }

    /**
     * Subscribes on the io scheduler via the two-argument overload.
     */
    public void addDisposable(Observable observable) {
        addDisposable(observable, io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Like addDisposable(Observable) but subscribes on the new-thread scheduler, which gives each
     * subscription its own thread.
     */
    public void addNewThreadDisposable(Observable observable) {
        addDisposable(observable, io.reactivex.schedulers.Schedulers.newThread());
    }

    public void addDisposable(Observable observable, Scheduler scheduler) {
        if (observable != null) {
            // Emissions are discarded and errors only printed, so this suits side-effect streams;
            // the resulting Disposable goes through the single-argument overload and is disposed
            // in onDestroy. A null observable is ignored.
            addDisposable(observable
                    .subscribeOn(scheduler)
                    .subscribe(new io.reactivex.functions.Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) {
                            t.printStackTrace();
                        }
                    }));
        }
    }

    @Override
    public void onClick(View v) {
        // onClickCombo sees every click, onClickNoCombo only spaced ones. Example with no recent
        // click: at 1000 ms both hooks run; at 1200 ms only onClickCombo (200 is not over 300); at
        // 1400 ms both again, because the rejected 1200 click did not move lastClickTime.
        onClickCombo(v);
        long now = CommonUtils.getCurrentTime();
        if (now - lastClickTime > MIN_COMBO_STAMP) {
            onClickNoCombo(v);
            // Re-read after the handler, so time spent inside onClickNoCombo also counts toward
            // the window.
            lastClickTime = CommonUtils.getCurrentTime();
        }
    }

    /**
     * Debounced click hook for subclasses; empty by default.
     */
    public void onClickNoCombo(View v) {
    }

    public void onClickCombo(View v) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void scrollToTop() {
    }

    private void changeStatusBarColor() {
        if (!disableChangeStatusColor) {
            StatusBarUtils.setStatusBarColor(this);
            changeNavigationBar();
        }
    }

    private void changeNavigationBar() {
        changeNavigationBar(null);
    }

    public void changeNavigationBar(Boolean isDayModel) {
        // Null means follow the stored preference: day unless night mode is saved.
        if (isDayModel == null) {
            isDayModel = !PreferenceUtils.isNightMode();
        }
        StatusBarUtils.setNavigationBarColor(BaseActivity.this, isDayModel);
    }

    public void setDisableChangeStatusColor(boolean disableChangeStatusColor) {
        this.disableChangeStatusColor = disableChangeStatusColor;
    }

    /**
     * Opens the browser page by router path, passing top as the options extra and using the same
     * transitions as startActivity.
     */
    public void openBrowser(String url, int top) {
        ARouter.getInstance()
                .build("/activity/browser")
                .withString("url", url)
                .withInt("options", top)
                .withTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left)
                .navigation(this);
    }

    public void openBrowser(String url) {
        openBrowser(url, 0);
    }


    public void setUseDefaultTransition(boolean useDefaultTransition) {
        isUseDefaultTransition = useDefaultTransition;
    }

    public void setEnableStartMultiPageWithShortTime(boolean enableStartMultiPageWithShortTime) {
        this.enableStartMultiPageWithShortTime = enableStartMultiPageWithShortTime;
    }

    /**
     * 判断常驻activity是否存在
     */
    protected boolean isTdMainDestroy() {
        // Redirects only when checking is on, this page is not TDMainActivity itself and
        // TDMainActivity reports itself alive; it then launches TDMainActivity, finishes this page
        // and returns true.
        if (isCheckTDMainValid && !(this instanceof TDMainActivity) && TDMainActivity.isAlive) {
            Intent intent = new Intent();
            intent.setClass(BaseActivity.this, TDMainActivity.class);
            // Goes through this class's startActivity, so the one-second throttle applies.
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    public void toggleDayNight() {
        // Relies on iDayNight from setContentView; the navigation bar then follows the overlay's
        // new mode.
        if (hasDayNightView) {
            iDayNight.toggle();
            changeNavigationBar(iDayNight.isDayModel());
        }
    }

    public void updateDayNight() {
        if (hasDayNightView) {
            // Takes the mode from preferences instead of toggling, lets subclasses restyle through
            // updateExtraDayNight, then tints the navigation bar.
            boolean isDay = !PreferenceUtils.isNightMode();
            iDayNight.setDayNight(isDay);
            updateExtraDayNight(isDay);
            changeNavigationBar(isDay);
        }
    }

    /**
     * 需要高度定制 日夜间,请覆写此方法
     */
    public void updateExtraDayNight(boolean isDay) {

    }


    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated with a null parent, so the layout's own root params are dropped and replaced by
        // full-size params in the next overload.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Content is nested in activity_root_view and the overlay is added after it, so it follows
        // the content in child order; TDMainActivity and pages with hasDayNightView false get the
        // bare view.
        if (hasDayNightView && !(this instanceof TDMainActivity)) {
            ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.activity_root_view, null);
            viewGroup.addView(view);
            iDayNight = new DayNightNormalView(this);
            viewGroup.addView((View) iDayNight);
            view = viewGroup;
        }
        super.setContentView(view, params);
    }

    public boolean isHasDayNightView() {
        return hasDayNightView;
    }

    public void setHasDayNightView(boolean hasDayNightView) {
        this.hasDayNightView = hasDayNightView;
    }

    /**
     * For back buttons wired from layouts; routes through onBackPressed.
     */
    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // 忽略返回时的异常
        }
    }

}

/*
 * Runs the splash-screen ad: showAdvert registers an observer, starts a 6-second overall timer and
 * a 2-second load timer, then asks either the platform ad server or the FF splash SDK for an ad. A
 * server response is either shown as a creative with its details stored in the shared adStatus
 * wrapper, or turned into a queue of third-party SDK attempts tried one after another until one
 * succeeds or the queue empties. Every ending path goes through dismiss, which cancels both timers
 * and notifies mSplashAdvertObservable so the observer can read adStatus and close the splash.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.android.toutouyuedu.R;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdListener;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdManager;
import com.tallatix.android.component.ad.sdk.config.TDBaseStatus;
import com.tallatix.android.component.ad.sdk.controller.TDAdvertManagerController;
import com.tallatix.android.component.ad.sdk.controller.baidu.TDSplashBdAdvertController;
import com.tallatix.android.component.ad.sdk.controller.csj.TDSplashCsjAdvertController;
import com.tallatix.android.component.ad.sdk.controller.gdt.TDSplashGdtAdvertController;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSplashCallbackImpl;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.model.TDSplashAdvertWrapper;
import com.tallatix.android.component.ad.sdk.observer.TDAbstractObserver;
import com.tallatix.android.component.ad.sdk.observer.TDSplashAdvertObservable;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.ui.view.base.BaseActivity;

import java.util.concurrent.TimeUnit;

/**
 * 开屏广告View视图
 */
public class TDSplashAdvertView extends TDBaseAdvertView implements ITDAdvertSplashCallbackImpl {

	/**
	 * A new controller is built for each SDK attempt, replacing the one kept from any earlier
	 * attempt.
	 */
	private TDSplashGdtAdvertController mSplashAdController;
	private TDSplashCsjAdvertController mSplashAdCsjController;
	private TDSplashBdAdvertController mSplashAdBdController;
	private TDSplashAdvertObservable mSplashAdvertObservable;

	/**
	 * State shared with the observer through isLoad and the observable's getInfo, and filled by
	 * handleAdvertResponse, onPause and notifyChanged.
	 */
	private TDSplashAdvertWrapper adStatus;

	//跳过按钮
	private TextView skipView;
	/**
	 * Countdown label; onAdSkip fills the %d with whole seconds remaining.
	 */
	private static final String SKIP_TEXT = "跳过%d";

	/**
	 * The 6-second overall timer and the 2-second load timer; each is cancelled separately by
	 * totalTimeOutDispose and dispose.
	 */
	private Disposable timeOutDisposable, totalTimeOutDisposable;

	@Deprecated
	public interface IAdvertCallBack {
		void dismiss();
	}

	public TDSplashAdvertView(Context context) {
		super(context);
	}

	public TDSplashAdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TDSplashAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	protected void initData() {}

	@Override
	protected void initView() {
		super.initView();

		setLayoutParams(params);

		adStatus = new TDSplashAdvertWrapper();
		adStatus.posId = getPosId();

		initObservable();
	}

	@Override
	protected void setWidgetResource(boolean portrait) {

	}

	@Override
	protected void loadAdvert() {
		// When the ad switch is off nothing is requested, so only the timers started in showAdvert
		// end the splash.
		if (!getAdvertSwitch()) {
			return;
		}
		if(isTaduAdPlatfrom()) {
			// A platform request needs a session id; without one an error advert is passed on
			// instead of a network request.
			if (!TextUtils.isEmpty(TDAdvertManagerController.getInstance().getSessionId())) {
				startLoadAdvert(()->{});
			} else {
				loadAdvert(buildErrorAdvert());
				Logger.info("Need get td advert token first.");

			}
		} else {
			loadFFAdvert(null);
		}
	}

	/**
	 * 初始广点通
	 */
	private void initGdt() {
		// The Gdt, Csj and Bd initialisers all cast mContext to Activity, so this view must be
		// created with an Activity context or a ClassCastException is thrown.
		mSplashAdController = new TDSplashGdtAdvertController((Activity) mContext, this, null, this
			, currentAdvertSdk.getMedia_id(), currentAdvertSdk.getPosition_id(), this);
	}

	/**
	 * 初始化穿山甲
	 */
	private void initCsj() {
		mSplashAdCsjController = new TDSplashCsjAdvertController((Activity) mContext, this, this, currentAdvertSdk.getMedia_id(), currentAdvertSdk.getPosition_id(), this);
	}

	/**
	 * 初始化百度
	 */
	private void initBd() {
		mSplashAdBdController = new TDSplashBdAdvertController((Activity) mContext, this, this, currentAdvertSdk.getMedia_id(), currentAdvertSdk.getPosition_id(), this);
	}

	private void initObservable() {
		// Bridges the observable to this view: skip-button changes reach showSkipView, and
		// observers reading info get the live adStatus object.
		mSplashAdvertObservable = new TDSplashAdvertObservable("TD SplashAdvertView") {
			@Override
			public void setSkipViewVisibility(boolean isShow) {
				showSkipView(isShow);
			}

			@Override
			public TDSplashAdvertWrapper getInfo() {
				return isLoad();
			}
		};
	}

	public void showAdvert(TextView skipView, TDAbstractObserver observer) {
		// The observer is attached before any timer or request starts, so even an immediate
		// dismiss reaches it.
		observer.initialize(mSplashAdvertObservable);

        // Stored before loading because the SDK load methods hand this view to their controllers
        // through setSkipView.
        this.skipView = skipView;

        loadTotalAdTimeOut();
        loadAdTime();
        loadAdvert();
    }

	private void loadGdtAdvert() {
		initGdt();
		mSplashAdController.setSkipView(skipView);
		mSplashAdController.addAdvert();

	}

	private void loadCsjAdvert() {
		initCsj();
		mSplashAdCsjController.setSkipView(skipView);
		mSplashAdCsjController.reloadAdvert();
	}

	private void loadBdAdvert() {
		initBd();
		mSplashAdBdController.setSkipView(skipView);
		mSplashAdBdController.reloadAdvert();
	}

	/**
	 *
	 * 展示广告跳过按钮
	 */
	private void showSkipView(boolean isShow) {
		getSkipView().setVisibility(isShow ? VISIBLE : GONE);
		if (isShow) doSkipViewBehavior();
	}

	/**
	 * 处理跳过按钮
	 */
	private void doSkipViewBehavior() {
		getSkipView().setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				skipBehavior();
			}
			// Returning false leaves the touch unconsumed, so the view's other touch and click
			// handling still runs after skipBehavior.
			return false;
		});
	}

	/**
	 * 超过总时间，直接关闭闪屏页面，不管三方广告是否有展示
	 */
	private void loadTotalAdTimeOut() {
		// Any earlier overall timer is cancelled first, so calling showAdvert again restarts the
		// 6-second window instead of adding a second timer.
		totalTimeOutDispose();
		totalTimeOutDisposable = Observable.timer(6L, TimeUnit.SECONDS)
			.observeOn(AndroidSchedulers.mainThread())
			.doOnNext(aLong -> {
				Logger.info("tadu-wenxue", "Splash fetch total advert time out.");
				setVisibility(GONE);
				// Clearing the queue stops scheduleThirdAdvert from starting further SDK fallbacks
				// after the deadline.
				if (sdkQueue != null) sdkQueue.clear();
				dismiss();
			}).subscribe();
	}

	/**
	 * 广告加载超时设定，到时间则直接dismiss
	 */
	private void loadAdTime() {
		dispose();
		// This 2-second limit covers only the wait for a response: handleAdvertResponse and the FF
		// onAdDisplay callback cancel it, while the 6-second overall timer keeps running.
		timeOutDisposable = Observable.timer(2L, TimeUnit.SECONDS)
			.observeOn(AndroidSchedulers.mainThread())
			.doOnNext(aLong -> {
				Logger.info("tadu-wenxue", "Splash fetch advert time out.");
				setVisibility(GONE);
				dismiss();
			}).subscribe();
	}

	public void totalTimeOutDispose() {
		if (totalTimeOutDisposable != null && !totalTimeOutDisposable.isDisposed()) {
			totalTimeOutDisposable.dispose();
			totalTimeOutDisposable = null;
		}
	}

	public void dispose() {
		if (timeOutDisposable != null && !timeOutDisposable.isDisposed()) {
			timeOutDisposable.dispose();
			timeOutDisposable = null;
		}
	}

	@Override
	public void dismiss() {
		// Both timers are cancelled before notifying, so a later timer cannot fire a second
		// notification after a normal close.
		totalTimeOutDispose();
		dispose();
		if (mSplashAdvertObservable != null) mSplashAdvertObservable.notifyChanged();
	}

	@Override
	public void setSkipViewVisibility(boolean isShow) {
		mSplashAdvertObservable.setSkipViewVisibility(isShow);
	}

	@Override
	public void onAdSkip(long millisUntilFinished) {
		try {
			// Milliseconds are rounded to the nearest second, e.g. 4600 ms gives 4.6, rounded to
			// 5, shown as 跳过5.
			if (getSkipView() != null) {
				((TextView) getSkipView()).setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000.0f)));
			}
		} catch (Exception e) {
			Logger.error("tadu-wenxue", "Splash advert onADTick error, the message: " + e.getMessage());
		}
	}

	@Override
	public void onPause(int status) {
		// Records the status as the source, marks the wrapper status as 2, then closes the splash.
		adStatus.setSource(status);
		setLoad(2);
		dismiss();
	}

	@Override
	public void displaySuccessSplashBehavior() {
		// Only the overall timer is cancelled here; the load timer was already cancelled when the
		// response or display arrived.
		sdkFillBehavior(-1, null);
		totalTimeOutDispose();
		if (tdAdvert != null && !tdAdvert.isDspAd()) displayBehavior();
		if (!isTaduAdPlatfrom()) displayFFSplashBehavior();
	}

	@Override
	public void displayFailSplashBehavior() {
		displayFailedBehavior();
		// After a failure the next queued SDK is tried, or the splash is dismissed if none are
		// left.
		scheduleThirdAdvert();
	}

	@Override
	public void displayNoReturnSplashBehavior() {
		noReturnBehavior();
		scheduleThirdAdvert();
	}

	@Override
	public void clickSplashBehavior() {
		clickBehavior();
	}

	@Override
	public void skipSplashBehavior() {
		skipBehavior();
	}

	/**
	 * Lookup order is the Gdt controller's skip view, then Csj's, then the one passed to
	 * showAdvert; once a controller exists its view is used even if it differs from the caller's.
	 */
	private View getSkipView() {
		if (mSplashAdController != null) {
			return mSplashAdController.getSkipView();
		}
		if (mSplashAdCsjController != null) {
			return mSplashAdCsjController.getSkipView();
		}
		return skipView;
	}

	public TDSplashAdvertWrapper isLoad() {
		return adStatus;
	}

	public void setLoad(int status) {
		adStatus.status = status;
	}

	@Override
	protected void handleAdvertResponse(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
		// Any exception, such as a missing creative, is logged and reported as status 3 through
		// notifyChanged, which ends in dismiss.
		try {
			setTdAdvert(tdAdvert);
			dispose();
			if (tdAdvert.isSdkAd()) {
				loadThirdAdvert(tdAdvert);
			} else {
				adStatus.link = tdAdvert.getAd_creativity().getJump_url();
				adStatus.deepLink = tdAdvert.getAd_creativity().getDeeplink();
				adStatus.id = tdAdvert.getAd_creativity().getId();
				adStatus.orderId = tdAdvert.getAd_creativity().getOrder_id();
				adStatus.isDsp = tdAdvert.isDspAd();
				adStatus.clickUrls = tdAdvert.getAd_creativity().getClick_urls();
				// The DSP type is read only for DSP ads; every other ad stores 0.
				adStatus.dspType = tdAdvert.isDspAd() ? tdAdvert.getAd_creativity().getDsp_type() : 0;
				adStatus.isDownload = tdAdvert != null && tdAdvert.getAd_creativity() != null && tdAdvert.getAd_creativity().isDownload();
				adStatus.saleType = getSaleType();
				// A clone is stored, so later changes to the response object do not alter what
				// observers read from the wrapper.
				adStatus.tdAdvert = tdAdvert.clone();

				showAdvert(tdAdvert.getAd_creativity(), false);
			}

		} catch (Exception e) {
			Logger.error("Handle splash advert exception, the msg is: " + e.getMessage());
			notifyChanged(3);
		}
	}

	@Override
	protected void loadThirdAdvert(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
		// A null or empty tactic list leaves nothing to try, so the splash is dismissed at once.
		if (tdAdvert.getAd_sdk_tactics() == null || tdAdvert.getAd_sdk_tactics().isEmpty()) {
			Logger.error("On " + getLogName() + " sdk media id or pos id is empty.");
			dismiss();
		} else {
			// The tactics are queued first; showThirdAdvert then starts an attempt from that
			// queue, and scheduleThirdAdvert returns to the same queue after each failure.
			offerQueue();
			showThirdAdvert();
		}
	}

	@Override
	protected void scheduleThirdAdvert() {
		if (sdkQueue.isEmpty()) {
			dismiss();
		} else {
			showThirdAdvert();
		}
	}

	@Override
	protected void showGdtAdvert() {
		loadGdtAdvert();
	}

	@Override
	protected void showCsjAdvert() {
		loadCsjAdvert();
	}

	@Override
	protected void showBdAdvert() {
		loadBdAdvert();
	}

	/**
	 * Cancels both timers and destroys the Bd and Gdt controllers; the Csj controller receives no
	 * destroy call here.
	 */
	@Override
	public void onDestroy() {
		totalTimeOutDispose();
		dispose();
		if (mSplashAdBdController != null) {
			mSplashAdBdController.onDestroy();
		}
		if (mSplashAdController != null) {
			mSplashAdController.onDestroy();
		}
	}

	@Override
	protected String getGdtPosId() {
		// Returns an empty string until an attempt with that SDK has created its controller.
		return mSplashAdController != null ? mSplashAdController.getPosId() : "";
	}

	@Override
	protected String getCsjPosId() {
		return mSplashAdCsjController != null ? mSplashAdCsjController.getPosId() : "";
	}

	@Override
	protected String getBdPosId() {
		return mSplashAdBdController != null ? mSplashAdBdController.getPosId() : "";
	}

	@Override
	protected String getLogName() {
		return TDSplashAdvertView.class.getSimpleName();
	}

	@Override
	public int getImgAdLayout() {
		return R.layout.view_img_splash_advert;
	}

	@Override
	public int getSdkAdLayout() {
		return R.layout.view_img_splash_advert;
	}

	@Override
	public String getPosId() {
		// The position id depends on which ad platform is active.
		return isTaduAdPlatfrom() ? "65" : "238";
	}

	@Override
	protected String getDefaultSdkMediaId() {
		return "1108060446";
	}

	@Override
	protected String getDefaultSdkPosId() {
		return "2030992201782650";
	}

	@Override
	protected int getDefaultSdkType() {
		return 1;
	}

	@Override
	public void notifyChanged(final int status) {
		Logger.info("TD splash notify change status:" + status);
		// Success reports display for non-DSP ads and sets the wrapper source to 0; failure
		// reports a failed display; every status, including ones that are neither, then dismisses.
		if (TDBaseStatus.success(status)) {
			if (tdAdvert != null && !tdAdvert.isDspAd()) displayBehavior();
			adStatus.setSource(0);
		} else if (TDBaseStatus.fail(status)) {
			displayFailedBehavior();
		}
		dismiss();
	}

	@Override
	public void loadFFAdvert(Runnable runnable) {
		Logger.info("FFAd", "loadSplashFFAdvert");
		// Used when the platform ad server is not active; the cast needs mContext to be a
		// BaseActivity.
		SplashAdManager.create(mContext).loadWithView((BaseActivity) mContext, getAppId(), getPosId(), this, null, new SplashAdListener() {
			// Display cancels the load timer and runs the shared success path, which also cancels
			// the overall timer.
			@Override
			public void onAdDisplay() {
				Logger.info("FFAd", "onAdDisplay");
				dispose();
				displaySuccessSplashBehavior();
			}

			@Override
			public void onAdClose() {
				Logger.info("FFAd", "onAdClose");
				notifyChanged(3);
			}

			@Override
			public void onAdRecieved() {
				Logger.info("FFAd", "onAdRecieved");
			}

			@Override
			public void onAdClick() {
				Logger.info("FFAd", "onAdClick");
				clickSplashBehavior();
			}

			// Failure first tries the next queued SDK, then also reports status 3, which dismisses
			// the splash.
			@Override
			public void onAdFailed(String s) {
				Logger.info("FFAd", "onAdFailed s: " + s);
				displayFailSplashBehavior();
				notifyChanged(3);
			}

			@Override
			public void onAdSpreadNotifyCallback(String s, ViewGroup viewGroup, int i, int i1) {
				Logger.info("FFAd", "onAdSpreadNotifyCallback s: " + s);
			}
		});
	}
}

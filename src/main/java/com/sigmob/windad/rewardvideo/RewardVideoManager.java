/*
 * Loads and plays reward video ads per placement ID, sending each load through a frequency filter,
 * a network request for ad strategies and adapter instances created by reflection, which report
 * back through the adapter listener callbacks below. Per-placement state lives in parallel maps
 * keyed by placement ID: status, strategies, ready and failed platform lists, load IDs, requests
 * and timestamps. While a network request is in flight, or the placement is busy, new loads wait
 * in a FIFO queue that loadNextPending drains one request at a time. A main-looper handler
 * delivers every listener callback and fires the per-placement load timeout, message code 1000.
 * play hands the request to the first strategy whose adapter reported ready.
 */
package com.sigmob.windad.rewardvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import com.sigmob.sdk.base.common.SDKConfig;
import com.sigmob.sdk.base.common.logging.SigmobLog;
import com.sigmob.sdk.base.common.state.ClientStateRecorder;
import com.sigmob.sdk.base.common.track.TrackEvent;
import com.sigmob.sdk.base.common.track.TrackManager;
import com.sigmob.sdk.base.models.ADStrategy;
import com.sigmob.sdk.base.models.AdStatus;
import com.sigmob.sdk.base.network.AdNetworkRequest;
import com.sigmob.windad.ActivityLifecycleListener;
import com.sigmob.windad.ConsentStatus;
import com.sigmob.windad.LifecycleManager;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.adapter.SigmobAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide coordinator that acts as the lifecycle listener and as the listener given to every
 * adapter it creates, so all adapter events funnel into the callbacks of this class.
 */
public class RewardVideoManager implements ActivityLifecycleListener, RewardVideoAdapterListener {

    /**
     * Lazily created by getInstance; the constructor is private, so this is the only instance.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static RewardVideoManager instance = null;
    /**
     * Bound to the main looper, so every posted listener callback and the timeout message run on
     * the UI thread; timeout messages carry what 1000 and the placement ID as obj, which lets
     * removeMessages(1000, id) cancel them for one placement.
     */
    private static Handler handler = null;
    private final int loadTimeout = 1000;
    /**
     * One adapter instance per adapter class name, shared by all placements; initAdapter fills it
     * and adapterDidFailToSetUpRewardVideoAd evicts from it.
     */
    private final Map<String, Object> adapters = new HashMap(1);
    /**
     * Adapter configs under the same class-name keys as adapters; loadAdapters treats an empty map
     * as "no adapter available".
     */
    private final Map<String, Object> adapterLoaders = new HashMap(1);
    /**
     * Strategy list per placement. loadAdapters appends to it, clearPlacement(id, true) empties it
     * in place, and play and isReady walk it in order.
     */
    private final Map<String, List<ADStrategy>> strategies = new HashMap();
    /**
     * Adapter class names, not strategy names, that have reported a successful load for the
     * placement; play only picks strategies whose class name is listed here.
     */
    private final Map<String, List<String>> readyPlatforms = new HashMap();
    /**
     * Strategy names that failed to load; once its distinct count equals the strategy count, the
     * whole placement load is reported as failed.
     */
    private final Map<String, List<String>> failedPlatforms = new HashMap();
    /**
     * Loads deferred by WindFilterBreak, taken from the front by loadNextPending.
     */
    private List<WindVideoAdRequest> pendingRequests = new ArrayList();
    /**
     * A fresh UUID per load attempt, attached as load_id to tracking events so events of one
     * attempt can be grouped.
     */
    Map<String, String> loadIds = new HashMap();
    /**
     * Per-placement lifecycle status. filterLoad, the timeout handler and the load callbacks all
     * branch on it, and clearPlacement resets it to AdStatusNone.
     */
    Map<String, AdStatus> adStatuses = new HashMap();
    Map<String, WindVideoAdRequest> requests = new HashMap();
    /**
     * Time the placement became ready; filterLoad compares it with the ready expiry time, and play
     * removes it.
     */
    Map<String, Long> readyTimes = new HashMap();
    RewardVideoListener listener;
    /**
     * Set by requestAd and cleared only by loadNextPending; while true, filterLoad defers every
     * load, for any placement, into pendingRequests.
     */
    boolean loading = false;
    /**
     * Counts network requests made by requestAd; sent as sub_category in ready and load tracking
     * events.
     */
    private int requestCount;
    /**
     * Load ID of the most recently played placement, copied in play and used by the start, click
     * and close tracking events.
     */
    private String loadId;
    /**
     * Time of the last accepted load per placement, used by filterLoad to enforce the minimum load
     * interval.
     */
    private final Map<String, Long> lastLoadTimes = new HashMap();


    /**
     * Creates the handler and, when a LifecycleManager already exists, registers for activity
     * events; otherwise play registers later, when it first sets up the LifecycleManager.
     */
    private RewardVideoManager() {
        handler = new Handler(Looper.getMainLooper()) {

            public void handleMessage(Message msg) {
                // The timeout acts only while the placement is still AdStatusLoading. A load that
                // already succeeded (Ready) or failed and was reset (None) makes the message a
                // no-op.
                if (msg.what == 1000) {
                    String placementId = (String) msg.obj;
                    WindVideoAdRequest request = requests.get(placementId);
                    if (request != null && adStatuses.get(placementId) != null && adStatuses.get(placementId) == AdStatus.AdStatusLoading) {
                        WindAdError error = WindAdError.ERROR_PLACEMENT_LOAD_TIMEOUT;
                        // A timeout is tracked twice: once as a failed request and once as
                        // "notready", both with the placement's current load ID.
                        reportEvent(TrackEvent.REQUEST.getValue(), placementId, loadIds.get(placementId), request.getAdType(), error.toString(), null);
                        reportEvent("notready", placementId, loadIds.get(placementId), request.getAdType(), error.toString(), null);
                        // State is reset before the failure is posted and the next queued load
                        // starts, so the next load sees status None for this placement.
                        resetPlacementState(placementId);
                        postFailure(error, placementId);
                        loadNextPending();
                    }
                }
            }
        };
        if (LifecycleManager.getInstance() != null) {
            LifecycleManager.getInstance().addLifecycleListener(this);
        }

    }

    /**
     * Returns the cached adapter for the class name, or creates one by reflection. Only a class
     * whose direct superclass is RewardVideoAdapter is accepted; otherwise nothing is created and
     * null is returned. Reflection errors propagate to loadAdapters, which catches them per
     * strategy.
     */
    private RewardVideoAdapter initAdapter(WindVideoAdRequest request, ADStrategy strategy, String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {

        RewardVideoAdapter adapter = (RewardVideoAdapter) adapters.get(name);
        if (adapter != null) {
            SigmobLog.debug("find already initialize Adapter: " + strategy.getName());

        } else {
            Class<?> cls = Class.forName(name);
            // Compares the direct superclass only; a class two levels below RewardVideoAdapter
            // fails this test.
            if (cls.getSuperclass() == RewardVideoAdapter.class) {

                TrackManager trackManager = TrackManager.getInstance();
                Map<String, String> params = new HashMap();
                params.put("platform", strategy.getName());
                params.put("load_id", loadIds.get(request.getPlacementId()));
                // Tracks INIT before instantiation, using the load ID of the placement that first
                // needed this adapter.
                trackManager.track(null, "6", request.getAdType(), request.getPlacementId(), TrackEvent.INIT.getValue(), params);

                RewardVideoAdapterConfig loader = RewardVideoAdapterConfig.create();
                loader.setStrategy(strategy);
                // The adapter reports setup, load and play events back to this manager through
                // this listener.
                loader.setAdapterListener(this);
                loader.setOptions(strategy.getOptions());


                adapter = (RewardVideoAdapter) cls.newInstance();
                adapter.setAdapterConfig(loader);
                // The adapter is cached only after init and lifecycle registration succeed; if
                // newInstance or init throws, nothing is stored and the next load tries again.
                adapter.init();
                if (LifecycleManager.getInstance()!=null) {
                    LifecycleManager.getInstance().addLifecycleListener(adapter);
                }
                adapterLoaders.put(name, loader);
                adapters.put(name, adapter);


                SigmobLog.info("initializeChannelAdapter: " + strategy.getName() + " cls: " + name + "success");

                return adapter;
            }
        }

        return adapter;
    }

    /**
     * Double-checked lazy creation under the class lock; the first caller constructs the handler
     * and registers lifecycle listening.
     */
    public static RewardVideoManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoManager.class) {
                if (instance == null) {
                    instance = new RewardVideoManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // On every activity resume, adapters of ready placements that no longer report ready are
        // reloaded.
        retryReadyLoads();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {


    }

    /**
     * Posted callbacks read this field when they run, not when they are posted, so a listener set
     * in between still receives them; null drops them.
     */
    public void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void adapterDidSetUpRewardVideoAd(ADStrategy strategy) {
        SigmobLog.debug("adapterDidSetUpRewardVideoAdWithStrategy() called with: strategy = [" + strategy + "]");
    }

    @Override
    public void adapterDidFailToSetUpRewardVideoAd(ADStrategy strategy, WindAdError error, String placementId) {

        // Evicts the failed adapter and its config, so the next loadAdapters call creates a new
        // instance through initAdapter.
        String adapterClassName = getAdapterClassName(strategy);
        if (!TextUtils.isEmpty(adapterClassName)) {
            adapterLoaders.remove(adapterClassName);
            adapters.remove(adapterClassName);
        }

        SigmobLog.debug("adapterDidFailToSetUpRewardVideoAdWithStrategy() called with: strategy = [" + strategy + "], error = [" + error + "]");
    }

    @Override
    public void adapterDidFailToLoadRewardVideoAd(ADStrategy strategy, WindAdError error, String placementId) {

        SigmobLog.debug("adapterDidFailToLoadRewardVideoAdWithStrategy() called with: strategy = [" + strategy + "], error = [" + error + "]");

        WindVideoAdRequest request = requests.get(placementId);

        // The failure is tracked per platform before deciding whether the whole placement load has
        // failed.
        reportEvent("load", placementId, loadIds.get(placementId), request.getAdType(), error.toString(), strategy.getName());

        AdStatus adStatus = adStatuses.get(placementId);
        List<String> failedList = failedPlatforms.get(placementId);
        List<ADStrategy> sy = strategies.get(placementId);
        // Each strategy name is counted once, so repeated failures from one platform cannot reach
        // the strategy count alone.
        if (failedList == null) {
            failedList = new ArrayList();
            failedPlatforms.put(placementId, failedList);
        }
        if (!failedList.contains(strategy.getName())) {
            failedList.add(strategy.getName());
        }
        // The placement fails only when every strategy has failed (or none is known) while still
        // loading. Example: strategies [sigmob] and a first sigmob failure give 1 == 1, so the
        // load fails; with two strategies, one failure leaves the load running until the second
        // fails or the timeout fires.
        if ((sy == null || failedList.size() == sy.size()) && adStatus == AdStatus.AdStatusLoading) {
            readyTimes.remove(placementId);
            reportEvent("notready", placementId, loadIds.get(placementId), request.getAdType(), error.toString(), null);
            resetPlacementState(placementId);
            // Cancels this placement's pending timeout message.
            handler.removeMessages(1000, placementId);
            postFailure(error, placementId);
            loadNextPending();
        }

    }

    @Override
    public void adapterDidFailToPlayRewardVideoAd(ADStrategy strategy, WindAdError error, String placementId) {
        // A play failure clears strategies and the ready list, so the placement must be loaded
        // again before the next play.
        resetPlacementState(placementId);
        postError(error, placementId);
        loadNextPending();
    }

    /**
     * Posts a load failure to the main thread; the ID may be null when the request itself was
     * invalid.
     */
    private void postFailure(final WindAdError err, final String id) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdLoadError(err, id);
                }
            }
        });
    }

    /**
     * Posts a play error to the main thread; used for pre-play checks and adapter play failures.
     */
    private void postError(final WindAdError err, final String id) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdPlayError(err, id);
                }
            }
        });

    }

    private void notifyPreLoadFail(final String placementId) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdPreLoadFail(placementId);
                }
            }
        });
        SigmobLog.info("notify VideoAd Pre Load fail");
    }

    private void notifyLoadSuccess(final String placementId) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdLoadSuccess(placementId);
                }
            }
        });
        SigmobLog.info("notify VideoAd Load Success");
    }

    /**
     * State is reset synchronously before posting, so by the time the listener runs the status is
     * None and a new load for this placement can pass filterLoad's status check.
     */
    private void notifyClosed(final RewardInfo info, final String placementId) {
        resetPlacementState(placementId);
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdClosed(info, placementId);
                }
            }
        });
    }

    /**
     * Records the ready adapter class name on every success, but only the first success while
     * Loading moves the placement to Ready and notifies the listener.
     */
    @Override
    public void adapterDidLoadAdSuccessRewardVideoAd(ADStrategy strategy, String placementId) {
        TrackManager trackManager = TrackManager.getInstance();
        WindVideoAdRequest request = requests.get(placementId);
        if (request == null) {
            SigmobLog.error("can't find request with placementId" + placementId);
            return;
        }

        Map<String, String> params = new HashMap();
        params.put("category", "ready");
        // The request counter at the time of this success is sent as sub_category.
        params.put("sub_category", String.valueOf(requestCount));
        params.put("platform", strategy.getName());
        params.put("vlist", getVlist(placementId));
        params.put("load_id", loadIds.get(placementId));
        params.put("placement_id", placementId);
        trackManager.track(null, "6", request.getAdType(), placementId, TrackEvent.READY.getValue(), params);


        String adapterClassName = getAdapterClassName(strategy);
        List<String> readySy = readyPlatforms.get(placementId);
        if (readySy == null) {
            readySy = new ArrayList<>();
            readyPlatforms.put(placementId, readySy);
        }
        // Duplicate success reports from one adapter keep a single entry.
        if (!readySy.contains(adapterClassName)) {
            readySy.add(adapterClassName);
        }
        SigmobLog.debug("adapterDidLoadAdSuccessRewardVideoAd() called with: strategy = [" + strategy + "]");

        // A second adapter that becomes ready after the first only adds itself to the ready list;
        // the listener is notified once.
        if (adStatuses.get(placementId) == AdStatus.AdStatusReady) {
            SigmobLog.debug("has send notify videoAd load success, don't do again");
            return;
        }

        if (adStatuses.get(placementId) == AdStatus.AdStatusLoading) {

            adStatuses.put(placementId, AdStatus.AdStatusReady);
            // Starts the ready window that filterLoad uses to choose WindFilterReadyLoadInterval
            // on the next load.
            readyTimes.put(placementId, System.currentTimeMillis());
            handler.removeMessages(1000, placementId);
            notifyLoadSuccess(placementId);
            // Clears the global loading flag and starts the next queued load, if any.
            loadNextPending();

        } else {
            SigmobLog.debug("not do videoAd load ad");
        }


    }

    /**
     * Clears the loading flag and starts the oldest queued load. If that load is deferred again by
     * filterLoad, it goes to the back of the queue.
     */
    final void loadNextPending() {
        loading = false;
        if (pendingRequests.size() > 0) {
            WindVideoAdRequest windAdRequest = pendingRequests.get(0);
            pendingRequests.remove(0);
            loadInternal(windAdRequest);
        }
    }

    /**
     * Applies the consent check and filterLoad's verdict. Returns true when the load started,
     * reused cached strategies or was queued; returns false on consent denial, a too-early reload
     * or an exception, after posting a load failure.
     */
    public boolean loadInternal(@NonNull final WindVideoAdRequest request) {

        String placementId = request.getPlacementId();

        try {
            // Loads are refused when consent is DENIED, or UNKNOW inside a GDPR region.
            if (WindAds.sharedAds().getConsentStatus() == ConsentStatus.DENIED || (WindAds.sharedAds().getConsentStatus() == ConsentStatus.UNKNOW && SDKConfig.getInstance().isGDPRRegion())) {
                WindAdError code = WindAdError.ERROR_SIGMOB_GDPR_DENIED;
                SigmobLog.error(code.toString());
                postFailure(code, placementId);
                return false;
            }

            switch (filterLoad(placementId)) {
                case WindFilterKeepGoing:
                    SigmobLog.debug("WindFilterKeepGoing");
                    // A full reset empties the strategy list, so the network response supplies a
                    // new set rather than adding to the old one.
                    resetPlacementState(placementId);

                    lastLoadTimes.put(placementId, System.currentTimeMillis());
                    loadIds.put(request.getPlacementId(), UUID.randomUUID().toString());
                    TrackManager trackManager = TrackManager.getInstance();
                    Map<String, String> params = new HashMap();
                    params.put("load_id", loadIds.get(placementId));
                    // Request tracking uses event class "2", while adapter-level events use "6"
                    // and error events use "30".
                    trackManager.track(null, "2", request.getAdType(), placementId, TrackEvent.REQUEST.getValue(), params);


                    // The status goes to Loading before the timeout is scheduled and the request
                    // is sent, because the timeout and adapter callbacks act only on Loading.
                    adStatuses.put(placementId, AdStatus.AdStatusLoading);


                    // The timeout comes from SDKConfig and is used as the delay in milliseconds
                    // for sendMessageDelayed.
                    long timeout = SDKConfig.getInstance().getLoadTimeout();
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = request.getPlacementId();
                    handler.sendMessageDelayed(msg, timeout);


                    // The request is stored before the network call, because callbacks look it up
                    // by placement ID.
                    requests.put(placementId, request);

                    requestAd(request);

                    break;
                case WindFilterReadyLoadInterval:
                    SigmobLog.debug("WindFilterReadyLoadInterval");
                    // The placement was ready recently, so existing strategies are kept (clean is
                    // false) while ready and failed lists are cleared; the adapters are reloaded
                    // from those strategies without a network request, and the loading flag is not
                    // set.
                    clearPlacement(placementId, false);
                    loadIds.put(request.getPlacementId(), UUID.randomUUID().toString());
                    lastLoadTimes.put(placementId, System.currentTimeMillis());
                    adStatuses.put(placementId, AdStatus.AdStatusLoading);
                    long loadTimeout = SDKConfig.getInstance().getLoadTimeout();
                    Message lmsg = new Message();
                    lmsg.what = 1000;
                    lmsg.obj = request.getPlacementId();
                    handler.sendMessageDelayed(lmsg, loadTimeout);
                    requests.put(placementId, request);
                    // Passing null strategies makes loadAdapters reuse the stored list without
                    // adding to it.
                    loadAdapters(requests.get(placementId), null);
                    break;
                case WindFilterLoadInterval:
                    // Too soon after the previous load: fails with ERROR_SIGMOB_REQUEST and leaves
                    // all placement state unchanged.
                    postFailure(WindAdError.ERROR_SIGMOB_REQUEST, placementId);
                    return false;
                case WindFilterBreak:
                    // Queued, not started; the method still returns true and loadNextPending
                    // retries it later.
                    pendingRequests.add(request);
                    break;
            }
        } catch (Throwable throwable) {
            // Any exception in the flow is tracked, resets the placement and reports
            // ERROR_INVALID_ADSLOT_ID to the listener.
            reportEvent(TrackEvent.REQUEST.getValue(), request.getPlacementId(), loadIds.get(placementId), request.getAdType(), WindAdError.ERROR_SIGMOB_REQUEST.toString(), null);
            throwable.printStackTrace();
            resetPlacementState(placementId);
            postFailure(WindAdError.ERROR_INVALID_ADSLOT_ID, placementId);
            return false;
        }
        return true;
    }


    /**
     * Marks a network request in flight and sends it. On success the returned strategies are
     * loaded on the main thread; on error, cached strategies, when present, are loaded directly
     * without posting to the handler.
     */
    private void requestAd(final WindVideoAdRequest request) {

        loading = true;
        requestCount = requestCount + 1;

        AdNetworkRequest.send(SDKConfig.getInstance().getRequestUrl(), request.getAdType(), request.getPlacementId(), request.getOptions(), new AdNetworkRequest.Callback() {
            @Override
            public void onSuccess(final WindVideoAdRequest adRequest, final List<ADStrategy> strategyList) {
                handler.post(new Runnable() {
                    public void run() {
                        loadAdapters(adRequest, strategyList);
                    }
                });
            }

            @Override
            public void onError(final WindAdError error, List<ADStrategy> cachedStrategies) {
                // Without cached strategies the load ends: the timeout is cancelled, the state
                // reset and the queue advanced before the failure is posted.
                if (cachedStrategies == null) {

                    reportEvent(TrackEvent.REQUEST.getValue(), request.getPlacementId(), loadIds.get(request.getPlacementId()), request.getAdType(), error.toString(), null);

                    handler.removeMessages(1000, request.getPlacementId());
                    resetPlacementState(request.getPlacementId());
                    loadNextPending();
                    postFailure(error, request.getPlacementId());
                } else {
                    loadAdapters(request, cachedStrategies);
                }
            }
        });
    }

    /*
    * Check frequency control
    * */
    private WindFilter filterLoad(String id) {

        // Checks run in order: busy (global loading, or status other than null, None or Ready)
        // queues the load; within the load interval it is rejected; within the ready window
        // strategies are reused; otherwise a full load proceeds. A placement never seen has null
        // status and passes the first check.
        AdStatus adStatus = adStatuses.get(id);

        if (loading || (adStatus != null && adStatus != AdStatus.AdStatusNone && adStatus != AdStatus.AdStatusReady)) {
            return WindFilter.WindFilterBreak;
        }

        Long lastLoadTime = lastLoadTimes.get(id);
        long today = System.currentTimeMillis();
        long loadInterval = SDKConfig.getInstance().getLoadInterval();

        // Example: loadInterval 5000, last load at 1000 and now 4000 give 6000 > 4000, so the load
        // is rejected as too early.
        if (lastLoadTime != null && loadInterval + lastLoadTime > today) {
            SigmobLog.error("load interval Time error");
            return WindFilter.WindFilterLoadInterval;
        }

        long readyInterval = SDKConfig.getInstance().getReadyExpireTime();

        Long reayTime = readyTimes.get(id);
        // A ready time still inside the expiry window means cached strategies are reloaded instead
        // of requesting new ones.
        if (reayTime != null && readyInterval + reayTime > today) {
            SigmobLog.error("Ad is Ready,you can play it directly. ");
            return WindFilter.WindFilterReadyLoadInterval;
        }

        return WindFilter.WindFilterKeepGoing;
    }

    /**
     * Appends any new strategies to the placement's list, then creates or reuses an adapter for
     * each one in order and asks it to load. Exceptions from one strategy are caught so the loop
     * continues, but a strategy with no known adapter class stops the loop.
     */
    private void loadAdapters(WindVideoAdRequest request, List<ADStrategy> strategies) {

        List<ADStrategy> strategyList = this.strategies.get(request.getPlacementId());
        if (strategyList == null) {
            strategyList = new ArrayList(1);
            this.strategies.put(request.getPlacementId(), strategyList);
        }
        if (strategies != null) {
            // Appends rather than replaces; the full-load path empties the list first through
            // resetPlacementState.
            strategyList.addAll(strategies);
        }

        RewardVideoAdapter adapter;
        for (ADStrategy strategy : strategyList) {

            String adapterClassName = this.getAdapterClassName(strategy);

            try {

                if (!TextUtils.isEmpty(adapterClassName)) {

                    adapter = initAdapter(request, strategy, adapterClassName);

                    // initAdapter returns null when the class is not a direct RewardVideoAdapter
                    // subclass; that strategy is only logged.
                    if (adapter != null) {

                        TrackManager trackManager = TrackManager.getInstance();
                        Map<String, String> params = new HashMap();
                        params.put("vlist", getVlist(request.getPlacementId()));
                        params.put("platform", strategy.getName());
                        params.put("sub_category", String.valueOf(requestCount));
                        params.put("load_id", loadIds.get(request.getPlacementId()));
                        trackManager.track(null, "6", request.getAdType(), request.getPlacementId(), "load", params);
                        adapter.loadAd(request);
                    } else
                        SigmobLog.error("initializeChannelAdapter: " + strategy.getName() + " cls: " + adapterClassName + " failed!");

                } else {
                    SigmobLog.debug(strategy.getName() + " can't get class String");
                    WindAdError err = WindAdError.ERROR_SIGMOB_NOT_FOUD_ADAPTER;
                    reportEvent("adapter", request.getPlacementId(), loadIds.get(request.getPlacementId()), request.getAdType(), err.toString(), strategy.getName());
                    // Stops at the first strategy with no adapter mapping; strategies after it are
                    // not loaded.
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }


        }
        // These maps are shared across placements, so this failure fires only when no adapter has
        // been cached for any placement.
        if (adapters.isEmpty() || adapterLoaders.isEmpty()) {
            resetPlacementState(request.getPlacementId());
            handler.removeMessages(1000, request.getPlacementId());
            WindAdError code = WindAdError.ERROR_SIGMOB_NOT_FOUD_ADAPTER;
            postFailure(code, request.getPlacementId());
            loadNextPending();
        }
    }

    /**
     * Error tracking under event class "30"; the error text goes in sub_category, while platform
     * and load ID are included only when non-empty.
     */
    final void reportEvent(String category, String placementId, String loadId, int recordCode, String error_message, String platform) {
        TrackManager trackManager = TrackManager.getInstance();
        Map<String, String> params = new HashMap();

        if (!TextUtils.isEmpty(platform)) {
            params.put("platform", platform);
        }
        if (!TextUtils.isEmpty(loadId)) {
            params.put("load_id", loadId);
        }
        params.put("sub_category", error_message);
        trackManager.track(null, "30", recordCode, placementId, category, params);
    }

    @Override
    public void adapterDidReceiveRewardVideoAd(ADStrategy strategy, String placementId) {
        // Posts a load success while the placement is Loading but changes neither the status nor
        // the timeout.
        if (adStatuses.get(placementId) == AdStatus.AdStatusLoading) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {

                        listener.onVideoAdLoadSuccess(placementId);
                    }
                }
            });
        } else {
            SigmobLog.debug("not do videoAd load ad");
        }
    }

    @Override
    public void adapterDidPreLoadSuccessRewardVideoAd(ADStrategy strategy, String placementId) {
        // Forwards preload success only while Loading; status is not changed.
        if (adStatuses.get(placementId) == AdStatus.AdStatusLoading) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoAdPreLoadSuccess(placementId);
                    }
                }
            });
        } else {
            SigmobLog.debug("not do videoAd load ad");
        }
    }

    @Override
    public void adapterDidStartPlayingRewardVideoAd(ADStrategy strategy, String placementId) {
        // Records "start" in the client state, then tracks and notifies only when the placement
        // has a strategy list.
        ClientStateRecorder.getInstance().recordEvent("start");
        WindVideoAdRequest request = requests.get(placementId);

        List<ADStrategy> strPri = strategies.get(placementId);
        if (strPri != null) {
            TrackManager trackManager = TrackManager.getInstance();
            Map<String, String> params = new HashMap();
            // Start events always carry sub_category "1" and the load ID saved by play.
            params.put("sub_category", String.valueOf(1));
            params.put("platform", strategy.getName());
            params.put("vlist", getVlist(placementId));
            params.put("load_id", loadId);
            trackManager.track(null, "6", request.getAdType(), placementId, TrackEvent.START.getValue(), params);


            SigmobLog.debug("adapterDidStartPlayingRewardVideoAdWithStrategy() called with: strategy = [" + strategy + "]");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoAdPlayStart(placementId);
                    }
                }
            });
        }
    }

    @Override
    public void adapterDidPlayCompleteRewardVideoAd(ADStrategy strategy, String placementId) {

    }

    @Override
    public void adapterDidPlayEndRewardVideoAd(ADStrategy strategy, final String placementId) {
        // Play end is forwarded to the listener with no state change.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdPlayEnd(placementId);
                }
            }
        });
    }

    @Override
    public void adapterDidCloseRewardVideoAd(final ADStrategy strategy, RewardInfo info, final String placementId) {
        // Status becomes Close, then notifyClosed resets it to None and clears strategies, so a
        // new load is needed before the next play.
        ClientStateRecorder.getInstance().recordEvent("close");
        adStatuses.put(placementId, AdStatus.AdStatusClose);


        WindVideoAdRequest request = requests.get(placementId);
        String vlist = getVlist(placementId);


        // The reward event is tracked only when the adapter reports the view as complete; the
        // close event below is tracked in every case.
        if (info.isComplete()) {
            TrackManager trackManager = TrackManager.getInstance();
            Map<String, String> params = new HashMap();
            params.put("category", "reward");
            params.put("platform", strategy.getName());
            params.put("vlist", vlist);
            params.put("placement_id", placementId);
            params.put("load_id", loadId);
            trackManager.track(null, "6", request.getAdType(), placementId, TrackEvent.REWARD.getValue(), params);
        }

        {
            TrackManager trackManager = TrackManager.getInstance();
            Map<String, String> params = new HashMap();
            params.put("platform", strategy.getName());
            params.put("vlist", vlist);
            params.put("load_id", loadId);
            trackManager.track(null, "6", request.getAdType(), placementId, TrackEvent.CLOSE.getValue(), params);
        }
        notifyClosed(info, placementId);

        SigmobLog.debug("adapterDidCloseRewardVideoAdWithStrategy() called with: strategy = [" + strategy + "], info = [" + info + "]");
    }

    @Override
    public void adapterDidAdClick(ADStrategy strategy, final String placementId) {
        ClientStateRecorder.getInstance().recordEvent("click");
        WindVideoAdRequest request = requests.get(placementId);
        // Click status is treated as busy by filterLoad, so new loads for this placement are
        // queued until the close resets the status.
        adStatuses.put(placementId, AdStatus.AdStatusClick);

        TrackManager trackManager = TrackManager.getInstance();
        Map<String, String> params = new HashMap();
        params.put("platform", strategy.getName());
        params.put("vlist", getVlist(placementId));
        params.put("load_id", loadId);
        trackManager.track(null, "6", request.getAdType(), placementId, TrackEvent.CLICK.getValue(), params);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdClicked(placementId);
                }
            }
        });
        SigmobLog.debug("adapterDidAdClickWithStrategy() called with: strategy = [" + strategy + "]");
    }

    /**
     * Full reset: strategies, ready and failed lists are emptied and the status returns to None.
     */
    private void resetPlacementState(String placementId) {
        clearPlacement(placementId, true);
    }

    /**
     * Lists are cleared in place rather than removed, so their map keys stay; after a reset
     * strategies.get(id) returns an empty list, not null. A null or empty ID does nothing.
     */
    private void clearPlacement(String placementId, boolean clean) {
        if (!TextUtils.isEmpty(placementId)) {
            if (clean) {
                List<ADStrategy> sy = strategies.get(placementId);
                if (sy != null) {
                    sy.clear();
                }
            }

            List<String> readySy = readyPlatforms.get(placementId);
            if (readySy != null) {
                readySy.clear();
            }

            List<String> failedList = failedPlatforms.get(placementId);
            if (failedList != null) {
                failedList.clear();
            }
            {
                adStatuses.put(placementId, AdStatus.AdStatusNone);
            }
        }
    }

    /**
     * Validates the request and SDK state, registers lifecycle listening when needed, chooses the
     * first ready strategy and hands the request to its adapter; every rejection posts a play
     * error and returns false.
     */
    public boolean play(final Activity activity, WindVideoAdRequest request) {

        if (request == null) {
            SigmobLog.error("windAdRequest is null");
            postError(WindAdError.ERROR_SIGMOB_AD_PLAY_CHECK_FAIL, null);
            return false;
        }
        String placementId = request.getPlacementId();

        if (TextUtils.isEmpty(placementId)) {
            SigmobLog.error("PlacementId with WindAdRequest can't is null");
            resetPlacementState(null);
            postError(WindAdError.ERROR_SIGMOB_PLACEMNT_ID_IS_EMPTY, placementId);
            return false;
        }

        if (!WindAds.initialized) {
            SigmobLog.error("WindAds not initialize");
            postError(WindAdError.ERROR_SIGMOB_AD_PLAY_CHECK_FAIL, placementId);
            return false;
        }

        if (activity != null) {

            // With no LifecycleManager yet, one is created from the activity's application, and
            // this manager and every cached adapter are registered with it.
            if (LifecycleManager.getInstance() == null) {
                LifecycleManager.initialize(activity.getApplication());
                LifecycleManager.getInstance().addLifecycleListener(this);

                Iterator it = adapters.keySet().iterator();
                while (it.hasNext()) {
                    String AdapterClassName = (String) it.next();
                    RewardVideoAdapter adapter = (RewardVideoAdapter) adapters.get(AdapterClassName);
                    LifecycleManager.getInstance().addLifecycleListener(adapter);
                }

            }

            // getRootWindowInsets exists only from API 23, and the insets are recorded only when
            // the view reports them.
            if (Build.VERSION.SDK_INT >= 23) {
                View decorView = activity.getWindow().getDecorView();
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null)
                    ClientStateRecorder.getInstance().setWindowInsets(windowInsets);
            }

        }

        List<ADStrategy> sy = strategies.get(placementId);
        List<String> readySy = readyPlatforms.get(placementId);
        // Null means the placement was never loaded; after a reset the list is empty, which falls
        // through to the loop and ends as NOT_READY.
        if (sy == null) {
            postError(WindAdError.ERROR_REQUEST_APP_NOT_SET_STRATEGY, placementId);
            reportEvent(TrackEvent.PLAY.getValue(), placementId, loadIds.get(placementId), request.getAdType(), WindAdError.ERROR_REQUEST_APP_NOT_SET_STRATEGY.toString(), null);
            return false;
        }

        if (readySy == null) {
            postError(WindAdError.ERROR_SIGMOB_NOT_READY, placementId);
            reportEvent(TrackEvent.PLAY.getValue(), placementId, loadIds.get(placementId), request.getAdType(), WindAdError.ERROR_REQUEST_APP_NOT_SET_STRATEGY.toString(), null);
            return false;
        }

        // Every strategy checked is tracked as "askad": sub_category 0 when its adapter is not
        // ready, 1 for the one chosen; strategies with no adapter mapping are skipped without
        // tracking.
        Iterator<ADStrategy> it = sy.iterator();


        ADStrategy usableStrategy;

        // pick the first strategy whose adapter has reported ready
        while (true) {
            if (!it.hasNext()) {
                usableStrategy = null;
                break;
            }

            usableStrategy = it.next();
            String adapterClassName = this.getAdapterClassName(usableStrategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                continue;
            }

            if (!readySy.contains(adapterClassName)) {
                TrackManager trackManager = TrackManager.getInstance();
                Map<String, String> params = new HashMap();
                params.put("sub_category", "0");
                params.put("error_message", WindAdError.ERROR_SIGMOB_NOT_READY.toString());
                params.put("platform", usableStrategy.getName());
                params.put("load_id", loadIds.get(placementId));
                trackManager.track(null, "6", request.getAdType(), placementId, "askad", params);
                continue;
            }

            TrackManager trackManager = TrackManager.getInstance();
            Map<String, String> params = new HashMap();
            params.put("sub_category", "1");
            params.put("platform", usableStrategy.getName());
            params.put("load_id", loadIds.get(placementId));
            trackManager.track(null, "6", request.getAdType(), placementId, "askad", params);
            break;
        }

        if (usableStrategy == null) {
            postError(WindAdError.ERROR_SIGMOB_NOT_READY, placementId);
            reportEvent(TrackEvent.PLAY.getValue(), placementId, loadIds.get(placementId), request.getAdType(), WindAdError.ERROR_SIGMOB_NOT_READY.toString(), null);
            return false;
        }

        TrackManager trackManager = TrackManager.getInstance();
        Map<String, String> params = new HashMap();
        params.put("vlist", getVlist(placementId));
        params.put("platform", usableStrategy.getName());
        params.put("load_id", loadIds.get(placementId));
        // "sdkopen" is tracked before the adapter is looked up.
        trackManager.track(null, "6", request.getAdType(), placementId, "sdkopen", params);

        RewardVideoAdapter adapter = null;
        String adapterClassName = this.getAdapterClassName(usableStrategy);
        if (!TextUtils.isEmpty(adapterClassName)) {
            Object adapterObject = adapters.get(adapterClassName);
            // isInstance is false for null, so a missing cached adapter leads to the
            // ERROR_SIGMOB_NOT_FOUD_ADAPTER branch.
            if (RewardVideoAdapter.class.isInstance(adapterObject)) {
                adapter = (RewardVideoAdapter) adapterObject;
            }
        }

        if (adapter != null) {

            // Removing the ready time keeps the next load off the ready-reuse path; Playing status
            // makes filterLoad queue new loads for this placement until close.
            readyTimes.remove(placementId);

            loadId = loadIds.get(placementId);
            adStatuses.put(placementId, AdStatus.AdStatusPlaying);
            adapter.playAd(activity, request);
        } else {
            WindAdError err = WindAdError.ERROR_SIGMOB_NOT_FOUD_ADAPTER;
            postError(err, placementId);

        }

        // True is returned once a ready strategy was found, even when the adapter lookup failed
        // and an error was posted.
        return true;
    }

    /**
     * Play Special Placement Id by start activity.
     */
    public boolean play(final Activity activity, WindAdRequest request) {
        // Converts the generic request into a video request and plays it.
        WindVideoAdRequest windAdRequest = WindVideoAdRequest.from(request);
        return play(activity, windAdRequest);
    }


    /**
     * Validates the request, consent and SDK initialization, then records a "load" client event
     * and delegates to loadInternal; each rejection posts a load failure and returns false.
     */
    public boolean load(WindVideoAdRequest request) {

        String placementId = null;
        try {
            if (request == null) {
                SigmobLog.error("WindVideoAdRequest can't is null");
                // placementId is still null here, so the failure is posted with a null ID and the
                // reset does nothing.
                resetPlacementState(null);
                WindAdError err = WindAdError.ERROR_SIGMOB_REQUEST;
                postFailure(err, placementId);
                return false;
            }

            if (TextUtils.isEmpty(request.getPlacementId())) {
                SigmobLog.error("PlacementId with WindAdRequest can't is null");
                resetPlacementState(null);
                WindAdError err = WindAdError.ERROR_SIGMOB_PLACEMNT_ID_IS_EMPTY;
                postFailure(err, placementId);
                return false;
            }

            placementId = request.getPlacementId();

            if (WindAds.sharedAds().getConsentStatus() == ConsentStatus.DENIED || (WindAds.sharedAds().getConsentStatus() == ConsentStatus.UNKNOW && SDKConfig.getInstance().isGDPRRegion())) {
                WindAdError code = WindAdError.ERROR_SIGMOB_GDPR_DENIED;
                SigmobLog.error(code.toString());
                postFailure(code, placementId);
                return false;
            }

            if (!WindAds.initialized) {
                SigmobLog.error("WindAds not initialize");
                resetPlacementState(request.getPlacementId());
                WindAdError err = WindAdError.ERROR_SIGMOB_NOT_INIT;
                postFailure(err, placementId);
                return false;
            }
        } catch (Throwable e) {
            // Exceptions from the checks are tracked, reset the placement and report
            // ERROR_INVALID_ADSLOT_ID.
            reportEvent(TrackEvent.REQUEST.getValue(), request.getPlacementId(), loadIds.get(placementId), request.getAdType(), WindAdError.ERROR_SIGMOB_REQUEST.toString(), null);
            e.printStackTrace();
            resetPlacementState(placementId);
            postFailure(WindAdError.ERROR_INVALID_ADSLOT_ID, placementId);
            return false;
        }


        ClientStateRecorder.getInstance().recordEvent("load");

        return loadInternal(request);

    }

    /**
     * Request Special Placement Id's Ad
     */
    public boolean load(WindAdRequest request) {
        // Converts the generic request into a video request and loads it.
        WindVideoAdRequest windAdRequest = WindVideoAdRequest.from(request);
        return load(windAdRequest);
    }

    /**
     * check special's Ad is Ready Or Not
     */
    public boolean isReady(String placementId) {

        // Walks strategies in order and returns true at the first cached adapter that reports
        // ready. A strategy with no adapter mapping ends the walk with false, even if later
        // adapters are ready; an unknown or reset placement gives false.
        List<ADStrategy> sy = strategies.get(placementId);

        if (sy != null) {
            for (ADStrategy strategy : sy) {
                String adapterClassName = this.getAdapterClassName(strategy);
                if (TextUtils.isEmpty(adapterClassName)) {
                    return false;
                }

                RewardVideoAdapter adapter = (RewardVideoAdapter) adapters.get(adapterClassName);
                if (adapter != null && adapter.isReady(placementId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the strategy name "sigmob" maps to an adapter class; every other name gives null, which
     * callers treat as unsupported.
     */
    private String getAdapterClassName(ADStrategy strategy) {
        switch (strategy.getName()) {
            case "sigmob":
                return SigmobAdapter.class.getName();
            default:
                return null;
        }
    }

    /**
     * Joins strategy names with commas in list order, for example [sigmob, other] gives
     * "sigmob,other"; a missing or empty list gives "".
     */
    private String getVlist(String placementId) {
        List<ADStrategy> strategyList = strategies.get(placementId);
        if (strategyList == null) {
            return "";
        }


        StringBuilder builder = new StringBuilder();
        Iterator it = strategyList.iterator();
        List<String> crrent_pris = new ArrayList();
        crrent_pris.toString();
        while (it.hasNext()) {
            ADStrategy strategy = (ADStrategy) it.next();
            builder.append(strategy.getName());
            if (it.hasNext()) {
                builder.append(",");
            } else {
                return builder.toString();
            }
        }


        return "";
    }

    /**
     * Goes once over all placements with strategies; for each Ready placement, reloads any cached
     * adapter that no longer reports ready, using the stored request. Status is unchanged, and
     * each strategy's exceptions are caught so the rest still run.
     */
    public void retryReadyLoads() {
        Iterator keyIterator = this.strategies.keySet().iterator();

        while (true) {
            while (keyIterator.hasNext()) {
                String vid = (String) keyIterator.next();
                List<ADStrategy> strategyList = strategies.get(vid);
                AdStatus adStatus = (AdStatus) adStatuses.get(vid);
                if (adStatus == AdStatus.AdStatusReady) {


                    Iterator iterator = strategyList.iterator();

                    while (iterator.hasNext()) {
                        ADStrategy strategy = (ADStrategy) iterator.next();

                        try {
                            String adapterClassName = this.getAdapterClassName(strategy);
                            RewardVideoAdapter adapter = (RewardVideoAdapter) this.adapters.get(adapterClassName);
                            // Adapters that are still ready, and strategies with no cached
                            // adapter, are skipped.
                            if (adapter != null && !adapter.isReady(vid)) {

                                WindVideoAdRequest request = requests.get(vid);
                                if (adapter != null) {
                                    TrackManager trackManager = TrackManager.getInstance();
                                    Map<String, String> params = new HashMap();
                                    params.put("vlist", getVlist(request.getPlacementId()));
                                    params.put("platform", strategy.getName());
                                    params.put("sub_category", String.valueOf(requestCount));
                                    params.put("load_id", loadIds.get(request.getPlacementId()));
                                    // Reloads are tracked as "load" with the current request
                                    // counter, the same way loadAdapters tracks a load.
                                    trackManager.track(null, "6", request.getAdType(), request.getPlacementId(), "load", params);
                                    adapter.loadAd(request);
                                } else {
                                    SigmobLog.error("initializeChannelAdapter: " + strategy.getName() + " cls: " + adapterClassName + " failed!");
                                }
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }

            return;
        }
    }

}

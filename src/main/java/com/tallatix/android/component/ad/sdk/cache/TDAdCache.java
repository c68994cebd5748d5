/*
 * Keeps a single shared cache of advert placement data. The first getInstance call loads four
 * things into memory: adverts stored through one DAO, per-position request records from a second
 * DAO, the last reward-video time from SP, and the splash platform switch. Callers read the maps
 * directly, while updateSdkAdCache and the delete methods change a map and its table together so
 * memory and storage stay in step. Stored AdElevenModel rows are flat, one per SDK tactic or
 * creativity, and are regrouped by position type into TDAdvert objects on load.
 * isReLoadSdkOrCptAdvert compares the cached timestamp against a five-minute interval to decide
 * when to fetch again.
 */
package com.tallatix.android.component.ad.sdk.cache;

import android.text.TextUtils;

import com.tallatix.android.common.database.ormlite.cache.AdElevenDao;
import com.tallatix.android.common.database.ormlite.cache.TDAdvertRequestDao;
import com.tallatix.android.common.database.ormlite.table.AdElevenModel;
import com.tallatix.android.common.database.ormlite.table.TDAdvertRequestModel;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.component.ad.sdk.config.TDAdvertPlatformSwitch;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TDAdCache {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed cache.
     */
    private static volatile TDAdCache instance;

    private AdElevenDao dao = null;
    private TDAdvertRequestDao requestDao;
    /**
     * Epoch milliseconds of the last rewarded video, mirrored in SP under
     * "key_lastest_watch_reward_video_time".
     */
    private long latestWhatchRewardVideoTime = 0;
    /**
     * Platform per key from TDAdvertPlatformSwitch.getPlatformKey. Only the splash key is loaded
     * at start; updatePlatfromSwitch adds or changes the others.
     */
    private Map<String, Integer> advertPlatformSwitch = null;

    /**
     * One TDAdvert per position type, or per posId when a stored row has no type. The TDAdvert
     * holds every SDK tactic for that key.
     */
    private Map<String, TDAdvertStrategyResponse.TDAdvert> advertElevenMemoryCache = new HashMap<>();
    /**
     * Latest request record per posId, loaded from requestDao and written back to it on update.
     */
    private Map<String, TDAdvertRequestModel> requestModelMap = new HashMap<>();

    /**
     * getDao and getRequestDao are first called inside the first two loaders, so requestDao is set
     * before updateSdkAdCache and deleteByAdType use the field directly.
     */
    private TDAdCache() {
        readData2Memory();
        readAdvertRequestMemory();
        readLatestWhatchRewardVideoTimeMemory();
        readPlatformSwitchToMemory();
    }

    private void readPlatformSwitchToMemory() {
        advertPlatformSwitch = new HashMap<>();
        TDAdvertPlatformSwitch.readDataToMemory(advertPlatformSwitch);
    }

    private void readLatestWhatchRewardVideoTimeMemory() {
        latestWhatchRewardVideoTime = SP.INSTANCE.getLongValue("key_lastest_watch_reward_video_time");
    }

    /**
     * The unsynchronized check avoids locking after creation; the inner check stops two threads
     * that both saw null from building two caches.
     */
    public static TDAdCache getInstance() {
        if (instance == null) {
            synchronized (TDAdCache.class) {
                if (instance == null) {
                    instance = new TDAdCache();
                }
            }
        }
        return instance;
    }

    /**
     * Lazy and unsynchronized; the first call comes from the constructor, which runs under the
     * getInstance lock.
     */
    private AdElevenDao getDao() {
        if (dao == null) {
            dao = new AdElevenDao();
        }
        return dao;
    }

    private TDAdvertRequestDao getRequestDao() {
        if (requestDao == null) {
            requestDao = new TDAdvertRequestDao();
        }
        return requestDao;
    }

    /**
     * Regroups flat rows into TDAdverts. For example, three SDK rows of type "65": the first
     * builds the advert through transModel2TDAdvert, and the next two append their tactics, giving
     * one advert with three tactics. A non-SDK row for a key already present is rebuilt and
     * replaces the entry.
     */
    private void readData2Memory() {
        List<AdElevenModel> all = getDao().queryAll();
        if (!all.isEmpty()) {
            TDAdvertStrategyResponse.TDAdvert value = null;
            for (AdElevenModel model : all) {
                // Rows with an empty adPosType are grouped under their posId instead.
                String type = TextUtils.isEmpty(model.getAdPosType()) ? model.getPosId() : model.getAdPosType();
                if (advertElevenMemoryCache.containsKey(type) && model.isSdkAd()) {
                    value = advertElevenMemoryCache.get(type);
                    value.getAd_sdk_tactics().add(transModelToAdvertSdk(model));
                } else {
                    value = transModel2TDAdvert(model, type);
                }
                advertElevenMemoryCache.put(type, value);
            }
        }
    }

    private void readAdvertRequestMemory() {
        List<TDAdvertRequestModel> all = getRequestDao().queryAll();
        // When two rows share an advert type, the one returned later by queryAll wins.
        if (all != null && !all.isEmpty()) {
            for (TDAdvertRequestModel model : all) {
                requestModelMap.put(model.getAdvertType(), model);
            }
        }
    }

    public Map<String, Integer> getPlatformSwitchCache() {
        return advertPlatformSwitch;
    }


    /**
     * The in-memory switch is checked first. If the key is absent, getPlatformType reads SP and
     * gives 1 or 0. An unsupported advertType produces an empty key, which is never stored, so the
     * result is 0.
     */
    public Integer getAdvertPlatform(int advertType) {
        String key = TDAdvertPlatformSwitch.getPlatformKey(advertType);
        Integer retrunPlatform = getPlatformSwitchCache().get(key);
        Integer platform = retrunPlatform;
        if (null == retrunPlatform) {
            platform = TDAdvertPlatformSwitch.getPlatformType(key);
        }
        return platform;
    }

    public Map<String, TDAdvertStrategyResponse.TDAdvert> getMemoryCache() {
        return advertElevenMemoryCache;
    }

    public TDAdvertRequestModel getRequestModelByPosId(String posId) {
        return requestModelMap.get(posId);
    }

    public long getLatestWhatchRewardVideoTime() {
        return latestWhatchRewardVideoTime;
    }

    /**
     * Persisting to SP lets readLatestWhatchRewardVideoTimeMemory restore this value after a
     * restart.
     */
    public void refreshLatestWhatchRewardVideoTime() {
        latestWhatchRewardVideoTime = System.currentTimeMillis();
        SP.INSTANCE.setValue("key_lastest_watch_reward_video_time", latestWhatchRewardVideoTime);
    }

    /**
     * 更新本地廣告配置
     * 分別更新 MemoryCache  和 DB
     */
    public void updateSdkAdCache(String posId, TDAdvertStrategyResponse.TDAdvert advert) {
        // Only adverts flagged for caching with a non-empty SDK tactic list are cached here. The
        // timestamp and position type are set before transEleven2Model, so every stored row
        // carries them. This also lets the rows regroup under posId on the next load and lets
        // isReLoadSdkOrCptAdvert see the new time.
        if (advert.isCacheSdkInfo() && validTDAdvert(advert)) {
            advert.setLatestCacheTimestamp(System.currentTimeMillis());
            advert.setAdPosType(posId);
            advertElevenMemoryCache.put(posId, advert);
            getDao().saveAdElevenList(posId, transEleven2Model(advert));
        }

        // This runs independently of the SDK branch above. A request record is kept only when
        // order_idx is positive and req_date is present, and it replaces any earlier record for
        // posId.
        if (advert.getOrder_idx() > 0 && !TextUtils.isEmpty(advert.getReq_date())) {
            TDAdvertRequestModel requestModel = transServerToRequestModel(advert);
            requestModel.setAdvertType(posId);
            requestModelMap.put(posId, requestModel);
            requestDao.saveOrUpdate(requestModel);
        }
    }

    /**
     * Removes only the request record; deleteAdvertByPosId clears the advert cache. Nothing is
     * deleted unless posId is present in the memory map.
     */
    public void deleteByAdType(String posId) {
        if (requestModelMap.containsKey(posId)) {
            requestModelMap.remove(posId);
            requestDao.deleteByAdvertType(posId);
        }
    }


    private boolean validTDAdvert(TDAdvertStrategyResponse.TDAdvert advert) {
        return null != advert && (isSdkAdLegal(advert));
    }

    private boolean isSdkAdLegal(TDAdvertStrategyResponse.TDAdvert advert) {
        return advert.isSdkAd() && null != advert.getAd_sdk_tactics() && !advert.getAd_sdk_tactics().isEmpty();
    }

    private boolean isDirectAdLegal(TDAdvertStrategyResponse.TDAdvert advert) {
        return advert.isDirectAd() && null != advert.getAd_creativitys() && !advert.getAd_creativitys().isEmpty();
    }

    /**
     * Drops the cached advert from memory and its rows from the database. Afterwards
     * isReLoadSdkOrCptAdvert returns true for this posId.
     */
    public void deleteAdvertByPosId(String posId) {
        getMemoryCache().remove(posId);
        getDao().deleteByAdType(posId);
    }

    /**
     * 沒有緩存，或距上次緩存的時間超過請求間隔時，需要重新拉取廣告。
     */
    public boolean isReLoadSdkOrCptAdvert(String posId) {
        // True when nothing is cached (timestamp 0) or when more than five minutes have passed.
        // Example: cached at 1,000,000 ms, a check at 1,240,000 gives 240,000, which is not above
        // 300,000, so false; a check at 1,301,000 gives 301,000, so true.
        long previousTimestamp = getSdkADOrCptAdCacheTime(posId);
        return 0 == previousTimestamp ? true : validTimePeriod(previousTimestamp, System.currentTimeMillis());
    }

    private long getSdkADOrCptAdCacheTime(String posId) {
        return advertElevenMemoryCache.get(posId) == null ? 0 : advertElevenMemoryCache.get(posId).getLatestCacheTimestamp();
    }

    private boolean validTimePeriod(long previousTimestamp, long currentTimestamp) {
        // Because of Math.abs, a clock moved back by more than the interval also counts as
        // expired.
        return Math.abs(currentTimestamp - previousTimestamp) > TDAdvertConfig.LOAD_SDK_OR_CPT_ADVERT_INTERVAL;
    }

    /**
     * SDK adverts become one row per tactic. Other adverts become one row per creativity, or a
     * single row from ad_creativity when the list is null. The result may be empty.
     */
    private List<AdElevenModel> transEleven2Model(TDAdvertStrategyResponse.TDAdvert advert) {
        List<AdElevenModel> listAdvEleven = new ArrayList<>();
        if (advert.isSdkAd()) {
            for (TDAdvertStrategyResponse.TDAdvertSdk advertSdk : advert.getAd_sdk_tactics()) {
                listAdvEleven.add(buildAdSdkModel(advert, advertSdk));
            }
        } else {
            if (null != advert.getAd_creativitys()) {
                for (TDAdvertStrategyResponse.TDAdvertCreativity creativity : advert.getAd_creativitys()) {
                    listAdvEleven.add(buildAdElevenModel(advert, creativity));
                }
            } else {
                if (null != advert.getAd_creativity()) {
                    listAdvEleven.add(buildAdElevenModel(advert, advert.getAd_creativity()));
                }
            }
        }
        return listAdvEleven;
    }

    private AdElevenModel buildAdElevenModel(TDAdvertStrategyResponse.TDAdvert advert, TDAdvertStrategyResponse.TDAdvertCreativity creativity) {
        AdElevenModel advModel = new AdElevenModel();
        advModel.setAdPosType(advert.getAdPosType());
        advModel.setAdPosID(advert.getAd_position_id());
        advModel.setAdSource(advert.getAd_source());
        advModel.setLatestCacheTimestamp(advert.getLatestCacheTimestamp());

        advModel.setCreativityId(creativity.getId());
        advModel.setOrderId(creativity.getOrder_id());
        advModel.setPictureUrl(creativity.getPicture_url());
        advModel.setTitle(creativity.getTitle());
        advModel.setSubtitle(creativity.getSubtitle());
        advModel.setJumpUrl(creativity.getJump_url());
        advModel.setCreativityStyle(creativity.getStyle());
        advModel.setSaleType(creativity.getSale_type());
        advModel.setCreativityType(creativity.getType());
        // posId is generated from the fields set above, so it must be computed last.
        advModel.setPosId(AdElevenModel.generatedId(advModel));

        return advModel;
    }

    private AdElevenModel buildAdSdkModel(TDAdvertStrategyResponse.TDAdvert advert, TDAdvertStrategyResponse.TDAdvertSdk advertSdk) {
        AdElevenModel advModel = new AdElevenModel();
        advModel.setAdPosType(advert.getAdPosType());
        advModel.setAdPosID(advert.getAd_position_id());
        advModel.setAdSource(advert.getAd_source());
        advModel.setLatestCacheTimestamp(advert.getLatestCacheTimestamp());

        advModel.setSdkType(advertSdk.getType());
        advModel.setSdkPositionId(advertSdk.getPosition_id());
        advModel.setSdkMediaId(advertSdk.getMedia_id());
        advModel.setTactics(advertSdk.getTactics());
        // As in buildAdElevenModel, the id is generated only after every field is filled.
        advModel.setPosId(AdElevenModel.generatedId(advModel));

        return advModel;
    }

    /**
     * Builds a one-entry advert from a single row; readData2Memory appends further SDK tactics to
     * the list created here.
     */
    private TDAdvertStrategyResponse.TDAdvert transModel2TDAdvert(AdElevenModel model, String type) {
        TDAdvertStrategyResponse.TDAdvert advert = new TDAdvertStrategyResponse.TDAdvert();
        advert.setAd_source(model.getAdSource());
        advert.setLatestCacheTimestamp(model.getLatestCacheTimestamp());
        advert.setAdPosType(type);
        advert.setAd_position_id(model.getAdPosID());

        if (model.isSdkAd()) {
            List<TDAdvertStrategyResponse.TDAdvertSdk> listSdk = new ArrayList<>();
            TDAdvertStrategyResponse.TDAdvertSdk sdk = transModelToAdvertSdk(model);
            advert.setAd_sdk(sdk);
            listSdk.add(sdk);
            advert.setAd_sdk_tactics(listSdk);
        } else {
            List<TDAdvertStrategyResponse.TDAdvertCreativity> listCreativitys = new ArrayList<>();
            // transModel2Creativity adds the creativity to the list and also returns it, so
            // ad_creativity and ad_creativitys share one object.
            TDAdvertStrategyResponse.TDAdvertCreativity creativity = transModel2Creativity(model, listCreativitys);
            advert.setAd_creativity(creativity);
            advert.setAd_creativitys(listCreativitys);
        }
        return advert;
    }

    private TDAdvertStrategyResponse.TDAdvertCreativity transModel2Creativity(AdElevenModel model, List<TDAdvertStrategyResponse.TDAdvertCreativity> listCreativitys) {
        TDAdvertStrategyResponse.TDAdvertCreativity creativity = new TDAdvertStrategyResponse.TDAdvertCreativity();
        creativity.setId(model.getCreativityId());
        creativity.setOrder_id(model.getOrderId());
        creativity.setPicture_url(model.getPictureUrl());
        creativity.setTitle(model.getTitle());
        creativity.setSubtitle(model.getSubtitle());
        creativity.setJump_url(model.getJumpUrl());
        creativity.setStyle(model.getCreativityStyle());
        creativity.setSale_type(model.getSaleType());
        creativity.setType(model.getCreativityType());
        listCreativitys.add(creativity);
        return creativity;
    }

    private TDAdvertStrategyResponse.TDAdvertSdk transModelToAdvertSdk(AdElevenModel model) {
        TDAdvertStrategyResponse.TDAdvertSdk sdk = new TDAdvertStrategyResponse.TDAdvertSdk();
        sdk.setPosition_id(model.getSdkPositionId());
        sdk.setMedia_id(model.getSdkMediaId());
        sdk.setType(model.getSdkType());
        sdk.setTactics(model.getTactics());
        return sdk;
    }

    /**
     * Creativity fields are copied only when ad_creativity is present; otherwise they stay at the
     * model's defaults.
     */
    private TDAdvertRequestModel transServerToRequestModel(TDAdvertStrategyResponse.TDAdvert advert) {
        TDAdvertRequestModel requestModel = new TDAdvertRequestModel();
        requestModel.setOrderIdx(advert.getOrder_idx());
        requestModel.setReqDate(advert.getReq_date());
        requestModel.setUpdateTime(String.valueOf(CommonUtils.getCurrentTime()));

        if (null != advert.getAd_creativity()) {
            requestModel.setCreativityId(advert.getAd_creativity().getId());
            requestModel.setOrderId(advert.getAd_creativity().getOrder_id());
            requestModel.setSaleType(advert.getAd_creativity().getSale_type());
        }
        return requestModel;
    }
}

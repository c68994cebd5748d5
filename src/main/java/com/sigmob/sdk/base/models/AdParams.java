/*
 * Bundles an adapter's name, type and index with a mutable map of extra values, alongside public
 * string key constants, for passing between business code and ad adapters.
 */
package com.sigmob.sdk.base.models;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于业务代码和广告适配器之间传递信息
 */
public class AdParams {

    public static final String APP_TITLE = "APP_TITLE";
    public static final String APP_DESC = "APP_DESC";
    public static final String SPLASH_DISABLE_AD_HIDE = "SPLASH_DISABLE_AD_HIDE";
    public static final String FETCH_TIMEOUT = "FETCH_TIMEOUT";

    public static final String REWARD_LAST_CRID = "reward_last_crid";
    public static final String REWARD_LAST_CAMPID = "reward_last_campid";
    private final String name;
    private final String type;

    private final int index;
    /**
     * Not final, because the constructor may receive null and getExtras then replaces it with a
     * new map.
     */
    private Map<String, Object> extras;

    /**
     * The extras map is stored as passed, without copying, so later changes made through the
     * caller's reference stay visible here.
     */
    public AdParams(String name, String type, int index, Map<String, Object> extras) {
        this.name = name;
        this.extras = extras;
        this.type = type;
        this.index = index;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Creates an empty HashMap on the first call when extras is null, then returns that same live
     * map, so entries a caller puts into it are kept by this object.
     */
    public Map<String, Object> getExtras() {
        if (this.extras == null) {
            this.extras = new HashMap<>();
        }
        return this.extras;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return this.type;
    }
}

/*
 * Stores an SDK ad strategy and its request record for position 66, then simulates a process
 * restart and checks that both are read back from the database. It then checks that a newer
 * strategy replaces the stored one, and that deleting both leaves the position needing a reload.
 * restart clears the app's in-process state, so the next getInstance builds the cache anew.
 */
package com.tallatix.android.component.ad.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallatix.android.FreshProcessListener;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse.TDAdvert;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse.TDAdvertSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ad strategy cache (AdElevenDao) and the request records (TDAdvertRequestDao) behind
 * TDAdCache, read back as the next start of the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class TDAdCacheTest {

    /** The process ends and the app starts again: the cache is rebuilt from the database. */
    private static TDAdCache restart() throws Exception {
        // The reset comes first, so getInstance cannot return the cache object from before the
        // restart.
        FreshProcessListener.AppState.reset();
        return TDAdCache.getInstance();
    }

    private static TDAdvertSdk tactic(int type, String positionId, int tactics) {
        TDAdvertSdk sdk = new TDAdvertSdk();
        sdk.setType(type);
        sdk.setPosition_id(positionId);
        sdk.setMedia_id("media");
        sdk.setTactics(tactics);
        return sdk;
    }

    private static TDAdvert sdkAdvert(TDAdvertSdk... tactics) {
        TDAdvert advert = new TDAdvert();
        advert.setAd_source(1);
        advert.setIs_cache(1);
        advert.setAd_position_id("pos66");
        advert.setAd_sdk_tactics(new ArrayList<>(Arrays.asList(tactics)));
        return advert;
    }

    @Test
    public void cachedStrategyAndRequestRecordOutliveARestartUntilDeleted() throws Exception {
        TDAdvert advert = sdkAdvert(tactic(1, "gdt-1", 1), tactic(2, "csj-1", 2));
        advert.setOrder_idx(4);
        advert.setReq_date("20261201");
        TDAdCache cache = TDAdCache.getInstance();
        // A position with nothing stored needs its ad loaded.
        assertTrue(cache.isReLoadSdkOrCptAdvert("66"));
        cache.updateSdkAdCache("66", advert);

        cache = restart();
        assertEquals(2, cache.getMemoryCache().get("66").getAd_sdk_tactics().size());
        // The stored strategy survives the restart, so no reload is asked for.
        assertFalse(cache.isReLoadSdkOrCptAdvert("66"));
        // The order index and request date set on the advert come back through the request record.
        assertEquals(4, cache.getRequestModelByPosId("66").getOrderIdx());
        assertEquals("20261201", cache.getRequestModelByPosId("66").getReqDate());

        // a newer strategy for the position replaces the stored one
        cache.updateSdkAdCache("66", sdkAdvert(tactic(2, "csj-2", 1)));
        cache = restart();
        assertEquals(1, cache.getMemoryCache().get("66").getAd_sdk_tactics().size());
        // Only the newer tactic csj-2 is left, not a mix of both strategies.
        assertEquals("csj-2", cache.getMemoryCache().get("66").getAd_sdk_tactics().get(0).getPosition_id());

        cache.deleteAdvertByPosId("66");
        // The strategy and the request record are deleted separately, and the checks below need
        // both gone.
        cache.deleteByAdType("66");
        cache = restart();
        assertTrue(cache.isReLoadSdkOrCptAdvert("66"));
        assertNull(cache.getRequestModelByPosId("66"));
    }
}

/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.sdk.base.network.AdNetworkRequest, which would ask
 * Sigmob's server which networks fill a placement. Nothing touches the network: send answers on the
 * main looper with the one "sigmob" strategy, or with ERROR_SIGMOB_NO_AD and no cached strategies
 * when com.tallatix.stub.ad.StandIn.SIGMOB.setNoFill(true).
 */
package com.sigmob.sdk.base.network;

import android.os.Handler;
import android.os.Looper;

import com.sigmob.sdk.base.models.ADStrategy;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardvideo.WindVideoAdRequest;
import com.tallatix.stub.ad.AdAnswer;
import com.tallatix.stub.ad.StandIn;

import java.util.List;
import java.util.Map;

public final class AdNetworkRequest {

    public interface Callback {
        void onSuccess(WindVideoAdRequest request, List<ADStrategy> strategies);

        /**
         * cachedStrategies are those kept from an earlier answer, or null.
         */
        void onError(WindAdError error, List<ADStrategy> cachedStrategies);
    }

    private AdNetworkRequest() {
    }

    public static void send(String url, int adType, final String placementId, final Map<String, Object> options,
                            final Callback callback) {
        AdAnswer.post(new Handler(Looper.getMainLooper()), callback, StandIn.SIGMOB.isNoFill(),
                () -> callback.onError(WindAdError.ERROR_SIGMOB_NO_AD, null),
                () -> callback.onSuccess(new WindVideoAdRequest(placementId, null, options),
                        AdAnswer.several(1, () -> new ADStrategy("sigmob", options))));
    }
}

/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.mobads.d_2 is the obfuscated AdView, the
 * banner. It starts loading when built and answers its listener (a(e_2) = setListener) on the main
 * looper: the placeholder ad and a(this) (onAdReady), or a(String) (onAdFailed) when
 * StandIn.BAIDU.setNoFill(true). The loaded banner reports a(JSONObject) (onAdShow) once it is attached to
 * a window, and b(JSONObject) (onAdClick) on a tap. a() destroys it. Nothing touches the network.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.StandIn;

import org.json.JSONException;
import org.json.JSONObject;

public class d_2 extends RelativeLayout {

    private static String sAppSid;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The no-fill switch as it stood when the ad was built.
     */
    private final boolean mNoFill = StandIn.BAIDU.isNoFill();
    private final String mAdPlaceId;
    private e_2 mListener;
    private boolean mLoaded;
    private boolean mShown;
    private boolean mDestroyed;

    public d_2(Context context, String adPlaceId) {
        super(context);
        mAdPlaceId = adPlaceId;
        mHandler.post(this::load);
    }

    /**
     * setAppSid: the app id every Baidu ad is requested under.
     */
    public static void a(Context context, String appSid) {
        sAppSid = appSid;
    }

    /**
     * setListener.
     */
    public void a(e_2 listener) {
        mListener = listener;
    }

    /**
     * destroy.
     */
    public void a() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    private void load() {
        if (mDestroyed || mListener == null) {
            return;
        }
        if (mNoFill) {
            mListener.a(StandIn.BAIDU.noAdMessage);
            return;
        }
        TextView adView = PlaceholderAds.createView(getContext(), StandIn.BAIDU.color, StandIn.BAIDU.title);
        adView.setOnClickListener(v -> {
            if (!mDestroyed && mListener != null) {
                mListener.b(info());
            }
        });
        removeAllViews();
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, PlaceholderAds.dp(getContext(), 50)));
        mLoaded = true;
        mListener.a(this);
        showIfAttached();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.post(this::showIfAttached);
    }

    private void showIfAttached() {
        if (mLoaded && !mShown && !mDestroyed && isAttachedToWindow() && mListener != null) {
            mShown = true;
            mListener.a(info());
        }
    }

    private JSONObject info() {
        JSONObject info = new JSONObject();
        try {
            info.put("adPlaceId", mAdPlaceId);
        } catch (JSONException ignored) {
            // a String value cannot fail
        }
        return info;
    }
}

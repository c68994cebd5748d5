/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.nativ.NativeExpressADView, one express ad.
 * render() puts the placeholder ad ("广告" and a title) into the view and answers on the main looper
 * with onRenderSuccess and then onADExposure (once per view); a tap on it reports onADClicked.
 * It is an image ad (pattern type 1), so the media listener hears nothing.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;
import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.StandIn;

public class NativeExpressADView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ADSize mSize;
    private final NativeExpressAD.NativeExpressADListener mListener;
    private NativeExpressMediaListener mMediaListener;
    private boolean mRendered;
    private boolean mExposed;
    private boolean mDestroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mSize = size;
        mListener = listener;
    }

    public void render() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (!mRendered) {
                    TextView adView = PlaceholderAds.createView(getContext(), StandIn.GDT.color,
                            StandIn.GDT.title + "\n" + StandIn.GDT.desc);
                    adView.setOnClickListener(v -> {
                        if (!mDestroyed) {
                            mListener.onADClicked(NativeExpressADView.this);
                        }
                    });
                    addView(adView, new LayoutParams(childWidth(), childHeight()));
                    mRendered = true;
                }
                mListener.onRenderSuccess(NativeExpressADView.this);
                // Exposure is reported right after rendering, whether or not the view is attached
                // to a window or visible, unlike the SDK, which reports it only once the ad is
                // actually shown on screen; the flag keeps later render() calls from reporting it
                // again.
                if (!mExposed && !mDestroyed) {
                    mExposed = true;
                    mListener.onADExposure(NativeExpressADView.this);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        mMediaListener = listener;
    }

    public AdData getBoundData() {
        return new AdData() {
            @Override
            public int getAdPatternType() {
                return 1;
            }
        };
    }

    private int childWidth() {
        int width = mSize == null ? ADSize.FULL_WIDTH : mSize.getWidth();
        return width > 0 ? PlaceholderAds.dp(getContext(), width) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private int childHeight() {
        int height = mSize == null ? ADSize.AUTO_HEIGHT : mSize.getHeight();
        return height > 0 ? PlaceholderAds.dp(getContext(), height) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}

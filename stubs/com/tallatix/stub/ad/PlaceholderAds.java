/*
 * Shared by the closed ad SDK stand-ins under stubs/ (GDT com.qq.e, Pangle com.bytedance.sdk.openadsdk,
 * Baidu com.baidu.mobads / com.baidu.a.a, Sigmob com.sigmob): the plain ad they serve. It is a
 * solid-colour view with the word "广告" and a title, and a local placeholder image for the SDKs whose
 * native ads hand out image URLs. Nothing here touches the network.
 */
package com.tallatix.stub.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PlaceholderAds {

    public static final String LABEL = "广告";

    /**
     * Seconds a splash placeholder stays up before the SDK's own countdown ends it.
     */
    public static final int SPLASH_SECONDS = 5;

    private PlaceholderAds() {
    }

    /**
     * The ad itself: "广告" and the title in white on the SDK's colour.
     */
    public static TextView createView(Context context, int color, String title) {
        TextView view = new TextView(context);
        view.setText(LABEL + "\n" + title);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setBackgroundColor(color);
        int padding = dp(context, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setMinHeight(dp(context, 50));
        return view;
    }

    /**
     * A full-size splash: the placeholder filling the frame, and a "跳过" button in its top right
     * corner, which {@link SplashFrame#getSkipView()} returns.
     */
    public static SplashFrame createSplash(Context context, int color, String title) {
        return new SplashFrame(context, color, title);
    }

    public static final class SplashFrame extends FrameLayout {
        private final TextView mAdView;
        private final TextView mSkipView;

        SplashFrame(Context context, int color, String title) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mAdView = createView(context, color, title);
            addView(mAdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            mSkipView = new TextView(context);
            mSkipView.setText("跳过");
            mSkipView.setTextColor(Color.WHITE);
            mSkipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mSkipView.setBackgroundColor(0x99000000);
            int padding = dp(context, 8);
            mSkipView.setPadding(padding * 2, padding, padding * 2, padding);
            LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END);
            skipParams.setMargins(0, dp(context, 24), dp(context, 16), 0);
            addView(mSkipView, skipParams);
        }

        public TextView getAdView() {
            return mAdView;
        }

        public TextView getSkipView() {
            return mSkipView;
        }

        /**
         * Shows "跳过 n" with the seconds left.
         */
        public void setSecondsLeft(int seconds) {
            mSkipView.setText("跳过 " + seconds);
        }
    }

    /**
     * A local image of the placeholder (640x320, the SDK's colour, "广告" in the middle), written
     * once to the cache folder, as a file:// URI. Returns "" if it cannot be written.
     */
    public static String imageUri(Context context, int color, String name) {
        if (context == null) {
            return "";
        }
        File dir = new File(context.getCacheDir(), "ad_placeholder");
        File file = new File(dir, name + ".png");
        if (!file.exists()) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return "";
            }
            Bitmap bitmap = Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(64);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(LABEL, 320, 180, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                file.delete();
                return "";
            } finally {
                bitmap.recycle();
            }
        }
        return Uri.fromFile(file).toString();
    }

    public static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}

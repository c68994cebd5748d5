/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.a.a.e_2 is the obfuscated NativeResponse, one
 * self-rendered ad: a() title, b() description, c() icon URL, d() image URL (a placeholder picture
 * on the ad server the app is pointed at, the stand-in server), n() the images of a multi-image ad (none here), j() whether it is
 * an app download (no), v() its material type, a(Context) whether it is still usable (30 minutes
 * after loading), a(View) records the impression, b(View) handles a click.
 */
package com.baidu.a.a;

import android.content.Context;
import android.view.View;

import com.tallatix.stub.ad.StandIn;

import java.util.ArrayList;
import java.util.List;

public class e_2 {

    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final String mImageUrl;
    private final long mLoadTime = System.currentTimeMillis();
    private boolean mImpressionRecorded;
    private int mClickCount;

    e_2(Context context) {
        mImageUrl = com.dordevel.ffadsdk.Common.config.UrlConfig.getServerUrl(context) + "/ads/baidu.png";
    }

    public String a() {
        return StandIn.BAIDU.title;
    }

    public String b() {
        return StandIn.BAIDU.desc;
    }

    public String c() {
        return mImageUrl;
    }

    public String d() {
        return mImageUrl;
    }

    public List<String> n() {
        return new ArrayList<>();
    }

    public boolean j() {
        return false;
    }

    public String v() {
        return "normal";
    }

    public boolean a(Context context) {
        return System.currentTimeMillis() - mLoadTime < VALID_MILLIS;
    }

    /**
     * recordImpression: counted once per ad.
     */
    public void a(View view) {
        mImpressionRecorded = true;
    }

    /**
     * handleClick: the stand-in opens no page.
     */
    public void b(View view) {
        mClickCount++;
    }
}

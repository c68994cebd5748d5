package com.tallatix.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import com.tallatix.android.common.util.FileUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.network.ApiClient;
import com.tallatix.stub.server.StubServer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * What the device and its user do around the app in tests and the start command: the stand-in
 * server on 127.0.0.1, the app pointed at it through the debug address settings the app already
 * reads, the runtime permissions granted, and time passing on the main looper.
 */
public class TestHost implements AutoCloseable {

    public final StubServer server = new StubServer();
    public final String baseUrl;

    private TestHost(Application app) throws Exception {
        baseUrl = server.start();
        // a new install: no files an earlier test's app left in the host's /data (StoragePaths.dataDir)
        FileUtils.delete(StoragePaths.dataDir);
        URI uri = URI.create(baseUrl);
        SP.INSTANCE.setValue("debug_is_custom_address", true);
        SP.INSTANCE.setValue("debug_custom_address", uri.getHost());
        SP.INSTANCE.setValue("debug_custom_address_port", String.valueOf(uri.getPort()));
        SP.INSTANCE.setValue("debug_httpdns_address", baseUrl + "/httpdns/d");
        SP.INSTANCE.setValue("debug_dnspod_address", baseUrl + "/d");
        // the TD ad server and the ffadsdk ad server live on the stand-in too
        SP.INSTANCE.setValue("debug_advert_address", baseUrl);
        app.getSharedPreferences("ffadsdk_config", 0).edit().putString("ad_server_url", baseUrl).commit();
        if (ApiClient.instance != null) {
            // a client the app built before these addresses were set still points elsewhere
            ApiClient.instance.rebuild();
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        seedRouteIndex(app);
        // the device's text-to-speech engine, with a Chinese voice
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "host.tts";
        engine.serviceInfo.name = "host.tts.TtsService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.SIMPLIFIED_CHINESE);
    }

    /**
     * On a device ARouter finds its route tables by scanning the APK's dex files; a JVM has none, so
     * the host hands it the list that scan would find (ARouter's own cache of it).
     */
    private static void seedRouteIndex(Application app) throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        app.getSharedPreferences("SP_AROUTER_CACHE", 0).edit()
                .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(
                        "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
                        "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
                        "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
                        "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi")))
                .putString("LAST_VERSION_NAME", info.versionName)
                .putInt("LAST_VERSION_CODE", info.versionCode)
                .commit();
    }

    public static TestHost start(Application app) throws Exception {
        return new TestHost(app);
    }

    /**
     * Lets the main looper run its timers for the given time, a little at a time, so that work
     * posted from background threads in between is picked up.
     */
    public void runTimers(Duration duration) throws InterruptedException {
        long steps = duration.toMillis() / 100;
        for (long i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper as {@link #runTimers} does until the condition holds, for at most the
     * given time; work on background threads (a request to the stand-in) gets real time meanwhile.
     */
    public void runUntil(java.util.function.BooleanSupplier done, Duration timeout) throws InterruptedException {
        long steps = timeout.toMillis() / 100;
        boolean met = done.getAsBoolean();
        for (long i = 0; i < steps && !met; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            met = done.getAsBoolean();
        }
        // on a loaded machine that work may need more real time: up to 3 s more, running what is due
        // on the main looper without moving its clock on
        for (int i = 0; i < 60 && !met; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            met = done.getAsBoolean();
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}

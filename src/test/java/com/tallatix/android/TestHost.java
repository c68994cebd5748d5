package com.tallatix.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.tallatix.android.common.util.SP;
import com.tallatix.stub.server.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.time.Duration;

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
        URI uri = URI.create(baseUrl);
        SP.INSTANCE.setValue("debug_is_custom_address", true);
        SP.INSTANCE.setValue("debug_custom_address", uri.getHost());
        SP.INSTANCE.setValue("debug_custom_address_port", String.valueOf(uri.getPort()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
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
            Thread.sleep(2);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}

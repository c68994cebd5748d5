/*
 * Stand-in server, app shell: the update package the version check names. Answers come from
 * stub-data.json (appVersion).
 */
package com.tallatix.stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShellApi {

    private final StubServer server;

    ShellApi(StubServer server) {
        this.server = server;
        server.handle(StubServer.str(server.mData.getAsJsonObject("appVersion"), "downloadUrl"), this::updatePackage);
    }

    /**
     * BuyBookHelper.downloadUpdate GETs the downloadUrl of the version check: the package of the
     * newest version, a zip (as an APK is) whose manifest names that version.
     */
    private void updatePackage(StubServer.Request request) throws IOException {
        JsonObject newest = server.mData.getAsJsonObject("appVersion");
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            String manifest = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" android:versionName=\""
                    + StubServer.str(newest, "versionName") + "\" />\n";
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        request.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        request.exchange.sendResponseHeaders(200, apk.size());
        try (OutputStream out = request.exchange.getResponseBody()) {
            apk.writeTo(out);
        }
    }
}

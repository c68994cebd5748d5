/*
 * Helpers for fetching and installing APK files delivered by ads. They choose a cache directory,
 * resolve a download link through a JSON response, stream the body into a file named after the
 * URL's MD5, and launch the system installer. createConnection opens the connected
 * HttpURLConnection that downloadApk consumes, and downloadApk disconnects it when done. Other
 * helpers check installed packages, permissions, free space and non-Wi-Fi networks, and show a
 * confirmation dialog.
 */
package com.dordevel.ffadsdk.Common.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dordevel.ffadsdk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

public class DownloadUtils {

    /**
     * External cache is used only when it exists, storage is mounted, the external root reports
     * free space and WRITE_EXTERNAL_STORAGE is granted. If any check fails, the internal cache
     * directory is used instead.
     */
    public static String getCacheDirPath(Context context) {
        boolean cacheOnSDCart = (context.getExternalCacheDir() != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) && Environment.getExternalStorageDirectory().getFreeSpace() > 0 && DownloadUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cacheOnSDCart) {
            return context.getExternalCacheDir().getAbsolutePath();
        } else {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Requests appDownUrl and, on HTTP 200, reads the whole body and returns data.dstlink from the
     * JSON. A non-200 status, a null connection or any exception (bad JSON, missing key, I/O
     * error) returns the input URL unchanged, so the caller gets the original link back instead of
     * an error.
     */
    public static String resolveDownloadUrl(String appDownUrl) {
        String movieDownurl = appDownUrl;
        BufferedReader br = null;
        HttpURLConnection conn = null;
        try {
            conn = createConnection(movieDownurl);
            if (conn == null) {
                return movieDownurl;
            } else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                // Lines are joined without separators, which still parses because line breaks in
                // JSON can only be whitespace between tokens.
                br = new BufferedReader(new InputStreamReader(in), 4096);
                StringBuilder builder = new StringBuilder();
                String temp = null;
                while ((temp = br.readLine()) != null) {
                    builder.append(temp);
                }
                return new JSONObject(builder.toString()).getJSONObject("data").getString("dstlink");
            }
        } catch (Exception e) {
            Logger.error("getDownloadUrl", e);
            return movieDownurl;
        } finally {
            // Closing the reader also closes the connection's input stream before the connection
            // is disconnected.
            try {
                if (br != null) {
                    br.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                Logger.error("getDownloadUrl", e);
            }
        }
        return movieDownurl;
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String providerName = context.getPackageName() + ".FFFileProvider";
            Uri uri = FileProvider.getUriForFile(context, providerName, file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Streams the body of an already-connected conn into md5(url).temp in the cache dir, then
     * renames it to md5(url).apk. The same URL always maps to the same two names, so old copies of
     * either file are deleted first. On a non-200 status nothing is written and null is returned.
     * Exceptions propagate to the caller, and the streams and connection are closed in finally.
     */
    public static File downloadApk(Context context, HttpURLConnection conn, String appDownUrl) throws Exception {
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        File appFile = null;
        try {
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String cacheDirPath = getCacheDirPath(context);
                String checksum = md5(appDownUrl);
                String tempFilename = checksum + ".temp";
                String filename = checksum + ".apk";
                File tempFile = new File(cacheDirPath, tempFilename);
                appFile = new File(cacheDirPath, filename);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (appFile.exists()) {
                    appFile.delete();
                }
                long contentLength = conn.getContentLength();
                long availableSpace = getAvailableSpace(cacheDirPath);
                // getContentLength returns -1 when the length is unknown, so the space check runs
                // only for lengths above 1. Example: a 50 MB body with 20 MB free throws before
                // any byte is written.
                if (contentLength > 1 && contentLength > availableSpace) {
                    throw new Exception("存储空间不足！");
                }
                inputStream = conn.getInputStream();
                // Mode "rwd" makes each write of file content reach the storage device
                // synchronously, at some cost in speed.
                randomAccessFile = new RandomAccessFile(tempFile, "rwd");
                byte[] buffer = new byte[4096];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    randomAccessFile.write(buffer, 0, length);
                }
                // The .apk name appears only after the stream has been read to its end, so an
                // interrupted download is left under the .temp name.
                tempFile.renameTo(appFile);
                tempFile.delete();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return appFile;
    }

    /**
     * Looks up the package with GET_UNINSTALLED_PACKAGES, so a package that was uninstalled but
     * kept its data also counts as installed. A null or empty name returns false without a lookup.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    /**
     * Inflates ff_dialog with a mobile-data warning message. OK and Cancel dismiss the dialog and
     * pass dialog_ok or dialog_cancel to listener as the which argument. Cancelling with back or
     * an outside tap also reports dialog_cancel, so listener receives one of these two ids.
     */
    public static void showWifiWarningDialog(Context context, DialogInterface.OnClickListener listener) {
        View root = LayoutInflater.from(context).inflate(R.layout.ff_dialog, null);
        AlertDialog downloadDialog = new AlertDialog.Builder(context).setView(root).create();
        TextView messageView = root.findViewById(R.id.dialog_message);
        String message = "当前网络为非wifi环境，继续下载将消耗流量，是否继续？";
        messageView.setText(message);
        root.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                if (listener != null) {
                    listener.onClick(downloadDialog, R.id.dialog_ok);
                }
            }
        });
        root.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                if (listener != null) {
                    listener.onClick(downloadDialog, R.id.dialog_cancel);
                }
            }
        });
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClick(dialog, R.id.dialog_cancel);
                }
            }
        });
        downloadDialog.show();
    }

    /**
     * Opens and connects a GET request with 30-second connect and read timeouts. On failure it
     * logs the error and returns what it has so far. That is null if the URL could not be parsed
     * or opened, or an unconnected connection if a later step threw, so callers still see the
     * error when they call getResponseCode.
     */
    public static HttpURLConnection createConnection(String url) {
        HttpURLConnection connection = null;
        try {
            URL connectUrl = new URL(url);
            connection = (HttpURLConnection) connectUrl.openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("GET");
            connection.connect();
        } catch (Exception e) {
            Logger.error("createConnection failed", e);
        }
        return connection;
    }

    /**
     * Hex-encodes the MD5 of the UTF-8 bytes as 32 lowercase characters. Each byte below 0x10 gets
     * a leading zero, for example 0x0a becomes "0a" instead of "a", so the output length stays
     * fixed.
     */
    public static String md5(String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                if ((b & 0xFF) < 0x10) hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * getAvailableBytes exists from API 18. Before that, block count times block size gives the
     * same figure, and the cast to long comes first so the product cannot overflow int.
     */
    public static long getAvailableSpace(String dirPath) {
        StatFs statfs = new StatFs(dirPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statfs.getAvailableBytes();
        } else {
            return (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
        }
    }

    /**
     * A missing service or no active network returns true, so an unknown network state is treated
     * the same as mobile data.
     */
    public static boolean isNotWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return true;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Deletes both paths; each helper skips a null or non-existent path.
     */
    public static void deleteFiles(String dstlink, String cacheFilePath) {
        deleteFile(cacheFilePath);
        removeFile(dstlink);
    }

    public static void deleteFile(String filename) {
        if (filename != null) {
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static void removeFile(String filename) {
        if (filename != null) {
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * True only when the screen is interactive and this app's process is listed with
     * IMPORTANCE_FOREGROUND. A missing system service or process list gives false. isInteractive
     * is used above KITKAT, and isScreenOn on older versions.
     */
    private static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) return false;
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        if (!isScreenOn) return false;

        final String packageName = context.getApplicationContext().getPackageName();
        // Matching requires the process name to equal the package name, so secondary processes
        // named "package:suffix" are not counted.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

}

/*
 * Sends the SDK's HTTP requests on a shared cached thread pool and delivers each outcome to a
 * ResponseCallback or ByteCallback through a MainThreadCallback wrapper. Each public method only
 * schedules work and returns at once. GET helpers build their query string on the pool thread,
 * while the POST helpers serialise their JSON body on the caller's thread to size Content-Length
 * and then write it again on the pool thread. The JSON is either the caller's object, that object
 * merged with device and user fields, or a separate client-info object. A 200 status leads to
 * postResult with the whole body, while another status or a URL or I/O error leads to postError;
 * getResponseCode turns its own failures into negative codes instead of throwing.
 */
package com.dordevel.ffadsdk.Common.handler;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.dordevel.ffadsdk.AdApp;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state except the shared executor; every method is static.
 */
public class HttpHelper {
    
    /**
     * Shared by every request method. A cached pool reuses idle threads and starts new ones when
     * none are free, so requests run concurrently with no ordering between them, and a burst of
     * calls can create one thread per pending request.
     */
    static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Issues a GET with params appended as a query string. params and each of its values must be
     * non-null, because the loop iterates the map and calls toString on every value. Keys and
     * values are appended without URL encoding, so they must already be URL-safe. With a null
     * callback the response is still read, then dropped.
     */
    public static void getWithParams(final Context context,final String requestURL, final Map<String, Object> params, final ResponseCallback callback) {

        // Everything below runs on a pool thread, so the caller returns before the URL is even
        // built, and the caller should not change params after calling.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                StringBuilder stringBuilder = new StringBuilder();
                // Each pair ends with '&', e.g. {a=1, b=x} gives "a=1&b=x&"; pair order follows
                // the map's iteration order.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    //把仨参数转换成URL地址的参数部分
                    stringBuilder.append(entry.getKey())
                            .append("=")
                            .append(entry.getValue().toString())
                            .append("&");
                }

                if(stringBuilder.length() > 0) {
                    // Strips the trailing separator. The last '&' is always the one appended after
                    // the final pair, even when a value contains '&', so "a=1&b=x&" becomes
                    // "a=1&b=x".
                    stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("&"));
                }

                String requestUrl = requestURL + (stringBuilder.length() > 0 ? ("?" + stringBuilder.toString()) : "");
                HttpURLConnection connection = null;
                InputStream in = null;

                try {
                    // A malformed URL throws here and is reported through postError before any
                    // connection exists, which is why connection can still be null in finally.
                    URL url = new URL(requestUrl);
                    // Logs the full URL, including every parameter value, before connecting.
                    Logger.info("发送call上报" + url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connecting may take up to 5000 ms and each read may block up to 8000 ms. A
                    // connect failure or timeout happens inside getResponseCode, which returns -2,
                    // so it is reported as "response err code:-2". A read timeout while streaming
                    // the body reaches the IOException catch instead.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(8000);
                    // getResponseCode is the call that connects and sends the request. Only
                    // exactly 200 counts as success; other 2xx codes such as 204 and the negative
                    // codes all take the error branch.
                    if (getResponseCode(connection) == 200) {
                        in = connection.getInputStream();
                        // Reading line by line and appending without separators drops line breaks,
                        // so a body "a\nb" is delivered as "ab".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        reader.close();
                        in.close();
                        if (callback != null) {
                            // A fresh wrapper is made for each delivery; postResult hands it the
                            // joined body.
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postResult(buffer.toString());
                        }
                    } else {
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            // getResponseCode is called again only to build the message, e.g.
                            // "response err code:404".
                            mtcallback.postError(new NetworkErrorException("response err code:" + getResponseCode(connection)));
                        }
                    }
                }catch (MalformedURLException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } finally {
                    // Runs after success and after every caught error to release the connection.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Same flow as getWithParams, except that a null params map is allowed and requests requestURL
     * with no query string. A null value inside a non-null map still fails in toString. This
     * variant does not log the URL.
     */
    public static void getWithOptionalParams(final Context context,final String requestURL, final Map<String, Object> params, final ResponseCallback callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                StringBuilder stringBuilder = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        //把仨参数转换成URL地址的参数部分
                        stringBuilder.append(entry.getKey())
                                .append("=")
                                .append(entry.getValue().toString())
                                .append("&");
                    }
                }

                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("&"));
                }

                // With params null or empty, requestURL is used verbatim.
                String requestUrl = requestURL + (stringBuilder.length() > 0 ? ("?" + stringBuilder.toString()) : "");
                HttpURLConnection connection = null;
                InputStream in = null;

                try {
                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(8000);
                    if (getResponseCode(connection) == 200) {
                        in = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        reader.close();
                        in.close();
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postResult(buffer.toString());
                        }
                    } else {
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postError(new NetworkErrorException("response err code:" + getResponseCode(connection)));
                        }
                    }
                }catch (MalformedURLException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The body is serialised once here, on the caller's thread, only to size Content-Length. The
     * pool thread serialises it again when writing. body must therefore not be modified after this
     * call, or the header and the payload can disagree. Content-Length counts UTF-8 bytes:
     * {"a":"bcd"} gives 11.
     */
    public static void postJson(final Context context,final String requestURL, final ResponseCallback callback, JSONObject body) throws JSONException {

        StringBuffer sb = new StringBuffer(body.toString());
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                PrintWriter out = null;
                try {
                    URL url = new URL(requestURL);
                    //打开和URL之间的连接
                    conn = (HttpURLConnection) url.openConnection();
                    // Headers sent with every JSON POST in this class: accept anything, a JSON
                    // content type, an api-version value and a keep-alive request.
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("Content-Type","application/json");
                    conn.setRequestProperty("api-version", "1.0.1");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Length", String.valueOf(sb.toString().getBytes("UTF-8").length));
                    conn.setRequestMethod("POST");  // 3.设置请求方式 为 post
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(8000);
                    //发送post请求必须设置
                    conn.setDoInput(true);
                    // setDoOutput(true) must be set before getOutputStream, which otherwise
                    // refuses to open a request body.
                    conn.setDoOutput(true);
                    //获取URLConnection对象对应的输出流
                    out = new PrintWriter(conn.getOutputStream());
                    //发送请求参数
                    out.write(body.toString());
                    // 6. 从服务器获取响应信息
                    BufferedInputStream bis = null;
                    InputStream is = null;

                    //清除输出流缓存
                    out.flush();
                    // Flushing moves the JSON out of the writer's buffer and closing ends the
                    // request body; the response is requested only afterwards. PrintWriter never
                    // throws on write errors, so a failed upload shows up only as a bad status
                    // from getResponseCode.
                    out.close();

                    // A failed connection or upload usually appears here as -2, since
                    // getResponseCode swallows the exception.
                    if (getResponseCode(conn) == 200) {
                        is = conn.getInputStream();
                        bis = new BufferedInputStream(is);
                        int len = 0;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        // Copies the response 1024 bytes at a time until read returns -1 at end of
                        // stream, keeping the whole body in memory.
                        while ((len = bis.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        bis.close();
                        is.close();
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            // baos.toString() decodes with the platform default charset and keeps
                            // line breaks, unlike the GET helpers, which decode as UTF-8 and join
                            // lines without them.
                            mtcallback.postResult(baos.toString());
                        }
                    } else {
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postError(new NetworkErrorException("response err code:" + getResponseCode(conn)));
                        }
                    }

                } catch (MalformedURLException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                }finally {
                    //5. 断开连接
                    if(conn !=null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Like postJson, but first merges device, user and SDK fields into body itself. The caller's
     * object is therefore changed and keeps those keys after the call. A JSONException from the
     * merge reaches the caller before anything is scheduled.
     */
    public static void postJsonWithDeviceInfo(final Context context,final String requestURL, final ResponseCallback callback, JSONObject body) throws JSONException {

        JSONObject info = addDeviceInfo(body, context);
        // Content-Length is sized from this snapshot of the merged object, taken on the caller's
        // thread.
        StringBuffer sb = new StringBuffer(info.toString());
        executor.execute(new Runnable()
        {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                PrintWriter out = null;
                try {
                    URL url = new URL(requestURL);
                    //打开和URL之间的连接
                    conn = (HttpURLConnection) url.openConnection();
                    // 3.设置请求方式
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("Content-Type","application/json");
                    conn.setRequestProperty("api-version", "1.0.1");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Length", String.valueOf(sb.toString().getBytes("UTF-8").length));
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(8000);

                    //发送post请求需要设置
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    //获取URLConnection对象对应的输出流
                    try {
                        // Opening and writing the output stream are guarded separately. A failure
                        // there is reported as a NetworkErrorException carrying whatever
                        // getResponseCode yields, -2 if reading the status throws, instead of the
                        // original exception.
                        out = new PrintWriter(conn.getOutputStream());
                        //发送请求参数
                        out.write(info.toString());
                        //flush输出流的缓冲
                        out.flush();
                    } catch (Exception e) {
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postError(new NetworkErrorException("response err code:" + getResponseCode(conn)));
                        }

                        // Returning inside the try still runs the finally block, which closes out
                        // and disconnects.
                        return;
                    }
                    // 6. 从服务器获取响应信息
                    BufferedInputStream bis = null;
                    InputStream is = null;

                    // out has been flushed but is still open here; it is closed in finally, after
                    // the response is read.
                    if (getResponseCode(conn) == 200) {
                        is = conn.getInputStream();
                        bis = new BufferedInputStream(is);
                        int len = 0;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        while ((len = bis.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        bis.close();
                        is.close();
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postResult(baos.toString());
                        }
                    } else {
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postError(new NetworkErrorException("response err code:" + getResponseCode(conn)));
                        }
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                }finally {
                    //5. 断开连接
                    try {
                        // Closing the writer can fail after a broken connection. That failure is
                        // ignored so disconnect still runs.
                        if (out != null) {
                            out.close();
                        }
                    }catch (Exception e) {

                    }
                    if(conn !=null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Posts a client-info object built from context rather than a caller body. buildClientInfo
     * swallows JSON errors, so nothing is thrown here, and a failed build sends {}.
     */
    public static void postClientInfo(final Context context,final String requestURL, final ResponseCallback callback) {

        // Built on the caller's thread, so the AdUtils calls inside run there before the task is
        // queued.
        JSONObject info = buildClientInfo(context);

        StringBuffer sb = new StringBuffer(info.toString());
        executor.execute(new Runnable()
        {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                PrintWriter out = null;
                try {
                    URL url = new URL(requestURL);
                    //打开和URL之间的连接
                    conn = (HttpURLConnection) url.openConnection();
                    // 3.设置请求方式
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("Content-Type","application/json");
                    conn.setRequestProperty("Content-type", "application/json;charset=utf-8");
                    conn.setRequestProperty("api-version", "1.0.1");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    // Length is the UTF-8 byte count of the snapshot, e.g. {"clientInfo":{}} gives
                    // 17.
                    conn.setRequestProperty("Content-Length", String.valueOf(sb.toString().getBytes("UTF-8").length));
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(8000);

                    //发送post请求需要设置
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    //获取URLConnection对象对应的输出流
                    try {
                        out = new PrintWriter(conn.getOutputStream());
                        //发送请求参数
                        out.write(info.toString());
                        //flush输出流的缓冲
                        out.flush();
                    } catch (Exception e) {
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postError(new NetworkErrorException("response err code:" + getResponseCode(conn)));
                        }

                        return;
                    }
                    // 6. 从服务器获取响应信息
                    BufferedInputStream bis = null;
                    InputStream is = null;

                    if (getResponseCode(conn) == 200) {
                        is = conn.getInputStream();
                        bis = new BufferedInputStream(is);
                        int len = 0;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        while ((len = bis.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        bis.close();
                        is.close();
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postResult(baos.toString());
                        }
                    } else {
                        if (callback != null) {
                            MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postError(new NetworkErrorException("response err code:" + getResponseCode(conn)));
                        }
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        MainThreadCallback<String> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                }finally {
                    //5. 断开连接
                    try {
                        if (out != null) {
                            out.close();
                        }
                    }catch (Exception e) {

                    }
                    if(conn !=null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Fetches requestURL with GET and delivers the raw response bytes. With a null callback the
     * request is still made and the body read, then dropped; sendLog relies on this to hit a URL
     * and ignore the answer.
     */
    public static void downloadBytes(final Context context,final String requestURL, final ByteCallback callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection connection = null;
                InputStream in = null;

                try {
                    URL url = new URL(requestURL);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(8000);
                    // Any status other than 200 becomes a NetworkErrorException, and the body of
                    // that response is not read.
                    if (getResponseCode(connection) == 200) {
                        in = connection.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(in);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int byteRead;
                        byte[] unit = new byte[1024];
                        while((byteRead = bis.read(unit)) != -1) {
                            baos.write(unit, 0, byteRead);
                        }
                        bis.close();
                        in.close();
                        if (callback != null) {
                            MainThreadCallback<byte[]> mtcallback = new MainThreadCallback<>(context, callback);
                            // toByteArray returns a copy of the buffered bytes, passed on without
                            // any decoding.
                            mtcallback.postResult(baos.toByteArray());
                        }
                    } else {
                        if (callback != null) {
                            MainThreadCallback<byte[]> mtcallback = new MainThreadCallback<>(context, callback);
                            mtcallback.postError(new NetworkErrorException("response err code:" + getResponseCode(connection)));
                        }
                    }
                }catch (MalformedURLException e) {
                    if (callback != null) {
                        MainThreadCallback<byte[]> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        MainThreadCallback<byte[]> mtcallback = new MainThreadCallback<>(context, callback);
                        mtcallback.postError(e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Adds a "device" object, a "user" object and top-level fields to info and returns that same
     * instance, not a copy. Existing keys with these names are overwritten, since JSONObject.put
     * replaces them.
     */
    private static JSONObject addDeviceInfo(JSONObject info, Context context) throws  JSONException {
        JSONObject deviceInfo = new JSONObject();
        //device info
        deviceInfo.put("ua", !TextUtils.isEmpty(AdUtils.getUserAgent(context)) ? AdUtils.getUserAgent(context) : "");
        String ipAddress = AdUtils.getIp(context);
        deviceInfo.put("ip", ipAddress != null ? ipAddress : "");
        // devicetype is the integer 2, while osv, h, w and ppi below become strings by prefixing
        // "", e.g. SDK level 30 is sent as "30".
        deviceInfo.put("devicetype", 2);
        deviceInfo.put("imei", AdUtils.getImei(context));
        // Each md5 field hashes a second call to the same getter, so the raw and hashed values
        // come from separate calls.
        deviceInfo.put("imeimd5", AdUtils.md5(AdUtils.getImei(context)));
        deviceInfo.put("dpid", AdUtils.getDpid(context));
        deviceInfo.put("dpidmd5", AdUtils.md5(AdUtils.getDpid(context)));
        deviceInfo.put("mac", AdUtils.getMac(context));
        deviceInfo.put("macmd5", AdUtils.md5(AdUtils.getMac(context)));
        deviceInfo.put("connectiontype", AdUtils.getConnectionType(context));
        deviceInfo.put("carrier", AdUtils.getCarrier(context));
        deviceInfo.put("make", Build.MANUFACTURER);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("os", "Android");
        deviceInfo.put("osv", "" + Build.VERSION.SDK_INT);
        deviceInfo.put("h", "" + AdUtils.getScreenHeight(context));
        deviceInfo.put("w", "" + AdUtils.getScreenWidth(context));
        deviceInfo.put("ppi", "" + AdUtils.getScreenDensity(context));
        deviceInfo.put("bundle", AdUtils.getBundle(context));
        Location location = AdUtils.getLocation(context);
        // With a location, lon and lat go in as numbers; without one, each is the string
        // "0.00000", so their JSON type depends on whether a location was found.
        deviceInfo.put("lon", location != null ? location.getLongitude() : "0.00000");
        deviceInfo.put("lat", location != null ? location.getLatitude() : "0.00000");
        //user info
        JSONObject user = new JSONObject();
        user.put("id", AdUtils.getUid(context));
        //add to main
        info.put("device", deviceInfo);
        info.put("secure", "1");
        info.put("appver", AdUtils.getAppVersion(context));
        // channel is added only when non-empty, so the key is absent, not "", when no channel is
        // set.
        if (!TextUtils.isEmpty(AdApp.getChannel())) {
            info.put("channel", AdApp.getChannel());
        }
        // istest is sent as the string "1" or "0", not as a JSON boolean.
        info.put("istest", AdApp.isTest() == true? "1" : "0");

        info.put("user", user);

        return  info;
    }

    /**
     * Builds {"clientInfo": {...}} from device, app and locale values. A JSONException stops at
     * the failing put and is swallowed. Because info is attached to body only as the last step in
     * the try, a failure leaves body as {} and loses any fields already put.
     */
    private static JSONObject buildClientInfo(Context context) {
        JSONObject body = new JSONObject();

        JSONObject info = new JSONObject();
        //device info
        try {
            String sdkVersion = "" + Build.VERSION.SDK_INT;
            info.put("ua", AdUtils.getUserAgent(context));
            info.put("uid", AdUtils.getUid(context));
            info.put("brand", Build.BRAND);
            info.put("android_id", AdUtils.getDpid(context));
            info.put("model", Build.MODEL);
            info.put("device", Build.DEVICE);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("app", AdUtils.getAppName(context));
            info.put("os_version", sdkVersion);
            // os_type is the integer 2, the same number addDeviceInfo puts for devicetype.
            info.put("os_type", 2);
            info.put("screen_density", AdUtils.getScreenDensity(context));
            info.put("screen_width", AdUtils.getScreenWidth(context));
            info.put("screen_height", AdUtils.getScreenHeight(context));
            info.put("carries", AdUtils.getCarrier(context));
            info.put("imei", AdUtils.getImei(context));
            info.put("mac", AdUtils.getMac(context));
            info.put("macmd5", AdUtils.md5(AdUtils.getMac(context)));
            // Holds the country code of the current locale, e.g. "US" for en_US.
            info.put("language", context.getResources().getConfiguration().locale.getCountry());
            // sign is the md5 of the same uid sent in the uid field, with a fixed suffix appended
            // before hashing.
            info.put("sign", AdUtils.md5(AdUtils.getUid(context) + "ifsSdk"));

            body.put("clientInfo", info);
        } catch (JSONException e) {

        }

        return  body;
    }

    /**
     * Schedules one GET per URL in list order. Each runs as its own pool task, so the requests can
     * finish in any order; responses and errors are discarded. An empty list sends nothing.
     */
    public static void  sendLogs(Context ctx, ArrayList<String> movieTrackingUrl) {
        for (int i = 0; i < movieTrackingUrl.size(); i++) {
            final String url = movieTrackingUrl.get(i);
            Logger.debug("发送日志" + url);
            sendLog(ctx, url);
        }
    }

    /**
     * Fires a GET with no callback, so its response and any network error go nowhere. The catch
     * covers only what happens on this thread, such as the executor rejecting the task; failures
     * on the pool thread never reach it.
     */
    public static void sendLog(Context ctx, String url) {
        try {
            downloadBytes(ctx, url, null);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the status without throwing so callers can branch on a plain int. It returns the HTTP
     * code when one is read, -2 when getResponseCode throws (for example on a connect failure or
     * timeout) and -3 for a null connection.
     */
    private static int getResponseCode(HttpURLConnection connection) {
        if (connection != null) {
            try {
                return connection.getResponseCode();
            } catch (Exception e) {
                return -2;
            }
        } else {
            return -3;
        }
    }

}

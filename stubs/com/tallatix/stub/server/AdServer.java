/*
 * Stand-in for the two ad servers the app talks to, on the stand-in server's port, answering from
 * their own data file, ad-data.json (class path, next to this class):
 * - the app's TD ad server (TDAdvertStrategyService, BaseAdvertResponse {code 2xx, msg, reqid, data}):
 *   /token (one token per session and user), /eleven (the strategy of the asked position, for a
 *   valid token), /impress and /click (kept when they name an ad /eleven gave), /upload (the ad
 *   behaviour log archive, kept);
 * - the ffadsdk ad server (UrlConfig): /sdk/ads (the placement list of the app for the asked ad id),
 *   /sdk/call, /sdk/event and /sdk/error (kept);
 * - the monitor URLs the data gives the ads (/track/imp, /track/clk, kept).
 * Pictures the data names (*.png) are served by StubServer's picture handler.
 */
package com.tallatix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

    /** BaseAdvertResponse: 2xx success; 401 makes the app fetch a new token */
    static final int TD_OK = 200;
    static final int TD_BAD_REQUEST = 400;
    static final int TD_NO_TOKEN = 401;
    static final int TD_NO_SESSION = 403;

    private final StubServer mServer;
    private final JsonObject mData;
    /** "sessionId userId" -> token, and token -> "sessionId userId" */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mTokenOwners = new ConcurrentHashMap<>();
    /** reqid of each /eleven answer -> the creative id it gave ("" for an SDK strategy) */
    private final Map<String, String> mIssued = new ConcurrentHashMap<>();
    private final AtomicInteger mReqCount = new AtomicInteger();
    /** the parameters of each kept report, by path, in arrival order */
    private final Map<String, List<Map<String, String>>> mReceived = new ConcurrentHashMap<>();
    private final List<byte[]> mUploads = Collections.synchronizedList(new ArrayList<>());

    AdServer(StubServer server) {
        mServer = server;
        mData = loadData();
        server.handle("/token", this::token);
        server.handle("/eleven", this::eleven);
        server.handle("/impress", this::report);
        server.handle("/click", this::report);
        server.handle("/upload", this::upload);
        server.handle("/sdk/ads", this::sdkAds);
        for (String path : Arrays.asList("/sdk/call", "/sdk/event", "/sdk/error", "/track/imp", "/track/clk")) {
            server.handle(path, this::keep);
        }
    }

    /** the parameters of each request kept at this path (/impress, /click, /sdk/call, /track/imp ...) */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = mReceived.get(path);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** the archives /upload got, oldest first */
    public List<byte[]> uploads() {
        synchronized (mUploads) {
            return new ArrayList<>(mUploads);
        }
    }

    // ---- TD ad server ----

    /**
     * TDAdvertStrategyService.getAdvertToken(sessionid, userid) -> {token}: the same token again for
     * the same session and user; a session the API did not open, or another user's, is refused.
     */
    private void token(StubServer.Request request) throws IOException {
        String sessionId = request.param("sessionid");
        String userId = request.param("userid");
        JsonObject user = mServer.session(sessionId);
        if (user == null || !StubServer.str(user, "username").equals(userId)) {
            sendTd(request, TD_NO_SESSION, "会话无效", null, null);
            return;
        }
        String owner = sessionId + " " + userId;
        String token = mTokens.computeIfAbsent(owner, key -> UUID.randomUUID().toString().replace("-", ""));
        mTokenOwners.put(token, owner);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        sendTd(request, TD_OK, "", null, data);
    }

    /**
     * TDAdvertStrategyService.getAdvertStrategy (POST TDAdvertStrategyRequest) -> {ads: [TDAdvert]}:
     * for the token of the request's session and user (else 401), the position's strategy: a
     * creative of an own position, taken in turn by order_idx, or the SDK waterfall. An unknown
     * position gets no ads.
     */
    private void eleven(StubServer.Request request) throws IOException {
        String token = request.exchange.getRequestHeaders().getFirst("token");
        String owner = request.exchange.getRequestHeaders().getFirst("sessionid") + " "
                + request.exchange.getRequestHeaders().getFirst("userid");
        if (token == null || !owner.equals(mTokenOwners.get(token))) {
            sendTd(request, TD_NO_TOKEN, "token不存在或者已过期", null, null);
            return;
        }
        JsonObject body = JsonParser.parseString(new String(request.exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String adspotid = StubServer.str(body, "adspotid");
        int orderIdx = body.has("order_idx") ? body.get("order_idx").getAsInt() : -1;
        String reqId = "req" + mReqCount.incrementAndGet();
        JsonArray ads = new JsonArray();
        for (JsonElement element : mData.getAsJsonObject("td").getAsJsonArray("positions")) {
            JsonObject position = element.getAsJsonObject();
            if (!adspotid.equals(StubServer.str(position, "adspotid"))) {
                continue;
            }
            JsonObject ad = new JsonObject();
            ad.addProperty("ad_source", position.get("ad_source").getAsInt());
            ad.addProperty("ad_position_id", StubServer.str(position, "ad_position_id"));
            ad.addProperty("show_subscript", position.get("show_subscript").getAsInt());
            ad.addProperty("req_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
            if (position.has("creatives")) {
                JsonArray creatives = position.getAsJsonArray("creatives");
                int index = Math.max(orderIdx, 0) % creatives.size();
                JsonObject creative = (JsonObject) absolute(request, creatives.get(index));
                ad.addProperty("order_idx", index + 1);
                ad.add("ad_creativity", creative);
                mIssued.put(reqId, StubServer.str(creative, "id"));
            } else {
                ad.addProperty("order_idx", 1);
                ad.add("ad_sdk_tactics", position.get("sdk_tactics").deepCopy());
                mIssued.put(reqId, "");
            }
            ads.add(ad);
        }
        JsonObject data = new JsonObject();
        data.add("ads", ads);
        sendTd(request, TD_OK, "", reqId, data);
    }

    /**
     * reportImpress / reportClick (query: reqid, creativity_id, adspotid, order_id ...): kept when the
     * reqid is one /eleven answered with that creative, else refused.
     */
    private void report(StubServer.Request request) throws IOException {
        String reqId = request.param("reqid");
        String creative = request.param("creativity_id");
        if (reqId == null || creative == null || creative.isEmpty() || !creative.equals(mIssued.get(reqId))) {
            sendTd(request, TD_BAD_REQUEST, "未知的广告请求", reqId, null);
            return;
        }
        received(request);
        sendTd(request, TD_OK, "", reqId, null);
    }

    /**
     * The ad behaviour log (multipart POST, part "file", a .tar.gz): kept; a part that is not gzip
     * data, or no part, is refused with 400.
     */
    private void upload(StubServer.Request request) throws IOException {
        byte[] file = filePart(request);
        if (file == null || file.length < 2 || (file[0] & 0xff) != 0x1f || (file[1] & 0xff) != 0x8b) {
            sendTd(request, TD_BAD_REQUEST, "不是 tar.gz 文件", null, null);
            return;
        }
        mUploads.add(file);
        sendTd(request, TD_OK, "", null, null);
    }

    /** the bytes of the multipart body's "file" part, or null */
    private static byte[] filePart(StubServer.Request request) throws IOException {
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] body = request.exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private void sendTd(StubServer.Request request, int code, String msg, String reqId, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.addProperty("reqid", reqId);
        body.add("data", data);
        StubServer.sendText(request.exchange, 200, "application/json; charset=utf-8", mServer.mGson.toJson(body));
    }

    // ---- ffadsdk ad server ----

    /**
     * AdRequester (POST {appid, adid, device info}) -> AdListResponse {appid, ads: [AdItem]}: the
     * app's placements with that ad id (none for an unknown one, which the SDK reports as 10005);
     * template and content go out as the JSON text AdConfig reads. An unknown app is a 404.
     */
    private void sdkAds(StubServer.Request request) throws IOException {
        JsonObject body = JsonParser.parseString(new String(request.exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String appId = StubServer.str(body, "appid");
        String adId = StubServer.str(body, "adid");
        for (JsonElement element : mData.getAsJsonObject("ff").getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            if (!appId.equals(StubServer.str(app, "appid"))) {
                continue;
            }
            JsonArray ads = new JsonArray();
            for (JsonElement placement : app.getAsJsonArray("placements")) {
                if (adId.equals(StubServer.str(placement.getAsJsonObject(), "adid"))) {
                    JsonObject item = (JsonObject) absolute(request, placement);
                    for (JsonElement source : item.getAsJsonArray("sources")) {
                        for (String name : new String[]{"template", "content"}) {
                            JsonElement value = source.getAsJsonObject().get(name);
                            if (value != null && value.isJsonObject()) {
                                source.getAsJsonObject().addProperty(name, value.toString());
                            }
                        }
                    }
                    ads.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("appid", appId);
            answer.add("ads", ads);
            StubServer.sendText(request.exchange, 200, "application/json; charset=utf-8", mServer.mGson.toJson(answer));
            return;
        }
        StubServer.sendText(request.exchange, 404, "text/plain", "unknown app " + appId);
    }

    /** result, event and error reports of the SDK and the ads' monitor URLs: kept, answered empty */
    private void keep(StubServer.Request request) throws IOException {
        received(request);
        StubServer.sendText(request.exchange, 200, "text/plain", "");
    }

    // ---- data ----

    private void received(StubServer.Request request) {
        mReceived.computeIfAbsent(request.path, key -> Collections.synchronizedList(new ArrayList<>()))
                .add(new java.util.LinkedHashMap<>(request.params));
    }

    /** a copy of the data with each path (a text starting with /) as a URL on this server */
    private static JsonElement absolute(StubServer.Request request, JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(request, entry.getValue()));
            }
            return copy;
        } else if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(request, item));
            }
            return copy;
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(request.absoluteUrl(element.getAsString()));
        }
        return element.deepCopy();
    }

    private static JsonObject loadData() {
        try (InputStream in = AdServer.class.getResourceAsStream("ad-data.json")) {
            if (in == null) {
                throw new IllegalStateException("ad-data.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read ad-data.json", e);
        }
    }
}

/*
 * Stand-in for the app's API server: the main API (/ci/...), the domain info endpoint
 * (/domain/getInfo), the HttpDNS (/httpdns/d) and DNSPOD (/d) resolvers and the H5 pages the
 * in-app browser opens (/android/...). Plain JDK code (com.sun.net.httpserver) plus Gson. It
 * listens on 127.0.0.1 at a free port and answers from its own data file, stub-data.json (class
 * path, next to this class), computing each answer from the request. JSON answers have the app's
 * BaseResponse shape {"code":100,"message":"","data":...}.
 */
package com.tallatix.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** BaseResponse.CODE_SUCCESS of the app */
    public static final int CODE_SUCCESS = 100;
    /** a request the server refuses (bad or missing parameter) */
    public static final int CODE_FAILURE = 101;

    private static final int HOT_WORD_COUNT = 8;
    private static final int HOT_BOOK_COUNT = 3;
    private static final int TIP_COUNT = 10;

    /** Tag types the app knows (SearchTagAdapter): 1 author, 2 label, 5 category; 0 a book title */
    private static final int TAG_BOOK = 0;
    private static final int TAG_AUTHOR = 1;
    private static final int TAG_CATEGORY = 5;
    /** result type for a free keyword search (SearchResultAdapter highlights name and author) */
    private static final int RESULT_KEYWORD = 3;
    /** the DNS account key the app encrypts with (BaseServerIpManager.encryptDes) */
    private static final String DNS_KEY = "YOUR_KEY";
    private static final int DNS_TTL = 300;

    /** BuyBookHelper CODE_SESSION_LOST: no session, or it has ended */
    public static final int CODE_SESSION_LOST = 152;
    /** the reader's status of a member chapter (BookActivity.handleChapterResponse) */
    public static final int CODE_MEMBER_CHAPTER = 125;
    /** the reader's status of a chapter for sale that the user has not bought */
    public static final int CODE_FOR_SALE = 149;
    /** user id of the first visitor account */
    private static final int VISITOR_FIRST_ID = 20001;

    interface Handler {
        void handle(Request request) throws IOException;
    }

    final Gson mGson = new GsonBuilder().serializeNulls().create();
    final JsonObject mData;
    private final Map<String, Handler> mHandlers = new HashMap<>();
    private final Map<String, List<String>> mDnsRecords = new ConcurrentHashMap<>();
    /** visitor accounts by device serial number */
    private final Map<String, JsonObject> mVisitors = new HashMap<>();
    private int mVisitorCount;
    /** account by session id */
    private final Map<String, JsonObject> mSessions = new ConcurrentHashMap<>();
    /** uploaded reading preference and genes by user name */
    private final Map<String, JsonObject> mUserGenes = new ConcurrentHashMap<>();
    /** book ids of each bookshelfBook/upload request (books deleted from a shelf), in arrival order */
    private final List<List<String>> mShelfDeletions = Collections.synchronizedList(new ArrayList<>());
    private HttpServer mServer;
    public final BookApi books;
    public final ReaderApi reader;
    private String mBaseUrl;
    public final AdServer ads;
    public final AccountApi account;
    public final PayApi pay;
    public final ShellApi shell;

    public StubServer() {
        mData = loadData();
        mHandlers.put("/ci/ping", this::ping);
        mHandlers.put("/domain/getInfo", this::domainInfo);
        mHandlers.put("/ci/search/index", this::searchHotWords);
        mHandlers.put("/ci/search/result", this::searchResult);
        mHandlers.put("/ci/search/lenovo", this::searchTips);
        mHandlers.put("/httpdns/d", this::httpDnsResolve);
        mHandlers.put("/d", this::dnspodResolve);
        mHandlers.put("/ci/login/visitor", this::registerVisitor);
        mHandlers.put("/ci/space/userSpace/first", this::userSpaceFirst);
        mHandlers.put("/ci/space/userSpace/second", this::userSpaceSecond);
        mHandlers.put("/ci/space/userSpace/third", this::userSpaceThird);
        mHandlers.put("/ci/space/userSpace/fourth", this::userSpaceFourth);
        mHandlers.put("/ci/user/adControl", this::adControl);
        mHandlers.put("/ci/version/check", this::checkVersion);
        mHandlers.put("/ci/huawei/download/record", this::splashRecord);
        mHandlers.put("/ci/presetBooks", this::presetBooks);
        mHandlers.put("/ci/tableScreen/getTableScreens", this::tableScreens);
        mHandlers.put("/ci/userGenes", this::userGenes);
        mHandlers.put("/ci/bookshelfBook/upload", this::uploadShelfDeletions);
        mHandlers.put("/ci/bookshelf/ranking", this::shelfRanking);
        mHandlers.put("/ci/book/chapter", this::bookChapter);
        ads = new AdServer(this);
        account = new AccountApi(this);
        books = new BookApi(this);
        pay = new PayApi(this);
        reader = new ReaderApi(this);
        shell = new ShellApi(this);
    }

    /** registers the handler of a path; the area classes of this package add theirs this way */
    void handle(String path, Handler handler) {
        mHandlers.put(path, handler);
    }

    /**
     * Starts on 127.0.0.1 at a free port and returns the base URL, e.g. http://127.0.0.1:41234
     */
    public synchronized String start() throws IOException {
        if (mServer != null) {
            return mBaseUrl;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            try {
                dispatch(new Request(exchange));
            } catch (Exception e) {
                sendText(exchange, 500, "text/plain", "500 " + e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        mServer = server;
        mBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("StubServer started at " + mBaseUrl);
        return mBaseUrl;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
            System.out.println("StubServer stopped at " + mBaseUrl);
        }
    }

    public synchronized String getBaseUrl() {
        return mBaseUrl;
    }

    private void dispatch(Request request) throws IOException {
        Handler handler = mHandlers.get(request.path);
        if (handler != null) {
            handler.handle(request);
        } else if (request.path.startsWith("/android/")) {
            h5Page(request);
        } else if (request.path.endsWith(".png")) {
            picture(request);
        } else {
            System.out.println("StubServer 404 " + request.exchange.getRequestMethod() + " " + request.path);
            sendText(request.exchange, 404, "text/plain", "404 not found: " + request.path);
        }
    }

    // ---- handlers ----

    /**
     * BaseServerIpManager.pingHost (DynamicUrlApi, Response<Object> through Gson): JSON, status 200
     */
    private void ping(Request request) throws IOException {
        sendResponse(request, CODE_SUCCESS, "pong", null);
    }

    /**
     * HttpDnsService.resolve -> HttpDnsAnalysis {host, ips, ttl}, not wrapped in BaseResponse.
     * The app's hosts all live on this server, so the ips are its own address (127.0.0.1:port)
     * unless a test has set other records for the host.
     */
    private void httpDnsResolve(Request request) throws IOException {
        String host = request.param("host");
        if (host == null || host.trim().isEmpty()) {
            sendText(request.exchange, 400, "application/json; charset=utf-8", "{\"code\":\"MissingArgument\"}");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("host", host);
        JsonArray ips = new JsonArray();
        for (String address : dnsRecords(host)) {
            ips.add(address);
        }
        body.add("ips", ips);
        body.addProperty("ttl", DNS_TTL);
        sendText(request.exchange, 200, "application/json; charset=utf-8", mGson.toJson(body));
    }

    /**
     * DnspodService.resolve: dn is the host DES-encrypted with the account key (Base64, as
     * BaseServerIpManager.encryptDes makes it); the answer is plain text, the records joined by ";"
     * and encrypted the same way. A dn that does not decrypt or a missing id gets an empty body.
     */
    private void dnspodResolve(Request request) throws IOException {
        String host = request.param("dn") == null ? "" : des(Cipher.DECRYPT_MODE, request.param("dn"));
        String id = request.param("id");
        if (host.isEmpty() || id == null || id.isEmpty()) {
            sendText(request.exchange, 200, "text/plain", "");
            return;
        }
        sendText(request.exchange, 200, "text/plain", des(Cipher.ENCRYPT_MODE, String.join(";", dnsRecords(host))));
    }

    /**
     * SplashAdApi.getDomainInfo -> DomainResult
     */
    private void domainInfo(Request request) throws IOException {
        JsonObject domain = mData.getAsJsonObject("domain");
        JsonObject data = new JsonObject();
        data.addProperty("isSwitchDomain", domain.get("isSwitchDomain").getAsBoolean());
        data.addProperty("isModifyTimeInterval", domain.get("isModifyTimeInterval").getAsBoolean());
        data.addProperty("timeInterval", domain.get("timeInterval").getAsInt());
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * SearchApi.getSearchHotTips -> SearchHotTips {searchHot: [Tag]}: the most read titles, those of
     * the asked reading preference (readLike) first.
     */
    private void searchHotWords(Request request) throws IOException {
        Integer readLike = request.intParam("readLike");
        List<JsonObject> books = booksByViews();
        List<JsonObject> ordered = new ArrayList<>();
        if (readLike != null) {
            for (JsonObject book : books) {
                if (readLikeOf(book) == readLike) {
                    ordered.add(book);
                }
            }
        }
        for (JsonObject book : books) {
            if (!ordered.contains(book)) {
                ordered.add(book);
            }
        }
        JsonArray hot = new JsonArray();
        for (int i = 0; i < ordered.size() && i < HOT_WORD_COUNT; i++) {
            JsonObject book = ordered.get(i);
            hot.add(tag(str(book, "title"), TAG_BOOK, str(book, "bookId")));
        }
        JsonObject data = new JsonObject();
        data.add("searchHot", hot);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * SearchApi.searchBooks -> BookResult. An author tag (type 1) matches authors, a category tag
     * (type 5) matches the category name, anything else the keyword in title or author. Pages are
     * 1-based, pageSize from the data file. No match gives rowCount 0 and the most read books in
     * hotSearchBookList.
     */
    private void searchResult(Request request) throws IOException {
        String keyword = request.param("searchcontent");
        keyword = keyword == null ? "" : keyword.trim();
        if (keyword.isEmpty()) {
            sendResponse(request, CODE_FAILURE, "请输入搜索内容", null);
            return;
        }
        Integer typeParam = request.intParam("type");
        int type = typeParam == null ? 0 : typeParam;
        Integer pageParam = request.intParam("page");
        int page = pageParam == null || pageParam < 1 ? 1 : pageParam;
        int pageSize = mData.has("pageSize") ? mData.get("pageSize").getAsInt() : 10;

        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject book : books()) {
            boolean match;
            if (type == TAG_AUTHOR) {
                match = str(book, "author").contains(keyword);
            } else if (type == TAG_CATEGORY) {
                match = categoryName(book).contains(keyword);
            } else {
                match = str(book, "title").contains(keyword) || str(book, "author").contains(keyword);
            }
            if (match) {
                matches.add(book);
            }
        }

        JsonArray bookList = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < matches.size() && i < from + pageSize; i++) {
            bookList.add(searchBook(request, matches.get(i)));
        }
        JsonArray hotList = new JsonArray();
        if (matches.isEmpty()) {
            List<JsonObject> hot = booksByViews();
            for (int i = 0; i < hot.size() && i < HOT_BOOK_COUNT; i++) {
                hotList.add(searchBook(request, hot.get(i)));
            }
        }
        boolean hasNext = from + pageSize < matches.size();

        JsonObject data = new JsonObject();
        data.addProperty("type", type == TAG_AUTHOR || type == 2 || type == TAG_CATEGORY ? type : RESULT_KEYWORD);
        data.addProperty("rowCount", matches.size());
        data.addProperty("hasNextPage", hasNext);
        data.addProperty("nextPageNum", hasNext ? page + 1 : page);
        data.add("bookList", bookList);
        data.add("hotSearchBookList", hotList);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * SearchApi.getSearchTips -> SearchTips {searchLeno: [Tag]}: titles, authors and categories that
     * start with the typed text. An empty text gets an empty list.
     */
    private void searchTips(Request request) throws IOException {
        String prefix = request.param("searchcontent");
        prefix = prefix == null ? "" : prefix.trim();
        JsonArray tips = new JsonArray();
        if (!prefix.isEmpty()) {
            Set<String> authors = new LinkedHashSet<>();
            Set<String> categories = new LinkedHashSet<>();
            for (JsonObject book : booksByViews()) {
                if (str(book, "title").startsWith(prefix)) {
                    tips.add(tag(str(book, "title"), TAG_BOOK, str(book, "bookId")));
                }
                if (str(book, "author").startsWith(prefix)) {
                    authors.add(str(book, "author"));
                }
                if (categoryName(book).startsWith(prefix)) {
                    categories.add(categoryName(book));
                }
            }
            for (String author : authors) {
                tips.add(tag(author, TAG_AUTHOR, ""));
            }
            for (String category : categories) {
                tips.add(tag(category, TAG_CATEGORY, categoryId(category)));
            }
            while (tips.size() > TIP_COUNT) {
                tips.remove(tips.size() - 1);
            }
        }
        JsonObject data = new JsonObject();
        data.add("searchLeno", tips);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * H5 pages of the in-app browser: a plain page that names the path.
     */
    private void h5Page(Request request) throws IOException {
        String path = escapeHtml(request.path);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + path + "</title></head>\n"
                + "<body><h1>" + path + "</h1><p>页面：" + path + "</p></body></html>\n";
        sendText(request.exchange, 200, "text/html; charset=utf-8", html);
    }

    // ---- start of the program: account, user space, home start-up ----

    /**
     * Any *.png path (the covers, avatars, splash and popup pictures the data file names): a plain
     * PNG of one colour taken from the path, so each picture looks the same every time
     */
    private void picture(Request request) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (request.path.hashCode() & 0xbfbfbf);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        request.exchange.getResponseHeaders().set("Content-Type", "image/png");
        request.exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = request.exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /**
     * LoginApi.registerVisitor (POST serialNumber) -> UserInfo {username, nickname, sessionId}: a
     * visitor account for the device, the same one again for a serial number seen before (a new one
     * for an empty serial), and a fresh session for it.
     */
    private void registerVisitor(Request request) throws IOException {
        String serial = request.param("serialNumber") == null ? "" : request.param("serialNumber").trim();
        JsonObject visitor;
        synchronized (mVisitors) {
            visitor = serial.isEmpty() ? null : mVisitors.get(serial);
            if (visitor == null) {
                int userId = VISITOR_FIRST_ID + mVisitorCount++;
                visitor = new JsonObject();
                visitor.addProperty("userId", userId);
                visitor.addProperty("username", "visitor" + userId);
                visitor.addProperty("nickName", str(mData, "visitorNickName") + userId);
                visitor.addProperty("userImage", "");
                visitor.addProperty("isMember", 0);
                visitor.addProperty("visitor", true);
                if (!serial.isEmpty()) {
                    mVisitors.put(serial, visitor);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("username", str(visitor, "username"));
        data.addProperty("nickname", str(visitor, "nickName"));
        data.addProperty("sessionId", openSession(visitor));
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * UserSpaceApi.getUserSpaceFirst -> UserInfoModel of the session's user: userStatus 1 for a
     * signed-in account, 0 for a visitor; tabIndex (the home tab to open) from the data file.
     * No known session: 152 (session lost).
     */
    private void userSpaceFirst(Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.get("userId").getAsInt());
        data.addProperty("userStatus", isVisitor(user) ? 0 : 1);
        data.addProperty("nickName", str(user, "nickName"));
        data.addProperty("userImage", request.absoluteUrl(str(user, "userImage")));
        data.addProperty("growUpLev", 1);
        // isMember 1 a member, 2 one whose membership ended; isMemberShip 1 may claim the free membership
        data.addProperty("isMember", isMember(user) ? 1 : user.get("isMember").getAsInt() == 1 ? 2 : 0);
        data.addProperty("isMemberShip", user.has("isMemberShip") ? user.get("isMemberShip").getAsInt() : 0);
        data.addProperty("expireTime", user.has("memberExpire") ? user.get("memberExpire").getAsLong() : 0L);
        data.addProperty("tadou", PayApi.balance(user));
        data.addProperty("tabIndex", mData.getAsJsonObject("userSpace").get("tabIndex").getAsInt());
        data.addProperty("currentTime", System.currentTimeMillis());
        data.addProperty("bindingUser", isVisitor(user) || str(user, "phone").isEmpty() ? 0 : 1);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * UserSpaceApi.getUserSpaceSecond -> UserExtraInfoModel {userId, userStatus, growUpLev, showGrowDialog}
     */
    private void userSpaceSecond(Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.get("userId").getAsInt());
        data.addProperty("userStatus", isVisitor(user) ? 0 : 1);
        data.addProperty("growUpLev", 1);
        data.addProperty("showGrowDialog", 0);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * UserSpaceApi.getUserSpaceThird -> UserInfoThirdModel: the switches of the data file's userSpace.switches
     */
    private void userSpaceThird(Request request) throws IOException {
        if (signedIn(request) == null) {
            return;
        }
        sendResponse(request, CODE_SUCCESS, "", mData.getAsJsonObject("userSpace").getAsJsonObject("switches").deepCopy());
    }

    /**
     * UserSpaceApi.getUserSpaceFourth -> UserInfoFourthModel {lastUnreadMessageTime}: no messages, 0
     */
    private void userSpaceFourth(Request request) throws IOException {
        if (signedIn(request) == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastUnreadMessageTime", 0L);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * AdvertConfigApi.getAdvertConfig -> AdvertConfigInfo: the data file's adControl, with the fields
     * the session's account gives in its own adControl in their place
     */
    private void adControl(Request request) throws IOException {
        JsonObject control = mData.getAsJsonObject("adControl").deepCopy();
        JsonObject user = sessionUser(request);
        if (user != null && user.has("adControl")) {
            for (Map.Entry<String, JsonElement> entry : user.getAsJsonObject("adControl").entrySet()) {
                control.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        sendResponse(request, CODE_SUCCESS, "", control);
    }

    /**
     * ApiService.checkVersion(versionName, channel) -> {versionName, downloadUrl, description}: the
     * newest build of the data file's appVersion (the client compares it with its own) for one of its
     * channels. A request without versionName or for another channel is refused.
     */
    private void checkVersion(Request request) throws IOException {
        String versionName = request.param("versionName");
        if (versionName == null || versionName.trim().isEmpty()) {
            sendResponse(request, CODE_FAILURE, "缺少版本号", null);
            return;
        }
        JsonObject newest = mData.getAsJsonObject("appVersion");
        String channel = request.param("channel");
        if (channel == null || !newest.getAsJsonArray("channels").contains(new com.google.gson.JsonPrimitive(channel))) {
            sendResponse(request, CODE_FAILURE, "未知渠道", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("versionName", str(newest, "versionName"));
        data.addProperty("downloadUrl", request.absoluteUrl(str(newest, "downloadUrl")));
        data.addProperty("description", str(newest, "description"));
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * SplashAdApi.recordHuaweiDownload(sign) -> SplashCmsAdList {list: [{picUrl, linkUrl}]}: notes the
     * first-install record and answers the splash pictures of the data file. No sign is refused.
     */
    private void splashRecord(Request request) throws IOException {
        String sign = request.param("sign");
        if (sign == null || sign.isEmpty()) {
            sendResponse(request, CODE_FAILURE, "缺少参数", null);
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("splashPics")) {
            JsonObject pic = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("picUrl", request.absoluteUrl(str(pic, "picUrl")));
            item.addProperty("linkUrl", str(pic, "linkUrl"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * PresetBooksApi.getPresetBooks(readLike) -> PresetResult {booksInfo: [BookInfo]}: the books whose
     * category has this reading preference, most read first. Without readLike: 101.
     */
    private void presetBooks(Request request) throws IOException {
        Integer readLike = request.intParam("readLike");
        if (readLike == null) {
            sendResponse(request, CODE_FAILURE, "缺少阅读偏好", null);
            return;
        }
        JsonArray books = new JsonArray();
        for (JsonObject book : booksByViews()) {
            if (readLikeOf(book) == readLike) {
                books.add(shelfBook(request, book));
            }
        }
        JsonObject data = new JsonObject();
        data.add("booksInfo", books);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * TableScreenApi.getTableScreens -> PopMassageListModel {tableScreens: [PopMessageModel]}: the popup
     * messages of the data file (id, pictureUrl, linkUrl, showPosition 1 home / 0 reader, showTimes)
     */
    private void tableScreens(Request request) throws IOException {
        JsonArray screens = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("tableScreens")) {
            JsonObject screen = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", str(screen, "id"));
            item.addProperty("pictureUrl", request.absoluteUrl(str(screen, "pictureUrl")));
            item.addProperty("linkUrl", str(screen, "linkUrl"));
            item.addProperty("showPosition", screen.get("showPosition").getAsInt());
            item.addProperty("showTimes", screen.get("showTimes").getAsInt());
            screens.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("tableScreens", screens);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * UserGenesApi.getUserGenes(readType, readGnens): keeps the signed-in user's reading preference and
     * genes (see {@link #userGenes}). A visitor or an unknown session gets 152, no readType 101.
     */
    private void userGenes(Request request) throws IOException {
        JsonObject user = sessionUser(request);
        if (user == null || isVisitor(user)) {
            sendResponse(request, CODE_SESSION_LOST, "请先登录", null);
            return;
        }
        Integer readType = request.intParam("readType");
        if (readType == null) {
            sendResponse(request, CODE_FAILURE, "缺少阅读偏好", null);
            return;
        }
        JsonObject genes = new JsonObject();
        genes.addProperty("readType", readType);
        genes.addProperty("readGnens", request.param("readGnens") == null ? "" : request.param("readGnens"));
        mUserGenes.put(str(user, "username"), genes);
        sendResponse(request, CODE_SUCCESS, "", null);
    }

    /**
     * The reading preference and genes last uploaded for an account ({readType, readGnens}), or null
     */
    public JsonObject userGenes(String username) {
        return mUserGenes.get(username);
    }

    /**
     * A new session for an account of the data file, as a sign-in on an earlier run left it; null for
     * an unknown name
     */
    public String openSession(String username) {
        JsonObject user = user(username);
        return user == null ? null : openSession(user);
    }

    String openSession(JsonObject user) {
        String sessionId = java.util.UUID.randomUUID().toString().replace("-", "");
        mSessions.put(sessionId, user);
        return sessionId;
    }

    /** the account of a session id, or null */
    JsonObject session(String sessionId) {
        return sessionId == null ? null : mSessions.get(sessionId);
    }

    /** ends the request's session (a logout) */
    void endSession(Request request) {
        String sessionId = sessionId(request);
        if (sessionId != null) {
            mSessions.remove(sessionId);
        }
    }

    /** the account of the request's sessionid cookie, or null */
    JsonObject sessionUser(Request request) {
        String sessionId = sessionId(request);
        return sessionId == null ? null : mSessions.get(sessionId);
    }

    private static String sessionId(Request request) {
        String cookie = request.exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && "sessionid".equals(pair[0])) {
                return pair[1];
            }
        }
        return null;
    }

    static boolean isVisitor(JsonObject user) {
        return user.has("visitor") && user.get("visitor").getAsBoolean();
    }

    /**
     * model.BookInfo of a shelf book
     */
    JsonObject shelfBook(Request request, JsonObject book) {
        JsonObject info = new JsonObject();
        info.addProperty("bookId", str(book, "bookId"));
        info.addProperty("bookName", str(book, "title"));
        info.addProperty("bookAuthor", str(book, "author"));
        info.addProperty("bookCoverPicUrl", request.absoluteUrl(str(book, "coverImage")));
        info.addProperty("classify", categoryName(book));
        info.addProperty("bookTotalSize", countOfChars(book));
        info.addProperty("chapterTotalSize", book.getAsJsonArray("chapters").size());
        info.addProperty("isSerial", book.get("serial").getAsBoolean());
        info.addProperty("canRead", 1);
        return info;
    }

    /**
     * BookshelfSyncApi.uploadBookshelf: the ids (bookIds, comma separated) of books the user deleted
     * from the shelf. The server keeps them (see shelfDeletions()) and answers success; TaskTagResult
     * has nothing to say about it, so data is an empty object. No ids is a refused request.
     */
    private void uploadShelfDeletions(Request request) throws IOException {
        List<String> ids = idList(request.param("bookIds"));
        if (ids.isEmpty()) {
            sendResponse(request, CODE_FAILURE, "bookIds 不能为空", null);
            return;
        }
        mShelfDeletions.add(ids);
        sendResponse(request, CODE_SUCCESS, "", new JsonObject());
    }

    /** the book ids each bookshelfBook/upload request carried, oldest request first */
    public List<List<String>> shelfDeletions() {
        synchronized (mShelfDeletions) {
            return new ArrayList<>(mShelfDeletions);
        }
    }

    /**
     * BookInfoApi.getChapter (BuyBookHelper.toChapterResult): data {bookInfo, chapterInfo, content}.
     * The chapter is found by chapterId, else by chapterNum; chapterNum 0 is the cover (no text).
     * A free chapter, or one the session's user bought, is 100 with its text; a chapter with a price
     * (coins) not bought is 149 without text, its chapterInfo carrying the order page's figures: price,
     * the session user's balance (accountTadou, accountTaquan 0) and needRecharge 1 when the balance is
     * below the price, else 0; a member chapter ("member": true) is 125, with its text
     * for a member only. Past the last one is 121 with bookEndInfo; an unknown book or chapter id is
     * a refused request.
     */
    private void bookChapter(Request request) throws IOException {
        String bookId = request.param("bookId");
        JsonObject book = knownBook(request, bookId);
        if (book == null) {
            return;
        }
        String chapterId = request.param("chapterId");
        String num = request.param("chapterNum");
        int chapterNum = num == null || num.isEmpty() ? 0 : Integer.parseInt(num);
        JsonArray chapters = book.getAsJsonArray("chapters");
        JsonObject chapter = null;
        for (JsonElement element : chapters) {
            JsonObject candidate = element.getAsJsonObject();
            if (chapterId != null && !chapterId.isEmpty() ? str(candidate, "chapterId").equals(chapterId)
                    : candidate.get("chapterNum").getAsInt() == chapterNum) {
                chapter = candidate;
            }
        }
        JsonObject data = new JsonObject();
        data.add("bookInfo", shelfBook(request, book));
        JsonObject info = new JsonObject();
        info.addProperty("bookID", str(book, "bookId"));
        if (chapter != null) {
            info.addProperty("chapterId", str(chapter, "chapterId"));
            info.addProperty("chapterNum", chapter.get("chapterNum").getAsInt());
            info.addProperty("chapterName", str(chapter, "title"));
            info.addProperty("isLastChapter", chapter.get("chapterNum").getAsInt() == chapters.size() ? 1 : 0);
            data.add("chapterInfo", info);
            JsonObject user = sessionUser(request);
            if (isMemberChapter(chapter)) {
                // 125: the reader shows it to a member and sends anyone else to the member gate
                if (isMember(user)) {
                    data.addProperty("content", str(chapter, "content"));
                }
                sendResponse(request, CODE_MEMBER_CHAPTER, "会员章节", data);
            } else if (price(chapter) > 0 && !isBought(user, str(chapter, "chapterId"))) {
                int balance = user == null ? 0 : PayApi.balance(user);
                info.addProperty("price", price(chapter));
                info.addProperty("accountTadou", balance);
                info.addProperty("accountTaquan", 0);
                info.addProperty("needRecharge", balance < price(chapter) ? 1 : 0);
                sendResponse(request, CODE_FOR_SALE, "本章需要订阅", data);
            } else {
                data.addProperty("content", str(chapter, "content"));
                sendResponse(request, CODE_SUCCESS, "", data);
            }
        } else if (chapterId != null && !chapterId.isEmpty()) {
            sendResponse(request, CODE_FAILURE, "章节不存在", null);
        } else if (chapterNum <= 0) {
            info.addProperty("chapterNum", 0);
            info.addProperty("chapterName", str(book, "title"));
            data.add("chapterInfo", info);
            sendResponse(request, CODE_SUCCESS, "", data);
        } else {
            data.addProperty("bookEndInfo", book.get("serial").getAsBoolean() ? "作者正在努力更新中" : "全书完");
            sendResponse(request, 121, "已是最后一章", data);
        }
    }

    /**
     * BookshelfSyncApi.getBookshelfRanking -> SyncBookResult {bookList: [SyncBookInfo {bookId,
     * hour72Placement}]}: each asked book of the data file with its place among the books of its
     * category, most read (totalView) first, 1-based. Ids the data file does not know are left out.
     */
    private void shelfRanking(Request request) throws IOException {
        JsonArray list = new JsonArray();
        List<JsonObject> byViews = booksByViews();
        for (String id : idList(request.param("bookIds"))) {
            for (JsonObject book : byViews) {
                if (!id.equals(str(book, "bookId"))) {
                    continue;
                }
                int place = 1;
                for (JsonObject other : byViews) {
                    if (other == book) {
                        break;
                    }
                    if (str(other, "categoryId").equals(str(book, "categoryId"))) {
                        place++;
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("bookId", id);
                info.addProperty("hour72Placement", place);
                list.add(info);
            }
        }
        JsonObject data = new JsonObject();
        data.add("bookList", list);
        sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * A test's own call: sets one of the switches userSpace/third answers (userSpace.switches of the
     * data file), e.g. gameCenterSwitch 1, for the rest of this server's life.
     */
    public void setUserSwitch(String name, int value) {
        synchronized (mData) {
            mData.getAsJsonObject("userSpace").getAsJsonObject("switches").addProperty(name, value);
        }
    }

    /** the book of the data file with this id, or null */
    JsonObject book(String bookId) {
        for (JsonObject book : books()) {
            if (str(book, "bookId").equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    /** the session's account, or null after answering 152 */
    JsonObject signedIn(Request request) throws IOException {
        JsonObject user = sessionUser(request);
        if (user == null) {
            sendResponse(request, CODE_SESSION_LOST, "登录已失效", null);
        }
        return user;
    }

    /** the book of the data file, or null after answering 101 */
    JsonObject knownBook(Request request, String bookId) throws IOException {
        JsonObject book = book(bookId);
        if (book == null) {
            sendResponse(request, CODE_FAILURE, "书籍不存在", null);
        }
        return book;
    }

    /** the account of the data file with this user name, or null */
    JsonObject user(String username) {
        for (JsonElement element : mData.getAsJsonArray("users")) {
            if (str(element.getAsJsonObject(), "username").equals(username)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** a member: isMember 1 and, where the data gives one, memberExpire (ms) not yet past */
    static boolean isMember(JsonObject user) {
        return user != null && user.has("isMember") && user.get("isMember").getAsInt() == 1
                && (!user.has("memberExpire") || user.get("memberExpire").getAsLong() > System.currentTimeMillis());
    }

    static boolean isMemberChapter(JsonObject chapter) {
        return chapter.has("member") && chapter.get("member").getAsBoolean();
    }

    /** the chapter's price in coins, 0 for a free one */
    static int price(JsonObject chapter) {
        return chapter.has("price") ? chapter.get("price").getAsInt() : 0;
    }

    /** whether the account bought the chapter (the ids it bought are kept in its boughtChapters) */
    static boolean isBought(JsonObject user, String chapterId) {
        return user != null && user.has("boughtChapters")
                && user.getAsJsonArray("boughtChapters").contains(new com.google.gson.JsonPrimitive(chapterId));
    }

    /** keeps a bought chapter on the account, so that the next chapter request answers 100 */
    static void markBought(JsonObject user, String chapterId) {
        synchronized (user) {
            if (!user.has("boughtChapters")) {
                user.add("boughtChapters", new JsonArray());
            }
            if (!isBought(user, chapterId)) {
                user.getAsJsonArray("boughtChapters").add(chapterId);
            }
        }
    }

    /** "a, b,,c" -> [a, b, c] */
    static List<String> idList(String ids) {
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    // ---- models ----

    /**
     * ui.widget.taglist.model.Tag: name, type, id
     */
    static JsonObject tag(String name, int type, String id) {
        JsonObject tag = new JsonObject();
        tag.addProperty("name", name);
        tag.addProperty("type", type);
        tag.addProperty("id", id);
        return tag;
    }

    /**
     * BookResult.SearchBookInfo
     */
    JsonObject searchBook(Request request, JsonObject book) {
        JsonObject info = new JsonObject();
        info.addProperty("bookId", str(book, "bookId"));
        info.addProperty("name", str(book, "title"));
        info.addProperty("author", str(book, "author"));
        info.addProperty("picUrl", request.absoluteUrl(str(book, "coverImage")));
        info.addProperty("description", str(book, "intro"));
        info.addProperty("categoryName", categoryName(book));
        info.addProperty("categoryNextName", str(book, "categoryNextName"));
        info.addProperty("countOfChars", countOfChars(book) + "字");
        info.addProperty("pop", popularity(book.get("totalView").getAsLong()));
        return info;
    }

    // ---- dns ----

    /**
     * Sets the addresses the resolvers answer for a host (a test's own call), in the given order.
     */
    public void setDnsRecords(String host, String... addresses) {
        mDnsRecords.put(host, Arrays.asList(addresses));
    }

    private List<String> dnsRecords(String host) {
        List<String> records = mDnsRecords.get(host);
        if (records != null) {
            return records;
        }
        return Collections.singletonList(mBaseUrl.substring("http://".length()));
    }

    /**
     * DES/ECB/PKCS5 with the account key, Base64 text (the app's encryptDes / decryptDes);
     * "" when the text does not decrypt
     */
    private static String des(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(DNS_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // ---- data ----

    private static JsonObject loadData() {
        try (InputStream in = StubServer.class.getResourceAsStream("stub-data.json")) {
            if (in == null) {
                throw new IllegalStateException("stub-data.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stub-data.json", e);
        }
    }

    List<JsonObject> books() {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("books")) {
            books.add(element.getAsJsonObject());
        }
        return books;
    }

    List<JsonObject> booksByViews() {
        List<JsonObject> books = books();
        books.sort((a, b) -> Long.compare(b.get("totalView").getAsLong(), a.get("totalView").getAsLong()));
        return books;
    }

    JsonObject category(JsonObject book) {
        String id = str(book, "categoryId");
        for (JsonElement element : mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (id.equals(str(category, "categoryId"))) {
                return category;
            }
        }
        return null;
    }

    String categoryName(JsonObject book) {
        JsonObject category = category(book);
        return category == null ? "" : str(category, "categoryName");
    }

    String categoryId(String name) {
        for (JsonElement element : mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (name.equals(str(category, "categoryName"))) {
                return str(category, "categoryId");
            }
        }
        return "";
    }

    int readLikeOf(JsonObject book) {
        JsonObject category = category(book);
        return category == null ? -1 : category.get("readLike").getAsInt();
    }

    /** the length of all chapter texts, line breaks not counted */
    static int countOfChars(JsonObject book) {
        int count = 0;
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            count += str(chapter.getAsJsonObject(), "content").replace("\n", "").length();
        }
        return count;
    }

    /** 9800 -> "9800人气", 128000 -> "12.8万人气" */
    static String popularity(long views) {
        return views < 10000 ? views + "人气" : String.format(Locale.ROOT, "%.1f万人气", views / 10000.0);
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ---- http ----

    void sendResponse(Request request, int code, String message, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        sendText(request.exchange, 200, "application/json; charset=utf-8", mGson.toJson(body));
    }

    static void sendText(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * One request: its path and its parameters, from the query and from a form body.
     */
    static final class Request {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        String param(String name) {
            return params.get(name);
        }

        Integer intParam(String name) {
            try {
                return params.containsKey(name) ? Integer.valueOf(params.get(name).trim()) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** a path of the data file as a URL on the host the request was sent to */
        String absoluteUrl(String path) {
            if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
                return path;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            return "http://" + host + path;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }
}

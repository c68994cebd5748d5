/*
 * Stand-in for the app's API server: the main API (/ci/...), the domain info endpoint
 * (/domain/getInfo) and the H5 pages the in-app browser opens (/android/...). Plain JDK code
 * (com.sun.net.httpserver) plus Gson. It listens on 127.0.0.1 at a free port and answers from its
 * own data file, stub-data.json (class path, next to this class), computing each answer from the
 * request. JSON answers have the app's BaseResponse shape {"code":100,"message":"","data":...}.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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

    private interface Handler {
        void handle(Request request) throws IOException;
    }

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final JsonObject mData;
    private final Map<String, Handler> mHandlers = new HashMap<>();
    private HttpServer mServer;
    private String mBaseUrl;

    public StubServer() {
        mData = loadData();
        mHandlers.put("/ci/ping", this::ping);
        mHandlers.put("/domain/getInfo", this::domainInfo);
        mHandlers.put("/ci/search/index", this::searchHotWords);
        mHandlers.put("/ci/search/result", this::searchResult);
        mHandlers.put("/ci/search/lenovo", this::searchTips);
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
        } else {
            sendText(request.exchange, 404, "text/plain", "404 not found: " + request.path);
        }
    }

    // ---- handlers ----

    private void ping(Request request) throws IOException {
        sendText(request.exchange, 200, "text/plain", "pong");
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

    // ---- models ----

    /**
     * ui.widget.taglist.model.Tag: name, type, id
     */
    private static JsonObject tag(String name, int type, String id) {
        JsonObject tag = new JsonObject();
        tag.addProperty("name", name);
        tag.addProperty("type", type);
        tag.addProperty("id", id);
        return tag;
    }

    /**
     * BookResult.SearchBookInfo
     */
    private JsonObject searchBook(Request request, JsonObject book) {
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

    private List<JsonObject> books() {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("books")) {
            books.add(element.getAsJsonObject());
        }
        return books;
    }

    private List<JsonObject> booksByViews() {
        List<JsonObject> books = books();
        books.sort((a, b) -> Long.compare(b.get("totalView").getAsLong(), a.get("totalView").getAsLong()));
        return books;
    }

    private JsonObject category(JsonObject book) {
        String id = str(book, "categoryId");
        for (JsonElement element : mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (id.equals(str(category, "categoryId"))) {
                return category;
            }
        }
        return null;
    }

    private String categoryName(JsonObject book) {
        JsonObject category = category(book);
        return category == null ? "" : str(category, "categoryName");
    }

    private String categoryId(String name) {
        for (JsonElement element : mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (name.equals(str(category, "categoryName"))) {
                return str(category, "categoryId");
            }
        }
        return "";
    }

    private int readLikeOf(JsonObject book) {
        JsonObject category = category(book);
        return category == null ? -1 : category.get("readLike").getAsInt();
    }

    /** the length of all chapter texts, line breaks not counted */
    private static int countOfChars(JsonObject book) {
        int count = 0;
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            count += str(chapter.getAsJsonObject(), "content").replace("\n", "").length();
        }
        return count;
    }

    /** 9800 -> "9800人气", 128000 -> "12.8万人气" */
    private static String popularity(long views) {
        return views < 10000 ? views + "人气" : String.format(Locale.ROOT, "%.1f万人气", views / 10000.0);
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ---- http ----

    private void sendResponse(Request request, int code, String message, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        sendText(request.exchange, 200, "application/json; charset=utf-8", mGson.toJson(body));
    }

    private static void sendText(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * One request: its path and its parameters, from the query and from a form body.
     */
    private static final class Request {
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

/*
 * Stand-in for the reader's part of the app's API server: the directory, whether a chapter can be
 * read, the font list and the font files it names, chapter error reports, and the reading-time and
 * chapter red packets. Answers are computed from stub-data.json (books, fonts, redPackets,
 * redPacketPic) and the session's user; reports and claimed packets are kept for the server's life.
 */
package com.tallatix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReaderApi {

    /** ReadRedPaperPull status: claimed now, already claimed, no such packet */
    private static final int PULL_OK = 1;
    private static final int PULL_CLAIMED = 3;
    private static final int PULL_INVALID = -1;

    private final StubServer mServer;
    /** chapter error reports, oldest first: {bookId, chapterId, errorIds, username} */
    private final List<JsonObject> mErrorReports = new ArrayList<>();
    /** ids of the red packets each user (user name, "" without a session) has claimed */
    private final Map<String, Set<Long>> mClaimed = new ConcurrentHashMap<>();

    ReaderApi(StubServer server) {
        mServer = server;
        server.handle("/ci/directory/list", this::directory);
        server.handle("/ci/book/chapter/canRead", this::chapterCanRead);
        server.handle("/ci/font/list", this::fontList);
        server.handle("/ci/chapter/error/report", this::reportChapterError);
        server.handle("/ci/red/packet/backpic", this::redPacketPicture);
        server.handle("/ci/red/packet/get", this::redPacketGet);
        server.handle("/ci/red/packet/pull", this::redPacketPull);
        server.handle("/ci/chapter/red/bag/list", this::chapterRedPacketList);
        server.handle("/ci/chapter/red/bag/info", this::chapterRedPacketInfo);
        server.handle("/ci/chapter/red/bag/draw", this::redPacketPull);
        for (JsonElement font : server.mData.getAsJsonArray("fonts")) {
            server.handle(StubServer.str(font.getAsJsonObject(), "fileUrl"), this::fontFile);
        }
    }

    /**
     * DirectoryService.getDirectory -> DirectoryData {bookInfo, chapters, systemDate}: each chapter's
     * status is 0 free, 1 bought, -1 for sale; memberChapterExpireStatus 1 marks a member chapter the
     * user (not a member) cannot read yet.
     */
    private void directory(StubServer.Request request) throws IOException {
        JsonObject book = mServer.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        JsonObject user = mServer.sessionUser(request);
        JsonArray chapters = new JsonArray();
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("chapterId", StubServer.str(chapter, "chapterId"));
            item.addProperty("chapterNum", chapter.get("chapterNum").getAsInt());
            item.addProperty("chapterName", StubServer.str(chapter, "title"));
            item.addProperty("status", StubServer.price(chapter) == 0 ? 0
                    : StubServer.isBought(user, StubServer.str(chapter, "chapterId")) ? 1 : -1);
            item.addProperty("memberChapterExpireStatus",
                    StubServer.isMemberChapter(chapter) && !StubServer.isMember(user) ? 1 : 0);
            chapters.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("bookInfo", mServer.shelfBook(request, book));
        data.add("chapters", chapters);
        data.addProperty("systemDate", System.currentTimeMillis());
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /**
     * BookInfoApi.checkChapterCanRead -> ChapterCanRead {canRead, chapterInfo}: the chapter by id,
     * else by number; canRead 1 when it is free, bought, or a member chapter and the user a member.
     */
    private void chapterCanRead(StubServer.Request request) throws IOException {
        JsonObject book = mServer.book(request.param("bookId"));
        JsonObject chapter = book == null ? null : chapter(book, request.param("chapterId"), request.intParam("chapterNum"));
        if (chapter == null) {
            mServer.sendResponse(request, StubServer.CODE_FAILURE, book == null ? "书籍不存在" : "章节不存在", null);
            return;
        }
        JsonObject user = mServer.sessionUser(request);
        boolean canRead = StubServer.isMemberChapter(chapter) ? StubServer.isMember(user)
                : StubServer.price(chapter) == 0 || StubServer.isBought(user, StubServer.str(chapter, "chapterId"));
        JsonObject info = new JsonObject();
        info.addProperty("bookID", StubServer.str(book, "bookId"));
        info.addProperty("chapterId", StubServer.str(chapter, "chapterId"));
        info.addProperty("chapterNum", chapter.get("chapterNum").getAsInt());
        info.addProperty("chapterName", StubServer.str(chapter, "title"));
        JsonObject data = new JsonObject();
        data.addProperty("canRead", canRead ? 1 : 0);
        data.add("chapterInfo", info);
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    private static JsonObject chapter(JsonObject book, String chapterId, Integer chapterNum) {
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            if (chapterId != null && !chapterId.isEmpty() ? StubServer.str(chapter, "chapterId").equals(chapterId)
                    : chapterNum != null && chapter.get("chapterNum").getAsInt() == chapterNum) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * FontService.getFontList -> SettingFontListBean {fontList: [SettingFontModel]}: the fonts of the
     * data file, file and picture paths on this server.
     */
    private void fontList(StubServer.Request request) throws IOException {
        JsonArray fonts = new JsonArray();
        for (JsonElement element : mServer.mData.getAsJsonArray("fonts")) {
            JsonObject font = element.getAsJsonObject().deepCopy();
            font.addProperty("fileUrl", request.absoluteUrl(StubServer.str(font, "fileUrl")));
            font.addProperty("image", request.absoluteUrl(StubServer.str(font, "image")));
            fonts.add(font);
        }
        JsonObject data = new JsonObject();
        data.add("fontList", fonts);
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /** a font file the list names: the TrueType file of that name next to this class */
    private void fontFile(StubServer.Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        try (InputStream in = ReaderApi.class.getResourceAsStream("fonts/" + name)) {
            if (in == null) {
                StubServer.sendText(request.exchange, 404, "text/plain", "404 not found: " + request.path);
                return;
            }
            byte[] bytes = in.readAllBytes();
            request.exchange.getResponseHeaders().set("Content-Type", "font/ttf");
            request.exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = request.exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * ChapterErrorApi.reportChapterError (POST bookId, chapterId, errorIds): kept (see
     * errorReports()); a book or chapter the data does not know, or no error id, is refused.
     */
    private void reportChapterError(StubServer.Request request) throws IOException {
        JsonObject book = mServer.book(request.param("bookId"));
        String errorIds = request.param("errorIds");
        if (book == null || chapter(book, request.param("chapterId"), null) == null) {
            mServer.sendResponse(request, StubServer.CODE_FAILURE, "章节不存在", null);
            return;
        }
        if (errorIds == null || StubServer.idList(errorIds).isEmpty()) {
            mServer.sendResponse(request, StubServer.CODE_FAILURE, "请选择错误类型", null);
            return;
        }
        JsonObject report = new JsonObject();
        report.addProperty("bookId", request.param("bookId"));
        report.addProperty("chapterId", request.param("chapterId"));
        report.addProperty("errorIds", errorIds);
        report.addProperty("username", userKey(request));
        synchronized (mErrorReports) {
            mErrorReports.add(report);
        }
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "感谢您的反馈", null);
    }

    /** the chapter error reports received, oldest first */
    public List<JsonObject> errorReports() {
        synchronized (mErrorReports) {
            return new ArrayList<>(mErrorReports);
        }
    }

    /** ChapterRedPaperApi.getRedPaperBitmap -> RedPaperBitmapModel: the data file's pictures */
    private void redPacketPicture(StubServer.Request request) throws IOException {
        JsonObject picture = mServer.mData.getAsJsonObject("redPacketPic").deepCopy();
        picture.addProperty("sealPic", request.absoluteUrl(StubServer.str(picture, "sealPic")));
        picture.addProperty("openPic", request.absoluteUrl(StubServer.str(picture, "openPic")));
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "", picture);
    }

    /**
     * RedPaperApi.getRedPaperGet -> ReadRedPaperGet {packetid, nextMayBeCanGet}: the first
     * reading-time packet (one without a bookId) the user has not claimed, 0 when none is left;
     * nextMayBeCanGet counts the ones left after it.
     */
    private void redPacketGet(StubServer.Request request) throws IOException {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject packet : packets()) {
            if (!packet.has("bookId") && !claimed(request).contains(packet.get("packetid").getAsLong())) {
                open.add(packet);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("packetid", open.isEmpty() ? 0 : open.get(0).get("packetid").getAsLong());
        data.addProperty("nextMayBeCanGet", Math.max(0, open.size() - 1));
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /**
     * RedPaperApi.pullRedPaper (POST packetid) and drawChapterRedPaper (GET packetid) ->
     * ReadRedPaperPull {status, receive_num, type}: 1 with the packet's amount the first time a
     * user claims it, 3 after that, -1 for a packet the data does not have or that has ended.
     */
    private void redPacketPull(StubServer.Request request) throws IOException {
        String id = request.param("packetid");
        JsonObject packet = null;
        for (JsonObject candidate : packets()) {
            if (StubServer.str(candidate, "packetid").equals(id) && endDate(candidate) > System.currentTimeMillis()) {
                packet = candidate;
            }
        }
        JsonObject data = new JsonObject();
        if (packet == null) {
            data.addProperty("status", PULL_INVALID);
        } else if (!claimed(request).add(packet.get("packetid").getAsLong())) {
            data.addProperty("status", PULL_CLAIMED);
        } else {
            data.addProperty("status", PULL_OK);
            data.addProperty("receive_num", packet.get("amount").getAsInt());
            data.addProperty("type", StubServer.str(packet, "type"));
        }
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /**
     * ChapterRedPaperApi.getChapterRedPaperList -> ChapterRedPaperInfo {list: [RedPacketsIndexModel
     * {id, bookId, chapterNum, endDate}]}: the book's chapter packets.
     */
    private void chapterRedPacketList(StubServer.Request request) throws IOException {
        String bookId = request.param("bookId");
        JsonArray list = new JsonArray();
        for (JsonObject packet : packets()) {
            if (bookId != null && bookId.equals(StubServer.str(packet, "bookId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", StubServer.str(packet, "packetid"));
                item.addProperty("bookId", bookId);
                item.addProperty("chapterNum", packet.get("chapterNum").getAsInt());
                item.addProperty("endDate", endDate(packet));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /**
     * RedPaperApi.getChapterRedPaperInfo (bookId, chapterNum) -> ReadRedPaperGet: the chapter's
     * packet if the user has not claimed it yet, else packetid 0.
     */
    private void chapterRedPacketInfo(StubServer.Request request) throws IOException {
        String bookId = request.param("bookId");
        Integer chapterNum = request.intParam("chapterNum");
        long packetId = 0;
        for (JsonObject packet : packets()) {
            if (bookId != null && bookId.equals(StubServer.str(packet, "bookId")) && chapterNum != null
                    && packet.get("chapterNum").getAsInt() == chapterNum && endDate(packet) > System.currentTimeMillis()
                    && !claimed(request).contains(packet.get("packetid").getAsLong())) {
                packetId = packet.get("packetid").getAsLong();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("packetid", packetId);
        data.addProperty("nextMayBeCanGet", 0);
        mServer.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    private List<JsonObject> packets() {
        List<JsonObject> packets = new ArrayList<>();
        for (JsonElement element : mServer.mData.getAsJsonArray("redPackets")) {
            packets.add(element.getAsJsonObject());
        }
        return packets;
    }

    private static long endDate(JsonObject packet) {
        return packet.has("endDate") ? packet.get("endDate").getAsLong() : Long.MAX_VALUE;
    }

    private Set<Long> claimed(StubServer.Request request) {
        return mClaimed.computeIfAbsent(userKey(request), key -> ConcurrentHashMap.newKeySet());
    }

    private String userKey(StubServer.Request request) {
        JsonObject user = mServer.sessionUser(request);
        return user == null ? "" : StubServer.str(user, "username");
    }
}

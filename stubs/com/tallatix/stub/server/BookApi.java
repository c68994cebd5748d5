/*
 * Stand-in API server, book area (registered by StubServer): book detail and end page, comments,
 * quick comments, replies, likes and discussions, rankings, category channels and lists, the
 * member library, shared booklists, monthly votes, book sharing and the community (YuTang)
 * answers. Each answer is computed from stub-data.json (books, categories, booklists, comments,
 * shortComments, community, voteTickets, listPageSize) and the request; what the app sends
 * (comments, replies, likes, discussions, votes) is kept for the server's life, so the next read
 * returns it.
 */
package com.tallatix.stub.server;

import static com.tallatix.stub.server.StubServer.CODE_FAILURE;
import static com.tallatix.stub.server.StubServer.CODE_SESSION_LOST;
import static com.tallatix.stub.server.StubServer.CODE_SUCCESS;
import static com.tallatix.stub.server.StubServer.str;

import com.tallatix.stub.server.StubServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BookApi {

    /** ShareDialog.loadShareResult: the share text comes as the message of a code 200 answer */
    private static final int CODE_SHARE_TEXT = 200;
    /** sort types of the category lists and the member library (the filters' sorttype tabs) */
    private static final int SORT_POPULAR = 0;
    private static final int SORT_NEWEST = 1;
    private static final int SORT_WORDS = 2;
    /** sort type of the booklists: 0 newest, anything else most read */
    private static final int BOOKLIST_SORT_NEWEST = 0;

    private final StubServer host;
    /** the data file's comments, then those the app added, each {commentId, bookId, userId, ...} */
    private final List<JsonObject> mComments = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> mReplies = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> mDiscussions = Collections.synchronizedList(new ArrayList<>());
    /** user names that like a comment, by comment id */
    private final Map<String, Set<String>> mLikes = new HashMap<>();
    /** votes cast by user name */
    private final Map<String, Integer> mVotesCast = new HashMap<>();
    /** votes received by book id */
    private final Map<String, Integer> mVotesReceived = new HashMap<>();
    private final Set<String> mEditorNotices = Collections.synchronizedSet(new HashSet<>());
    private int mNextId = 1;

    BookApi(StubServer server) {
        host = server;
        for (JsonElement element : server.mData.getAsJsonArray("comments")) {
            mComments.add(element.getAsJsonObject().deepCopy());
        }
        server.handle("/ci/book/info", this::bookInfo);
        server.handle("/ci/book/comments", this::bookComments);
        server.handle("/ci/book/info/endPage520", this::endPage);
        server.handle("/ci/book/info/share/", this::share);
        server.handle("/ci/book/notifyEditor", this::notifyEditor);
        server.handle("/ci/bookrank/list", this::rankList);
        server.handle("/ci/category/channel", this::categoryChannel);
        server.handle("/ci/category/filters", this::categoryFilters);
        server.handle("/ci/category/books", this::categoryBooks);
        server.handle("/ci/category/geneBooks", this::geneBooks);
        server.handle("/ci/memberLibrary/filters", this::memberFilters);
        server.handle("/ci/memberLibrary/books", this::memberBooks);
        server.handle("/ci/selectedBook/categories", this::booklistCategories);
        server.handle("/ci/selectedBook/resultList", this::booklistResults);
        server.handle("/ci/selectedBook/search", this::booklistSearch);
        server.handle("/ci/selectedBook/userPvSelectBookList", this::booklistsForUser);
        server.handle("/ci/selectedBook/mySelectedBooks", this::myBooklists);
        server.handle("/ci/comment/add", this::addComment);
        server.handle("/ci/comment/reply", this::replyComment);
        server.handle("/ci/comment/like", this::likeComment);
        server.handle("/ci/comment/shortComment/list", this::shortComments);
        server.handle("/ci/comment/shortComment/add", this::addShortComment);
        server.handle("/ci/discuss/publish", this::publishDiscussion);
        server.handle("/ci/community/qualified", this::communityQualified);
        server.handle("/ci/community/getHotWords", this::communityHotWords);
        server.handle("/ci/community/search", this::communitySearch);
        server.handle("/ci/community/getNavigationBar", this::communityNavigationBar);
        server.handle("/ci/community/getAndroidUrl", this::communityUrl);
        server.handle("/ci/userVote/entrance", this::voteEntrance);
        server.handle("/ci/userVote//doing", this::vote);
    }

    // ---- book detail, end page, sharing ----

    /**
     * BookInfoApi.getBookInfo -> BookInfoData: the book (BookInfoDetail), its first comment page,
     * nextPageNO (0 when there is no second page), similar books (its channel first), the book's
     * sale (onlyWhole of the data file) and whether its newest chapter is a member one, and the
     * session user's member and binding state and isLevel (a comment here asks only for a
     * session, no level). An unknown id is refused.
     */
    private void bookInfo(Request request) throws IOException {
        JsonObject book = host.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        JsonObject user = host.sessionUser(request);
        List<JsonObject> comments = comments(str(book, "bookId"));
        JsonObject data = new JsonObject();
        data.add("bookInfo", bookDetail(request, book, comments.size()));
        data.add("commentList", commentPage(request, comments, 1, user));
        data.addProperty("nextPageNO", comments.size() > pageSize() ? 2 : 0);
        JsonArray similar = new JsonArray();
        int channel = channelOf(book);
        List<JsonObject> others = host.booksByViews();
        others.sort(Comparator.comparing(other -> channelOf(other) == channel ? 0 : 1));
        for (JsonObject other : others) {
            if (other != book) {
                similar.add(endPageBook(request, other));
            }
        }
        data.add("similarBooks", similar);
        data.add("noticeMessage", null);
        JsonArray chapters = book.getAsJsonArray("chapters");
        data.addProperty("isOnlyWhole", book.get("onlyWhole").getAsBoolean() ? 1 : 0);
        data.addProperty("isMember", StubServer.isMember(user));
        data.addProperty("isMemberBook", book.has("memberBook") && book.get("memberBook").getAsBoolean());
        data.addProperty("isFreeMemberPart", StubServer.isMemberChapter(chapters.get(chapters.size() - 1).getAsJsonObject()));
        data.addProperty("isBinding", isBound(user));
        data.addProperty("isLevel", user != null);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * BookInfoApi.getComments -> BookInfoCommentData {commentList, hasNext}: a page of the book's
     * comments, top ones first, then the newest. The detail page counts its "more" taps in pageNo
     * (from 1) and sends back the nextPageNO the detail answer handed out, so the page is
     * nextPageNo + pageNo - 1; without nextPageNo it is pageNo.
     */
    private void bookComments(Request request) throws IOException {
        JsonObject book = host.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        Integer next = request.intParam("nextPageNo");
        int page = pageParam(request, "pageNo") + (next == null || next < 1 ? 0 : next - 1);
        List<JsonObject> comments = comments(str(book, "bookId"));
        JsonObject data = new JsonObject();
        data.add("commentList", commentPage(request, comments, page, host.sessionUser(request)));
        data.addProperty("hasNext", page * pageSize() < comments.size());
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * BookEndPageApi.getBookEndPage -> BookEndPageData: serial state, the session user's votes
     * left, the first comment page and the author's other books.
     */
    private void endPage(Request request) throws IOException {
        JsonObject book = host.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        JsonObject user = host.sessionUser(request);
        String bookId = str(book, "bookId");
        List<JsonObject> comments = comments(bookId);
        JsonObject commentInfo = new JsonObject();
        commentInfo.addProperty("commentCount", String.valueOf(comments.size()));
        commentInfo.addProperty("commentUrl", request.absoluteUrl("/android/bookComments/?bookId=" + bookId));
        commentInfo.add("commentList", commentPage(request, comments, 1, user));
        JsonArray authorBooks = new JsonArray();
        for (JsonObject other : host.booksByViews()) {
            if (other != book && str(other, "author").equals(str(book, "author"))) {
                authorBooks.add(endPageBook(request, other));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSerial", book.get("serial").getAsBoolean());
        data.addProperty("userVoteNum", votesLeft(user));
        data.add("ms", null);
        data.add("commentInfo", commentInfo);
        data.add("authorOtherBooks", authorBooks);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * ShareActivityApi.getBookShareInfo(book_id): the share text of the book in the message of a
     * code 200 answer, data the book's id, title and page; an unknown id is refused.
     */
    private void share(Request request) throws IOException {
        JsonObject book = host.knownBook(request, request.param("book_id"));
        if (book == null) {
            return;
        }
        String url = request.absoluteUrl("/android/bookInfo/?bookId=" + str(book, "bookId"));
        JsonObject data = new JsonObject();
        data.addProperty("bookId", str(book, "bookId"));
        data.addProperty("title", str(book, "title"));
        data.addProperty("url", url);
        host.sendResponse(request, CODE_SHARE_TEXT, "《" + str(book, "title") + "》" + str(book, "intro") + " " + url, data);
    }

    /**
     * BookInfoApi.notifyEditor (POST bookId): notes that a reader asked for the book; unknown ids
     * are refused.
     */
    private void notifyEditor(Request request) throws IOException {
        JsonObject book = host.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        mEditorNotices.add(str(book, "bookId"));
        host.sendResponse(request, CODE_SUCCESS, "已通知小编", null);
    }

    // ---- rankings, categories, member library ----

    /**
     * BookRankApi.getBookRankList -> RankingListResult {page, sumPage, bookList}: the books of the
     * channel (categoryChannelId), ordered by the ranking (countType) over the period (timeType
     * week, month or total): sale, hot and collect by views, vote and praise by votes (those cast
     * here counted), new by publishing date, free only the books without a priced or member
     * chapter. An unknown countType is refused.
     */
    private void rankList(Request request) throws IOException {
        String countType = request.param("countType") == null ? "" : request.param("countType");
        String period = request.param("timeType") == null ? "week" : request.param("timeType");
        Integer channel = request.intParam("categoryChannelId");
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : host.booksByViews()) {
            if ((channel == null || channel == 0 || channelOf(book) == channel)
                    && (!"free".equals(countType) || isFree(book))) {
                books.add(book);
            }
        }
        Comparator<JsonObject> order;
        switch (countType) {
            case "sale":
            case "hot":
            case "collect":
                order = Comparator.comparingLong(book -> -views(book, period));
                break;
            case "vote":
            case "praise":
                order = Comparator.comparingLong(book -> -votes(book, period));
                break;
            case "new":
                order = Comparator.comparing((JsonObject book) -> str(book, "publishDate")).reversed();
                break;
            case "free":
                order = Comparator.comparingLong(book -> -views(book, "total"));
                break;
            default:
                host.sendResponse(request, CODE_FAILURE, "未知榜单", null);
                return;
        }
        books.sort(order);
        int page = pageParam(request, "pageNo");
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("sumPage", sumPage(books.size()));
        data.add("bookList", categoryBooks(request, books, page));
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * BookListFragment.CategoryChannelApi.getCategories -> {categoryList: [{categoryId,
     * categoryName, bookCount}]}: the categories of the channel (categoryChannelId)
     */
    private void categoryChannel(Request request) throws IOException {
        Integer channel = request.intParam("categoryChannelId");
        if (channel == null) {
            host.sendResponse(request, CODE_FAILURE, "缺少频道", null);
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : host.mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("channelId").getAsInt() != channel) {
                continue;
            }
            int count = 0;
            for (JsonObject book : host.books()) {
                count += str(book, "categoryId").equals(str(category, "categoryId")) ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("categoryId", str(category, "categoryId"));
            item.addProperty("categoryName", str(category, "categoryName"));
            item.addProperty("bookCount", count);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("categoryList", list);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * CategoryListApi.getFilters(categoryId) -> CategoryFilterData: the sub-categories of the
     * category's books, the sort types and the serial filter. An unknown category is refused.
     */
    private void categoryFilters(Request request) throws IOException {
        String categoryId = request.param("categoryId") == null ? "" : request.param("categoryId");
        JsonObject category = categoryById(categoryId);
        if (category == null) {
            host.sendResponse(request, CODE_FAILURE, "分类不存在", null);
            return;
        }
        JsonArray subTabs = new JsonArray();
        subTabs.add(filterTab("subCategoryId", "", "全部"));
        Set<String> seen = new HashSet<>();
        for (JsonObject book : host.booksByViews()) {
            if (categoryId.equals(str(book, "categoryId")) && seen.add(str(book, "categoryNextId"))) {
                subTabs.add(filterTab("subCategoryId", str(book, "categoryNextId"), str(book, "categoryNextName")));
            }
        }
        JsonArray groups = new JsonArray();
        groups.add(filterGroup("subCategoryId", "分类", subTabs));
        groups.add(sortGroup());
        groups.add(serialGroup());
        JsonObject data = new JsonObject();
        data.add("filterList", groups);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * CategoryListApi.getBooks -> CategoryListData: the books of the category (and sub-category
     * unless empty or "0") that pass the serial filter, in the sort type's order, one page
     * (listPageSize books) of them.
     */
    private void categoryBooks(Request request) throws IOException {
        String categoryId = request.param("categoryId") == null ? "" : request.param("categoryId");
        if (categoryById(categoryId) == null) {
            host.sendResponse(request, CODE_FAILURE, "分类不存在", null);
            return;
        }
        String sub = request.param("subCategoryId");
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : host.books()) {
            if (categoryId.equals(str(book, "categoryId")) && matchesSub(book, sub) && matchesSerial(book, request)) {
                books.add(book);
            }
        }
        sendBookPage(request, books);
    }

    /**
     * CategoryListApi.getGeneBooks -> CategoryListData: the books that carry the gene (geneId),
     * filtered, sorted and paged as the category books are
     */
    private void geneBooks(Request request) throws IOException {
        String geneId = request.param("geneId");
        if (geneId == null || geneId.isEmpty()) {
            host.sendResponse(request, CODE_FAILURE, "缺少基因", null);
            return;
        }
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : host.books()) {
            if (book.getAsJsonArray("genes").contains(new com.google.gson.JsonPrimitive(geneId)) && matchesSerial(book, request)) {
                books.add(book);
            }
        }
        sendBookPage(request, books);
    }

    /**
     * MemberLibApi.getFilters -> MemberLibCatFilterData: the channels of the categories, the
     * categories, the sort types and the serial filter
     */
    private void memberFilters(Request request) throws IOException {
        JsonArray channels = new JsonArray();
        Set<String> seen = new HashSet<>();
        JsonArray categories = new JsonArray();
        categories.add(filterTab("subCategoryId", "0", "全部"));
        for (JsonElement element : host.mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (seen.add(str(category, "channelId"))) {
                channels.add(filterTab("categoryId", str(category, "channelId"), str(category, "channelName")));
            }
            categories.add(filterTab("subCategoryId", str(category, "categoryId"), str(category, "categoryName")));
        }
        JsonArray groups = new JsonArray();
        groups.add(filterGroup("categoryId", "频道", channels));
        groups.add(filterGroup("subCategoryId", "分类", categories));
        groups.add(sortGroup());
        groups.add(serialGroup());
        JsonObject data = new JsonObject();
        data.add("filterList", groups);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * MemberLibApi.getBooks -> CategoryListData: the member books (memberBook) of the channel
     * (categoryId; empty or "0" for all) and category (subCategoryId; empty or "0" for all)
     */
    private void memberBooks(Request request) throws IOException {
        Integer channel = request.intParam("categoryId");
        String sub = request.param("subCategoryId");
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : host.books()) {
            if (book.get("memberBook").getAsBoolean() && (channel == null || channel == 0 || channelOf(book) == channel)
                    && (sub == null || sub.isEmpty() || "0".equals(sub) || sub.equals(str(book, "categoryId")))
                    && matchesSerial(book, request)) {
                books.add(book);
            }
        }
        sendBookPage(request, books);
    }

    // ---- shared booklists ----

    /**
     * SelectedBookListApi.getSelectedBookCategories(readlike) -> ShareBookListFilter: the categories
     * of the channel ({id, name})
     */
    private void booklistCategories(Request request) throws IOException {
        Integer channel = request.intParam("readlike");
        if (channel == null) {
            host.sendResponse(request, CODE_FAILURE, "缺少阅读偏好", null);
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : host.mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("channelId").getAsInt() == channel) {
                JsonObject item = new JsonObject();
                item.addProperty("id", category.get("categoryId").getAsInt());
                item.addProperty("name", str(category, "categoryName"));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("categoryList", list);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * SelectedBookListApi.getSelectedBookResults -> ShareMyBookListData: the booklists of the channel
     * (readlike) and category (categoryId, 0 for all), newest (sortType 0) or most read first
     */
    private void booklistResults(Request request) throws IOException {
        Integer channel = request.intParam("readlike");
        Integer categoryId = request.intParam("categoryId");
        Integer sort = request.intParam("sortType");
        List<JsonObject> lists = new ArrayList<>();
        for (JsonObject list : booklists()) {
            if ((channel == null || list.get("readLike").getAsInt() == channel)
                    && (categoryId == null || categoryId == 0 || list.get("categoryId").getAsInt() == categoryId)) {
                lists.add(list);
            }
        }
        if (sort != null && sort == BOOKLIST_SORT_NEWEST) {
            lists.sort(Comparator.comparing((JsonObject list) -> str(list, "createTime")).reversed());
        } else {
            lists.sort(Comparator.comparingLong(list -> -list.get("views").getAsLong()));
        }
        int page = pageParam(request, "pageNo");
        sendBooklists(request, lists, (page - 1) * pageSize());
    }

    /**
     * SelectedBookListApi.searchSelectedBooks -> ShareMyBookListData: the booklists whose title or
     * intro, or the title of a book in them, holds the keyword (searchcontent)
     */
    private void booklistSearch(Request request) throws IOException {
        String keyword = request.param("searchcontent") == null ? "" : request.param("searchcontent").trim();
        if (keyword.isEmpty()) {
            host.sendResponse(request, CODE_FAILURE, "请输入搜索内容", null);
            return;
        }
        List<JsonObject> lists = new ArrayList<>();
        for (JsonObject list : booklists()) {
            boolean match = str(list, "title").contains(keyword) || str(list, "intro").contains(keyword);
            for (JsonElement id : list.getAsJsonArray("bookIds")) {
                JsonObject book = host.book(id.getAsString());
                match |= book != null && str(book, "title").contains(keyword);
            }
            if (match) {
                lists.add(list);
            }
        }
        int page = pageParam(request, "pageNo");
        sendBooklists(request, lists, (page - 1) * pageSize());
    }

    /**
     * SelectedBookListApi.getUserPvSelectBookList -> ShareMyBookListData: the recommended booklists
     * of the channel (readLike): those holding a book with one of the user's genes (geneId, comma
     * separated) first, then the most read; count is how many the app already holds.
     */
    private void booklistsForUser(Request request) throws IOException {
        Integer channel = request.intParam("readLike");
        Integer count = request.intParam("count");
        List<String> genes = StubServer.idList(request.param("geneId"));
        List<JsonObject> lists = new ArrayList<>();
        for (JsonObject list : booklists()) {
            if (channel == null || list.get("readLike").getAsInt() == channel) {
                lists.add(list);
            }
        }
        lists.sort(Comparator.comparingLong(list -> -list.get("views").getAsLong()));
        lists.sort(Comparator.comparing(list -> sharesGene(list, genes) ? 0 : 1));
        sendBooklists(request, lists, count == null || count < 0 ? 0 : count);
    }

    /**
     * SelectedBookApi.getMySelectedBooks(pageNo) -> ShareMyBookListData: the booklists the session
     * user made. A visitor or an unknown session gets 152.
     */
    private void myBooklists(Request request) throws IOException {
        JsonObject user = host.sessionUser(request);
        if (user == null || StubServer.isVisitor(user)) {
            host.sendResponse(request, CODE_SESSION_LOST, "请先登录", null);
            return;
        }
        List<JsonObject> lists = new ArrayList<>();
        for (JsonObject list : booklists()) {
            if (list.get("userId").getAsInt() == user.get("userId").getAsInt()) {
                lists.add(list);
            }
        }
        int page = pageParam(request, "pageNo");
        sendBooklists(request, lists, (page - 1) * pageSize());
    }

    // ---- comments, replies, discussions ----

    /**
     * CommentApi.addComment (POST bookId, chapterId, title, content, type) -> CommentAddData: keeps
     * the session user's comment on the book, so the next detail or comment read lists it. No
     * session: 152; an unknown book or an empty content is refused.
     */
    private void addComment(Request request) throws IOException {
        JsonObject comment = newComment(request);
        if (comment != null) {
            host.sendResponse(request, CODE_SUCCESS, "发表成功", commentAddData(comment));
        }
    }

    /**
     * FastCommentService.addComment: a quick comment, kept as addComment keeps a comment, with the
     * page it was written on
     */
    private void addShortComment(Request request) throws IOException {
        JsonObject comment = newComment(request);
        if (comment != null) {
            comment.addProperty("pageIndex", request.intParam("pageIndex") == null ? 0 : request.intParam("pageIndex"));
            host.sendResponse(request, CODE_SUCCESS, "发表成功", commentAddData(comment));
        }
    }

    /** the comment of the request, kept; null when an error answer has been sent */
    private JsonObject newComment(Request request) throws IOException {
        JsonObject user = host.sessionUser(request);
        if (user == null) {
            host.sendResponse(request, CODE_SESSION_LOST, "请先登录", null);
            return null;
        }
        JsonObject book = host.knownBook(request, request.param("bookId"));
        if (book == null) {
            return null;
        }
        String content = request.param("content") == null ? "" : request.param("content").trim();
        if (content.isEmpty()) {
            host.sendResponse(request, CODE_FAILURE, "请输入评论内容", null);
            return null;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", "c" + nextId());
        comment.addProperty("bookId", str(book, "bookId"));
        comment.addProperty("chapterId", request.param("chapterId") == null ? "" : request.param("chapterId"));
        comment.addProperty("username", str(user, "username"));
        comment.addProperty("nickName", str(user, "nickName"));
        comment.addProperty("title", request.param("title") == null ? "" : request.param("title").trim());
        comment.addProperty("comment", content);
        comment.addProperty("type", request.intParam("type") == null ? 0 : request.intParam("type"));
        comment.addProperty("submitDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        comment.addProperty("zanCount", 0);
        comment.addProperty("isTop", false);
        mComments.add(comment);
        return comment;
    }

    private static JsonObject commentAddData(JsonObject comment) {
        JsonObject data = new JsonObject();
        data.addProperty("discordTitle", str(comment, "title"));
        data.addProperty("discordContent", str(comment, "comment"));
        return data;
    }

    /**
     * ReplyCommentDialog.replyComment (POST bookId, commentId, parentId, content) -> ReplyResponse
     * {status, msg, data: the reply id}: keeps the session user's reply; the comment's replyCount
     * counts it. No session: 152; an unknown comment or an empty content is refused.
     */
    private void replyComment(Request request) throws IOException {
        JsonObject user = host.sessionUser(request);
        String content = request.param("content") == null ? "" : request.param("content").trim();
        if (user == null) {
            sendReply(request, CODE_SESSION_LOST, "请先登录", null);
        } else if (comment(request.param("commentId")) == null) {
            sendReply(request, CODE_FAILURE, "评论不存在", null);
        } else if (content.isEmpty()) {
            sendReply(request, CODE_FAILURE, "请输入回复内容", null);
        } else {
            JsonObject reply = new JsonObject();
            reply.addProperty("replyId", "r" + nextId());
            reply.addProperty("commentId", request.param("commentId"));
            reply.addProperty("parentId", request.param("parentId") == null ? "" : request.param("parentId"));
            reply.addProperty("username", str(user, "username"));
            reply.addProperty("content", content);
            mReplies.add(reply);
            sendReply(request, CODE_SUCCESS, "回复成功", str(reply, "replyId"));
        }
    }

    /**
     * DiscussService.publishDiscuss (POST targetId, content) -> ReplyResponse: keeps the session
     * user's post on the topic. No session: 152; no topic or an empty content is refused.
     */
    private void publishDiscussion(Request request) throws IOException {
        JsonObject user = host.sessionUser(request);
        String target = request.param("targetId") == null ? "" : request.param("targetId");
        String content = request.param("content") == null ? "" : request.param("content");
        if (user == null) {
            sendReply(request, CODE_SESSION_LOST, "请先登录", null);
        } else if (target.isEmpty() || content.trim().isEmpty()) {
            sendReply(request, CODE_FAILURE, "请输入内容", null);
        } else {
            JsonObject post = new JsonObject();
            post.addProperty("discussId", "d" + nextId());
            post.addProperty("targetId", target);
            post.addProperty("username", str(user, "username"));
            post.addProperty("content", content);
            mDiscussions.add(post);
            sendReply(request, CODE_SUCCESS, "发布成功", str(post, "discussId"));
        }
    }

    /**
     * CommentService.likeComment (POST bookId, commentId, cancel, isOwn): the session user likes the
     * comment, or takes the like back (cancel 1). No session: 152; an unknown comment is refused.
     */
    private void likeComment(Request request) throws IOException {
        JsonObject user = host.sessionUser(request);
        JsonObject comment = comment(request.param("commentId"));
        if (user == null) {
            host.sendResponse(request, CODE_SESSION_LOST, "请先登录", null);
            return;
        }
        if (comment == null) {
            host.sendResponse(request, CODE_FAILURE, "评论不存在", null);
            return;
        }
        synchronized (mLikes) {
            Set<String> likes = mLikes.computeIfAbsent(str(comment, "commentId"), id -> new HashSet<>());
            Integer cancel = request.intParam("cancel");
            if (cancel != null && cancel == 1) {
                likes.remove(str(user, "username"));
            } else {
                likes.add(str(user, "username"));
            }
        }
        host.sendResponse(request, CODE_SUCCESS, "", null);
    }

    /**
     * FastCommentService.getShortComments -> FastComment {shortCommentList: [{id, shortComment}]}
     */
    private void shortComments(Request request) throws IOException {
        JsonObject data = new JsonObject();
        data.add("shortCommentList", host.mData.getAsJsonArray("shortComments").deepCopy());
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    // ---- votes ----

    /**
     * UserVoteApi.getVoteEntrance(bookId) -> VotesInfo: the session user's votes left this month
     * (voteTickets by account kind, less those cast), the book's month and total votes and its place
     * by month votes among the books of its channel. An unknown book is refused.
     */
    private void voteEntrance(Request request) throws IOException {
        JsonObject book = host.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        JsonObject user = host.sessionUser(request);
        int rank = 1;
        for (JsonObject other : host.books()) {
            if (other != book && channelOf(other) == channelOf(book) && votes(other, "month") > votes(book, "month")) {
                rank++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("userVoteNum", votesLeft(user));
        data.addProperty("bookTotalNum", votes(book, "total"));
        data.addProperty("bookMonthNum", votes(book, "month"));
        data.addProperty("bookRankNum", rank);
        data.addProperty("isNewUser", 0);
        data.addProperty("isBinding", isBound(user) ? 1 : 0);
        data.addProperty("isMember", StubServer.isMember(user) ? 1 : 0);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * UserVoteApi.submitVoting (bookId, bookName, num, chapterId, isEndPage): counts num of the
     * session user's votes for the book. No session: 152; an unknown book, a num that is not a
     * positive number or more than the votes left is refused.
     */
    private void vote(Request request) throws IOException {
        JsonObject user = host.sessionUser(request);
        JsonObject book = host.book(request.param("bookId"));
        Integer num = request.intParam("num");
        if (user == null) {
            host.sendResponse(request, CODE_SESSION_LOST, "请先登录", null);
        } else if (book == null) {
            host.sendResponse(request, CODE_FAILURE, "书籍不存在", null);
        } else if (num == null || num <= 0) {
            host.sendResponse(request, CODE_FAILURE, "投票数不正确", null);
        } else {
            synchronized (mVotesCast) {
                if (num > votesLeft(user)) {
                    host.sendResponse(request, CODE_FAILURE, "推荐票不足", null);
                    return;
                }
                mVotesCast.merge(str(user, "username"), num, Integer::sum);
                mVotesReceived.merge(str(book, "bookId"), num, Integer::sum);
            }
            host.sendResponse(request, CODE_SUCCESS, "投票成功", null);
        }
    }

    // ---- community ----

    /**
     * CommunityApi.getCommunityQualified -> YuTangOpenResult {qualified}: 1 for a signed-in account
     * with a phone, 0 otherwise. No session: 152.
     */
    private void communityQualified(Request request) throws IOException {
        JsonObject user = host.sessionUser(request);
        if (user == null) {
            host.sendResponse(request, CODE_SESSION_LOST, "请先登录", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("qualified", isBound(user) ? 1 : 0);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /** CommunityApi.getHotWords -> YuTangSearchHotWordResult {hotWords} */
    private void communityHotWords(Request request) throws IOException {
        JsonObject data = new JsonObject();
        data.add("hotWords", community().getAsJsonArray("hotWords").deepCopy());
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * CommunityApi.searchCommunity(keyWord, count) -> YuTangSearchResult: the posts whose title or
     * text holds the keyword, listPageSize of them after the count the app already holds; isEnd
     * when none is left. An empty keyword is refused.
     */
    private void communitySearch(Request request) throws IOException {
        String keyword = request.param("keyWord") == null ? "" : request.param("keyWord").trim();
        if (keyword.isEmpty()) {
            host.sendResponse(request, CODE_FAILURE, "请输入搜索内容", null);
            return;
        }
        Integer countParam = request.intParam("count");
        int from = countParam == null || countParam < 0 ? 0 : countParam;
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : community().getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (str(post, "title").contains(keyword) || str(post, "content").contains(keyword)) {
                matches.add(post);
            }
        }
        JsonArray docs = new JsonArray();
        for (int i = from; i < matches.size() && i < from + pageSize(); i++) {
            JsonObject doc = new JsonObject();
            doc.addProperty("title", str(matches.get(i), "title"));
            doc.addProperty("content", str(matches.get(i), "content"));
            doc.addProperty("url", request.absoluteUrl(str(matches.get(i), "url")));
            docs.add(doc);
        }
        JsonObject data = new JsonObject();
        data.add("communityDocss", docs);
        data.addProperty("isEnd", from + pageSize() >= matches.size());
        data.addProperty("questionUrl", request.absoluteUrl(str(community().getAsJsonObject("navigationBar"), "questionUrl")));
        data.addProperty("isQuestionScreen", false);
        data.addProperty("isCommunityScreen", false);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * CommunityApi.getNavigationBar(from, dadian) -> YuTangNativeBarResult: the pages and buttons of
     * the data file's community.navigationBar, on this host; isHadMessage 1 when someone replied to
     * a comment of the session user.
     */
    private void communityNavigationBar(Request request) throws IOException {
        JsonObject bar = community().getAsJsonObject("navigationBar");
        JsonObject user = host.sessionUser(request);
        boolean message = false;
        if (user != null) {
            synchronized (mReplies) {
                for (JsonObject reply : mReplies) {
                    JsonObject comment = comment(str(reply, "commentId"));
                    message |= comment != null && str(user, "username").equals(authorName(comment))
                            && !str(user, "username").equals(str(reply, "username"));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("bookbarDomain", request.absoluteUrl("/"));
        data.addProperty("preferenceUrl", request.absoluteUrl("/android/community/preference/"));
        for (String name : new String[]{"carefullyChoseUrl", "answerUrl", "questionUrl", "messageUrl", "myUrl"}) {
            data.addProperty(name, request.absoluteUrl(str(bar, name)));
        }
        data.add("buttons", bar.getAsJsonArray("buttons").deepCopy());
        data.addProperty("isHadMessage", message ? 1 : 0);
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /** CommunityApi.getAndroidUrl(from) -> YuTangResult {url}: the community page, from passed on */
    private void communityUrl(Request request) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("url", request.absoluteUrl(str(community(), "androidUrl") + "?from="
                + (request.param("from") == null ? "0" : request.param("from"))));
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    // ---- what the app sent (a test's own reads) ----

    /** the comments kept for a book (the data file's and those sent), as stored */
    public List<JsonObject> comments(String bookId) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (mComments) {
            for (JsonObject comment : mComments) {
                if (str(comment, "bookId").equals(bookId)) {
                    list.add(comment);
                }
            }
        }
        list.sort(Comparator.comparing((JsonObject comment) -> str(comment, "submitDate")).reversed());
        list.sort(Comparator.comparing(comment -> comment.get("isTop").getAsBoolean() ? 0 : 1));
        return list;
    }

    /** the replies sent, oldest first */
    public List<JsonObject> replies() {
        synchronized (mReplies) {
            return new ArrayList<>(mReplies);
        }
    }

    /** the names of the users who like the comment */
    public Set<String> likes(String commentId) {
        synchronized (mLikes) {
            return new HashSet<>(mLikes.getOrDefault(commentId, Collections.emptySet()));
        }
    }

    /** the discussion posts sent, oldest first */
    public List<JsonObject> discussions() {
        synchronized (mDiscussions) {
            return new ArrayList<>(mDiscussions);
        }
    }

    // ---- models ----

    /** BookInfoDetail */
    private JsonObject bookDetail(Request request, JsonObject book, int commentCount) {
        JsonArray chapters = book.getAsJsonArray("chapters");
        JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
        int price = 0;
        int wholePrice = 0;
        for (JsonElement element : chapters) {
            if (price == 0) {
                price = StubServer.price(element.getAsJsonObject());
            }
            wholePrice += StubServer.price(element.getAsJsonObject());
        }
        String bookId = str(book, "bookId");
        JsonObject info = new JsonObject();
        info.addProperty("id", bookId);
        info.addProperty("title", str(book, "title"));
        info.addProperty("authors", str(book, "author"));
        info.addProperty("authorUrl", request.absoluteUrl("/android/authorBooks/?bookId=" + bookId));
        info.addProperty("categoryName", host.categoryName(book));
        info.addProperty("categoryId", str(book, "categoryId"));
        info.addProperty("categoryNextName", str(book, "categoryNextName"));
        info.addProperty("categoryNextId", str(book, "categoryNextId"));
        info.addProperty("coverImage", request.absoluteUrl(str(book, "coverImage")));
        info.addProperty("price", price);
        info.addProperty("numOfChars", StubServer.countOfChars(book) + "字");
        info.addProperty("intro", str(book, "intro"));
        info.addProperty("totalView", StubServer.popularity(book.get("totalView").getAsLong()));
        info.addProperty("commentCount", String.valueOf(commentCount));
        info.addProperty("bookPartsCount", String.valueOf(chapters.size()));
        info.addProperty("newPartTitle", str(last, "title"));
        info.addProperty("newPartId", str(last, "chapterId"));
        info.addProperty("newPartNum", last.get("chapterNum").getAsInt());
        info.addProperty("newPartUpdateDate", str(book, "publishDate"));
        info.addProperty("newPartIsCharge", StubServer.price(last) > 0 || StubServer.isMemberChapter(last));
        info.addProperty("isSerial", book.get("serial").getAsBoolean());
        info.addProperty("isFree", isFree(book));
        info.addProperty("isWhole", book.get("onlyWhole").getAsBoolean());
        info.addProperty("onlyWholePrice", wholePrice);
        info.addProperty("voteTotal", String.valueOf(votes(book, "total")));
        info.addProperty("commentUrl", request.absoluteUrl("/android/bookComments/?bookId=" + bookId));
        info.addProperty("commentMore", commentCount > pageSize());
        info.addProperty("bookType", bookType(book));
        return info;
    }

    /**
     * BookInfoActivity's book types: 1 free (no chapter for sale or for members), 2 free for
     * members (member chapters, none for sale), 0 chapters for sale
     */
    private static int bookType(JsonObject book) {
        int type = 1;
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            if (StubServer.price(element.getAsJsonObject()) > 0) {
                return 0;
            }
            type = StubServer.isMemberChapter(element.getAsJsonObject()) ? 2 : type;
        }
        return type;
    }

    /** CommentInfo of each comment on the page, as the viewer sees it (zanStatus) */
    private JsonArray commentPage(Request request, List<JsonObject> comments, int page, JsonObject viewer) {
        JsonArray list = new JsonArray();
        int from = (page - 1) * pageSize();
        for (int i = from; i < comments.size() && i < from + pageSize(); i++) {
            JsonObject comment = comments.get(i);
            String commentId = str(comment, "commentId");
            JsonObject author = authorOf(comment);
            Set<String> likes;
            synchronized (mLikes) {
                likes = new HashSet<>(mLikes.getOrDefault(commentId, Collections.emptySet()));
            }
            int replies = 0;
            synchronized (mReplies) {
                for (JsonObject reply : mReplies) {
                    replies += str(reply, "commentId").equals(commentId) ? 1 : 0;
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("commentId", commentId);
            info.addProperty("nickname", author == null ? "" : str(author, "nickName"));
            info.addProperty("isAuthor", false);
            info.addProperty("comment", str(comment, "comment"));
            info.addProperty("userHeadImage", author == null ? "" : request.absoluteUrl(str(author, "userImage")));
            info.addProperty("isTop", comment.get("isTop").getAsBoolean());
            info.addProperty("submitDate", str(comment, "submitDate"));
            info.addProperty("zanCount", comment.get("zanCount").getAsInt() + likes.size());
            info.addProperty("zanStatus", viewer != null && likes.contains(str(viewer, "username")));
            info.addProperty("replyCount", replies);
            info.addProperty("detailUrl", request.absoluteUrl("/android/commentDetail/?commentId=" + commentId));
            info.addProperty("commentTitle", str(comment, "title"));
            info.addProperty("isMember", StubServer.isMember(author));
            list.add(info);
        }
        return list;
    }

    /** BookEndPageBooksInfo */
    private static JsonObject endPageBook(Request request, JsonObject book) {
        JsonObject info = new JsonObject();
        info.addProperty("bookId", str(book, "bookId"));
        info.addProperty("title", str(book, "title"));
        info.addProperty("authors", str(book, "author"));
        info.addProperty("coverImage", request.absoluteUrl(str(book, "coverImage")));
        info.addProperty("intro", str(book, "intro"));
        return info;
    }

    /** CategoryBookBean of each book of the page */
    private JsonArray categoryBooks(Request request, List<JsonObject> books, int page) {
        JsonArray list = new JsonArray();
        int from = (page - 1) * pageSize();
        for (int i = from; i < books.size() && i < from + pageSize(); i++) {
            JsonObject book = books.get(i);
            JsonObject info = new JsonObject();
            info.addProperty("bookId", str(book, "bookId"));
            info.addProperty("title", str(book, "title"));
            info.addProperty("authors", str(book, "author"));
            info.addProperty("coverImage", request.absoluteUrl(str(book, "coverImage")));
            info.addProperty("intro", str(book, "intro"));
            info.addProperty("categoryName", host.categoryName(book));
            info.addProperty("numOfChars", StubServer.countOfChars(book) + "字");
            info.addProperty("isSerial", book.get("serial").getAsBoolean());
            list.add(info);
        }
        return list;
    }

    /** CategoryListData of the request's page of the books, in the request's sort type's order */
    private void sendBookPage(Request request, List<JsonObject> books) throws IOException {
        Integer sort = request.intParam("sorttype");
        if (sort != null && sort == SORT_NEWEST) {
            books.sort(Comparator.comparing((JsonObject book) -> str(book, "publishDate")).reversed());
        } else if (sort != null && sort == SORT_WORDS) {
            books.sort(Comparator.comparingInt(book -> -StubServer.countOfChars(book)));
        } else {
            books.sort(Comparator.comparingLong(book -> -book.get("totalView").getAsLong()));
        }
        int page = pageParam(request, "page");
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("sumPage", sumPage(books.size()));
        data.addProperty("isUserFreePeriod", false);
        data.add("bookList", categoryBooks(request, books, page));
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /** ShareMyBookListData of listPageSize booklists after the first from ones */
    private void sendBooklists(Request request, List<JsonObject> lists, int from) throws IOException {
        JsonArray selected = new JsonArray();
        for (int i = from; i < lists.size() && i < from + pageSize(); i++) {
            JsonObject list = lists.get(i);
            JsonArray ids = list.getAsJsonArray("bookIds");
            JsonObject first = ids.size() == 0 ? null : host.book(ids.get(0).getAsString());
            JsonObject info = new JsonObject();
            info.addProperty("id", str(list, "booklistId"));
            info.addProperty("title", str(list, "title"));
            info.addProperty("intro", str(list, "intro"));
            info.addProperty("coverImage", first == null ? "" : request.absoluteUrl(str(first, "coverImage")));
            info.addProperty("bookCount", ids.size());
            info.addProperty("detailUrl", request.absoluteUrl("/android/selectedBookDetail/?id=" + str(list, "booklistId")));
            selected.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("selectedBooks", selected);
        data.addProperty("count", Math.min(lists.size(), from + selected.size()));
        data.addProperty("hasNextPage", from + pageSize() < lists.size());
        host.sendResponse(request, CODE_SUCCESS, "", data);
    }

    private static JsonObject filterTab(String key, String value, String name) {
        JsonObject tab = new JsonObject();
        tab.addProperty("key", key);
        tab.addProperty("value", value);
        tab.addProperty("name", name);
        return tab;
    }

    private static JsonObject filterGroup(String key, String name, JsonArray tabs) {
        JsonObject group = new JsonObject();
        group.addProperty("key", key);
        group.addProperty("name", name);
        group.add("tabs", tabs);
        return group;
    }

    private static JsonObject sortGroup() {
        JsonArray tabs = new JsonArray();
        tabs.add(filterTab("sorttype", String.valueOf(SORT_POPULAR), "人气"));
        tabs.add(filterTab("sorttype", String.valueOf(SORT_NEWEST), "最新"));
        tabs.add(filterTab("sorttype", String.valueOf(SORT_WORDS), "字数"));
        return filterGroup("sorttype", "排序", tabs);
    }

    private static JsonObject serialGroup() {
        JsonArray tabs = new JsonArray();
        tabs.add(filterTab("serial", "", "全部"));
        tabs.add(filterTab("serial", "1", "连载"));
        tabs.add(filterTab("serial", "0", "完结"));
        return filterGroup("serial", "状态", tabs);
    }

    private static void sendReply(Request request, int status, String message, String data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("msg", message);
        body.addProperty("data", data);
        StubServer.sendText(request.exchange, 200, "application/json; charset=utf-8", body.toString());
    }

    // ---- data ----

    private int pageSize() {
        return host.mData.get("listPageSize").getAsInt();
    }

    private int sumPage(int count) {
        return (count + pageSize() - 1) / pageSize();
    }

    private static int pageParam(Request request, String name) {
        Integer page = request.intParam(name);
        return page == null || page < 1 ? 1 : page;
    }

    private synchronized int nextId() {
        return mNextId++;
    }

    private JsonObject community() {
        return host.mData.getAsJsonObject("community");
    }

    private List<JsonObject> booklists() {
        List<JsonObject> lists = new ArrayList<>();
        for (JsonElement element : host.mData.getAsJsonArray("booklists")) {
            lists.add(element.getAsJsonObject());
        }
        return lists;
    }

    private boolean sharesGene(JsonObject list, List<String> genes) {
        for (JsonElement id : list.getAsJsonArray("bookIds")) {
            JsonObject book = host.book(id.getAsString());
            for (String gene : genes) {
                if (book != null && book.getAsJsonArray("genes").contains(new com.google.gson.JsonPrimitive(gene))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject categoryById(String categoryId) {
        for (JsonElement element : host.mData.getAsJsonArray("categories")) {
            if (str(element.getAsJsonObject(), "categoryId").equals(categoryId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private int channelOf(JsonObject book) {
        JsonObject category = host.category(book);
        return category == null ? 0 : category.get("channelId").getAsInt();
    }

    private static boolean matchesSub(JsonObject book, String sub) {
        return sub == null || sub.isEmpty() || "0".equals(sub) || sub.equals(str(book, "categoryNextId"));
    }

    /** the serial filter: "1" serial books, "0" finished ones, absent or empty all */
    private static boolean matchesSerial(JsonObject book, Request request) {
        String serial = request.param("serial");
        return serial == null || serial.isEmpty() || book.get("serial").getAsBoolean() == "1".equals(serial);
    }

    /** no chapter with a price or for members only */
    private static boolean isFree(JsonObject book) {
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            if (StubServer.price(chapter.getAsJsonObject()) > 0 || StubServer.isMemberChapter(chapter.getAsJsonObject())) {
                return false;
            }
        }
        return true;
    }

    private static long views(JsonObject book, String period) {
        switch (period) {
            case "week":
                return book.get("weekView").getAsLong();
            case "month":
                return book.get("monthView").getAsLong();
            default:
                return book.get("totalView").getAsLong();
        }
    }

    /** the book's votes of the period (week, month, else total), those cast here included */
    private long votes(JsonObject book, String period) {
        JsonObject votes = book.getAsJsonObject("votes");
        String key = "week".equals(period) || "month".equals(period) ? period : "total";
        synchronized (mVotesCast) {
            return votes.get(key).getAsLong() + mVotesReceived.getOrDefault(str(book, "bookId"), 0);
        }
    }

    /** the votes the user has left: voteTickets by kind (member, user, visitor) less those cast */
    private int votesLeft(JsonObject user) {
        if (user == null) {
            return 0;
        }
        JsonObject tickets = host.mData.getAsJsonObject("voteTickets");
        String kind = StubServer.isMember(user) ? "member" : StubServer.isVisitor(user) ? "visitor" : "user";
        synchronized (mVotesCast) {
            return Math.max(0, tickets.get(kind).getAsInt() - mVotesCast.getOrDefault(str(user, "username"), 0));
        }
    }

    /** a signed-in account with a phone */
    private static boolean isBound(JsonObject user) {
        return user != null && !StubServer.isVisitor(user) && !str(user, "phone").isEmpty();
    }

    private JsonObject comment(String commentId) {
        synchronized (mComments) {
            for (JsonObject comment : mComments) {
                if (str(comment, "commentId").equals(commentId)) {
                    return comment;
                }
            }
        }
        return null;
    }

    /** the account that wrote the comment: the data file's userId, or the name of a sent one */
    private JsonObject authorOf(JsonObject comment) {
        if (comment.has("username")) {
            String name = str(comment, "username");
            JsonObject user = host.user(name);
            // a visitor is not in the data file: the comment keeps the name it wrote under
            return user != null ? user : comment;
        }
        for (JsonElement element : host.mData.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("userId").getAsInt() == comment.get("userId").getAsInt()) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String authorName(JsonObject comment) {
        JsonObject author = authorOf(comment);
        return author == null ? "" : str(author, "username");
    }
}

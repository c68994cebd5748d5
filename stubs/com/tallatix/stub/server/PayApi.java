/*
 * Stand-in API server, purchase and membership: member and recharge orders (created unpaid; only a
 * test's own markPaid call pays one), order status, chapter and whole-book buying from the balance,
 * batch download, member chapters, the free membership claim and the reward-video tasks. Answers
 * come from stub-data.json (users' balance and member fields, chapters' price and member fields,
 * the sections memberPlans, recharge, bulkBuyTypes, freeMember and videoTasks) and the request.
 */
package com.tallatix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tallatix.stub.server.StubServer.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static com.tallatix.stub.server.StubServer.CODE_FAILURE;
import static com.tallatix.stub.server.StubServer.CODE_SESSION_LOST;
import static com.tallatix.stub.server.StubServer.CODE_SUCCESS;
import static com.tallatix.stub.server.StubServer.str;

public class PayApi {

    /** PayManager / RechargeMainActivity: 102 is an order not paid yet */
    static final int CODE_NOT_PAID = 102;
    /** WholeBookBuyActivity: the whole book is bought already */
    static final int CODE_ALREADY_BOUGHT = 143;
    /** the free membership claim of a visitor: the app opens the login */
    static final int CODE_LOGIN_NEEDED = 211;
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    private static final String NO_BALANCE = "余额不足，请先充值";

    private final StubServer mServer;
    /** orders by order id: orderid, kind (member / recharge), username, amount, paid, and what it buys */
    private final Map<String, JsonObject> mOrders = new ConcurrentHashMap<>();
    private final AtomicInteger mOrderCount = new AtomicInteger();
    /** reward-video task state by "username/date/id": viewed, received */
    private final Map<String, JsonObject> mVideoTasks = new ConcurrentHashMap<>();

    PayApi(StubServer server) {
        mServer = server;
        server.handle("/ci/buyMember/webchatPay", r -> memberOrder(r, "wechat"));
        server.handle("/ci/buyMember/alipay", r -> memberOrder(r, "alipay"));
        server.handle("/ci/buyMember/qqwalletPay", r -> memberOrder(r, "qq"));
        server.handle("/ci/askOrderStatus/ajax/getMemberOrderStatus", r -> orderStatus(r, "member"));
        server.handle("/ci/askOrderStatus/ajax/getOrderStatus", r -> orderStatus(r, "recharge"));
        server.handle("/ci/recharge/getTypes", this::rechargeTypes);
        server.handle("/ci/recharge/choose", this::rechargeChoices);
        server.handle("/ci/recharge/qq/wallet", r -> rechargeOrder(r, "qq"));
        server.handle("/ci/chargeAjax/alipayorder", r -> rechargeOrder(r, "alipay"));
        server.handle("/ci/wholeBookPay/getOrderConfirm/", this::wholeBookConfirm);
        server.handle("/ci/wholeBookPay/pay", this::wholeBookPay);
        server.handle("/ci/chapters/getOrderConfirm/", this::chapterOrderConfirm);
        server.handle("/ci/subscribe/chapterSubscribe", this::chapterSubscribe);
        server.handle("/ci/directory/memberChapters", this::memberChapters);
        server.handle("/ci/book/batch/listNew", this::batchList);
        server.handle("/ci/book/batch/freeToLog", this::batchFreeToLog);
        server.handle("/ci/book/batch/checkPay", this::batchCheckPay);
        server.handle("/ci/v40user/free/period", this::freePeriod);
        server.handle("/ci/member/free/receive", this::freeMember);
        server.handle("/ci/user/task/getVedioTask", this::videoTasks);
        server.handle("/ci/user/task/vedio/playReport", this::videoPlayed);
        server.handle("/ci/user/task/vedio/add", this::videoReward);
    }

    // ---- test-only calls ----

    /**
     * A test's own call: marks one order paid, as the payment service's notice would, and gives its
     * user what it bought (membership days or coins). False for an unknown or already paid order.
     */
    public boolean markPaid(String orderId) {
        JsonObject order = mOrders.get(orderId);
        if (order == null) {
            return false;
        }
        synchronized (order) {
            if (order.get("paid").getAsBoolean()) {
                return false;
            }
            order.addProperty("paid", true);
        }
        JsonObject user = mServer.user(str(order, "username"));
        synchronized (user) {
            if ("member".equals(str(order, "kind"))) {
                extendMembership(user, order.get("days").getAsLong() * DAY);
            } else {
                user.addProperty("balance", balance(user) + order.get("coins").getAsInt());
            }
        }
        return true;
    }

    /** A test's own call: the account's membership ends at this time (ms) */
    public void setMemberExpire(String username, long expire) {
        JsonObject user = mServer.user(username);
        synchronized (user) {
            user.addProperty("memberExpire", expire);
        }
    }

    /** an account of the data file as it stands now (balance, member fields, boughtChapters), a copy */
    public JsonObject account(String username) {
        JsonObject user = mServer.user(username);
        synchronized (user) {
            return user.deepCopy();
        }
    }

    /** how many of today's videos the account has reported watched */
    public int videosWatched(String username) {
        int count = 0;
        for (Map.Entry<String, JsonObject> task : mVideoTasks.entrySet()) {
            if (task.getKey().startsWith(username + "/" + today() + "/") && task.getValue().get("viewed").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    /** the orders of an account, oldest first (copies) */
    public List<JsonObject> orders(String username) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : mOrders.values()) {
            if (str(order, "username").equals(username)) {
                list.add(order.deepCopy());
            }
        }
        list.sort((a, b) -> str(a, "orderid").compareTo(str(b, "orderid")));
        return list;
    }

    // ---- orders ----

    /**
     * BuyMemberPayApi.create*Order(amount, type, typeId): an unpaid order for the member plan typeId
     * of the data file's memberPlans, whose amount must be the plan's; the answer carries what the
     * payment app needs (WeChatPayInfo, AliPayInfoRecharge or QQPayInfo).
     */
    private void memberOrder(Request request, String channel) throws IOException {
        JsonObject user = mServer.signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject plan = null;
        for (JsonElement element : mServer.mData.getAsJsonArray("memberPlans")) {
            if (str(element.getAsJsonObject(), "typeId").equals(request.param("typeId"))) {
                plan = element.getAsJsonObject();
            }
        }
        if (plan == null || !str(plan, "amount").equals(request.param("amount"))) {
            mServer.sendResponse(request, CODE_FAILURE, "会员套餐不存在或价格有误", null);
            return;
        }
        JsonObject order = newOrder("member", user, str(plan, "amount"));
        order.addProperty("days", plan.get("days").getAsInt());
        mServer.sendResponse(request, CODE_SUCCESS, "", payInfo(order, channel, str(plan, "name")));
    }

    /**
     * RechargeApi.createQqWalletRecharge(money) / createAlipayRecharge(money, payType, isPrivilege):
     * an unpaid recharge order for one of the data file's recharge amounts.
     */
    private void rechargeOrder(Request request, String channel) throws IOException {
        JsonObject user = mServer.signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject amount = null;
        for (JsonElement element : mServer.mData.getAsJsonObject("recharge").getAsJsonArray("amounts")) {
            if (str(element.getAsJsonObject(), "money").equals(request.param("money"))) {
                amount = element.getAsJsonObject();
            }
        }
        if (amount == null) {
            mServer.sendResponse(request, CODE_FAILURE, "充值金额有误", null);
            return;
        }
        JsonObject order = newOrder("recharge", user, str(amount, "money"));
        order.addProperty("coins", amount.get("tadou").getAsInt() + amount.get("giveTadou").getAsInt());
        mServer.sendResponse(request, CODE_SUCCESS, "", payInfo(order, channel, "充值" + str(amount, "tadou") + "塔豆"));
    }

    private JsonObject newOrder(String kind, JsonObject user, String amount) {
        JsonObject order = new JsonObject();
        String orderId = String.format(Locale.ROOT, "TD%08d", mOrderCount.incrementAndGet());
        order.addProperty("orderid", orderId);
        order.addProperty("kind", kind);
        order.addProperty("username", str(user, "username"));
        order.addProperty("amount", amount);
        order.addProperty("serialNumber", "QW" + orderId);
        order.addProperty("paid", false);
        mOrders.put(orderId, order);
        return order;
    }

    private static JsonObject payInfo(JsonObject order, String channel, String subject) {
        String orderId = str(order, "orderid");
        String nonce = sha1(orderId + "nonce").substring(0, 16);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject info = new JsonObject();
        if ("wechat".equals(channel)) {
            info.addProperty("partnerId", "1900000109");
            info.addProperty("prepayId", "wx" + orderId);
            info.addProperty("nonceStr", nonce);
            info.addProperty("timeStamp", timeStamp);
            info.addProperty("prepaydetails", "Sign=WXPay");
            info.addProperty("sign", sha1(orderId + nonce + timeStamp));
        } else if ("alipay".equals(channel)) {
            info.addProperty("payInfo", "out_trade_no=" + orderId + "&subject=" + subject + "&total_amount="
                    + str(order, "amount") + "&sign=" + sha1(orderId + str(order, "amount")));
        } else {
            info.addProperty("appId", "YOUR_QQ_APP_ID");
            info.addProperty("nonce", nonce);
            info.addProperty("tokenId", "tk" + orderId);
            info.addProperty("bargainorId", "1900000109");
            info.addProperty("sign", sha1(orderId + nonce + timeStamp));
            info.addProperty("timeStamp", timeStamp);
            info.addProperty("sigType", "HMAC-SHA1");
            info.addProperty("pubAcc", "");
            info.addProperty("pubAccHint", "");
            info.addProperty("serialNumber", str(order, "serialNumber"));
        }
        info.addProperty("orderid", orderId);
        return info;
    }

    /**
     * getMemberOrderStatus / getRechargeOrderStatus(orderid): a paid order of the session's user is
     * 100 with {orderid, status 1}; an unpaid one 102 without data (PayManager and the recharge
     * screen read it as "not paid yet"); an unknown order, or another user's, 101.
     */
    private void orderStatus(Request request, String kind) throws IOException {
        JsonObject user = mServer.signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject order = mOrders.get(String.valueOf(request.param("orderid")));
        if (order == null || !kind.equals(str(order, "kind")) || !str(order, "username").equals(str(user, "username"))) {
            mServer.sendResponse(request, CODE_FAILURE, "订单不存在", null);
            return;
        }
        order.addProperty("statusChecks", order.has("statusChecks") ? order.get("statusChecks").getAsInt() + 1 : 1);
        if (!order.get("paid").getAsBoolean()) {
            mServer.sendResponse(request, CODE_NOT_PAID, "订单尚未支付", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderid", str(order, "orderid"));
        data.addProperty("status", 1);
        mServer.sendResponse(request, CODE_SUCCESS, "", data);
    }

    // ---- recharge ----

    /** RechargeApi.getRechargeTypes -> RechargeMainInfoList {typeList}: the data file's recharge.types */
    private void rechargeTypes(Request request) throws IOException {
        if (mServer.signedIn(request) == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("typeList", mServer.mData.getAsJsonObject("recharge").getAsJsonArray("types").deepCopy());
        mServer.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * RechargeApi.getRechargeChoices(chooseType) -> RechargeMoneyInfoList {amountList, isBindPhone}:
     * the amounts for a known type; isBindPhone whether the account has a phone number
     */
    private void rechargeChoices(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject recharge = mServer.mData.getAsJsonObject("recharge");
        boolean known = false;
        for (JsonElement type : recharge.getAsJsonArray("types")) {
            known |= Integer.valueOf(type.getAsJsonObject().get("chooseType").getAsInt()).equals(request.intParam("chooseType"));
        }
        if (!known) {
            mServer.sendResponse(request, CODE_FAILURE, "不支持的充值方式", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.add("amountList", recharge.getAsJsonArray("amounts").deepCopy());
        data.addProperty("isBindPhone", !str(user, "phone").isEmpty());
        mServer.sendResponse(request, CODE_SUCCESS, "", data);
    }

    // ---- whole book ----

    /**
     * WholeBookBuyApi.getWholeBookOrderConfirm(bookid) -> WholeBookBuyInfo: the price of the book's
     * chapters for sale that the user has not bought. All bought: 143 with the same data; a book
     * with nothing for sale or an unknown one: 101.
     */
    private void wholeBookConfirm(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        JsonObject book = user == null ? null : mServer.knownBook(request, request.param("bookid"));
        if (book == null) {
            return;
        }
        List<JsonObject> forSale = forSale(book, 1, Integer.MAX_VALUE);
        if (forSale.isEmpty()) {
            mServer.sendResponse(request, CODE_FAILURE, "本书无需购买", null);
            return;
        }
        List<JsonObject> toBuy = notBought(user, forSale);
        int price = total(toBuy);
        JsonObject data = new JsonObject();
        data.addProperty("bookTitle", str(book, "title"));
        data.addProperty("numOfChars", String.format(Locale.ROOT, "%.1f", StubServer.countOfChars(book) / 10000.0));
        data.addProperty("accountTadou", balance(user));
        data.addProperty("accountTaquan", 0);
        data.addProperty("price", String.valueOf(price));
        data.addProperty("oriPrice", "");
        data.addProperty("isEnoughTadou", balance(user) >= price ? 1 : 0);
        data.addProperty("isShowFreePeriodDialog", freePeriod(book) ? 1 : 0);
        data.addProperty("userStatus", StubServer.isVisitor(user) ? 0 : 1);
        mServer.sendResponse(request, toBuy.isEmpty() ? CODE_ALREADY_BOUGHT : CODE_SUCCESS, toBuy.isEmpty() ? "已购买全本" : "", data);
    }

    /** WholeBookBuyApi.buyWholeBook(bookid): buys every chapter for sale not yet bought, from the balance */
    private void wholeBookPay(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        JsonObject book = user == null ? null : mServer.knownBook(request, request.param("bookid"));
        if (book == null) {
            return;
        }
        if (StubServer.isVisitor(user)) {
            mServer.sendResponse(request, CODE_FAILURE, "请先登录", null);
            return;
        }
        List<JsonObject> toBuy = notBought(user, forSale(book, 1, Integer.MAX_VALUE));
        if (toBuy.isEmpty()) {
            mServer.sendResponse(request, CODE_ALREADY_BOUGHT, "已购买全本", null);
            return;
        }
        buy(request, user, toBuy, null);
    }

    // ---- chapters ----

    /**
     * ChapterSubscribeApi.getOrderConfirm (bookId, chapterNum[, buyType]). Without buyType:
     * BookBulkBuyDialogInfo with the data file's bulkBuyTypes; with it: BookBulkBuyCountPriceInfo
     * for the chapters for sale not bought among the buyType chapters from chapterNum on.
     */
    private void chapterOrderConfirm(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        JsonObject book = user == null ? null : mServer.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        Integer chapterNum = request.intParam("chapterNum");
        JsonObject chapter = chapterNum == null ? null : chapter(book, chapterNum);
        if (chapter == null) {
            mServer.sendResponse(request, CODE_FAILURE, "章节不存在", null);
            return;
        }
        Integer buyType = request.intParam("buyType");
        JsonObject data = new JsonObject();
        if (buyType == null) {
            data.addProperty("bookTitle", str(book, "title"));
            data.addProperty("chapterName", str(chapter, "title"));
            data.addProperty("accountTadou", balance(user));
            data.addProperty("accountTaquan", 0);
            data.add("buyTypes", mServer.mData.getAsJsonArray("bulkBuyTypes").deepCopy());
            mServer.sendResponse(request, CODE_SUCCESS, "", data);
            return;
        }
        List<JsonObject> toBuy = notBought(user, forSale(book, chapterNum, buyType));
        if (buyType < 1 || toBuy.isEmpty()) {
            mServer.sendResponse(request, CODE_FAILURE, "没有需要购买的章节", null);
            return;
        }
        int price = total(toBuy);
        data.addProperty("partId", str(toBuy.get(0), "chapterId"));
        data.addProperty("orderCount", String.valueOf(toBuy.size()));
        data.addProperty("price", String.valueOf(price));
        data.addProperty("oriPrice", "");
        data.addProperty("isEnoughTadou", balance(user) >= price ? 1 : 0);
        mServer.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /**
     * ChapterSubscribeApi.subscribeChapter(bookId, partId, type, price, orderCount): buys, from the
     * balance, the chapters for sale not bought among the type chapters from partId on (type "1"
     * is that chapter). The price is the data file's, not the request's. Refused without balance.
     */
    private void chapterSubscribe(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        JsonObject book = user == null ? null : mServer.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        JsonObject first = null;
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            if (str(element.getAsJsonObject(), "chapterId").equals(request.param("partId"))) {
                first = element.getAsJsonObject();
            }
        }
        Integer count = request.intParam("type");
        if (first == null || count == null || count < 1) {
            mServer.sendResponse(request, CODE_FAILURE, "章节不存在", null);
            return;
        }
        List<JsonObject> toBuy = notBought(user, forSale(book, first.get("chapterNum").getAsInt(), count));
        if (toBuy.isEmpty()) {
            mServer.sendResponse(request, CODE_FAILURE, "章节已购买或无需购买", null);
            return;
        }
        buy(request, user, toBuy, null);
    }

    /** takes the chapters' price from the balance and keeps them bought; answers 100 with data, or 101 */
    private void buy(Request request, JsonObject user, List<JsonObject> chapters, JsonElement data) throws IOException {
        int price = total(chapters);
        synchronized (user) {
            if (balance(user) < price) {
                mServer.sendResponse(request, CODE_FAILURE, NO_BALANCE, null);
                return;
            }
            user.addProperty("balance", balance(user) - price);
            for (JsonObject chapter : chapters) {
                StubServer.markBought(user, str(chapter, "chapterId"));
            }
        }
        mServer.sendResponse(request, CODE_SUCCESS, "购买成功", data);
    }

    /**
     * DirectoryService.getMemberChapters(bookId) -> DirectoryData {bookInfo, chapters, systemDate}:
     * the member chapters a non-member cannot read yet, each with the date it opens to all
     * (memberFreeAt); empty for a member.
     */
    private void memberChapters(Request request) throws IOException {
        JsonObject user = mServer.sessionUser(request);
        JsonObject book = mServer.knownBook(request, request.param("bookId"));
        if (book == null) {
            return;
        }
        JsonArray chapters = new JsonArray();
        long now = System.currentTimeMillis();
        if (!StubServer.isMember(user)) {
            for (JsonElement element : book.getAsJsonArray("chapters")) {
                JsonObject chapter = element.getAsJsonObject();
                long freeAt = chapter.has("memberFreeAt") ? chapter.get("memberFreeAt").getAsLong() : Long.MAX_VALUE;
                if (StubServer.isMemberChapter(chapter) && freeAt > now) {
                    JsonObject item = directoryItem(chapter, 0);
                    item.addProperty("memberChapterExpireStatus", 1);
                    item.addProperty("memberChapterExpireDate", freeAt);
                    chapters.add(item);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("bookInfo", mServer.shelfBook(request, book));
        data.add("chapters", chapters);
        data.addProperty("systemDate", now);
        mServer.sendResponse(request, CODE_SUCCESS, "", data);
    }

    private static JsonObject directoryItem(JsonObject chapter, int status) {
        JsonObject item = new JsonObject();
        item.addProperty("chapterId", str(chapter, "chapterId"));
        item.addProperty("chapterNum", chapter.get("chapterNum").getAsInt());
        item.addProperty("chapterName", str(chapter, "title"));
        item.addProperty("status", status);
        return item;
    }

    // ---- batch download (members only) ----

    /**
     * BatchDownloadApi.getBatchDownloadList(book_id) -> BatchDownloadListResult: every chapter with
     * its status for the user (-1 for sale not bought, 0 free, 1 bought) and price, the balance and
     * whether the user is a member (the app lets members alone download).
     */
    private void batchList(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        JsonObject book = user == null ? null : mServer.knownBook(request, request.param("book_id"));
        if (book == null) {
            return;
        }
        boolean member = StubServer.isMember(user);
        JsonArray chapters = new JsonArray();
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            boolean forSale = StubServer.price(chapter) > 0 || (StubServer.isMemberChapter(chapter) && !member);
            int status = !forSale ? 0 : StubServer.isBought(user, str(chapter, "chapterId")) ? 1 : -1;
            JsonObject item = directoryItem(chapter, status);
            item.addProperty("bookId", str(book, "bookId"));
            item.addProperty("price", StubServer.price(chapter));
            item.addProperty("isFree", 0);
            item.addProperty("freeEndTime", 0);
            chapters.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("bookInfo", mServer.shelfBook(request, book));
        data.add("chapters", chapters);
        data.add("discounts", new JsonArray());
        data.addProperty("isFree", false);
        data.addProperty("userStatus", StubServer.isVisitor(user) ? 0 : 1);
        data.addProperty("isOnlyWhole", 0);
        data.addProperty("memberDiscounts", 0);
        data.addProperty("isMemberUser", member ? 1 : 0);
        data.addProperty("wholePrice", total(forSale(book, 1, Integer.MAX_VALUE)));
        data.addProperty("tadou", balance(user));
        data.addProperty("taquan", 0);
        mServer.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /** BatchDownloadApi.freeToLog(book_id, chapterIds): notes a member's download of free chapters */
    private void batchFreeToLog(Request request) throws IOException {
        JsonObject user = batchMember(request);
        if (user != null && mServer.knownBook(request, request.param("book_id")) != null) {
            mServer.sendResponse(request, CODE_SUCCESS, "", null);
        }
    }

    /**
     * BatchDownloadApi.checkBatchPay(book_id, chapterIds, payment) -> CheckPayResult: a member buys
     * the listed chapters for sale from the balance, at the data file's prices
     */
    private void batchCheckPay(Request request) throws IOException {
        JsonObject user = batchMember(request);
        JsonObject book = user == null ? null : mServer.knownBook(request, request.param("book_id"));
        if (book == null) {
            return;
        }
        List<String> ids = StubServer.idList(request.param("chapterIds"));
        List<JsonObject> toBuy = new ArrayList<>();
        for (JsonObject chapter : notBought(user, forSale(book, 1, Integer.MAX_VALUE))) {
            if (ids.contains(str(chapter, "chapterId"))) {
                toBuy.add(chapter);
            }
        }
        if (toBuy.isEmpty()) {
            mServer.sendResponse(request, CODE_FAILURE, "没有需要购买的章节", null);
            return;
        }
        JsonObject data = new JsonObject();
        JsonArray bought = new JsonArray();
        for (JsonObject chapter : toBuy) {
            bought.add(directoryItem(chapter, 1));
        }
        data.addProperty("tadou", balance(user) - total(toBuy));
        data.addProperty("taquan", 0);
        data.addProperty("domain", "");
        data.add("chapters", bought);
        buy(request, user, toBuy, data);
    }

    /** the session's user if a member; else answers 101 (or 152 without a session) and returns null */
    private JsonObject batchMember(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        if (user != null && !StubServer.isMember(user)) {
            mServer.sendResponse(request, CODE_FAILURE, "批量下载仅对会员开放", null);
            return null;
        }
        return user;
    }

    // ---- membership ----

    /** FreePeriodApi.getFreePeriod: the free-period notice of the data file (freeMember.periodNotice) as the message */
    private void freePeriod(Request request) throws IOException {
        mServer.sendResponse(request, CODE_SUCCESS, str(mServer.mData.getAsJsonObject("freeMember"), "periodNotice"), null);
    }

    /**
     * ApiService.getFreeMember / claimFreeMember: an account the data lets claim (isMemberShip 1)
     * becomes a member for freeMember.hours more, once; a visitor gets 211 (sign in first), anyone
     * else 101.
     */
    private void freeMember(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        if (user == null) {
            return;
        }
        if (StubServer.isVisitor(user)) {
            mServer.sendResponse(request, CODE_LOGIN_NEEDED, "请先登录", null);
            return;
        }
        synchronized (user) {
            if (!user.has("isMemberShip") || user.get("isMemberShip").getAsInt() != 1) {
                mServer.sendResponse(request, CODE_FAILURE, "您已领取过免费会员", null);
                return;
            }
            user.addProperty("isMemberShip", 0);
            extendMembership(user, mServer.mData.getAsJsonObject("freeMember").get("hours").getAsLong() * HOUR);
        }
        mServer.sendResponse(request, CODE_SUCCESS, "领取成功", null);
    }

    /** member from now, or from the end of a membership still running, for the given time more */
    static void extendMembership(JsonObject user, long duration) {
        long now = System.currentTimeMillis();
        long from = StubServer.isMember(user) && user.has("memberExpire") ? user.get("memberExpire").getAsLong() : now;
        user.addProperty("isMember", 1);
        user.addProperty("memberExpire", from + duration);
    }

    // ---- reward-video tasks ----

    /**
     * RewardVideoApi.getVideoTask -> TaskReward {incentiveVedioList, viewRole, datestr}: today's
     * videos of the data file's videoTasks, each with whether the user watched it and took its reward
     */
    private void videoTasks(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject tasks = mServer.mData.getAsJsonObject("videoTasks");
        String today = today();
        JsonArray list = new JsonArray();
        for (JsonElement element : tasks.getAsJsonArray("videos")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            JsonObject state = mVideoTasks.get(videoKey(user, today, item.get("id").getAsString()));
            item.addProperty("viewState", state != null && state.get("viewed").getAsBoolean());
            item.addProperty("receiveState", state != null && state.get("received").getAsBoolean());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("incentiveVedioList", list);
        data.addProperty("viewRole", str(tasks, "viewRole"));
        data.addProperty("datestr", today);
        mServer.sendResponse(request, CODE_SUCCESS, "", data);
    }

    /** RewardVideoApi.reportPlay(id, datestr): the user watched today's video id */
    private void videoPlayed(Request request) throws IOException {
        JsonObject state = videoState(request);
        if (state != null) {
            state.addProperty("viewed", true);
            mServer.sendResponse(request, CODE_SUCCESS, "", null);
        }
    }

    /** RewardVideoApi.addVideoTask(id, datestr): the reward of a watched video, once */
    private void videoReward(Request request) throws IOException {
        JsonObject state = videoState(request);
        if (state == null) {
            return;
        }
        if (!state.get("viewed").getAsBoolean() || state.get("received").getAsBoolean()) {
            mServer.sendResponse(request, CODE_FAILURE, state.get("received").getAsBoolean() ? "奖励已领取" : "请先观看视频", null);
            return;
        }
        state.addProperty("received", true);
        mServer.sendResponse(request, CODE_SUCCESS, "领取成功", null);
    }

    /** the state of today's video named by the request; answers 101 for another day or an unknown id */
    private JsonObject videoState(Request request) throws IOException {
        JsonObject user = mServer.signedIn(request);
        if (user == null) {
            return null;
        }
        String id = String.valueOf(request.param("id"));
        boolean known = false;
        for (JsonElement element : mServer.mData.getAsJsonObject("videoTasks").getAsJsonArray("videos")) {
            known |= element.getAsJsonObject().get("id").getAsString().equals(id);
        }
        if (!known || !today().equals(request.param("datestr"))) {
            mServer.sendResponse(request, CODE_FAILURE, "任务已过期，请刷新", null);
            return null;
        }
        return mVideoTasks.computeIfAbsent(videoKey(user, today(), id), key -> {
            JsonObject state = new JsonObject();
            state.addProperty("viewed", false);
            state.addProperty("received", false);
            return state;
        });
    }

    private static String videoKey(JsonObject user, String date, String id) {
        return str(user, "username") + "/" + date + "/" + id;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
    }

    // ---- helpers ----


    private static JsonObject chapter(JsonObject book, int chapterNum) {
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            if (element.getAsJsonObject().get("chapterNum").getAsInt() == chapterNum) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** the chapters with a price among count chapters from chapterNum on */
    private static List<JsonObject> forSale(JsonObject book, int chapterNum, int count) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            int num = chapter.get("chapterNum").getAsInt();
            if (num >= chapterNum && num - chapterNum < count && StubServer.price(chapter) > 0) {
                list.add(chapter);
            }
        }
        return list;
    }

    private static List<JsonObject> notBought(JsonObject user, List<JsonObject> chapters) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject chapter : chapters) {
            if (!StubServer.isBought(user, str(chapter, "chapterId"))) {
                list.add(chapter);
            }
        }
        return list;
    }

    private static int total(List<JsonObject> chapters) {
        int total = 0;
        for (JsonObject chapter : chapters) {
            total += StubServer.price(chapter);
        }
        return total;
    }

    static int balance(JsonObject user) {
        return user.has("balance") ? user.get("balance").getAsInt() : 0;
    }

    private static boolean freePeriod(JsonObject book) {
        return book.has("freePeriod") && book.get("freePeriod").getAsBoolean();
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

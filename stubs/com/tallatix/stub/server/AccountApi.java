/*
 * Stand-in server, account and user centre: logins (password, SMS code, carrier token, third
 * party), password reset and change, logout, the user's space and profile, avatar upload, daily
 * check-in, tasks, gift codes, growth tasks, push settings and the shelf's update check. Answers
 * come from stub-data.json (users, checkIn, tasks, giftCodes, growthTasks) and what the requests
 * sent; what a user changes is kept on the user's object for the next request.
 */
package com.tallatix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountApi {

    /** LoginFragment: 163 daily SMS limit, 164 wrong code, 167 unknown account, 168 wrong password */
    static final int CODE_SMS_LIMIT = 163;
    static final int CODE_WRONG_CODE = 164;
    static final int CODE_NO_ACCOUNT = 167;
    static final int CODE_WRONG_PASSWORD = 168;
    /** LoginFragment / BoundPhoneActivity: asks before switching to another account */
    static final int CODE_SWITCH_ACCOUNT = 171;
    /** BoundPhoneActivity's SMS code type */
    static final String CODE_TYPE_BIND = "2";
    /** CheckInActivity and BaseTaskFragment: 203 sends a visitor to the login tip */
    static final int CODE_NEED_LOGIN = 203;
    /** BaseTaskFragment: a reward already claimed */
    static final int CODE_ALREADY_CLAIMED = 105;
    /** CreditNewActivity / CreditsActivity: an unknown gift code */
    static final int CODE_INVALID_GIFT = 2;
    /** PhoneNumberUtils' rule */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** the tadou of a check-in reward's text */
    private static final Pattern TADOU = Pattern.compile("(\\d+)塔豆");

    private final StubServer server;
    private final Random mRandom = new Random();
    /** the SMS code last issued for each phone */
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();
    /** SMS codes sent today per phone ("phone date" -> count) */
    private final Map<String, Integer> mCodeCounts = new ConcurrentHashMap<>();
    /** the avatar bytes last uploaded by each user name */
    private final Map<String, byte[]> mAvatars = new ConcurrentHashMap<>();

    AccountApi(StubServer server) {
        this.server = server;
        server.handle("/ci/login/password", this::loginWithPassword);
        server.handle("/ci/login/sendCode", this::sendCode);
        server.handle("/ci/login/phoneCode", this::loginWithCode);
        server.handle("/ci/login/resetPassword", this::resetPassword);
        server.handle("/ci/login/changePassword", this::changePassword);
        server.handle("/ci/login/logout", this::logout);
        server.handle("/ci/login/fastLogin", this::unknownToken);
        server.handle("/ci/login/getPhoneWithToken", this::unknownToken);
        server.handle("/ci/login/thirdParty", this::unknownToken);
        server.handle("/ci/userinfo/mySpace", this::mySpace);
        server.handle("/ci/userinfo/myinfo", this::myInfo);
        server.handle("/ci/userinfo/editinfo", this::editInfo);
        server.handle("/ci/userinfo/savePhoto", this::savePhoto);
        server.handle("/ci/checkIn/info", this::checkInInfo);
        server.handle("/ci/checkIn/sign", this::checkInSign);
        server.handle("/ci/user/task/getInitTaskTag", this::taskTag);
        server.handle("/ci/user/task/getTaskList", this::taskList);
        server.handle("/ci/user/task/add", this::claimTask);
        server.handle("/ci/credit/exchangeGift", this::exchangeGift);
        server.handle("/ci/user/activity/add", this::addActivity);
        server.handle("/ci/user/growth/take/task", this::takeGrowthTask);
        server.handle("/ci/push/setting", this::pushSetting);
        server.handle("/ci/bookshelf/update", this::bookUpdates);
    }

    // ---- login ----

    /**
     * LoginApi.loginWithPassword -> UserInfo {username, nickname, sessionId}: the user name or phone
     * of an account of the data file and its password
     */
    private void loginWithPassword(StubServer.Request request) throws IOException {
        JsonObject user = account(request.param("username"));
        if (user == null) {
            server.sendResponse(request, CODE_NO_ACCOUNT, "账号不存在", null);
        } else if (!StubServer.str(user, "password").equals(request.param("password"))) {
            server.sendResponse(request, CODE_WRONG_PASSWORD, "密码错误", null);
        } else {
            server.sendResponse(request, StubServer.CODE_SUCCESS, "登录成功", signIn(user));
        }
    }

    /**
     * LoginApi.sendVerifyCode: a new 4-digit code for a phone that passes the app's rule, at most
     * smsDailyLimit a day per phone (then 163)
     */
    private void sendCode(StubServer.Request request) throws IOException {
        String phone = request.param("phone") == null ? "" : request.param("phone").trim();
        if (!PHONE.matcher(phone).matches()) {
            server.sendResponse(request, StubServer.CODE_FAILURE, "请输入正确的手机号", null);
            return;
        }
        String key = phone + " " + LocalDate.now();
        int sent = mCodeCounts.getOrDefault(key, 0);
        if (sent >= server.mData.get("smsDailyLimit").getAsInt()) {
            server.sendResponse(request, CODE_SMS_LIMIT, "今日验证码次数已用完", null);
            return;
        }
        mCodeCounts.put(key, sent + 1);
        mCodes.put(phone, String.format("%04d", mRandom.nextInt(10000)));
        server.sendResponse(request, StubServer.CODE_SUCCESS, "验证码已发送", null);
    }

    /**
     * LoginApi.loginWithCode: the code issued for the phone signs in the phone's account, and makes
     * one (with the nickname sent, the visitor's) for a phone no account has. Type 2
     * (BoundPhoneActivity) binds the phone to the signed-in account; a phone of another account
     * gets 171 while showMask is "true", and switches to that account otherwise.
     */
    private void loginWithCode(StubServer.Request request) throws IOException {
        String phone = request.param("phone");
        JsonObject bindTo = null;
        if (CODE_TYPE_BIND.equals(request.param("type"))) {
            bindTo = signedIn(request);
            if (bindTo == null) {
                return;
            }
            JsonObject owner = account(phone);
            if (owner != null && owner != bindTo && "true".equals(request.param("showMask"))) {
                server.sendResponse(request, CODE_SWITCH_ACCOUNT, "该手机号已绑定其他账号，是否切换到该账号？", null);
                return;
            }
        }
        if (!takeCode(phone, request.param("code"))) {
            server.sendResponse(request, CODE_WRONG_CODE, "验证码错误", null);
            return;
        }
        if (bindTo != null && account(phone) == null) {
            bindTo.addProperty("phone", phone.trim());
        }
        JsonObject user = account(phone);
        if (user == null) {
            user = signUp(phone.trim(), request.param("nickname"));
        }
        server.sendResponse(request, StubServer.CODE_SUCCESS, "登录成功", signIn(user));
    }

    /** a new account of the phone, kept with the data file's users; without a nickname it is the phone */
    private JsonObject signUp(String phone, String nickname) {
        JsonArray users = server.mData.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        synchronized (users) {
            int userId = 0;
            for (JsonElement element : users) {
                userId = Math.max(userId, element.getAsJsonObject().get("userId").getAsInt() + 1);
            }
            user.addProperty("userId", userId);
            user.addProperty("username", "user" + userId);
            user.addProperty("nickName", nickname == null || nickname.trim().isEmpty() ? phone : nickname.trim());
            user.addProperty("userImage", "");
            user.addProperty("phone", phone);
            user.addProperty("isMember", 0);
            user.addProperty("isMemberShip", 0);
            user.addProperty("balance", 0);
            users.add(user);
        }
        return user;
    }

    /** FindPasswordActivity: phone, the code issued for it, the new password */
    private void resetPassword(StubServer.Request request) throws IOException {
        String phone = request.param("phone");
        JsonObject user = account(phone);
        if (!takeCode(phone, request.param("code"))) {
            server.sendResponse(request, CODE_WRONG_CODE, "验证码错误", null);
        } else if (user == null) {
            server.sendResponse(request, CODE_NO_ACCOUNT, "该手机号未注册", null);
        } else {
            user.addProperty("password", request.param("password"));
            server.sendResponse(request, StubServer.CODE_SUCCESS, "密码已重置", null);
        }
    }

    /** ChangePasswordActivity: the session's account, its old password checked */
    private void changePassword(StubServer.Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        if (!StubServer.str(user, "password").equals(request.param("oldPassword"))) {
            server.sendResponse(request, CODE_WRONG_PASSWORD, "原密码错误", null);
            return;
        }
        user.addProperty("password", request.param("newPassword"));
        server.sendResponse(request, StubServer.CODE_SUCCESS, "密码修改成功", null);
    }

    /** LoginApi.logout: ends the request's session */
    private void logout(StubServer.Request request) throws IOException {
        server.endSession(request);
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", null);
    }

    /**
     * Carrier one-tap (fastLogin, getPhoneWithToken) and third-party logins: this server issued no
     * carrier or third-party token, so every token is unknown and refused
     */
    private void unknownToken(StubServer.Request request) throws IOException {
        server.sendResponse(request, StubServer.CODE_FAILURE, "授权已失效，请使用其他方式登录", null);
    }

    // ---- user space and profile ----

    /** MySpaceApi.getMySpace -> UserSpaceData {userMap, medalsUrl, myCommentsUrl, myFavoriteUrl} */
    private void mySpace(StubServer.Request request) throws IOException {
        JsonObject user = server.signedIn(request);
        if (user == null) {
            return;
        }
        boolean visitor = StubServer.isVisitor(user);
        JsonObject map = new JsonObject();
        map.addProperty("userId", user.get("userId").getAsInt());
        map.addProperty("nickName", StubServer.str(user, "nickName"));
        map.addProperty("userImage", request.absoluteUrl(StubServer.str(user, "userImage")));
        map.addProperty("cellPhone", StubServer.str(user, "phone"));
        map.addProperty("userStatus", visitor ? 0 : 1);
        map.addProperty("isPerfect", visitor || StubServer.str(user, "email").isEmpty()
                || StubServer.str(user, "birthday").isEmpty() ? 0 : 1);
        map.addProperty("growUpLev", 1);
        map.addProperty("tadou", PayApi.balance(user));
        map.addProperty("vipLevel", StubServer.isMember(user) ? 1 : 0);
        map.add("lstMedals", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("userMap", map);
        String id = user.get("userId").getAsString();
        data.addProperty("medalsUrl", request.absoluteUrl("/android/user/medals?userId=" + id));
        data.addProperty("myCommentsUrl", request.absoluteUrl("/android/user/comments?userId=" + id));
        data.addProperty("myFavoriteUrl", request.absoluteUrl("/android/user/favorites?userId=" + id));
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /** UserProfileApi.getMyInfo -> UserProfileData of the signed-in account */
    private void myInfo(StubServer.Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("userImage", request.absoluteUrl(StubServer.str(user, "userImage")));
        data.addProperty("nickName", StubServer.str(user, "nickName"));
        data.addProperty("email", StubServer.str(user, "email"));
        data.addProperty("birthday", StubServer.str(user, "birthday"));
        data.addProperty("gender", StubServer.str(user, "gender"));
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /** UserProfileApi.editInfo: keeps the fields the form carries; an empty nickname is refused */
    private void editInfo(StubServer.Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        String nickname = request.param("nickname");
        if (nickname != null && nickname.trim().isEmpty()) {
            server.sendResponse(request, StubServer.CODE_FAILURE, "昵称不能为空", null);
            return;
        }
        String[][] fields = {{"nickname", "nickName"}, {"gender", "gender"}, {"email", "email"}, {"birthday", "birthday"}};
        for (String[] field : fields) {
            if (request.param(field[0]) != null) {
                user.addProperty(field[1], request.param(field[0]));
            }
        }
        server.sendResponse(request, StubServer.CODE_SUCCESS, "保存成功", null);
    }

    /**
     * AvatarUploadApi.uploadPhoto (multipart, part upload_avatar) -> UserImgUrl {userImage}: keeps the
     * bytes, and the account's picture becomes a new address
     */
    private void savePhoto(StubServer.Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        byte[] photo = multipartPart(request, "upload_avatar");
        if (photo == null || photo.length == 0) {
            server.sendResponse(request, StubServer.CODE_FAILURE, "请选择图片", null);
            return;
        }
        mAvatars.put(StubServer.str(user, "username"), photo);
        user.addProperty("userImage", "/avatars/" + user.get("userId").getAsInt() + "-" + photo.length + ".png");
        JsonObject data = new JsonObject();
        data.addProperty("userImage", request.absoluteUrl(StubServer.str(user, "userImage")));
        server.sendResponse(request, StubServer.CODE_SUCCESS, "头像上传成功", data);
    }

    /** the bytes of the form part with this name, or null */
    private static byte[] multipartPart(StubServer.Request request, String name) throws IOException {
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        byte[] body = request.exchange.getRequestBody().readAllBytes();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; start = text.indexOf(boundary, start + 1)) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n" + boundary, headersEnd);
            if (headersEnd < 0 || end < 0) {
                return null;
            }
            if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                return java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            }
        }
        return null;
    }

    // ---- check-in ----

    /**
     * CheckInService.getSignInfo -> DailySignResult: state 1 when the user signed today, the days in
     * a row, and seven days from today with the data file's rewards of their place in the cycle
     */
    private void checkInInfo(StubServer.Request request) throws IOException {
        JsonObject user = server.signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject checkIn = server.mData.getAsJsonObject("checkIn");
        JsonArray rewards = checkIn.getAsJsonArray("rewards");
        LocalDate today = LocalDate.now();
        boolean signed = signedOn(user, today);
        int streak = streak(user);
        // the place of today in the cycle
        int first = (signed ? streak - 1 : streak) % rewards.size();
        JsonArray days = new JsonArray();
        for (int i = 0; i < rewards.size(); i++) {
            int place = (first + i) % rewards.size();
            boolean gift = place == rewards.size() - 1;
            JsonObject day = new JsonObject();
            day.addProperty("date", today.plusDays(i).toString());
            day.addProperty("reward", rewards.get(place).getAsString());
            day.addProperty("state", i == 0 && signed ? 1 : 0);
            day.addProperty("giftIconState", !gift ? 0 : i == 0 && signed ? 2 : 1);
            days.add(day);
        }
        JsonObject relation = new JsonObject();
        relation.addProperty("tipContent", StubServer.str(checkIn, "memberTip"));
        relation.addProperty("jumpUrl", request.absoluteUrl(StubServer.str(checkIn, "memberUrl")));
        relation.addProperty("multiple", StubServer.str(checkIn, "memberMultiple"));
        JsonObject data = new JsonObject();
        data.addProperty("state", signed ? 1 : 0);
        data.addProperty("isMember", StubServer.isMember(user));
        data.add("memberRelation", relation);
        data.add("dailyAttendanceSets", days);
        data.addProperty("offsetGiftDay", daysToGift(streak, rewards.size()));
        data.addProperty("havesignTimes", streak);
        data.add("contents", new JsonArray());
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /**
     * CheckInService.signIn -> DailySignDialogModel: once per user per day. A visitor gets 203, a
     * second sign-in the same day 101; both carry the model, as the app reads a refusal.
     */
    private void checkInSign(StubServer.Request request) throws IOException {
        JsonObject user = server.signedIn(request);
        if (user == null) {
            return;
        }
        JsonArray rewards = server.mData.getAsJsonObject("checkIn").getAsJsonArray("rewards");
        LocalDate today = LocalDate.now();
        JsonObject model = new JsonObject();
        if (StubServer.isVisitor(user)) {
            addSignModel(model, "登录后才能签到", user, rewards.size());
            server.sendResponse(request, CODE_NEED_LOGIN, "请先登录", model);
            return;
        }
        synchronized (user) {
            if (signedOn(user, today)) {
                addSignModel(model, "今天已经签到过了", user, rewards.size());
                server.sendResponse(request, StubServer.CODE_FAILURE, "今天已经签到过了", model);
                return;
            }
            if (!user.has("signDates")) {
                user.add("signDates", new JsonArray());
            }
            user.getAsJsonArray("signDates").add(today.toString());
        }
        int streak = streak(user);
        String reward = rewards.get((streak - 1) % rewards.size()).getAsString();
        addTadou(user, tadouOf(reward));
        addSignModel(model, "签到成功，获得" + reward, user, rewards.size());
        server.sendResponse(request, StubServer.CODE_SUCCESS, "签到成功", model);
    }

    private void addSignModel(JsonObject model, String content, JsonObject user, int cycle) {
        int streak = streak(user);
        model.addProperty("content", content);
        model.addProperty("offsetGiftDay", daysToGift(streak, cycle));
        model.addProperty("havesignTimes", streak);
    }

    /** the tadou of a reward of the data file ("5塔豆", "礼包：30塔豆"), 0 for none */
    private static int tadouOf(String reward) {
        Matcher matcher = TADOU.matcher(reward);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /** days still to sign before the next gift (the last day of the cycle) */
    private static int daysToGift(int streak, int cycle) {
        return (cycle - streak % cycle) % cycle;
    }

    private static boolean signedOn(JsonObject user, LocalDate day) {
        return user.has("signDates") && user.getAsJsonArray("signDates").contains(new JsonPrimitive(day.toString()));
    }

    /** days signed in a row up to today, or up to yesterday when today is not signed yet */
    private static int streak(JsonObject user) {
        LocalDate day = LocalDate.now();
        if (!signedOn(user, day)) {
            day = day.minusDays(1);
        }
        int streak = 0;
        while (signedOn(user, day)) {
            streak++;
            day = day.minusDays(1);
        }
        return streak;
    }

    // ---- tasks ----

    /** TaskApi.getInitTaskTag -> TaskTagResult {showTab}: the tab of the first reward to claim, else tab0 */
    private void taskTag(StubServer.Request request) throws IOException {
        JsonObject user = server.sessionUser(request);
        String tab = "tab0";
        for (JsonElement element : server.mData.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (user != null && taskStatus(user, task) == 1) {
                tab = "tab" + (task.get("taskType").getAsInt() - 1);
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("showTab", tab);
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /** TaskApi.getTaskList(tasktype) -> TaskData {taskList}: the data file's tasks of that type, with the user's status */
    private void taskList(StubServer.Request request) throws IOException {
        JsonObject user = server.signedIn(request);
        if (user == null) {
            return;
        }
        Integer type = request.intParam("tasktype");
        JsonArray list = new JsonArray();
        for (JsonElement element : server.mData.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (type != null && task.get("taskType").getAsInt() == type) {
                JsonObject item = new JsonObject();
                item.addProperty("taskId", StubServer.str(task, "taskId"));
                item.addProperty("taskName", StubServer.str(task, "taskName"));
                item.addProperty("finishCondition", StubServer.str(task, "finishCondition"));
                item.addProperty("rewardDesc", StubServer.str(task, "rewardDesc"));
                item.addProperty("status", taskStatus(user, task));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("taskList", list);
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", data);
    }

    /**
     * TaskApi.addTask -> TaskGet {taskid, data {tadou, score, growth}}: the reward of a finished task,
     * once (a daily task once a day), its tadou added to the balance; 105 when claimed, 203 for a
     * visitor, 101 when not finished
     */
    private void claimTask(StubServer.Request request) throws IOException {
        JsonObject user = server.sessionUser(request);
        if (user == null || StubServer.isVisitor(user)) {
            server.sendResponse(request, CODE_NEED_LOGIN, "请先登录", null);
            return;
        }
        JsonObject task = task(request.param("taskid"));
        if (task == null) {
            server.sendResponse(request, StubServer.CODE_FAILURE, "任务不存在", null);
            return;
        }
        synchronized (user) {
            int status = taskStatus(user, task);
            if (status == 2) {
                server.sendResponse(request, CODE_ALREADY_CLAIMED, "已领取", null);
                return;
            }
            if (status == 0) {
                server.sendResponse(request, StubServer.CODE_FAILURE, "任务还没有完成", null);
                return;
            }
            if (!user.has("claimedTasks")) {
                user.add("claimedTasks", new JsonArray());
            }
            user.getAsJsonArray("claimedTasks").add(claimKey(task));
            addTadou(user, task.get("tadou").getAsInt());
        }
        JsonObject reward = new JsonObject();
        for (String name : new String[]{"tadou", "score", "growth"}) {
            reward.addProperty(name, task.get(name).getAsInt());
        }
        JsonObject data = new JsonObject();
        data.addProperty("taskid", StubServer.str(task, "taskId"));
        data.add("data", reward);
        server.sendResponse(request, StubServer.CODE_SUCCESS, "领取成功", data);
    }

    private JsonObject task(String taskId) {
        for (JsonElement element : server.mData.getAsJsonArray("tasks")) {
            if (StubServer.str(element.getAsJsonObject(), "taskId").equals(taskId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** 0 not finished, 1 reward to claim, 2 claimed; a task is finished by its condition */
    private int taskStatus(JsonObject user, JsonObject task) {
        if (user.has("claimedTasks") && user.getAsJsonArray("claimedTasks").contains(new JsonPrimitive(claimKey(task)))) {
            return 2;
        }
        boolean done;
        switch (StubServer.str(task, "condition")) {
            case "login":
                done = !StubServer.isVisitor(user);
                break;
            case "checkIn":
                done = signedOn(user, LocalDate.now());
                break;
            case "avatar":
                done = mAvatars.containsKey(StubServer.str(user, "username"));
                break;
            default:
                done = false;
                break;
        }
        return done ? 1 : 0;
    }

    /** a daily task is claimed per day, another once */
    private static String claimKey(JsonObject task) {
        boolean daily = task.has("daily") && task.get("daily").getAsBoolean();
        return StubServer.str(task, "taskId") + (daily ? " " + LocalDate.now() : "");
    }

    // ---- credits, activities, growth tasks, push, shelf ----

    /**
     * CreditService.exchangeGift -> ExchangeGiftResult: a code of the data file's giftCodes works
     * once, its tadou added to the balance and its memberDays (hours, as the app reads them) to the
     * membership; a used one is refused with 101, an unknown one with 2
     */
    private void exchangeGift(StubServer.Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        String code = request.param("code") == null ? "" : request.param("code").trim();
        JsonObject gift = null;
        for (JsonElement element : server.mData.getAsJsonArray("giftCodes")) {
            if (StubServer.str(element.getAsJsonObject(), "code").equalsIgnoreCase(code)) {
                gift = element.getAsJsonObject();
            }
        }
        if (gift == null) {
            server.sendResponse(request, CODE_INVALID_GIFT, "兑换码无效", null);
            return;
        }
        synchronized (gift) {
            if (gift.has("usedBy")) {
                server.sendResponse(request, StubServer.CODE_FAILURE, "该兑换码已被使用", null);
                return;
            }
            gift.addProperty("usedBy", StubServer.str(user, "username"));
        }
        synchronized (user) {
            addTadou(user, gift.get("tadou").getAsInt());
            if (gift.get("memberDays").getAsInt() > 0) {
                PayApi.extendMembership(user, TimeUnit.HOURS.toMillis(gift.get("memberDays").getAsInt()));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", StubServer.str(gift, "name"));
        for (String name : new String[]{"tadou", "taquan", "score", "memberDays"}) {
            data.addProperty(name, gift.has(name) ? gift.get(name).getAsInt() : 0);
        }
        data.add("books", new JsonArray());
        server.sendResponse(request, StubServer.CODE_SUCCESS, "兑换成功", data);
    }

    /** ShareActivityApi.addUserActivity(task_id, activity_type): kept on the account */
    private void addActivity(StubServer.Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject activity = new JsonObject();
        activity.addProperty("taskId", request.param("task_id"));
        activity.addProperty("activityType", request.param("activity_type"));
        keep(user, "activities", activity);
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", null);
    }

    /**
     * TaskApi.takeGrowthTask(task_id, chapterId, bookId): a growth task of the data file is kept on
     * the account; an unknown task id is refused
     */
    private void takeGrowthTask(StubServer.Request request) throws IOException {
        JsonObject user = signedIn(request);
        if (user == null) {
            return;
        }
        String taskId = request.param("task_id");
        boolean known = false;
        for (JsonElement element : server.mData.getAsJsonArray("growthTasks")) {
            known |= StubServer.str(element.getAsJsonObject(), "task_id").equals(taskId);
        }
        if (!known) {
            server.sendResponse(request, StubServer.CODE_FAILURE, "任务不存在", null);
            return;
        }
        JsonObject taken = new JsonObject();
        taken.addProperty("task_id", taskId);
        taken.addProperty("bookId", request.param("bookId"));
        taken.addProperty("chapterId", request.param("chapterId"));
        keep(user, "growthTasks", taken);
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", null);
    }

    /** ApiService.savePushSetting: the switches and time slot, kept on the account */
    private void pushSetting(StubServer.Request request) throws IOException {
        JsonObject user = server.signedIn(request);
        if (user == null) {
            return;
        }
        JsonObject setting = new JsonObject();
        for (String name : new String[]{"pushOn", "bookshelfUpdate", "activity", "checkIn", "taquanDue"}) {
            Integer value = request.intParam(name);
            if (value == null) {
                server.sendResponse(request, StubServer.CODE_FAILURE, "缺少参数 " + name, null);
                return;
            }
            setting.addProperty(name, value);
        }
        setting.addProperty("updateTime", request.param("updateTime"));
        user.add("pushSetting", setting);
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", null);
    }

    /**
     * BookshelfSyncApi.getBookUpdates(bookIds) -> [PushBookUpdateInfo]: the newest chapter of each
     * asked book of the data file; ids it does not know are left out
     */
    private void bookUpdates(StubServer.Request request) throws IOException {
        JsonArray list = new JsonArray();
        for (String id : StubServer.idList(request.param("bookIds"))) {
            JsonObject book = server.book(id);
            if (book == null) {
                continue;
            }
            JsonArray chapters = book.getAsJsonArray("chapters");
            JsonObject info = new JsonObject();
            info.addProperty("bookId", id);
            info.addProperty("bookName", StubServer.str(book, "title"));
            info.addProperty("chapterName", chapters.size() == 0 ? ""
                    : StubServer.str(chapters.get(chapters.size() - 1).getAsJsonObject(), "title"));
            info.addProperty("chapterTotalSize", chapters.size());
            list.add(info);
        }
        server.sendResponse(request, StubServer.CODE_SUCCESS, "", list);
    }

    // ---- helpers ----

    /** the account of the data file with this user name or phone, or null */
    private JsonObject account(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        for (JsonElement element : server.mData.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (StubServer.str(user, "username").equals(name.trim()) || StubServer.str(user, "phone").equals(name.trim())) {
                return user;
            }
        }
        return null;
    }

    /** whether the code is the one issued for the phone; a right code is used up */
    private boolean takeCode(String phone, String code) {
        return phone != null && code != null && mCodes.remove(phone.trim(), code.trim());
    }

    /** model.UserInfo of a login, with a new session */
    private JsonObject signIn(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("username", StubServer.str(user, "username"));
        data.addProperty("nickname", StubServer.str(user, "nickName"));
        data.addProperty("sessionId", server.openSession(user));
        return data;
    }

    /** the session's signed-in account; otherwise answers 152 and gives null */
    private JsonObject signedIn(StubServer.Request request) throws IOException {
        JsonObject user = server.sessionUser(request);
        if (user == null || StubServer.isVisitor(user)) {
            server.sendResponse(request, StubServer.CODE_SESSION_LOST, "请先登录", null);
            return null;
        }
        return user;
    }

    /** a reward's tadou added to the account's balance (what the user space and purchases read) */
    private static void addTadou(JsonObject user, int tadou) {
        synchronized (user) {
            user.addProperty("balance", PayApi.balance(user) + tadou);
        }
    }

    private static void keep(JsonObject user, String list, JsonElement item) {
        synchronized (user) {
            if (!user.has(list)) {
                user.add(list, new JsonArray());
            }
            user.getAsJsonArray(list).add(item);
        }
    }

    // ---- a test's own calls ----

    /** the SMS code last issued for the phone, as the user reads it from the message, or null */
    public String smsCode(String phone) {
        return mCodes.get(phone);
    }

    /** the avatar bytes the account last uploaded, or null */
    public byte[] avatar(String username) {
        return mAvatars.get(username);
    }

    /** a copy of the account of the data file as the server now keeps it (edits, sign-ins, claims), or null */
    public JsonObject userState(String username) {
        JsonObject user = server.user(username);
        return user == null ? null : user.deepCopy();
    }
}

package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.BackendServer.page;

/**
 * The back-end stand-in's endpoints for news, recommendations, official accounts, activities, messages and notices, the real-estate home.
 * News types: 1 news, 2 activity, 3 property news, 4 buying guide. Points are PersonalApi's; messages ("messages") live on the user object.
 */
final class NewsApi {
    static final int DAILY_SHARES = 5;

    private final BackendServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> news = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> enrolled = new HashMap<>(); // activity id -> user id -> people
    private final List<String[]> enrollOrder = new ArrayList<>(); // {userId, activityId}, oldest first
    private final Map<String, Integer> shares = new HashMap<>(); // day + user id -> shares left that day

    NewsApi(BackendServer server) {
        this.server = server;
        data = BackendServer.loadJson("newsapi.json");
        for (JsonElement e : data.getAsJsonArray("news")) {
            news.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        server.auth("api/queryCollection", req -> page(req, "pageNo", data.getAsJsonArray("accounts")));
        server.auth("api/queryAllNews", req -> page(req, "pageNo", ofTypes(null, 1, 2)));
        server.auth("api/queryNewsList", req -> page(req, "pageNo", ofTypes(req.require("id"), 1, 2)));
        server.auth("api/queryPropertyNewsList", req -> page(req, "pageNo", ofTypes(null, 3)));
        server.auth("api/queryBuyingGuideList", req -> page(req, "pageNo", ofTypes(null, 4)));
        server.auth("api/readNews", this::readNews);
        server.auth("api/queryNewsInfo", this::newsInfo);
        server.auth("api/signUpActivity", this::signUp);
        server.auth("api/queryOwnerNewsList", this::myActivities);
        server.auth("api/ownerShare", this::share);
        server.auth("api/queryOwnerInformationList", this::messages);
        server.auth("api/queryHomeConsultants", req -> BackendServer.ok(data.get("consultant")));
        server.auth("api/queryPropertyList", req -> page(req, "pageNo", data.getAsJsonArray("properties")));
        server.auth("api/queryPropertyInfo", this::propertyInfo);
        server.auth("api/queryHouses", this::layout);
    }

    /** News of the given types, newest first; of one official account when accountId is given. */
    private JsonArray ofTypes(String accountId, int... types) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : news.values()) {
            boolean typeOk = false;
            for (int t : types) {
                typeOk |= n.get("type").getAsInt() == t;
            }
            if (typeOk && (accountId == null || n.has("accountId") && accountId.equals(n.get("accountId").getAsString()))) {
                list.add(n);
            }
        }
        list.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonObject item(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject n = news.get(req.require("id"));
        if (n == null) {
            throw new BackendServer.ApiError(404, "内容不存在");
        }
        return n;
    }

    private BackendServer.Reply readNews(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject n = item(req);
        n.addProperty("readNum", n.get("readNum").getAsInt() + 1);
        return BackendServer.ok(new JsonObject());
    }

    /** An activity also tells the user's points and whether this user may still sign up (signUp 1). */
    private BackendServer.Reply newsInfo(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject n = item(req).deepCopy();
        if (n.get("type").getAsInt() == 2) {
            boolean signed = enrolled.getOrDefault(n.get("id").getAsString(), new HashMap<>()).containsKey(req.userId);
            n.addProperty("signUp", signed ? 0 : 1);
            n.addProperty("laveIntegral", String.valueOf(server.personal.points(req.userId)));
        }
        return BackendServer.ok(n);
    }

    private BackendServer.Reply signUp(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject a = item(req);
        int number = Integer.parseInt(req.require("number"));
        req.require("name");
        req.require("phone");
        Map<String, Integer> users = enrolled.computeIfAbsent(a.get("id").getAsString(), k -> new HashMap<>());
        if (a.get("type").getAsInt() != 2 || a.get("state").getAsInt() != 1) {
            throw new BackendServer.ApiError(400, "活动已结束");
        }
        if (a.get("signState").getAsInt() != 1) {
            throw new BackendServer.ApiError(400, "报名已结束");
        }
        if (users.containsKey(req.userId)) {
            throw new BackendServer.ApiError(400, "您已报名该活动");
        }
        if (number < 1 || number > Integer.parseInt(a.get("limit").getAsString())) {
            throw new BackendServer.ApiError(400, "参加人数超出限制");
        }
        int cost = a.get("useIntegral").getAsInt() * number;
        if (server.personal.points(req.userId) < cost) {
            throw new BackendServer.ApiError(400, "积分不足");
        }
        server.personal.record(req.userId, "活动报名", -cost);
        users.put(req.userId, number);
        enrollOrder.add(new String[]{req.userId, a.get("id").getAsString()});
        JsonObject out = new JsonObject();
        out.addProperty("id", a.get("id").getAsString());
        out.addProperty("number", number);
        return BackendServer.ok(out);
    }

    /** The activities the user signed up for, latest sign-up first. */
    private BackendServer.Reply myActivities(BackendServer.Req req) throws BackendServer.ApiError {
        JsonArray mine = new JsonArray();
        for (int i = enrollOrder.size() - 1; i >= 0; i--) {
            if (enrollOrder.get(i)[0].equals(req.userId)) {
                mine.add(news.get(enrollOrder.get(i)[1]));
            }
        }
        return page(req, "pageNo", mine);
    }

    void publish(JsonObject item) {
        news.put(item.get("id").getAsString(), item);
    }

    /** The activities the user signed up for. */
    int enrolledCount(String userId) {
        int n = 0;
        for (String[] e : enrollOrder) {
            n += e[0].equals(userId) ? 1 : 0;
        }
        return n;
    }

    /** The shares the user has left today: DAILY_SHARES a day. */
    int sharesLeft(String userId) {
        return shares.getOrDefault(java.time.LocalDate.now() + userId, DAILY_SHARES);
    }

    /** A finished share uses up one of the user's shares of the day. */
    private BackendServer.Reply share(BackendServer.Req req) {
        int left = Math.max(0, sharesLeft(req.userId) - 1);
        shares.put(java.time.LocalDate.now() + req.userId, left);
        JsonObject out = new JsonObject();
        out.addProperty("shareCount", left);
        return BackendServer.ok(out);
    }

    /** Messages (type 1) or notices (type 2), newest first; those returned count as read. */
    private BackendServer.Reply messages(BackendServer.Req req) throws BackendServer.ApiError {
        int type = Integer.parseInt(req.require("type"));
        JsonObject user = server.users.get(req.userId);
        List<JsonObject> list = new ArrayList<>();
        if (user.has("messages")) {
            for (JsonElement e : user.getAsJsonArray("messages")) {
                if (e.getAsJsonObject().get("type").getAsInt() == type) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        list.sort((a, b) -> b.get("insertTime").getAsString().compareTo(a.get("insertTime").getAsString()));
        JsonArray all = new JsonArray();
        list.forEach(all::add);
        BackendServer.Reply r = page(req, "pageNum", all);
        for (JsonElement e : (JsonArray) r.data) {
            e.getAsJsonObject().addProperty("read", true);
        }
        return r;
    }

    private BackendServer.Reply propertyInfo(BackendServer.Req req) throws BackendServer.ApiError {
        String id = req.require("id");
        for (JsonElement e : data.getAsJsonArray("properties")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (id.equals(p.get("id").getAsString())) {
                String video = p.get("video").getAsString();
                if (!video.isEmpty() && !video.startsWith("http")) {
                    p.addProperty("video", req.baseUrl + video);
                }
                return BackendServer.ok(p);
            }
        }
        throw new BackendServer.ApiError(404, "项目不存在");
    }

    /** The layout of the given house. */
    private BackendServer.Reply layout(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject layouts = data.getAsJsonObject("layouts");
        String id = req.require("housesId");
        if (layouts.has(id)) {
            return BackendServer.ok(layouts.get(id));
        }
        throw new BackendServer.ApiError(404, "没有户型信息");
    }
}

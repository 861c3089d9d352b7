package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stub.server.BackendServer.now;

/** The back-end stand-in's endpoints for the personal centre (sign-in points, invites, profile, settings, account), contacts and friends for chat, web pages. */
final class PersonalApi {
    static final int SIGN_IN_POINTS = 10;

    private final BackendServer server;
    private final JsonObject data;
    private final Map<String, Integer> points = new HashMap<>(); // user or employee id -> points
    private final List<JsonObject> history = new ArrayList<>(); // newest last
    private final Map<String, String> signedOn = new HashMap<>(); // user id -> day of last sign-in

    PersonalApi(BackendServer server) {
        this.server = server;
        data = BackendServer.loadJson("personalapi.json");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("points").entrySet()) {
            points.put(e.getKey(), e.getValue().getAsInt());
        }
        for (JsonElement h : data.getAsJsonArray("history")) {
            history.add(h.getAsJsonObject().deepCopy());
        }
        for (JsonElement n : data.getAsJsonArray("neighbours")) {
            server.users.putIfAbsent(n.getAsJsonObject().get("id").getAsString(), n.getAsJsonObject().deepCopy());
        }
        server.auth("api/signIn", this::signIn);
        server.auth("api/queryIntegral", this::queryIntegral);
        server.auth("api/queryHistoryIntegral", this::queryHistory);
        server.auth("api/queryPointsRules", req -> BackendServer.ok(data.get("pointsRules").getAsString()));
        server.auth("api/queryHistoryInvite", this::queryInvites);
        server.auth("api/updateDate", this::updateProfile);
        server.pub("base/uploadFile", this::upload);
        server.auth("api/setPhone", this::setPhone);
        server.auth("api/queryAllPhone", req -> BackendServer.ok(data.getAsJsonArray("serviceTels")));
        server.auth("api/queryAllEmployee", this::queryEmployees);
        server.auth("api/queryAllFriend", this::queryFriends);
        server.auth("api/queryUserById", this::queryUser);
        server.auth("api/giftPoints", this::giftPoints);
    }

    /** The points of a user or employee: the one ledger, which the other parts read and charge too. */
    int points(String id) {
        return points.getOrDefault(id, 0);
    }

    void record(String userId, String comment, int number) {
        points.merge(userId, number, Integer::sum);
        JsonObject h = new JsonObject();
        h.addProperty("userId", userId);
        h.addProperty("comment", comment);
        h.addProperty("number", number);
        h.addProperty("insertTime", now());
        history.add(h);
    }

    private BackendServer.Reply signIn(BackendServer.Req req) throws BackendServer.ApiError {
        if (now("yyyy-MM-dd").equals(signedOn.get(req.userId))) {
            throw new BackendServer.ApiError(400, "今日已签到");
        }
        signedOn.put(req.userId, now("yyyy-MM-dd"));
        record(req.userId, "每日签到", SIGN_IN_POINTS);
        return queryIntegral(req);
    }

    private BackendServer.Reply queryIntegral(BackendServer.Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("integral", String.valueOf(points(req.userId)));
        o.addProperty("signIn", now("yyyy-MM-dd").equals(signedOn.get(req.userId)) ? 1 : 0);
        o.addProperty("activity", String.valueOf(server.news.enrolledCount(req.userId)));
        o.addProperty("share", server.news.sharesLeft(req.userId));
        return BackendServer.ok(o);
    }

    private BackendServer.Reply queryHistory(BackendServer.Req req) throws BackendServer.ApiError {
        int page = Integer.parseInt(req.require("pageNum"));
        int size = Integer.parseInt(req.require("size"));
        JsonArray list = new JsonArray();
        int skip = (page - 1) * size;
        for (int i = history.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject h = history.get(i);
            if (h.get("userId").getAsString().equals(req.userId) && skip-- <= 0) {
                JsonObject item = h.deepCopy();
                item.remove("userId");
                list.add(item);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("now", points(req.userId));
        out.put("list", list);
        return BackendServer.ok(out);
    }

    private BackendServer.Reply queryInvites(BackendServer.Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("invites")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("inviterId").getAsString().equals(req.param("id"))) {
                JsonObject item = new JsonObject();
                item.add("account", i.get("account"));
                item.add("date", i.get("date"));
                list.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("num", String.valueOf(list.size()));
        o.add("list", list);
        return BackendServer.ok(o);
    }

    private BackendServer.Reply updateProfile(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject user = server.users.get(req.userId);
        boolean changed = false;
        for (String field : new String[]{"avatarImg", "name", "sex", "birthday", "signature"}) {
            String v = req.param(field);
            if (v != null) {
                user.addProperty(field, v);
                changed = true;
            }
        }
        if (!changed) {
            throw new BackendServer.ApiError(400, "没有要修改的内容");
        }
        return BackendServer.ok("修改成功");
    }

    private BackendServer.Reply upload(BackendServer.Req req) throws BackendServer.ApiError {
        byte[] file = req.files.get("file");
        if (file == null) {
            throw new BackendServer.ApiError(400, "缺少文件");
        }
        String ext = file.length > 3 && file[0] == (byte) 0x89 && file[1] == 'P' ? "png"
                : file.length > 2 && file[0] == (byte) 0xFF && file[1] == (byte) 0xD8 ? "jpg" : "bin";
        String path = "files/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        server.files.put(path, file);
        return BackendServer.ok(req.baseUrl + path);
    }

    private BackendServer.Reply setPhone(BackendServer.Req req) throws BackendServer.ApiError {
        String phone = req.require("phone");
        if (!req.require("authCode").equals(server.authCodeFor(phone))) {
            throw new BackendServer.ApiError(400, "验证码错误");
        }
        if (server.userByPhone(phone) != null) {
            throw new BackendServer.ApiError(400, "该手机号已被使用");
        }
        JsonObject user = server.users.get(req.userId);
        user.addProperty("phone", phone);
        return BackendServer.ok(user.deepCopy());
    }

    /** The property companies of the user's houses; or of the given house. */
    private List<String> propertiesOf(String userId, String housesId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("residents")) {
            JsonObject r = e.getAsJsonObject();
            if ((housesId == null ? r.get("userId").getAsString().equals(userId) : r.get("housesId").getAsString().equals(housesId))
                    && !ids.contains(r.get("propertyId").getAsString())) {
                ids.add(r.get("propertyId").getAsString());
            }
        }
        return ids;
    }

    private static Map<String, Object> group(String name, JsonArray friends) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("name", name);
        g.put("number", friends.size());
        g.put("online", 0);
        g.put("list", friends);
        return g;
    }

    private JsonArray employees(List<String> properties) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("employees")) {
            JsonObject em = e.getAsJsonObject();
            if (properties.contains(em.get("propertyId").getAsString())) {
                JsonObject f = new JsonObject();
                f.add("id", em.get("id"));
                f.add("name", em.get("name"));
                f.add("img", em.get("img"));
                f.addProperty("type", 2);
                list.add(f);
            }
        }
        return list;
    }

    private BackendServer.Reply queryEmployees(BackendServer.Req req) {
        List<Object> groups = new ArrayList<>();
        groups.add(group("物业人员", employees(propertiesOf(req.userId, null))));
        return BackendServer.ok(groups);
    }

    private BackendServer.Reply queryFriends(BackendServer.Req req) throws BackendServer.ApiError {
        List<String> properties = propertiesOf(req.userId, req.require("housesId"));
        JsonArray neighbours = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("residents")) {
            String id = e.getAsJsonObject().get("userId").getAsString();
            JsonObject u = server.users.get(id);
            if (properties.contains(e.getAsJsonObject().get("propertyId").getAsString())
                    && !id.equals(req.userId) && u != null && !seen.contains(id)) {
                seen.add(id);
                JsonObject f = new JsonObject();
                f.addProperty("id", id);
                f.add("name", u.get("name"));
                f.add("img", u.get("avatarImg"));
                f.addProperty("type", 1);
                neighbours.add(f);
            }
        }
        List<Object> groups = new ArrayList<>();
        groups.add(group("物业人员", employees(properties)));
        groups.add(group("邻居", neighbours));
        return BackendServer.ok(groups);
    }

    /** A chat id: "u" + employee id or "o" + owner id (see the app's ImRongHelper.getRongUserId). */
    private JsonObject person(String chatId) {
        String id = chatId.replaceFirst("^[ou]", "");
        if (!chatId.startsWith("u") && server.users.containsKey(id)) {
            JsonObject u = server.users.get(id);
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.add("name", u.get("name"));
            p.add("avatar", u.get("avatarImg"));
            return p;
        }
        for (JsonElement e : data.getAsJsonArray("employees")) {
            JsonObject em = e.getAsJsonObject();
            if (!chatId.startsWith("o") && em.get("id").getAsString().equals(id)) {
                JsonObject p = new JsonObject();
                p.addProperty("id", id);
                p.add("name", em.get("name"));
                p.add("avatar", em.get("img"));
                return p;
            }
        }
        return null;
    }

    private BackendServer.Reply queryUser(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject p = person(req.require("id"));
        if (p == null) {
            throw new BackendServer.ApiError(404, "用户不存在");
        }
        return BackendServer.ok(p);
    }

    private BackendServer.Reply giftPoints(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject target = person(req.require("id"));
        int n;
        try {
            n = Integer.parseInt(req.require("points"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (target == null) {
            throw new BackendServer.ApiError(404, "用户不存在");
        }
        if (n <= 0) {
            throw new BackendServer.ApiError(400, "积分数量不正确");
        }
        if (target.get("id").getAsString().equals(req.userId)) {
            throw new BackendServer.ApiError(400, "不能赠送给自己");
        }
        if (points(req.userId) < n) {
            throw new BackendServer.ApiError(400, "积分不足");
        }
        record(req.userId, "赠送积分", -n);
        record(target.get("id").getAsString(), "收到赠送积分", n);
        return BackendServer.ok(null);
    }
}

package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stub.server.BackendServer.now;
import static stub.server.BackendServer.page;

/**
 * The back-end stand-in's endpoints for houses and their binding, repairs, the complaints board.
 * A user's houses live on the user object ("houses", state "0" pending / "1" approved / "2" rejected);
 * every bind is an application (state 0 pending, 1 approved, 2 rejected; type 1 owner, 2 relative).
 */
final class HouseApi {
    private static final List<Integer> HANDLING = Arrays.asList(1, 2, 3, 4, 8); // the "处理中" tab (state 3)
    private static final List<Integer> DONE = Arrays.asList(5, 6, 7, 9); // the "已完成" tab (state 5)

    private final BackendServer server;
    private final JsonObject data;
    private final JsonArray applies = new JsonArray();
    private int nextId = 1;

    HouseApi(BackendServer server) {
        this.server = server;
        data = BackendServer.loadJson("houseapi.json");
        for (JsonObject user : server.users.values()) { // seeded houses are the users' own applications
            if (user.has("houses")) {
                for (JsonElement h : user.getAsJsonArray("houses")) {
                    JsonObject a = apply(h.getAsJsonObject().get("housesId").getAsString(), user.get("id").getAsString(),
                            str(user, "name"), str(user, "phone"), 1, "2021-05-01 10:00:00");
                    a.addProperty("state", h.getAsJsonObject().get("state").getAsInt());
                }
            }
        }
        for (JsonElement a : data.getAsJsonArray("applies")) {
            JsonObject copy = a.getAsJsonObject().deepCopy();
            copy.addProperty("id", "a" + nextId++);
            applies.add(copy);
        }
        server.pub("base/getDataByParentId", req -> BackendServer.ok(filter(data.getAsJsonArray("cities"),
                c -> c.get("parentId").getAsString().equals(req.require("parentId")))));
        server.auth("api/getAllProperty", this::communities);
        server.auth("api/getAllData", this::children);
        server.auth("api/addData", this::bind);
        server.auth("api/getOwnerHouses", req -> BackendServer.ok(filter(houses(req.userId), h -> "1".equals(str(h, "state")))));
        server.auth("api/getAllOwnerHouses", req -> BackendServer.ok(houses(req.userId)));
        server.auth("api/getAllOwnerByHousesId", this::relatives);
        server.auth("api/getDataByHouseId", req -> BackendServer.ok(
                filter(applies, a -> a.get("housesId").getAsString().equals(memberOf(req).get("housesId").getAsString()))));
        server.auth("api/applicationRepair", this::repair);
        server.auth("api/getRepairByRepairUserId", this::repairs);
        server.auth("api/getRepairInfo1", this::repairInfo);
        server.auth("api/getProcessing", req -> BackendServer.ok(filter(data.getAsJsonArray("repairs"),
                r -> str(r, "repairUserId").equals(req.userId) && HANDLING.contains(r.get("state").getAsInt())).size()));
        server.auth("api/pushFeedback", this::pushFeedback);
        server.auth("api/queryMyFeedback", this::feedbacks);
    }

    // ---- houses ----

    private BackendServer.Reply communities(BackendServer.Req req) throws BackendServer.ApiError {
        String city = req.require("cityCode");
        JsonArray out = new JsonArray();
        for (JsonObject c : filter(data.getAsJsonArray("communities"), c -> c.get("cityCode").getAsString().equals(city))) {
            out.add(node(3, c.get("id").getAsString(), c.get("name").getAsString()));
        }
        return page(req, "pageNo", out);
    }

    /** The buildings, units or rooms under a community, building or unit. */
    private BackendServer.Reply children(BackendServer.Req req) throws BackendServer.ApiError {
        String pid = req.require("pid");
        JsonArray out = new JsonArray();
        for (JsonObject n : filter(data.getAsJsonArray("nodes"), n -> n.get("pid").getAsString().equals(pid))) {
            out.add(node(n.get("dataType").getAsInt(), n.get("id").getAsString(), n.get("name").getAsString()));
        }
        return BackendServer.ok(out);
    }

    /** Type 1: the signed-in user applies as owner; type 2: an approved owner adds a relative by name and phone. */
    private BackendServer.Reply bind(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject house = house(req.require("housesId"));
        String housesId = house.get("housesId").getAsString();
        String phone = req.require("phone");
        int type = Integer.parseInt(req.require("type"));
        JsonObject target = type == 1 ? server.users.get(req.userId) : server.userByPhone(phone);
        if (type == 2 && filter(applies, a -> a.get("housesId").getAsString().equals(housesId)
                && str(a, "ownerId").equals(req.userId) && a.get("type").getAsInt() == 1 && a.get("state").getAsInt() == 1).size() == 0) {
            throw new BackendServer.ApiError(403, "仅该房屋已认证的业主可添加亲属");
        }
        String targetId = target == null ? "" : str(target, "id");
        for (JsonObject a : filter(applies, a -> a.get("housesId").getAsString().equals(housesId) && a.get("state").getAsInt() != 2
                && (targetId.isEmpty() ? str(a, "ownerPhone").equals(phone) : str(a, "ownerId").equals(targetId)))) {
            throw new BackendServer.ApiError(400, a.get("state").getAsInt() == 1 ? "已绑定该房屋" : "该房屋的申请正在审核中");
        }
        apply(housesId, targetId, req.require("name"), phone, type, now());
        if (target != null) {
            if (!target.has("houses")) {
                target.add("houses", new JsonArray());
            }
            JsonArray own = target.getAsJsonArray("houses");
            for (int i = own.size() - 1; i >= 0; i--) {
                if (housesId.equals(str(own.get(i).getAsJsonObject(), "housesId"))) {
                    own.remove(i);
                }
            }
            house.addProperty("state", "0");
            own.add(house);
        }
        return BackendServer.ok("提交成功，请等待物业审核");
    }

    /** The house and the owners and relatives on it that are approved or pending. */
    private BackendServer.Reply relatives(BackendServer.Req req) throws BackendServer.ApiError {
        String housesId = memberOf(req).get("housesId").getAsString();
        JsonObject house = house(housesId);
        JsonArray owners = new JsonArray();
        for (JsonObject a : filter(applies, a -> a.get("housesId").getAsString().equals(housesId) && a.get("state").getAsInt() != 2)) {
            JsonObject user = server.users.get(str(a, "ownerId"));
            JsonObject owner = new JsonObject();
            for (String f : new String[]{"avatarImg", "birthday", "certificate", "idCode", "password", "sex", "signature"}) {
                owner.addProperty(f, user == null ? "" : str(user, f));
            }
            owner.addProperty("id", str(a, "ownerId"));
            owner.addProperty("name", str(a, "ownerName"));
            owner.addProperty("phone", str(a, "ownerPhone"));
            JsonObject member = new JsonObject();
            member.addProperty("homeowner", a.get("type").getAsInt() == 1 ? 0 : 1);
            member.addProperty("review", a.get("state").getAsInt() == 1 ? 0 : 1);
            member.add("owner", owner);
            owners.add(member);
        }
        JsonObject out = new JsonObject();
        out.add("houses", house);
        out.add("owner", owners);
        return BackendServer.ok(out);
    }

    /** The caller's application on the house of the request (403 when the caller has none). */
    private JsonObject memberOf(BackendServer.Req req) throws BackendServer.ApiError {
        String housesId = req.require("housesId");
        for (JsonObject a : filter(applies, a -> a.get("housesId").getAsString().equals(housesId) && str(a, "ownerId").equals(req.userId))) {
            return a;
        }
        throw new BackendServer.ApiError(403, "您未绑定该房屋");
    }

    private JsonObject apply(String housesId, String ownerId, String name, String phone, int type, String time) {
        JsonObject a = new JsonObject();
        a.addProperty("id", "a" + nextId++);
        a.addProperty("housesId", housesId);
        a.addProperty("ownerId", ownerId);
        a.addProperty("ownerName", name);
        a.addProperty("ownerPhone", phone);
        a.addProperty("state", 0);
        a.addProperty("type", type);
        a.addProperty("time", time);
        a.addProperty("updateTime", time);
        applies.add(a);
        return a;
    }

    /** A room as the app's house entity (404 for an unknown room). */
    private JsonObject house(String roomId) throws BackendServer.ApiError {
        JsonObject room = find(data.getAsJsonArray("nodes"), roomId);
        JsonObject unit = room == null ? null : find(data.getAsJsonArray("nodes"), str(room, "pid"));
        JsonObject building = unit == null ? null : find(data.getAsJsonArray("nodes"), str(unit, "pid"));
        JsonObject community = building == null ? null : find(data.getAsJsonArray("communities"), str(building, "pid"));
        if (community == null || room.get("dataType").getAsInt() != 6) {
            throw new BackendServer.ApiError(404, "房屋不存在");
        }
        JsonObject h = new JsonObject();
        h.addProperty("housesId", roomId);
        h.addProperty("propertyId", str(community, "id"));
        h.addProperty("propertyName", str(community, "name"));
        h.addProperty("unitName", str(building, "name"));
        h.addProperty("buildingName", str(unit, "name"));
        h.addProperty("code", str(room, "name"));
        h.add("lon", community.get("lon"));
        h.add("lat", community.get("lat"));
        return h;
    }

    private JsonArray houses(String userId) {
        JsonObject user = server.users.get(userId);
        return user.has("houses") ? user.getAsJsonArray("houses") : new JsonArray();
    }

    /** The caller's approved house of the request (403 when it is not one). */
    private JsonObject ownHouse(BackendServer.Req req) throws BackendServer.ApiError {
        String housesId = req.param("housesId");
        for (JsonObject h : filter(houses(req.userId), h -> str(h, "housesId").equals(housesId) && "1".equals(str(h, "state")))) {
            return h;
        }
        throw new BackendServer.ApiError(403, "请先绑定并通过审核该房屋");
    }

    // ---- repairs ----

    private BackendServer.Reply repair(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject house = ownHouse(req);
        String content = req.param("content");
        String voice = req.param("voice");
        if ((content == null || content.isEmpty()) && (voice == null || voice.isEmpty())) {
            throw new BackendServer.ApiError(400, "文字说明内容和语音说明必填其一");
        }
        JsonObject user = server.users.get(req.userId);
        JsonObject r = new JsonObject();
        r.addProperty("id", "r" + nextId++);
        r.addProperty("code", "BX" + now("yyyyMMddHHmmss"));
        r.addProperty("classification", "1");
        r.addProperty("housesId", str(house, "housesId"));
        r.addProperty("repairUserId", req.userId);
        r.addProperty("content", content);
        r.addProperty("imgs", req.param("imgs"));
        r.addProperty("voice", voice);
        r.addProperty("voiceTime", req.param("voiceTime"));
        r.addProperty("expect", Integer.parseInt(req.require("expect")));
        r.addProperty("expectTime", req.param("expectTime"));
        r.addProperty("state", 1);
        r.addProperty("time", now());
        r.addProperty("repairUser", str(user, "name"));
        r.addProperty("repairPhone", str(user, "phone"));
        r.add("list", new JsonArray());
        data.getAsJsonArray("repairs").add(r);
        BackendServer.Reply reply = BackendServer.ok(null);
        reply.msg = "提交成功";
        return reply;
    }

    /** State 0: all; 3: being handled; 5: finished. Newest first. */
    private BackendServer.Reply repairs(BackendServer.Req req) throws BackendServer.ApiError {
        int state = Integer.parseInt(req.require("state"));
        JsonArray out = new JsonArray();
        for (JsonObject r : filter(data.getAsJsonArray("repairs"), r -> str(r, "repairUserId").equals(req.userId)
                && (state == 0 || (state == 3 ? HANDLING : DONE).contains(r.get("state").getAsInt())))) {
            out.add(view(r));
        }
        JsonArray newest = new JsonArray();
        for (int i = out.size() - 1; i >= 0; i--) {
            newest.add(out.get(i));
        }
        return page(req, "pageNo", newest);
    }

    private BackendServer.Reply repairInfo(BackendServer.Req req) throws BackendServer.ApiError {
        String id = req.require("id");
        for (JsonObject r : filter(data.getAsJsonArray("repairs"), r -> str(r, "id").equals(id) && str(r, "repairUserId").equals(req.userId))) {
            return BackendServer.ok(view(r));
        }
        throw new BackendServer.ApiError(404, "报修单不存在");
    }

    /** A repair with its house written out and the reporter's details. */
    private JsonObject view(JsonObject r) throws BackendServer.ApiError {
        JsonObject v = r.deepCopy();
        JsonObject h = house(str(r, "housesId"));
        v.addProperty("houses", str(h, "propertyName") + str(h, "unitName") + str(h, "buildingName") + str(h, "code"));
        v.addProperty("propertyId", str(h, "propertyId"));
        JsonObject user = server.users.get(str(r, "repairUserId"));
        if (!v.has("repairUser") && user != null) {
            v.addProperty("repairUser", str(user, "name"));
            v.addProperty("repairPhone", str(user, "phone"));
        }
        return v;
    }

    // ---- complaints board ----

    private BackendServer.Reply pushFeedback(BackendServer.Req req) throws BackendServer.ApiError {
        JsonObject house = ownHouse(req);
        if (!str(house, "propertyId").equals(req.param("propertyId"))) {
            throw new BackendServer.ApiError(400, "房屋不属于该小区");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", "f" + nextId++);
        f.addProperty("propertyId", str(house, "propertyId"));
        f.addProperty("housesId", str(house, "housesId"));
        f.addProperty("userId", req.userId);
        f.addProperty("content", req.require("content"));
        f.addProperty("imgs", req.param("imgs") == null ? "" : req.param("imgs"));
        f.addProperty("time", now());
        f.add("backMsg", null);
        data.getAsJsonArray("feedbacks").add(f);
        return BackendServer.ok("发布成功");
    }

    /** The board of a community, newest first, with each poster's nickname and avatar. */
    private BackendServer.Reply feedbacks(BackendServer.Req req) throws BackendServer.ApiError {
        String property = req.require("propertyId");
        JsonArray out = new JsonArray();
        List<JsonObject> all = filter(data.getAsJsonArray("feedbacks"), f -> str(f, "propertyId").equals(property));
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject f = all.get(i).deepCopy();
            JsonObject user = server.users.get(str(f, "userId"));
            f.addProperty("nickname", user == null ? "" : str(user, "nickname"));
            f.addProperty("headImg", user == null ? "" : str(user, "avatarImg"));
            out.add(f);
        }
        return page(req, "pageNo", out);
    }

    // ---- helpers ----

    private interface Test {
        boolean test(JsonObject o) throws BackendServer.ApiError;
    }

    private static List<JsonObject> filter(JsonArray all, Test test) throws BackendServer.ApiError {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject find(JsonArray all, String id) throws BackendServer.ApiError {
        List<JsonObject> found = filter(all, o -> str(o, "id").equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject node(int dataType, String id, String name) {
        JsonObject n = new JsonObject();
        n.addProperty("dataType", dataType);
        n.addProperty("id", id);
        n.addProperty("name", name);
        return n;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

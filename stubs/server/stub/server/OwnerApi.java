package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The back-end stand-in's endpoints for login by WeChat and phone binding, the main screen and the property home (Discover tab),
 * with the sign-in API of WeChat (sns/*) and the map service's reverse geocoding, which can't be had here.
 * Each user's houses and messages are kept on the user object ("houses", "messages").
 */
final class OwnerApi {
    private final BackendServer server;
    private final JsonObject data;
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> wxTokens = new HashMap<>(); // WeChat access_token -> openid

    OwnerApi(BackendServer server) {
        this.server = server;
        data = BackendServer.loadJson("ownerapi.json");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("users").entrySet()) {
            JsonObject user = server.users.get(e.getKey());
            for (Map.Entry<String, JsonElement> field : e.getValue().getAsJsonObject().entrySet()) {
                user.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        server.pub("sns/oauth2/access_token", this::wxAccessToken);
        server.pub("sns/userinfo", this::wxUserInfo);
        server.pub("v3/geocode/regeo", this::regeo);
        server.pub("base/wxLogin", this::wxLogin);
        server.auth("api/setWXPhone", this::bindPhone);
        server.auth("api/cutoverWxAccount", this::changeWx);
        server.auth("api/getOwnerDefaultHouses", this::defaultHouse);
        server.auth("api/queryNum", this::ownerStatus);
        server.auth("api/queryOwnerNewInformation", this::unread);
        server.pub("base/queryBanner", this::banners);
    }

    private static BackendServer.Reply raw(JsonObject json) {
        BackendServer.Reply r = BackendServer.ok(null);
        r.raw = json;
        return r;
    }

    private static BackendServer.Reply wxError(int code, String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("errcode", code);
        e.addProperty("errmsg", msg);
        return raw(e);
    }

    /** The auth code comes from the WeChat app; each code is one WeChat account ("wx_" + code) and is good once. */
    private BackendServer.Reply wxAccessToken(BackendServer.Req req) {
        String code = req.param("code");
        // WeChat's real access-token endpoint also needs the app secret and a grant_type, and
        // rejects codes it never issued; this stub checks only that code and appid are present and
        // accepts any code string not used before.
        if (code == null || code.isEmpty() || req.param("appid") == null) {
            return wxError(40029, "invalid code");
        }
        if (!usedCodes.add(code)) {
            return wxError(40163, "code been used");
        }
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        wxTokens.put(token, "wx_" + code);
        // The openid is made from the code itself, so a given code string always names the same
        // account, and the reply omits the refresh_token that WeChat's real response carries;
        // tokens kept in wxTokens never expire here, although expires_in says 7200 seconds.
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token);
        json.addProperty("expires_in", 7200);
        json.addProperty("openid", "wx_" + code);
        json.addProperty("scope", "snsapi_userinfo");
        return raw(json);
    }

    private BackendServer.Reply wxUserInfo(BackendServer.Req req) {
        String openId = wxTokens.get(String.valueOf(req.param("access_token")));
        if (openId == null || !openId.equals(req.param("openid"))) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        // WeChat returns the account's real profile; this stub always gives sex 1, fixed province,
        // city and country, an empty headimgurl and a nickname built from the openid's last four
        // characters, for example "wx_abcdef" gives "微信用户cdef".
        JsonObject json = new JsonObject();
        json.addProperty("openid", openId);
        json.addProperty("nickname", "微信用户" + openId.substring(Math.max(3, openId.length() - 4)));
        json.addProperty("sex", 1);
        json.addProperty("province", "四川");
        json.addProperty("city", "成都");
        json.addProperty("country", "中国");
        json.addProperty("headimgurl", "");
        json.add("privilege", new JsonArray());
        json.addProperty("unionid", "u" + openId);
        return raw(json);
    }

    /** The nearest seeded place to "lon,lat". */
    private BackendServer.Reply regeo(BackendServer.Req req) {
        // The real reverse-geocoding service resolves any coordinate to the address found there
        // and validates the key; this stub only checks that a key is given and answers with the
        // nearest seeded place, however far away it is.
        double[] at = lonLat(req.param("location"));
        if (at == null || req.param("key") == null) {
            JsonObject e = new JsonObject();
            e.addProperty("status", "0");
            e.addProperty("info", "INVALID_PARAMS");
            e.addProperty("infocode", "20000");
            return raw(e);
        }
        JsonObject place = nearest(data.getAsJsonArray("places"), at).deepCopy();
        JsonObject regeocode = new JsonObject();
        regeocode.add("formatted_address", place.remove("address"));
        place.remove("lon");
        place.remove("lat");
        regeocode.add("addressComponent", place);
        JsonObject json = new JsonObject();
        json.addProperty("status", "1");
        json.addProperty("info", "OK");
        json.addProperty("infocode", "10000");
        json.add("regeocode", regeocode);
        return raw(json);
    }

    /** Signs in the account of the openid, opening one (with no phone yet) on first use. */
    private BackendServer.Reply wxLogin(BackendServer.Req req) throws BackendServer.ApiError {
        String openId = req.require("openid");
        JsonObject user = null;
        for (JsonObject u : server.users.values()) {
            if (u.has("openId") && u.get("openId").isJsonPrimitive() && openId.equals(u.get("openId").getAsString())) {
                user = u;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(server.newUserId()));
            user.addProperty("openId", openId);
            user.addProperty("nickname", req.param("nickname"));
            user.addProperty("avatarImg", req.param("headimgurl"));
            user.addProperty("sex", req.param("sex"));
            server.users.put(user.get("id").getAsString(), user);
        }
        return server.signIn(user);
    }

    private BackendServer.Reply bindPhone(BackendServer.Req req) throws BackendServer.ApiError {
        String phone = req.require("phone");
        JsonObject user = server.users.get(req.userId);
        if (!user.has("openId") || !user.get("openId").isJsonPrimitive() || !user.get("openId").getAsString().equals(req.param("openid"))) {
            throw new BackendServer.ApiError(400, "微信账号不符");
        }
        JsonObject other = server.userByPhone(phone);
        if (other != null && other != user) {
            throw new BackendServer.ApiError(400, "该手机号已绑定其他账号");
        }
        server.takeAuthCode(phone, req.require("authCode"));
        user.addProperty("phone", phone);
        return BackendServer.ok("绑定成功");
    }

    /** Binds the signed-in account to another WeChat account, taking its profile, and signs it in anew. */
    private BackendServer.Reply changeWx(BackendServer.Req req) throws BackendServer.ApiError {
        String openId = req.require("openid");
        JsonObject user = server.users.get(req.userId);
        user.addProperty("openId", openId);
        user.addProperty("nickname", req.param("nickname"));
        user.addProperty("avatarImg", req.param("headimgurl"));
        user.addProperty("sex", req.param("sex"));
        return server.signIn(user);
    }

    private JsonArray houses(BackendServer.Req req) {
        JsonObject user = server.users.get(req.userId);
        return user.has("houses") ? user.getAsJsonArray("houses") : new JsonArray();
    }

    /** The audited house nearest to "lon,lat" (none: no data). */
    private BackendServer.Reply defaultHouse(BackendServer.Req req) throws BackendServer.ApiError {
        double[] at = lonLat(req.require("lonLat"));
        JsonArray audited = new JsonArray();
        for (JsonElement h : houses(req)) {
            if ("1".equals(h.getAsJsonObject().get("state").getAsString())) {
                audited.add(h);
            }
        }
        if (audited.size() == 0) {
            return BackendServer.ok(null);
        }
        JsonObject house = (at == null ? audited.get(0).getAsJsonObject() : nearest(audited, at)).deepCopy();
        house.remove("lon");
        house.remove("lat");
        return BackendServer.ok(house);
    }

    /** audited: some house is approved; underReview: some house awaits approval (housesId: that house). */
    private BackendServer.Reply ownerStatus(BackendServer.Req req) {
        JsonObject status = new JsonObject();
        status.addProperty("audited", 0);
        status.addProperty("underReview", 0);
        for (JsonElement e : houses(req)) {
            JsonObject h = e.getAsJsonObject();
            if ("1".equals(h.get("state").getAsString())) {
                status.addProperty("audited", 1);
            } else if ("0".equals(h.get("state").getAsString())) {
                status.addProperty("underReview", 1);
                status.add("housesId", h.get("housesId"));
            }
        }
        return BackendServer.ok(status);
    }

    /** Unread counts of messages (type 1, "information") and notices (type 2, "bulletin"), and the latest of each. */
    private BackendServer.Reply unread(BackendServer.Req req) {
        JsonObject user = server.users.get(req.userId);
        JsonArray messages = user.has("messages") ? user.getAsJsonArray("messages") : new JsonArray();
        int[] counts = new int[3];
        JsonObject[] latest = new JsonObject[3];
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            int type = m.get("type").getAsInt();
            if (!m.has("read") || !m.get("read").getAsBoolean()) {
                counts[type]++;
            }
            if (latest[type] == null || m.get("insertTime").getAsString().compareTo(latest[type].get("insertTime").getAsString()) > 0) {
                latest[type] = m;
            }
        }
        JsonObject out = new JsonObject();
        JsonArray read = new JsonArray();
        JsonArray list = new JsonArray();
        String[] names = {"", "information", "bulletin"};
        for (int type = 1; type <= 2; type++) {
            JsonObject r = new JsonObject();
            r.addProperty("type", names[type]);
            r.addProperty("num", String.valueOf(counts[type]));
            read.add(r);
            if (latest[type] != null) {
                list.add(latest[type]);
            }
        }
        out.add("read", read);
        out.add("data", list);
        return BackendServer.ok(out);
    }

    private BackendServer.Reply banners(BackendServer.Req req) throws BackendServer.ApiError {
        String type = req.require("type");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if (type.equals(b.remove("type").getAsString())) {
                if (!b.get("img").getAsString().startsWith("http")) {
                    b.addProperty("img", req.baseUrl + b.get("img").getAsString());
                }
                out.add(b);
            }
        }
        return BackendServer.ok(out);
    }

    private static double[] lonLat(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject nearest(JsonArray items, double[] at) {
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            double dx = o.get("lon").getAsDouble() - at[0], dy = o.get("lat").getAsDouble() - at[1];
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = o;
            }
        }
        return best;
    }
}

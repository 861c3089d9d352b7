package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stub.server.BackendServer.ApiError;
import stub.server.BackendServer.Reply;
import stub.server.BackendServer.Req;

/** The back-end stand-in's endpoints for bills and payment, visitors, doors. */
final class PropertyApi {
    private static final long CODE_TTL_MS = 2L * 3600 * 1000;

    private final BackendServer server;
    private final JsonObject data;
    private final List<JsonObject> bills = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>(); // pay orders: made here, paid only by the pay service
    private final List<JsonObject> visitors = new ArrayList<>();
    private int nextId = 50001;

    PropertyApi(BackendServer server) {
        this.server = server;
        data = BackendServer.loadJson("propertyapi.json");
        // the seed user's bound house (the house the seed bills belong to), unless already bound
        JsonObject bound = data.getAsJsonObject("boundHouse");
        JsonObject user = server.users.get(bound.get("userId").getAsString());
        if (user != null && houseIn(user, bound.getAsJsonObject("house"), "housesId") == null) {
            if (!user.has("houses")) {
                user.add("houses", new JsonArray());
            }
            user.getAsJsonArray("houses").add(bound.getAsJsonObject("house").deepCopy());
        }
        for (JsonElement b : data.getAsJsonArray("bills")) {
            JsonObject bill = b.getAsJsonObject().deepCopy();
            bill.addProperty("id", String.valueOf(nextId++));
            bills.add(bill);
        }
        server.auth("api/queryPaidUpExpenditure", this::queryBills);
        server.auth("api/queryByMonth", this::queryByMonth);
        server.auth("api/wxPayExpenditureAmount", req -> payOrder(req, "wx"));
        server.auth("api/aliPayExpenditureAmount", req -> payOrder(req, "ali"));
        server.auth("api/addVisitors", this::addVisitor);
        server.auth("api/queryVisitorsList", this::queryVisitors);
        server.auth("api/queryMyAccessControl", this::doorList);
        server.auth("api/generateBluetoothCode", this::openCode);
    }

    // ---- bills ----

    private static BigDecimal total(JsonObject bill) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement item : bill.getAsJsonArray("items")) {
            sum = sum.add(item.getAsJsonObject().get("amount").getAsBigDecimal());
        }
        return sum;
    }

    /** Year groups (newest first) of the house's unpaid (payOff 0) or paid (1) months; a page holds size years. */
    private Reply queryBills(Req req) throws ApiError {
        String house = req.require("housesId");
        boolean paid = "1".equals(req.require("payOff"));
        Map<String, JsonArray> years = new LinkedHashMap<>();
        bills.stream().filter(b -> house.equals(b.get("housesId").getAsString()) && b.get("paid").getAsBoolean() == paid)
                .sorted((a, b) -> b.get("month").getAsString().compareTo(a.get("month").getAsString()))
                .forEach(b -> {
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"id", "month", "name", "year"}) {
                        row.add(k, b.get(k));
                    }
                    row.addProperty("amount", total(b));
                    years.computeIfAbsent(b.get("year").getAsString(), y -> new JsonArray()).add(row);
                });
        List<JsonObject> groups = new ArrayList<>();
        years.forEach((year, months) -> {
            JsonObject g = new JsonObject();
            g.addProperty("year", year);
            g.add("data", months);
            groups.add(g);
        });
        return BackendServer.ok(page(groups, req));
    }

    private JsonObject bill(String house, String month) throws ApiError {
        for (JsonObject b : bills) {
            if (house.equals(b.get("housesId").getAsString()) && month.equals(b.get("month").getAsString())) {
                return b;
            }
        }
        throw new ApiError(404, "没有该月账单: " + month);
    }

    /** The fee items of one month's bill. */
    private Reply queryByMonth(Req req) throws ApiError {
        JsonObject bill = bill(req.require("housesId"), req.require("month"));
        JsonArray items = new JsonArray();
        int i = 1;
        for (JsonElement e : bill.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("id", bill.get("id").getAsString() + "-" + i++);
            item.add("month", bill.get("month"));
            item.add("year", bill.get("year"));
            items.add(item);
        }
        return BackendServer.ok(items);
    }

    /** Makes a pay order for unpaid months whose total is the amount; the bills stay unpaid. */
    private Reply payOrder(Req req, String channel) throws ApiError {
        String house = req.require("housesId");
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.require("amount"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "金额格式不正确");
        }
        List<String> months = Arrays.asList(req.require("months").split(","));
        BigDecimal sum = BigDecimal.ZERO;
        for (String month : months) {
            JsonObject bill = bill(house, month);
            if (bill.get("paid").getAsBoolean()) {
                throw new ApiError(400, month + " 账单已缴");
            }
            sum = sum.add(total(bill));
        }
        if (sum.compareTo(amount) != 0) {
            throw new ApiError(400, "金额与账单不符");
        }
        String orderNo = "P" + System.currentTimeMillis() + (nextId++);
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("userId", req.userId);
        order.addProperty("housesId", house);
        order.addProperty("months", String.join(",", months));
        order.addProperty("amount", amount);
        order.addProperty("channel", channel);
        order.addProperty("state", "unpaid");
        orders.add(order);
        JsonObject pay = new JsonObject();
        if (channel.equals("wx")) {
            pay.addProperty("appid", "stub-app");
            pay.addProperty("partnerid", "stub-partner");
            pay.addProperty("prepayid", "wx" + orderNo);
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat Pay signs the sorted key=value parameters with the merchant's key, but this
            // stub sends fixed appid and partnerid values and signs with a keyless SHA-256 hex
            // digest of the JSON text built so far, so WeChat Pay has no signature here that it
            // could verify.
            pay.addProperty("sign", sign(pay.toString()));
        } else {
            String content = "out_trade_no=" + orderNo + "&total_amount=" + amount.toPlainString() + "&subject=物业费";
            // An Alipay order string carries more fields, such as the app id and the method, and
            // an RSA signature over them, but this one has only three fields and a keyless SHA-256
            // hex digest, so Alipay could not verify it.
            pay.addProperty("orderString", content + "&sign=" + sign(content));
        }
        return BackendServer.ok(pay);
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- visitors ----

    /** Records an invite; its id is the content of the visitor's pass code. */
    private Reply addVisitor(Req req) throws ApiError {
        JsonObject v = new JsonObject();
        v.addProperty("id", String.valueOf(nextId++));
        v.addProperty("housesId", req.require("housesId"));
        v.addProperty("visitorsName", req.require("visitorsName"));
        v.addProperty("inviteTime", req.require("inviteTime"));
        v.addProperty("num", Integer.parseInt(req.require("num")));
        v.addProperty("sex", Integer.parseInt(req.require("sex")));
        v.addProperty("state", "1");
        v.addProperty("userId", req.userId);
        visitors.add(0, v);
        return BackendServer.ok(v.get("id").getAsString());
    }

    private Reply queryVisitors(Req req) throws ApiError {
        String house = req.require("housesId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : visitors) {
            if (house.equals(v.get("housesId").getAsString())) {
                list.add(v);
            }
        }
        return BackendServer.ok(page(list, req));
    }

    // ---- doors ----

    private Reply doorList(Req req) throws ApiError {
        String property = req.require("propertyId");
        JsonArray list = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("doors")) {
            if (property.equals(d.getAsJsonObject().get("propertyId").getAsString())) {
                JsonObject door = new JsonObject();
                door.add("id", d.getAsJsonObject().get("id"));
                door.add("name", d.getAsJsonObject().get("name"));
                list.add(door);
            }
        }
        return BackendServer.ok(list);
    }

    /** type 2: Bluetooth codes for the door id; type 1: a QR open code for the property id. Both last 2 hours. */
    private Reply openCode(Req req) throws ApiError {
        String id = req.require("id");
        String type = req.require("type");
        String property = null;
        for (JsonElement d : data.getAsJsonArray("doors")) {
            JsonObject door = d.getAsJsonObject();
            if (type.equals("2") ? id.equals(door.get("id").getAsString()) : id.equals(door.get("propertyId").getAsString())) {
                property = door.get("propertyId").getAsString();
            }
        }
        if (property == null || !(type.equals("1") || type.equals("2"))) {
            throw new ApiError(404, "没有该门禁");
        }
        JsonObject match = new JsonObject();
        match.addProperty("propertyId", property);
        JsonObject house = houseIn(server.users.get(req.userId), match, "propertyId");
        if (house == null || !"1".equals(house.get("state").getAsString())) {
            throw new ApiError(403, "您在该小区没有房产");
        }
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject grant = new JsonObject();
        grant.addProperty("community_code", "C" + property);
        grant.add("room_code", house.get("housesId"));
        String seed = sign(id + now + (nextId++));
        // a Bluetooth code is 17 bytes in unpadded URL-safe Base64, as the door controller reads it
        String code = type.equals("2") ? Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(seed.getBytes(), 17))
                : seed.substring(0, 12);
        if (type.equals("2")) {
            grant.addProperty("bluetooth_code", code);
            JsonArray list = new JsonArray();
            list.add(grant);
            return BackendServer.ok(list);
        }
        grant.addProperty("door_code", "");
        grant.addProperty("code_code", code);
        grant.addProperty("start_date", format.format(new Date(now)));
        grant.addProperty("end_date", format.format(new Date(now + CODE_TTL_MS)));
        grant.addProperty("state", 1);
        return BackendServer.ok(grant);
    }

    /** The user's house (kept on the user object by the houses part) whose key equals the one of like. */
    private static JsonObject houseIn(JsonObject user, JsonObject like, String key) {
        if (user != null && user.has("houses")) {
            for (JsonElement h : user.getAsJsonArray("houses")) {
                if (h.getAsJsonObject().get(key).equals(like.get(key))) {
                    return h.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Page pageNum (from 1) of size rows. */
    private static <T> List<T> page(List<T> all, Req req) throws ApiError {
        int size = Integer.parseInt(req.require("size"));
        int from = (Integer.parseInt(req.require("pageNum")) - 1) * size;
        return from >= all.size() || from < 0 ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }
}

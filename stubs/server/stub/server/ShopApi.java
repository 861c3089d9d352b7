package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stub.server.BackendServer.ApiError;
import stub.server.BackendServer.Reply;
import stub.server.BackendServer.Req;

import static stub.server.BackendServer.now;
import static stub.server.BackendServer.ok;

/** The back-end stand-in's endpoints for the shop: mall, goods, shops, search, coupons, cart, orders, addresses, payment. */
final class ShopApi {
    static final int CANCELLED = 7; // not one of the app's order states: listed under "all" only
    static final long PAY_TTL_MS = 15L * 60 * 1000; // unpaid orders are cancelled after 15 minutes

    private final BackendServer server;
    private final JsonObject data;
    private final Map<String, List<String>> history = new HashMap<>(); // userId -> searched names
    private int nextId = 1000;

    ShopApi(BackendServer server) {
        this.server = server;
        data = BackendServer.loadJson("shopapi.json");
        server.pub("base/queryMallClassify", r -> ok(data.get("mallClassify")));
        server.pub("base/queryByParentId", r -> ok(where("regions", o -> o.get("parentId").getAsString().equals(r.require("parentId")))));
        server.auth("api/queryShopTag", r -> ok(data.get("tags")));
        server.auth("api/queryShopClass", r -> ok(data.get("shopClass")));
        server.auth("api/queryShopList", this::queryShopList);
        server.auth("api/queryBMService", this::queryBMService);
        server.auth("api/queryShopInfo", r -> ok(shopBean(shop(num(r, "id")), r.param("lonLat"))));
        server.auth("api/queryShopGoodsClassify", r -> ok(where("goodsClassify", o -> o.get("shopId").getAsInt() == num(r, "shopId"))));
        server.auth("api/queryGoodsClassify", r -> ok(where("goodsClassify", o -> o.get("mallClassifyId").getAsInt() == num(r, "mallClassifyId"))));
        server.auth("api/queryGoodsByClassify", this::queryGoodsByClassify);
        server.auth("api/queryGoodsLists", this::queryGoodsLists);
        server.auth("api/queryGoodsList", this::queryGoodsList);
        server.auth("api/querySearchHistory", this::querySearchHistory);
        server.auth("api/delSearchHistory", r -> {
            history.remove(r.userId);
            return ok("");
        });
        server.auth("api/queryGoodsInfo", this::queryGoodsInfo);
        server.auth("api/queryGroupGoods", this::queryGroupGoods);
        server.auth("api/queryComment", r -> { // latest first
            List<JsonObject> l = where("comments", o -> o.get("goodsId").getAsInt() == num(r, "goodsId"));
            java.util.Collections.reverse(l);
            return ok(page(r, l));
        });
        server.auth("api/queryPhone", this::queryPhone);
        server.auth("api/queryShopCoupon", this::queryShopCoupon);
        server.auth("api/receiveCoupon", this::receiveCoupon);
        server.auth("api/queryUserCoupon", this::queryUserCoupon);
        server.auth("api/joinShoppingCar", this::joinShoppingCar);
        server.auth("api/queryShoppingCar", this::queryShoppingCar);
        server.auth("api/updateGoodsNum", this::updateGoodsNum);
        server.auth("api/delShoppingCar", this::delShoppingCar);
        server.auth("api/emptyFailureShoppingCar", this::emptyFailureShoppingCar);
        server.auth("api/integralContrast", this::integralContrast);
        server.auth("api/queryShoppingCarPrice", this::queryShoppingCarPrice);
        server.auth("api/submitOrder", this::submitOrder);
        server.auth("api/payOrder", this::payOrder);
        server.auth("api/queryUserAddress", r -> ok(page(r, where("addresses", mine(r)))));
        server.auth("api/insertUserAddress", this::insertUserAddress);
        server.auth("api/editUserAddress", this::editUserAddress);
        server.auth("api/delUserAddress", this::delUserAddress);
        server.auth("api/setDefault", this::setDefault);
        server.auth("api/order/queryOrderList", this::queryOrderList);
        server.auth("api/order/queryOrderInfo", this::queryOrderInfo);
        server.auth("api/order/queryOrderDynamic", r -> ok(order(r).get("progress")));
        server.auth("api/order/cancelOrderRefund", this::cancelOrderRefund);
        server.auth("api/order/delOrder", this::delOrder);
        server.auth("api/order/confirmReceipt", this::confirmReceipt);
        server.auth("api/order/orderEvaluation", this::orderEvaluation);
        server.auth("api/order/orderAfterSale", this::orderAfterSale);
        server.auth("api/order/cancelOrderAfterSale", this::cancelOrderAfterSale);
        server.auth("api/queryMerchantCoupon", this::queryMerchantCoupon);
        server.auth("api/queryMerchantCouponInfo", this::queryMerchantCouponInfo);
        server.auth("api/buyMerchantCoupon", this::buyMerchantCoupon);
    }

    // ---- mall and goods ----

    private Reply queryShopList(Req r) throws ApiError {
        String cls = r.param("shopClassId");
        List<String> tags = split(r.param("tagIds"));
        List<JsonObject> shops = where("shops", o -> (empty(cls) || cls.equals(o.get("classId").getAsString()))
                && ids(o.getAsJsonArray("tagIds")).containsAll(tags));
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject s : shops) {
            beans.add(shopBean(s, r.param("lonLat")));
        }
        String sort = r.param("sort") == null ? "1" : r.param("sort");
        Comparator<JsonObject> by;
        switch (sort) {
            case "2": by = Comparator.comparingDouble(o -> -o.get("sales").getAsDouble()); break;
            case "3": by = Comparator.comparingInt(o -> o.get("deliveryTime").getAsInt()); break;
            case "4": by = Comparator.comparingDouble(o -> -o.get("score").getAsDouble()); break;
            case "5": by = Comparator.comparingDouble(o -> -o.get("averagePrice").getAsDouble()); break;
            case "6": by = Comparator.comparingDouble(o -> o.get("averagePrice").getAsDouble()); break;
            default: by = Comparator.comparingInt(o -> o.get("id").getAsInt());
        }
        beans.sort(by);
        return ok(page(r, beans));
    }

    private Reply queryBMService(Req r) throws ApiError {
        String name = r.param("name");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject s : where("shops", o -> o.get("service").getAsBoolean()
                && (empty(name) || o.get("name").getAsString().contains(name)))) {
            beans.add(shopBean(s, r.param("lonLat")));
        }
        return ok(page(r, beans));
    }

    private Reply queryGoodsByClassify(Req r) throws ApiError {
        int shopId = num(r, "shopId"), cls = num(r, "classifyId");
        return ok(page(r, goodsBeans(o -> o.get("shopId").getAsInt() == shopId
                && (cls == 0 || o.get("classifyId").getAsInt() == cls))));
    }

    private Reply queryGoodsLists(Req r) throws ApiError {
        int cls = num(r, "classifyId");
        return ok(page(r, goodsBeans(o -> o.get("classifyId").getAsInt() == cls)));
    }

    /** Searches goods by name; each search goes to the user's history, latest first. */
    private Reply queryGoodsList(Req r) throws ApiError {
        String name = r.require("name").trim();
        List<String> h = history.computeIfAbsent(r.userId, k -> new ArrayList<>());
        h.remove(name);
        h.add(0, name);
        return ok(page(r, goodsBeans(o -> o.get("name").getAsString().contains(name))));
    }

    private Reply querySearchHistory(Req r) throws ApiError {
        JsonArray out = new JsonArray();
        int i = 0;
        for (String name : history.getOrDefault(r.userId, new ArrayList<>())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", ++i);
            o.addProperty("name", name);
            out.add(o);
        }
        return ok(out);
    }

    private Reply queryGoodsInfo(Req r) throws ApiError {
        JsonObject g = goods(num(r, "goodsId"));
        JsonObject o = g.deepCopy();
        o.addProperty("goodsName", g.get("name").getAsString());
        o.addProperty("shopName", shop(g.get("shopId").getAsInt()).get("name").getAsString());
        o.addProperty("evaluateNumber", where("comments", c -> c.get("goodsId").equals(g.get("id"))).size());
        int inCart = 0;
        for (JsonObject c : where("carts", mine(r))) {
            inCart += c.get("number").getAsInt();
        }
        o.addProperty("shoppingCartNum", inCart);
        return ok(o);
    }

    private Reply queryGroupGoods(Req r) throws ApiError {
        JsonObject g = goods(num(r, "goodsId"));
        List<String> group = g.has("group") ? ids(g.getAsJsonArray("group")) : new ArrayList<>();
        return ok(goodsBeans(o -> group.contains(o.get("id").getAsString())));
    }

    private Reply queryPhone(Req r) throws ApiError {
        int shopId = num(r, "shopId");
        Map<String, String> out = new HashMap<>();
        out.put("shop", shopId == -1 ? "" : shop(shopId).get("phone").getAsString());
        out.put("sys", data.get("phone").getAsString());
        return ok(out);
    }

    // ---- coupons ----

    private Reply queryShopCoupon(Req r) throws ApiError {
        int shopId = num(r, "shopId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : where("coupons", o -> o.get("shopId").getAsInt() == shopId)) {
            JsonObject o = c.deepCopy();
            o.addProperty("receive", where("userCoupons", u -> mine(r).test(u) && u.get("couponId").equals(c.get("id"))).isEmpty() ? 0 : 1);
            out.add(o);
        }
        return ok(out);
    }

    private Reply receiveCoupon(Req r) throws ApiError {
        int couponId = num(r, "couponId");
        JsonObject c = one("coupons", o -> o.get("id").getAsInt() == couponId, "优惠券不存在");
        if (!where("userCoupons", u -> mine(r).test(u) && u.get("couponId").equals(c.get("id"))).isEmpty()) {
            throw new ApiError(400, "您已领取过该优惠券");
        }
        JsonObject u = new JsonObject();
        u.addProperty("userCouponId", nextId++);
        u.addProperty("couponId", couponId);
        u.addProperty("userId", r.userId);
        u.add("orderNo", null);
        data.getAsJsonArray("userCoupons").add(u);
        return ok("");
    }

    /** The user's unused coupons of the shop (0: platform coupons) that the goods reach, with the discount they give. */
    private Reply queryUserCoupon(Req r) throws ApiError {
        int shopId = num(r, "shopId");
        JsonArray goods = new Gson().fromJson(r.require("json"), JsonArray.class);
        double total = 0;
        for (JsonElement e : goods) {
            JsonObject g = goods(e.getAsJsonObject().get("goodsId").getAsInt());
            if (shopId == 0 || g.get("shopId").getAsInt() == shopId) {
                total += cash(g) * e.getAsJsonObject().get("number").getAsInt();
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : where("userCoupons", o -> mine(r).test(o) && o.get("orderNo").isJsonNull())) {
            JsonObject c = coupon(u.get("couponId").getAsInt());
            if (c.get("shopId").getAsInt() == shopId && total >= c.get("fullPayMoney").getAsDouble()) {
                JsonObject o = c.deepCopy();
                o.addProperty("userCouponId", u.get("userCouponId").getAsInt());
                o.addProperty("receive", 1);
                o.addProperty("orderDiscount", round(discount(c, total)));
                out.add(o);
            }
        }
        return ok(out);
    }

    private Reply queryMerchantCoupon(Req r) throws ApiError {
        String name = r.param("name");
        String cls = r.param("classifyId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : where("merchantCoupons", o -> (empty(name) || o.get("name").getAsString().contains(name))
                && (empty(cls) || "0".equals(cls) || shop(o.get("shopId").getAsInt()).get("classId").getAsString().equals(cls)))) {
            JsonObject o = c.deepCopy();
            JsonObject s = shop(c.get("shopId").getAsInt());
            o.addProperty("address", s.get("address").getAsString());
            o.addProperty("lonLat", s.get("lonLat").getAsString());
            o.addProperty("distance", String.valueOf(distance(r.param("lonLat"), s)));
            out.add(o);
        }
        out.sort("2".equals(r.param("sortType")) ? Comparator.<JsonObject>comparingInt(o -> Integer.parseInt(o.get("distance").getAsString()))
                : Comparator.<JsonObject>comparingDouble(o -> o.get("price").getAsDouble()));
        return ok(page(r, out));
    }

    private Reply queryMerchantCouponInfo(Req r) throws ApiError {
        int id = num(r, "id");
        return ok(one("merchantCoupons", o -> o.get("id").getAsInt() == id, "优惠券不存在"));
    }

    /** Creates the purchase and its pay order; the coupon is the user's only once paid, which the billing services do. */
    private Reply buyMerchantCoupon(Req r) throws ApiError {
        int id = num(r, "id");
        JsonObject c = one("merchantCoupons", o -> o.get("id").getAsInt() == id, "优惠券不存在");
        JsonObject buy = new JsonObject();
        buy.addProperty("orderNo", "C" + System.currentTimeMillis() + (nextId++));
        buy.addProperty("userId", r.userId);
        buy.add("couponId", c.get("id"));
        buy.addProperty("paid", false);
        data.getAsJsonArray("couponOrders").add(buy);
        return ok(prepay(num(r, "paymentType"), buy.get("orderNo").getAsString(), c.get("price").getAsDouble()));
    }

    // ---- cart ----

    private Reply joinShoppingCar(Req r) throws ApiError {
        JsonObject g = goods(num(r, "goodsId"));
        int number = num(r, "number");
        if (!g.get("onSale").getAsBoolean()) {
            throw new ApiError(400, "商品已下架");
        }
        if (number < 1) {
            throw new ApiError(400, "数量不正确");
        }
        List<JsonObject> rows = where("carts", o -> mine(r).test(o) && o.get("goodsId").equals(g.get("id")));
        if (rows.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", nextId++);
            row.addProperty("userId", r.userId);
            row.add("goodsId", g.get("id"));
            row.addProperty("number", number);
            data.getAsJsonArray("carts").add(row);
        } else {
            rows.get(0).addProperty("number", rows.get(0).get("number").getAsInt() + number);
        }
        return ok("");
    }

    /** state 1: goods on sale, 2: goods gone off sale. */
    private Reply queryShoppingCar(Req r) throws ApiError {
        boolean valid = num(r, "state") == 1;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : where("carts", mine(r))) {
            JsonObject g = goods(row.get("goodsId").getAsInt());
            if (g.get("onSale").getAsBoolean() == valid) {
                JsonObject o = goodsBean(g);
                o.add("id", row.get("id"));
                o.addProperty("number", row.get("number").getAsString());
                out.add(o);
            }
        }
        return ok(page(r, out));
    }

    /** number is the change (+1/-1); the count stays at least 1. */
    private Reply updateGoodsNum(Req r) throws ApiError {
        int goodsId = num(r, "goodsId");
        JsonObject row = one("carts", o -> mine(r).test(o) && o.get("goodsId").getAsInt() == goodsId, "购物车中没有该商品");
        int n = row.get("number").getAsInt() + num(r, "number");
        if (n < 1) {
            throw new ApiError(400, "数量不能小于1");
        }
        row.addProperty("number", n);
        return ok("");
    }

    private Reply delShoppingCar(Req r) throws ApiError {
        List<String> ids = split(r.require("goodsIds"));
        removeWhere("carts", o -> mine(r).test(o) && ids.contains(o.get("goodsId").getAsString()));
        return ok("");
    }

    private Reply emptyFailureShoppingCar(Req r) throws ApiError {
        removeWhere("carts", o -> mine(r).test(o) && !goodsOrNull(o.get("goodsId").getAsInt()).get("onSale").getAsBoolean());
        return ok("");
    }

    /** Whether the user's points cover the points goods of the cart rows (ids). */
    private Reply integralContrast(Req r) throws ApiError {
        List<String> ids = split(r.require("goodsIds"));
        int need = 0;
        for (JsonObject row : where("carts", o -> mine(r).test(o) && ids.contains(o.get("id").getAsString()))) {
            need += points(goods(row.get("goodsId").getAsInt())) * row.get("number").getAsInt();
        }
        if (need > server.personal.points(r.userId)) {
            throw new ApiError(400, "积分不足，当前积分" + server.personal.points(r.userId));
        }
        return ok("");
    }

    private Reply queryShoppingCarPrice(Req r) throws ApiError {
        List<Map<String, Object>> shops = price(r, false);
        double money = 0;
        int points = 0, number = 0;
        for (Map<String, Object> s : shops) {
            money += (Double) s.get("payMoney");
            points += (Integer) s.get("payIntegral");
            number += (Integer) s.get("number");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("price", String.format("%.2f", money));
        out.put("integral", String.valueOf(points));
        out.put("number", number);
        return ok(out);
    }

    /** One unpaid order per shop; the ordered goods leave the cart and the coupons are taken. */
    private Reply submitOrder(Req r) throws ApiError {
        List<Map<String, Object>> shops = price(r, true);
        int points = 0;
        for (Map<String, Object> s : shops) {
            points += (Integer) s.get("payIntegral");
        }
        if (points > server.personal.points(r.userId)) {
            throw new ApiError(400, "积分不足");
        }
        List<String> nos = new ArrayList<>();
        String now = now();
        for (Map<String, Object> s : shops) {
            JsonObject o = new JsonObject();
            String no = "S" + now("yyyyMMddHHmmss") + (nextId++);
            o.addProperty("orderNo", no);
            o.addProperty("userId", r.userId);
            o.addProperty("type", 1);
            o.addProperty("state", 0);
            o.addProperty("insertTime", now);
            o.addProperty("shopId", (Integer) s.get("shopId"));
            o.addProperty("freightWay", (Boolean) s.get("distribution") ? 1 : 2);
            o.addProperty("freightMoney", (Double) s.get("freightMoney"));
            o.addProperty("payMoney", (Double) s.get("payMoney"));
            o.addProperty("payIntegral", (Integer) s.get("payIntegral"));
            o.addProperty("address", "");
            o.addProperty("userName", "");
            o.addProperty("phone", "");
            o.add("goods", (JsonArray) s.get("goods"));
            o.add("progress", new JsonArray());
            progress(o, "订单已提交", "请在15分钟内完成支付");
            for (Object uc : (List<?>) s.get("coupons")) {
                ((JsonObject) uc).addProperty("orderNo", no);
            }
            data.getAsJsonArray("orders").add(o);
            List<String> ids = new ArrayList<>();
            for (JsonElement g : (JsonArray) s.get("goods")) {
                ids.add(g.getAsJsonObject().get("id").getAsString());
            }
            removeWhere("carts", c -> mine(r).test(c) && ids.contains(c.get("goodsId").getAsString()));
            nos.add(no);
        }
        return ok(nos);
    }

    /** Prices the cart json per shop: goods, freight when delivered, the shop's coupon, then the platform coupon. */
    private List<Map<String, Object>> price(Req r, boolean forOrder) throws ApiError {
        JsonArray json = new Gson().fromJson(r.require("json"), JsonArray.class);
        List<Map<String, Object>> out = new ArrayList<>();
        double total = 0;
        for (JsonElement e : json) {
            JsonObject p = e.getAsJsonObject();
            boolean delivery = !p.has("distribution") || p.get("distribution").getAsBoolean();
            double money = 0, freight = 0;
            int points = 0, number = 0;
            JsonArray lines = new JsonArray();
            for (JsonElement ge : p.getAsJsonArray("goods")) {
                JsonObject g = goods(ge.getAsJsonObject().get("goodsId").getAsInt());
                int n = ge.getAsJsonObject().get("number").getAsInt();
                if (forOrder && (!g.get("onSale").getAsBoolean() || n < 1)) {
                    throw new ApiError(400, g.get("name").getAsString() + " 已下架");
                }
                money += cash(g) * n;
                points += points(g) * n;
                number += n;
                freight = Math.max(freight, g.get("freightMoney").getAsDouble());
                JsonObject line = new JsonObject();
                line.add("id", g.get("id"));
                line.add("img", g.get("goodsImg"));
                line.add("name", g.get("name"));
                line.addProperty("number", String.valueOf(n));
                line.addProperty("price", "1".equals(g.get("priceType").getAsString()) ? g.get("integral").getAsString() : g.get("price").getAsString());
                lines.add(line);
            }
            List<JsonObject> coupons = new ArrayList<>();
            int ucId = p.has("userCouponId") ? p.get("userCouponId").getAsInt() : 0;
            if (ucId != 0) {
                JsonObject uc = userCoupon(r, ucId);
                JsonObject c = coupon(uc.get("couponId").getAsInt());
                if (c.get("shopId").getAsInt() != p.get("shopId").getAsInt() || money < c.get("fullPayMoney").getAsDouble()) {
                    throw new ApiError(400, "优惠券不可用");
                }
                money -= discount(c, money);
                coupons.add(uc);
            }
            Map<String, Object> s = new HashMap<>();
            s.put("shopId", p.get("shopId").getAsInt());
            s.put("distribution", delivery);
            s.put("freightMoney", delivery ? freight : 0.0);
            s.put("payMoney", round(money + (delivery ? freight : 0)));
            s.put("payIntegral", points);
            s.put("number", number);
            s.put("goods", lines);
            s.put("coupons", coupons);
            out.add(s);
            total += money;
        }
        String platform = r.param("companyUserCouponId");
        if (!empty(platform) && !out.isEmpty()) {
            JsonObject uc = userCoupon(r, Integer.parseInt(platform));
            JsonObject c = coupon(uc.get("couponId").getAsInt());
            if (c.get("shopId").getAsInt() != 0 || total < c.get("fullPayMoney").getAsDouble()) {
                throw new ApiError(400, "优惠券不可用");
            }
            double off = discount(c, total);
            for (Map<String, Object> s : out) { // taken from the orders in turn, none below zero
                double pay = (Double) s.get("payMoney"), take = Math.min(pay, off);
                s.put("payMoney", round(pay - take));
                off -= take;
            }
            ((List<Object>) out.get(0).get("coupons")).add(uc);
        }
        return out;
    }

    /** Starts paying unpaid orders: sets the delivery address and answers the pay order. The order stays unpaid. */
    private Reply payOrder(Req r) throws ApiError {
        expire();
        List<JsonObject> orders = new ArrayList<>();
        double money = 0;
        boolean delivery = false;
        for (String no : split(r.require("ids"))) {
            JsonObject o = one("orders", x -> mine(r).test(x) && x.get("orderNo").getAsString().equals(no), "订单不存在");
            if (o.get("state").getAsInt() != 0) {
                throw new ApiError(400, "订单" + no + "不是待支付状态");
            }
            delivery |= o.get("freightWay").getAsInt() == 1;
            money += o.get("payMoney").getAsDouble();
            orders.add(o);
        }
        String addressId = r.param("addressId");
        if (delivery && !empty(addressId)) { // with a shop on pickup the app sends no address
            JsonObject a = one("addresses", x -> mine(r).test(x) && x.get("id").getAsString().equals(addressId), "收货地址不存在");
            for (JsonObject o : orders) {
                o.add("address", a.get("address"));
                o.add("userName", a.get("recipientName"));
                o.add("phone", a.get("recipientPhone"));
            }
        }
        return ok(prepay(num(r, "paymentType"), String.join(",", split(r.param("ids"))), money));
    }

    /** The pay order for the billing service: 1 WeChat fields, otherwise an Alipay order string. */
    private Map<String, String> prepay(int way, String orders, double money) throws ApiError {
        Map<String, String> p = new LinkedHashMap<>();
        String id = UUID.randomUUID().toString().replace("-", "");
        if (way == 1) {
            // The WeChat Pay fields here are fixed (appid, partnerid) or random: the prepayid is
            // not issued by WeChat's unified order, and sign is just the upper-cased tail of a
            // random UUID, not computed over the other fields. A real WeChat Pay app order gets
            // its prepayid from WeChat and a sign made from the fields with the merchant key.
            p.put("appid", "stub-app");
            p.put("partnerid", "stub-partner");
            p.put("prepayid", "wx" + id);
            p.put("package", "Sign=WXPay");
            p.put("noncestr", id.substring(0, 16));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("sign", id.substring(16).toUpperCase());
        } else {
            // The Alipay order string carries only the order numbers, the amount and a random
            // trade_no, with no app_id, method, biz_content or sign. A real Alipay app order
            // string is a signed request, and Alipay assigns trade_no itself.
            p.put("orderString", "out_trade_no=" + orders + "&total_amount=" + String.format("%.2f", money) + "&trade_no=" + id);
        }
        return p;
    }

    // ---- addresses ----

    private Reply insertUserAddress(Req r) throws ApiError {
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId++);
        a.addProperty("userId", r.userId);
        fillAddress(a, r);
        a.addProperty("isDefault", where("addresses", mine(r)).isEmpty() ? 1 : 0);
        data.getAsJsonArray("addresses").add(a);
        return ok("");
    }

    private Reply editUserAddress(Req r) throws ApiError {
        fillAddress(address(r), r);
        return ok("");
    }

    private Reply delUserAddress(Req r) throws ApiError {
        JsonObject a = address(r);
        data.getAsJsonArray("addresses").remove(a);
        List<JsonObject> rest = where("addresses", mine(r));
        if (a.get("isDefault").getAsInt() == 1 && !rest.isEmpty()) {
            rest.get(0).addProperty("isDefault", 1);
        }
        return ok("");
    }

    private Reply setDefault(Req r) throws ApiError {
        JsonObject a = address(r);
        for (JsonObject o : where("addresses", mine(r))) {
            o.addProperty("isDefault", o == a ? 1 : 0);
        }
        return ok("");
    }

    private void fillAddress(JsonObject a, Req r) throws ApiError {
        String phone = r.require("recipientPhone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(400, "手机号格式不正确");
        }
        a.addProperty("address", r.require("address"));
        a.addProperty("recipientName", r.require("recipientName"));
        a.addProperty("recipientPhone", phone);
    }

    private JsonObject address(Req r) throws ApiError {
        String id = r.require("id");
        return one("addresses", o -> mine(r).test(o) && o.get("id").getAsString().equals(id), "地址不存在");
    }

    // ---- orders ----

    /** state is the list tab: 1 unpaid (order state 0), 2 going (1, 2), others the order state; none: all. */
    private Reply queryOrderList(Req r) throws ApiError {
        expire();
        String tab = r.param("state");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : where("orders", mine(r))) {
            int s = o.get("state").getAsInt();
            if (empty(tab) || (tab.equals("1") ? s == 0 : tab.equals("2") ? s == 1 || s == 2 : tab.equals(String.valueOf(s)))) {
                JsonObject b = new JsonObject();
                for (String k : new String[]{"orderNo", "type", "state", "insertTime"}) {
                    b.add(k, o.get(k));
                }
                int n = 0;
                List<String> imgs = new ArrayList<>();
                for (JsonElement g : o.getAsJsonArray("goods")) {
                    n += g.getAsJsonObject().get("number").getAsInt();
                    imgs.add(g.getAsJsonObject().get("img").getAsString());
                }
                b.addProperty("number", n);
                b.addProperty("price", String.format("%.2f", o.get("payMoney").getAsDouble()));
                b.addProperty("imgs", String.join(",", imgs));
                out.add(0, b);
            }
        }
        return ok(page(r, out));
    }

    private Reply queryOrderInfo(Req r) throws ApiError {
        expire();
        JsonObject o = order(r).deepCopy();
        o.addProperty("goods", o.get("goods").toString());
        o.remove("progress");
        return ok(o);
    }

    /** Unpaid orders are cancelled; paid ones still being packed go to after-sale for a refund. */
    private Reply cancelOrderRefund(Req r) throws ApiError {
        expire();
        JsonObject o = order(r);
        int s = o.get("state").getAsInt();
        if (s == 0) {
            cancel(o, "订单已取消");
        } else if (s == 1) {
            o.addProperty("before", s);
            move(o, 6, "申请退款", "订单已取消，退款处理中");
        } else {
            throw new ApiError(400, "当前状态不支持取消");
        }
        return ok("");
    }

    private Reply delOrder(Req r) throws ApiError {
        JsonObject o = order(r);
        int s = o.get("state").getAsInt();
        if (s != 5 && s != CANCELLED) {
            throw new ApiError(400, "当前状态不支持删除");
        }
        data.getAsJsonArray("orders").remove(o);
        return ok("");
    }

    /** Delivered (3) goes to be evaluated (4); 4 completes (5). */
    private Reply confirmReceipt(Req r) throws ApiError {
        JsonObject o = order(r);
        int s = o.get("state").getAsInt();
        if (s != 3 && s != 4) {
            throw new ApiError(400, "当前状态不支持确认收货");
        }
        move(o, s + 1, "确认收货", s == 3 ? "待评价" : "订单已完成");
        return ok("");
    }

    /** The evaluation goes to each goods of the order; the order completes. */
    private Reply orderEvaluation(Req r) throws ApiError {
        JsonObject o = order(r);
        int s = o.get("state").getAsInt();
        if (s != 4 && s != 5) {
            throw new ApiError(400, "当前状态不支持评价");
        }
        if (o.has("evaluated")) {
            throw new ApiError(400, "订单已评价");
        }
        int score = num(r, "score");
        if (score < 1 || score > 5) {
            throw new ApiError(400, "评分不正确");
        }
        JsonObject user = server.users.get(r.userId);
        for (JsonElement g : o.getAsJsonArray("goods")) {
            JsonObject c = new JsonObject();
            c.add("goodsId", g.getAsJsonObject().get("id"));
            c.add("shopId", o.get("shopId"));
            c.addProperty("headImg", user.has("avatarImg") && !user.get("avatarImg").isJsonNull() ? user.get("avatarImg").getAsString() : "");
            c.addProperty("nickname", user.has("nickname") ? user.get("nickname").getAsString() : "");
            c.addProperty("content", r.param("detail") == null ? "" : r.param("detail"));
            c.addProperty("imgs", r.param("evaImage") == null ? "" : r.param("evaImage"));
            c.addProperty("score", score);
            data.getAsJsonArray("comments").add(c);
        }
        o.addProperty("evaluated", true);
        move(o, 5, "已评价", "订单已完成");
        return ok("");
    }

    private Reply orderAfterSale(Req r) throws ApiError {
        JsonObject o = order(r);
        int s = o.get("state").getAsInt();
        if (s < 3 || s > 5) {
            throw new ApiError(400, "当前状态不支持售后");
        }
        o.addProperty("before", s);
        o.addProperty("applyType", num(r, "applyType"));
        o.addProperty("reason", r.require("reason"));
        o.addProperty("applyImage", r.param("applyImage") == null ? "" : r.param("applyImage"));
        move(o, 6, "申请售后", r.require("reason"));
        return ok("");
    }

    private Reply cancelOrderAfterSale(Req r) throws ApiError {
        JsonObject o = order(r);
        if (o.get("state").getAsInt() != 6) {
            throw new ApiError(400, "订单不在售后中");
        }
        move(o, o.get("before").getAsInt(), "取消售后", "售后申请已取消");
        return ok("");
    }

    /** Unpaid orders past the 15 minutes are cancelled. */
    private void expire() throws ApiError {
        long now = System.currentTimeMillis();
        for (JsonObject o : where("orders", x -> x.get("state").getAsInt() == 0)) {
            try {
                if (now - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.get("insertTime").getAsString()).getTime() > PAY_TTL_MS) {
                    cancel(o, "超时未支付，订单已取消");
                }
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void cancel(JsonObject o, String why) throws ApiError {
        for (JsonObject uc : where("userCoupons", u -> o.get("orderNo").equals(u.get("orderNo")))) {
            uc.add("orderNo", null);
        }
        move(o, CANCELLED, "订单已取消", why);
    }

    private void move(JsonObject o, int state, String title, String content) throws ApiError {
        o.addProperty("state", state);
        progress(o, title, content);
    }

    private void progress(JsonObject o, String title, String content) throws ApiError {
        JsonObject p = new JsonObject();
        p.addProperty("time", now());
        p.addProperty("title", title);
        p.addProperty("content", content);
        o.getAsJsonArray("progress").add(p);
    }

    private JsonObject order(Req r) throws ApiError {
        String no = r.require("orderNo");
        return one("orders", o -> mine(r).test(o) && o.get("orderNo").getAsString().equals(no), "订单不存在");
    }

    // ---- helpers ----

    private interface Test {
        boolean test(JsonObject o) throws ApiError;
    }

    private List<JsonObject> where(String table, Test t) throws ApiError {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (t.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject one(String table, Test t, String missing) throws ApiError {
        List<JsonObject> l = where(table, t);
        if (l.isEmpty()) {
            throw new ApiError(404, missing);
        }
        return l.get(0);
    }

    private void removeWhere(String table, Test t) throws ApiError {
        for (JsonObject o : where(table, t)) {
            data.getAsJsonArray(table).remove(o);
        }
    }

    private static Test mine(Req r) {
        return o -> r.userId.equals(o.get("userId").getAsString());
    }

    private static int num(Req r, String name) throws ApiError {
        try {
            return Integer.parseInt(r.require(name));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数错误 " + name);
        }
    }

    private static List<JsonObject> page(Req r, List<JsonObject> all) {
        int no = r.param("pageNo") == null ? 1 : Integer.parseInt(r.param("pageNo"));
        int size = r.param("size") == null ? all.size() : Integer.parseInt(r.param("size"));
        int from = Math.min(all.size(), (no - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String x : (s == null ? "" : s).split(",")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    private static List<String> ids(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private JsonObject shop(int id) throws ApiError {
        for (JsonObject s : where("shops", o -> o.get("id").getAsInt() == id)) {
            return s;
        }
        throw new IllegalArgumentException("no shop " + id);
    }

    private JsonObject goodsOrNull(int id) throws ApiError {
        List<JsonObject> l = where("goods", o -> o.get("id").getAsInt() == id);
        return l.isEmpty() ? null : l.get(0);
    }

    private JsonObject goods(int id) throws ApiError {
        JsonObject g = goodsOrNull(id);
        if (g == null) {
            throw new ApiError(404, "商品不存在");
        }
        return g;
    }

    private JsonObject coupon(int id) throws ApiError {
        return one("coupons", o -> o.get("id").getAsInt() == id, "优惠券不存在");
    }

    private JsonObject userCoupon(Req r, int id) throws ApiError {
        return one("userCoupons", o -> mine(r).test(o) && o.get("userCouponId").getAsInt() == id && o.get("orderNo").isJsonNull(), "优惠券不可用");
    }

    /** couponType 0: full-reduction of money; otherwise money is the rate in tenths (9 = 90%). */
    private static double discount(JsonObject c, double total) {
        double m = c.get("money").getAsDouble();
        return c.get("couponType").getAsInt() == 0 ? Math.min(m, total) : total * (1 - m / 10);
    }

    private static double cash(JsonObject g) {
        return "1".equals(g.get("priceType").getAsString()) ? 0 : g.get("price").getAsDouble();
    }

    private static int points(JsonObject g) {
        return "1".equals(g.get("priceType").getAsString()) ? Integer.parseInt(g.get("integral").getAsString()) : 0;
    }

    private List<JsonObject> goodsBeans(Test t) throws ApiError {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : where("goods", o -> o.get("onSale").getAsBoolean() && t.test(o))) {
            out.add(goodsBean(g));
        }
        return out;
    }

    private JsonObject goodsBean(JsonObject g) throws ApiError {
        JsonObject o = g.deepCopy();
        o.addProperty("goodsId", g.get("id").getAsString());
        o.addProperty("shopName", shop(g.get("shopId").getAsInt()).get("name").getAsString());
        o.addProperty("classifyName", one0("goodsClassify", g.get("classifyId").getAsInt()));
        return o;
    }

    private String one0(String table, int id) throws ApiError {
        List<JsonObject> l = where(table, o -> o.get("id").getAsInt() == id);
        return l.isEmpty() ? "" : l.get(0).get("name").getAsString();
    }

    private JsonObject shopBean(JsonObject s, String lonLat) throws ApiError {
        JsonObject o = s.deepCopy();
        JsonArray tags = new JsonArray();
        for (String id : ids(s.getAsJsonArray("tagIds"))) {
            tags.add(one0("tags", Integer.parseInt(id)));
        }
        o.add("tags", tags);
        o.addProperty("distance", distance(lonLat, s));
        return o;
    }

    /** Metres from "lon,lat" to the shop; 0 when the position is unknown. */
    private static int distance(String lonLat, JsonObject shop) {
        String[] a = lonLat == null ? new String[0] : lonLat.split(",");
        String[] b = shop.get("lonLat").getAsString().split(",");
        if (a.length != 2) {
            return 0;
        }
        double la1 = Math.toRadians(Double.parseDouble(a[1])), la2 = Math.toRadians(Double.parseDouble(b[1]));
        double dLon = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}

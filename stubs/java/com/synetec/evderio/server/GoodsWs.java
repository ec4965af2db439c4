package com.synetec.evderio.server;

import com.evderio.vip.utils.JSONUtils;
import com.synetec.evderio.webservice.store.Goods;
import com.synetec.evderio.webservice.transaction.DatasHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: goods.ws, the store. Goods have types, a shop, specs (propClasses with their
 * propItems; props are the combinations with stock and price), photos, a description and reviews
 * (positive 1 good, 2 middle, 3 bad). Orders: status 1 unpaid, 2 paid, 3 shipped, 4 received,
 * 5 closed (evaluated or not paid in time), -1 cancelled; they are paid in shopping coins. An
 * unpaid order is held in DatasHolder, so it can be paid for 30 minutes only.
 */
class GoodsWs extends StandInService implements Goods {

    GoodsWs(Store store) {
        super(store);
        for (Map<String, Object> order : store.where("orders", "status", 1)) {
            DatasHolder.put(mark(order.get("id")), order.get("id"));
        }
    }

    private static String mark(Object orderId) {
        return "goodsOrder:" + Store.lng(orderId);
    }

    private int stock(Map<String, Object> goods) {
        List<Map<String, Object>> props = store.where("props", "gid", goods.get("id"));
        if (props.isEmpty()) {
            return (int) Store.num(goods.get("stock"));
        }
        int stock = 0;
        for (Map<String, Object> prop : props) {
            stock += (int) Store.num(prop.get("stock"));
        }
        return stock;
    }

    private Map<String, Object> goodsView(Map<String, Object> goods) {
        int[] totals = praiseTotals(goods.get("id"));
        int praise = totals[0] + totals[1] + totals[2];
        Map<String, Object> shop = store.find("shops", goods.get("shopId"));
        return Store.map("id", goods.get("id"), "gtid", goods.get("gtid"), "shopId", goods.get("shopId"),
                "shopName", shop == null ? null : shop.get("name"), "name", goods.get("name"), "price", goods.get("price"),
                "freight", goods.get("freight"), "stock", stock(goods), "mainpic", store.url("images/" + goods.get("pic")),
                "praise", praise, "percent", praise == 0 ? 0 : totals[0] * 100 / praise);
    }

    private Map<String, Object> orderView(Map<String, Object> order) {
        Map<String, Object> view = new LinkedHashMap<>(order);
        Map<String, Object> goods = store.find("goods", order.get("gid"));
        Map<String, Object> shop = store.find("shops", order.get("shopId"));
        view.put("mainpic", goods == null ? null : store.url("images/" + goods.get("pic")));
        view.put("shopName", shop == null ? null : shop.get("name"));
        view.put("logoPath", shop == null ? null : store.url("images/" + shop.get("logo")));
        return view;
    }

    /** G, M, B counts of a goods' reviews. */
    private int[] praiseTotals(Object gid) {
        int[] totals = new int[3];
        for (Map<String, Object> p : store.where("praises", "gid", gid)) {
            int positive = (int) Store.num(p.get("positive"));
            if (positive >= 1 && positive <= 3) {
                totals[positive - 1]++;
            }
        }
        return totals;
    }

    /** The user's order; an unpaid one whose DatasHolder entry has expired is closed first. */
    private Map<String, Object> order(Object orderId) {
        Map<String, Object> order = store.find("orders", orderId);
        if (order != null && Store.same(order.get("status"), 1) && DatasHolder.get(mark(orderId)) == null) {
            order.put("status", 5);
        }
        return order;
    }

    @Override
    public Map<Integer, String> getGoodsTypes(String openId) {
        Map<Integer, String> types = new LinkedHashMap<>();
        for (Map<String, Object> type : store.rows("goodsTypes")) {
            types.put((int) Store.num(type.get("id")), String.valueOf(type.get("name")));
        }
        return types;
    }

    /** The user's default address (else the first) as JSON text; no data when there is none. */
    @Override
    public String getDefaultAddress(String openId, long userId) {
        Map<String, Object> found = null;
        for (Map<String, Object> address : store.where("addresses", "userid", userId)) {
            if (found == null || Store.same(address.get("defaulted"), 1)) {
                found = address;
            }
        }
        return returns(found == null ? null : JSONUtils.toJson(found));
    }

    @Override
    public String getGoodsList(String openId, Integer page, Integer pageSize) {
        return notOffered();
    }

    /** Goods of type gtid (0 or null: all) whose name holds the keyword. */
    @Override
    public String searchGoods(String openId, Integer page, Integer pageSize, String keyword, Integer gtid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> goods : store.rows("goods")) {
            if ((gtid == null || gtid == 0 || Store.same(goods.get("gtid"), gtid))
                    && (keyword == null || String.valueOf(goods.get("name")).toLowerCase().contains(keyword.trim().toLowerCase()))) {
                rows.add(goodsView(goods));
            }
        }
        return returns(page(rows, page == null ? DEFAULT_PAGE_NO : page, pageSize == null ? DEFAULT_PAGE_SIZE : pageSize));
    }

    @Override
    public String totalEvaluationGoods(String openId, Integer gid) {
        int[] totals = praiseTotals(gid);
        return returns(Store.map("G", totals[0], "M", totals[1], "B", totals[2]));
    }

    @Override
    public String getGoodsOrder(String openId, long orderId) {
        Map<String, Object> order = order(orderId);
        return order == null ? error("订单不存在。") : returns(JSONUtils.toJson(orderView(order)));
    }

    @Override
    public String getExpressInfo(String openId, long userId, String oid) {
        return notOffered();
    }

    /** GoodsDesc as JSON text: photos (and thumbs) and the spec names they show, ';'-separated. */
    @Override
    public String getGoodsDesc(String openId, Integer gid) {
        Map<String, Object> goods = store.find("goods", gid);
        if (goods == null) {
            return error("商品不存在。");
        }
        List<String> photos = new ArrayList<>();
        for (String photo : String.valueOf(goods.get("photos")).split("\\|")) {
            photos.add(store.url("images/" + photo));
        }
        String joined = String.join(";", photos);
        return returns(JSONUtils.toJson(Store.map("id", gid, "gid", gid, "photos", joined, "thumbs", joined,
                "names", String.valueOf(goods.get("names")).replace('|', ';'))));
    }

    @Override
    public String getGoodsText(String openId, Integer gid) {
        Map<String, Object> goods = store.find("goods", gid);
        return goods == null ? error("商品不存在。") : returns(goods.get("text"));
    }

    @Override
    public String getShopInfo(String openId, Integer shopId) {
        Map<String, Object> shop = store.find("shops", shopId);
        if (shop == null) {
            return error("店铺不存在。");
        }
        return returns(Store.map("id", shop.get("id"), "name", shop.get("name"), "mobile", shop.get("mobile"),
                "logoPath", store.url("images/" + shop.get("logo"))));
    }

    /**
     * Creates an unpaid order (pharse: the GoodsOrder JSON with quantity, spec text, receiver and
     * remark) of the goods' spec propid at the server's price; answers it as JSON text.
     */
    @Override
    public String generateGoodsOrder(String openId, long userId, Integer gid, Integer propid, String pharse) {
        Map<String, Object> goods = gid == null ? null : store.find("goods", gid);
        Map<String, Object> in = pharse == null ? null : JSONUtils.toBean(pharse, Map.class);
        if (goods == null || in == null || user(userId) == null) {
            return error("商品不存在。");
        }
        Map<String, Object> prop = propid == null ? null : store.find("props", propid);
        if (prop != null && !Store.same(prop.get("gid"), gid) || prop == null && !store.where("props", "gid", gid).isEmpty()) {
            return error("请选择商品规格。");
        }
        int quantity = (int) Store.num(in.get("quantity"));
        if (quantity <= 0 || quantity > (prop == null ? stock(goods) : Store.num(prop.get("stock")))) {
            return error("库存不足。");
        }
        if (in.get("recaddr") == null) {
            return error("请选择收货地址。");
        }
        double price = prop != null && prop.get("price") != null ? Store.num(prop.get("price")) : Store.num(goods.get("price"));
        double freight = Store.num(goods.get("freight"));
        Map<String, Object> order = store.insert("orders", Store.map("userid", userId, "gid", gid, "propid", propid,
                "prop", in.get("prop"), "name", goods.get("name"), "price", price, "quantity", quantity, "freight", freight,
                "amount", price * quantity + freight, "status", 1, "shopId", goods.get("shopId"), "paytype", in.get("paytype"),
                "recname", in.get("recname"), "recphone", in.get("recphone"), "recaddr", in.get("recaddr"),
                "remark", in.get("remark"), "createTime", new Date()));
        DatasHolder.put(mark(order.get("id")), order.get("id"));
        return returns(JSONUtils.toJson(orderView(order)));
    }

    /** Reviews of the goods, newest first; evalType 0 all, 1 good, 2 middle, 3 bad. */
    @Override
    public String listGoodsEvaluation(String openId, Integer gid, Integer evalType, Integer page, Integer pageSize) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : store.where("praises", "gid", gid)) {
            if (evalType == null || evalType == 0 || Store.same(p.get("positive"), evalType)) {
                rows.add(0, p);
            }
        }
        return returns(page(rows, page == null ? DEFAULT_PAGE_NO : page, pageSize == null ? DEFAULT_PAGE_SIZE : pageSize));
    }

    /** The user's orders, newest first; ofstatuss 0 (or null) for all, else that status. */
    @Override
    public String listGoodsOrder(String openId, long userId, Integer page, Integer pageSize, String keyword, Integer uaid, Integer ofstatuss) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.where("orders", "userid", userId)) {
            Map<String, Object> order = order(row.get("id"));
            if ((ofstatuss == null || ofstatuss == 0 || Store.same(order.get("status"), ofstatuss))
                    && (keyword == null || String.valueOf(order.get("name")).toLowerCase().contains(keyword.trim().toLowerCase()))) {
                rows.add(0, orderView(order));
            }
        }
        return returns(page(rows, page == null ? DEFAULT_PAGE_NO : page, pageSize == null ? DEFAULT_PAGE_SIZE : pageSize));
    }

    @Override
    public String getGoodsPropInfo(String openId, Integer gid) {
        if (store.find("goods", gid) == null) {
            return error("商品不存在。");
        }
        List<Map<String, Object>> classes = new ArrayList<>();
        for (Map<String, Object> cls : store.where("propClasses", "gid", gid)) {
            Map<String, Object> view = new LinkedHashMap<>(cls);
            view.put("items", store.where("propItems", "clsid", cls.get("id")));
            classes.add(view);
        }
        return returns(JSONUtils.toJson(Store.map("gid", gid, "propcls", classes, "props", store.where("props", "gid", gid))));
    }

    @Override
    public String getGoodsByGid(String openId, Integer gid) {
        Map<String, Object> goods = store.find("goods", gid);
        return goods == null ? error("商品不存在。") : returns(JSONUtils.toJson(goodsView(goods)));
    }

    @Override
    public String goodsOrderPayment(String openId, long userId, long oid, String password) {
        Map<String, Object> order = order(oid);
        if (order == null || !Store.same(order.get("userid"), userId)) {
            return error("订单不存在。");
        }
        if (!Store.same(order.get("status"), 1)) {
            return error(Store.same(order.get("status"), 5) ? "订单已超时关闭。" : "订单不能支付。");
        }
        if (!payPasswordOk(userId, password)) {
            return error(WRONG_PAY_PASSWORD);
        }
        Map<String, Object> wallet = store.wallet(userId);
        double amount = Store.num(order.get("amount"));
        if (amount > Store.num(wallet.get("shoppingcoin"))) {
            return error("购物豆余额不足。");
        }
        Map<String, Object> prop = store.find("props", order.get("propid"));
        Map<String, Object> stocked = prop != null ? prop : store.find("goods", order.get("gid"));
        if (Store.num(stocked.get("stock")) < Store.num(order.get("quantity"))) {
            return error("库存不足。");
        }
        stocked.put("stock", (int) (Store.num(stocked.get("stock")) - Store.num(order.get("quantity"))));
        Store.add(wallet, "shoppingcoin", -amount);
        order.put("status", 2);
        order.put("paytime", new Date());
        DatasHolder.remove(mark(oid));
        return success();
    }

    @Override
    public String goodsOrderCancel(String openId, long oid) {
        Map<String, Object> order = order(oid);
        if (order == null || !Store.same(order.get("status"), 1)) {
            return error("订单不能取消。");
        }
        order.put("status", -1);
        DatasHolder.remove(mark(oid));
        return success();
    }

    @Override
    public String goodsOrderReminded(String openId, long dest, long oid) {
        return notOffered();
    }

    /** A paid or shipped order of the user is received. */
    @Override
    public String confirmGoodsOrder(String openId, long dest, long oid) {
        Map<String, Object> order = order(oid);
        if (order == null || !Store.same(order.get("userid"), dest)
                || !(Store.same(order.get("status"), 2) || Store.same(order.get("status"), 3))) {
            return error("订单不能确认收货。");
        }
        order.put("status", 4);
        return success();
    }

    @Override
    public String goodsOrderRefunds(String openId, long dest, long oid) {
        return notOffered();
    }

    /** A received order gets its review (uoarate: GoodsPraise JSON) and is closed. */
    @Override
    public String evaluationGoodsOrder(String openId, long dest, Long oid, String uoarate) {
        Map<String, Object> order = oid == null ? null : order(oid);
        Map<String, Object> in = uoarate == null ? null : JSONUtils.toBean(uoarate, Map.class);
        if (order == null || in == null || !Store.same(order.get("userid"), dest) || !Store.same(order.get("status"), 4)) {
            return error("订单不能评价。");
        }
        store.insert("praises", Store.map("gid", order.get("gid"), "uname", user(dest).get("uname"),
                "positive", in.get("positive"), "text", in.get("text"), "props", order.get("prop"),
                "attitude", in.get("attitude"), "express", in.get("express"), "description", in.get("description"),
                "recdate", new Date()));
        order.put("status", 5);
        return success();
    }
}

// Stand-in for the app's server (not the real one): the privilege tab's endpoints (ad lists, coupons,
// my coupons, buying through /pay/*, refunds) and the try-on order list.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PrivilegeApi {
    static final Map<String, String> STATES = new LinkedHashMap<String, String>();

    static {
        STATES.put("20", "待支付服务费");
        STATES.put("30", "已支付服务费");
        STATES.put("40", "服务中");
        STATES.put("43", "待支付尾款");
        STATES.put("50", "待评价");
        STATES.put("60", "已完成");
    }

    static State st() {
        return AppServer.state();
    }

    static void register() {
        AppServer.get("/advertisement/get_list", PrivilegeApi::adList);
        AppServer.get("/coupon/detail", r -> new Obj().with("coupon", coupon(r, find(r.num("coupon_id", 0)))));
        AppServer.post("/user/coupon", PrivilegeApi::collect);
        AppServer.get("/dict_label/search_coupon_label", PrivilegeApi::labels);
        AppServer.get("/coupon/search_coupon", PrivilegeApi::search);
        AppServer.get("/coupon/get_recommand", PrivilegeApi::recommend);
        AppServer.get("/coupon/get_customer_coupons", PrivilegeApi::mine);
        AppServer.post("/user/del_coupon", r -> {
            myLog(r, "log_id").put("deleted", 1);
            return null;
        });
        AppServer.post("/pay/varify_coupon_mobile", r -> {
            buyable(r.user(), find(r.num("subject_id", 0)), 1, r.str("mobile", ""));
            return null;
        });
        AppServer.post("/pay/token", PrivilegeApi::payToken);
        AppServer.post("/pay/confirm", PrivilegeApi::payConfirm);
        AppServer.get("/app/get_refund_rules", r -> st().config.obj("refund_rules"));
        AppServer.post("/pay/refund_tips", r -> {
            myLog(r, "coupon_log_id");
            return new Obj().with("feedback", st().config.str("refund_tips"));
        });
        AppServer.post("/pay/refund", PrivilegeApi::refund);
        AppServer.get("/shiyi/gets", PrivilegeApi::orders);
        AppServer.post("/shiyi/del", r -> {
            Obj o = st().table("shiyi_orders").get(r.num("order_id", 0));
            if (o == null || o.num("user_id") != r.user().num("user_id")) throw new ApiError(1, "invalid_order", "订单不存在");
            o.put("is_delete", 1);
            return null;
        });
    }

    static Obj find(long id) throws ApiError {
        Obj c = st().coupons().get(id);
        if (c == null) throw new ApiError(12302, "invalid_subject", "购买对象不存在");
        return c;
    }

    /** Views.coupon, with status 3 once it ended, 4 before it starts and 0 (open) while it runs; coupon_status 0 (not a held copy). */
    static Obj coupon(Req r, Obj c) {
        String now = State.now();
        return Views.coupon(st(), r, c).with("coupon_status", 0)
                .with("status", c.str("end_time").compareTo(now) <= 0 ? 3 : c.str("start_time").compareTo(now) > 0 ? 4 : 0);
    }

    static List<Obj> children(Obj a, Map<Long, Obj> from) {
        List<Obj> l = new ArrayList<Obj>();
        for (Object id : a.list("children")) {
            Obj o = from.get(((Number) id).longValue());
            if (o != null) l.add(o);
        }
        return l;
    }

    /** By the ad's type: 4 goods, 5 shops, 6 child ads (a page of each), 9/10 all its coupons. */
    static Object adList(Req r) throws ApiError {
        State s = st();
        Obj a = s.ads().get(r.num("ad_id", 0));
        if (a == null) throw new ApiError(1, "invalid_ad", "活动不存在");
        long type = a.num("ad_type");
        List<Object> out = new ArrayList<Object>();
        if (type == 4) {
            for (Obj g : r.page(children(a, s.goods()), "product_id", 10)) out.add(Views.product(s, r, g));
        } else if (type == 5) {
            for (Obj shop : r.page(children(a, s.shops()), "shop_id", 10)) {
                List<Object> goods = new ArrayList<Object>();
                for (Obj g : Views.shopGoods(s, shop.num("shop_id"))) {
                    if (goods.size() < 4) goods.add(Views.product(s, r, g));
                }
                out.add(new Obj().with("shop", Views.shop(s, r, shop)).with("products", goods));
            }
        } else if (type == 6) {
            for (Obj child : r.page(children(a, s.ads()), "ad_id", 10)) out.add(Views.ad(s, r, child));
            return out;
        } else if (type == 9 || type == 10) {
            for (Obj c : children(a, s.coupons())) out.add(coupon(r, c));
            return Views.ad(s, r, a).with("coupons", out);
        } else {
            throw new ApiError(1, "invalid_ad", "活动不存在");
        }
        return new Obj().with("image_url", a.str("image_url")).with("ads", out);
    }

    static List<Obj> logs(long couponId, long uid) {
        List<Obj> l = new ArrayList<Obj>();
        for (Obj g : st().table("coupon_logs").values()) {
            if (g.num("coupon_id") == couponId && (uid == 0 || g.num("user_id") == uid)) l.add(g);
        }
        return l;
    }

    /** Stock (12307), the user's limit (12306: types 0 and 2 once) and one purchase per phone (12309). */
    static void buyable(Obj u, Obj c, long count, String mobile) throws ApiError {
        long uid = u.num("user_id"), type = c.num("coupon_type"), limit = type == 0 || type == 2 ? 1 : c.num("user_count_limit");
        if (c.num("total_count") > 0 && c.num("total_count") - logs(c.num("coupon_id"), 0).size() < count) {
            throw new ApiError(12307, "out_of_stock", "库存不足");
        }
        if (limit > 0 && logs(c.num("coupon_id"), uid).size() + count > limit) throw new ApiError(12306, "over_limit", "领取数量受限");
        for (Obj g : logs(c.num("coupon_id"), 0)) {
            if (type == 2 && !mobile.isEmpty() && g.str("mobile").equals(mobile)) throw new ApiError(12309, "mobile_bought", "该手机号已经购买过本券");
        }
    }

    /** Adds count held copies; log ids are 10-digit codes. */
    static List<Object> issue(Obj u, Obj c, long count, String mobile) {
        List<Object> ids = new ArrayList<Object>();
        for (int i = 0; i < count; i++) {
            long id = 1000000000L;
            for (long k : st().table("coupon_logs").keySet()) id = Math.max(id, k);
            st().add("coupon_logs", new Obj().with("log_id", id + 1).with("user_id", u.num("user_id")).with("coupon_id", c.num("coupon_id"))
                    .with("status", 1).with("mobile", mobile).with("deleted", 0).with("submit_time", State.now()));
            ids.add(String.valueOf(id + 1));
        }
        return ids;
    }

    /** Claims a free coupon (types 0 and 1). */
    static Object collect(Req r) throws ApiError {
        Obj u = r.user(), c = find(r.num("coupon_id", 0));
        if (c.num("coupon_type") > 1) throw new ApiError(12302, "need_pay", "该券需要购买");
        if (c.str("end_time").compareTo(State.now()) <= 0) throw new ApiError(1, "expired", "活动已结束");
        buyable(u, c, 1, "");
        issue(u, c, 1, u.str("mobile"));
        return null;
    }

    /** [{label_type, label_type_name(_en), label_arr}] of the labels that coupons carry. */
    static Object labels(Req r) {
        List<Object> used = new ArrayList<Object>();
        for (Obj c : st().coupons().values()) used.addAll(c.list("labels"));
        Map<String, Obj> groups = new LinkedHashMap<String, Obj>();
        for (Obj l : st().table("labels").values()) {
            if (!used.contains(l.get("label_id"))) continue;
            String t = l.str("label_type");
            Obj names = st().config.obj("coupon_label_types").obj(t);
            groups.computeIfAbsent(t, k -> new Obj().with("label_type", t).with("label_type_name", names.str("name"))
                    .with("label_type_name_en", names.str("name_en"))).list("label_arr").add(l.without("label_type"));
        }
        return new ArrayList<Object>(groups.values());
    }

    /** Running coupons whose title, description or shop name holds key_word, or that carry one of labels. */
    static Object search(Req r) {
        String key = r.str("key_word", "").trim().toLowerCase();
        List<String> labels = Arrays.asList(r.str("labels", "").split(","));
        List<Obj> rows = new ArrayList<Obj>();
        for (Obj c : st().rows("coupons")) {
            if (c.str("end_time").compareTo(State.now()) <= 0) continue;
            Obj shop = st().shops().get(c.num("shop_id"));
            String text = (c.str("title") + " " + c.str("description") + " " + (shop == null ? "" : shop.str("shop_name"))).toLowerCase();
            boolean hit = false;
            if (r.str("search_type", "").equals("label")) {
                for (Object l : c.list("labels")) hit |= labels.contains(String.valueOf(l));
            } else {
                hit = !key.isEmpty() && text.contains(key);
            }
            if (hit) rows.add(c);
        }
        rows.sort((a, b) -> Long.compare(b.num("coupon_id"), a.num("coupon_id")));
        List<Object> out = new ArrayList<Object>();
        for (Obj c : r.page(rows, "coupon_id", 100)) out.add(coupon(r, c));
        return new Obj().with("total_record", rows.size()).with("coupons", out);
    }

    static Object recommend(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Obj c : st().rows("coupons")) {
            if (c.num("recommand") == 1 && c.num("coupon_id") != r.num("coupon_id", 0) && c.str("end_time").compareTo(State.now()) > 0) out.add(coupon(r, c));
        }
        return new Obj().with("coupons", out);
    }

    /** My held coupons: type = label_type (1 discount card, 2 cash coupon), status (3 also lists refunding 4), is_valid 1/2. */
    static Object mine(Req r) throws ApiError {
        long uid = r.user().num("user_id"), type = r.num("type", 0), status = r.num("status", 0), valid = r.num("is_valid", 0);
        List<Obj> rows = new ArrayList<Obj>();
        for (Obj g : st().table("coupon_logs").values()) {
            Obj c = st().coupons().get(g.num("coupon_id"));
            if (c == null || g.num("user_id") != uid || g.num("deleted") == 1 || type > 0 && c.num("label_type") != type) continue;
            boolean running = c.str("end_time").compareTo(State.now()) > 0;
            if (valid == 1 && !running || valid == 2 && running) continue;
            if (status > 0 && g.num("status") != status && !(status == 3 && g.num("status") == 4)) continue;
            rows.add(g);
        }
        rows.sort((a, b) -> Long.compare(b.num("log_id"), a.num("log_id")));
        List<Object> out = new ArrayList<Object>();
        for (Obj g : r.page(rows, "log_id", 15)) {
            out.add(coupon(r, st().coupons().get(g.num("coupon_id"))).with("log_id", g.num("log_id")).with("coupon_status", g.num("status"))
                    .with("submit_time", g.str("submit_time")).with("mobile", g.str("mobile")));
        }
        return new Obj().with("total_record", rows.size()).with("coupons", out);
    }

    /** The signed-in user's held coupon whose log_id is in the request field key. */
    static Obj myLog(Req r, String key) throws ApiError {
        Obj g = st().table("coupon_logs").get(r.num(key, 0));
        if (g == null || g.num("user_id") != r.user().num("user_id") || g.num("deleted") == 1) throw new ApiError(1, "特权券不存在");
        return g;
    }

    /** A paid coupon not yet used becomes refunding (4). */
    static Object refund(Req r) throws ApiError {
        Obj g = myLog(r, "obj_id"), c = st().coupons().get(g.num("coupon_id"));
        if (c == null || c.num("coupon_type") < 2 || g.num("status") != 1) throw new ApiError(1, "该券不能退款");
        if (r.num("refund_method_id", 0) <= 0 || r.str("reason_ids", "").isEmpty()) throw new ApiError(1, "请选择退款方式和原因");
        // Refunding here only marks the held copy 4 and stores the chosen method and reasons; no
        // money or points are returned by this code.
        g.with("status", 4).with("refund_method_id", r.num("refund_method_id", 0)).with("reason_ids", r.str("reason_ids", "")).with("refund_time", State.now());
        return new Obj().with("refund_tips", st().config.str("refund_done_tips"));
    }

    static long score(Obj u) {
        return Views.user(st(), u).num("valid_score");
    }

    /**
     * Channel 99 (points cover the whole amount) pays at once and issues the coupons; channel 1 keeps an
     * unpaid order and answers a bare charge for the payment SDK. Try-on orders name shiyi_order_id.
     * The amount is what the order owes (the coupons' total, the deposit, or with pay_type 2 the rest), not the request's.
     */
    static Object payToken(Req r) throws ApiError {
        Obj u = r.user();
        long channel = r.num("channel", 0), amount, count = r.num("subject_count", 1), points = r.num("deduct_points", 0);
        String shiyi = r.str("shiyi_order_id", "");
        if (shiyi.isEmpty()) {
            Obj c = find(r.num("subject_id", 0));
            if (c.num("coupon_type") < 2 || count < 1) throw new ApiError(12302, "invalid_subject", "无效的支付对象");
            buyable(u, c, count, r.str("mobile", ""));
            amount = Math.round(c.dbl("coupon_price") * 100 * count);
        } else {
            Obj s = st().table("shiyi_orders").get(r.num("shiyi_order_id", 0));
            if (s == null || s.num("user_id") != u.num("user_id")) throw new ApiError(12302, "invalid_order", "订单不存在");
            amount = r.num("pay_type", 0) == 2 ? s.num("pay_total") - s.num("pay_deposit") : s.num("pay_deposit");
        }
        if (points < 0 || points > score(u) || points > amount) throw new ApiError(12300, "bad_points", "积分不足");
        if (channel != 1 && !(channel == 99 && points == amount)) throw new ApiError(12301, "bad_channel", "无效的支付渠道");
        Obj o = st().add("pay_orders", new Obj().with("id", 0).with("user_id", u.num("user_id")).with("channel", channel)
                .with("schannel", r.str("schannel", "")).with("amount", amount).with("subject_type", r.num("subject_type", 1))
                .with("subject_id", r.num("subject_id", 0)).with("subject_count", count).with("mobile", r.str("mobile", ""))
                .with("deduct_points", points).with("shiyi_order_id", shiyi).with("pay_type", r.num("pay_type", 0))
                .with("status", 0).with("submit_time", State.now()));
        o.put("order_no", "2016" + (100000 + o.num("id")));
        if (channel == 99) return paid(u, o);
        // The charge is built here, with livemode false and an empty credential, rather than
        // obtained from a payment service; the order stays at status 0 until /pay/confirm names
        // its order_no.
        return AppServer.Raw.json(new Obj().with("id", "ch_" + o.str("order_no")).with("object", "charge").with("livemode", false)
                .with("paid", false).with("channel", o.str("schannel")).with("order_no", o.str("order_no")).with("amount", amount - points)
                .with("currency", "cny").with("subject", "特权券").with("body", "特权券").with("credential", new Obj()));
    }

    /** Marks the order paid once: points are taken, coupons issued or the try-on order moved on. */
    static Obj paid(Obj u, Obj o) {
        if (o.num("status") == 0) {
            o.with("status", 1).with("paid_time", State.now());
            if (o.num("deduct_points") > 0) {
                st().add("points", new Obj().with("log_id", 0).with("user_id", u.num("user_id")).with("act_type", 5).with("act_desc", "积分购买")
                        .with("point", -o.num("deduct_points")).with("status", 2).with("related_id", o.str("order_no")).with("shop_name", "")
                        .with("submit_time", State.now()));
            }
            Obj s = st().table("shiyi_orders").get(o.num("shiyi_order_id"));
            if (s != null && o.num("pay_type") == 2) {
                s.with("is_pay_total", 1).with("pay_total_time", State.now()).with("cur_state", "50");
            } else if (s != null) {
                s.with("is_pay_deposit", 1).with("pay_deposit_time", State.now()).with("cur_state", "30");
            } else {
                o.put("coupon_log_ids", issue(u, st().coupons().get(o.num("subject_id")), o.num("subject_count"), o.str("mobile")));
            }
        }
        return new Obj().with("feedback", "购买成功").with("coupon_log_ids", o.list("coupon_log_ids"));
    }

    static Object payConfirm(Req r) throws ApiError {
        Obj u = r.user();
        for (Obj o : st().table("pay_orders").values()) {
            if (o.str("order_no").equals(r.str("order_id", "")) && o.num("user_id") == u.num("user_id")) return paid(u, o);
        }
        throw new ApiError(12302, "invalid_order", "订单不存在");
    }

    /** MyOrderInfoParser's order, with the buyer, the products and cur_state {cur_state, title}. */
    public static Obj order(State s, Req r, Obj o) {
        Obj b = s.buyers().get(o.num("buyer_id"));
        List<Object> products = new ArrayList<Object>();
        long price = 0;
        for (String id : o.str("product_ids").split(",")) {
            Obj g = s.goods().get(new Obj().with("id", id).num("id"));
            if (g == null) continue;
            price += Math.round(g.dbl("discount_price") * 100);
            products.add(Views.product(s, r, g).with("product_status", o.get("product_status") instanceof Obj && ((Obj) o.get("product_status")).num(id) == 2 ? 2 : 1));
        }
        Obj v = o.without("is_delete", "product_status").with("discount", o.num("discount")).with("products_price", price).with("products", products)
                .with("cur_state", new Obj().with("cur_state", o.str("cur_state")).with("title", STATES.getOrDefault(o.str("cur_state"), "")));
        if (b != null) {
            v.with("buyer_name", b.str("name")).with("buyer_mobile", b.str("mobile")).with("buyer_stars", b.num("stars"))
                    .with("buyer_img_url", b.str("img_url")).with("buyer_price", b.num("price")).with("buyer_oprice", b.num("oprice"));
        }
        return v;
    }

    /** type 0 all, 1 in progress (before 50), 2 to comment (50); pages of 12, newest first. */
    static Object orders(Req r) throws ApiError {
        long uid = r.user().num("user_id"), type = r.num("type", 0);
        List<Obj> rows = new ArrayList<Obj>();
        for (Obj o : st().table("shiyi_orders").values()) {
            long state = o.num("cur_state");
            if (o.num("user_id") != uid || o.num("is_delete") == 1 || type == 1 && state >= 50 || type == 2 && state != 50) continue;
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(b.num("id"), a.num("id")));
        List<Object> out = new ArrayList<Object>();
        for (Obj o : r.page(rows, "id", 12)) out.add(order(st(), r, o));
        return new Obj().with("orders", out);
    }
}

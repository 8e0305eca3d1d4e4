// Stand-in for the app's server (not the real one): the try-on home service (/shiyi/*): category goods, stylists
// and their free slots, the user's profile, placing an order, its states, editing its goods, comments and rules.
// Paying (/pay/token, /pay/confirm), the order list (/shiyi/gets) and deleting (/shiyi/del) are in PrivilegeApi.
package stubserver;

import java.util.ArrayList;
import java.util.List;

class TryOnApi {

    static State st() {
        return AppServer.state();
    }

    static void register() {
        AppServer.get("/shiyi/get_category_list", TryOnApi::categoryGoods);
        AppServer.get("/shiyi/get_product_detail", ShopApi::product);
        AppServer.get("/shiyi/get_citys", StartApi::cities);
        AppServer.post("/shiyi/get_buyers", TryOnApi::buyers);
        AppServer.post("/shiyi/get_user_info", r -> {
            Obj p = st().table("shiyi_profiles").get(r.user().num("user_id"));
            return p == null ? null : new Obj().with("user_info", p);
        });
        AppServer.post("/shiyi/add_user_info", TryOnApi::saveProfile);
        AppServer.post("/shiyi/add", TryOnApi::add);
        AppServer.post("/shiyi/get", r -> new Obj().with("order", PrivilegeApi.order(st(), r, mine(r))));
        AppServer.post("/shiyi/get_states", TryOnApi::states);
        AppServer.post("/shiyi/get_conf", r -> {
            Obj c = st().config.obj("shiyi_conf").obj(r.str("conf_key", "")), o = st().table("shiyi_orders").get(r.num("order_id", 0));
            return new Obj().with("conf", new Obj().with("title", c.str("title"))
                    .with("content", c.str("content").replace("{time}", o == null ? "" : o.str("appoints_time"))));
        });
        AppServer.get("/shiyi/rules", r -> new Obj().with("rules", st().config.obj("shiyi_rules").get(r.str("advice_type", ""))));
        AppServer.post("/shiyi/remove_products", r -> products(r, 2));
        AppServer.post("/shiyi/regain_products", r -> products(r, 1));
        AppServer.post("/shiyi/comment", TryOnApi::comment);
        AppServer.post("/shiyi/get_comments", TryOnApi::comments);
    }

    /** MyHomeListParser's {head_img, products}: the category's live goods, newest change first, a page of page_size. */
    static Object categoryGoods(Req r) throws ApiError {
        Obj c = st().categories().get(r.num("id", 0));
        if (c == null) throw new ApiError(1, "invalid_category", "品类不存在");
        List<Obj> l = new ArrayList<Obj>();
        for (Obj g : st().goods().values()) {
            if (g.num("category_id") == c.num("id") && g.num("is_delete") == 0) l.add(g);
        }
        l.sort((a, b) -> b.str("last_motify_time").compareTo(a.str("last_motify_time")));
        List<Object> out = new ArrayList<Object>();
        for (Obj g : r.page(l, "product_id", 12)) out.add(Views.product(st(), r, g));
        return new Obj().with("head_img", c.str("head_img")).with("products", out);
    }

    /** Orders that hold a stylist's slot: not deleted, cancelled (2) or expired (4). */
    static boolean booked(long buyer, String date, String slot) {
        for (Obj o : st().table("shiyi_orders").values()) {
            if (o.num("buyer_id") == buyer && o.str("appoint_date").equals(date) && o.str("appoint_time").equals(slot)
                    && o.num("is_delete") == 0 && o.num("status") != 2 && o.num("status") != 4) return true;
        }
        return false;
    }

    /** BuyerParser's shape: the next 3 days, each slot of appoint_rules listing the stylists not booked then. */
    static Object buyers(Req r) {
        Obj rules = st().config.obj("shiyi_appoint_rules"), buyers = new Obj(), spare = new Obj();
        List<Object> dates = new ArrayList<Object>();
        for (Obj b : st().buyers().values()) buyers.put(b.str("id"), b);
        for (int d = 1; d <= 3; d++) {
            String date = State.date(System.currentTimeMillis() + d * 86400000L).substring(0, 10);
            dates.add(date);
            for (String slot : rules.keySet()) {
                List<Object> free = new ArrayList<Object>();
                for (Obj b : st().buyers().values()) {
                    if (!booked(b.num("id"), date, slot)) free.add(b.str("id"));
                }
                spare.obj(date).put(slot, free);
            }
        }
        return new Obj().with("img_url", st().config.str("shiyi_buyer_tip")).with("dates", dates).with("buyers", buyers)
                .with("appoint_rules", rules).with("spare_time", spare);
    }

    static Object saveProfile(Req r) throws ApiError {
        Obj p = new Obj().with("user_id", r.user().num("user_id"));
        for (String k : new String[]{"nick_name", "mobile", "address", "city_id", "city_name", "stature", "tees_size", "trousers_size", "shoes_size", "back_up"}) {
            p.put(k, r.str(k, ""));
        }
        st().add("shiyi_profiles", p);
        return null;
    }

    /** A new order waits for its service fee (cur_state 20); the fee is the stylist's price, in cents. */
    static Object add(Req r) throws ApiError {
        Obj u = r.user(), b = st().buyers().get(r.num("buyer_id", 0));
        if (b == null) throw new ApiError(1, "invalid_buyer", "美衣顾问不存在");
        String date = r.str("appoint_date", ""), slot = r.str("appoint_time", ""), ids = r.str("product_ids", "");
        Obj rule = st().config.obj("shiyi_appoint_rules").obj(slot);
        if (ids.isEmpty()) throw new ApiError(1, "no_products", "请选择单品");
        if (booked(b.num("id"), date, slot)) throw new ApiError(1, "buyer_busy", "该时段美衣顾问已被预约");
        long fee = b.num("price");
        Obj o = st().add("shiyi_orders", new Obj().with("id", 0).with("user_id", u.num("user_id")).with("coupon_id", 0)
                .with("buyer_id", b.num("id")).with("product_ids", ids).with("appoint_date", date).with("appoint_time", slot)
                .with("appoints_time", date + " " + rule.str("text") + rule.str("from") + "-" + rule.str("to"))
                .with("address", r.str("address", "")).with("mobile", r.str("mobile", "")).with("figure", r.str("figure", ""))
                .with("memo", r.str("memo", "")).with("status", 0).with("pay_deposit", fee).with("is_pay_deposit", 0).with("pay_deposit_time", "")
                .with("pay_total", fee).with("is_pay_total", 0).with("pay_total_time", "").with("pay_extra", 0).with("discount", 100)
                .with("is_buyer_confirmed", 0).with("is_start_service", "0").with("service_stime", "").with("comment", "")
                .with("comment_star", "").with("comment_time", "").with("submit_time", State.now()).with("update_time", State.now())
                .with("expired_time", "").with("cur_state", "20").with("product_status", new Obj()).with("is_delete", 0));
        return new Obj().with("order_id", o.str("id")).with("coupon_id", "0").with("pay_type", 1).with("pay_amount", fee);
    }

    /** The signed-in user's order named by order_id. */
    static Obj mine(Req r) throws ApiError {
        Obj o = st().table("shiyi_orders").get(r.num("order_id", 0));
        if (o == null || o.num("user_id") != r.user().num("user_id") || o.num("is_delete") == 1) throw new ApiError(1, "invalid_order", "订单不存在");
        return o;
    }

    /** The progress steps 10..60, each done as far as the order has come. */
    static Object states(Req r) throws ApiError {
        Obj o = mine(r), titles = st().config.obj("shiyi_states"), states = new Obj();
        long cur = o.num("cur_state");
        for (String k : titles.keySet()) {
            long step = Long.parseLong(k);
            boolean done = step <= 20 || cur >= step || step == 40 && o.num("is_buyer_confirmed") == 1;
            states.put(k, new Obj().with("title", titles.str(k)).with("content", "").with("done", done));
        }
        return new Obj().with("cur_state", o.str("cur_state")).with("states", states);
    }

    /** Marks the goods kept (1) or taken out (2); with none kept the order is cancelled (status 2). */
    static Object products(Req r, int status) throws ApiError {
        Obj o = mine(r);
        for (String id : r.str("product_ids", "").split(",")) {
            if (!id.trim().isEmpty()) o.obj("product_status").put(id.trim(), status);
        }
        int kept = 0;
        for (String id : o.str("product_ids").split(",")) {
            if (o.obj("product_status").num(id) != 2) kept++;
        }
        o.with("status", kept == 0 ? 2 : 0).with("update_time", State.now());
        return null;
    }

    /** A served order (50) takes one comment and is then done (60). */
    static Object comment(Req r) throws ApiError {
        Obj o = mine(r);
        if (o.num("cur_state") != 50) throw new ApiError(1, "not_commentable", "该订单暂不能评价");
        o.with("comment", r.str("comment", "")).with("comment_star", r.str("comment_star", "5")).with("comment_time", State.now())
                .with("cur_state", "60").with("update_time", State.now());
        return null;
    }

    /** BuyerCommentParser's comments on a stylist's orders, newest first, pages of 15. */
    static Object comments(Req r) {
        List<Obj> l = new ArrayList<Obj>();
        for (Obj o : st().table("shiyi_orders").values()) {
            if (o.num("buyer_id") == r.num("buyer_id", 0) && !o.str("comment").isEmpty()) l.add(o);
        }
        l.sort((a, b) -> b.str("comment_time").compareTo(a.str("comment_time")));
        List<Object> out = new ArrayList<Object>();
        for (Obj o : r.page(l, "id", 15)) {
            Obj u = st().users().get(o.num("user_id"));
            out.add(new Obj().with("id", o.num("id")).with("comment", o.str("comment")).with("comment_time", o.str("comment_time"))
                    .with("comment_star", o.num("comment_star")).with("name", u == null ? "" : u.str("user_nickname"))
                    .with("img_url", u == null ? "" : u.str("image_url")));
        }
        return new Obj().with("comments", out);
    }
}

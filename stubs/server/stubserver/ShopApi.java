// Stand-in for the app's server (not the real one): the shopping tab's endpoints (shop goods, goods detail,
// goods Q&A, shop ratings, shop search and labels, follows and favourites, share links and the share reward,
// and the help page). The shop feed lists are in StartApi.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ShopApi {

    static State st() {
        return AppServer.state();
    }

    static void register() {
        AppServer.get("/shop/get_shop_products", r -> new Obj().with("products", products(r, Views.shopGoods(st(), r.num("shop_id", 0)), 20)));
        AppServer.get("/product/get", ShopApi::product);
        AppServer.post("/product/get_talks", ShopApi::talks);
        AppServer.post("/product/talk", ShopApi::talk);
        AppServer.get("/shop/get_comments", ShopApi::comments);
        AppServer.get("/shop/search2", ShopApi::search);
        AppServer.get("/dict_label/get_list2", ShopApi::labels);
        AppServer.get("/collection/add", r -> collect(r, true));
        AppServer.get("/collection/del", r -> collect(r, false));
        AppServer.get("/collection/get_products", ShopApi::favoriteGoods);
        AppServer.get("/share/get_url", ShopApi::shareUrl);
        AppServer.get("/user/share_verify", ShopApi::shareVerify);
        AppServer.get("/app/get_share_daily", r -> new Obj().with("description", st().config.str("share_daily")));
        AppServer.get("/help/legal.html", r -> new AppServer.Raw("text/html; charset=utf-8",
                ("<html><head><title>使用帮助</title></head><body><p>" + st().config.str("help_text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    static List<Object> products(Req r, List<Obj> goods, int size) {
        List<Object> out = new ArrayList<Object>();
        for (Obj g : r.page(goods, "product_id", size)) out.add(Views.product(st(), r, g));
        return out;
    }

    /** GoodsDetailParser's {product, shop, recommenc_products}; counts a visit. */
    static Object product(Req r) throws ApiError {
        Obj g = st().goods().get(r.num("product_id", 0));
        if (g == null) throw new ApiError(1, "invalid_product", "商品不存在");
        g.put("visit_count", g.num("visit_count") + 1);
        Obj shop = st().shops().get(g.num("shop_id"));
        List<Object> others = new ArrayList<Object>();
        for (Obj o : Views.shopGoods(st(), g.num("shop_id"))) {
            if (o != g && others.size() < 4) others.add(new Obj().with("shop_id", o.num("shop_id")).with("product_id", o.num("product_id"))
                    .with("product_name", o.str("product_name")).with("img", o.list("img")));
        }
        return new Obj().with("product", Views.product(st(), r, g)).with("shop", shop == null ? new Obj() : Views.shop(st(), r, shop))
                .with("recommenc_products", others);
    }

    static Obj person(long uid) {
        Obj u = st().users().get(uid), o = new Obj().with("user_id", uid);
        if (u == null) return o;
        Obj shop = st().shops().get(u.num("shop_id"));
        return o.with("user_name", u.str("user_nickname")).with("user_img_url", u.str("image_url"))
                .with("shop_id", shop == null ? 0 : shop.num("shop_id")).with("shop_name", shop == null ? "" : shop.str("shop_name"))
                .with("shop_img_url", shop == null ? "" : shop.str("img_url"));
    }

    /**
     * A goods' thread (product_id), or the talks to a user (to_user_id; a question on the user's goods counts too);
     * listing the talks to the user reads them, so the v2_user_comment counter goes to 0.
     */
    static Object talks(Req r) throws ApiError {
        long pid = r.num("product_id", 0), to = r.num("to_user_id", 0);
        if (pid == 0) r.user().obj("unread").put("v2_user_comment", 0);
        List<Obj> l = new ArrayList<Obj>();
        for (Obj t : st().table("talks").values()) {
            Obj g = st().goods().get(t.num("product_id"));
            if (pid > 0 ? t.num("product_id") == pid
                    : t.num("to_user_id") == to || t.num("to_user_id") == 0 && g != null && g.num("sender_id") == to) l.add(0, t);
        }
        List<Object> out = new ArrayList<Object>();
        for (Obj t : r.page(l, "talk_id", 12)) {
            Obj g = st().goods().get(t.num("product_id")), org = st().table("talks").get(t.num("org_talk_id"));
            out.add(new Obj().with("talk_id", t.num("talk_id")).with("org_talk_id", t.num("org_talk_id"))
                    .with("org_content", org == null ? "" : org.str("content")).with("product_id", t.num("product_id"))
                    .with("product_name", g == null ? "" : g.str("product_name")).with("content", t.str("content"))
                    .with("submit_time", t.str("submit_time")).with("from", person(t.num("from_user_id"))).with("to", person(t.num("to_user_id"))));
        }
        return new Obj().with("talks", out);
    }

    static Object talk(Req r) throws ApiError {
        Obj u = r.user(), g = st().goods().get(r.num("product_id", 0));
        if (g == null) throw new ApiError(1, "invalid_product", "商品不存在");
        if (r.str("content", "").trim().isEmpty()) throw new ApiError(1, "empty_content", "请输入内容");
        long to = r.num("to_user_id", 0);
        st().add("talks", new Obj().with("talk_id", 0).with("product_id", g.num("product_id")).with("from_user_id", u.num("user_id"))
                .with("to_user_id", to).with("org_talk_id", r.num("org_talk_id", 0)).with("content", r.str("content"))
                .with("submit_time", State.now()));
        st().unread(to > 0 ? to : g.num("sender_id"), "v2_user_comment", 1);
        return null;
    }

    /** A shop's rated receipts (trades of status 2 and 3), newest first; total_record counts them all. */
    static Object comments(Req r) {
        long shopId = r.num("shop_id", 0);
        List<Obj> l = new ArrayList<Obj>();
        for (Obj t : st().table("trades").values()) {
            if (t.num("shop_id") == shopId && t.num("status") >= 2 && t.num("status") <= 3) l.add(t);
        }
        l.sort((a, b) -> b.str("submit_time").compareTo(a.str("submit_time")));
        Obj shop = st().shops().get(shopId);
        List<Object> out = new ArrayList<Object>();
        for (Obj t : r.page(l, "trade_num", 15)) {
            Obj u = st().users().get(t.num("user_id"));
            out.add(new Obj().with("comment_id", t.num("trade_num")).with("sender_id", t.num("user_id"))
                    .with("sender_name", u == null ? "" : u.str("user_nickname")).with("image_url", u == null ? "" : u.str("image_url"))
                    .with("content", t.str("content")).with("star_level", t.dbl("star_level")).with("submit_time", t.str("submit_time"))
                    .with("trade_count", u == null ? 0 : Views.user(st(), u).num("trade_count")).with("shop_id", shopId)
                    .with("shop_name", shop == null ? "" : shop.str("shop_name")).with("brand", shop == null ? "" : shop.str("brand")));
        }
        return new Obj().with("total_record", l.size()).with("comments", out);
    }

    /** search_type key_word: name, brand, address or description holds the words; label: the shop has one of the labels. */
    static Object search(Req r) {
        String key = r.str("key_word", "").trim().toLowerCase();
        List<String> labels = Arrays.asList(r.str("labels", "").split(","));
        boolean byLabel = r.str("search_type", "").equals("label");
        List<Obj> found = new ArrayList<Obj>();
        for (Obj s : st().shops().values()) {
            boolean hit = false;
            if (byLabel) {
                for (Object l : s.list("labels")) hit |= labels.contains(String.valueOf(l));
            } else {
                hit = !key.isEmpty() && (s.str("shop_name") + "\n" + s.str("brand") + "\n" + s.str("address") + "\n" + s.str("description")).toLowerCase().contains(key);
            }
            if (hit) found.add(s);
        }
        List<Object> out = new ArrayList<Object>();
        for (Obj s : r.page(found, "shop_id", 12)) {
            List<Object> goods = new ArrayList<Object>();
            for (Obj g : Views.shopGoods(st(), s.num("shop_id"))) {
                if (goods.size() < 4) goods.add(Views.product(st(), r, g));
            }
            out.add(Views.shop(st(), r, s).with("products", goods));
        }
        return new Obj().with("shops", out);
    }

    /** The shop label groups (label_types of kind shop) with their labels. */
    static Object labels(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Obj t : st().table("label_types").values()) {
            if (!t.str("kind").equals("shop")) continue;
            List<Object> arr = new ArrayList<Object>();
            for (Obj l : st().table("labels").values()) {
                if (l.str("label_type").equals(t.str("label_type"))) arr.add(new Obj().with("label_id", l.num("label_id")).with("label", l.str("label")).with("crown", l.num("crown")));
            }
            out.add(new Obj().with("label_type", t.str("label_type")).with("label_type_name", t.str("label_type_name"))
                    .with("label_type_name_en", t.str("label_type_name_en")).with("label_arr", arr));
        }
        return out;
    }

    /** type 1 goods, 2 shop: the user's follow is added (once) or removed. */
    static Object collect(Req r, boolean add) throws ApiError {
        Obj u = r.user();
        long type = r.num("type", 0), target = r.num("target_id", 0);
        java.util.Map<Long, Obj> targets = type == 1 ? st().goods() : type == 2 ? st().shops() : null;
        if (targets == null || !targets.containsKey(target)) throw new ApiError(1, "invalid_target", "操作失败");
        Obj mine = null;
        for (Obj c : st().table("collections").values()) {
            if (c.num("user_id") == u.num("user_id") && c.num("type") == type && c.num("target_id") == target) mine = c;
        }
        if (add && mine == null) {
            st().add("collections", new Obj().with("id", 0).with("user_id", u.num("user_id")).with("type", type).with("target_id", target).with("time", State.now()));
        } else if (!add && mine != null) {
            st().table("collections").remove(mine.num("id"));
        }
        return null;
    }

    /** GoodsListParser's data:[Product], the user's favourite goods, last favoured first. */
    static Object favoriteGoods(Req r) throws ApiError {
        Obj u = r.user();
        List<Obj> goods = new ArrayList<Obj>();
        for (Obj c : st().table("collections").values()) {
            Obj g = st().goods().get(c.num("target_id"));
            if (c.num("user_id") == u.num("user_id") && c.num("type") == 1 && g != null && g.num("is_delete") == 0) goods.add(0, g);
        }
        return products(r, goods, 12);
    }

    /** {share_url, title, content} of a shop, product, coupon, ad or the app. */
    static Object shareUrl(Req r) throws ApiError {
        String type = r.str("target_type", ""), id = r.str("target_id", "");
        Obj o = type.equals("shop") ? st().shops().get(r.num("target_id", 0)) : type.equals("product") ? st().goods().get(r.num("target_id", 0))
                : type.equals("coupon") ? st().coupons().get(r.num("target_id", 0)) : type.equals("ad") ? st().ads().get(r.num("target_id", 0)) : null;
        if (o == null && !type.equals("app")) throw new ApiError(1, "invalid_target", "分享内容不存在");
        String title = o == null ? st().config.str("share_title") : o.str(type.equals("shop") ? "shop_name" : type.equals("product") ? "product_name" : type.equals("ad") ? "ad_title" : "title");
        String content = o == null ? "" : o.str(type.equals("ad") ? "ad_title" : "description");
        return new Obj().with("share_url", "http://api.app.example/share/" + type + (id.isEmpty() ? "" : "/" + id) + ".html")
                .with("title", title).with("content", content);
    }

    /** The first share of a share_type on a channel each day earns config.share_points. */
    static Object shareVerify(Req r) throws ApiError {
        Obj u = r.user();
        String today = State.now().substring(0, 10), key = r.str("share_type", "") + "/" + r.num("share_channel", 0);
        for (Obj s : st().table("shares").values()) {
            if (s.num("user_id") == u.num("user_id") && s.str("key").equals(key) && s.str("time").startsWith(today)) return new Obj().with("score", 0);
        }
        long points = st().config.num("share_points");
        st().add("shares", new Obj().with("id", 0).with("user_id", u.num("user_id")).with("key", key).with("time", State.now()));
        st().add("points", new Obj().with("log_id", 0).with("user_id", u.num("user_id")).with("act_type", 3).with("act_desc", "分享")
                .with("point", points).with("status", 2).with("related_id", "").with("shop_name", "").with("submit_time", State.now()));
        return new Obj().with("score", points);
    }
}

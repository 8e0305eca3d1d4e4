// Stand-in for the app's server (not the real one): the seller's corner (completed trades, new-seller rewards,
// stamps, uploading, editing and deleting goods with their photos, editing the shop) and the receipt scan (the
// shops to pick from, a shop's points offer, uploading a receipt with its photos, the receipt and its photos).
// Uploaded photos are kept in State.images and served back at /product/avatar, /trade/avatar and /stamp/avatar.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class SellerApi {

    static State st() {
        return AppServer.state();
    }

    static void register() {
        AppServer.get("/shop/flow", SellerApi::flow);
        AppServer.get("/shop/profit", SellerApi::profits);
        AppServer.get("/stamp/gets", r -> {
            List<Object> out = new ArrayList<Object>();
            for (Obj s : st().table("stamps").values()) {
                if (s.num("stamp_type") == r.num("stamp_type", 0)) out.add(new Obj().with("stamp_id", s.num("stamp_id")).with("stamp", s.str("stamp")));
            }
            return out;
        });
        AppServer.get("/stamp/avatar", r -> {
            Obj s = st().table("stamps").get(r.num("stamp_id", 0));
            return image(s == null ? "" : s.str("img"));
        });
        AppServer.post("/product/add", r -> saveGoods(r, new Obj().with("product_id", 0)));
        AppServer.post("/product/update", r -> saveGoods(r, myGoods(r)));
        AppServer.get("/product/del", r -> {
            myGoods(r).with("is_delete", 1).put("last_motify_time", State.now());
            return null;
        });
        AppServer.post("/shop/update", SellerApi::updateShop);
        AppServer.get("/shop/summary", SellerApi::summary);
        AppServer.get("/shop/favor", r -> {
            Obj s = st().shops().get(r.num("shop_id", 0));
            if (s == null) throw new ApiError(1, "invalid_shop", "商家不存在");
            return new Obj().with("favor_type", s.num("favor_type")).with("favor_rate", s.num("favor_rate"));
        });
        AppServer.post("/trade/add_with_comment", SellerApi::addReceipt);
        AppServer.get("/trade/get", SellerApi::receipt);
        AppServer.get("/trade/avatar", r -> image(r.str("trade_image_id", "")));
    }

    static Object image(String id) throws ApiError {
        byte[] b = st().images.get(id);
        if (b == null) throw new ApiError(404, "no_image");
        return new AppServer.Raw(b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png", b);
    }

    /** Keeps an uploaded goods or shop photo under a new id up<n>-<W>x<H> (the app sizes the grid by it). */
    static String store(byte[] b) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
        String id = "up" + (st().images.size() + 1) + "-" + (img == null ? 0 : img.getWidth()) + "x" + (img == null ? 0 : img.getHeight());
        st().images.put(id, b);
        return id;
    }

    /** The request's shop_id, which must be the signed-in user's own shop. */
    static Obj myShop(Req r) throws ApiError {
        Obj u = r.user(), s = st().shops().get(r.num("shop_id", 0));
        if (s == null || u.num("shop_id") != s.num("shop_id")) throw new ApiError(1, "not_your_shop", "只能管理自己的店铺");
        return s;
    }

    static Obj myGoods(Req r) throws ApiError {
        Obj u = r.user(), g = st().goods().get(r.num("product_id", 0));
        if (g == null || g.num("is_delete") == 1 || g.num("shop_id") != u.num("shop_id")) throw new ApiError(1, "invalid_product", "商品不存在");
        return g;
    }

    /** A shop's approved receipts (status 2 and 3), newest first; total_record counts them all. */
    static Object flow(Req r) throws ApiError {
        Obj shop = myShop(r);
        List<Obj> l = new ArrayList<Obj>();
        for (Obj t : st().table("trades").values()) {
            if (t.num("shop_id") == shop.num("shop_id") && t.num("status") >= 2 && t.num("status") <= 3) l.add(t);
        }
        l.sort((a, b) -> b.str("submit_time").compareTo(a.str("submit_time")));
        r.top.put("total_record", l.size());
        List<Object> out = new ArrayList<Object>();
        for (Obj t : r.page(l, "trade_num", 12)) {
            Obj u = st().users().get(t.num("user_id"));
            out.add(new Obj().with("trade_num", t.str("trade_num")).with("user_id", t.num("user_id")).with("user_name", u == null ? "" : u.str("user_nickname"))
                    .with("shop_id", shop.num("shop_id")).with("shop_name", shop.str("shop_name")).with("price", t.dbl("shop_price"))
                    .with("content", t.str("content")).with("submit_time", t.str("submit_time")).with("star_level", t.num("star_level")));
        }
        return new Obj().with("flows", out);
    }

    /** The shop's new-seller rewards (table shop_profits), newest first. */
    static Object profits(Req r) throws ApiError {
        Obj shop = myShop(r);
        List<Obj> l = new ArrayList<Obj>();
        for (Obj p : st().table("shop_profits").values()) {
            if (p.num("shop_id") == shop.num("shop_id")) l.add(0, p);
        }
        List<Object> out = new ArrayList<Object>();
        for (Obj p : r.page(l, "id", 20)) out.add(p.without("id", "shop_id"));
        return out;
    }

    /** /product/add and /product/update: the photos in images_del go, the uploaded images0..N are added. */
    static Object saveGoods(Req r, Obj g) throws Exception {
        Obj shop = myShop(r);
        String name = r.str("product_name", "").trim();
        if (name.isEmpty()) throw new ApiError(1, "empty_name", "请填写单品名称");
        List<Object> img = g.list("img");
        img.removeAll(((Obj) Json.read(r.str("images_del", "{}"))).values());
        for (byte[] b : r.files.values()) img.add(store(b));
        if (img.isEmpty()) throw new ApiError(1, "no_image", "请添加单品图片");
        boolean added = g.num("product_id") == 0;
        g.with("shop_id", shop.num("shop_id")).with("sender_id", r.user().num("user_id")).with("product_name", name)
                .with("price", r.dbl("product_price", 0)).with("discount_price", r.dbl("product_discount_price", 0))
                .with("description", r.str("product_description", "")).with("stamp_id", r.num("product_stamp_id", 0))
                .with("status", 1).with("is_delete", 0).with("last_motify_time", State.now()).with("motify_desc", added ? "上新" : "更新")
                .with("brand", shop.str("brand"));
        if (added) st().add("goods", g.with("visit_count", 0).with("category_id", 0));
        return new Obj().with("image_ids", img);
    }

    /** The description comes URL-encoded, the logo as image1, the discounts as a JSON array. */
    static Object updateShop(Req r) throws Exception {
        Obj s = myShop(r);
        if (r.str("description") != null) s.put("description", Req.decode(r.str("description")));
        if (r.files.containsKey("image1")) s.put("img_url", "http://api.shop.example/product/avatar?image=" + store(r.files.get("image1")));
        if (r.str("discount") != null) s.put("discounts", Json.read(r.str("discount")));
        s.put("update_time", State.now());
        return Views.shop(st(), r, s);
    }

    /** EditReceiptShopListParser's {trade: the shops I have receipts at, shops: all shops}. */
    static Object summary(Req r) throws ApiError {
        List<Object> mine = new ArrayList<Object>(), shops = new ArrayList<Object>();
        for (Obj t : MyApi.mine("trades", r.user())) {
            if (!mine.contains(t.num("shop_id"))) mine.add(t.num("shop_id"));
        }
        for (Obj s : st().shops().values()) shops.add(Views.shop(st(), r, s));
        return new Obj().with("trade", mine).with("shops", shops);
    }

    /** A receipt waits for review (status 1) with its points pending (act_type 2, status 1); shop_id 0 is a shop named by the user. */
    static Object addReceipt(Req r) throws ApiError {
        Obj u = r.user(), shop = st().shops().get(r.num("shop_id", 0));
        long star = r.num("star_level", 0);
        if (r.files.isEmpty()) throw new ApiError(1, "no_image", "请先拍小票");
        if (star < 1 || star > 5) throw new ApiError(1, "invalid_star", "你还没有给商家评星呢");
        Obj t = st().add("trades", new Obj().with("trade_num", 0).with("user_id", u.num("user_id")).with("shop_id", shop == null ? 0 : shop.num("shop_id"))
                .with("shop_name", shop == null ? r.str("shop_name", "") : shop.str("shop_name")).with("shop_time", r.str("shop_time", ""))
                .with("shop_price", r.dbl("shop_price", 0)).with("shop_score", r.dbl("shop_score", 0)).with("star_level", star)
                .with("content", r.str("content", "")).with("image_ids", new ArrayList<Object>()).with("status", 1).with("submit_time", State.now()));
        for (byte[] b : r.files.values()) {
            String id = "trade" + t.num("trade_num") + "_" + t.list("image_ids").size();
            st().images.put(id, b);
            t.list("image_ids").add(id);
        }
        st().add("points", new Obj().with("log_id", 0).with("user_id", u.num("user_id")).with("act_type", 2).with("act_desc", "上传小票")
                .with("point", t.dbl("shop_score")).with("status", 1).with("related_id", t.str("trade_num")).with("shop_name", t.str("shop_name"))
                .with("submit_time", State.now()));
        return new Obj().with("trade_num", t.str("trade_num"));
    }

    /** ReceiptDetailParser's fields of one of my receipts, with its comment and the review note (both spellings). */
    static Object receipt(Req r) throws ApiError {
        Obj u = r.user(), t = st().table("trades").get(r.num("trade_num", 0));
        if (t == null || t.num("user_id") != u.num("user_id")) throw new ApiError(1, "invalid_trade", "流水单不存在");
        Obj shop = st().shops().get(t.num("shop_id"));
        return t.without("user_id", "content", "star_level", "audit_comment").with("score", t.dbl("shop_score"))
                .with("real_score", t.get("real_score") == null ? t.dbl("shop_score") : t.dbl("real_score"))
                .with("real_money", t.get("real_money") == null ? t.dbl("shop_price") : t.dbl("real_money"))
                .with("user", new Obj().with("trade_count", MyApi.mine("trades", u).size()))
                .with("shop", shop == null ? new Obj().with("shop_id", 0).with("shop_name", t.str("shop_name")) : Views.shop(st(), r, shop))
                .with("comments", java.util.Collections.singletonList(new Obj().with("content", t.str("content"))
                        .with("star_level", t.num("star_level")).with("submit_time", t.str("submit_time"))))
                .with("audit_coment", t.str("audit_comment")).with("audit_comment", t.str("audit_comment"));
    }
}

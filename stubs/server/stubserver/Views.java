// Stand-in for the app's server (not the real one): the JSON shapes the app parses, computed from the state.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the JSON-shaped records the app parses from rows in State: each view copies a row, drops
 * internal fields with without, and adds values derived by full scans of other tables (points,
 * trades, collections, talks, coupon_logs). shop and ad call coupon to embed coupon views, and
 * shop also calls collections, collected, shopUpdateTime and distance. Time windows compare the
 * stored time strings with State.now() as text, so they depend on those strings sorting in time
 * order. A request without a user gives has_collected 0, and coupon also accepts a null request,
 * which gives coupon_count 0.
 */
public class Views {

    /** UserInfoParser's fields; valid_score, trade_count and is_set_expwd are derived. */
    public static Obj user(State s, Obj u) {
        long uid = u.num("user_id"), score = 0, trades = 0;
        for (Obj p : s.table("points").values()) {
            if (p.num("user_id") == uid && p.num("status") == 2) score += p.num("point");
        }
        for (Obj t : s.table("trades").values()) {
            if (t.num("user_id") == uid) trades++;
        }
        return u.without("type", "openid", "unionid", "expwd", "unread", "submit_time", "last_sign_date", "sign_days")
                .with("valid_score", score).with("trade_count", trades).with("is_set_expwd", u.str("expwd").isEmpty() ? 0 : 1);
    }

    static boolean collected(State s, Req r, int type, long id) {
        for (Obj c : s.table("collections").values()) {
            if (r.user != null && c.num("user_id") == r.user.num("user_id") && c.num("type") == type && c.num("target_id") == id) return true;
        }
        return false;
    }

    static int collections(State s, int type, long id) {
        int n = 0;
        for (Obj c : s.table("collections").values()) {
            if (c.num("type") == type && c.num("target_id") == id) n++;
        }
        return n;
    }

    /** The shop's live products, newest change first. */
    public static List<Obj> shopGoods(State s, long shopId) {
        List<Obj> l = new ArrayList<Obj>();
        for (Obj g : s.goods().values()) {
            if (g.num("shop_id") == shopId && g.num("is_delete") == 0) l.add(g);
        }
        l.sort((a, b) -> b.str("last_motify_time").compareTo(a.str("last_motify_time")));
        return l;
    }

    /** The shop's newest product change (or its own update_time). */
    public static String shopUpdateTime(State s, Obj shop) {
        String t = shop.str("update_time");
        for (Obj g : s.goods().values()) {
            if (g.num("shop_id") == shop.num("shop_id") && g.str("last_motify_time").compareTo(t) > 0) t = g.str("last_motify_time");
        }
        return t;
    }

    /** Km from the request's lat/lng; 0 when the request has none. */
    public static double distance(Req r, Obj shop) {
        double lat = r.dbl("lat", 0), lng = r.dbl("lng", 0);
        if (lat == 0 && lng == 0) return 0;
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(shop.dbl("lat"));
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(shop.dbl("lng") - lng) / 2), 2);
        return Math.round(12742 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    /** ShopBaseParser's and ShopDetailParser's fields (coupons: the shop's coupons still valid). */
    public static Obj shop(State s, Req r, Obj shop) {
        long id = shop.num("shop_id");
        double stars = 0;
        int n = 0;
        for (Obj t : s.table("trades").values()) {
            if (t.num("shop_id") == id && t.num("status") >= 2 && t.num("status") <= 3) {
                stars += t.dbl("star_level");
                n++;
            }
        }
        List<Object> coupons = new ArrayList<Object>();
        for (Obj c : s.coupons().values()) {
            if (c.num("shop_id") == id && State.now().compareTo(c.str("end_time")) < 0) coupons.add(coupon(s, r, c));
        }
        List<Object> labels = new ArrayList<Object>();
        for (Object l : shop.list("labels")) {
            Obj label = s.table("labels").get(((Number) l).longValue());
            if (label != null) labels.add(label);
        }
        return shop.without("user_id", "labels", "recommand", "city_id", "zone_id", "favor_type", "favor_rate")
                .with("star_level", n == 0 ? 0 : Math.round(stars / n * 10) / 10.0).with("star_count", n)
                .with("collection_count", collections(s, 2, id)).with("has_collected", collected(s, r, 2, id) ? 1 : 0)
                .with("update_time", shopUpdateTime(s, shop)).with("distance", distance(r, shop))
                .with("has_coupons", coupons.isEmpty() ? 0 : 1).with("coupons", coupons).with("label_arr", labels);
    }

    /** GoodsBaseParser's fields. */
    public static Obj product(State s, Req r, Obj g) {
        long id = g.num("product_id");
        int talks = 0;
        for (Obj t : s.table("talks").values()) {
            if (t.num("product_id") == id) talks++;
        }
        Obj shop = s.shops().get(g.num("shop_id"));
        return g.without("category_id").with("talk_count", talks).with("collection_count", collections(s, 1, id))
                .with("has_collected", collected(s, r, 1, id) ? 1 : 0).with("shop_name", shop == null ? "" : shop.str("shop_name"));
    }

    /** CouponParser's fields; used_count counts the coupon's held copies (table coupon_logs), coupon_count the user's; status 0 open, 3 ended, 4 not started. */
    public static Obj coupon(State s, Req r, Obj c) {
        long id = c.num("coupon_id"), used = 0, mine = 0;
        for (Obj l : s.table("coupon_logs").values()) {
            if (l.num("coupon_id") == id) used++;
            if (l.num("coupon_id") == id && r != null && r.user != null && l.num("user_id") == r.user.num("user_id")) mine++;
        }
        Obj shop = s.shops().get(c.num("shop_id"));
        long days = Math.max(0, (State.millis(c.str("end_time")) - System.currentTimeMillis()) / 86400000L);
        long left = Math.max(0, c.num("total_count") - used);
        Obj o = c.without("labels", "tab_type").with("used_count", used).with("coupon_count", mine)
                .with("status", c.str("end_time").compareTo(State.now()) <= 0 ? 3 : c.str("start_time").compareTo(State.now()) > 0 ? 4 : 0)
                .with("texts", new Obj().with("left_time", "剩" + days + "天").with("left_user", used + "人已领").with("left", "剩余" + left + "张"));
        if (shop != null) {
            o.with("shop_name", shop.str("shop_name")).with("shop_address", shop.str("address"))
                    .with("favor", shop.str("favor")).with("favor_type", shop.num("favor_type")).with("favor_rate", shop.num("favor_rate"))
                    .with("shops", java.util.Collections.singletonList(new Obj().with("name", shop.str("shop_name")).with("address", shop.str("address"))));
        }
        return o;
    }

    /** AdMainParser.parserList's fields; type 7 (coupon = ad_id) and 8 (coupon = target) carry the coupon. */
    public static Obj ad(State s, Req r, Obj a) {
        Obj o = a.without("placement", "children");
        long type = a.num("ad_type");
        Obj c = type == 7 ? s.coupons().get(a.num("ad_id")) : type == 8 ? s.coupons().get(a.num("target")) : null;
        if (c != null) o.put("coupon", coupon(s, r, c));
        return o;
    }

    /** The ads of one placement that run now, heaviest first. */
    public static List<Object> ads(State s, Req r, String placement) {
        List<Obj> l = new ArrayList<Obj>();
        String now = State.now();
        for (Obj a : s.ads().values()) {
            if (a.str("placement").equals(placement) && a.str("start_time").compareTo(now) <= 0 && now.compareTo(a.str("end_time")) < 0) l.add(a);
        }
        l.sort((a, b) -> Long.compare(b.num("weight"), a.num("weight")));
        List<Object> out = new ArrayList<Object>();
        for (Obj a : l) out.add(ad(s, r, a));
        return out;
    }
}

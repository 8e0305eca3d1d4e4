// Stand-in for the app's server (not the real one): the endpoints of the start, the first page of each tab,
// and signing in.
package stubserver;

import java.util.ArrayList;
import java.util.List;

class StartApi {
    static final String[] PUSH_KEYS = {"coupon", "seller", "feedback", "coll_shop", "ads", "wallet", "user_sys_message",
            "user_sys_notify", "v2_user_comment", "v2_user_notify", "v2_user_welfare"};

    static State st() {
        return AppServer.state();
    }

    static void register() {
        AppServer.post("/user/login", StartApi::login);
        AppServer.get("/user/get", r -> Views.user(st(), r.user()));
        AppServer.post("/user/logout", r -> {
            r.user().put("token", "");
            return null;
        });
        AppServer.get("/app/version_update", StartApi::version);
        AppServer.get("/user/online", StartApi::online);
        AppServer.get("/user/push_read", r -> {
            r.user().obj("unread").put(r.str("type", ""), 0);
            return null;
        });
        AppServer.get("/user/sign_in", StartApi::sign);
        AppServer.get("/app/get_citys", StartApi::cities);
        AppServer.post("/user/set_location", StartApi::setLocation);
        AppServer.get("/shop/get", StartApi::shop);
        AppServer.get("/shop/get_recommand", r -> shopList(r, "recommand", null));
        AppServer.get("/shop/get_products", r -> shopList(r, "latest", null));
        AppServer.get("/shop/get_nearest", r -> shopList(r, "nearest", null));
        AppServer.get("/collection/get_shops", r -> shopList(r, "collected", r.user()));
        for (String p : new String[]{"gets", "get_banners", "get_balls", "get_ad_banners", "get_hots"}) {
            AppServer.get("/advertisement/" + p, r -> Views.ads(st(), r, p));
        }
        AppServer.get("/advertisement/get_shop_coupon", StartApi::privilegeShops);
        AppServer.get("/shiyi/get_category", StartApi::tryOnHome);
        AppServer.post("/index.php", r -> st().add("reports", new Obj().with("id", 0).with("uid", r.num("uid", 0))
                .with("device_name", r.str("device_name", "")).with("os_version", r.str("os_version", "")).with("content", r.str("content", "")).with("time", State.now())));
        AppServer.get("/product/avatar", StartApi::image);
    }

    /** Types 1 QQ and 2 WeChat; idstr is the platform's openid; nickname comes URL-encoded. */
    static Object login(Req r) throws ApiError {
        String openid = r.str("idstr", "");
        if (openid.isEmpty()) throw new ApiError(1, "invalid_idstr", "登录失败，请重试");
        Obj u = st().login(r.num("type", 0), openid, Req.decode(r.str("nickname", "")), r.str("avatar", ""),
                r.str("sex", ""), r.str("email", ""), r.str("unionid", ""));
        return Views.user(st(), u);
    }

    /** update is 1 when the configured version is newer than the request's v. */
    static Object version(Req r) {
        Obj v = st().config.obj("version");
        String[] a = v.str("ver").split("\\."), b = r.str("v", "").split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(a.length, b.length); i++) {
            cmp = Long.compare(new Obj().with("n", i < a.length ? a[i] : "0").num("n"), new Obj().with("n", i < b.length ? b[i] : "0").num("n"));
        }
        return new Obj().with("update", cmp > 0 ? 1 : 0).with("ver", v.str("ver")).with("url", v.str("url"))
                .with("msg", v.str("msg")).with("force", v.num("force"));
    }

    static Object online(Req r) throws ApiError {
        Obj u = r.user(), o = new Obj();
        for (String k : PUSH_KEYS) o.put(k, u.obj("unread").num(k));
        return o.with("user_id", u.num("user_id"));
    }

    /** Once a day: config.sign_points points, and a day more when yesterday was signed too. */
    static Object sign(Req r) throws ApiError {
        Obj u = r.user();
        String today = State.now().substring(0, 10);
        if (today.equals(u.str("last_sign_date"))) throw new ApiError(12801, "signed_today", "今天已经签到过了");
        String yesterday = State.date(System.currentTimeMillis() - 86400000L).substring(0, 10);
        long days = yesterday.equals(u.str("last_sign_date")) ? u.num("sign_days") + 1 : 1;
        long points = st().config.num("sign_points");
        u.with("last_sign_date", today).with("sign_days", days);
        st().add("points", new Obj().with("log_id", 0).with("user_id", u.num("user_id")).with("act_type", 1).with("act_desc", "签到")
                .with("point", points).with("status", 2).with("related_id", "").with("shop_name", "").with("submit_time", State.now()));
        return new Obj().with("points", points).with("days", days);
    }

    /** Both CityParser's and CityListParser's fields; city_id > 0 picks one city. */
    static Object cities(Req r) {
        List<Object> l = new ArrayList<Object>();
        for (Obj c : st().cities().values()) {
            if (r.num("city_id", 0) <= 0 || c.num("city_id") == r.num("city_id", 0)) l.add(c);
        }
        return new Obj().with("citys", l);
    }

    static Object setLocation(Req r) throws ApiError {
        Obj u = r.user();
        long city = r.num("city_id", 0);
        Obj c = st().cities().get(city);
        if (city > 0 && c == null) throw new ApiError(1, "invalid_city", "城市不存在");
        u.with("city_id", city).with("zone_id", r.num("zone_id", 0));
        List<Object> l = new ArrayList<Object>();
        if (c != null) l.add(c);
        return new Obj().with("citys", l);
    }

    /** user_type 0 counts a visit. */
    static Object shop(Req r) throws ApiError {
        Obj s = st().shops().get(r.num("shop_id", 0));
        if (s == null) throw new ApiError(1, "invalid_shop", "商家不存在");
        if (r.num("user_type", 0) == 0) s.put("visit_count", s.num("visit_count") + 1);
        return Views.shop(st(), r, s);
    }

    /** ShopListParser's {update_count, shops:[{shop, products}]}, one page. */
    static Object shopList(Req r, String kind, Obj user) {
        State s = st();
        List<Obj> shops = new ArrayList<Obj>();
        List<Long> mine = new ArrayList<Long>();
        for (Obj c : s.table("collections").values()) {
            if (user != null && c.num("user_id") == user.num("user_id") && c.num("type") == 2) mine.add(c.num("target_id"));
        }
        for (Obj shop : s.shops().values()) {
            if (kind.equals("recommand") && shop.num("recommand") != 1) continue;
            if (kind.equals("collected") && !mine.contains(shop.num("shop_id"))) continue;
            shops.add(shop);
        }
        if (kind.equals("nearest")) {
            shops.sort((a, b) -> Double.compare(Views.distance(r, a), Views.distance(r, b)));
        } else if (!kind.equals("recommand")) {
            shops.sort((a, b) -> Views.shopUpdateTime(s, b).compareTo(Views.shopUpdateTime(s, a)));
        }
        int updates = 0;
        String since = r.str("update_time", "");
        for (Obj shop : shops) {
            for (Obj g : Views.shopGoods(s, shop.num("shop_id"))) {
                if (!since.isEmpty() && g.str("last_motify_time").compareTo(since) > 0) updates++;
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Obj shop : r.page(shops, "shop_id", 15)) {
            List<Object> goods = new ArrayList<Object>();
            for (Obj g : Views.shopGoods(s, shop.num("shop_id"))) {
                if (goods.size() < 4) goods.add(Views.product(s, r, g));
            }
            out.add(new Obj().with("shop", Views.shop(s, r, shop)).with("products", goods));
        }
        return new Obj().with("update_count", kind.equals("collected") ? updates : 0).with("shops", out);
    }

    /** PrivilegeShopsParser's rows from the running coupons: tab 100 hot, 104 all, else the coupon's tab_type. */
    static Object privilegeShops(Req r) {
        long tab = r.num("tab_type", 104);
        String now = State.now();
        List<Object> out = new ArrayList<Object>();
        List<Obj> coupons = st().rows("coupons");
        coupons.sort((a, b) -> Long.compare(b.num("coupon_id"), a.num("coupon_id")));
        for (Obj c : coupons) {
            if (c.str("end_time").compareTo(now) <= 0) continue;
            if (tab == 100 ? c.num("hot") != 1 : tab != 104 && c.num("tab_type") != tab) continue;
            Obj shop = st().shops().get(c.num("shop_id"));
            long days = (State.millis(c.str("end_time")) - System.currentTimeMillis()) / 86400000L;
            out.add(new Obj().with("coupon_id", c.num("coupon_id")).with("title", c.str("title")).with("hot", c.num("hot"))
                    .with("start_time", c.str("start_time")).with("end_time", c.str("end_time"))
                    .with("img_url", c.str("title_image_url")).with("shop_id", c.num("shop_id"))
                    .with("shop_name", shop == null ? "" : shop.str("shop_name"))
                    .with("left_day", "剩" + days + "天").with("show_left_day", days <= 7 ? 1 : 0).with("skip_type", 0)
                    .with("buy_time", c.str("start_time").substring(5, 10).replace('-', '.') + "-" + c.str("end_time").substring(5, 10).replace('-', '.')));
        }
        return out;
    }

    /** Raw-read by MeiyiHomeFragment: {head_img, categorys:[{id, image_url, title, title_en, weight}]}. */
    static Object tryOnHome(Req r) {
        List<Obj> l = st().rows("categories");
        l.sort((a, b) -> Long.compare(a.num("weight"), b.num("weight")));
        return new Obj().with("head_img", st().config.str("shiyi_head_img")).with("categorys", l);
    }

    /** image=<id> or <id>.thum; the thumbnail is the same picture. */
    static Object image(Req r) throws ApiError {
        byte[] b = st().images.get(r.str("image", "").replaceFirst("\\.thum$", ""));
        if (b == null) throw new ApiError(404, "no_image");
        return new AppServer.Raw(b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png", b);
    }
}

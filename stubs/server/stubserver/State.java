// Stand-in for the app's server (not the real one): the state it keeps in memory, loaded from stubs/data.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Tables of rows keyed by each row's first field (users by user_id, shops by shop_id, goods by
 * product_id, coupons by coupon_id, ads by ad_id, cities by city_id, exchange by sid, buyers and
 * categories by id...). A table that is not there yet is made on first use.
 */
public class State {
    public final Map<String, Map<Long, Obj>> tables = new LinkedHashMap<String, Map<Long, Obj>>();
    /** Single values: version, sign_points, shiyi_head_img... */
    public final Obj config = new Obj();
    /** Image id → bytes, served at /product/avatar?image=<id>[.thum]. */
    public final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    public Map<Long, Obj> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<Long, Obj>());
    }

    public Map<Long, Obj> users() { return table("users"); }
    public Map<Long, Obj> cities() { return table("cities"); }
    public Map<Long, Obj> shops() { return table("shops"); }
    public Map<Long, Obj> goods() { return table("goods"); }
    public Map<Long, Obj> coupons() { return table("coupons"); }
    public Map<Long, Obj> ads() { return table("ads"); }
    public Map<Long, Obj> exchange() { return table("exchange"); }
    public Map<Long, Obj> buyers() { return table("buyers"); }
    public Map<Long, Obj> categories() { return table("categories"); }

    /** The rows of a table, in insertion order, as a new list (safe to sort). */
    public List<Obj> rows(String table) {
        return new ArrayList<Obj>(table(table).values());
    }

    /** Adds a row keyed by its first field; a missing or 0 key gets the next free id. */
    public Obj add(String table, Obj row) {
        Map<Long, Obj> t = table(table);
        String key = row.keySet().iterator().next();
        long id = row.num(key);
        if (id <= 0) {
            for (long k : t.keySet()) id = Math.max(id, k);
            row.put(key, id = Math.max(id, 0) + 1);
        }
        t.put(id, row);
        return row;
    }

    /** Signs a new WeChat user in directly (for tests): the row holds user_id and token. */
    public Obj addUser(String nickname) {
        return login(2, "test-" + UUID.randomUUID(), nickname, "", "male", "", "");
    }

    /** Finds the user of this platform id (type 1 QQ, 2 WeChat) or makes one; either way with a token. */
    public Obj login(long type, String openid, String nickname, String avatar, String sex, String email, String unionid) {
        for (Obj u : users().values()) {
            if (u.num("type") == type && u.str("openid").equals(openid)) {
                if (u.str("token").isEmpty()) u.put("token", newToken());
                return u;
            }
        }
        return add("users", new Obj().with("user_id", 0).with("token", newToken()).with("type", type)
                .with("openid", openid).with("unionid", unionid).with("user_nickname", nickname)
                .with("image_url", avatar).with("sex", sex).with("email", email).with("user_type", 1)
                .with("user_name", "").with("mobile", "").with("is_validmobile", 0).with("qq", "").with("wechat", "")
                .with("alipay", "").with("address", "").with("description", "").with("invite_code", "")
                .with("shop_id", 0).with("city_id", 0).with("zone_id", 0).with("expwd", "").with("submit_time", now()));
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Adds delta to one of the user's unread counters (the keys of /user/online). */
    public void unread(long uid, String key, int delta) {
        Obj u = users().get(uid);
        if (u != null) u.obj("unread").put(key, u.obj("unread").num(key) + delta);
    }

    public static String now() {
        return date(System.currentTimeMillis());
    }

    public static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static long millis(String dt) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dt).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Reads every *.json of dir: "config" merges into config, each other key is a table of rows. */
    static State load(File dir) throws Exception {
        State s = new State();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(files);
        for (File f : files) {
            Obj o = (Obj) fix(Json.read(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)), s);
            for (Map.Entry<String, Object> e : o.entrySet()) {
                if (e.getKey().equals("config")) {
                    s.config.putAll((Obj) e.getValue());
                } else {
                    for (Object row : (List<?>) e.getValue()) s.add(e.getKey(), (Obj) row);
                }
            }
        }
        return s;
    }

    private static final Map<String, byte[]> PNGS = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
    private static final Pattern REL = Pattern.compile("now([+-]\\d+)d");
    private static final Pattern IMG = Pattern.compile("(?:^|image=)(\\w+-(\\d+)x(\\d+))$");

    /** "now+30d" becomes that date; each image id named (id-WxH, or ...image=id-WxH) gets a plain picture. */
    private static Object fix(Object v, State s) throws Exception {
        if (v instanceof Obj) {
            for (Map.Entry<String, Object> e : ((Obj) v).entrySet()) e.setValue(fix(e.getValue(), s));
        } else if (v instanceof List) {
            @SuppressWarnings("unchecked") List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) l.set(i, fix(l.get(i), s));
        } else if (v instanceof String) {
            Matcher m = REL.matcher((String) v);
            if (m.matches()) return date(System.currentTimeMillis() + Long.parseLong(m.group(1)) * 86400000L);
            m = IMG.matcher((String) v);
            if (m.find() && !s.images.containsKey(m.group(1))) {
                byte[] b = PNGS.get(m.group(1));
                if (b == null) PNGS.put(m.group(1), b = png(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
                s.images.put(m.group(1), b);
            }
        }
        return v;
    }

    static byte[] png(String id, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
